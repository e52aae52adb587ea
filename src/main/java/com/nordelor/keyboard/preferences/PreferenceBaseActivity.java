package com.nordelor.keyboard.preferences;

import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.nordelor.keyboard.statistic.StatisticBase;

/**
 * Base of the settings pages: click throttling and the statistics of the settings.
 */
public abstract class PreferenceBaseActivity extends AppCompatActivity {

    private static final long FAST_CLICK_INTERVAL = 500L;

    private long lastClickTime;

    /**
     * True for a click within 500 ms of the last one taken, which the page then drops.
     */
    protected boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    protected boolean shouldIgnoreClick() {
        return isFastClick();
    }

    /**
     * Reports a settings operation (protocol 103) with its entrance, tab, position and remark.
     */
    protected void uploadStatistic(String operation, Integer entrance, String tab, String position, String remark) {
        StatisticBase.newBuilder()
                .setOperationCode(operation)
                .setEntrance(String.valueOf(entrance))
                .setTabId(tab)
                .setPosition(position)
                .setRemark(remark)
                .build()
                .sendStatistic();
    }

    protected void uploadClickStatistic(String operation) {
        uploadStatistic(operation, 1, "-1", "-1", "-1");
    }

    protected void trackEvent(String operation) {
        uploadClickStatistic(operation);
    }

    protected void doFinish() {
        super.finish();
    }
}
