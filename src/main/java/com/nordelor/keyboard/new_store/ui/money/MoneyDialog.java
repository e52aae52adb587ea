package com.nordelor.keyboard.new_store.ui.money;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog shown over the money tab; the tab dismisses it when it goes away.
 */
public class MoneyDialog extends Dialog {

    public MoneyDialog(Context context) {
        super(context);
    }
}
