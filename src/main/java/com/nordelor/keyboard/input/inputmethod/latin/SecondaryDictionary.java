package com.nordelor.keyboard.input.inputmethod.latin;

import android.content.Context;

/**
 * The dictionary of the second language when two languages are typed at once: its predictions are
 * added after the main language's.
 */
public class SecondaryDictionary extends SuggestionProvider {
    public SecondaryDictionary(Context context) {
        super(context);
        setPersonalizationEnabled(false);
    }
}
