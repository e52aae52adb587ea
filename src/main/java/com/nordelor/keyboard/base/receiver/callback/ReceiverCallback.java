package com.nordelor.keyboard.base.receiver.callback;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts a receiver was registered for.
 */
public interface ReceiverCallback {
    void onAppEvent(Context context, Intent intent);
}
