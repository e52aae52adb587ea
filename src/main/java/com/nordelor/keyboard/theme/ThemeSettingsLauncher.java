package com.nordelor.keyboard.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the key sound and vibration settings from the store, telling them which entry opened them
 * ("entrances_id").
 */
public class ThemeSettingsLauncher {
    public static void launch(Context context, int entranceId) {
        Intent intent = new Intent().setClassName(context, "com.nordelor.keyboard.preferences.KeyboardSettingKeyEffectActivity");
        intent.putExtra("entrances_id", entranceId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
