package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ListView;

/**
 * The list of a menu popup. A popup window without a background hands its key events to its
 * content, so the list closes its popup on back.
 */
public class MenuListView extends ListView {

    private PopupBase popup;

    public MenuListView(Context context) {
        super(context);
    }

    public void setPopup(PopupBase popup) {
        this.popup = popup;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (popup != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
