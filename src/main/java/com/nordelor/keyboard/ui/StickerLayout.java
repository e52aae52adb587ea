/*
 * Shows one face-keyboard sticker tab, either as a sticker grid or, for tab index 112, as a
 * pre-download panel with a banner and download and cancel buttons. Each showTab whose tab has a
 * pressedKey builds a DownloadNotifier keyed by a hash of pressedKey and cacheKey. The embedded
 * StickerDownloadLayout sends start, pause and cancel here, and this view passes them on to that
 * notifier. The notifier in turn reports progress back here, which shows, updates and hides the
 * layout. The task is detached when a tab without a pressedKey is shown and when the view leaves
 * the window.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordelor.keyboard.download.DownloadNotifier;
import com.nordelor.keyboard.download.listener.DownloadActionListener;
import com.nordelor.keyboard.download.listener.DownloadProgressListener;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.ui.facekeyboard.FaceKeyboardManager;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.theme.KeyboardSize;
import android.graphics.Point;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

public class StickerLayout extends FrameLayout implements DownloadActionListener,DownloadProgressListener {

    private GridView gridView;
    private LinearLayout preDownloadContainer;
    private FrameLayout lockLayout;
    private RippleView cancelButton;
    private RippleView downloadButton;
    private StickerDownloadLayout downloadLayout;
    private String downloadId;
    private DownloadNotifier downloadTask;
    /**
     * The tab from the latest showTab; start() reuses its keys for the download request.
     */
    private TabItem tabItem;

    /**
     * This value is passed unchanged to every StickerAdapter the view creates.
     */
    private static final int STICKER_PUT = 110;

    public StickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gridView = (GridView) findViewById(R.id.facekeyboard_gridview);
        preDownloadContainer = (LinearLayout) findViewById(R.id.sticker_pre_download_container);
        lockLayout = (FrameLayout) findViewById(R.id.sticker_lock_layout);
        downloadLayout = (StickerDownloadLayout) findViewById(R.id.sticker_download_container);
        // Registering this view as the download task routes the layout's buttons to start, pause
        // and cancel here.
        downloadLayout.setDownloadTask(this);
        // The layout stays hidden until the notifier reports onStarted or onPrepared.
        downloadLayout.setVisibility(GONE);
    }

    private void startDownload(TabItem tabItem) {
        this.tabItem = tabItem;
        // With no pressed key no task is created and any previous task is released.
        if (TextUtils.isEmpty(tabItem.pressedKey)) {
            releaseDownloadTask();
            return;
        }
        // The task id is the decimal string of the hash sum from computeTaskId.
        downloadId = ""+computeTaskId(tabItem);
        downloadTask = new DownloadNotifier(getContext(), this, downloadId);
        downloadTask.resume();
    }

    public void showTab(final TabItem tabItem, StickerAdapter.StickerListener listener, final FaceKeyboardManager manager) {
        startDownload(tabItem);
        // Index 112 selects the pre-download panel; every other index shows the grid.
        if ( tabItem.tabIndex == 112) {
            gridView.setVisibility(GONE);
            lockLayout.setVisibility(GONE);
            preDownloadContainer.setVisibility(VISIBLE);
            ImageView imageView = (ImageView) findViewById(R.id.sticker_pre_download_banner);

            downloadButton = (RippleView) findViewById(R.id.sticker_pre_download_download);
            cancelButton = (RippleView) findViewById(R.id.sticker_pre_download_cancel);

            downloadButton.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);
            imageView.setImageBitmap(tabItem.selectedBitmap);
            //If the configuration is landscape, the main imageview will be scale for adapt screen
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Point windowSize = ThemeScale.getWindowSize(getContext());
                // The banner may be at most the window height minus the tab strip and twice the
                // layout padding.
                int maxBannerHeight = windowSize.y - getResources().getDimensionPixelSize(R.dimen.tab_strip_height) - getResources().getDimensionPixelSize(R.dimen.facekeyboard_download_layout_padding) * 2;
                // This is the bitmap's width-to-height ratio; a 600 by 200 bitmap gives 3.0.
                float whScale = (float) tabItem.selectedBitmap.getWidth() / (float) tabItem.selectedBitmap.getHeight();
                // Measures within AT_MOST bounds derived from the height limit. For example, a 300
                // px limit with ratio 3 gives bounds of 900 by 300, and the measured height fixes
                // the width as ratio times height.
                imageView.measure(View.MeasureSpec.makeMeasureSpec((int) (maxBannerHeight * whScale), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(maxBannerHeight, View.MeasureSpec.AT_MOST));
                int realHeight = imageView.getMeasuredHeight();
                int realWidth = (int) (whScale * realHeight);

                //shrink the banner if it is wider than the space left beside the buttons
                int maxBannerWidth = windowSize.x - getResources().getDimensionPixelSize(R.dimen.facekeyboard_download_layout_btn_witdh);
                // If that width leaves no room for the buttons, it measures again bounded by
                // width. For example, an 800 px limit with ratio 3 bounds the height at 266.
                if (realWidth > maxBannerWidth) {
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(maxBannerWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec((int) (maxBannerWidth / whScale), View.MeasureSpec.AT_MOST));
                    realHeight = imageView.getMeasuredHeight();
                    realWidth = (int) (whScale * realHeight);
                }

                // The fixed params pin the banner to the computed size; in portrait its params are
                // left as inflated.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(realWidth, realHeight);
                imageView.setLayoutParams(layoutParams);
            }
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling stores a flag per pack cacheKey, asks the manager, if there is
                    // one, to refresh the face tabs, and logs an event.
                    String key = "Key_Sticker_Cancel_" + tabItem.cacheKey;
                    AppPreferences.getInstance().setBooleanSafe(key, true);
                    if(manager != null)
                        manager.refreshFaceTab();
                    StatisticsManager2.getInstance().trackEvent("sticker", tabItem.cacheKey, "emoji_cancel", tabItem.cacheKey, 1);
                }
            });

            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tab without a pressedKey has no task, so the click does nothing.
                    if (downloadTask == null) {
                        return;
                    }
                    // The request uses the same arguments as start(): 2, then cacheKey, then
                    // pressedKey.
                    downloadTask.startDownload(2, tabItem.cacheKey, tabItem.pressedKey);
                    StatisticsManager2.getInstance().trackEvent("sticker", tabItem.cacheKey,
                            "emoji_down", tabItem.cacheKey,
                            1);
                }
            });
        } else {
            gridView.setVisibility(VISIBLE);
            preDownloadContainer.setVisibility(GONE);
            lockLayout.setVisibility(GONE);

            StickerAdapter stickerAdapter = new StickerAdapter(getContext(),tabItem, STICKER_PUT, manager);
            stickerAdapter.setListener(listener);
            gridView.setAdapter(stickerAdapter);
        }
    }

    public void releaseDownloadTask() {
        if (downloadTask != null) {
            // Detaching and clearing the field makes later calls do nothing until a new task is
            // built.
            downloadTask.detach();
            downloadTask = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window ends this view's tie to the notifier.
        releaseDownloadTask();
    }

    private long computeTaskId(TabItem tabItem) {
        String pressedIconPrefix = tabItem.pressedKey;
        // A null part counts as 0. The int sum of the two hash codes may wrap before it is widened
        // to long, and different key pairs can share one id.
        int len1 = pressedIconPrefix == null ? 0 : pressedIconPrefix.hashCode();
        String category = tabItem.cacheKey;
        int len2 = category == null ? 0 : category.hashCode();
        return len1 + len2;
    }

    @Override
    public void start() {
        // Called from the download layout's controls; it issues the same request as the download
        // button.
        downloadTask.startDownload(2, tabItem.cacheKey, tabItem.pressedKey);
        StatisticsManager2.getInstance().trackEvent("sticker",
                tabItem.cacheKey, "emoji_down",
                tabItem.cacheKey, 1);
    }

    @Override
    public void pause() {
        downloadTask.pause();
        StatisticsManager2.getInstance().trackSimpleEvent("sticker", "-1", "task_stop");
    }

    @Override
    public void cancel() {
        downloadTask.cancel();
        StatisticsManager2.getInstance().trackSimpleEvent("sticker", "-1", "task_cancel");
    }

    @Override
    public void onStarted() {
        downloadLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onPrepared() {
        if (!downloadLayout.isShown()) {
            downloadLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPaused() {
        downloadLayout.setPaused(false);
    }

    @Override
    public void onComplete() {
        // Completion is handled like cancellation: the layout is hidden and reset with
        // markDownloading.
        onCancelled();
    }

    @Override
    public void onProgress(int progress) {
        // Progress values are passed straight through to the download layout.
        downloadLayout.updateProgress(progress);
    }

    @Override
    public void onCancelled() {
        downloadLayout.setVisibility(GONE);
        downloadLayout.markDownloading();
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        if (!DebugLog.isEnabled())
            Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
    }
}
