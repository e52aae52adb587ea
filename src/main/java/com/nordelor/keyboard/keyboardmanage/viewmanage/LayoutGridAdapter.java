/*
 * Feeds a ListView one row per group of columns layout cells, so getCount is the row count rather
 * than the item count. The row height and the top offset used by TOPMAGIN cells are fixed once in
 * the constructor from the keyboard height. getView binds each cell of a row to its LayoutTypeData
 * and hides cells past the end of the list.
 */
package com.nordelor.keyboard.keyboardmanage.viewmanage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class LayoutGridAdapter extends BaseAdapter {
    private List<LayoutTypeData> layouts;
    private LanguageSelector.SelectionListener listener;
    protected LayoutInflater inflater;
    private int columns = 2;
    private int rowHeight = 0;
    private boolean compact;
    private int topOffset;
    private int cachedTextLimit = 0;

    public LayoutGridAdapter(LayoutTypeList columnLayout, LanguageSelector.SelectionListener listener, boolean compacted) {
        layouts = columnLayout.getLayouts();
        this.listener = listener;
        compact = compacted;
        inflater = LayoutInflater.from(CoolKeyboardApplication.getAppContext());
        columns = columnLayout.getColumns();
        computeRowLayout();
    }

    /**
     * One row fills the keyboard height and two rows split it. With more rows, each row wraps its
     * content: topOffset centers three background heights when they fit together with the top
     * margin, and otherwise equals the margin. Example: keyboard 600, background 120 times 3 =
     * 360, margin 40; 400 is under 600, so topOffset is (600 - 360) / 2 = 120.
     */
    private void computeRowLayout(){
        int topMargin = CoolKeyboardApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.language_top_margin);
        int bgHeight = CoolKeyboardApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.language_bg_height) * 3;
        int height = topMargin + bgHeight;
        int count = getCount();

        KeyboardSize keyboardLayout = ThemeScale.getKeyboardLayout(CoolKeyboardApplication.getAppContext());

        if(count == 1){
            rowHeight = keyboardLayout.height;
        } else if(count == 2){
            rowHeight = keyboardLayout.height / 2;
        } else if(height < keyboardLayout.height){
            rowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            topOffset = (keyboardLayout.height - bgHeight) / 2;
        } else {
            rowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            topOffset = topMargin;
        }
    }

    @Override
    public int getCount() {
        int size = layouts != null ? layouts.size() : 0;
        int rows = size % columns == 0 ? size / columns : size / columns + 1;
        return rows;
    }

    @Override
    public Object getItem(int position) {
        return layouts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent, so row params with the computed row height are set here.
            // A recycled row keeps the params it was created with.
            view = inflater.inflate(R.layout.keyboardtype_item_layout, null);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
        }
        ViewGroup viewGroup = view.findViewById(R.id.rootView);
        int count = ((ViewGroup) view).getChildCount();
        for (int i = 0; i < this.columns; i++) {
            int index = this.columns * position + i;
            // 超出列表的格子使用最后一项绑定，随后隐藏。
            int realIndex = index;
            if (realIndex >= layouts.size()) {
                realIndex = layouts.size() - 1;
            }
            KeyboardItemViewLayout itemViewLayout = (KeyboardItemViewLayout) viewGroup
                    .getChildAt(i);
            itemViewLayout.bind(layouts.get(realIndex), 0, listener, topOffset, compact, getTextLimit());
            if (index < layouts.size()
                    && layouts.get(realIndex).layoutType != LayoutTypeData.TYPE_EMPTY) {
                itemViewLayout.bind(layouts.get(realIndex), 0, listener, topOffset, compact, getTextLimit());
            } else {
                // With a single row, spare cells collapse. Otherwise they stay invisible so the
                // last row's cells line up with the rows above.
                if(getCount() == 1){
                    itemViewLayout.setVisibility(View.GONE);
                } else{
                    itemViewLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Cells the row layout holds beyond the column count are collapsed.
        for (int j = this.columns; j < count; j++) {
            ((KeyboardItemViewLayout) viewGroup.getChildAt(j)).setVisibility(View.GONE);

        }
        return view;
    }

    /**
     * Takes the smallest text size over all names and caches it. A name longer than 6 characters
     * gives 9 in compact mode or 12 otherwise; a shorter one gives 12 or 15. With no layouts the
     * result is 100.
     */
    private int getTextLimit(){
        if(cachedTextLimit != 0){
            return cachedTextLimit;
        }
        int textLimit = 100;
        for (LayoutTypeData data : layouts) {
            int length = data.keyboardItem.displayName.length();
            int newTextLimit = length > 6 ? compact ? 9 : 12 : compact ? 12 : 15;
            textLimit = Math.min(textLimit, newTextLimit);
        }
        cachedTextLimit = textLimit;
        return textLimit;
    }
}
