/*
 * Decides whether two instants fall on the same calendar date in the default time zone by
 * comparing year and day of year. The Date overload passes through to the millisecond one.
 */
package com.sylario.coolkeyboard.base.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day comparisons in the device's time zone.
 */
public class DateUtils {

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // If either date is null the answer is false, not an exception.
        return date1 != null && date2 != null && isSameDay(date1.getTime(), date2.getTime());
    }
}
