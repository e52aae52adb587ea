package com.nordelor.keyboard.input;

/**
 * Normalizes committed Chinese text the same way the candidates are mapped (CharacterMapper).
 */
public class AdEventListener {
    /** The normalized text, or null when nothing changes. */
    public String normalize(String text) {
        return CharacterMapper.map(text);
    }
}
