/*
 * Draws a determinate bar as a child view whose width follows the progress. setProgress clamps the
 * value into min..max, stores it, and sizes the indicator only once the bar has a width. Before
 * the first layout only the value is kept, and onSizeChanged applies it again when the bar gets a
 * size.
 */
package com.nordelor.keyboard.androidl.progressbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Flat progress bar: a coloured indicator view whose width follows the progress (0 to max).
 */
public class ProgressBarDeterminate extends RelativeLayout {

    protected int max = 100;
    protected int min = 0;
    protected int progress;
    protected boolean leftToRight = true;
    protected View progressView;

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (3 * getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.argb(64, 0x1E, 0x88, 0xE5));
        progressView = new View(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(lp);
        progressView.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        addView(progressView);
    }

    public void setProgress(int progress) {
        if (progress > max) {
            progress = max;
        } else if (progress < min) {
            progress = min;
        }
        this.progress = progress;
        if (getWidth() == 0) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        // Width scales linearly: with min 0, max 100, progress 40 and a 300 px bar, the indicator
        // is 120 px wide. The multiplication comes first so that integer division does not round
        // the ratio down to 0.
        lp.width = getWidth() * (progress - min) / (max - min);
        progressView.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Progress set before layout takes its width once the bar has one; posted, as a layout
        // request made during layout is dropped.
        post(() -> setProgress(progress));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only stores the value; the indicator's width changes at the next setProgress or size change.
     */
    public void setMax(int max) {
        this.max = max;
    }
}
