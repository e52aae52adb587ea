/*
 * Adapter that feeds a list of language names to a list view and highlights one selected row.
 * updateItems copies the names and reloads pixel row height and text size for phone or pad
 * layouts. getView reuses recycled rows through a ViewHolder and restyles every row on each bind,
 * since recycled rows keep their old state. Neither updateItems nor setSelectedIndex notifies the
 * list view, so callers have to trigger the redraw themselves.
 */
package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言选择列表的适配器
 */
public class LanguageSelectAdapter extends BaseAdapter {

    // 字符数据
    private List<CharSequence> items = new ArrayList<CharSequence>();

    // 选择框显示的条目高度 px
    private int itemHeight;

    // 选择框显示的条目字体大小 px
    private int itemTextSize;

    // 当前选择的项
    private int selectedIndex;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder tag; only a fresh row is inflated and
        // tagged.
        View view = convertView;
        ViewHolder holder = null;
        if (null == view) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.language_select_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.languageString);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TextView textview = holder.textView;
        textview.setText(items.get(position));
        // Height and text size are set on every bind because both depend on the phone/pad mode
        // chosen by the last updateItems call. Both are pixel values, hence COMPLEX_UNIT_PX.
        textview.getLayoutParams().height = itemHeight;
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);

        // 选择文字改变颜色处理
        if (position == selectedIndex) {
            // Both branches set color, padding and selected state. The other branch also clears
            // pressed, so a recycled row does not keep a stale highlight.
            textview.setTextColor(textview.getResources().getColor(
                    R.color.language_item_selected));
            textview.setSelected(true);
            textview.setPadding(ScreenUtil.dpToPx(10), 0, 0, 0);
        } else {
            textview.setTextColor(textview.getResources().getColor(
                    R.color.language_item_textcolor_default));
            textview.setPadding(ScreenUtil.dpToPx(10), 0, 0, 0);
            textview.setSelected(false);
            textview.setPressed(false);
        }

        return view;
    }

    /**
     * Sizes are loaded before the copy. The caller's list is copied into the adapter's own list,
     * so later changes to it do not affect the adapter.
     */
    public void updateItems(List<CharSequence> items, boolean isPhoneMode) {
        loadItemSizes(isPhoneMode);
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * selectedIndex defaults to 0, so the first row is highlighted until this is called.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * [根据手机与pad的不同切换大小显示]
     *
     * @param isPhoneMode
     */
    private void loadItemSizes(boolean isPhoneMode) {
        // The application context is used, so the dimensions do not depend on any particular
        // view's context.
        Context context = CoolKeyboardApplication.getInstance()
                .getApplicationContext();

        if (isPhoneMode) {
            itemHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.language_changed_listview_item_height);
            itemTextSize = context.getResources().getDimensionPixelSize(
                    R.dimen.language_changed_listview_item_text_size);
        } else {
            itemHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.pad_language_changed_listview_item_height);
            itemTextSize = context.getResources().getDimensionPixelSize(
                    R.dimen.pad_language_changed_listview_item_text_size);
        }
    }

    static class ViewHolder {
        TextView textView;
    }

}
