/*
 * A placeholder page that shows a spinner and inflates its real content lazily. The first
 * startLoading schedules inflation after a delay, and later lifecycle calls are forwarded to the
 * content view once it exists. Tab data must be set before inflation runs, because inflateContent
 * passes tabInfo and tabBean to PluginViewFactory. Requests made before the content exists, such
 * as header loading or the launcher overlay, are held in flags and applied when inflation happens,
 * or right away if it already has.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nordelor.keyboard.store.ThemeDetailLauncher;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.lezhuan.luckykeyboard.R;

public class TabLoadingView extends FrameLayout implements PageLifecycleView, CategoryListener {
    private PluginCategory tabInfo;
    private PluginPackageList tabBean;
    /**
     * Set by startLoading and cleared by stopLoading; reloadContent forwards only while this is
     * true.
     */
    private boolean visible = false;

    // 异步加载控制
    private boolean contentRequested = false;
    /**
     * Delay before inflation, in milliseconds; 0 sends the message without delay. It is read only
     * on the first startLoading, so changing it later has no effect.
     */
    private int delayMillis = 400;
    /**
     * Any message triggers inflation. The no-argument Handler constructor binds to the looper of
     * the thread that builds this view, so inflation runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            inflateContent();
        }
    };

    private RotateView loadingView;
    private ThemeDetailLauncher themeLauncher;

    private boolean showLoadingOnInflate = false;
    /**
     * True once inflateContent has run; it decides whether setShowLoadingOnInflate acts now or
     * waits for inflation.
     */
    private boolean contentReady = false;

    private CategoryListener contentView;

    public TabLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = (RotateView) findViewById(R.id.tab_loading_view_loading);
    }

    @Override
    public void setTabInfo(PluginCategory tabInfo) {
        this.tabInfo = tabInfo;
    }

    @Override
    public void setTabBean(PluginPackageList tabBean) {
        this.tabBean = tabBean;
    }

    /**
     * 开始加载内容
     */
    @Override
    public void startLoading() {
        visible = true;
        // Only the first call schedules inflation, and hasMessages stops a second message from
        // being queued. Later calls go to the content view, or do nothing if inflation has not
        // happened yet.
        if (!contentRequested) {
            if (delayMillis != 0) {
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                }
            } else {
                handler.sendEmptyMessage(1);
            }
            contentRequested = true;
        } else {
            if (contentView != null) {
                contentView.startLoading();
            }
        }
    }

    @Override
    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    /* 加载主内容*/
    private void inflateContent() {
        contentReady = true;
        // The factory's result is cast to CategoryListener, so every view it creates must
        // implement that interface or this line throws ClassCastException.
        contentView = (CategoryListener) PluginViewFactory.createPluginView(LayoutInflater.from(getContext()), tabInfo, tabBean).getView();
        if (contentView instanceof HeaderListView) {
            ((HeaderListView) contentView).setHeaderLoading(headerLoading);
        }
        addView(contentView.getView());
        loadingView.setVisibility(GONE);
        // After the content is added, the spinner is hidden and removed, so only the content
        // remains in the frame.
        removeView(loadingView);
        // A launcher request made before inflation is carried out here.
        if (showLoadingOnInflate) {
            showLoadingView();
        }
    }

    public void setShowLoadingOnInflate(boolean showLoadingOnInflate) {
        this.showLoadingOnInflate = showLoadingOnInflate;
        // If the content already exists, the launcher view is added now; otherwise inflateContent
        // adds it later.
        if (contentReady) {
            showLoadingView();
        }
    }

    public void showLoadingView() {
        if (themeLauncher == null) {
            themeLauncher = new ThemeDetailLauncher();
        }
        // The context must be an Activity for this cast to succeed. Each call adds another
        // full-size overlay on top of the content, and nothing is added when createView returns
        // null.
        View loadingView = themeLauncher.createView((Activity) getContext(), tabInfo, -1);
        if (loadingView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(loadingView, params);
        }
    }

    /*停止加载 (会停止Tab内容的加载)*/
    @Override
    public void stopLoading() {
        visible = false;
        if (contentView != null) {
            contentView.stopLoading();
        }
    }

    /*暂停、恢复内容数据*/
    @Override
    public void pauseContent() {
        if (contentView != null && contentView instanceof HeaderListView) {
            ((HeaderListView) contentView).pauseContent();
        }
    }

    @Override
    public void resumeContent() {
        if (contentView != null && contentView instanceof HeaderListView) {
            ((HeaderListView) contentView).resumeContent();
        }
    }

    @Override
    public void setContentEnabled(boolean enabled) {
        if (contentView != null) {
            contentView.setContentEnabled(enabled);
        }
    }

    /*刷新内容数据*/
    @Override
    public void refreshContent() {
        if (contentView != null && contentView instanceof HeaderListView) {
            ((HeaderListView) contentView).refreshContent();
            // After the header list refreshes, data is reloaded only if the tab is currently
            // visible.
            reloadContent();
        }
    }

    /*重新加载数据*/
    @Override
    public void reloadContent() {
        if (contentView != null) {
            if (visible) {
                contentView.reloadContent();
            }
        }
    }

    /*销毁内容*/
    @Override
    public void destroyContent() {
        if (contentView != null && contentView instanceof HeaderListView) {
            ((HeaderListView) contentView).destroyContent();
        }
    }

    public void setTabData(PluginPackageList tabBean, PluginCategory tabInfo) {
        this.tabBean = tabBean;
        this.tabInfo = tabInfo;
        if (contentView != null && contentView instanceof HeaderListView) {
            ((HeaderListView) contentView).setCategory(tabBean, tabInfo);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    private boolean headerLoading = false;

    public void setHeaderLoading(boolean headerLoading) {
        this.headerLoading = headerLoading;
    }

    public void setHeadLoadingCallback(HeadLoadingView.OnLoadFinishListener listener) {
        // If header loading is pending and the content is a HeaderListView, the listener is handed
        // to the list. If the flag is still set because there is no content yet or it is another
        // type, the listener is told at once that loading finished. After this call headerLoading
        // is always false, so a later inflation passes false to the list.
        if (headerLoading) {
            if (contentView != null && contentView instanceof HeaderListView) {
                headerLoading = false;
                ((HeaderListView) contentView).setLoadingListener(listener);
            }
        }
        if (headerLoading) {
            headerLoading = false;
            if (listener != null) {
                listener.onLoadFinish();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the launcher created by showLoadingView, if one was created.
        if (themeLauncher != null) {
            themeLauncher.release();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void scrollToPackage(String packageName) {
    }

    @Override
    public void selectTab(int currentItem, String packageName) {
    }
}
