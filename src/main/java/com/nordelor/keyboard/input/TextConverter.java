/*
 * Converts traditional Chinese characters to simplified ones with an ICU transliterator that is
 * created on first use and shared by all callers.
 */
package com.nordelor.keyboard.input;

import android.icu.text.Transliterator;

/**
 * Simplifies Chinese text: traditional characters to their simplified form.
 */
public class TextConverter {
    private static Transliterator transliterator;

    public static synchronized String convert(String text) {
        if (text == null || text.length() == 0) {
            // Null and empty text come back as given, before the transliterator is ever created.
            return text;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Hant-Hans");
        }
        return transliterator.transliterate(text);
    }
}
