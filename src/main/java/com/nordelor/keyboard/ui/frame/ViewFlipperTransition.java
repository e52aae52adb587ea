package com.nordelor.keyboard.ui.frame;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.nordelor.keyboard.ui.ResourceUtils;

//用于处理ViewFlipper切换的工具
public class ViewFlipperTransition {
    Drawable background = null;
    boolean forward = true;
    private Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            runFlip();
        }
    };
    ViewFlipper flipper;
    View sourceView; //点击button对应的view
    View targetView; //做动画的view
    Animation inAnimation;
    Animation outAnimation;
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    /**
     * Both animations are kept for runFlip, which swaps their roles when forward is false.
     */
    public ViewFlipperTransition(ViewFlipper flipper, View sourceView, View targetView, Animation inAnimation, Animation outAnimation) {
        this.flipper = flipper;
        this.sourceView = sourceView;
        this.targetView = targetView;
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    // 第一步 起始方块的drawable
    // 第二步 做动画的组件全屏显示背景
    //创建两个画面之间的转换
    public void startFlip(boolean useDrawCache) {

        DisplayMetrics dm = flipper.getContext().getResources().getDisplayMetrics();
        final float scale = dm.scaledDensity;
        int height;
        int width;
        // A fixed size of -1 means none was set, so the size comes from sourceView.
        if (fixedHeight != -1) {
            height = fixedHeight;
        } else {
            height = sourceView.getHeight();
        }

        if (fixedWidth != -1) {
            width = fixedWidth;
        } else {
            width = sourceView.getWidth();
        }

        // Remove the default transitions.

        flipper.setInAnimation(null);
        // With no animations the first showNext below switches views instantly.
        flipper.setOutAnimation(null);

        // Set the size of the new view to the size of the old one as ViewFlipper won't
        // do this for us.
        targetView.setMinimumHeight(height);
        targetView.setMinimumWidth(width);
        // The target is forced to the source's size so the animated view covers the same area.
        targetView.measure(width, height);

        flipper.showNext();

        // runFlip runs on a later pass of the flipper's message queue. When startFlip is called on
        // the UI thread, the background below is already set by then.
        flipper.postDelayed(flipRunnable, 0);

        // Set the background drawable on the new view to match the snapshot
        if (useDrawCache) {//处理第一步
            sourceView.setDrawingCacheEnabled(true);
            background = new BitmapDrawable(sourceView.getDrawingCache());
        } else {
            background = ResourceUtils.captureViewDrawable(sourceView);
        }

        // Pre-scale the background Drawable before applying it to the target view
        background = ResourceUtils.scaleBitmapDrawable(background, scale, scale);
        targetView.setBackgroundDrawable(background);

    }

    private void runFlip() {
        if (flipper == null) {
            return;
        }

        // Going backward plays the animations swapped, so the motion runs in reverse.
        if (forward) {
            flipper.setInAnimation(inAnimation);
            flipper.setOutAnimation(outAnimation);
        } else {
            flipper.setInAnimation(outAnimation);
            flipper.setOutAnimation(inAnimation);
        }
        // This second showNext is the animated one. The first, in startFlip, had no animations.
        flipper.showNext();
    }

}
