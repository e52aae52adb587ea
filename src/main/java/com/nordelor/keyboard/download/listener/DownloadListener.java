/*
 * Callbacks for the stages of a download, each given the DownloadInfo it concerns, so one listener
 * can follow several downloads. The nested Adapter implements every call as an empty method, so a
 * subclass overrides only the calls it needs.
 */
package com.nordelor.keyboard.download.listener;

import com.nordelor.keyboard.download.data.DownloadInfo;

public interface DownloadListener {

    void onStart(DownloadInfo task);

    void onPrepared(DownloadInfo task);

    void onProgress(DownloadInfo task, int progress);

    void onPaused(DownloadInfo task);

    void onError(DownloadInfo task, int errorCode, String errorMsg);

    void onComplete(DownloadInfo task);

    class Adapter implements DownloadListener {

        @Override
        public void onStart(DownloadInfo task) {
        }

        @Override
        public void onPrepared(DownloadInfo task) {
        }

        @Override
        public void onProgress(DownloadInfo task, int progress) {
        }

        @Override
        public void onPaused(DownloadInfo task) {
        }

        @Override
        public void onError(DownloadInfo task, int errorCode, String errorMsg) {
        }

        @Override
        public void onComplete(DownloadInfo task) {
        }
    }
}
