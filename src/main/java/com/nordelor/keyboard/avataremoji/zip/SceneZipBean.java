/*
 * Holds one scene resource package, filled either from a store AppInfoBean for server packages or
 * from an asset path for built-in ones, and tells where its zip lives through getUri. Instances
 * are Serializable because the manager persists its map of them as the scene config.
 */
package com.nordelor.keyboard.avataremoji.zip;

import android.net.Uri;

import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;

import java.io.File;
import java.io.Serializable;

/**
 * 场景资源包
 */

public class SceneZipBean implements Serializable {

    /**
     * Under Java serialization, changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1; // serialization version code

    private String moduleName; // 所属的模块名称
    private int mapId; // 场景的唯一标识ID
    private String downUrl; // 下载地址
    private int labelType; // 免费和付费类型
    private String packageName; // 场景包的包名
    private boolean isInside; // 是否是内置包

    /**
     * 构建一个下载的场景包实例
     */
    public SceneZipBean(String moduleName, AppInfoBean bean) {
        // Packages from the server list are not built-in, so this path always passes false.
        this(moduleName, bean, false);
    }

    /**
     * 构建一个场景包实例
     */
    public SceneZipBean(String moduleName, AppInfoBean bean, boolean inSide) {
        this.moduleName = moduleName;
        this.mapId = bean.getMapId();
        this.downUrl = bean.getDownUrl();
        this.labelType = bean.getIsFree();
        this.packageName = bean.getPackageName();
        this.isInside = inSide;
    }

    /**
     * 拼装一个内置包的场景包实例
     */
    public SceneZipBean(String moduleName, String packageName, String zipPath) {
        this.moduleName = moduleName;
        this.downUrl = zipPath;
        this.packageName = packageName;
        this.labelType = 5;
        // Built-in packages have no server id, so the id is the hash of the two names joined; for
        // module "inside" and package "beach" it is the hash of "insidebeach".
        this.mapId = (moduleName + packageName).hashCode();
        this.isInside = true;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getMapId() {
        return mapId;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public int getLabelType() {
        return labelType;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInside() {
        return isInside;
    }

    /**
     * Built-in packages resolve straight from the stored path, while downloaded ones point at the
     * file named by SceneZipUtil.buildSceneFileName in the scene directory, whether or not that
     * file exists yet.
     */
    public Uri getUri() {
        if (isInside) {
            return Uri.parse(downUrl);
        } else {
            return Uri.fromFile(new File(AvatarPaths.SCENE_DIR, SceneZipUtil.buildSceneFileName(this)));
        }
    }

    @Override
    public String toString() {
        return "SceneZipBean[" + packageName + "]";
    }
}
