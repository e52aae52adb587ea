/*
 * Download bar for a theme, with a progress bar, a progress text, a start/pause toggle and a
 * cancel button that all forward to a DownloadProgressListener. downloadActive decides what the
 * toggle does: while active a tap pauses, and otherwise it starts. Progress updates mark the
 * download active. resetToPaused marks it inactive and sets a pending flag that the next progress
 * update consumes. The child views are found in onFinishInflate, so the view must be inflated from
 * a layout with these ids before any other method runs.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.download.listener.DownloadProgressListener;
import com.nordelor.keyboard.ui.HorizontalProgressBar;
import com.lezhuan.luckykeyboard.R;

/**
 *
 * 下载主题内容的界面显示<br>
 */
public class ThemeDownloadView extends LinearLayout implements View.OnClickListener {
    private HorizontalProgressBar progressBar;
    private TextView descriptionView;
    private ImageButton cancelButton;
    private ImageButton startButton;

    private boolean downloadActive;
    private boolean pendingStart;

    public ThemeDownloadView(Context context) {
        super(context);
    }

    public ThemeDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        progressBar = (HorizontalProgressBar) findViewById(R.id.theme_download_progress);
        cancelButton = (ImageButton) findViewById(R.id.theme_download_btn_cancel);
        startButton = (ImageButton) findViewById(R.id.theme_download_btn_start);
        cancelButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        descriptionView = (TextView) findViewById(R.id.theme_download_tv_description);
    }

    /**
     * 显示当前下载进度
     *
     * @param progress
     */
    public void updateProgress(int progress) {
        if (pendingStart) {
            startButton.setImageResource(R.drawable.btn_pause);
            pendingStart = false;
        }
        setDownloading(true);

        progressBar.setProgress(progress);
        descriptionView.setText(String.format(getResources().getString(R.string.download_progress), progress));
    }

    /**
     * 显示下载的最新状态
     *
     * @param downloading 当前是否正在下载
     */
    public void setDownloading(boolean downloading) {
        downloadActive = downloading;
        if (!downloadActive) {
            startButton.setImageResource(R.drawable.btn_download);
        }
    }

    /**
     * 将下载状态恢复到暂停时的UI显示
     */
    public void resetToPaused() {
        // With downloadActive false, the next start-button tap calls start.
        downloadActive = false;
        pendingStart = true; // 下一次更新进度刷新的时候将为暂停状态
        startButton.setImageResource(R.drawable.btn_pause);
    }

    @Override
    public void onClick(View v) {
        // The icon is swapped before the listener is called. With no listener, neither the icon
        // nor anything else changes. downloadActive itself is not changed here; it changes only
        // through later updateProgress, setDownloading or resetToPaused calls.
        switch (v.getId()) {
            case R.id.theme_download_btn_cancel:
                if (downloadListener != null) {
                    downloadListener.cancel();
                }
                break;

            case R.id.theme_download_btn_start:
                if (downloadListener != null) {
                    if (downloadActive) {
                        startButton.setImageResource(R.drawable.btn_download);
                        downloadListener.pause();
                    } else {
                        startButton.setImageResource(R.drawable.btn_pause);
                        downloadListener.start();
                    }
                }
                break;

            default:
                // do nothing
                break;
        }
    }

    private DownloadProgressListener downloadListener;

    /**
     * 设置下载监听器
     *
     * @param listener
     */
    public void setDownloadListener(DownloadProgressListener listener) {
        this.downloadListener = listener;
    }

}
