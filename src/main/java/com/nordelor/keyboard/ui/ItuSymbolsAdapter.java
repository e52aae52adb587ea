/*
 * Supplies a paged grid of symbol buttons for the ITU symbols panel, three symbols per list row.
 * loadGroups builds an ordered list of groups. It puts one group first for each saved keyboard
 * language that has its own symbol array, then adds the fixed groups named in a resource list. It
 * returns the group to start on. selectGroup picks a group's symbols, and getView lays them out
 * three at a time. applyTheme and setKeyStyle must run before rows are drawn, because getView
 * reads the theme, colour, typeface and alpha they set. Touches on a symbol button can send one
 * delete key before the first commit, and deleteSent tracks this until setDeleteSent resets it.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

public class ItuSymbolsAdapter extends BaseAdapter implements View.OnTouchListener {
	
    /**
     * The position of an id in this array is also the column of the symbol that the button shows
     * in its row.
     */
    public static final int[] buttonIds = { R.id.ItuSymbols_button1,
            R.id.ItuSymbols_button2, R.id.ItuSymbols_button3 };

    public static final int buttonCount = buttonIds.length;
    
    
    /**
     * Cached by getCount from the page count of the current symbols.
     */
    private int count = 0;
    
    private LayoutInflater inflater;
    
    private KeyboardManager keyboardManager;
    
    /**
     * Reset to 0 on each selectGroup.
     */
    private int currentPage;
    private String[] currentSymbols;
    
    private LinkedList<SymbolGroup> groups;

    /**
     * Used as the starting text size that fitTextSize shrinks from.
     */
    private int symbolSize;

    private ThemeResourceLoader theme;
    private SymbolsPanel panel;

    private int defaultTextSize = 12;
    private int textColor;
    private Typeface typeface;

    /**
     * Once true, later symbol taps commit without sending another delete, until
     * setDeleteSent(false).
     */
    private boolean deleteSent;
    
    public ItuSymbolsAdapter(KeyboardManager keyboardManager, SymbolsPanel panel) {
        this.keyboardManager = keyboardManager;
        this.panel = panel;
        inflater = (LayoutInflater) keyboardManager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setSymbolSize(int symbolSize) {
        this.symbolSize = symbolSize;
        Context mContext = keyboardManager.getContext();
        this.symbolSize = (int)(17 * mContext.getResources().getDisplayMetrics().density);
    }
    
    /**
     * For example, with saved keyboards whose languages give two symbol groups and a current
     * language that matches neither, the method returns 2, which is the first fixed group.
     */
    public int loadGroups(Locale currentLanguage) {
        groups = new LinkedList<SymbolGroup>();

        Set<String> usedSymbols = new HashSet<String>();
        Resources res = keyboardManager.getContext().getResources();

        String[] groupOrder = res.getStringArray(R.array.itu_symbols_list);
        int index = -1;
        int counter = 0;

        // Language groups are added in the order of the saved keyboards, and only when a symbol
        // array resource exists for the language code.
        for (KeyboardLanguage keyboard : KeyboardStateManager.getInstance(keyboardManager.getContext()).loadSavedKeyboards(keyboardManager.getContext())) {
            Locale definiteLocale = keyboard.getLocale();
            // resource type 7 looks up array resources
            int resId = ResourceUtils.getResourceIdByType(keyboardManager.getContext(), "itu_symbols_"+definiteLocale.getLanguage(), 7);
            if (resId != 0) {
                // Two keyboards that share a language code, such as two regional variants, give a
                // single group.
                if (!usedSymbols.contains(definiteLocale.getLanguage())) {
                    usedSymbols.add(definiteLocale.getLanguage());
                    SymbolGroup group = new SymbolGroup(definiteLocale.getDisplayLanguage(definiteLocale),
                            res.getStringArray(resId));
                    groups.add(group);
                    if (definiteLocale.getLanguage().equals(currentLanguage.getLanguage())) {
                        index = counter;
                    }
                    counter++;
                }
            }
        }
        usedSymbols.clear();
        // When no language group matches, counter equals the number of language groups, so the
        // index points at the first fixed group.
        if (-1 == index) {
            index = counter;
        }

        String name, symbolName;
        // Each fixed group's label comes from the string resource named after the group plus
        // "_label", and its symbols come from the array of the same name.
        for (int i = 0; i < groupOrder.length; i++) {
            name = groupOrder[i];
            symbolName = name + "_label";
            SymbolGroup group = new SymbolGroup(ResourceUtils.getStringByName(keyboardManager.getContext(), symbolName),
                    res.getStringArray(ResourceUtils.getResourceIdByType(keyboardManager.getContext(), name, 7)));
            groups.add(group);
        }

        return index;
    }
    
    public void selectGroup(int groupIndex) {
        // An index past the end, including the one loadGroups returns when no groups follow the
        // language groups, leaves the selection unchanged.
        if (null == groups || groupIndex >= groups.size()) {
            return;
        }
        currentSymbols = groups.get(groupIndex).symbols;
        keyboardManager.setSymbolGroupIndex(groupIndex);
        currentPage = 0;
        // notifyDataSetInvalidated makes the list rebuild from scratch for the new symbol array.
        this.notifyDataSetInvalidated();
    }

    public ArrayList<String> getGroupLabels() {
        ArrayList<String> titleLabels = new ArrayList<String>();
        for (SymbolGroup group : groups) {
            titleLabels.add(group.label);
        }
        return titleLabels;
    }
    
    private static class SymbolGroup {
        String label;
        String[] symbols;
        
        SymbolGroup(String label, String[] symbols) {
            this.label = label;
            this.symbols = symbols;
        }
    }
    
    /**
     * One list item is one page of up to three symbols.
     */
    @Override
    public int getCount() {
        count = countPages(currentSymbols);
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    int alpha = 255;
    int shadowColor;
    float shadowRadius;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itusymbols_item, null);
            // Rows are one pixel taller than the panel's symbol key.
            int height = panel.symbolKey.height + 1;
            AbsListView.LayoutParams  layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(layoutParams);
        }
        ThemeScale.initSizes(keyboardManager.getContext());
        // The row width for symbols is the smaller screen side minus the left menu and the symbol
        // key, split evenly across the three buttons.
        int minWidth = ResourceUtils.getMinScreenSize(keyboardManager.getContext()) - ThemeScale.leftMenuWidth;
        int width = minWidth - panel.symbolKey.width;
        int keyWidth = width / buttonCount;
        for (int rowItem = 0; rowItem < buttonCount; rowItem++) {
            String s = getSymbol(position, rowItem);
            Button button = (Button) convertView.findViewById(buttonIds[rowItem]);
            button.setTransformationMethod(null);
            if (s != null) {
                button.setTypeface(typeface);
                button.setText(s);
                button.setTextColor(textColor);
                button.setShadowLayer(shadowRadius, 0, 0, shadowColor);
                button.setBackgroundDrawable(theme.getDrawable("itu_btn_keyboard_key", "itu_btn_keyboard_key", false));
                TextPaint textPaint = button.getPaint();
                // Text is shrunk from symbolSize until the trimmed symbol fits in 65% of a key's
                // width, and the pixel result is converted to sp for setTextSize.
                float size = ResourceUtils.fitTextSize(textPaint, symbolSize,(int)(keyWidth * 0.65), s.trim());
                button.setTextSize(ResourceUtils.pxToSp(keyboardManager.getContext(), size));
                button.setOnTouchListener(this);
            } else {
                button.setBackgroundColor(0);
                button.setText(null);
                button.setTextSize(16);
                button.setOnTouchListener(null);
            }
            Drawable drawable = button.getBackground();
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }
        
        return convertView;
    }
    
    public String getSymbol(int position, int rowItem) {
        // Symbols are laid out row-major: position 2, column 1 reads index 2 × 3 + 1 = 7.
        int index = position * buttonCount + rowItem;
        // currentSymbols must already be set by selectGroup before this is called.
        if (index < currentSymbols.length) {
            return currentSymbols[index];
        }
        return null;
    }
    
    public void setKeyStyle(int alpha, float shadowRadius, int shadowColor) {
        // The alpha comes in as a percentage and is converted once here for all rows that getView
        // builds later.
        this.alpha = ThemeScale.alphaFromPercent(alpha);
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
    }

    public void applyTheme(ThemeResourceLoader theme) {
        this.theme = theme;
        textColor = theme.getInt("keyTextColor", "keyTextColor", false);
        typeface = theme.getTypeface();
    }

    public void release() {
        if (null != groups) {
            groups.clear();
            groups = null;
        }
        theme = null;
        keyboardManager = null;
    }

    /**
     * A label that is not found falls back to the first group instead of -1.
     */
    public int indexOfGroup(String label) {
        for (int i = 0; i < groups.size(); i++) {
            if (label.equals(groups.get(i).label)) {
                return i;
            }
        }
        return 0;
    }

    public int countPages(String[] symbols) {
        if (symbols == null || symbols.length == 0) {
            return 0;
        }

        final int symLength = symbols.length;

        // For example, 7 symbols give 7 / 3 = 2 full pages plus 1 for the remainder, which is 3
        // pages; 1 or 2 symbols give 1 page.
        if (symLength < buttonCount && symLength > 0) {
            return 1;
        }

        return symLength / buttonCount + ((symLength % buttonCount != 0) ? 1 : 0);
    }

    public void setDeleteSent(boolean deleteSent) {
        this.deleteSent = deleteSent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof Button) {
            Button btn = (Button)v;
            // Masking the action strips any pointer index bits, so the cases match for every
            // pointer.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    keyboardManager.onKeyPress(-1);
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    /* Ignore the tap while the symbol list is hidden */
                    if (panel.getListView() != null && panel.getListView().getVisibility() != View.VISIBLE) {
                        // Returning false here also skips the commit.
                        return false;
                    }
                    /* Delete first */
                    if (!panel.isLocked() && !deleteSent) {
                        keyboardManager.sendKeyCode(-2);
                        deleteSent = true;
                    }

                    // The committed text is the button's current label, which getView set from the
                    // symbol array.
                    keyboardManager.commitSymbol(btn.getText().toString());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    break;
                default:
                    break;
            }
            // Button touches are always consumed, so the Button's own click handling never runs.
            return true;
        }
        return false;
    }
}
