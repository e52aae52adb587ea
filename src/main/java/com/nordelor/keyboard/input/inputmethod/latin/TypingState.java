package com.nordelor.keyboard.input.inputmethod.latin;

/**
 * What the candidate bar of Latin typing shows: 0 nothing, 1 suggestions for the word being typed,
 * 2 predictions of the next word, 3 punctuation after a committed word, 4 suggestions for a word
 * the cursor was moved back into, 5 candidates from the keys, 6 symbols.
 */
public class TypingState {
    public static final int IDLE = 0;
    public static final int COMPOSING = 1;
    public static final int PREDICTION = 2;
    public static final int PUNCTUATION = 3;
    public static final int RESTARTED = 4;
    public static final int DIRECT_COMMIT = 5;
    public static final int SYMBOL = 6;

    private int state = IDLE;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isComposingState() {
        return state == COMPOSING;
    }

    public boolean isPredictionState() {
        return state == PREDICTION;
    }

    public boolean isPunctuationState() {
        return state == PUNCTUATION;
    }

    public boolean isRestartedState() {
        return state == RESTARTED;
    }

    public boolean isDirectCommitState() {
        return state == DIRECT_COMMIT;
    }

    public boolean isSymbolState() {
        return state == SYMBOL;
    }
}
