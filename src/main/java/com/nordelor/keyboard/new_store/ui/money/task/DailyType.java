/*
 * Counts a daily task toward a target of three and stores the progress as JSON in preferences.
 * Unlike the other trackers it dates itself by the device clock, so load and refreshDate start a
 * new day from System.currentTimeMillis.
 */
package com.nordelor.keyboard.new_store.ui.money.task;

import android.text.TextUtils;

import com.nordelor.keyboard.frame.GeneralPreferences;
import com.sylario.coolkeyboard.base.utils.DateUtils;
import com.google.gson.Gson;

public class DailyType {
    private int count = 0;
    private int maxCount = 3;
    // 1 = counting, 2 = target count reached
    private int type = 1;
    private long lastTime;

    public DailyType(long currentTime) {
        resetDay(currentTime);
    }

    public void refreshDate() {
        long currentTime = System.currentTimeMillis();
        if (!DateUtils.isSameDay(lastTime, currentTime)) {
            resetDay(currentTime);
        }
    }

    private void resetDay(long currentTime) {
        type = 1;
        count = 0;
        lastTime = currentTime;
        save();
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        // Counts only while in state 1. The third call takes count from 2 to 3, meets maxCount and
        // sets state 2.
        if (type == 1) {
            count++;
            if (count >= maxCount) {
                setState(2);
            }
            save();
        }
    }

    public int getState() {
        return type;
    }

    public void setState(int status) {
        this.type = status;
        save();
    }

    public int getMaxCount() {
        return maxCount;
    }

    private void save() {
        Gson gson = new Gson();
        String dailyInfoJson = gson.toJson(this);
        GeneralPreferences.getInstance().setString("key_money_daily_type", dailyInfoJson);
    }

    public static DailyType load() {
        // A missing or empty stored value yields a fresh tracker for today.
        String s = GeneralPreferences.getInstance().getString("key_money_daily_type", "");
        DailyType info;
        if (TextUtils.isEmpty(s)) {
            info = new DailyType(System.currentTimeMillis());
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, DailyType.class);
            info.refreshDate();
        }
        return info;
    }
}
