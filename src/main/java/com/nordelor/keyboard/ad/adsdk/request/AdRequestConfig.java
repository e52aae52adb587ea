package com.nordelor.keyboard.ad.adsdk.request;

import java.util.Calendar;

/**
 * What a requestor remembers of its position's shows: when the first request was let through,
 * when the ad was last shown, and how many times it was shown today.
 */
public class AdRequestConfig {

    long firstRequestTime;
    long lastShowTime;
    int showCount;
    int showDay = -1;

    void recordShow(long now) {
        int day = dayOf(now);
        if (day != showDay) {
            showDay = day;
            showCount = 0;
        }
        showCount++;
        lastShowTime = now;
    }

    int getShowCountToday(long now) {
        return dayOf(now) == showDay ? showCount : 0;
    }

    private static int dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
