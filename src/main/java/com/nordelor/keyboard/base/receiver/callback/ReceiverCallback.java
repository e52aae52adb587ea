package com.nordelor.keyboard.base.receiver.callback;

import android.content.Context;
import android.content.Intent;

/** Told of each broadcast that a receiver of the app gets. */
public interface ReceiverCallback {

    void onReceive(Context context, Intent intent);
}
