/*
 * Connects one task id to a DownloadActionListener. It starts, pauses, cancels or reattaches to
 * the download through DownloadManager, and forwards each DownloadListener callback to the UI
 * listener without the DownloadInfo. After the UI is recreated, resume rebuilds its state from the
 * task's current info.
 */
package com.nordelor.keyboard.download;

import android.content.Context;

import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.download.listener.DownloadActionListener;
import com.nordelor.keyboard.download.listener.DownloadListener;
import com.nordelor.keyboard.frame.zip.ZipManager;

public class DownloadNotifier implements DownloadListener {

    private Context context;

    private String taskId;

    private DownloadActionListener ui;

    private DownloadManager manager;

    public DownloadNotifier(Context context, DownloadActionListener ui, String taskId) {
        this.context = context;
        this.ui = ui;
        this.taskId = taskId;
        manager = DownloadManager.getInstance(context);
    }

    public void resume() {

        DownloadInfo info = manager.getTaskInfo(taskId);
        if (info == null) {
            return;
        }
        // With a known size the UI gets a percentage; for example, 30 of 120 bytes gives 25. A
        // running task is reattached, and any other task is shown as paused. A size of 0 or less
        // counts as just started.
        if (info.getTotalSize() > 0) {
            int progress = 0;
            progress = (int) ((info.getDownloadedSize() * 100) / info.getTotalSize());
            ui.onPrepared();
            ui.onProgress(progress);

            if (info.isDownloading()) {
                manager.setListener(taskId, this);
            } else {
                ui.onPaused();
            }
        } else {
            ui.onStarted();
            // setListener reaches running tasks only, so for a paused task with no known size
            // nothing is attached.
            manager.setListener(taskId, this);
        }
    }

    public void startDownload(int type, String name, String url) {
        // Type 2 and type 1 select the sticker or theme directory and file suffix. Any other type
        // keeps the name and passes an empty, non-null directory, so the manager does not
        // substitute its default.
        String dir = "";
        if (type == 2) {
            dir = ZipManager.stickerDirPath;
            name = name + ".coolsticker";
        } else if (type == 1) {
            dir = ZipManager.themeDirPath;
            name = name + ".cooltheme";
        }
        manager.startTask(taskId, url, dir, name, this);
    }

    public void pause() {
        manager.pauseTask(taskId);
    }

    public void cancel() {
        manager.cancelTask(taskId);
        // DownloadTask.cancel clears its queued messages and sends no callback, so the UI is told
        // here.
        ui.onCancelled();
    }


    public void detach() {
        manager.detachListener(taskId);
    }

    @Override
    public void onStart(DownloadInfo task) {
        ui.onStarted();
    }

    @Override
    public void onPrepared(DownloadInfo task) {
        ui.onPrepared();
    }

    @Override
    public void onProgress(DownloadInfo task, int progress) {
        ui.onProgress(progress);
    }

    @Override
    public void onPaused(DownloadInfo task) {
        ui.onPaused();
    }

    @Override
    public void onError(DownloadInfo task, int errorCode, String errorMsg) {
        ui.onError(errorCode, errorMsg);
    }

    @Override
    public void onComplete(DownloadInfo task) {
        ui.onComplete();
    }
}
