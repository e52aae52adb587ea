package com.nordelor.keyboard.input.inputmethod.latin;

/**
 * The word committed last: what was typed, what went into the editor and after which word, so a
 * backspace right after can put the typed word back.
 */
public class SuggestionState {
    public static final int COMMIT_TYPE_USER_TYPED_WORD = 0;
    public static final int COMMIT_TYPE_MANUAL_PICK = 1;
    public static final int COMMIT_TYPE_DECIDED_WORD = 2;
    public static final int COMMIT_TYPE_CANCEL_AUTO_CORRECT = 3;

    public static final SuggestionState NOT_A_COMPOSED_WORD = new SuggestionState(-1, "", "", "", null);

    public final int type;
    public final String typedWord;
    public final String committedWord;
    public final String separatorString;
    public final String prevWord;

    public SuggestionState(int type, String typedWord, String committedWord, String separatorString, String prevWord) {
        this.type = type;
        this.typedWord = typedWord;
        this.committedWord = committedWord;
        this.separatorString = separatorString;
        this.prevWord = prevWord;
    }

    /** True when the committed word differs from what was typed, so it can be reverted. */
    public boolean canRevertCommit() {
        return typedWord != null && committedWord != null && !typedWord.equals(committedWord);
    }
}
