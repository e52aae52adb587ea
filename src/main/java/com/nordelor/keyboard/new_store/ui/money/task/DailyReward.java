/*
 * Tracks a daily reward task whose counter climbs to five, and saves itself as JSON in preferences
 * after each change. load restores the saved copy or starts a fresh one, and resets count and
 * state whenever the stored day differs from the account's date. increment advances the count up
 * to the limit, then claim moves the task to the claimed state.
 */
package com.nordelor.keyboard.new_store.ui.money.task;

import android.text.TextUtils;

import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.netprofit.model.UserInfoSync;
import com.sylario.coolkeyboard.base.utils.DateUtils;
import com.google.gson.Gson;

public class DailyReward {
    private int count = 0;
    private int maxCount = 5;
    // 1 = counting, 2 = target count reached, 3 = reward claimed
    private int state = 1;
    /**
     * Epoch milliseconds of the day the counter belongs to, taken from the account's date.
     */
    private long lastTime;

    public DailyReward(UserInfoSync account) {
        resetDay(account.getDate().getTime());
    }

    public void refreshDate(UserInfoSync account) {
        long currentTime = account.getDate().getTime();
        if (!DateUtils.isSameDay(lastTime, currentTime)) {
            resetDay(currentTime);
        }
    }

    private void resetDay(long currentTime) {
        state = 1;
        count = 0;
        lastTime = currentTime;
        save();
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        // Ignored once the target is reached or claimed. For example, at count 4 a call makes it
        // 5, which meets maxCount and sets state 2.
        if (state == 1) {
            count++;
            if (count >= maxCount) {
                setState(2);
            }
            save();
        }
    }

    public void claim() {
        if (state == 2) {
            // Only a task in state 2 can be claimed; count is pinned to maxCount.
            count = maxCount;
            setState(3);
            save();
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int status) {
        this.state = status;
        save();
    }

    public int getMaxCount() {
        return maxCount;
    }

    private void save() {
        Gson gson = new Gson();
        String dailyInfoJson = gson.toJson(this);
        GeneralPreferences.getInstance().setString("key_money_daily_reward", dailyInfoJson);
    }

    public static DailyReward load(UserInfoSync account) {
        String s = GeneralPreferences.getInstance().getString("key_money_daily_reward", null);
        DailyReward info;
        if (TextUtils.isEmpty(s)) {
            info = new DailyReward(account);
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, DailyReward.class);
            info.refreshDate(account);
        }
        return info;
    }
}
