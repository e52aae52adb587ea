/*
 * Draws a row of stars for a rating given as text. filledCount full stars are drawn first, then
 * each remaining slot up to totalStars gets either a half star or an empty star. setRating parses
 * text such as "3" or "3.5" into filledCount and partialIndex, then redraws. onDraw places the
 * stars left to right by moving the canvas one star width plus spacing each time. The measured
 * size is fixed at five stars wide and one star high.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lezhuan.luckykeyboard.R;

/**
 * 星级评秤
 */
public class RatingView extends View {

    /**
     * 半颗星图片
     */
    private Drawable halfStarDrawable = null;

    /**
     * 整颗星图片
     */
    private Drawable fullStarDrawable = null;

    /**
     * 没有颗星图片
     */
    private Drawable emptyStarDrawable = null;

    /**
     * 星星之间间隔
     */
    private int starSpacing = 0;

    /**
     * 星级数量
     */
    private int filledCount = 5;

    /**
     * 星星宽度
     */
    private int starWidth = 0;

    /**
     * 星星高度
     */
    private int starHeight = 0;

    /**
     * 星级数量总计
     */
    private int totalStars = 5;

    /**
     * 半颗星序号
     */
    private int partialIndex = 0;


    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadStarDrawables(context);
    }

    private void loadStarDrawables(Context context) {
        Resources res = context.getResources();

        //半颗星图片，整颗星图片,没有颗星图片
        halfStarDrawable = res.getDrawable(R.drawable.plugin_icon_star_half_null);
        fullStarDrawable = res.getDrawable(R.drawable.plugin_icon_star_not_null);
        emptyStarDrawable = res.getDrawable(R.drawable.plugin_icon_star_null);

        //获取星星间隔
        starSpacing = res.getDimensionPixelSize(R.dimen.plugin_star_padding_left);

        //获取星星宽度和高度
        starWidth = halfStarDrawable.getIntrinsicWidth();
        // All three images are drawn at the half star's intrinsic size.
        starHeight = halfStarDrawable.getIntrinsicHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is saved so that the star-by-star translations are undone at the end.
        int saveCount = canvas.save();

        //绘制整颗星
        for (int i = 0; i < filledCount; i++) {
            fullStarDrawable.setBounds(0, 0, starWidth, starHeight);
            fullStarDrawable.draw(canvas);
            canvas.translate(starSpacing + starWidth, 0);
        }

        //绘制半颗星或者无颗星
        if (filledCount != totalStars) {
            for (int i = filledCount; i < totalStars; i++) {
                // partialIndex counts from 1, so the half star goes in the slot at partialIndex -
                // 1. For "3.5", filledCount is 3 and partialIndex is 4, so slots 0 to 2 are full,
                // slot 3 is half and slot 4 is empty.
                if (partialIndex > 0) {
                    if (i == partialIndex - 1) {
                        halfStarDrawable.setBounds(0, 0, starWidth, starHeight);
                        halfStarDrawable.draw(canvas);
                    } else {
                        emptyStarDrawable.setBounds(0, 0, starWidth, starHeight);
                        emptyStarDrawable.draw(canvas);
                    }
                } else {
                    emptyStarDrawable.setBounds(0, 0, starWidth, starHeight);
                    emptyStarDrawable.draw(canvas);
                }
                // There is no move after the last slot, since nothing follows it.
                if (i != totalStars - 1) {
                    canvas.translate(starSpacing + starWidth, 0);
                }
            }
        }

        //还原canvas
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width does not depend on totalStars. With 20-pixel stars and 4-pixel spacing, it is
        // 5 × 20 + 4 × 4 = 116.
        setMeasuredDimension(starWidth * 5 + starSpacing * 4, starHeight);
    }

    /**
     * 设定评级
     *
     * @param rating 评级
     */
    public void setRating(String rating) {

        // The half star is cleared on every call. Null or empty text then returns without a redraw
        // and keeps the previous filledCount.
        partialIndex = -1;
        if (rating == null || "".equals(rating)) {
            return;
        }

        //分级处理
        if (rating.indexOf(".") != -1) {
            // The text is split on a literal dot, so "3.5" gives ["3", "5"]. "3." gives only
            // ["3"], which leaves filledCount unchanged.
            String[] ratingStringArray = rating.split("\\.");
            if (ratingStringArray.length == 2) {
                // parseInt throws NumberFormatException for any part that is not an integer.
                filledCount = Integer.parseInt(ratingStringArray[0]);
                int partial = Integer.parseInt(ratingStringArray[1]);
                // Only a fraction from 5 to 9 adds a half star, so "3.5" shows one but "3.50"
                // reads 50 and does not.
                if (partial >= 5 && partial <= 9) {
                    partialIndex = filledCount + 1;
                }
            }
        } else {
            filledCount = Integer.parseInt(rating);
        }
        // Counts above 5 are capped, so "7" draws five full stars.
        if (filledCount > 5) {
            filledCount = 5;
        }
        invalidate();
    }
}
