package com.nordelor.keyboard.theme;

/**
 * Theme ids and key suffixes. The default theme is the host package itself (ThemeResourceLoader
 * reads its resources from the app); downloaded phone themes are "com.coolkeyboard.theme.*". The
 * keyboard reads THEME_PACKAGE_PREFIX beside the pad themes' prefix (a phone keyboard drops such a
 * theme), so it is the pad themes' prefix.
 */
public class ThemeConstants {
    public static final String DEFAULT_THEME = "com.lezhuan.luckykeyboard";
    public static final String DEFAULT_THEME_PACKAGE = DEFAULT_THEME;
    public static final String DEFAULT_SKIN_PACK_NAME = DEFAULT_THEME;
    public static final String defaultThemePackage = DEFAULT_THEME;
    public static final String THEME_PACKAGE_PREFIX = "com.nordelor.keyboard.pad.theme.";
    public static final String PREFIX_THEME_CLASSIC_STRING = "com.coolkeyboard.theme.classic";
    public static final String LOCAL_THEME_PREFIX = "local_theme";
    public static final String PAD_LAYOUT_PACKAGE = "com.nordelor.keyboard.pad";
    public static final String PAD_PACKAGE_NAME = PAD_LAYOUT_PACKAGE;
    public static final String PAY_KEY_SUFFIX = "_pay";
    public static final String PAY_PREF_SUFFIX = PAY_KEY_SUFFIX;
}
