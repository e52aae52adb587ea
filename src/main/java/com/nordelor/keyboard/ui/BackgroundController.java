package com.nordelor.keyboard.ui;

import android.view.View;

/**
 * The background behind the keyboard: an image, a GIF or a video, with the keyboard's views on it.
 */
public interface BackgroundController {
    /** Mode 1 plays a video (data: the file descriptor and the first frame), others show an image. */
    void setBackgroundMode(int mode, String tag, Object... data);

    void setHeaderView(View headerView);

    void showVideoView();

    void pause();

    View asView();
}
