/*
 * Provides an invisible, childless view that is inserted as the first child of the parent of the
 * input method's candidates area. It measures to the screen width and to 90% of the height left
 * above the keyboard window, less the top, bottom and middle offsets. attachTo must run before
 * show, because show reads the stored keyboard. show adds the view only when it has no parent, and
 * hide removes it again.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.theme.ThemeScale;

public class TransparentView extends ViewGroup {
    private CoolKeyboard keyboard;
    private ViewGroup candidatesParent;
    private int topOffset = 0;
    private int bottomOffset = 0;
    private int middleOffset = 0;

    public TransparentView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0, 0, 0, 0));
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void setMiddleOffset(int middleOffset) {
        this.middleOffset = middleOffset;
    }

    /**
     * There are no children to place, so layout is empty.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int windowWidth = ScreenUtil.getScreenWidth(getContext());
        // For example, a 2000 px screen with an 800 px keyboard window, a 60 px status bar and a
        // 140 px navigation bar leaves 1000 px, which gives 900 px before the offsets. A negative
        // result is clamped to 0.
        int windowHeight = (int) ((ScreenUtil.getScreenHeight() - ThemeScale.getWindowSize(getContext()).y - ScreenUtil.statusBarHeight - ScreenUtil.getNavigationBarHeight()) * 0.9f) - topOffset - bottomOffset - middleOffset;
        if (windowHeight < 0) {
            windowHeight = 0;
        }
        setMeasuredDimension(windowWidth, windowHeight);
    }

    public void attachTo(CoolKeyboard keyboard) {
        this.keyboard = keyboard;
        Window window = keyboard.getWindow().getWindow();
        candidatesParent = (ViewGroup) window.findViewById(android.R.id.candidatesArea).getParent();
    }

    public void show() {
        if (getParent() == null) {
            Window window = keyboard.getWindow().getWindow();
            candidatesParent = (ViewGroup) window.findViewById(android.R.id.candidatesArea).getParent();
            // Index 0 puts the view behind the other children of that parent, so it is drawn
            // first.
            candidatesParent.addView(this, 0);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Removing from the parent lets a later show add the view again.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setVisibility(GONE);
    }

}
