package com.nordelor.keyboard.netprofit.typetask.data;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.netprofit.typetask.TypeTaskReceiver;

/**
 * The typing task's data as the money tab changes it: a claimed reward is told to every listener
 * of the task.
 */
public final class TypeTaskData {

    private TypeTaskData() {
    }

    public static void onRewardClaimed() {
        TypeTaskReceiver.sendBroadcast(CoolKeyboardApplication.getAppContext());
    }
}
