/*
 * Stacks a centred ImageView and TextView in one cell and shows only one of them at a time, chosen
 * through setViewType. Callers switch the type first and then set the text or the picture.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A cell of an emoji row: the emoji as text, or as a picture of an emoji style.
 */
public class FaceItemView extends FrameLayout {

    public enum ViewType {
        TEXT_VIEW,
        IMAGE_VIEW
    }

    public final ImageView imageView;
    public final TextView textView;

    public FaceItemView(Context context) {
        this(context, null);
    }

    public FaceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starting in text mode keeps the empty ImageView out of the way until a picture is set.
        setViewType(ViewType.TEXT_VIEW);
    }

    public void setViewType(ViewType type) {
        // The hidden child is GONE, not INVISIBLE, so it takes no room when the cell measures
        // itself.
        textView.setVisibility(type == ViewType.TEXT_VIEW ? View.VISIBLE : View.GONE);
        imageView.setVisibility(type == ViewType.IMAGE_VIEW ? View.VISIBLE : View.GONE);
    }

    public void setFaceText(String text) {
        textView.setText(text);
    }

    public void setFaceTextSize(int unit, int size) {
        textView.setTextSize(unit, size);
    }

    public void setFaceTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setFaceDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setFaceBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Both children get the gravity because either one may be the one shown. The LayoutParams are
     * edited in place, so requestLayout is needed for the change to take effect.
     */
    public void setGravity(int gravity) {
        ((LayoutParams) imageView.getLayoutParams()).gravity = gravity;
        ((LayoutParams) textView.getLayoutParams()).gravity = gravity;
        requestLayout();
    }
}
