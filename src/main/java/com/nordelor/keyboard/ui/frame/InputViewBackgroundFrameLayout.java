/*
 * Root frame of the keyboard input view. It sizes itself and its children from ThemeScale's
 * KeyboardSize rather than from the parent's measure specs. The keyboard flipper gets exactly
 * keyboardHeight, the GIF background spans totalHeight, and the bottom edit view is placed in the
 * strip between keyboardHeight and the bottom. Child references are looked up once after
 * inflation; measure and layout skip any that are absent. Whether touches reach the children
 * depends on two KeyboardStateManager settings.
 */
package com.nordelor.keyboard.ui.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 输入法背景图相关的FrameLayout
 */

public class InputViewBackgroundFrameLayout extends FrameLayout {
    /**
     * Overwritten from KeyboardSize on every measure pass; resetSize sets them back to zero.
     */
    private int width = 0;
    private int height = 0;

    private GifImageView gifView;
    private View keyboardFlipper;
    private View bottomEdit;

    /**
     * Compared by reference in setGifDrawable, so handing over the same instance again does
     * nothing.
     */
    private GifDrawable gifDrawable;

    private long timestamp = 0;

    public InputViewBackgroundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gifView = (GifImageView) findViewById(R.id.gif_bg_view);
        keyboardFlipper = findViewById(R.id.keyboard_flipper);
        bottomEdit = findViewById(R.id.bottom_edit);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure first measures every child against the parent's specs; the flipper and
        // the GIF view are then measured again with exact sizes, which replaces that result.
        // Example: width 1080, keyboardHeight 600 and totalHeight 700 give a 1080x600 flipper, a
        // 1080x700 GIF view and a 1080x700 frame.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        KeyboardSize size = ThemeScale.getKeyboardLayout(getContext());
        width = size.width;
        height = size.totalHeight;
        int specW = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY);
        int specH = MeasureSpec.makeMeasureSpec(
                size.keyboardHeight, MeasureSpec.EXACTLY);
        int specHeight = MeasureSpec.makeMeasureSpec(
                size.totalHeight, MeasureSpec.EXACTLY);
        if (keyboardFlipper != null) {
            keyboardFlipper.measure(specW, specH);
        }
        if (gifView != null) {
            gifView.measure(specW, specHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places all children first; bottomEdit is then moved to span the full width
        // from keyboardHeight down to this view's bottom, e.g. y 600 to 700 in the example above.
        super.onLayout(changed, left, top, right, bottom);
        if(bottomEdit != null){
            KeyboardSize size = ThemeScale.getKeyboardLayout(getContext());
            bottomEdit.layout(0, size.keyboardHeight, right - left, bottom - top);
        }
    }

    public void setGifDrawable(GifDrawable gifDrawable){
        // The GIF view is made visible only when a different drawable arrives.
        if(this.gifDrawable != gifDrawable) {
            this.gifDrawable = gifDrawable;
            gifView.setVisibility(View.VISIBLE);
            gifView.setImageDrawable(gifDrawable);
        }
    }

    public void resetSize() {
        this.height = 0;
        this.width = 0;
    }

    public void clearViews(){
        removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true, taking the gesture away from the children, when suggestions are disabled
        // or auto switch is off; children receive touches only while both settings are on.
        return !KeyboardStateManager.getInstance(getContext()).getSuggestionEnabled() || !KeyboardStateManager.getInstance(getContext()).getAutoSwitch();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
    }
}
