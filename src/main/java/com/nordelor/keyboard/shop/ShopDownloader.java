/*
 * Keeps two maps keyed by a font's package name: items holds every FontItem passed to
 * startDownload, and tasks holds the DownloadTask the manager returned for it. A single
 * DownloadListener is shared by all downloads. It looks each DownloadInfo up in tasks by the
 * info's id and relays the event to the one callback. Completing, cancelling or releasing a
 * download removes it from tasks, but items keeps every font ever started, so findItem still
 * answers.
 */
package com.nordelor.keyboard.shop;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.download.DownloadManager;
import com.nordelor.keyboard.download.DownloadTask;
import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.download.listener.DownloadListener;
import com.nordelor.keyboard.download.manager.listener.DownloadCallback;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.storeplugin.bean.FontItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the online fonts of a font page through the app's DownloadManager into the font zip
 * folder ("<package>.coolfont"), keyed by the font's package name, and tells the page's callback.
 */
public class ShopDownloader {

    /**
     * The app-wide manager, fetched with the application context when this object is built.
     */
    private final DownloadManager manager = DownloadManager.getInstance(CoolKeyboardApplication.getAppContext());
    private final Map<String, FontItem> items = new HashMap<String, FontItem>();
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private DownloadCallback callback;

    /**
     * One listener serves every font. Start, progress, pause and error events for a font whose
     * task was never stored, or was already removed, reach the callback with a null task.
     */
    private final DownloadListener listener = new DownloadListener.Adapter() {
        @Override
        public void onStart(DownloadInfo info) {
            if (callback != null) {
                callback.onDownloadStart(taskOf(info));
            }
        }

        @Override
        public void onProgress(DownloadInfo info, int progress) {
            if (callback != null) {
                callback.onDownloadProgress(taskOf(info), progress, null);
            }
        }

        @Override
        public void onPaused(DownloadInfo info) {
            if (callback != null) {
                // A pause is reported as a status change with code 0, the same call errors use
                // with their own code.
                callback.onDownloadStatusChanged(taskOf(info), 0);
            }
        }

        @Override
        public void onError(DownloadInfo info, int errorCode, String errorMsg) {
            if (callback != null) {
                callback.onDownloadStatusChanged(taskOf(info), errorCode);
            }
        }

        @Override
        public void onComplete(DownloadInfo info) {
            // The task is read before it is removed, so the callback still receives it; a
            // completion with no stored task is not reported.
            DownloadTask task = taskOf(info);
            if (info != null) {
                tasks.remove(info.getId());
            }
            if (callback != null && task != null) {
                callback.onDownloadComplete(task);
            }
        }
    };

    private DownloadTask taskOf(DownloadInfo info) {
        return info == null ? null : tasks.get(info.getId());
    }

    public void setDownloadCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void startDownload(FontItem item) {
        String key = item.getPackageName();
        items.put(key, item);
        // The file is saved in ZipManager.fontDirectory, named by the package name plus the suffix
        // of the package manager fetched with 3.
        ZipPackageManager fonts = ZipManager.getInstance().getPackageManager(3);
        manager.startTaskWithOptions(key, item.getDownloadUrl(), ZipManager.fontDirectory,
                key + fonts.getSuffix(), false, true, false, listener);
        // The task is fetched after starting, by the same key. If the manager returns none, this
        // download's events are relayed with a null task and isBusy never sees it.
        DownloadTask task = manager.getTask(key);
        if (task != null) {
            tasks.put(key, task);
        }
    }

    public void pauseDownload(FontItem item) {
        // The task stays in tasks after a pause, so getTask still returns it.
        manager.pauseTask(item.getPackageName());
    }

    public void cancelDownload(FontItem item) {
        manager.cancelTask(item.getPackageName());
        // items keeps the font, so findItem still finds it after a cancel.
        tasks.remove(item.getPackageName());
    }

    /** The running or paused download of this font, or null. */
    public DownloadTask getTask(FontItem item) {
        return tasks.get(item.getPackageName());
    }

    public FontItem findItem(String key) {
        return items.get(key);
    }

    /** Whether a download of this page is still running. */
    public boolean isBusy() {
        // Only stored tasks are checked; a download whose task was removed does not count.
        for (DownloadTask task : tasks.values()) {
            if (task.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    /** Detaches from the running downloads; they go on without this page. */
    public void release() {
        // This must run before clear, which drops the keys that detachListener needs.
        for (String key : tasks.keySet()) {
            manager.detachListener(key);
        }
        tasks.clear();
        callback = null;
    }
}
