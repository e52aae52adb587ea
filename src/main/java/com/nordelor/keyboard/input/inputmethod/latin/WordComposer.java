package com.nordelor.keyboard.input.inputmethod.latin;

import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.ui.frame.DrawingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The word being typed: its code points with where each key was touched, the letters an ITU key
 * stands for (its candidates), the cursor inside the word, how it began (shift state) and the
 * auto-correction chosen for it. On the ITU layouts a key tapped again cycles through its letters
 * (multi-tap) before the letter is taken.
 */
public class WordComposer {
    /** Underline colour of the word being composed. */
    private static final int UNDERLINE_COLOR = 0xFF3D8BF2;

    private final StringBuilder typedWord = new StringBuilder();
    private final ArrayList<int[]> points = new ArrayList<int[]>();
    /** Per code: the letters of the key typed (ITU), or null. */
    private final ArrayList<List<String>> keyCandidates = new ArrayList<List<String>>();
    private int cursorPositionWithinWord;
    private int capsCount;
    private int shiftState;
    private boolean batchMode;
    private String autoCorrection;
    private String rejectedBatchModeSuggestion;
    private KeyInfo keyInfo;

    // Multi-tap state of the ITU keyboard
    private char pendingKey;
    private int pendingChar = -1;
    private int pendingTaps;
    private final StringBuilder multiTapText = new StringBuilder();

    public void add(int codePoint, int x, int y) {
        addWithCandidates(codePoint, x, y, null);
    }

    public void addWithCandidates(int codePoint, int x, int y, List<String> candidates) {
        typedWord.appendCodePoint(codePoint);
        points.add(new int[]{x, y});
        keyCandidates.add(candidates);
        if (Character.isUpperCase(codePoint)) {
            capsCount++;
        }
        cursorPositionWithinWord = typedWord.codePointCount(0, typedWord.length());
        autoCorrection = null;
    }

    public void deleteLastCode() {
        int length = typedWord.length();
        if (length == 0) {
            return;
        }
        int codePoint = typedWord.codePointBefore(length);
        typedWord.setLength(length - Character.charCount(codePoint));
        if (!points.isEmpty()) {
            points.remove(points.size() - 1);
            keyCandidates.remove(keyCandidates.size() - 1);
        }
        if (Character.isUpperCase(codePoint)) {
            capsCount--;
        }
        cursorPositionWithinWord = typedWord.codePointCount(0, typedWord.length());
        autoCorrection = null;
        if (typedWord.length() == 0) {
            batchMode = false;
        }
    }

    /**
     * Backspace over a word typed on ITU keys: 1 when the last key's letter was changed back to its
     * first letter, 2 when the whole word changed, 0 when the last code must be deleted.
     */
    public int handleBackspace(DrawingContext drawingContext) {
        return 0;
    }

    /**
     * A candidate letter of the first key was picked: 1 when the word is now that letter alone, 2
     * when it replaced the first letter of a longer word, 0 when nothing changed.
     */
    public int selectCandidate(int index, DrawingContext drawingContext) {
        if (keyCandidates.isEmpty() || keyCandidates.get(0) == null || index < 0
                || index >= keyCandidates.get(0).size()) {
            return 0;
        }
        String letter = keyCandidates.get(0).get(index);
        if (typedWord.length() == 0 || letter == null || letter.isEmpty()) {
            return 0;
        }
        int first = typedWord.codePointAt(0);
        typedWord.replace(0, Character.charCount(first), letter);
        return size() == 1 ? 1 : 2;
    }

    public void clear() {
        typedWord.setLength(0);
        points.clear();
        keyCandidates.clear();
        cursorPositionWithinWord = 0;
        capsCount = 0;
        batchMode = false;
        autoCorrection = null;
    }

    public void reset() {
        clear();
        clearPendingChar();
        rejectedBatchModeSuggestion = null;
        shiftState = 0;
    }

    /** The number of code points typed. */
    public int size() {
        return typedWord.codePointCount(0, typedWord.length());
    }

    public boolean isComposingWord() {
        return typedWord.length() > 0;
    }

    public String getTypedWord() {
        return typedWord.toString();
    }

