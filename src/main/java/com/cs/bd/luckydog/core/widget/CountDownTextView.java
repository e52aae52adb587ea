/*
 * Shows the time left until a deadline as text, refreshed every interval milliseconds until the
 * deadline passes. A lazily created Timer holds a nullable deadline. WallClockTimer measures
 * against System.currentTimeMillis and ElapsedTimer against SystemClock.elapsedRealtime.
 * updateDisplay reads the remaining time, sets the formatted text and reposts itself through run.
 * Once nothing is left, it resets and calls the finish listener. Detaching only stops the posting
 * and keeps the deadline, so attaching again resumes from the same deadline.
 */
package com.cs.bd.luckydog.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import flow.frame.util.callback.Callback;
import flow.frame.util.callback.Callbacks;
import flow.frame.util.callback.Predicate;

public class CountDownTextView extends FontTextView implements Runnable {

    private Timer timer;
    /**
     * Receives the remaining milliseconds and returns the text to show; when it is null,
     * formatTime's HH:MM:SS form is used.
     */
    private Predicate<Long, String> formatter;

    /**
     * 时间刷新时间
     */
    private long interval = 500;
    /**
     * 回调
     */
    private Callback<CountDownTextView> onFinishListener;

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // If the deadline passed while the view was detached, this first update resets the view
        // and fires the finish listener.
        updateDisplay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only the pending refresh is removed; the deadline stays, so isCounting can still be true
        // while detached.
        stopUpdating();
    }

    /**
     *
     * @return the timer used to count down.
     */
    public Timer getTimer() {
        // Without an earlier setUsingBootElapseTime call, the first access creates a wall-clock
        // timer.
        if (timer == null) {
            timer = new WallClockTimer();
        }
        return timer;
    }

    public void setUsingBootElapseTime() {
        if (timer == null) {
            timer = new ElapsedTimer();
        } else {
            // Once any timer exists, including the one getTimer creates on attach or on
            // startCountDown, the clock type can no longer change.
            throw new IllegalStateException("setUsingBootElapseTime must be called before any other methods");
        }
    }

    /**
     * 更新time到控件上
     */
    private void updateDisplay() {
        Long timeLeft = getTimer().remaining();
        // A null remaining value means no countdown was started or it was cleared; nothing is
        // shown and no refresh is posted.
        if (timeLeft != null) {
            if (timeLeft > 0) {
                String timeText = formatter != null ? formatter.apply(timeLeft) : formatTime(timeLeft);
                setText(timeText);
                postDelayed(this, interval);
            } else {
                // Resetting before the callback lets the listener start a new countdown; resetting
                // afterwards would clear the deadline it just set.
                reset();
                Callbacks.call(onFinishListener, this);
            }
        }
    }

    /**
     * 重置并停止更新
     */
    public void reset() {
        removeCallbacks(this);
        setText("");
        getTimer().clear();
    }

    /**
     * 开始计时
     */
    public void startCountDown(long countDownMills) {
        // Removing any pending refresh first keeps two update loops from running on the same view.
        reset();

        getTimer().start(countDownMills);

        // 刷新更新
        updateDisplay();
    }


    /**
     * Auto-update command.
     */
    @Override
    public void run() {
        // Just call updateDisplay
        updateDisplay();
    }

    /**
     * Stop updating the countdown text.
     */
    public void stopUpdating() {
        removeCallbacks(this);
    }

    /**
     * Refresh the display once.
     */
    public void refresh() {
        updateDisplay();
    }

    public void setOnFinishListener(Callback<CountDownTextView> onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * 正在倒计时
     * @return  true if counting, false otherwise
     */
    public boolean isCounting() {
        Long timeLeft = getTimer().remaining();
        // A deadline already reached yields zero or a negative value, which counts as not
        // counting.
        return (timeLeft != null) && (timeLeft > 0);
    }

    @SuppressLint("DefaultLocale")
    private String formatTime(long timeMills) {
        String formatted;
        // Example: 3,723,000 ms gives hour 1, minute 2 and second 3, so "01:02:03". Hours past 99
        // simply print with more digits.
        int hour = (int) (timeMills / 3600000);
        int minute = (int) (timeMills % 3600000 / 60000);
        int second = (int) (timeMills % 60000 / 1000);
        formatted = String.format("%02d:%02d:%02d", hour, minute, second);
        return formatted;
    }

    /**
     * A timer which count down based on the System#currentTimeMillis.
     */
    private class WallClockTimer extends Timer {
        @NonNull
        @Override
        Long remaining() {
            if (deadline == null) {
                return null;
            }
            long now = System.currentTimeMillis();
            // The result goes negative once the deadline has passed. It also moves if the system
            // clock is changed.
            return deadline - now;
        }

        @Override
        void start(long time) {
            setDeadline(System.currentTimeMillis() + time);
        }

        void setDeadline(long deadline) {
            this.deadline = deadline;
        }
    }

    /**
     * A timer which count down based on the SystemClock#elapsedRealtime().
     */
    private class ElapsedTimer extends Timer {
        @Override
        Long remaining() {
            // Reads the field once so the null check and the subtraction use the same value.
            Long deadline = this.deadline;
            if (deadline == null) {
                return null;
            }

            long now = SystemClock.elapsedRealtime();
            return deadline - now;
        }

        @Override
        void start(long time) {
            deadline = SystemClock.elapsedRealtime() + time;
        }
    }

    private abstract class Timer {
        /**
         * null means idle, whether before any start or after clear.
         */
        protected Long deadline;

        void clear() {
            deadline = null;
        }

        @Nullable
        abstract Long remaining();

        abstract void start(long time);
    }
}
