/*
 * Holds today's sign-in progress with a target of one, stored as JSON in preferences and reset by
 * load on a new account day. Unlike the other trackers, the count is set from outside rather than
 * incremented, and reaching the target moves the state from counting to reached.
 */
package com.nordelor.keyboard.new_store.ui.money.task;

import android.text.TextUtils;

import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.netprofit.model.UserInfoSync;
import com.sylario.coolkeyboard.base.utils.DateUtils;
import com.google.gson.Gson;

public class DailySignIn {
    private int count = 0;
    private int maxCount = 1;
    // 1 = counting, 2 = target count reached
    private int state = 1;
    /**
     * Day of the stored progress in epoch milliseconds, compared against the account's date.
     */
    private long lastTime;

    public DailySignIn(UserInfoSync account) {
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

    public void setCount(int count) {
        this.count = count;
        // The state only advances from 1, so setting a count while another state is stored leaves
        // that state alone. For example, setCount(1) in state 1 gives state 2.
        if (count >= maxCount && state == 1) {
            setState(2);
        }
        save();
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
        GeneralPreferences.getInstance().setString("key_money_daily_sign_in", dailyInfoJson);
    }

    public static DailySignIn load(UserInfoSync account) {
        String s = GeneralPreferences.getInstance().getString("key_money_daily_sign_in", null);
        DailySignIn info;
        if (TextUtils.isEmpty(s)) {
            info = new DailySignIn(account);
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, DailySignIn.class);
            info.refreshDate(account);
        }
        return info;
    }
}
