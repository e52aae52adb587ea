/*
 * A FrameLayout that builds its own back ImageView, pinned to the start edge and centred
 * vertically, using the platform's ic_media_previous drawable. The two methods set the button's
 * click listener and its enabled state.
 */
package com.cs.bd.luckydog.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A screen's top bar with a back button.
 */
public class TopBar extends FrameLayout {
    private final ImageView back;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_media_previous);
        // The button is added in the constructor, so children declared in XML are added after it
        // and drawn above it where they overlap.
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        // A listener set here replaces any earlier one. While the button is disabled, it receives
        // no clicks.
        back.setOnClickListener(listener);
    }

    /** A disabled back button is dimmed and takes no clicks. */
    public void setBackEnabled(boolean enabled) {
        back.setEnabled(enabled);
        back.setAlpha(enabled ? 1f : 0.4f);
    }
}
