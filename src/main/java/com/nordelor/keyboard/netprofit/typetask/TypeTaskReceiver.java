package com.nordelor.keyboard.netprofit.typetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the money tab that the typing task changed (a coin of the keyboard's type bar claimed, or
 * the task's reward claimed); the keyboard sends, the money tab listens while shown.
 */
public abstract class TypeTaskReceiver extends BroadcastReceiver {

    private static final String ACTION = "com.nordelor.keyboard.netprofit.typetask.TYPE_TASK_DONE";

    private boolean registered;

    public abstract void onTaskDone();

    public static void sendBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            onTaskDone();
        }
    }

    public void register(Context context) {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }
}
