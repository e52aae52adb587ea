// Stands in for com.cs.statistic.utiltool.Machine of the maker's statistics SDK, which no registry serves.
package com.cs.statistic.utiltool;

import android.content.Context;
import android.provider.Settings;

/** Device facts for the statistics records. */
public final class Machine {

    private Machine() {
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
