/*
 * Saves an editor's changes with apply: memory updates at once, and the disk write happens later
 * in the background.
 */
package com.nordelor.keyboard.common.util;

import android.content.SharedPreferences;

/** Saves an editor's changes. */
public class SharedPreferencesUtil {

    public static void applyOrCommit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
