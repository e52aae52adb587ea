/*
 * Hosts the pull-to-refresh header for the face keyboard list and hides it by giving it a negative
 * top padding equal to its own measured height. As the list is pulled, the base class calls onPull
 * with a distance, and onPull turns that distance into padding and an icon scale. onRefreshing
 * holds the header fully open and posts a delayed message to the Handler, which then tells the
 * owning FaceRefreshListView to stop refreshing. onReset collapses the header again by pulling to
 * zero.
 */
package com.nordelor.keyboard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.nordelor.keyboard.common.util.LayoutUtil;
import com.nordelor.keyboard.storeplugin.view.ILoadingLayout;
import com.nordelor.keyboard.storeplugin.view.LoadingLayoutBase;
import com.nordelor.keyboard.storeplugin.view.RotateView;
import com.lezhuan.luckykeyboard.R;

public class FaceRefreshHeader extends LoadingLayoutBase implements View.OnClickListener {

    /**
     * Measured once in initView; it is the hidden offset, the pull distance that fully reveals the
     * header and the value getContentSize reports.
     */
    private int                        headerHeight;
    private View                       headerView;
    private RotateView                 loadingImage;
    private FaceRefreshListView        listView;
    private View.OnClickListener       clickListener;

    /**
     * attrs is accepted but not read; the list view is kept so the delayed handler message can end
     * its refresh.
     */
    public FaceRefreshHeader(final Context context, final AttributeSet attrs, FaceRefreshListView lv) {
        listView = lv;
        initView(context);
    }

    public FaceRefreshHeader(Context context, FaceRefreshListView lv) {
        this(context, null, lv);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.facekeyboard_header_loading_layout, null);
        loadingImage = (RotateView) headerView.findViewById(R.id.loading_img);
        // The view must be measured before it is attached so that getMeasuredHeight gives a usable
        // value for the initial hidden offset.
        LayoutUtil.measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // A top padding of minus the full height pushes all content above the visible area, so the
        // header starts hidden.
        headerView.setPadding(0, headerHeight * -1, 0, 0);
        headerView.invalidate();
    }

    public void startRotate() {
        if (loadingImage != null) {
            loadingImage.stopRotation();
        }
    }

    public void stopRotate() {
        if (loadingImage != null) {
            loadingImage.startRotation();
        }
    }

    @Override
    protected void onStateChanged(ILoadingLayout.State currentState) {
        super.onStateChanged(currentState);
    }

    @Override
    protected void onReleaseToRefresh() {

    }

    @Override
    protected void onReset() {
        // Pulling to 0 sets the padding back to -headerHeight and the icon scale to 0, which hides
        // the header.
        startRotate();
        onPull(0);
    }

    @Override
    protected void onPullToRefresh() {
    }

    @Override
    protected void onRefreshing() {
        // Pulling by exactly headerHeight gives a top padding of 0, so the header stays fully
        // shown while refreshing.
        onPull(headerHeight);
        startRotate();
        stopRotate();
        // message 111 ends the refresh on the list view after ten seconds
        handler.sendEmptyMessageDelayed(111, 10000);
    }

    @Override
    public int getContentSize() {
        return headerHeight;
    }

    @Override
    public void onPull(int scrollHeight) {
        // Top padding follows the pull distance: with headerHeight 120, a pull of 60 gives padding
        // -60 (half shown), and a pull of 120 gives 0 (fully shown).
        int paddingPx = scrollHeight - headerHeight;
        // Changes smaller than minScrollDelta from the base class are dropped, which saves
        // relayouts on tiny finger moves.
        if (Math.abs(headerView.getPaddingTop() - paddingPx) < minScrollDelta) {
            return;
        }
        headerView.setPadding(0, paddingPx, 0, 0);
        headerView.invalidate();
        // This guard keeps the scale division below from dividing by zero when measuring gave no
        // height.
        if (headerHeight <= 0) return;
        // The icon grows with the pull, for example 60 / 120 = 0.5, and is clamped to full size
        // once the pull passes headerHeight.
        float scale = scrollHeight / (float) headerHeight;
        if (scale > 1.0f) {
            scale = 1.0f;
        }
        loadingImage.setScaleX(scale);
        loadingImage.setScaleY(scale);
    }

    @Override
    public View getContentView() {
        return headerView;
    }

    /**
     * The click is passed on only when a listener has been assigned.
     */
    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the header, so stopRefreshing runs
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 111 && listView != null) {
                listView.stopRefreshing();
            }
        }
    };
}
