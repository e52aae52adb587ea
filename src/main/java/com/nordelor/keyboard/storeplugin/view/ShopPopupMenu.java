/*
 * Shows the store's plugin menu as a popup of fixed width, placed just below the status bar, and
 * mirrors it to the right edge for right-to-left languages. A menu-key release over its list
 * closes it. The context is kept because showMenu casts it to an Activity to read the window frame
 * and the display width, so the menu must be built with an Activity.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.nordelor.keyboard.common.util.AppUtils;
import com.lezhuan.luckykeyboard.R;

public class ShopPopupMenu extends MenuPopup {

	private Context context;

    public ShopPopupMenu(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// A menu-key release on the list closes an open menu; every other key passes through.
    	if(v == this.menuList && keyCode == KeyEvent.KEYCODE_MENU) {
    		if(event.getAction() == KeyEvent.ACTION_UP) {
    			if(isMenuShowing()) {
    				dismissMenu();
    				return true;
    			}
    		}
    	}
        return false;
    }

    public void showMenu(int marginHorizontal, View anchor) {
        // Nothing is shown when the adapter has no entries.
        if(menuAdapter.isEmpty()) {
            return;
        }

        Rect outRect = new Rect();
        Window window = ((Activity)context).getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(outRect);
        // The top of the visible window frame is the status bar height. The menu starts below it,
        // with the list item left padding added as extra vertical offset.
        int statusBarHeight = outRect.top;
        int width = context.getResources().getDimensionPixelSize(R.dimen.plugin_menu_width);
        int offset = context.getResources().getDimensionPixelSize(R.dimen.plugin_list_item_padding_left);
        // right-to-left languages: mirror the menu to the other side of the screen
        if (AppUtils.getLanguage().toUpperCase().equals("AR")
                || AppUtils.getLanguage().toUpperCase().equals("UR")
                || AppUtils.getLanguage().toUpperCase().equals("IW")
                || AppUtils.getLanguage().toUpperCase().equals("FA")) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Mirrors the left-side x position. For example, a 1080 px wide screen, a 400 px menu
            // and a 20 px margin give x = 660, which leaves the same 20 px gap on the right.
            show(anchor, metrics.widthPixels - width - marginHorizontal, statusBarHeight + offset, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            show(anchor, marginHorizontal, statusBarHeight + offset, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
