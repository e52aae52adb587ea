package com.nordelor.keyboard.theme;

import android.content.Context;
import android.text.TextUtils;

/**
 * The theme as the store screens see it: the id of the current theme ("SkinPackName" of the
 * phone settings, "package" or "package:variant"). Setting it reaches the running keyboard, whose
 * SkinSettings hears the preference change and makes ThemeManager load the new theme.
 */
public class ThemeManager2 {
    private static ThemeManager2 instance;

    private String currentTheme = ThemeConstants.DEFAULT_THEME;

    public static synchronized ThemeManager2 getInstance() {
        if (instance == null) {
            instance = new ThemeManager2();
        }
        return instance;
    }

    /**
     * Takes themeId as the current theme, or with null reads the stored one.
     */
    public void loadTheme(String themeId, Context context) {
        if (themeId == null) {
            themeId = ThemeSettings.getString2(context, "SkinPackName", "theme_phone", ThemeConstants.DEFAULT_THEME);
        }
        currentTheme = TextUtils.isEmpty(themeId) ? ThemeConstants.DEFAULT_THEME : themeId;
    }

    /**
     * Stores themeId as the current theme of the settings file ("theme_phone" or "theme_pad").
     */
    public void setCurrentTheme(Context context, String themeId, String file) {
        ThemeSettings.putString(context, "SkinPackName", file, themeId);
        currentTheme = themeId;
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    /**
     * A theme is current when its package is the current theme's, whatever the variant.
     */
    public boolean isCurrentTheme(Context context, String packageName) {
        return packageName != null && TextUtils.equals(packageName, currentTheme.split(":")[0]);
    }

    /**
     * True while some installed theme is still marked new ("key_theme_is_new").
     */
    public boolean shouldShowNewThemeAnimation(Context context) {
        return !TextUtils.isEmpty(ThemeSettings.getString2(context, "key_theme_is_new", "theme_phone", ""));
    }
}
