/*
 * Each broadcast of the RAM-clean experiment action asks the RAM-clean ad manager's interact chain
 * whether a clean is offered and stores the answer in the shared ForegroundStateHandler flag.
 * RegistrationHelper binds a receiver to that one action.
 */
package com.nordelor.keyboard.foreground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordelor.keyboard.ad.ramclearflow.RamClearAdManager;

/**
 * Refreshes the persistent notification when the RAM-clean experiment config has been updated
 * (RamCleanAbConfig sends the broadcast).
 */
public class UpdateRamClearAbTestReceiver extends BroadcastReceiver {

    private final ForegroundStateHandler stateHandler;

    public UpdateRamClearAbTestReceiver(ForegroundStateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = RamClearAdManager.getInstance().createInteractChain().isAvailable();
        // updateRamClearState returns true only on a change, e.g. false then true, so a repeated
        // true does not rebuild the notification.
        if (stateHandler.updateRamClearState(available)) {
            ForegroundService.refreshNotification(context);
        }
    }

    public static class RegistrationHelper {

        public static String getAction() {
            return "com.nordelor.keyboard.action.UPDATE_RAM_CLEAR_AB_TEST";
        }

        public static void register(UpdateRamClearAbTestReceiver receiver, Context context) {
            context.registerReceiver(receiver, new IntentFilter(getAction()));
        }
    }
}