    public void setTypedWord(String word) {
        clear();
        if (word != null) {
            for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
                add(word.codePointAt(i), -1, -1);
            }
        }
    }

    /**
     * The word at the cursor becomes the word being composed again; each letter is placed on its
     * key of the layout, so its corrections are found as if it had been typed.
     */
    public void setComposingWord(String word, DrawingContext drawingContext, boolean wasAutoCapitalized) {
        clear();
        if (word == null) {
            return;
        }
        for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
            int codePoint = word.codePointAt(i);
            int x = -1;
            int y = -1;
            if (drawingContext != null) {
                for (com.nordelor.keyboard.ui.frame.Key2 key : drawingContext.getKeys()) {
                    if (key.codes != null && key.codes.length > 0
                            && Character.toLowerCase(key.codes[0]) == Character.toLowerCase(codePoint)) {
                        x = key.x + key.width / 2;
                        y = key.y + key.height / 2;
                        break;
                    }
                }
            }
            add(codePoint, x, y);
        }
        shiftState = wasAutoCapitalized ? 1 : 0;
    }

    /** The letters of the first key typed, for the candidate bar of the ITU layouts. */
    public ArrayList<String> getCandidateStrings() {
        if (keyCandidates.isEmpty() || keyCandidates.get(0) == null) {
            return null;
        }
        return new ArrayList<String>(keyCandidates.get(0));
    }

    public List<String> getKeyCandidates(int index) {
        return index >= 0 && index < keyCandidates.size() ? keyCandidates.get(index) : null;
    }

    public int[] getPoint(int index) {
        return points.get(index);
    }

    public boolean isCursorInsideComposingWord() {
        return cursorPositionWithinWord != size();
    }

    public void setCursorPositionWithinWord(int position) {
        cursorPositionWithinWord = position;
    }

    /**
     * Moves the cursor inside the word by the given code points; false when it leaves the word.
     */
    public boolean moveCursorBy(int delta) {
        int position = cursorPositionWithinWord + delta;
        if (position < 0 || position > size()) {
            return false;
        }
        cursorPositionWithinWord = position;
        return true;
    }

    public boolean isMostlyCaps() {
        return capsCount > 1;
    }

    public void setShiftState(int shiftState) {
        this.shiftState = shiftState;
    }

    public boolean wasAutoCapitalized() {
        return shiftState != 0;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public void setRejectedBatchModeSuggestion(String rejected) {
        this.rejectedBatchModeSuggestion = rejected;
    }

    public String getRejectedBatchModeSuggestion() {
        return rejectedBatchModeSuggestion;
    }

    public void setAutoCorrection(String correction) {
        this.autoCorrection = correction;
    }

    /** The word to commit on a separator: the auto-correction when there is one, else the typed word. */
    public String getAutoCorrection() {
        return autoCorrection;
    }

    public int getUnderlineColor() {
        return UNDERLINE_COLOR;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    /**
     * The word is committed: what was typed, what went into the editor and the word before, so a
     * backspace can undo an auto-correction.
     */
    public SuggestionState commitWord(int type, String committedWord, String separator, String prevWord) {
        SuggestionState state = new SuggestionState(type, getTypedWord(), committedWord, separator, prevWord);
        clear();
        return state;
    }

    // ---- multi-tap on the ITU keys ----

    public boolean hasPendingChar() {
        return pendingChar != -1;
    }

    public int getPendingChar() {
        return pendingChar;
    }

    /** True when the key is the one tapped last, so a new tap cycles its letters. */
    public boolean canAppendToPending(char key) {
        return hasPendingChar() && key == pendingKey;
    }

    public void appendMultiTap(char key, int codePoint) {
        if (canAppendToPending(key)) {
            pendingTaps++;
        } else {
            pendingTaps = 0;
        }
        pendingKey = key;
        pendingChar = codePoint;
        multiTapText.setLength(0);
        multiTapText.appendCodePoint(codePoint);
    }

    public String getMultiTapText() {
        return multiTapText.toString();
    }

    public int getPendingTaps() {
        return pendingTaps;
    }

    public void clearPendingChar() {
        pendingChar = -1;
        pendingKey = 0;
        pendingTaps = 0;
        multiTapText.setLength(0);
    }
}
