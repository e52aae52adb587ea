package com.nordelor.keyboard.theme;

/**
 * Sizes shared by ThemeScale and ThemeLayout. keyboardWidth and keyboardHeight hold the candidate
 * (top) area, leftMenuWidth and leftMenuKeyHeight the ITU left menu, heightScale the factor of the
 * current orientation that scales the key rows.
 */
public class KeyboardDimens {
    public static float heightScale = 1.0F;
    public static int keyboardWidth;
    public static int keyboardHeight;
    public static int leftMenuWidth;
    public static int leftMenuKeyHeight;
    /** Extra gap kept between a popup plate and the view it is shown above. */
    public static int popupOffset;
}
