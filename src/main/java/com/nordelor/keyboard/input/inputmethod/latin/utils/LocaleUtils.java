/*
 * Maps a locale's language code to one of six script ids, with a null locale or any language not
 * listed falling to SCRIPT_LATIN.
 */
package com.nordelor.keyboard.input.inputmethod.latin.utils;

import java.util.Locale;

/**
 * The script a language is written in, for telling word characters apart.
 */
public class LocaleUtils {
    public static final int SCRIPT_LATIN = 0;
    public static final int SCRIPT_CYRILLIC = 1;
    public static final int SCRIPT_GREEK = 2;
    public static final int SCRIPT_ARABIC = 3;
    public static final int SCRIPT_HEBREW = 4;
    public static final int SCRIPT_OTHER = 5;

    public static int getScriptId(Locale locale) {
        if (locale == null) {
            return SCRIPT_LATIN;
        }
        String language = locale.getLanguage();
        // Both "iw" and "he" are listed because Java Locale has long turned Hebrew into "iw", so
        // either form gives SCRIPT_HEBREW.
        switch (language) {
            case "ru":
            case "uk":
            case "bg":
            case "sr":
            case "be":
            case "kk":
            case "mk":
                return SCRIPT_CYRILLIC;
            case "el":
                return SCRIPT_GREEK;
            case "ar":
            case "fa":
            case "ur":
                return SCRIPT_ARABIC;
            case "iw":
            case "he":
                return SCRIPT_HEBREW;
            case "hi":
            case "th":
            case "ka":
            case "ko":
            case "ja":
            case "zh":
                return SCRIPT_OTHER;
            default:
                // For example "de", "fr" and the empty language of Locale.ROOT all land here.
                return SCRIPT_LATIN;
        }
    }
}
