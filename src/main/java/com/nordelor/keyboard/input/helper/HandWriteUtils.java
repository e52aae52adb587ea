/*
 * Ships a bundled handwriting plugin APK and hands it to the system installer.
 * prepareHandwritePlugin copies the APK from a raw resource into handwriteDir on an IO thread,
 * unless a parseable copy with a version code of at least 1 is already there. It then opens the
 * install screen on the main thread. installApk chooses a FileProvider content URI or a plain file
 * URI by platform version. isInitialized separately probes the plugin's content provider to tell
 * whether the plugin answers.
 */
package com.nordelor.keyboard.input.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.common.util.StorageUtil;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.utils.BitmapUtils;
import com.sylario.coolkeyboard.base.utils.IoUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 手写帮助类
 */
public class HandWriteUtils {

    private static final String LOG_TAG = "HandWriteUtils";
    /**
     * 手写插件目录. From N on the installer reads the APK through the FileProvider, so it is kept in
     * the app's private files, where no other app can replace it; before N the installer takes only a
     * file address, which it can read on the external storage alone.
     */
    private static final String handwriteDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? CoolKeyboardApplication.getAppContext().getFilesDir().getAbsolutePath() : StorageUtil.externalFilesDir)
            + File.separator + "handwrite" + File.separator;
    /**
     * 手写插件APK路径
     */
    private static final String handwriteApkPath = handwriteDir + "cool_keyboard_handwrite_zh.apk";
    
    /**
     * 准备手写插件
     */
    public static void prepareHandwritePlugin() {
        File apkFile = new File(handwriteApkPath);
        // A directory at the APK path would make the FileOutputStream in copyPluginApk fail, so it
        // is removed first.
        if (apkFile.isDirectory()) {
            FileUtil.deleteRecursive(apkFile);
        }
        // The copy runs on the IO scheduler, and the install, which starts an activity, runs on
        // the main thread.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                copyPluginApk();
                // copyPluginApk catches its IO exceptions, so success is emitted even when the
                // copy failed or was skipped.
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean success) throws Exception {
                        // The install screen opens on every call, including when the APK on disk
                        // was already current.
                        installApk(apkFile, CoolKeyboardApplication.getAppContext());
                    }
                });
    }

    /**
     * 安装apk
     *
     * @param file apk文件
     */
    public static void installApk(File file, Context context) {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match this package's FileProvider declaration with the
            // ".fileprovider" suffix; the passed context is used only to start the activity.
            data = FileProvider.getUriForFile(CoolKeyboardApplication.getAppContext(), CoolKeyboardApplication.getAppContext().getPackageName() + ".fileprovider", file);// 给目标应用一个临时授权
            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Both branches set NEW_TASK. Starting from a
            // non-Activity context needs it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 插件是否缺失或版本无效
     *
     * @param path path
     * @return true/false
     */
    private static boolean isPluginMissing(String path) {
        // A version code of 0 also counts as missing, as does -1 from a file the package manager
        // cannot parse, such as an incomplete copy.
        return getPluginVersionCode(path, CoolKeyboardApplication.getAppContext()) < 1;
    }

    /**
     * 获取插件版本号，无法解析时返回-1
     *
     * @param path    path
     * @param context context
     */
    private static int getPluginVersionCode(final String path, Context context) {
        int versionCode = -1;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets resources such as the label load from
            // the uninstalled file.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            pm.getApplicationLabel(appInfo).toString();
            String packageName = appInfo.packageName; // 得到安装包名称
            String version = "PackageName:" + packageName + ", " + "Vesion: " + info.versionCode;
            versionCode = info.versionCode;
            Log.i(LOG_TAG, String.format("内存卡中的手写插件信息: %s", version));
        }
        return versionCode;
    }

    /**
     * copy手写插件apk到内存卡中
     */
    private static void copyPluginApk() {
        if (!FileUtil.fileExists(handwriteDir)) {
            new File(handwriteDir).mkdirs();
        }
        // An existing file is overwritten unless it parses with a version code of 1 or more.
        if (FileUtil.fileExists(handwriteApkPath) && !isPluginMissing(handwriteApkPath)) {
            DebugLog.log(LOG_TAG, "内存卡中的手写插件APK已存在或者无需更新");
            return;
        }
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // The bundled APK is the raw resource handwrite_zh_zip, copied byte for byte under the
            // .apk name.
            inputStream = BitmapUtils.openRawResource(CoolKeyboardApplication.getAppContext(), "handwrite_zh_zip");
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(handwriteApkPath));
            FileUtil.copyStream(inputStream, bufferedOutputStream);
            DebugLog.log(LOG_TAG, "手写插件Apk拷贝成功：" + handwriteApkPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(bufferedOutputStream);
        }
    }

    /**
     * 手写插件是否已经初始化，通过查询手写插件的ContentProvider判断
     *
     * @return true/false
     */
    public static boolean isInitialized() {
        Uri uri = Uri.parse("content://com.nordelor.keyboard.handwritecontentprovider");
        Cursor cursor = null;
        try {
            // Only whether a cursor comes back matters; its rows are never read, and the finally
            // block closes it even after the early return.
            cursor = CoolKeyboardApplication.getAppContext().getContentResolver().query(uri, null, "inithandwrite", new String[]{""}, null);
            if (cursor != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the resolver returns null, as it does for an unknown authority, or when the
        // query threw.
        return false;
    }
}
