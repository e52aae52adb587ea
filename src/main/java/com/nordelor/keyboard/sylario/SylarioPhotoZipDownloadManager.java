/*
 * Fetches the server's lists of with-text and no-text picture packs, downloads the first pack not
 * yet recorded, unzips it into the matching embed directory, and records it. One shared singleton
 * serves as the download listener for every task. It passes each download event to a
 * `DownloadCallback` registered under the task's id. The with-text check runs on every call, while
 * the no-text check runs at most once per seven days. Both request paths ignore a repeat call
 * within 2.5 seconds of the last one.
 */
package com.nordelor.keyboard.sylario;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.download.DownloadManager;
import com.nordelor.keyboard.download.listener.DownloadListener;
import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.store.util.UnzipFileTask;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginItem;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.ui.frame.DebugLog;

import java.util.List;

public class SylarioPhotoZipDownloadManager implements DownloadListener {
    static final String TAG = "SylarioPhotoZipDownloadMgr";
    /**
     * Lazily created singleton. All download tasks started here report back to this one instance.
     */
    private static SylarioPhotoZipDownloadManager instance;
    /**
     * Created on first registration. It stays null until `registerCallback` is called, which every
     * reader checks for.
     */
    private ArrayMap<String, DownloadCallback> callbacks;
    private final Context context;
    private final DownloadManager downloader;
    /**
     * Timestamps of the last config request for each kind, used to drop calls that come less than
     * 2500 ms apart.
     */
    private long lastHaveTextRequestTime = 0;
    private long lastNoTextRequestTime = 0;

    private SylarioPhotoZipDownloadManager() {
        context = CoolKeyboardApplication.getAppContext();
        downloader = DownloadManager.getInstance(context);
    }

    public static final String haveTextPhotoTaskId;

    public static SylarioPhotoZipDownloadManager getInstance() {
        if (instance == null) {
            synchronized (SylarioPhotoZipDownloadManager.class) {
                if (instance == null) {
                    instance = new SylarioPhotoZipDownloadManager();
                }
            }
        }
        return instance;
    }

    static {
        // Every with-text download uses this one fixed id, so a caller can register a callback for
        // it before any task exists.
        haveTextPhotoTaskId = "" + "have_text_photo_task_id".hashCode();
    }

    /**
     * Both checks run independently. The with-text one is not gated by the seven-day rule that
     * applies to the no-text one.
     */
    public void checkAllDownloads() {
        checkHaveTextPhotoZip();
        checkNoTextPhotoZip();
    }

    public void checkHaveTextPhotoZip() {
        DebugLog.debug(TAG,"检查下载有字图包");
        requestHaveTextPhotoZipConfig();
    }

    public void checkNoTextPhotoZip() {
        //上次检查下载日期
        long lastCheckDownloadTime = GeneralPreferences.getInstance().getLong("key_last_check_download_no_text_photo_zip", Long.valueOf(0L));

        // The interval is 7 * 24 * 3600 * 1000 = 604,800,000 ms. That still fits in an int, so the
        // int product does not overflow. A stored value of 0 means no successful check yet.
        if(lastCheckDownloadTime == 0
                || (System.currentTimeMillis() - lastCheckDownloadTime > 7 * 24 * 3600 * 1000)) {
            DebugLog.debug(TAG,"满足间隔七天的条件，检查下载无字图包");
            requestNoTextPhotoZipConfig();
        } else {
            DebugLog.debug(TAG,"没间隔七天，不检查下载无字图包");
        }
    }

