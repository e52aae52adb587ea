/*
 * An overlay on an applied theme preview that shows exactly one of three children: a
 * share/recommend panel, a container for a dynamic preview, or a small circular share button.
 * setPreviewState chooses which one is visible and sets the panel text. onLayout then moves that
 * child so it sits just above the keyboard, whose height is read once in onFinishInflate.
 * setPreviewState must run after inflation because it uses the children found there.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.theme.ThemeLayout;
import com.nordelor.keyboard.ui.AnimationHelper;
import com.nordelor.keyboard.ui.ShareLinearLayout;
import com.nordelor.keyboard.ui.ThemeShareCircleView;
import com.nordelor.keyboard.ui.ThemeShareLinearLayout;
import com.lezhuan.luckykeyboard.R;

public class ThemeAppliedPreview extends FrameLayout {

    private RelativeLayout shareLayout;

    private FrameLayout dynamicParent;

    private ThemeShareCircleView shareCircleView;
    private ThemeShareLinearLayout shareIconLayout;
    private TextView shareText;

    /**
     * Gap between the share button and the keyboard: 6.111% of the screen width, truncated, e.g.
     * 65 px on a 1080 px wide screen. Because it is static, it is computed once from
     * ScreenUtil.screenWidth when the class loads.
     */
    private static final int previewMargin = (int) (ScreenUtil.screenWidth * 0.06111f);

    private int bottomMargin = 0;
    private boolean isSharing = false;
    private boolean isRecommend = false;
    private boolean isDynamic = false;

    public ThemeAppliedPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewState(boolean isRecommend, boolean isSharing, boolean isDynamic) {
        this.isRecommend = isRecommend;
        this.isSharing = isSharing;
        this.isDynamic = isDynamic;

        // Recommend or share mode takes priority over dynamic mode; the circle button is shown
        // only when all three flags are false.
        if (this.isRecommend || this.isSharing) {
            shareLayout.setVisibility(VISIBLE);
            shareCircleView.setVisibility(GONE);
            dynamicParent.setVisibility(GONE);
        } else if (this.isDynamic) {
            shareLayout.setVisibility(GONE);
            shareCircleView.setVisibility(GONE);
            dynamicParent.setVisibility(VISIBLE);
        } else {
            shareLayout.setVisibility(GONE);
            dynamicParent.setVisibility(GONE);
            shareCircleView.setVisibility(VISIBLE);
            shareCircleView.setIconResource(R.drawable.sticker_detail_share_icon);
        }

        // The text is set even when the panel is hidden. requestLayout makes onMeasure and
        // onLayout apply the new mode.
        shareText.setText(isRecommend ? R.string.theme_recommend_string : R.string.theme_share_string);
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        shareLayout = findViewById(R.id.theme_share_layout);
        shareCircleView = findViewById(R.id.theme_share_noapp_layout);
        dynamicParent = findViewById(R.id.dynamic_parent);
        shareIconLayout = findViewById(R.id.theme_share_icon_layout);
        shareText = findViewById(R.id.theme_share_text);
        bottomMargin = ThemeLayout.getKeyboardHeightPx(getContext());
    }

    public void addPreviewView(View view) {
        if (view == null) {
            return;
        }

        // The view is added to the container, and the container is slid in using the first row of
        // ShareLinearLayout's ratio and timing tables, scaled by screen height. It is visible only
        // if setPreviewState chose dynamic mode.
        dynamicParent.addView(view);

        AnimationHelper.createFadeSlideSet(dynamicParent,
                ScreenUtil.screenHeight * ShareLinearLayout.translationRatios[0][0],
                ShareLinearLayout.translationRatios[0][1] * ScreenUtil.screenHeight,
                0,
                ShareLinearLayout.animationParams[0][0],
                ShareLinearLayout.animationParams[0][1]).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSharing || isRecommend) {
            // In this mode the circle view is measured at circleSize with no constraint.
            int circleSize = MeasureSpec.makeMeasureSpec(ThemeShareLinearLayout.circleSize, MeasureSpec.UNSPECIFIED);
            shareCircleView.measure(circleSize, circleSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (isSharing || isRecommend) {
            // After the normal layout, the visible child is moved: the panel or the container
            // spans the full width, with its bottom edge bottomMargin above this view's bottom.
            int layoutHeight = shareLayout.getMeasuredHeight();
            shareLayout.layout(0, bottom - bottomMargin - layoutHeight, right, bottom - bottomMargin);
        } else if (isDynamic) {
            int layoutHeight = dynamicParent.getMeasuredHeight();
            dynamicParent.layout(0, bottom - bottomMargin - layoutHeight, right, bottom - bottomMargin);
        } else {
            // The button's right edge meets the right side, its width is circleSize plus
            // circleSpacing, and its bottom sits previewMargin above the keyboard line.
            shareCircleView.layout(right - ThemeShareLinearLayout.circleSize - ThemeShareLinearLayout.circleSpacing, bottom - bottomMargin - ThemeShareLinearLayout.circleSize - previewMargin, right, bottom - bottomMargin - previewMargin);
        }
    }
}
