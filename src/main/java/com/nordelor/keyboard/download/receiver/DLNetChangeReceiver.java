/*
 * Reacts to each connectivity broadcast: when a network is available and the type reported by
 * NetworkUtils is anything other than "WIFI", it calls the DownloadManager's pauseAll; when no
 * network is available it does nothing.
 */
package com.nordelor.keyboard.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordelor.keyboard.download.DownloadManager;
import com.nordelor.keyboard.store.util.NetworkUtils;

public class DLNetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            String networkType = NetworkUtils.getNetworkType(context);
            if (!TextUtils.equals(networkType, "WIFI")) {
                //下载队列暂停
                DownloadManager.getInstance(context).pauseAll();
            }
        }
    }
}
