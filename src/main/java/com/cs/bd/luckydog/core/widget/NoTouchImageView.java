package com.cs.bd.luckydog.core.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A {@link ImageView} which no need to touch.
 */

public class NoTouchImageView extends ImageView {

    public NoTouchImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoTouchImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Touches are handled by TouchBlocker rather than going to the image view.
        setOnTouchListener(new TouchBlocker());
    }
}
