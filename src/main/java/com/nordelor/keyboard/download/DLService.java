/*
 * Runs downloads requested by intent: each start command reads a task id, URL, directory and file
 * name from its extras and hands them to the shared DownloadManager, which does the work on its
 * own thread pools. onCreate builds that manager early, so saved tasks are restored and the
 * connectivity receiver is registered before the first command arrives.
 */
package com.nordelor.keyboard.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.download.listener.DownloadListener;

public class DLService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        DownloadManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android may deliver a null intent when it restarts the service; nothing is started then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String taskId = intent.getStringExtra("extra_task_id");
        String url = intent.getStringExtra("extra_url");
        String dirPath = intent.getStringExtra("extra_dir_path");
        String fileName = intent.getStringExtra("extra_file_name");
        // Missing extras arrive as null: the manager uses the URL as the key when the task id is
        // empty, and its default directory when the directory is null. Both listener overrides
        // have empty bodies.
        DownloadManager.getInstance(DLService.this).startTask(taskId, url, dirPath, fileName, new DownloadListener.Adapter() {

            @Override
            public void onError(DownloadInfo task, int errorCode, String msg) {

            }

            @Override
            public void onPrepared(DownloadInfo task) {
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