    private void requestNoTextPhotoZipConfig() {
        //防抖
        if (System.currentTimeMillis() - lastNoTextRequestTime < 2500) {
            return;
        }
        lastNoTextRequestTime = System.currentTimeMillis();

        StorePluginManager manager = StorePluginManager.getInstance();
        manager.init(CoolKeyboardApplication.getAppContext());
        manager.loadPageDataNoCache(354, 1, 1, new ThemeResponseListener<PluginPackageList>() {
            @Override
            public void onResponse(PluginPackageList data) {
                DebugLog.debug(TAG,"onDataListner: 获取后台无字图包配置成功 data：" + data.toString());
                SylarioStatistics.sendPackRequestStat("2",true);

                // The check time is saved only on a successful response. After an error, the next
                // `checkNoTextPhotoZip` call asks the server again instead of waiting seven days.
                GeneralPreferences.getInstance().setLong("key_last_check_download_no_text_photo_zip", System.currentTimeMillis());

                PluginCategory bean = data.getCategory(data.getMainCategoryId());
                if (bean == null) {
                    DebugLog.debug(TAG,"对应数据bean为空");
                    return;
                }
                List<PluginItem> items = bean.getChildren();

                // The walk goes through child categories in server order. It returns as soon as
                // one download starts, so each response starts at most one no-text download.
                for (PluginItem item : items) {
                    PluginCategory category = data.getCategory(item.getCategoryId());
                    if (category == null) {
                        continue;
                    }
                    List<StoreItemBean> beanList = category.getItems();
                    for (StoreItemBean storeItemBean : beanList) {
                        AppInfoBean appInfoBean = storeItemBean.getAppInfo();
                        if (appInfoBean == null) {
                            continue;
                        }
                        // Packs already in the no-text record are skipped, and the walk moves on
                        // to the next one.
                        if (startNoTextDownloadIfNeeded(appInfoBean)) {
                            return;
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                SylarioStatistics.sendPackRequestStat("2",false);
                DebugLog.logDebugError(TAG,"checkDownloadNoTextPhotoZip error",error);
            }
        }, 14);
    }

    private void requestHaveTextPhotoZipConfig() {
        //防抖
        if (System.currentTimeMillis() - lastHaveTextRequestTime < 2500) {
            return;
        }
        lastHaveTextRequestTime = System.currentTimeMillis();

        StorePluginManager manager = StorePluginManager.getInstance();
        manager.init(CoolKeyboardApplication.getAppContext());
        // Same walk as the no-text request, except that no check time is stored and errors are
        // reported to the with-text callback.
        manager.loadPageDataNoCache(353, 1, 1, new ThemeResponseListener<PluginPackageList>() {
            @Override
            public void onResponse(PluginPackageList data) {
                DebugLog.debug(TAG,"onDataListner: 获取后台有字图包配置成功 data：" + data.toString());
                SylarioStatistics.sendPackRequestStat("1",true);

                PluginCategory bean = data.getCategory(data.getMainCategoryId());
                if (bean == null) {
                    DebugLog.debug(TAG,"对应数据bean为空");
                    return;
                }
                List<PluginItem> items = bean.getChildren();

                for (PluginItem item : items) {
                    PluginCategory category = data.getCategory(item.getCategoryId());
                    if (category == null) {
                        continue;
                    }
                    List<StoreItemBean> beanList = category.getItems();
                    for (StoreItemBean storeItemBean : beanList) {
                        AppInfoBean appInfoBean = storeItemBean.getAppInfo();
                        if (appInfoBean == null) {
                            continue;
                        }
                        if (startHaveTextDownloadIfNeeded(appInfoBean)) {
                            return;
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logDebugError(TAG,"checkDownloadHaveTextPhotoZip error",error);
                SylarioStatistics.sendPackRequestStat("1",false);
                // Only the with-text path reports a failed config request to a callback. A no-text
                // request failure is only logged and counted.
                DownloadCallback callback = getCallback(haveTextPhotoTaskId);
                if (callback != null) {
                    callback.onError();
                }
            }
        }, 14);
    }

    /**
     *
     * @return 发起下载任务返回true
     */
    private boolean startHaveTextDownloadIfNeeded(AppInfoBean appInfoBean) {
        //只启动一个下载任务
        if (!SylarioDownloadUtils.isHaveTextPackDownloaded(appInfoBean)) {
            // A null file name counts as already downloaded, so this is reached only when a real
            // name can be built.
            startHaveTextDownload(appInfoBean);
            return true;
        } else {
            return false;
        }

    }

    private void startHaveTextDownload(AppInfoBean appInfoBean) {
        DebugLog.debug(TAG,"开始下载有字图包:" + appInfoBean.getDownUrl());

        // Uses the fixed with-text id, so `onStart` and the later events reach whoever registered
        // under `haveTextPhotoTaskId`, and `unzipDownloadedFile` picks the with-text embed
        // directory.
        downloader.startTaskWithOptions(haveTextPhotoTaskId,
                appInfoBean.getDownUrl(),
                SylarioPaths.youziDir,
                SylarioDownloadUtils.buildDownloadFileName(appInfoBean),
                true, false, true, this);
    }


    /**
     * @return 发起下载任务返回true
     */
    private boolean startNoTextDownloadIfNeeded(AppInfoBean appInfoBean) {
        //只启动一个下载任务
        if (!SylarioDownloadUtils.isNoTextPackDownloaded(appInfoBean)) {
            startNoTextDownload(appInfoBean);
            return true;
        } else {
            return false;
        }
    }

    private void startNoTextDownload(AppInfoBean appInfoBean) {
        DebugLog.debug(TAG,"开始下载无字图包:" + appInfoBean.getDownUrl());

        // No-text tasks are keyed by the pack's map id. A callback must be registered under that
        // id to receive their events, and they unzip into the no-text embed directory.
        downloader.startTaskWithOptions(appInfoBean.getMapId() + "",
                appInfoBean.getDownUrl(),
                SylarioPaths.wuziDir,
                SylarioDownloadUtils.buildDownloadFileName(appInfoBean),
                true, false, true, this);
    }

    /**
     * A second registration for the same id replaces the earlier callback.
     */
    public void registerCallback(String taskId, DownloadCallback callback) {
        if (callback == null || TextUtils.isEmpty(taskId)) {
            return;
        }
        if (callbacks == null) {
            callbacks = new ArrayMap<>();
        }
        try {
            callbacks.put(taskId, callback);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns true only if a callback was actually registered under that id.
     */
    public boolean unregisterCallback(String taskId) {
        if (TextUtils.isEmpty(taskId) || callbacks == null) {
            return false;
        }
        return callbacks.remove(taskId) != null;
    }

    /**
     * Returns null when no callbacks exist, the id is empty, or nothing is registered for it.
     */
    private DownloadCallback getCallback(String taskId) {
        if (callbacks == null || callbacks.size() <= 0) {
            return null;
        }
        if (!TextUtils.isEmpty(taskId) && callbacks.containsKey(taskId)) {
            return callbacks.get(taskId);
        }
        return null;
    }

    @Override
    public void onPrepared(DownloadInfo taskInfo) {
        DebugLog.debug(TAG, "onConnecting taskInfo = " + taskInfo.getFileName());
    }

    @Override
    public void onStart(DownloadInfo taskInfo) {
        DebugLog.debug(TAG, "onStart taskInfo = " + taskInfo.getFileName());
        DownloadCallback callback = getCallback(taskInfo.getId());
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onProgress(DownloadInfo taskInfo, int progeress) {
        DebugLog.debug(TAG, "onProgress taskinfo = " + taskInfo.getFileName() + ", progeress = " + progeress);
        DownloadCallback callback = getCallback(taskInfo.getId());
        if (callback != null) {
            callback.onProgress(progeress);
        }
    }

    @Override
    public void onPaused(DownloadInfo taskInfo) {
        DebugLog.debug(TAG, "onStop taskinfo = " + taskInfo.getFileName());
        DownloadCallback callback = getCallback(taskInfo.getId());
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    public void onError(DownloadInfo taskInfo, int errCode, String msg) {
        // A null task is ignored entirely, with no statistic and no callback.
        if (taskInfo != null) {
            DebugLog.debug(TAG, "onError, msg = " + msg + ", filename = " + taskInfo.getFileName());

            // The statistic is classified by the task's directory, not by its id.
            SylarioStatistics.sendPackSuccessStat(taskInfo.getDirPath(),false);

            DownloadCallback callback = getCallback(taskInfo.getId());
            if (callback != null) {
                callback.onError();
            }
        }
    }

    @Override
    public void onComplete(DownloadInfo taskInfo) {
        DebugLog.debug(TAG, "onSuccess, taskinfo = " + taskInfo.getFileName());
        //下载完成，直接解压
        boolean result = unzipDownloadedFile(taskInfo);
        if (!result) {
            onError(taskInfo, -1, "解压失败");
        } else {
            // Recording happens only after a successful unzip. This keeps the "already downloaded"
            // record from listing a pack whose files were never extracted.
            SylarioDownloadUtils.recordDownloadedFile(taskInfo);

            SylarioStatistics.sendPackSuccessStat(taskInfo.getDirPath(),true);

            DownloadCallback callback = getCallback(taskInfo.getId());
            if (callback != null) {
                callback.onSuccess();
            }
        }

    }

    private boolean unzipDownloadedFile(DownloadInfo taskInfo) {
        String defaultPath = SylarioPaths.wuziEmbedDir;
        // Only the fixed with-text id selects the with-text embed directory. Any other id,
        // including every no-text map id, unpacks into the no-text one.
        if (haveTextPhotoTaskId.equals(taskInfo.getId())) {
            defaultPath = SylarioPaths.youziEmbedDir;
        }

        try {
            //解压
            UnzipFileTask unzipFileTask = new UnzipFileTask(taskInfo.getDirPath() + taskInfo.getFileName(), defaultPath, false);
            unzipFileTask.unzip(true);
            DebugLog.debug(TAG, "解压成功");
        } catch (Exception e) {
            DebugLog.debug(TAG, "解压失败：" + e.getMessage());
            e.printStackTrace();
            // Any exception while unzipping becomes a false result. `onComplete` then reports it
            // as error code -1.
            return false;
        }
        return true;
    }

    /**
     * Per-task listener that callers register by task id. Its methods are called from the matching
     * `DownloadListener` events of this manager.
     */
    public interface DownloadCallback {
        void onStart();

        void onProgress(int progeress);

        void onStop();

        void onError();

        void onSuccess();
    }

}
