/*
 * Static helpers shared by the scene manager and bean: file naming and existence checks for scene
 * zips and the fixed-name portrait zip, a key derived from the URL that decides when the portrait
 * must be downloaded again, and loading and saving of the persisted scene map.
 */
package com.nordelor.keyboard.avataremoji.zip;

import android.content.Context;
import android.text.TextUtils;

import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * 工具方法
 */
public class SceneZipUtil {

    /**
     * 判断是否下载了
     */
    public static boolean isSceneDownloaded(SceneZipBean sceneZipBean) {
        File file = new File(AvatarPaths.SCENE_DIR, buildSceneFileName(sceneZipBean));
        return file.exists();
    }

    /**
     * 拼出文件名
     */
    public static String buildSceneFileName(SceneZipBean sceneZipBean) {
        // Joins two decimal hash codes, so a package hash of 123 and a URL hash of -45 give
        // "123-45"; both fields must be non-null, and a new URL gives a new name.
        return String.valueOf(sceneZipBean.getPackageName().hashCode()) + sceneZipBean.getDownUrl().hashCode();
    }

    /**
     * 检查是否需要更新底板
     */
    public static boolean needsPortraitUpdate(AppInfoBean bean) {
        File file = new File(AvatarPaths.PORTRAIT_DIR, "portrait_zip");
        if (!file.exists()) {
            // 文件不存在，需要更新
            return true;
        } else {
            // 文件存在，检查Key
            String key = GeneralPreferences.getInstance().getString("portrait_update_key", "");
            if (TextUtils.isEmpty(key)) {
                return true;
            }
            // Compares against the key of the URL now offered, so any change to the URL triggers a
            // new download.
            return !key.equals(computeUpdateKey(bean.getDownUrl()));
        }
    }

    private static String computeUpdateKey(String url) {
        if (url == null) {
            url = "";
        }
        // Hashes each half of the URL separately; for a 7-character URL the halves are characters
        // 0-2 and 3-6. A null URL is hashed as an empty string.
        int partition = url.length() / 2;
        return String.valueOf(url.substring(0, partition).hashCode()) + String.valueOf(url.substring(partition).hashCode());
    }

    public static void savePortraitUpdateKey(String url) {
        GeneralPreferences.getInstance().setString("portrait_update_key", computeUpdateKey(url));
    }

    /**
     * @return 是否是形象底板
     */
    public static boolean isPortraitZipName(String fileName) {
        return "portrait_zip".equals(fileName);
    }

    /**
     * @return 底板是否存在
     */
    public static boolean isPortraitZipPresent() {
        File file = new File(AvatarPaths.PORTRAIT_DIR, "portrait_zip");
        return file.exists();
    }

    /**
     * 加载资源配置文件
     */
    public static Map<String, SceneZipBean> loadSceneConfig(Context context) {
        Object config = FileUtil.loadObject("scene_config_file", context);
        if (config != null) {
            // The saved object is cast to the map type without any check.
            return (Map<String, SceneZipBean>) config;
        }
        // Returns an immutable empty map when nothing was saved; callers only read from it.
        return Collections.EMPTY_MAP;
    }

    /**
     * 保存资源配置文件
     */
    public static void saveSceneConfig(Context context, Map<String, SceneZipBean> config) {
        try {
            // Null or empty maps are not written, and write failures are swallowed, so the
            // previous file stays in place.
            if (config != null && config.size() > 0) {
                FileUtil.saveObject("scene_config_file", context, config);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    public static File getPortraitZipFile() {
        File file = new File(AvatarPaths.PORTRAIT_DIR, "portrait_zip");
        return file;
    }

}
