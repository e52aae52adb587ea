// Stands in for com.cs.statistic.utiltool.UtilTool of the maker's statistics SDK, which no registry serves.
package com.cs.statistic.utiltool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Time formatting for the statistics records. */
public final class UtilTool {

    private UtilTool() {
    }

    /** The time as "yyyy-MM-dd HH:mm:ss" in Beijing time (Asia/Shanghai). */
    public static String getBeiJinTime(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(timeMillis));
    }
}
