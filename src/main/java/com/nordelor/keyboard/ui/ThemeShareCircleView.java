/*
 * Draws a circular share button: a thin ring normally, and a filled disc while a touch is down
 * inside the circle. Its radius follows the same icon-size rule as ThemeShareLinearLayout, so the
 * circle matches the icon size there. Touch events update the pressed state and repaint only on
 * change, then go to FrameLayout for normal click handling.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;
import com.lezhuan.luckykeyboard.R;

public class ThemeShareCircleView extends FrameLayout {
    /**
     * The ring is 1 dp wide, and onDraw insets it by half of that.
     */
    private int strokeWidth = ScreenUtil.dpToPx(1.0f);
    private Paint strokePaint;
    private Paint fillPaint;
    private int radius;
    private boolean pressed;
    private ImageView iconView;

    public ThemeShareCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(attrs, 0);

    }

    private void initPaints(AttributeSet attrs, int defStyle) {
        // A ViewGroup skips onDraw by default, so this must be cleared or no circle is painted.
        setWillNotDraw(false);
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, StyleableAttrs.themeShareCircleView, defStyle, 0);
        // The ring colour comes from styleable index 0, with translucent white as the default.
        int strokeColor = typedArray.getColor(0, Color.parseColor("#26FFFFFF"));
        strokePaint = new Paint();
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#19FFFFFF"));
        int measureHeight = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_detail_share_layout_height);
        // Uses the same rule as the share icons: 5/7 of the layout height if that height is below
        // iconMaxSize, else iconMaxSize. For example, 140 px gives 100 px and a radius of 50.
        int iconSize = (int) ((measureHeight < ThemeShareLinearLayout.iconMaxSize) ? (measureHeight * 0.71428573f) : ThemeShareLinearLayout.iconMaxSize);
        radius = iconSize / 2;
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts only inside the circle. Moves then switch the highlight on or off
                // as the touch crosses the edge.
                if (isInsideCircle(x, y)) {
                    pressed = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInsideCircle(x, y)) {
                    if (!pressed) {
                        pressed = true;
                        invalidate();
                    }
                } else {
                    if (pressed) {
                        pressed = false;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing or cancelling always clears the highlight, wherever the touch ends.
                pressed = false;
                invalidate();
                break;
        }
        // Clicks still come from the rectangular frame, so the circle test changes only the
        // drawing.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        // setIconResource does nothing until this lookup has run.
        iconView = (ImageView) findViewById(R.id.theme_share_icon_imageview);
    }

    public void setIconResource(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paintX = getWidth() / 2;
        int paintY = getHeight() / 2;
        if (pressed) {
            canvas.drawCircle(paintX, paintY, radius, fillPaint);
        } else {
            // The ring path is inset by half the stroke, so a radius of 50 with a 3 px stroke
            // draws at 49 and stays within the disc's radius.
            canvas.drawCircle(paintX, paintY, radius - strokeWidth / 2, strokePaint);
        }
    }

    private boolean isInsideCircle(int x, int y) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int deltaX = x - centerX;
        int deltaY = y - centerY;
        // Comparing squared distances avoids a square root; a point exactly on the edge counts as
        // inside.
        return (deltaX * deltaX + deltaY * deltaY) <= (radius * radius);
    }


}
