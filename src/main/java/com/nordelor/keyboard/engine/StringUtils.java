/*
 * Converts between strings and Unicode code points, keeping each surrogate pair as one value.
 */
package com.nordelor.keyboard.engine;

/**
 * Code point helpers of the input engines.
 */
public class StringUtils {
    private StringUtils() {
    }

    public static String newSingleCodePointString(int codePoint) {
        // A code point in the Basic Multilingual Plane fits in one char, so it skips the array
        // that Character.toChars builds.
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        }
        return new String(Character.toChars(codePoint));
    }

    public static int[] toCodePointArray(String string) {
        int length = string.length();
        // Sized by code points, not chars; e.g. "a" followed by one emoji is 3 chars but gives an
        // array of length 2.
        int[] codePoints = new int[string.codePointCount(0, length)];
        int index = 0;
        for (int i = 0; i < length; i = string.offsetByCodePoints(i, 1)) {
            codePoints[index++] = string.codePointAt(i);
        }
        return codePoints;
    }
}
