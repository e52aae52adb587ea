package com.nordelor.keyboard.input.inputmethod.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Symbols that stand for a candidate text (a full-width punctuation typed as its name), looked
 * up while filling the candidate list.
 */
public class InputState {
    private final Map<String, String> symbols = new HashMap<>();

    public void putSymbol(String text, String symbol) {
        symbols.put(text, symbol);
    }

    public String lookupSymbol(String text) {
        return text == null ? null : symbols.get(text);
    }
}
