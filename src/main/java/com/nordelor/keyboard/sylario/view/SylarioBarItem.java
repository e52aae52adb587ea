/*
 * Draws one strip cell by hand: a white fill, then the loaded bitmap stretched to the view bounds,
 * then a bold caption laid out in a 200-unit-wide box and bottom-aligned on a 200 by 200 canvas
 * scaled to the real size. setText picks a font size and builds the StaticLayout; setImageUri
 * stores the Uri, and load reads it at call time and has Glide decode it as a bitmap into a view
 * target. The target swaps in the new drawable and redraws, so setImageUri must come before load.
 */
package com.nordelor.keyboard.sylario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.gif.GlideHelper;
import com.sylario.coolkeyboard.base.utils.TextFormatter;

/**
 * 表情预览条（每一个表情样式）
 */

public class SylarioBarItem extends View {

    Drawable drawable;
    Paint paint;
    Layout layout;
    Uri imageUri;
    String text;

    public SylarioBarItem(Context context) {
        this(context, null);
    }

    public SylarioBarItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SylarioBarItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Size 30 is only a starting value; setText resizes the paint before any caption is built.
     */
    private void init() {
        paint = new Paint();
        paint.setTextSize(30);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
        }
    }

    /**
     * Tries sizes from 36 down to 18 in steps of 2 and returns the first at which the text
     * measures at most 200 wide; e.g. text 260 wide at 36 is about 202 at 28 and 188 at 26, so 26
     * is chosen. Text still too wide at 18 gets 18.
     */
    private int fitTextSize(Paint paint, String text) {
        int original = 36;
        int min = 18;
        for (int i = original; i >= min; i -= 2) {
            paint.setTextSize(i);
            float measureText = paint.measureText(text);
            if (200 < measureText) {
                continue;
            } else {
                return i;
            }
        }
        return min;
    }

    public void setText(String text) {
        this.text = text;
        String formatText = TextFormatter.format(this.text);
        // 根据文字宽度适配文字大小（18~36）
        paint.setTextSize(fitTextSize(paint, this.text));
        paint.setFakeBoldText(true);
        // Wraps and centres the caption in 200 units at 0.8 line spacing; draw scales those units
        // to the view, so the caption grows and shrinks with the cell.
        layout = new StaticLayout(formatText, new TextPaint(paint), 200, Layout.Alignment.ALIGN_CENTER, 0.8f, 0f, false);
        invalidate();
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void load() {
        GlideHelper.withView(this)
                .asBitmap()
                .load(imageUri)
                .into(target);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Fills the whole canvas after super.draw, so any background set on the view is covered.
        canvas.drawColor(Color.WHITE);
        if (drawable != null) {
            // A BitmapDrawable is drawn only while its bitmap is not recycled; other drawable
            // types always draw.
            if ((drawable instanceof BitmapDrawable && !((BitmapDrawable) drawable).getBitmap().isRecycled()) || !(drawable instanceof BitmapDrawable)) {
                drawable.draw(canvas);
            }
        }
        canvas.save();
        // Maps the 200 by 200 design space onto the view; e.g. a 100 by 150 px view scales by 0.5
        // and 0.75.
        canvas.scale(getWidth() / 200f, getHeight() / 200f);
        if (layout != null) {
            // Pushes the caption down so its last line meets the bottom; a layout 60 units tall
            // starts at 140.
            canvas.translate(0, 200 - layout.getHeight());
            layout.draw(canvas);
        }
        // Undoes the scale and translate so later drawing uses plain pixels again.
        canvas.restore();
    }


    /**
     * Glide delivers the decoded bitmap here; it is wrapped with the application's resources and
     * sized to the measured size at arrival, while onSizeChanged resizes it later. A failed load
     * or a clear leaves the current drawable in place.
     */
    private CustomViewTarget<SylarioBarItem, Bitmap> target = new CustomViewTarget<SylarioBarItem, Bitmap>(this) {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            drawable = new BitmapDrawable(CoolKeyboardApplication.getAppContext().getResources(), resource);
            drawable.setBounds(0, 0, getView().getMeasuredWidth(), getView().getMeasuredHeight());
            invalidate();
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {

        }

        @Override
        protected void onResourceCleared(@Nullable Drawable placeholder) {

        }
    };


}
