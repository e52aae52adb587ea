package com.nordelor.keyboard.input;

import android.icu.text.Transliterator;

/**
 * Converts simplified Chinese to traditional characters.
 */
public class TextConverter {
    private static Transliterator transliterator;

    public static synchronized String convert(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Hans-Hant");
        }
        return transliterator.transliterate(text);
    }
}
