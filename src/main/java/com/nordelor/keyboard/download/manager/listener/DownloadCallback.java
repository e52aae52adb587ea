package com.nordelor.keyboard.download.manager.listener;

import com.nordelor.keyboard.download.DownloadTask;

/**
 * What a store downloader (ShopDownloader) tells its page about one of its downloads, on the main
 * thread. A page overrides the calls it needs.
 */
public abstract class DownloadCallback {

    public void onDownloadStart(DownloadTask task) {
    }

    public void onDownloadProgress(DownloadTask task, int progress, String speed) {
    }

    /** The download stopped before its end: paused, or failed with this code. */
    public void onDownloadStatusChanged(DownloadTask task, int statusCode) {
    }

    public void onDownloadComplete(DownloadTask task) {
    }
}
