/*
 * Holds the typing rules for the current locale, the live state of the Latin options switches, and
 * flags that arrive through the SettingsListener callbacks. The constructor loads the symbol
 * tables from resources and sorts the code-point arrays for binary search. It then registers for
 * preference changes and reads the switches once. Some callbacks forward to the LatinInputMethod
 * handler, such as reloading the user dictionary or clearing user history. The symbol candidate
 * lists and the symbol dictionary are filled by their setters, and release() must be called to
 * unregister the preference listener and drop them.
 */
package com.nordelor.keyboard.input.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.engine.CollectionUtils;
import com.nordelor.keyboard.engine.StringUtils;
import com.nordelor.keyboard.engine.latin.Dictionary;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.setting.listener.SettingsListener;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class TypingSettings implements SettingsListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public SuggestedWords symbolDictionary;//符号联想
    //符号联想显示
    public ArrayList<String> displayStrings;

    //符号联想对应的内容
    public ArrayList<String> symbolValues;
    /**
     * Source of the started, fullScreen and visibility state and of editor matching; several query
     * methods only delegate to it.
     */
    public final InputState inputState;
    /** Whether this locale has space-separated words. */
    public final boolean hasSpaces;

    public boolean compactLayout;
    /**
     * Read only through shouldSkipPunctuationSwap.
     */
    private boolean suggestionsPaused = false;
    // on suggest switch
    public boolean suggestionsEnabled;
    public float swipeRatio = 0.185f;
    /**
     * Copied into suggestionsEnabled on every setSuggestionsActive call, so the two always match
     * after such a call.
     */
    private boolean suggestionsActive = true;
    public boolean inputEnabled = true;
    public boolean autoTextEnabled = true;
    public final boolean suspended;

    public final int sentenceSeparator;

    public Locale locale;
    /** Word separators and connectors.             */
    public final int[] wordConnectors;
    /**
     * Kept as a plain string and searched with contains, while the three int arrays are sorted
     * code points searched with binarySearch.
     */
    public final String wordSeparators;
    /** Symbols that should be followed by a space. */
    public final int[] spaceAfterSymbols;
    /** Symbols that should be preceded by a space. */
    public final int[] spaceBeforeSymbols;
    /**
     * Forwarding methods check this for null before calling it, so the settings also work without
     * a handler.
     */
    private LatinInputMethod callbackHandler;
    private Context context;
    private final int[] noCodePoints;

    /**
     * 设置当前的输入法语言等
     */
    public TypingSettings(Context context,LatinInputMethod callbackHandler, Resources resources,
                          InputState inputState) {
        locale = resources.getConfiguration().locale;
        this.callbackHandler = callbackHandler;
        this.context = context;
        hasSpaces = resources.getBoolean(R.bool.current_language_has_spaces);
        sentenceSeparator = resources.getInteger(R.integer.sentence_separator);
        spaceBeforeSymbols = StringUtils.toCodePointArray(resources
                .getString(R.string.symbols_preceded_by_space));
        // binarySearch in isUsuallyPrecededBySpace only gives correct answers on a sorted array;
        // the same holds for the two sorts below.
        Arrays.sort(spaceBeforeSymbols);
        spaceAfterSymbols = StringUtils.toCodePointArray(resources
                .getString(R.string.symbols_followed_by_space));
        Arrays.sort(spaceAfterSymbols);
        wordConnectors = StringUtils.toCodePointArray(resources
                .getString(R.string.symbols_word_connectors));
        Arrays.sort(wordConnectors);
        wordSeparators = resources.getString(R.string.symbols_word_separators);
        noCodePoints = new int[0];
        initialized = true;
        this.inputState = inputState;
        suspended = false;
        compactLayout = PreferenceHelper.isRememberDic(this.context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The registration must be matched by release(), which unregisters this instance.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // A null key still rereads all three switches, so they hold stored values before any real
        // change happens.
        onSharedPreferenceChanged(prefs, null);
        // Both are fixed from compactLayout at construction; setNavigable later changes
        // compactLayout but never these final fields.
        learnWords = compactLayout;
        usePersonalizedDicts = compactLayout;
    }

    /**
     * Set to true at the end of the constructor and never changed.
     */
    public final boolean initialized;

    /** Replaces a mistyped word by the best suggestion on a separator (auto-correct, "DoubleEngine"). */
    public boolean correctionEnabled;
    /** Two spaces in a row become ". " ("DoubleSpacePeriod"). */
    public boolean useDoubleSpacePeriod;
    /** Suggests next words after a committed word ("ShowSuggest"). */
    public boolean predictionEnabled;
    /** Committed words are learned and suggested again (the user dictionary). */
    public final boolean learnWords;
    public final boolean usePersonalizedDicts;
    public final boolean blockOffensiveWords = true;
    public final int[] additionalFeatures = null;
    /**
     * Stored as given by setEncryptMode; nothing in this class reads it.
     */
    public int encryptMode;

    /** The Latin options page's switches, read again whenever a preference is saved, so the running keyboard follows them. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The key argument is ignored, so any preference change rereads all three switches, each
        // falling back to its boolean resource default when unset.
        Resources resources = context.getResources();
        correctionEnabled = prefs.getBoolean("DoubleEngine", resources.getBoolean(R.bool.KEY_DEFAULT_DoubleEngine));
        useDoubleSpacePeriod = prefs.getBoolean("DoubleSpacePeriod", resources.getBoolean(R.bool.KEY_DEFAULT_DoubleSpacePeriod));
        predictionEnabled = prefs.getBoolean("ShowSuggest", resources.getBoolean(R.bool.KEY_DEFAULT_ShowSuggest));
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    public boolean isWordSeparator(int code) {
        // TODO: Handle surrogates
        return wordSeparators.contains(String.valueOf((char) code));
    }

    public boolean isWordConnector(int code) {
        // A non-negative index means the code point is present in the sorted array.
        return Arrays.binarySearch(wordConnectors, code) >= 0;
    }

    public boolean isWordCodePoint(int code) {
        // For example 'a', '7', '_' and any listed connector count as word characters, while a
        // space does not.
        return Character.isLetter(code) || isWordConnector(code) || Character.isDigit(code)
                || code == '_';
    }

    public boolean shouldInsertSpacesAutomatically() {
        return inputState.started;
    }

    public boolean isUsuallyPrecededBySpace(int code) {
        return Arrays.binarySearch(spaceBeforeSymbols, code) >= 0;
    }

    public boolean isUsuallyFollowedBySpace(int code) {
        return Arrays.binarySearch(spaceAfterSymbols, code) >= 0;
    }

    public boolean isSameInputType(EditorInfo edt) {
        return inputState.accepts(edt);
    }

    @Override
    public void setSuggestionsPaused(boolean v) {
        suggestionsPaused = v;
    }

    @Override
    public void setNavigable(boolean v) {
        // compactLayout is updated first, so the dictionary reload triggered next already sees the
        // new value.
        compactLayout = v;
        if (callbackHandler != null) {
            callbackHandler.loadUserDictionary();
        }
    }

    @Override
    public void setSuggestionsActive(boolean v) {
        suggestionsActive = v;
        suggestionsEnabled = suggestionsActive;
    }

    /**
     * 设置符号联想
     */
    public void setAssistSymbols(List<InputMethod.AssistSymbol> list) {
        // A null or empty list sets both lists to null, so getKeyCandidates then returns null
        // rather than an empty list.
        if (list == null) {
            clearAssistLists();
            return;
        }

        int size = list.size();
        if (size <= 0) {
            clearAssistLists();
            return;
        }

        // Existing lists are cleared and reused instead of being reallocated.
        if (displayStrings == null) {
            displayStrings = new ArrayList<String>(size);
        } else {
            displayStrings.clear();
        }

        if (symbolValues == null) {
            symbolValues = new ArrayList<String>(size);
        } else {
            symbolValues.clear();
        }

        for (int i = 0; i < size; i ++) {
            InputMethod.AssistSymbol symbol = list.get(i);
            // Null entries are skipped in both lists together, keeping the indexes aligned; for
            // [A, null, B], both lists hold two items and index 1 is B.
            if (symbol == null) {
                continue;
            }

            displayStrings.add(symbol.displayStr);
            symbolValues.add(symbol.symbol);
        }
    }

    private void clearAssistLists() {
        // Each list is emptied and then set to null.
        if (displayStrings != null) {
            displayStrings.clear();
            displayStrings = null;
        }

        if (symbolValues != null) {
            symbolValues.clear();
            symbolValues = null;
        }
    }

    @Override
    public void setAutoTextEnabled(boolean b) {
        autoTextEnabled = b;
    }

    @Override
    public void setTextFieldsLocked(boolean lock) {
        if (callbackHandler != null) {
            // The lock flag is passed straight through as the personalization flag.
            callbackHandler.setPersonalizationEnabled(lock);
        }
    }

    public boolean shouldSkipPunctuationSwap() {
        return suggestionsPaused;
    }

    public ArrayList<String> getKeyCandidates() {
        // Returns the live list, which is null after clearing or before any symbols are set.
        return displayStrings;
    }

    public String getKeyCandidate(int index) {
        // The index refers to the same position in displayStrings; an index outside symbolValues
        // returns null.
        if (index >= 0 && index < symbolValues.size()) {
            return symbolValues.get(index);
        } else {
            return null;
        }
    }
    /**
     * Build a dictionary from a list of symbol.
     */
    public void setSymbolDictionary(String[] list) {
        // A null or empty array leaves no dictionary at all instead of an empty one.
        if (list != null && list.length != 0) {
            symbolDictionary = buildSymbolDictionary(list);
        } else {
            symbolDictionary = null;
        }
    }

    private static SuggestedWords buildSymbolDictionary(final String[] source) {
        final ArrayList<SuggestedWords.SymbolEntry> words = CollectionUtils.newArrayList();
        if (source != null) {
            for (String entry : source) {
                // Every entry is built with the same arguments apart from its string, so entries
                // differ only by text and keep the source order.
                words.add(new SuggestedWords.SymbolEntry(entry, Integer.MAX_VALUE, 5,
                        Dictionary.DICTIONARY_HARDCODED, -1, -1, "symbol"));
            }
        }

        return new SuggestedWords(words, null, false, false, true, false, false);
    }

    public void release() {
        // The listener is unregistered first, then the dictionary and both candidate lists are
        // cleared and set to null.
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
        if (symbolDictionary != null) {
            symbolDictionary.clear();
            symbolDictionary = null;
        }
        clearAssistLists();
    }

    /**
     * 是否是有效的字符
     */
    public static boolean canBeFollowedByDoubleSpacePeriod(int code) {
        // For example, after "ok", "5", ")" or "%" the check is true, and after "," or a space it
        // is false.
        return Character.isLetterOrDigit(code) || code == '\''
                || code == '\"' || code == ')' || code == ']'
                || code == '}' || code == '>' || code == '+'
                || code == '%' || Character.getType(code) == Character.OTHER_SYMBOL;
    }

    public boolean isMirrored() {
        // Reports the input state's fullScreen flag.
        return this.inputState.fullScreen;
    }

    @Override
    public void notifyKeysChanged() {
        if (callbackHandler != null) {
            // Any key change clears the handler's user history.
            callbackHandler.clearUserHistory();
        }
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public boolean isSuggestionsRequested() {
        // Delegates to the input state's visibility.
        return this.inputState.isVisible();
    }

}
