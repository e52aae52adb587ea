package com.nordelor.keyboard.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The system's default keyboard.
 */
public class DefaultKeyboardUtil {

    /** The default input method's id ("package/service"), "" when none is set. */
    public static String getDefaultKeyboard(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return id == null ? "" : id;
    }
}
