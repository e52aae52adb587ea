/*
 * A pull-to-refresh header for the font list. It hides itself with a negative top padding equal to
 * its measured height and shows itself as the user pulls. The base class drives the state
 * callbacks: reset shows the font count and collapses the header, and refreshing expands it fully,
 * shows 0 percent progress and starts the icon's frame animation. onPull maps the pull distance to
 * padding and icon scale, showPercent writes the progress text, and a tap on the stop icon is
 * passed to the retry listener.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.LayoutUtil;
import com.nordelor.keyboard.preferences.font.FontManager;
import com.lezhuan.luckykeyboard.R;

public class FontHeaderLoadingLayout extends LoadingLayoutBase implements View.OnClickListener {

    private Context context;
    private View headerView;
    private ImageView loadingIcon;
    private TextView titleText;
    private ImageView stopIcon;
    private RelativeLayout container;
    private int headerHeight;
    private View.OnClickListener clickListener;

    public FontHeaderLoadingLayout(Context context) {
        this(context, null);
    }

    public FontHeaderLoadingLayout(Context context, AttributeSet attrs) {
        this.context = context;
        initView(context);
    }

    private void initView(Context c) {
        headerView = LayoutInflater.from(c).inflate(R.layout.font_header_loading_layout, null);
        container = (RelativeLayout) headerView.findViewById(R.id.header_loading_container);
        loadingIcon = (ImageView) headerView.findViewById(R.id.font_header_loading);
        titleText = (TextView) headerView.findViewById(R.id.header_title_text);
        stopIcon = (ImageView) headerView.findViewById(R.id.font_header_icon_stop);
        stopIcon.setOnClickListener(this);
        // The container is measured before it is attached, so its height is known up front and can
        // serve as both the hidden offset and the full pull distance.
        LayoutUtil.measureView(container);
        headerHeight = container.getMeasuredHeight();
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();

    }


    private void stopAnimation() {
        if (loadingIcon != null) {
            Drawable drawable = loadingIcon.getBackground();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
            }
        }

    }


    private void startAnimation() {
        if (loadingIcon != null) {
            Drawable drawable = loadingIcon.getBackground();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.start();
            }
        }

    }

    @Override
    protected void onStateChanged(ILoadingLayout.State curState) {
        super.onStateChanged(curState);
    }

    @Override
    protected void onReset() {
        stopAnimation();

        // Collapsing goes through onPull(0), which sets the padding back to -headerHeight.
        showPercent(FontManager.getInstance().getFontCount(),false);

        stopIcon.setVisibility(View.GONE);
        onPull(0);
    }

    @Override
    protected void onPullToRefresh() {
        titleText.setText(R.string.font_header_title_pull_refresh);
    }

    @Override
    protected void onReleaseToRefresh() {
        titleText.setText(R.string.font_header_title_pull_refresh);
    }

    @Override
    protected void onRefreshing() {

        showPercent(0, true);
        stopIcon.setVisibility(View.VISIBLE);
        // Stopping before starting makes start begin a new run of the frame animation even if one
        // was already running.
        onPull(headerHeight);
        stopAnimation();
        startAnimation();
    }

    @Override
    public int getContentSize() {
        return headerHeight;
    }

    @Override
    public void onPull(int scrollY) {
        // 控制头部loading区域的高度和padding
        int paddingTop = scrollY - headerHeight;
        // minScrollDelta comes from the base class. Changes smaller than it skip both the padding
        // and the scaling.
        if (Math.abs(headerView.getPaddingTop() - paddingTop) < minScrollDelta) {
            return;
        }
        headerView.setPadding(0, paddingTop, 0, 0);
        headerView.invalidate();

        // Guards the division below when measuring gave a height of 0.
        if (headerHeight <= 0) {
            return;
        }
        float scale = scrollY / (headerHeight + 0.0f);
        if (scale > 1.0f) {
            scale = 1;
        }
        loadingIcon.setScaleX(scale);
        loadingIcon.setScaleY(scale);
    }

    @Override
    public View getLoadingView() {
        return headerView;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setRetryListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Formats the reset or loading string with the number, then colors and bolds the first place
     * the number's digits appear in the resulting text.
     */
    public void showPercent(int percent, boolean downloading) {
        int fmtId = downloading ? R.string.font_header_title_loading : R.string
                .font_header_title_reset;
        String text = context.getString(fmtId, percent);
        String target = String.valueOf(percent);
        int start = text.indexOf(target);
        int end = start + target.length();
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#22ac38"))
                , start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(ss);
    }
}
