package com.nordelor.keyboard.input;

import android.icu.text.Transliterator;

/**
 * Maps simplified characters to their traditional variants, for the traditional output mode;
 * callers drop the candidates that become equal.
 */
public class CharacterMapper {
    private static Transliterator transliterator;

    /** The mapped text, or null when nothing changes. */
    public static synchronized String map(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Hans-Hant");
        }
        String mapped = transliterator.transliterate(text);
        return mapped.equals(text) ? null : mapped;
    }

    public static String toVariant(String text) {
        return map(text);
    }
}
