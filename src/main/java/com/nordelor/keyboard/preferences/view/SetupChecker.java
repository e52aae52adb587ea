package com.nordelor.keyboard.preferences.view;

import android.content.Context;

import com.nordelor.keyboard.preferences.KeyboardEnableGKActivity;

/**
 * Whether the keyboard still has to be set up: it is not yet the default input method.
 */
public class SetupChecker {
    public static boolean needsSetup(Context context) {
        return !KeyboardEnableGKActivity.isDefaultIme(context);
    }
}
