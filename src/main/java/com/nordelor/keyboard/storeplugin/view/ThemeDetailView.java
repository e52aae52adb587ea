/*
 * A theme detail screen with a preview pager, a page indicator and a bottom download area that
 * switches between a download button and a progress view. Callers drive the download flow:
 * showConnecting disables the button and shows a connecting label, and showDownloadProgress swaps
 * the button for the progress view. setDownloadProgress then updates the progress view, and
 * showDownloadButton swaps back and resets it. Each swap slides views up from, or down to, the
 * bottom using two animations built once in onFinishInflate.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.keyboard.download.listener.DownloadProgressListener;
import com.nordelor.keyboard.storeplugin.adapter.PreviewPagerAdapter;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.lezhuan.luckykeyboard.R;

public class ThemeDetailView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private FrameLayout downloadButton;
    private View payLine;
    private ImageView payIcon;
    private TextView payText;
    private ThemeDownloadView downloadView;

    private LinearLayout admobLayout;

    private ViewPager viewPager;
    private IndicatorView indicatorView;

    private Animation showAnimation;
    private Animation hideAnimation;

    private AppInfoBean appInfo;

    private RelativeLayout contentLayout;

    public ThemeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        FrameLayout rl = findViewById(R.id.theme_detail_view_bottom_layout);
        downloadButton = rl.findViewById(R.id.theme_detail_view_bottom_download);
        downloadButton.setBackgroundResource(R.drawable.theme_detail_download_btn_selector);
        payLine = rl.findViewById(R.id.theme_detail_view_bottom_pay_line);
        payIcon = rl.findViewById(R.id.theme_detail_view_bottom_pay_icon);
        payText = rl.findViewById(R.id.theme_detail_view_bottom_pay_text);
        downloadView = rl.findViewById(R.id.theme_detail_view_bottom_download_view);

        admobLayout = findViewById(R.id.theme_detail_view_admob_layout);

        viewPager = findViewById(R.id.theme_detail_view_viewpager);
        // Page changes only update the indicator.
        viewPager.setOnPageChangeListener(this);
        indicatorView = findViewById(R.id.theme_detail_view_indicator_layout);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.play_indicator_space);
        indicatorView.setSpacing(margin);

        contentLayout = findViewById(R.id.theme_detail_view_content_layout);

        initAnimations();
    }

    private void initAnimations() {
        // Slides the view up from one parent height below into place over 200 ms with a slight
        // overshoot, after a 200 ms delay.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        showAnimation.setDuration(200);
        showAnimation.setInterpolator(new OvershootInterpolator(1.2f));
        showAnimation.setStartOffset(200);

        // Slides the view down by one parent height over 200 ms at constant speed, with no delay.
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f
        );
        hideAnimation.setDuration(200);
        hideAnimation.setInterpolator(new LinearInterpolator());
    }

    public void setAdapter(PreviewPagerAdapter adapter) {
        // A null adapter is ignored; otherwise the indicator count is set to the adapter's page
        // count.
        if (adapter != null) {
            viewPager.setAdapter(adapter);
            indicatorView.setCount(adapter.getCount());
            appInfo = adapter.getAppInfo();
        }
    }

    public void setCurrentPage(int currentPage) {
        // Jumps without animation, and only when the requested page differs from the current one.
        if (viewPager != null && viewPager.getCurrentItem() != currentPage) {
            viewPager.setCurrentItem(currentPage, false);
        }
    }

    public void setDownloadClickListener(OnClickListener listener) {
        downloadButton.setOnClickListener(listener);
    }

    public void setPayText(int resId) {
        payText.setText(resId);
    }

    public void setDownloadEnabled(boolean enabled) {
        downloadButton.setEnabled(enabled);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        indicatorView.setSelectedIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void showConnecting() {
        setDownloadEnabled(false);
        payText.setText(R.string.download_connecting);
    }

    public void showDownloadProgress() {
        hideView(downloadButton);
        showView(downloadView);
    }

    public void hideDownloadProgress() {
        // Only takes the progress view out of its downloading state; it does not swap the button
        // back.
        downloadView.setDownloading(false);
    }

    public void setDownloadProgress(int progress) {
        downloadView.updateProgress(progress);
    }

    public void bindDownloadTask(DownloadProgressListener task) {
        downloadView.setDownloadListener(task);
    }

    public void showDownloadButton() {
        // Undoes showConnecting and showDownloadProgress: the button is enabled again, the
        // progress view is hidden, the button slides back, and the progress view returns to its
        // paused state.
        setDownloadEnabled(true);
        hideView(downloadView);
        showView(downloadButton);
        downloadView.resetToPaused();
    }

    private void showView(View view) {
        // isShown is false if this view or any ancestor is not visible, so a view inside a hidden
        // parent is still made visible and animated.
        if (view.isShown()) {
            return;
        }
        view.setVisibility(VISIBLE);
        view.startAnimation(showAnimation);
    }

    private void hideView(View view) {
        // Views that are not shown are skipped. The same two Animation objects are reused for
        // every swap.
        if (!view.isShown()) {
            return;
        }
        view.setVisibility(GONE);
        view.startAnimation(hideAnimation);
    }
}
