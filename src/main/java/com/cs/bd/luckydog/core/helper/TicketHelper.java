/*
 * Stores the ticket count in its own preferences file: add() reads the current count and writes
 * the sum, and clear() drops the key so the count reads as 0 again.
 */
package com.cs.bd.luckydog.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The slot tickets the user holds before claiming them.
 */
public class TicketHelper {
    private static volatile TicketHelper instance;
    private final SharedPreferences prefs;

    private TicketHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("lucky_dog_ticket", Context.MODE_PRIVATE);
    }

    public static TicketHelper get(Context context) {
        if (instance == null) {
            synchronized (TicketHelper.class) {
                if (instance == null) {
                    instance = new TicketHelper(context);
                }
            }
        }
        return instance;
    }

    public int getCount() {
        return prefs.getInt("tickets", 0);
    }

    public void add(int count) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // getCount() right after sees the new sum; a negative count lowers it.
        prefs.edit().putInt("tickets", getCount() + count).apply();
    }

    public void clear() {
        prefs.edit().remove("tickets").apply();
    }
}
