package com.nordelor.keyboard.avataremoji.portrait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame in the edit page's layout that holds the portrait view; the view is made on first use
 * and kept, whatever gender the page asks for later (the portrait's info carries the gender).
 */
public class PortraitViewHolder extends FrameLayout {
    private PortraitView2 portraitView;

    public PortraitViewHolder(Context context) {
        super(context);
    }

    public PortraitViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getPortraitView(String gender) {
        if (portraitView == null) {
            portraitView = new PortraitView2(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(portraitView, params);
        }
        portraitView.setTag(gender);
        return portraitView;
    }
}
