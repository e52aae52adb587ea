package com.nordelor.keyboard.common.util;

/**
 * Where the cursor goes in a committed snippet: inside the first pair of brackets or quotes that
 * stands empty, as in "f()".
 */
public class StringCursorUtils {

    private static final String OPEN = "([{<\"'“‘「『【《";
    private static final String CLOSE = ")]}>\"'”’」』】》";

    /**
     * The index of the character after which the cursor belongs, or -1 to leave it at the end:
     * for "f()" it is 1 (the cursor goes between the brackets).
     */
    public static int getCursorOffset(CharSequence text) {
        if (text == null) {
            return -1;
        }
        for (int i = 0; i + 1 < text.length(); i++) {
            int open = OPEN.indexOf(text.charAt(i));
            if (open >= 0 && text.charAt(i + 1) == CLOSE.charAt(open)) {
                return i;
            }
        }
        return -1;
    }
}
