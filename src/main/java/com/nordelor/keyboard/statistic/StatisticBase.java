/*
 * Gives the statistic classes their two builder factories: newLocalBuilder asks the application's
 * provider for a user builder and newBuilder asks it for an action builder, which fixes the
 * protocol ids a record carries.
 */
package com.nordelor.keyboard.statistic;

import com.nordelor.keyboard.CoolKeyboardApplication;

/**
 * 统计发送基类
 */
public class StatisticBase {

    protected static StatisticBean.Builder newLocalBuilder() {
        return CoolKeyboardApplication.getKeyboardManager()
                .getInstance().newUserBuilder();
    }

    public static StatisticBean.Builder newBuilder() {
        return CoolKeyboardApplication.getKeyboardManager()
                .getInstance().newActionBuilder();
    }
}
