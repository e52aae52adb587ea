/*
 * Drives the sticker download row: a progress bar, a description, and cancel and pause buttons
 * whose clicks go to a DownloadProgressListener. setPaused keeps the paused flag and the pause
 * button's text together. A click on that button flips the flag before calling pause or start on
 * the task. Child views are looked up in onFinishInflate, so the public methods need the layout to
 * be inflated from XML first.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.download.listener.DownloadProgressListener;
import com.lezhuan.luckykeyboard.R;

/**
 * 下载表情主题的View，暂停、继续与删除按钮、进度条等
 */
public class StickerDownloadLayout extends LinearLayout implements View.OnClickListener {

    private HorizontalProgressBar progressBar;
    /**
     * Written out in full because it is the RippleView from the preferences.view package, not the
     * one in this package.
     */
    private com.nordelor.keyboard.preferences.view.RippleView cancelButton;
    private com.nordelor.keyboard.preferences.view.RippleView pauseButton;
    private TextView descriptionView;
    /**
     * 下载状态标记，为true时按钮显示暂停
     */
    private boolean paused;
    /**
     * 下载监听
     */
    private DownloadProgressListener downloadTask;

    public StickerDownloadLayout(Context context) {
        super(context);
    }

    public StickerDownloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (HorizontalProgressBar) findViewById(R.id.sticker_download_progress);
        cancelButton = (com.nordelor.keyboard.preferences.view.RippleView) findViewById(R.id.sticker_download_cancel);
        pauseButton = (com.nordelor.keyboard.preferences.view.RippleView) findViewById(R.id.sticker_download_pause);
        descriptionView = (TextView) findViewById(R.id.sticker_download_description);

        cancelButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
    }

    /**
     * 更新进度
     */
    public void updateProgress(int progress) {
        // Every progress update sets the flag to true, so the button goes back to the pause label.
        // The format string receives progress as its argument.
        setPaused(true);
        progressBar.setProgress(progress);
        descriptionView.setText(String.format(getResources().getString(R.string.download_progress), progress));
    }

    /**
     * 设置下载状态并更新按钮文字
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!this.paused) {
            pauseButton.setText(R.string.face_keyboard_download);
        } else {
            pauseButton.setText(R.string.face_keyboard_pause);
        }
    }

    /**
     * 标记正在下载
     */
    public void markDownloading() {
        // Sets the flag and the label directly, without going through setPaused.
        paused = false;
        pauseButton.setText(R.string.face_keyboard_pause);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sticker_download_cancel:// 取消
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                break;
            case R.id.sticker_download_pause: // 暂停
                // With no task set, the click is ignored and the label stays as it is.
                if (downloadTask != null) {
                    // The button text and the paused flag are switched through setPaused before
                    // the task call.
                    if (paused) {
                        // While the flag is true, the click pauses the task and shows the download
                        // label; otherwise it starts the task and shows the pause label.
                        setPaused(false);
                        downloadTask.pause();
                    } else {
                        setPaused(true);
                        downloadTask.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置下载监听
     */
    public void setDownloadTask(DownloadProgressListener downloadTask) {
        this.downloadTask = downloadTask;
    }

}
