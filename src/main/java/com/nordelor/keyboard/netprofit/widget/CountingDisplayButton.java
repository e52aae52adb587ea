/*
 * Shows a dialog's close button as a three-second countdown. startCountdown disables the view and
 * posts a tick runnable each second. At zero the tick swaps the number for the close mark and
 * enables the button. After that, a tap runs the action given by setClickAction.
 */
package com.nordelor.keyboard.netprofit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A dialog's close button that first counts down (3, 2, 1) and only then shows the close mark and
 * runs its action when tapped.
 */
public class CountingDisplayButton extends TextView {

    private static final int SECONDS = 3;
    private static final String CLOSE = "\u00d7";

    private Runnable clickAction;
    private int remaining;

    /**
     * Each run lowers remaining by one, so after startCountdown the text goes "3", then "2" after
     * one second, then "1", and at the third second the close mark appears and the view is
     * enabled.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                setText(String.valueOf(remaining));
                postDelayed(this, 1000);
            } else {
                setText(CLOSE);
                setEnabled(true);
            }
        }
    };

    public CountingDisplayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            // The remaining check blocks taps during the countdown, and a null action makes a tap
            // do nothing.
            if (remaining <= 0 && clickAction != null) {
                clickAction.run();
            }
        });
    }

    public void setClickAction(Runnable action) {
        clickAction = action;
    }

    /**
     * Any pending tick is removed first, so a second call restarts from three instead of running
     * two countdowns at once.
     */
    public void startCountdown() {
        removeCallbacks(tick);
        remaining = SECONDS;
        setEnabled(false);
        setText(String.valueOf(remaining));
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending tick so it does not keep posting on a view that has left its window.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
