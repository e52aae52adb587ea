/*
 * Full-screen pager over a theme's preview images. It closes on the back key or when its adapter
 * reports the preview closed. show binds a PreviewPagerAdapter to the ViewPager at the requested
 * page with a fade-in; the adapter is created once, finite and without auto-play. close reports
 * the current page to the OnCloseListener, fades out and removes the view from its parent. hide
 * only detaches the listeners and makes the view gone, without notifying anyone.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.storeplugin.adapter.PreviewPageListener;
import com.nordelor.keyboard.storeplugin.adapter.PreviewPagerAdapter;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.lezhuan.luckykeyboard.R;

/**
 * 全屏预览页面<br/>
 */
public class ThemeFullPreview extends FrameLayout implements ViewPager.OnPageChangeListener, PreviewPageListener {
    private ViewPager pager;
    private PreviewPagerAdapter adapter;
    private OnCloseListener closeListener;

    /**
     * Public constructor.
     * 
     * @param context
     *            Passed through to
     *            {@link FrameLayout#FrameLayout(Context, AttributeSet)}.
     * @param attrs
     *            Passed through to
     *            {@link FrameLayout#FrameLayout(Context, AttributeSet)}.
     */
    public ThemeFullPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    close();
                    handled = true;
                    break;

                default:
                    break;
            }
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFinishInflate() {
        // If show runs before this lookup, setupPager finds pager null and binds nothing.
        pager = (ViewPager) findViewById(R.id.detail_full_view_viewpager);
    }

    /**
     * 显示
     * 
     * @param appInfoBean
     *            包名的描述信息
     * @param page
     *            从哪里开始显示
     * @param listener
     *            关闭查看的监听器
     */
    public void show(AppInfoBean appInfoBean, int page, OnCloseListener listener) {
        closeListener = listener;
        cancelAnimation();

        if (appInfoBean != null) {
            if (adapter != null) {
                setupPager(adapter, page);
            } else {
                adapter = new PreviewPagerAdapter(getContext(), appInfoBean);
                adapter.setInfinite(false);
                adapter.setAutoPlay(false);
                setupPager(adapter, page);
            }

        }
    }

    private void setupPager(final PreviewPagerAdapter adapter, int page) {
        if (pager != null && adapter != null) {
            pager.setAdapter(adapter);
            pager.setCurrentItem(page);
            pager.setOnPageChangeListener(this);

            // The adapter's close callback arrives in onPreviewClosed, which closes this view.
            this.adapter.setPageListener(this);

            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.play_grow_fade_in);
            fadeIn.setDuration(400);
            startAnimation(fadeIn);
        }
    }

    @Override
    public void onPreviewClosed(int lastIndex) {
        close();
    }

    /**
     * Cancels only when DeviceUtils.isSupported allows it, since Animation.cancel first appeared
     * at API level 8.
     */
    @TargetApi(8)
    private void cancelAnimation() {
        Animation anim = getAnimation();
        if (anim != null && DeviceUtils.isSupported()) {
            anim.cancel();
        }
    }

    /**
     * The listener gets the current page even if the view is already detached. The fade-out and
     * removal run only while the view has a parent.
     */
    private void close() {
        // notify the close listener of the last shown page
        if (closeListener != null && pager != null) {
            closeListener.onClosed(pager.getCurrentItem());
        }

        cancelAnimation();

        // the view may have been hidden, we check the parent first to make sure
        // the view exists in the window
        if (getParent() == null) {
            return;
        }

        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.play_shrink_fade_out);
        fadeOut.setDuration(400);
        startAnimation(fadeOut);
        // Removal and GONE follow as soon as the fade-out starts. The instanceof check guards the
        // cast to ViewGroup.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            setVisibility(View.GONE);
        }
    }

    /**
     * Hide this preview.
     */
    public void hide() {
        if (adapter != null) {
            adapter.setPageListener(null);
        }
        closeListener = null;
        cancelAnimation();
        setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (adapter == null) {
            return;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Preview close listener, this interface is fired when the preview is
     * closed.
     * 
     * 全屏幕预览的关闭时间监听器
     */
    public interface OnCloseListener {
        /**
         * The preview has been closed
         * 
         * @param lastIndex
         *            The last index that was shown in the preview.
         */
        public void onClosed(int lastIndex);
    }
}
