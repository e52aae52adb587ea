/*
 * Counts actions per day in a preferences file by putting the local date into each key, so every
 * day starts from 0 without any reset, and keys of past days stay stored. Counters and prize
 * records are small views created on each call, and all of them share the one preferences file.
 */
package com.cs.bd.luckydog.core.helper.record;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Daily counts of the slot screen: exits, claims, and prizes won per group and slot.
 */
public class RecordHelper {
    /** Exits a day after which the detail screen opens on exit. */
    static final int EXIT_LIMIT = 3;
    private static volatile RecordHelper instance;
    private final SharedPreferences prefs;

    private RecordHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("lucky_dog_record", Context.MODE_PRIVATE);
    }

    public static RecordHelper get(Context context) {
        if (instance == null) {
            synchronized (RecordHelper.class) {
                if (instance == null) {
                    instance = new RecordHelper(context);
                }
            }
        }
        return instance;
    }

    private static String today() {
        // Uses the device's default time zone, so the day rolls over at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** A count that starts again each day. */
    public class Counter {
        private final String key;

        Counter(String key) {
            this.key = key;
        }

        private String dayKey() {
            return key + "_" + today();
        }

        public int getCount() {
            return prefs.getInt(dayKey(), 0);
        }

        public int increase() {
            int count = getCount() + 1;
            prefs.edit().putInt(dayKey(), count).apply();
            return count;
        }

        public RecordResult record() {
            int count = increase();
            // The id joins key, day and count: the third exit of a day gives exit_<day>_3 with
            // reachedLimit true, since 3 >= EXIT_LIMIT.
            return new RecordResult(key + "_" + today() + "_" + count, count >= EXIT_LIMIT);
        }
    }

    /** Prizes won, per group and slot. */
    public class PrizeRecord {
        public int add(int groupId, String slotKey) {
            // Each group and slot pair has its own daily counter, so group 2 with slot "a" counts
            // under prize_2_a_<day>; the new count is returned.
            return new Counter("prize_" + groupId + "_" + slotKey).increase();
        }
    }

    public Counter exitRecord() {
        return new Counter("exit");
    }

    public Counter claimRecord() {
        return new Counter("claim");
    }

    public PrizeRecord prizeRecord() {
        return new PrizeRecord();
    }
}
