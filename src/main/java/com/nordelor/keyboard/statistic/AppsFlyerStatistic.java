/*
 * Reports user milestones (a card play, a withdrawal request and its success, rewards doubled by
 * video or sign-in, a click) to AppsFlyer as named in-app events. Each method is a stateless
 * one-line call that passes the application context and a fixed event name through the AppsFlyer
 * singleton.
 */
package com.nordelor.keyboard.statistic;

import com.appsflyer.AppsFlyerLib;
import com.nordelor.keyboard.CoolKeyboardApplication;

/**
 * AppsFlyer 事件统计
 */
public class AppsFlyerStatistic {

    public static void sendPlayCard() {
        // A null value map sends the event name alone.
        AppsFlyerLib.getInstance().trackEvent(CoolKeyboardApplication.getAppContext(), "play_card_a000", null);
    }

    public static void sendWithdraw() {
        AppsFlyerLib.getInstance().trackEvent(CoolKeyboardApplication.getAppContext(), "withdraw_a000", null);
    }

    public static void sendWithdrawSuccess() {
        AppsFlyerLib.getInstance().trackEvent(CoolKeyboardApplication.getAppContext(), "withdraw_succ", null);
    }

    public static void sendVideoDouble() {
        AppsFlyerLib.getInstance().trackEvent(CoolKeyboardApplication.getAppContext(), "video_double2_a000", null);
    }

    public static void sendSignDouble() {
        AppsFlyerLib.getInstance().trackEvent(CoolKeyboardApplication.getAppContext(), "sign_double_a000", null);
    }

    public static void sendClick() {
        AppsFlyerLib.getInstance().trackEvent(CoolKeyboardApplication.getAppContext(), "click2_a000", null);
    }

}
