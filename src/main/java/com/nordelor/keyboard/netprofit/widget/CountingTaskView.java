package com.nordelor.keyboard.netprofit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nordelor.keyboard.feature.counting.CountingTask;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.sylario.coolkeyboard.base.utils.DateUtils;

import com.lezhuan.luckykeyboard.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The money tab's timed coin task: a reward can be claimed every {@link #INTERVAL} up to
 * {@link #LIMIT} times a day. Shows the time left, "claim" when ready, or that today's claims are
 * used up; a tap when ready hands the number of claims made today to the callback. The claims of
 * the day are kept in GeneralPreferences; a new task (a new day) refreshes the view.
 */
public class CountingTaskView extends TextView {

    static final long INTERVAL = 10 * 60 * 1000L;
    static final long LIMIT = 5;

    private static final int STATE_WAITING = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_DONE = 2;

    private static final String KEY_COUNT = "counting_task_claim_count";
    private static final String KEY_TIME = "counting_task_claim_time";

    private Function1<Long, Unit> callback;
    private CountingTask task;
    private long claimCount;
    private long lastClaimTime;
    private int state;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refreshState();
            applyState();
        }
    };

    public CountingTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (state == STATE_READY && callback != null) {
                callback.invoke(claimCount);
            }
        });
    }

    public void setCallback(Function1<Long, Unit> callback) {
        this.callback = callback;
    }

    public void setTask(CountingTask task) {
        this.task = task;
        refreshState();
        applyState();
    }

    /** One more claim made now. */
    public void claimReward() {
        claimCount++;
        lastClaimTime = now();
        save();
    }

    /** The server says today's claims are used up. */
    public void setClaimCountToLimit(long count) {
        claimCount = Math.max(count, LIMIT);
        lastClaimTime = now();
        save();
    }

    public void refreshState() {
        long now = now();
        long savedTime = GeneralPreferences.getInstance().getLongSafe(KEY_TIME, 0);
        if (savedTime == 0 || !DateUtils.isSameDay(savedTime, now)) {
            claimCount = 0;
            lastClaimTime = 0;
        } else {
            claimCount = GeneralPreferences.getInstance().getLongSafe(KEY_COUNT, 0);
            lastClaimTime = savedTime;
        }
        if (claimCount >= LIMIT) {
            state = STATE_DONE;
        } else if (lastClaimTime == 0 || now - lastClaimTime >= INTERVAL) {
            state = STATE_READY;
        } else {
            state = STATE_WAITING;
        }
    }

    public void applyState() {
        removeCallbacks(tick);
        if (state == STATE_DONE) {
            setText(R.string.counting_task_done);
        } else if (state == STATE_READY) {
            setText(R.string.counting_task_claim);
        } else {
            long left = (INTERVAL - (now() - lastClaimTime)) / 1000;
            setText(String.format("%02d:%02d", left / 60, left % 60));
            postDelayed(tick, 1000);
        }
    }

    private void save() {
        GeneralPreferences.getInstance().setLongSafe(KEY_COUNT, claimCount);
        GeneralPreferences.getInstance().setLongSafe(KEY_TIME, lastClaimTime);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
