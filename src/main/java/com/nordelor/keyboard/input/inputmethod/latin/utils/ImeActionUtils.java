package com.nordelor.keyboard.input.inputmethod.latin.utils;

import android.view.inputmethod.EditorInfo;

/**
 * The action the enter key performs in a field.
 */
public class ImeActionUtils {
    /** The field has an action of its own label. */
    public static final int CUSTOM_ACTION = 256;

    /**
     * The field's action: {@link #CUSTOM_ACTION} when it has its own label, EditorInfo.IME_ACTION_NONE
     * (1) when enter must not run an action, else the action of its options.
     */
    public static int getActionId(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            return CUSTOM_ACTION;
        }
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }
}
