/*
 * Wraps the input connection that the CoolKeyboard service currently holds. Each call fetches the
 * connection anew, and when there is none the call does nothing and returns false, null or 0. The
 * class also tracks how deeply batch edits are nested and the length of the text it last set
 * composing; commit and finish calls reset that length to 0. The latest instance is kept
 * statically for code that has no reference to it.
 */
package com.nordelor.keyboard.input.inputmethod.connection;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.nordelor.keyboard.CoolKeyboard;

/**
 * The keyboard's way into the editor: the calls go to the service's current input connection,
 * and are dropped while there is none. It remembers the length of the text it has set composing.
 */
public class EditorConnection {
    /** Mode of the connection of Latin input, which keeps word caches ({@link com.nordelor.keyboard.input.inputmethod.latin.LatinInputHandler}). */
    public static final int MODE_COMPACT = 1;
    /** Mode of the plain connection of the other input methods. */
    public static final int MODE_STANDARD = 2;

    /**
     * Set by each constructor call, so the last one built wins.
     */
    private static EditorConnection instance;

    protected final CoolKeyboard keyboard;
    private int mode;
    protected int batchLevel;
    protected int composingLength;

    /**
     * The mode is either MODE_COMPACT or MODE_STANDARD and can be changed later with setMode.
     */
    public EditorConnection(CoolKeyboard keyboard, int mode) {
        this.keyboard = keyboard;
        this.mode = mode;
        instance = this;
    }

    /** The connection last made by the keyboard service. */
    public static EditorConnection getInstance() {
        return instance;
    }

    public boolean isCompactMode() {
        return mode == MODE_COMPACT;
    }

    public boolean isStandardMode() {
        return mode == MODE_STANDARD;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    protected InputConnection connection() {
        return keyboard.getCurrentInputConnection();
    }

    public void beginBatchEdit() {
        InputConnection ic = connection();
        // The level counts even when no connection is present, so begin and end calls still pair
        // up.
        batchLevel++;
        if (ic != null) {
            ic.beginBatchEdit();
        }
    }

    public void endBatchEdit() {
        InputConnection ic = connection();
        // The level never goes below zero, so an extra endBatchEdit does not disturb the count; it
        // still reaches the editor if one is connected.
        if (batchLevel > 0) {
            batchLevel--;
        }
        if (ic != null) {
            ic.endBatchEdit();
        }
    }

    public boolean commitText(CharSequence text, int newCursorPosition) {
        InputConnection ic = connection();
        // The count resets before the editor is called, so it reads 0 even when no connection
        // takes the text.
        composingLength = 0;
        return ic != null && ic.commitText(text, newCursorPosition);
    }

    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        InputConnection ic = connection();
        // For example, setting "abc" records 3, and null records 0.
        composingLength = text == null ? 0 : text.length();
        return ic != null && ic.setComposingText(text, newCursorPosition);
    }

    /** Leaves the composing text in the editor as it is. */
    public boolean commitComposing() {
        return finishComposingText();
    }

    public boolean finishComposingText() {
        InputConnection ic = connection();
        composingLength = 0;
        return ic != null && ic.finishComposingText();
    }

    public int getComposingLength() {
        return composingLength;
    }

    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        InputConnection ic = connection();
        return ic != null && ic.deleteSurroundingText(beforeLength, afterLength);
    }

    public CharSequence getTextBeforeCursor(int n, int flags) {
        InputConnection ic = connection();
        // Text reads return null without a connection, so callers get null here rather than an
        // empty string.
        return ic != null ? ic.getTextBeforeCursor(n, flags) : null;
    }

    public CharSequence getTextAfterCursor(int n, int flags) {
        InputConnection ic = connection();
        return ic != null ? ic.getTextAfterCursor(n, flags) : null;
    }

    public CharSequence getSelectedText(int flags) {
        InputConnection ic = connection();
        return ic != null ? ic.getSelectedText(flags) : null;
    }

    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        InputConnection ic = connection();
        return ic != null ? ic.getExtractedText(request, flags) : null;
    }

    public boolean performContextMenuAction(int id) {
        InputConnection ic = connection();
        return ic != null && ic.performContextMenuAction(id);
    }

    public boolean performEditorAction(int actionId) {
        InputConnection ic = connection();
        return ic != null && ic.performEditorAction(actionId);
    }

    public boolean setSelection(int start, int end) {
        InputConnection ic = connection();
        return ic != null && ic.setSelection(start, end);
    }

    public boolean setComposingRegion(int start, int end) {
        InputConnection ic = connection();
        // For example, a region from 4 to 9 records 5, and a region with end before start records
        // 0.
        composingLength = Math.max(0, end - start);
        return ic != null && ic.setComposingRegion(start, end);
    }

    public boolean sendKeyEvent(KeyEvent event) {
        InputConnection ic = connection();
        return ic != null && ic.sendKeyEvent(event);
    }

    /** Sends a key down and up of the key code. */
    public void sendKey(int keyCode) {
        long now = SystemClock.uptimeMillis();
        // The down and up events share the down time, and the up event takes a later event time.
        // The flags mark both events as coming from a soft keyboard and keep the editor in touch
        // mode.
        sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, KeyEvent.KEYCODE_UNKNOWN, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        sendKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0, 0,
                KeyEvent.KEYCODE_UNKNOWN, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    public int getCursorCapsMode(int reqModes) {
        InputConnection ic = connection();
        // Without a connection, no caps mode is reported.
        return ic != null ? ic.getCursorCapsMode(reqModes) : 0;
    }
}
