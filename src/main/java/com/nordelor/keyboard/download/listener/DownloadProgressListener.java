package com.nordelor.keyboard.download.listener;

/**
 * The download controls of a progress view (StickerDownloadLayout, ThemeDownloadView): the view
 * calls these when its buttons are pressed, its owner starts, pauses or cancels the download.
 */
public interface DownloadProgressListener {

    void start();

    void pause();

    void cancel();
}
