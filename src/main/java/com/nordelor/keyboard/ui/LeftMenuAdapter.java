/*
 * Feeds the keyboard's left-side menu list, one button per string item, padded to a minimum row
 * count. setItems replaces the items only when they differ, clears any selection, scrolls back to
 * the top and keeps a copy of the items made while the keyboard is shown. getView styles each row
 * from state set beforehand by the theme setters and setShadowStyle. It draws the selected row
 * with its own background and no touch handling. Touching any other row forwards its position and
 * text to the keyboard manager. Selection is kept per adapter and also in a static field shared
 * across instances.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter implements View.OnTouchListener{

    private Context context;
    private LeftMenuController callback;
    private LayoutInflater inflater;
    private Typeface typeface;
    private ArrayList<String> items;
    /**
     * Updated only while the keyboard is shown, so it holds the last item list seen during that
     * time.
     */
    private ArrayList<String> cachedItems;
    private int textColor;

    /**
     * -1 means no row is selected.
     */
    int selection = -1;
    /**
     * Static, so every adapter instance sees the same value; it is written only when the menu is
     * available.
     */
    static int sharedSelection = -1;

    private float longTextSize;
    private float shortTextSize;
    /**
     * Chosen while position 0 is bound and then reused for the rows bound after it.
     */
    private float currentTextSize;
    private Drawable itemBackground;
    private Drawable normalBackground = null;
    private Drawable selectedBackground = null;

    int alpha = 255;
    int shadowColor;
    float shadowRadius;

    public LeftMenuAdapter(Context context, LeftMenuController callback) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.callback = callback;
        this.longTextSize = LayoutModeManager.getCurrent().getLeftMenuLongTextSize(context);
        this.shortTextSize = LayoutModeManager.getCurrent().getLeftMenuTextSize(context);
        this.currentTextSize = shortTextSize;
        this.items = new ArrayList<String>();
        this.cachedItems = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        // The list always has at least 4 rows; rows past the items get a null label and a disabled
        // button.
        if (items == null) {
            return 0;
        }
        int count = items.size();
        return count < 4 ? 4 : count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeftMenuHolder holder = null;
        View itemView = null;
        if (convertView == null) {
            holder = new LeftMenuHolder();
            itemView = inflater.inflate(R.layout.leftmenu_list_item, null);
            holder.frame = (FrameLayout) itemView.findViewById(R.id.left_menu_frame);
            holder.button = (Button) holder.frame.findViewById(R.id.left_menu_btn);
            holder.button.setTransformationMethod(null);
            ThemeScale.initSizes(context);
            // Row size comes from ThemeScale, and initSizes must run before its sizes are read.
            AbsListView.LayoutParams  layoutParams = new AbsListView.LayoutParams(ThemeScale.leftMenuWidth, ThemeScale.leftMenuKeyHeight);
            holder.frame.setLayoutParams(layoutParams);
            holder.frame.setBackgroundDrawable(itemBackground);
            itemView.setTag(holder);
        } else {
            holder = (LeftMenuHolder) convertView.getTag();
            itemView = convertView;
        }
        Drawable bg = holder.frame.getBackground();
        if (bg != null) {
            // The frame uses the inverse of the button alpha: with alpha 200, the frame gets 55.
            bg.setAlpha(255 - alpha);
        }

        String s = null;
        if (position < items.size() && position >= 0) {
            s = items.get(position);
        }
        boolean shouldEnabled = s != null;
        if (holder.button.isEnabled() != shouldEnabled) {
            holder.button.setEnabled(shouldEnabled);
        }

        // A first item longer than four characters switches the whole list to the long-text size.
        if (position == 0 && s != null) {
            currentTextSize = s.length() > 4 ? longTextSize : shortTextSize;
        }
        if (currentTextSize != holder.button.getTextSize()) {
            holder.button.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        }
        // The selected row has its background forced to full opacity and loses its touch listener,
        // so tapping it again does nothing.
        if (position == selection) {
            holder.button.setBackgroundDrawable(selectedBackground);
            Drawable d = holder.button.getBackground();
            if (d != null) {
                d.setAlpha(255);
            }
            holder.button.setOnTouchListener(null);
        } else {
            if (holder.button.getBackground() != normalBackground) {
                holder.button.setBackgroundDrawable(normalBackground);
            }
            Drawable d = holder.button.getBackground();
            if (d != null) {
                d.setAlpha(alpha);
            }
            holder.button.setOnTouchListener(this);
        }
        if (holder.button.getCurrentTextColor() != textColor) {
            holder.button.setTextColor(textColor);
        }
        holder.button.setTypeface(typeface);
        holder.button.setText(s);
        // The position is stored on the button so onTouch can report which row was tapped.
        holder.button.setTag(position);
        holder.button.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        return itemView;
    }

    public void setItems(ArrayList<String> newItems) {
        // The footer is updated on every call, even when the items are null or unchanged.
        callback.updateFooterVisibility();
        // A null list clears only the cached copy and leaves the shown items as they are.
        if (newItems == null) {
            cachedItems.clear();
            return;
        }
        if (callback.isKeyboardShown()) {
            cachedItems.clear();
            cachedItems.addAll(newItems);
        }

        // ArrayList.equals compares elements in order, so an identical list causes no redraw and
        // keeps the current selection.
        if (items != null && !items.equals(newItems)) {
            items.clear();
            items.addAll(newItems);
            clearSelection();
            notifyDataSetChanged();
            isMenuAvailable(callback.getKeyboardManager());
            final ListView listView = callback.getListView();
            if (null != listView) {
                // The selection saved by the candidate table is dropped because it refers to the
                // old items.
                if (CandidateTableContainer.savedSelection != -1) {
                    CandidateTableContainer.savedSelection = -1;
                }
                // Posting delays the scroll until the list has applied the change from
                // notifyDataSetChanged.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getAdapter() != null) {
                            listView.setSelection(0);
                        }
                    }
                });
            }
        }
    }

    public void setShadowStyle(int alpha, float shadowRadius, int shadowColor) {
        this.alpha = ThemeScale.alphaFromPercent(alpha);
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;

    }

    public void setSelectedPosition(int position) {
        selection = position;
        // The shared selection changes only outside symbol, handwriting, number and English modes;
        // the instance selection always changes.
        if (isMenuAvailable(callback.getKeyboardManager())) {
            sharedSelection = position;
        }
        notifyDataSetChanged();
    }

    public void refresh() {
    }

    public void clearSelection() {
        selection = -1;
        sharedSelection = -1;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setNormalBackground(Drawable normalBackground) {
        this.normalBackground = normalBackground;
    }

    public void setSelectedBackground(Drawable selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setItemBackground(Drawable itemBackground) {
        this.itemBackground = itemBackground;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setLongTextSize(float longTextSize) {
        this.longTextSize = longTextSize;
    }

    public void setShortTextSize(float shortTextSize) {
        this.shortTextSize = shortTextSize;
    }

    /**
     * False when there is no manager.
     */
    public static boolean isMenuAvailable(KeyboardManager keyboardManager) {
        return keyboardManager != null && !(keyboardManager.isSymbolMode()
                || keyboardManager.isHandWriteMode() || keyboardManager.isNumberMode()
                || keyboardManager.isEnglishMode());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof Button) {
            Button btn = (Button)v;
            // The button shows the selected background while pressed and goes back to the normal
            // one on release or cancel.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    callback.getKeyboardManager().onKeyPress(-1);
                    btn.setBackgroundDrawable(selectedBackground);
                    break;
                case MotionEvent.ACTION_UP:
                    // The click is reported on ACTION_UP with the row tag set in getView.
                    callback.getKeyboardManager().onLeftMenuItemClick((Integer) btn.getTag(), btn.getText().toString());
                    btn.setBackgroundDrawable(normalBackground);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    btn.setBackgroundDrawable(normalBackground);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    public class LeftMenuHolder {
        public FrameLayout frame;
        public Button button;
    }

    /** Lets go of the items; the adapter shows nothing after this. */
    public void destroy() {
        items.clear();
        cachedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect the adapter's cache.
     */
    public ArrayList<String> getCachedItems() {
        return cachedItems;
    }

}
