/*
 * Keeps the latest credit info in memory. Each refresh() asks the server on a new thread and
 * replaces the value on success, while a failure is only logged and leaves the old value in place.
 */
package com.cs.bd.luckydog.core.helper;

import android.content.Context;

import com.cs.bd.luckydog.core.http.api.CreditInfoRequest;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.util.SdkLogger;

/**
 * The user's credits as the SDK shows them; refresh reloads them from the server in the background.
 */
public class TextConverter {
    private static volatile TextConverter sInstance;
    private volatile CreditInfo credit;

    private TextConverter(Context context) {
    }

    public static TextConverter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TextConverter.class) {
                if (sInstance == null) {
                    sInstance = new TextConverter(context);
                }
            }
        }
        return sInstance;
    }

    public void refresh() {
        // Every call starts its own thread, so overlapping refreshes can finish in any order and
        // the last one to succeed decides the stored credit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    credit = new CreditInfoRequest().execute();
                } catch (Exception e) {
                    SdkLogger.debugThrowable("TextConverter", "refresh failed: ", e);
                }
            }
        }, "lucky-credit").start();
    }
}
