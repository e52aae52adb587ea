package com.nordelor.keyboard.netprofit.signin;

import com.google.gson.Gson;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.sylario.coolkeyboard.base.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Keeps the sign-in records (JSON in GeneralPreferences) and decides from the last record whether
 * today needs a sign-in or the streak is broken.
 */
public final class SignInManager {

    private static final String KEY = "net_profit_sign_in_list";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SignInManager() {
    }

    public static SignInList load() {
        String json = GeneralPreferences.getInstance().getString(KEY, "");
        SignInList list = json.isEmpty() ? null : new Gson().fromJson(json, SignInList.class);
        return list != null ? list : new SignInList();
    }

    public static void save(SignInList list) {
        GeneralPreferences.getInstance().setString(KEY, new Gson().toJson(list));
    }

    /** The last sign-in was neither today nor yesterday. */
    public static boolean isBroken(SignInList list, Date today) {
        SignInList.Record last = last(list);
        if (last == null) {
            return false;
        }
        Date signed = new Date(last.getSignTime());
        return !DateUtils.isSameDay(signed, today) && !DateUtils.isSameDay(signed, new Date(today.getTime() - DAY));
    }

    /** No record was signed today. */
    public static boolean needSignIn(SignInList list, Date today) {
        SignInList.Record last = last(list);
        return last == null || !DateUtils.isSameDay(new Date(last.getSignTime()), today);
    }

    /** type 0: the day's sign-in, 1: its double, 2: the seventh day's extra reward. */
    public static int getEventId(int type, int day) {
        if (type == 1) {
            return SignInConfig.DOUBLE_EVENT_BASE + day;
        }
        if (type == 2) {
            return SignInConfig.EXTRA_EVENT;
        }
        return SignInConfig.SIGN_IN_EVENT_BASE + day;
    }

    private static SignInList.Record last(SignInList list) {
        List<SignInList.Record> records = list.getRecords();
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }
}
