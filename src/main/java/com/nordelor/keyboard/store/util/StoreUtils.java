package com.nordelor.keyboard.store.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * What a theme or store pack declares of itself. A pack lists its features (e.g. "encrypt": its
 * drawables are kept under KeyEncryptor's names) in its string-array resource "features".
 */
public class StoreUtils {

    /** The pack behind context lists feature among its "features". */
    public static boolean hasFeature(Context context, String feature) {
        if (context == null || feature == null) {
            return false;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("features", "array", context.getPackageName());
        if (id == 0) {
            return false;
        }
        for (String f : res.getStringArray(id)) {
            if (feature.equals(f)) {
                return true;
            }
        }
        return false;
    }
}
