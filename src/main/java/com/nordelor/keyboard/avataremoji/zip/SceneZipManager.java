/*
 * Keeps the list of scene packages and drives downloads of the scene zips and of the single
 * portrait base zip from the store server. The check methods allow a fetch at most once a day
 * through a stored timestamp. Fetch responses turn catalogue items into SceneZipBean entries in
 * sceneMap, persist the map, and start downloads for files that are missing. The manager listens
 * to its own downloads and forwards each event to the SceneDownloadListener registered under that
 * task id. A finished scene zip regenerates that scene's emoji for the saved portrait, and a
 * failed portrait download sets an alarm that retries eight hours later.
 */
package com.nordelor.keyboard.avataremoji.zip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.generate.GenerateConfig;
import com.nordelor.keyboard.avataremoji.generate.GeneratorPool;
import com.nordelor.keyboard.avataremoji.generate.PortraitViewHelper;
import com.nordelor.keyboard.avataremoji.generate.SceneEmojiGenerator;
import com.nordelor.keyboard.avataremoji.portrait.PortraitView2;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.download.DownloadManager;
import com.nordelor.keyboard.download.listener.DownloadListener;
import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginItem;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.ui.frame.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景资源包的管理类
 */
public class SceneZipManager implements DownloadListener {

    /**
     * Scene zips download here; SceneZipUtil.isSceneDownloaded and updateSceneZip look for files
     * in the same directory.
     */
    public static final String sceneZipDir = AvatarPaths.SCENE_DIR;
    /**
     * Task id of the portrait download; callers register a listener under this id to follow it,
     * and errors from the portrait catalogue request are reported to that listener too.
     */
    public static final String portraitTaskId = "" + "portrait_task_id".hashCode();

    private static SceneZipManager instance = null;
    // key=mapId
    private HashMap<String, SceneZipBean> sceneMap = new HashMap<>();

