/*
 * Language and layout picker sized to the keyboard. One list offers languages plus a final more
 * entry; the other shows a grid of layouts built for the current language. setLanguageAdapter
 * caches the widest language row, and onMeasure uses it to resize the language list to that width
 * plus padding, taking the difference out of the layout list. Language clicks go to the
 * SelectionListener, which also supplies the current language that showLayouts passes on.
 */
package com.nordelor.keyboard.keyboardmanage.viewmanage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardItem;
import com.nordelor.keyboard.statistic.GeneralStatistic;
import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

/**
 * 键盘语言选择器。<br>
 * 选择器有个语言列表，供用户选择切换语言。<br>
 * 另有所选语言支持的键盘布局列表。<br>
 */
public class LanguageSelector extends LinearLayout implements AdapterView.OnItemClickListener {
    private ListView languageList;
    private ListView layoutList;
    private int languageWidth;
    private SelectionListener listener;
    /**
     * Extra width beyond the widest language row; replaced by a dimension resource after
     * inflation.
     */
    private int listPadding = 15;

    public LanguageSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listPadding = getResources().getDimensionPixelSize(R.dimen.keyboard_language_listview_padding);
        layoutList = findViewById(R.id.keyboard_layout_list);
        languageList = findViewById(R.id.language_select_list);
        languageList.setOnItemClickListener(this);
        // 取消系统的点击音效。
        languageList.setSoundEffectsEnabled(false);
    }

    public void setLanguageAdapter(BaseAdapter adapter, int selectedPosition) {
        languageList.setAdapter(adapter);
        languageList.setPressed(false);
        languageList.setSelection(selectedPosition);
        // onMeasure reads only this cached value, so changed items need another call to be
        // re-measured.
        languageWidth = measureMaxWidth(languageList);
    }

    /**
     * Measures each row with unspecified specs to get its natural width and returns the largest.
     * Returns 0 for a missing list, a missing adapter or no items. One view is handed back as
     * convertView, so the adapter may refill the same view for every row. Rows without params get
     * wrap-content ones before measuring.
     */
    private int measureMaxWidth(ListView list) {
        if (list == null) {
            return 0;
        }
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        if (adapter == null) {
            return 0;
        }
        View listItem = null;
        int parentWidth = 0;
        int parentHeight = 0;
        parentWidth = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.UNSPECIFIED);
        parentHeight = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int maxWidth = 0;
        for (int itemIndex = 0; itemIndex < count; itemIndex++) {
            listItem = adapter.getView(itemIndex, listItem, list);
            if (listItem.getLayoutParams() == null) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(parentWidth, parentHeight);
            int itemWidth = listItem.getMeasuredWidth();
            maxWidth = Math.max(maxWidth, itemWidth);
        }
        return maxWidth;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            return;
        }
        // The last row is always the more entry. Every other position is passed on as a language
        // index, and its item is read as a String for the statistic.
        if (position != languageList.getCount() - 1) {
            listener.onLanguageSelected(position);//选择语言
            //埋点：进入某种语言状态
            GeneralStatistic.sendLanguageAction((String) languageList.getItemAtPosition(position));
        } else {
            listener.onMoreClicked();
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * An empty current language is used when no listener is set; a new adapter is created on every
     * call.
     */
    public void showLayouts(List<KeyboardItem> types, boolean isPortrait, boolean showInBottom) {
        String currentLanguage = "";
        if (listener != null) {
            currentLanguage = listener.getCurrentLanguage();
        }

        LayoutTypeList layouts = LayoutTypeFactory.create(types, isPortrait, showInBottom, currentLanguage);
        LayoutGridAdapter adapter = new LayoutGridAdapter(layouts, listener, isPortrait);
        layoutList.setAdapter(adapter);
    }

    /**
     * Measures at the exact keyboard size from ThemeScale, whatever the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        KeyboardSize keyboardLayout = ThemeScale.getKeyboardLayout(getContext());
        int width = keyboardLayout.width;
        int height = keyboardLayout.height;
        setMeasuredDimension(width, height);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int languageListNewWidth = 0;
        int languageListWidth = languageList.getMeasuredWidth();
        int widthDiff = languageWidth - languageListWidth;
        // Resizes only when the widest row is wider than the list, or when the list is wider by
        // less than listPadding; both branches set the list to languageWidth plus listPadding. For
        // example, with padding 15, a widest row of 200 in a 180 list gives 215, and a widest row
        // of 170 in a 180 list gives 185. Otherwise the measured widths stand.
        if (widthDiff > 0 || Math.abs(widthDiff) < listPadding) {
            if (widthDiff > 0) {
                languageListNewWidth = languageWidth + listPadding;
            } else {
                int useWidth = listPadding + languageListWidth;
                languageListNewWidth = useWidth - Math.abs(widthDiff);
            }
            int newHeight = languageList.getMeasuredHeight();
            newHeight = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
            int newWidth = MeasureSpec.makeMeasureSpec(languageListNewWidth, MeasureSpec.EXACTLY);
            languageList.measure(newWidth, newHeight);

            int layoutListHeight = layoutList.getMeasuredHeight();
            layoutListHeight = MeasureSpec.makeMeasureSpec(layoutListHeight, MeasureSpec.EXACTLY);

            // The layout list loses the width the language list gained, 35 in the first example
            // above, so the total stays the same. Heights stay as first measured.
            int diff = languageListNewWidth - languageListWidth;
            int layoutListWidth = layoutList.getMeasuredWidth() - diff;
            layoutListWidth = MeasureSpec.makeMeasureSpec(layoutListWidth, MeasureSpec.EXACTLY);
            layoutList.measure(layoutListWidth, layoutListHeight);
        }
    }

    /**
     * Callbacks from the picker: the more entry, a language by its list index, a layout choice,
     * and the current language string used to build the layout grid.
     */
    public interface SelectionListener {
        void onMoreClicked();

        void onLanguageSelected(int languageIndex);

        void onLayoutSelected(KeyboardItem layout);

        String getCurrentLanguage();
    }
}
