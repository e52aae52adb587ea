package com.nordelor.keyboard.base.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordelor.keyboard.base.receiver.callback.ReceiverCallback;

/**
 * Tells its callback of packages added, replaced and removed; registered as soon as it is made.
 */
public class PackageReceiver extends BaseReceiver {

    public PackageReceiver(Context context, ReceiverCallback callback) {
        super(context, callback);
    }

    @Override
    protected IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        return filter;
    }
}
