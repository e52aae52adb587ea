package com.nordelor.keyboard.statistics;

import android.content.Context;

import com.cs.statistic.StatisticsManager;
import com.sylario.coolkeyboard.base.app.BaseApplication;

/**
 * Static reporters of the store and settings screens: each call's fields, in the order given,
 * joined by "||" (StatisticsUploader's short form, no trailing separator) and handed to the
 * statistics SDK as one line.
 */
public class StatisticsReporter {

    public static String buildLine(Object... fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                line.append("||");
            }
            line.append(fields[i]);
        }
        return line.toString();
    }

    /** The line goes to the SDK; before the application runs there is no SDK and it is dropped. */
    public static void upload(Object... fields) {
        Context context = BaseApplication.getAppContext();
        if (context == null || fields.length == 0) {
            return;
        }
        StatisticsManager.getInstance(context).upLoadStaticData(buildLine(fields));
    }

    public static void report(Object... fields) {
        upload(fields);
    }

    public static void reportEvent(Object... fields) {
        upload(fields);
    }

    public static void reportEventWithParams(Object... fields) {
        upload(fields);
    }

    public static void reportRequest(Object... fields) {
        upload(fields);
    }

    public static void sendEvent(Object... fields) {
        upload(fields);
    }

    public static void logEvent(Object... fields) {
        upload(fields);
    }

    public static void logCount(Object... fields) {
        upload(fields);
    }

    public static void logOperation(Object... fields) {
        upload(fields);
    }

    public static void logDetail(Object... fields) {
        upload(fields);
    }

    public static void uploadClick(Object... fields) {
        upload(fields);
    }

    public static void uploadEvent(Object... fields) {
        upload(fields);
    }

    public static void uploadEventDetail(Object... fields) {
        upload(fields);
    }

    public static void uploadRequestResult(Object... fields) {
        upload(fields);
    }
}
