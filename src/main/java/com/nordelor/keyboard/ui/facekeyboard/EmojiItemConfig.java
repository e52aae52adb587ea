/*
 * Plain holder for one emoji section's title, subtitle, key, column count, padding, size and
 * context.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;

public class EmojiItemConfig {
    public String title;

    public int columns;

    public int[] padding;

    public int width;

    public int height;

    public String key;

    public Context context;

    public String subtitle;
}
