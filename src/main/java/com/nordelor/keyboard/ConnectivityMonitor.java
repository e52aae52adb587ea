/*
 * Keeps a snapshot of the network state. The singleton reads the active network once when it is
 * first created, and refresh reads it again. The getters only return the last snapshot.
 */
package com.nordelor.keyboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the network state, refreshed when the system reports a connectivity change.
 */
public class ConnectivityMonitor {
    private static ConnectivityMonitor instance;
    private boolean connected;
    private boolean wifi;

    public static synchronized ConnectivityMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectivityMonitor();
            instance.refresh();
        }
        return instance;
    }

    public void refresh() {
        Context context = CoolKeyboardApplication.getAppContext();
        // With no app context there is no manager, and with no manager there is no info, so both
        // flags end up false.
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        // Info can't be null here, because connected is true only when info is non-null.
        wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isWifi() {
        return wifi;
    }
}
