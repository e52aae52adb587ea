/*
 * Tracks a once-per-day share task: a counter with a limit of one, saved as JSON in preferences
 * under its own key after every change. load restores the saved copy, or creates one from the
 * account's date, and resets it whenever the stored day differs from that date.
 */
package com.nordelor.keyboard.new_store.ui.money.task;

import android.text.TextUtils;

import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.netprofit.model.UserInfoSync;
import com.sylario.coolkeyboard.base.utils.DateUtils;
import com.google.gson.Gson;

public class DailyShare {
    private int count = 0;
    private int maxCount = 1;
    // 1 = counting, 2 = target count reached
    private int state = 1;
    private long lastTime;

    public DailyShare(UserInfoSync account) {
        resetDay(account.getDate().getTime());
    }

    public void refreshDate(UserInfoSync account) {
        long currentTime = account.getDate().getTime();
        // A new day, by DateUtils.isSameDay against the account's date, clears count and state and
        // records the new time.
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
        // With maxCount at 1, the first call takes count from 0 to 1 and sets state 2; later calls
        // that day do nothing.
        if (state == 1) {
            count++;
            if (count >= maxCount) {
                setState(2);
            }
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
        GeneralPreferences.getInstance().setString("key_money_daily_share", dailyInfoJson);
    }

    public static DailyShare load(UserInfoSync account) {
        String s = GeneralPreferences.getInstance().getString("key_money_daily_share", null);
        DailyShare info;
        if (TextUtils.isEmpty(s)) {
            info = new DailyShare(account);
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, DailyShare.class);
            info.refreshDate(account);
        }
        return info;
    }
}
