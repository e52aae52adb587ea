package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The base of the store's popups: the context they show in and the window that shows them. A
 * popup takes the key events of its content (View.OnKeyListener).
 */
public abstract class PopupBase implements View.OnKeyListener {

    protected Context context;
    protected PopupWindow popupWindow;

    public abstract void dismiss();

    public abstract boolean isShowing();

    public boolean isMenuShowing() {
        return isShowing();
    }

    public void dismissMenu() {
        dismiss();
    }
}
