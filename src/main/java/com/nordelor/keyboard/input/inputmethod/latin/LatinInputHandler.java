package com.nordelor.keyboard.input.inputmethod.latin;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.input.helper.TextRange;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;

/**
 * The editor connection of Latin typing: besides the plain calls it reads the words around the
 * cursor, tells where the editor's cursor is expected after the keyboard's own edits, and keeps the
 * text it set composing.
 */
public class LatinInputHandler extends EditorConnection {
    private static final int LOOKBACK = 64;

    /** Where the cursor is after the keyboard's last edit; -1 when unknown. */
    private int expectedCursorPosition = -1;
    private CharSequence composingText = "";

    public LatinInputHandler(CoolKeyboard keyboard, int mode) {
        super(keyboard, mode);
    }

    /**
     * Starts over at the given cursor position, after the editor moved the cursor by itself.
     */
    public boolean resetCaches(int cursorPosition, boolean keepComposing) {
        expectedCursorPosition = cursorPosition;
        if (!keepComposing) {
            composingText = "";
            composingLength = 0;
        }
        return keyboard.getCurrentInputConnection() != null;
    }

    /**
     * True when the selection update only reports a cursor move the keyboard itself made.
     */
    public boolean isBelatedExpectedUpdate(int oldSelStart, int newSelStart) {
        if (expectedCursorPosition == newSelStart) {
            return true;
        }
        return expectedCursorPosition != oldSelStart && newSelStart == oldSelStart;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (text != null && expectedCursorPosition >= 0) {
            expectedCursorPosition += text.length() - composingText.length();
        }
        composingText = "";
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (text != null && expectedCursorPosition >= 0) {
            expectedCursorPosition += text.length() - composingText.length();
        }
        composingText = text == null ? "" : text;
        return super.setComposingText(text, newCursorPosition);
    }

    /**
     * Sets the word being composed; with finish, it is left in the editor as typed.
     */
    public void updateComposingText(CharSequence text, int newCursorPosition, boolean finish, boolean inBatch) {
        if (!inBatch) {
            beginBatchEdit();
        }
        setComposingText(text, newCursorPosition);
        if (finish) {
            finishComposingText();
        }
        if (!inBatch) {
            endBatchEdit();
        }
    }

    @Override
    public boolean finishComposingText() {
        composingText = "";
        return super.finishComposingText();
    }

    /** Leaves what is composing in the editor and ends the batch edits still open. */
    public void flushComposing() {
        finishComposingText();
        while (batchLevel > 0) {
            endBatchEdit();
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (expectedCursorPosition >= 0) {
            expectedCursorPosition = Math.max(0, expectedCursorPosition - beforeLength);
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean setSelection(int start, int end) {
        expectedCursorPosition = start;
        return super.setSelection(start, end);
    }

    public int getCodePointBeforeCursor() {
        CharSequence before = getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            return -1;
        }
        return Character.codePointBefore(before, before.length());
    }

    public int getCodePointAfterCursor() {
        CharSequence after = getTextAfterCursor(2, 0);
        if (TextUtils.isEmpty(after)) {
            return -1;
        }
        return Character.codePointAt(after, 0);
    }

    /**
     * The caps mode the field asks for at the cursor; an automatic space the keyboard has not
     * inserted yet counts as typed.
     */
    public int getCursorCapsMode(int inputType, TypingSettings settings, boolean hasPhantomSpace) {
        if (inputType == 0) {
            return 0;
        }
        int caps = getCursorCapsMode(inputType);
        if (caps == 0 && hasPhantomSpace) {
            CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
            if (before != null && before.length() > 0) {
                char last = before.charAt(before.length() - 1);
                if (last == '.' || last == '?' || last == '!') {
                    caps = inputType & (EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);
                }
            }
        }
        return caps;
    }

    /**
     * The n-th word before the cursor, counting the word at the cursor as 1; null when the text
     * there is not a word.
     */
    public String getNthPreviousWord(String separators, int n) {
        CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
        if (before == null) {
            return null;
        }
        String[] words = splitWords(before.toString(), separators);
        if (words.length < n) {
            return null;
        }
        String word = words[words.length - n];
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        if (n == 1 && before.length() > 0 && separators.indexOf(before.charAt(before.length() - 1)) >= 0) {
            return null;
        }
        return word;
    }

    private static String[] splitWords(String text, String separators) {
        StringBuilder pattern = new StringBuilder("[");
        for (int i = 0; i < separators.length(); i++) {
            char c = separators.charAt(i);
            if ("\\[]^-&".indexOf(c) >= 0) {
                pattern.append('\\');
            }
            pattern.append(c);
        }
        pattern.append("\\s]+");
        return text.split(pattern.toString());
    }

    public TextRange getWordRangeAtCursor(TypingSettings settings, int localeId) {
        CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
        CharSequence after = getTextAfterCursor(LOOKBACK, 0);
        if (before == null || after == null) {
            return null;
        }
        int start = before.length();
        while (start > 0) {
            int cp = Character.codePointBefore(before, start);
            if (!settings.isWordCodePoint(cp)) {
                break;
            }
            start -= Character.charCount(cp);
        }
        int end = 0;
        while (end < after.length()) {
            int cp = Character.codePointAt(after, end);
            if (!settings.isWordCodePoint(cp)) {
                break;
            }
            end += Character.charCount(cp);
        }
        String word = before.subSequence(start, before.length()).toString() + after.subSequence(0, end);
        int cursor = before.length() - start;
        return new TextRange(word, 0, word.length(), cursor, false);
    }

    public CharSequence getWordBeforeCursor(TypingSettings settings, int localeId) {
        TextRange range = getWordRangeAtCursor(settings, localeId);
        if (range == null || range.getLengthAfterCursor() > 0 || range.getLengthBeforeCursor() == 0) {
            return null;
        }
        return range.word.subSequence(0, range.getLengthBeforeCursor());
    }

    public boolean isCursorTouchingWord(TypingSettings settings) {
        int before = getCodePointBeforeCursor();
        int after = getCodePointAfterCursor();
        return (before != -1 && settings.isWordCodePoint(before) && !settings.isWordConnector(before))
                || (after != -1 && settings.isWordCodePoint(after) && !settings.isWordConnector(after));
    }

    public boolean isCursorFollowedByWordCharacter(boolean checkLetter, int languageCode) {
        int after = getCodePointAfterCursor();
        if (after == -1) {
            return false;
        }
        return checkLetter ? Character.isLetter(after) : !Character.isWhitespace(after);
    }

    /** True when the text before the cursor ends in something like a web address. */
    public boolean textBeforeCursorLooksLikeUrl() {
        CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
        if (before == null) {
            return false;
        }
        String text = before.toString();
        int space = Math.max(text.lastIndexOf(' '), text.lastIndexOf('\n'));
        String last = text.substring(space + 1);
        return last.startsWith("http") || last.startsWith("www.") || last.contains("://")
                || (last.indexOf('.') > 0 && last.indexOf('.') < last.length() - 1 && !last.endsWith("."));
    }
}
