package com.nordelor.keyboard.preferences.dialog;

/**
 * The row that opened a choice dialog: told of a confirmed choice (the text to show and the value
 * or checked states) and of a pick made without closing.
 */
public interface DialogHost {

    boolean onDialogConfirm(Object data, Object summaryObj);

    boolean onDialogClose(Object value);
}
