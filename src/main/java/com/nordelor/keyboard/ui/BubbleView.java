/*
 * Frame layout holding three bubble images placed by fractions of the screen size from ScreenUtil.
 * Yellow and blue get margins at inflation, and red is repositioned on every layout pass. Yellow
 * and blue bob in opposite directions with repeating animations whenever the window becomes
 * visible.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.lezhuan.luckykeyboard.R;

public class BubbleView extends FrameLayout {

    private ImageView redBubble, yellowBubble, blueBubble;

    private int screenWidth, screenHeight;

    public BubbleView(Context context) {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All three ids must exist among the inflated children; the casts and later calls assume
        // they do.
        redBubble = (ImageView) findViewById(R.id.keyboard_ad_red_bubble);

        yellowBubble = (ImageView) findViewById(R.id.keyboard_ad_yellow_bubble);
        blueBubble = (ImageView) findViewById(R.id.keyboard_ad_blue_bubble);
        // Screen size is read once here and reused for the animations and layout. Example: a width
        // of 1080 gives a yellow left margin of (int)(1080 * 0.07778) = 84.
        screenWidth = ScreenUtil.screenWidth;
        screenHeight = ScreenUtil.screenHeight;

        FrameLayout.LayoutParams yellowParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        yellowParams.leftMargin = (int) (screenWidth * 0.07778f);
        yellowParams.topMargin = (int) (screenHeight * 0.02604f);
        yellowBubble.setLayoutParams(yellowParams);

        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        blueParams.topMargin = (int) (screenHeight * 0.04947f);
        blueParams.leftMargin = (int) (screenWidth * 0.07407f);
        blueBubble.setLayoutParams(blueParams);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // New animations are set each time the window turns visible. With a height of 1920 the
            // offsets are 69 px for yellow and -69 px for blue, because the cast truncates toward
            // zero.
            yellowBubble.setAnimation(AnimationHelper.createRepeatTranslate(0, (int) (screenHeight * 0.03645f)));
            blueBubble.setAnimation(AnimationHelper.createRepeatTranslate(0, (int) (screenHeight * -0.03645f)));
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int redBubbleLeft = (int) (screenWidth * 0.1018f);
        // Runs after the frame layout, so it overrides the red bubble's position. It shifts the
        // bubble right by 0.1018 of the screen width and gives it this view's full measured size.
        redBubble.layout(
                redBubbleLeft,
                0,
                redBubbleLeft + getMeasuredWidth(),
                getMeasuredHeight());
    }

}
