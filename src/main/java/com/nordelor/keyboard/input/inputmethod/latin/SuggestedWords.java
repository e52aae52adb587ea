/*
 * Holds one result of the suggestion engine: a ranked list for the word being composed, a separate
 * list of next-word predictions, and flags about the result. size, isEmpty, getWord and getInfo
 * read only the ranked list, while predictions are read through getPredictionInfo and grown by
 * addPredictions. getTypedWordAndPreviousSuggestions builds a ranked list with the typed word at
 * index 0, so index 1 is the first alternative. EMPTY is a shared instance that clear leaves as it
 * is.
 */
package com.nordelor.keyboard.input.inputmethod.latin;

import com.nordelor.keyboard.engine.latin.Dictionary;

import java.util.ArrayList;

/**
 * The suggestions for the word being typed: the typed word first, then corrections and
 * completions by score, and the next-word predictions of the word before.
 */
public class SuggestedWords {
    /**
     * Built with empty lists and every flag false; clear checks for this exact instance and skips
     * it.
     */
    public static final SuggestedWords EMPTY = new SuggestedWords(new ArrayList<SymbolEntry>(),
            new ArrayList<SymbolEntry>(), false, false, false, false, false);

    /** Kinds of entries. */
    public static final int KIND_TYPED = 0;
    public static final int KIND_CORRECTION = 1;
    public static final int KIND_COMPLETION = 2;
    public static final int KIND_PREDICTION = 4;
    public static final int KIND_HARDCODED = 5;

    /**
     * One suggested word and where it comes from.
     */
    public static class SymbolEntry {
        public final String word;
        public final int score;
        public final int kind;
        public final Dictionary sourceDictionary;
        public final int indexOfTouchPointOfSecondWord;
        public final int autoCommitFirstWordConfidence;
        public final String dictionaryType;
        /** Shown highlighted (the entry the separator commits). */
        public boolean highlighted;

        /**
         * Stores the values as given; highlighted starts false and is set by whoever ranks the
         * entry.
         */
        public SymbolEntry(String word, int score, int kind, Dictionary sourceDictionary,
                           int indexOfTouchPointOfSecondWord, int autoCommitFirstWordConfidence,
                           String dictionaryType) {
            this.word = word;
            this.score = score;
            this.kind = kind;
            this.sourceDictionary = sourceDictionary;
            this.indexOfTouchPointOfSecondWord = indexOfTouchPointOfSecondWord;
            this.autoCommitFirstWordConfidence = autoCommitFirstWordConfidence;
            this.dictionaryType = dictionaryType;
        }

        /**
         * Goes by kind and not by text, so a correction spelled like the typed word is not a
         * typed-word entry.
         */
        public boolean isTypedWord() {
            return kind == KIND_TYPED;
        }

        @Override
        public String toString() {
            return word;
        }
    }

    /**
     * Never null after construction and handed out directly by the getters, so a caller's edits
     * change this object.
     */
    private final ArrayList<SymbolEntry> typedSuggestions;
    private ArrayList<SymbolEntry> predictions;
    public final boolean typedWordValid;
    private final boolean willAutoCorrect;
    public final boolean isPunctuationSuggestions;
    public final boolean isObsoleteSuggestions;
    public final boolean isPrediction;

    public SuggestedWords(ArrayList<SymbolEntry> typedSuggestions, ArrayList<SymbolEntry> predictions,
                          boolean typedWordValid, boolean willAutoCorrect, boolean isPunctuationSuggestions,
                          boolean isObsoleteSuggestions, boolean isPrediction) {
        // A null list becomes a new empty one, so no other method needs a null check.
        this.typedSuggestions = typedSuggestions != null ? typedSuggestions : new ArrayList<SymbolEntry>();
        this.predictions = predictions != null ? predictions : new ArrayList<SymbolEntry>();
        this.typedWordValid = typedWordValid;
        this.willAutoCorrect = willAutoCorrect;
        this.isPunctuationSuggestions = isPunctuationSuggestions;
        this.isObsoleteSuggestions = isObsoleteSuggestions;
        this.isPrediction = isPrediction;
    }

    public static SuggestedWords getEmptyInstance() {
        return EMPTY;
    }

    /**
     * The typed word followed by the earlier suggestions that are not the typed word.
     */
    public static ArrayList<SymbolEntry> getTypedWordAndPreviousSuggestions(String typedWord,
                                                                            SuggestedWords previous) {
        ArrayList<SymbolEntry> result = new ArrayList<SymbolEntry>();
        // Integer.MAX_VALUE keeps the typed word above any score-ranked entry; the two touch-point
        // fields are -1.
        result.add(new SymbolEntry(typedWord, Integer.MAX_VALUE, KIND_TYPED, Dictionary.DICTIONARY_USER_TYPED,
                -1, -1, "user_typed"));
        // Drops every earlier entry with the same text as well as the earlier typed-word entry:
        // typed "teh" with previous [te (typed), the, teh, ten] gives [teh (typed), the, ten].
        for (SymbolEntry entry : previous.typedSuggestions) {
            if (!entry.word.equals(typedWord) && !entry.isTypedWord()) {
                result.add(entry);
            }
        }
        return result;
    }

    public int size() {
        return typedSuggestions.size();
    }

    public boolean isEmpty() {
        return typedSuggestions.isEmpty();
    }

    public String getWord(int index) {
        return typedSuggestions.get(index).word;
    }

    public SymbolEntry getInfo(int index) {
        return typedSuggestions.get(index);
    }

    public SymbolEntry getPredictionInfo(int index) {
        return predictions.get(index);
    }

    public ArrayList<SymbolEntry> getTypedSuggestions() {
        return typedSuggestions;
    }

    public ArrayList<SymbolEntry> getPredictions() {
        return predictions;
    }

    /** Adds another dictionary's predictions after this one's, without repeating words. */
    public void addPredictions(ArrayList<SymbolEntry> more) {
        if (more == null) {
            return;
        }
        // Each new word is compared, case-sensitively, against the list as it grows, so repeats
        // inside more are dropped too: own [a, b] plus [b, c, c] gives [a, b, c].
        for (SymbolEntry entry : more) {
            boolean present = false;
            for (SymbolEntry own : predictions) {
                if (own.word.equals(entry.word)) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                predictions.add(entry);
            }
        }
    }

    /** True when a separator replaces the typed word by entry 1. */
    public boolean willAutoCorrect() {
        return willAutoCorrect;
    }

    public void clear() {
        // Empties both lists in place, so any list obtained earlier from the getters becomes empty
        // as well.
        if (this != EMPTY) {
            typedSuggestions.clear();
            predictions.clear();
        }
    }

    public void release() {
        clear();
    }

    @Override
    public String toString() {
        // Entries print as their words, for example "SuggestedWords[teh, the] predictions=[]
        // autoCorrect".
        return "SuggestedWords" + typedSuggestions + " predictions=" + predictions
                + (willAutoCorrect ? " autoCorrect" : "");
    }
}
