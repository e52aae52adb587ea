package com.nordelor.keyboard.input.inputmethod.latin;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * What the field being typed in allows: whether spaces are added automatically, whether it wants
 * suggestions, whether it is the keyboard's own field.
 */
public class InputState {
    public final int inputType;
    public final int inputMode;
    /** Spaces may be added automatically after a picked word (not in addresses, passwords, ...). */
    public final boolean started;
    /** The field shows its text mirrored (right to left). */
    public final boolean fullScreen;
    private final boolean suggestionsWanted;
    private final String packageName;

    public InputState(EditorInfo editorInfo, int inputMode, String ownPackageName) {
        this.inputType = editorInfo != null ? editorInfo.inputType : InputType.TYPE_NULL;
        this.inputMode = inputMode;
        this.packageName = editorInfo != null ? editorInfo.packageName : null;
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        boolean text = inputClass == InputType.TYPE_CLASS_TEXT;
        boolean special = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI;
        this.started = text && !special;
        this.suggestionsWanted = text && !special && (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0;
        this.fullScreen = editorInfo != null && ownPackageName != null && ownPackageName.equals(editorInfo.packageName)
                && (editorInfo.imeOptions & EditorInfo.IME_FLAG_FORCE_ASCII) != 0;
    }

    public boolean isTypeNull() {
        return inputType == InputType.TYPE_NULL;
    }

    /** The field wants the suggestion strip. */
    public boolean isVisible() {
        return suggestionsWanted;
    }

    /** True when another field is of the same type and in the same app. */
    public boolean accepts(EditorInfo editorInfo) {
        return editorInfo != null && editorInfo.inputType == inputType
                && (packageName == null ? editorInfo.packageName == null : packageName.equals(editorInfo.packageName));
    }
}
