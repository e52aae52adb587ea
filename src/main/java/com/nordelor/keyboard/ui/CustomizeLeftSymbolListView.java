package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordelor.keyboard.theme.ThemeScale;

/**
 * The left symbol column beside the keyboard in the settings preview: as wide as the running
 * keyboard's column (ThemeScale.leftMenuWidth). In bitmap preview mode it is only drawn and takes
 * no touches.
 */
public class CustomizeLeftSymbolListView extends ListView {

    private boolean previewMode;

    public CustomizeLeftSymbolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** type: the column's kind (1, the symbol column); orientation: the preview's. */
    public void setup(int type, int orientation, boolean previewMode) {
        this.previewMode = previewMode;
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        ThemeScale.initSizes(getContext());
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = ThemeScale.leftMenuWidth;
            setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !previewMode && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !previewMode && super.onTouchEvent(ev);
    }
}
