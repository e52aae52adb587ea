/*
 * Decides whether code runs in the app's main process from a cached process name, and on Android 9
 * and later gives WebView its own data directory in other processes. fixWebViewMultiProcess relies
 * on isMainProcess, which relies on getProcessName.
 */
package com.cs.bd.luckydog.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.List;

/**
 * <pre>
 * 处理进程的工具类
 * (1) 处理多进程
 */
public class ProcessHelper {
    /**
     * The cache of process name
     */
    private static String cachedProcessName;

    /**
     * 修复WebView的多进程Bug
     */
    public static void fixWebViewMultiProcess(Context context) {

        // Android 9 and later reject one WebView data directory shared by several processes; the
        // suffix must be set before the process creates any WebView, and any error is logged and
        // swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !isMainProcess(context)) { // 在非主进程中且android 9及以上版本
            try {
                WebView.setDataDirectorySuffix("lucky_dog_sdk_proc_webview_data_dir");
            } catch (Throwable e) {
                SdkLogger.debug("FixHelper", "fixMultiProcessWebView: 尝试修正target28的WebView跨进程问题时发生异常，直接捕获");
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前的进程名
     */
    public static String getProcessName(Context context) {
        // Same lookup as CommonUtils with its own cache: a null result is not cached and is
        // retried, and a missing process list returns "".
        if (TextUtils.isEmpty(cachedProcessName)) {
            int myPid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.pid == myPid) {
                    cachedProcessName = appProcess.processName;
                    break;
                }
            }
        }
        return cachedProcessName;
    }

    /**
     * 当前是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        String pkgName = context.getApplicationContext().getPackageName();
        String processName = getProcessName(context);
        // The main process carries the package name, so an empty or null name gives false.
        return pkgName.equals(processName);
    }


}
