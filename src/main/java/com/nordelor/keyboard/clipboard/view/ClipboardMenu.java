/*
 * Action menu for one clipboard entry that serves as the content of its own PopupWindow. Inflation
 * creates the popup, wires the pin item, the delete item and the background to this click handler,
 * and applies the popup settings. bindEntry must run before a click, because onClick reads the
 * bound entry. Each action calls MenuListener and then closes the popup.
 */
package com.nordelor.keyboard.clipboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordelor.keyboard.clipboard.data.ClipboardStore.ClipItem;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

public class ClipboardMenu extends FrameLayout implements View.OnClickListener {
    private PopupWindow  popupWindow;
    private ClipItem     entry;
    private MenuListener listener;
    private TextView     stickyItem;
    private TextView     deleteItem;

    public ClipboardMenu(Context context) {
        super(context);
    }

    public ClipboardMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created before setupPopup, which configures it, and before show and dismiss, which use
        // it.
        popupWindow = new PopupWindow();
        bindViews();
        setupPopup();
    }

    public void bindEntry(ClipItem item) {
        entry = item;
        // The label is set on every bind because the menu instance is reused for different
        // entries.
        stickyItem.setText(getContext().getResources().getText(R.string.pop_clipboard_menu_sticky_on_top));
        if (entry.isSticky()) {
            stickyItem.setText(getContext().getResources().getText(R.string.pop_clipboard_menu_remove_from_top));
        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        stickyItem = (TextView) findViewById(R.id.sticky_item);
        stickyItem.setOnClickListener(this);
        deleteItem = (TextView) findViewById(R.id.delete_item);
        deleteItem.setOnClickListener(this);
        // A tap on the background reaches the default branch of onClick, which only closes the
        // popup.
        findViewById(R.id.clipboard_popup_bg).setOnClickListener(this);
    }


    public void setupPopup() {
        popupWindow.setContentView(this);
        // Not focusable, so the popup does not take input focus, while touches inside and outside
        // it are still delivered.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        KeyboardSize keyboardSize = ThemeScale.getKeyboardLayout(getContext());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is the keyboard height less 50dp; for a keyboard 800px tall at density 2 that is
        // 800 - 100 = 700px.
        popupWindow.setHeight(keyboardSize.height - ScreenUtil.dpToPx(50.0F));

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

    }

    public void show(View anchor) {
        if (popupWindow != null) {
            // Acts as a toggle: a call while the popup is showing closes it instead of showing it
            // again.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(anchor);
            }
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public boolean dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every tap here is ignored, including the background tap that would
        // close the popup.
        if (listener != null && v != null) {
            int id = v.getId();
            switch (id) {
                case R.id.sticky_item:
                    // The sticky state is read at tap time to choose between unpin and pin.
                    if (entry.isSticky()) {
                        listener.onUnpin(entry);
                    } else {
                        listener.onPin(entry);
                    }
                    dismiss();
                    break;
                case R.id.delete_item:
                    listener.onDelete(entry);
                    dismiss();
                    break;
                default:
                    dismiss();
            }
        }
    }

    interface MenuListener {
        void onUnpin(ClipItem entry);

        void onPin(ClipItem entry);

        void onDelete(ClipItem entry);
    }
}
