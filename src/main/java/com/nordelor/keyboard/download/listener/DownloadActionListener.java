/*
 * Callbacks for the stages of a download: start, preparation, progress, pause, error, completion
 * and cancellation, none of which names the task.
 */
package com.nordelor.keyboard.download.listener;

public interface DownloadActionListener {

    void onStarted();

    void onPrepared();

    void onProgress(int progress);

    void onPaused();

    void onError(int errorCode, String errorMsg);

    void onComplete();

    void onCancelled();
}
