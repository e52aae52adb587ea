package com.nordelor.keyboard.input.text;

import java.util.List;

/**
 * One key typed on the soft keyboard, as the input handlers receive it: the character of the key,
 * the character the layout's key map gives it (the same as the key's for unmapped keys), the
 * strings of its key map, the characters of the keys near the touch point, and where it was
 * touched.
 */
public class KeyInfo {
    /** The character the key map gives the key. */
    public char keyCode;
    /** The character of the key. */
    public char keyChar;
    /** The key map's strings of the key (the letters of an ITU key); null for unmapped keys. */
    public List<String> alternatives;
    /** The characters of the keys near the touch point; null when there are none. */
    public char[] nearbyChars;
    public int x;
    public int y;
    /** The text the key adds to the raw input; null for a key without a character. */
    public String label;
    public int flags;

    public KeyInfo(char keyCode, char keyChar, List<String> alternatives, char[] nearbyChars, int x, int y) {
        this.keyCode = keyCode;
        this.keyChar = keyChar;
        this.alternatives = alternatives;
        this.nearbyChars = nearbyChars;
        this.x = x;
        this.y = y;
        this.label = keyChar != 0 ? String.valueOf(keyChar) : null;
    }

    public KeyInfo(char keyCode, char keyChar, List<String> alternatives, int x, int y) {
        this(keyCode, keyChar, alternatives, null, x, y);
    }

    public KeyInfo(char keyCode, char keyChar, List<String> alternatives) {
        this(keyCode, keyChar, alternatives, null, 0, 0);
    }

    @Override
    public String toString() {
        return "KeyInfo{" + keyChar + "/" + keyCode + " " + alternatives + "}";
    }
}
