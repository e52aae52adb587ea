/*
 * Holds app-wide statistic identifiers: a commerce id read from an integer resource and turned
 * into a string, and three broadcast actions built by prefixing the package name. As interface
 * constants they are evaluated once, on first use, so the application context must exist by then.
 */
package com.nordelor.keyboard.statistics;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.lezhuan.luckykeyboard.R;

public interface StatisticConstants {

    String commerceStatisticId = CoolKeyboardApplication.getAppContext().getResources().getInteger(R.integer.cfg_commerce_statistic_id_105) + "";
    String statisticAction = CoolKeyboardApplication.getAppContext().getPackageName() + ".STATISTIC";
    String processStatisticAction = CoolKeyboardApplication.getAppContext().getPackageName() + ".process.statistic";
    String redPointStatisticAction = CoolKeyboardApplication.getAppContext().getPackageName() + ".process.statistic.local.redpoint";
}