    private final Context context;
    private final DownloadManager downloadManager;
    /**
     * Receives the alarm broadcast set by scheduleAutoDownload and retries the portrait fetch.
     */
    private BroadcastReceiver autoDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "action_auto_download_zip".equals(intent.getAction())) {
                fetchPortraitZip();
            }
        }
    };
    /**
     * Guards the receiver so it is registered at most once and unregistered only while registered,
     * since Android throws IllegalArgumentException when unregistering a receiver it does not
     * know.
     */
    private boolean receiverRegistered;

    /**
     * Restores the previously saved scene list so lookups work before the first server response
     * arrives.
     */
    private SceneZipManager() {
        context = CoolKeyboardApplication.getAppContext();
        downloadManager = DownloadManager.getInstance(context);
        loadSceneConfig();
    }

    public static SceneZipManager getInstance() {
        if (instance == null) {
            synchronized (SceneZipManager.class) {
                if (instance == null) {
                    instance = new SceneZipManager();
                }
            }
        }
        return instance;
    }

    /**
     * A missing or empty saved config leaves the current map unchanged.
     */
    private void loadSceneConfig() {
        Map<String, SceneZipBean> configMap = SceneZipUtil.loadSceneConfig(context);
        if (configMap != null && configMap.size() > 0) {
            sceneMap.clear();
            sceneMap.putAll(configMap);
        }
    }

    public void checkAllUpdates() {
        checkPortraitZipUpdate();
        checkSceneZipUpdate();
    }

    /**
     * 检查更新形象底板
     */
    public void checkPortraitZipUpdate() {
        // Fetches only when no check was recorded or more than 86,400,000 ms (one day) have
        // passed; for example, a check 23 hours ago is skipped.
        long lastCheckDownloadZip = GeneralPreferences.getInstance().getLong("key_last_check_download_portrait_zip", 0L);
        if (lastCheckDownloadZip == 0 || System.currentTimeMillis() - lastCheckDownloadZip > 24 * 60 * 60 * 1000) {
            DebugLog.log("AvatarEmoji_DownloadMgr", "满足间隔一天的条件，检查更新素材包");
            getInstance().fetchPortraitZip();
        } else {
            DebugLog.log("AvatarEmoji_DownloadMgr", "没间隔一天，不检查更新素材包");
        }
    }

    /**
     * 检查更新场景包
     */
    public void checkSceneZipUpdate() {
        // Reads the same timestamp key as the portrait check, and both fetch responses write that
        // key, so a response from either fetch restarts the one-day window for both checks.
        long lastCheckDownloadZip = GeneralPreferences.getInstance().getLong("key_last_check_download_portrait_zip", 0L);
        if (lastCheckDownloadZip == 0 || System.currentTimeMillis() - lastCheckDownloadZip > 24 * 60 * 60 * 1000) {
            DebugLog.log("AvatarEmoji_DownloadMgr", "满足间隔一天的条件，检查更新场景包");
            getInstance().fetchSceneZipList();
        } else {
            DebugLog.log("AvatarEmoji_DownloadMgr", "没间隔一天，不检查更新场景包");
        }
    }

    /**
     * 获取场景包列表
     */
    public void fetchSceneZipList() {
        StorePluginManager storePluginManager = StorePluginManager.getInstance();
        // init
        storePluginManager.init(CoolKeyboardApplication.getAppContext());
        // Requests the scene catalogue page without cache; the page id depends on the debug flag.
        storePluginManager.loadPageDataNoCache(DebugLog.isDebug() ? 239 : 351, 1, 1, new ThemeResponseListener<PluginPackageList>() {  // 向服务器请求一级数据
            @Override
            public void onResponse(PluginPackageList response) {
                // 记录本次检查时间
                GeneralPreferences.getInstance().setLong("key_last_check_download_portrait_zip", System.currentTimeMillis());

                // 先获取到最上层的Category
                PluginCategory topCategory = response.getCategory(response.getMainCategoryId());
                // The time is recorded before the response is checked, so a response with no top
                // category still counts as today's check.
                if (topCategory == null) return;
                // 获取服务器数据列表
                HashMap<String, SceneZipBean> serverData = new HashMap<>();
                // 获取二级目录
                for (PluginItem second : topCategory.getChildren()) {
                    // Each second-level child becomes a module, and its title is stored as the
                    // module name of every package inside it.
                    String moduleName = second.getTitle();
                    PluginCategory secondCategory = response.getCategory(second.getCategoryId());
                    if (secondCategory == null) continue;
                    List<StoreItemBean> storeItemBeanList = secondCategory.getItems();
                    for (StoreItemBean storeItemBean : storeItemBeanList) {
                        AppInfoBean appInfoBean = storeItemBean.getAppInfo();
                        if (appInfoBean == null) continue;
                        SceneZipBean sceneZipBean = new SceneZipBean(moduleName, appInfoBean);
                        // Keyed by the mapId string, the same task id startSceneDownload uses, so
                        // download callbacks can find the bean again.
                        serverData.put("" + sceneZipBean.getMapId(), sceneZipBean);
                        // 启动下载
                        downloadSceneIfNeeded(sceneZipBean);
                    }
                }
                // An empty server result keeps the previous list and saved config instead of
                // wiping them.
                if (serverData.size() > 0) {
                    sceneMap.clear();
                    sceneMap.putAll(serverData);
                    // 保存
                    SceneZipUtil.saveSceneConfig(context, sceneMap);
                }
            }

            // Errors are dropped and the timestamp is not written, so the next check tries again.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        }, 13);
    }

    /**
     * 获取形象底板
     */
    public void fetchPortraitZip() {
        StorePluginManager storePluginManager = StorePluginManager.getInstance();
        // init
        storePluginManager.init(CoolKeyboardApplication.getAppContext());
        // Requests the portrait catalogue page, with the page id again chosen by the debug flag.
        storePluginManager.loadPageDataNoCache(DebugLog.isDebug() ? 238 : 352, 1, 1, new ThemeResponseListener<PluginPackageList>() {  // 向服务器请求一级数据
            @Override
            public void onResponse(PluginPackageList response) {
                // 记录本次检查时间
                GeneralPreferences.getInstance().setLong("key_last_check_download_portrait_zip", System.currentTimeMillis());
                // 先获取到最上层的Category
                PluginCategory topCategory = response.getCategory(response.getMainCategoryId());
                if (topCategory == null) return;
                List<StoreItemBean> storeItemBeanList = topCategory.getItems();
                // Only the first item that carries app info is used, because the loop breaks after
                // it; earlier items without app info are skipped.
                for (StoreItemBean storeItemBean : storeItemBeanList) {
                    AppInfoBean appInfoBean = storeItemBean.getAppInfo();
                    if (appInfoBean == null) continue;
                    // 需要时启动下载
                    downloadPortraitIfNeeded(appInfoBean);
                    // 下载只会有一个
                    break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No download task exists yet at this point, so a failed catalogue request is
                // reported straight to the portrait task's listener.
                SceneDownloadListener listener = getCallback(portraitTaskId);
                if (listener != null) listener.onError();
            }

        }, 13);
    }

    /**
     * 判断是否需要下载底板文件
     */
    private void downloadPortraitIfNeeded(AppInfoBean bean) {
        // Downloads when the local portrait zip is missing or its saved key no longer matches the
        // URL now offered.
        if (SceneZipUtil.needsPortraitUpdate(bean)) {
            startPortraitDownload(bean.getDownUrl());
        }
    }

    /**
     * 启动形象底板资源包下载
     */
    private void startPortraitDownload(String downLoadUrl) {
        // Saved under the fixed name portrait_zip, which is how onError and onComplete tell
        // portrait tasks apart from scene tasks.
        downloadManager.startTaskWithOptions(portraitTaskId, downLoadUrl, AvatarPaths.PORTRAIT_DIR, "portrait_zip", true, false, true, this);
    }

    /**
     * 判断是否需要下载资源文件
     */
    private void downloadSceneIfNeeded(SceneZipBean sceneZipBean) {
        // The only check is whether the named file exists; because the name includes the URL hash,
        // a package whose URL changes gets a new name and is fetched again.
        if (!SceneZipUtil.isSceneDownloaded(sceneZipBean)) {
            startSceneDownload(sceneZipBean);
        }
    }

    /**
     * 启动场景资源包下载
     */
    private void startSceneDownload(SceneZipBean sceneZipBean) {
        // The task id is the mapId string, the same key sceneMap uses, and updateSceneZip relies
        // on this to find the bean.
        String taskId = "" + sceneZipBean.getMapId();
        String url = sceneZipBean.getDownUrl();
        String localDir = sceneZipDir;
        String fileName = SceneZipUtil.buildSceneFileName(sceneZipBean);
        downloadManager.startTaskWithOptions(taskId, url, localDir, fileName, true, false, true, this);
    }

    /**
     * Created on first registration; holds one listener per task id.
     */
    private ArrayMap<String, SceneDownloadListener> callbacks;

    /**
     * Ignores null listeners and empty ids. A listener already registered under any id is not
     * added again, while a new listener for an id already in use replaces the old one.
     */
    public void registerCallback(String taskId, SceneDownloadListener callback) {
        if (callback == null || TextUtils.isEmpty(taskId)) {
            return;
        }
        if (callbacks == null) {
            callbacks = new ArrayMap<>();
        }
        try {
            if (!callbacks.containsValue(callback)) {
                callbacks.put(taskId, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if a listener was registered under that id.
     */
    public boolean unregisterCallback(String taskId) {
        if (TextUtils.isEmpty(taskId) || callbacks == null) {
            return false;
        }
        return callbacks.remove(taskId) != null;
    }


    /**
     * Returns null when nothing is registered or when the id is empty or unknown.
     */
    private SceneDownloadListener getCallback(String taskId) {
        if (callbacks != null && callbacks.size() > 0) {
            if (TextUtils.isEmpty(taskId) || !callbacks.containsKey(taskId)) {
                return null;
            }
            return callbacks.get(taskId);
        }
        return null;
    }

    // Download Listener
    @Override
    public void onPrepared(DownloadInfo downloadTask) {
    }

    @Override
    public void onStart(DownloadInfo downloadTask) {
        SceneDownloadListener cb = getCallback(downloadTask.getId());
        if (cb != null) cb.onStart();
    }

    @Override
    public void onProgress(DownloadInfo downloadTask, int totalSize) {
        SceneDownloadListener cb = getCallback(downloadTask.getId());
        if (cb != null) cb.onProgress(totalSize);

    }

    @Override
    public void onPaused(DownloadInfo downloadTask) {
        SceneDownloadListener cb = getCallback(downloadTask.getId());
        if (cb != null) cb.onPaused();
    }

    @Override
    public void onError(DownloadInfo downloadTask, int errorCode, String error) {
        // A portrait failure, recognised by its file name, also sets the eight-hour retry alarm;
        // scene failures are only reported to the listener.
        if (downloadTask != null) {
            SceneDownloadListener cb = getCallback(downloadTask.getId());
            if (cb != null) cb.onError();
            if (SceneZipUtil.isPortraitZipName(downloadTask.getFileName())) {
                scheduleAutoDownload();
            }
        }
    }

    @Override
    public void onComplete(DownloadInfo downloadTask) {
        // Listeners hear of success before the follow-up work below runs.
        SceneDownloadListener cb = getCallback(downloadTask.getId());
        if (cb != null) cb.onSuccess();
        // A finished portrait removes any pending retry receiver and stores the key of the
        // downloaded URL, so needsPortraitUpdate returns false until the server offers a different
        // URL.
        if (SceneZipUtil.isPortraitZipName(downloadTask.getFileName())) {
            unregisterAutoDownloadReceiver();
            SceneZipUtil.savePortraitUpdateKey(downloadTask.getUrl());
        } else {
            updateSceneZip(downloadTask);
        }
    }

    private void registerAutoDownloadReceiver() {
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_auto_download_zip");
        context.registerReceiver(autoDownloadReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterAutoDownloadReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(autoDownloadReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Each failure builds the same PendingIntent (request code 0, FLAG_UPDATE_CURRENT), so
     * AlarmManager.set replaces any earlier alarm instead of adding one; the trigger time is now
     * plus eight INTERVAL_HOUR.
     */
    private void scheduleAutoDownload() {
        registerAutoDownloadReceiver();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("action_auto_download_zip");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
                AlarmManager.INTERVAL_HOUR * 8, pendingIntent);
    }

    /**
     * Per-task callbacks fed by the DownloadListener methods above; onError is also called when
     * the portrait catalogue request fails.
     */
    public interface SceneDownloadListener {
        void onStart();

        void onProgress(int totalSize);

        void onSuccess();

        void onPaused();

        void onError();
    }

    /**
     * 更新场景包
     */
    public void updateSceneZip(final DownloadInfo downloadTask) {
        // Regeneration needs a named avatar, the downloaded scene zip, saved portrait JSON and the
        // portrait base zip; if any of these is missing the update ends silently.
        final String avatarName = GeneralPreferences.getInstance().getPortraitAvatarName();
        if (TextUtils.isEmpty(avatarName)) return;
        // 检查zip文件
        if (!new File(sceneZipDir, downloadTask.getFileName()).exists()) return;
        // 获取形象
        final String portraitData = GeneralPreferences.getInstance().getString("portrait_data", "");
        if (TextUtils.isEmpty(portraitData)) return;
        // 检查底板文件
        if (!SceneZipUtil.isPortraitZipPresent()) return;
        // 开始更新
        ThreadManager.executeInPool(new Runnable() {
            @Override
            public void run() {
                // Parsing and rendering run on a pool thread rather than in the download callback.
                PortraitInfo info = PortraitInfo.fromJson(portraitData);
                // Portrait offset and size are measured once and cached in AvatarDataSource; a
                // width of 0 means no measurement has been made yet.
                if (AvatarDataSource.getPortraitWidth() == 0) {
                    PortraitView2 view2 = PortraitViewHelper.createView(context, info);
                    Object[] param = new Object[3];
                    // measureView fills the array with the x and y offsets as Float and the bounds
                    // as a Rect, matching the casts below.
                    PortraitViewHelper.measureView(view2, param);
                    AvatarDataSource.setPortraitOffset((Float) param[0], (Float) param[1]);
                    Rect rect = (Rect) param[2];
                    // The Rect's right and bottom are used as the width and height.
                    AvatarDataSource.setPortraitSize(rect.right, rect.bottom);
                    // Once measured, the view is removed from the info's listeners.
                    info.unregisterListener(view2);
                }
                // Output images are 420 by 420 pixels; gender is 1 only for "boy" and 0 otherwise.
                GenerateConfig config = new GenerateConfig.Builder()
                        .setAvatarName(avatarName)
                        .setGender("boy".equals(info.getGender()) ? 1 : 0)
                        .setHeight(420)
                        .setWidth(420)
                        .setFaceColor(info.get("facecolor"))
                        .setPortraitOffset(AvatarDataSource.getPortraitOffset())
                        .setPortraitSize(AvatarDataSource.getPortraitSize())
                        .build();
                // The pool is sized to the processor count and tagged, so the release call below
                // frees only this update's pool.
                GeneratorPool.init(Runtime.getRuntime().availableProcessors(), "update_scene");
                // The bean is looked up by the task id, which equals its mapId key.
                SceneEmojiGenerator generator = new SceneEmojiGenerator(context, sceneMap.get(downloadTask.getId()), "update_scene");
                generator.generate(config, info);
                GeneratorPool.release("update_scene");
            }
        });
    }

    /**
     * 获取本地内置的场景资源包，位于 assets 的 avatar_scenes 目录
     */
    public HashMap<String, SceneZipBean> buildAssetSceneMap() {
        HashMap<String, SceneZipBean> result = new HashMap<>();
        Context context = CoolKeyboardApplication.getAppContext();
        try {
            // Each file in assets/avatar_scenes becomes a built-in package.
            String[] list = context.getAssets().list("avatar_scenes");
            for (String entry : list) {
                // Drops the last four characters as the extension, so "beach.zip" gives "beach"; a
                // name shorter than four characters throws, the catch below absorbs it, and only
                // the entries built so far are returned.
                String usePackage = entry.substring(0, entry.length() - 4);     // remove ext
                // The asset URI is stored as the download URL so that getUri parses it directly.
                SceneZipBean bean = new SceneZipBean("inside", usePackage, "assets://avatar_scenes/" + entry);
                result.put("" + bean.getMapId(), bean);
            }
        } catch (Exception e) {
            // ignored
        }
        return result;
    }

    /**
     * @return 获取所有下载的scene
     */
    public HashMap<String, SceneZipBean> getDownloadedScenes() {
        // Returns the live map, not a copy; it holds every package known from the server list or
        // saved config, whether downloaded or not.
        return sceneMap;
    }

    /**
     * @return 获取所有的场景列表
     */
    public HashMap<String, SceneZipBean> getAllScenes() {
        // Built-in entries are added last, so when keys clash they replace the downloaded entry.
        HashMap<String, SceneZipBean> result = new HashMap<>();
        // 获取已下载的
        result.putAll(getDownloadedScenes());
        // 获取内置的
        result.putAll(buildAssetSceneMap());
        return result;
    }

}
