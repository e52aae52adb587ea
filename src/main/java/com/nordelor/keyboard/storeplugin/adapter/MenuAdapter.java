package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;

/**
 * The entries of a store menu popup: each entry is a string resource, shown as its text, and its
 * view's id is that resource id (the menu's click listeners switch on it). The entry at the
 * selected index (the page now shown) is marked.
 */
public class MenuAdapter extends BaseAdapter {

    private final Context context;
    private int[] ids = new int[0];
    private int selectedIndex = -1;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void updateData(int[] ids, int index) {
        this.ids = ids != null ? ids : new int[0];
        this.selectedIndex = index;
    }

    @Override
    public int getCount() {
        return ids.length;
    }

    @Override
    public Object getItem(int position) {
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        return ids[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createView();
        view.setId(ids[position]);
        view.setText(ids[position]);
        view.setSelected(position == selectedIndex);
        view.setTextColor(context.getResources().getColor(position == selectedIndex
                ? R.color.plugin_menu_text_selected : R.color.plugin_menu_text));
        return view;
    }

    private TextView createView() {
        TextView view = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.plugin_list_item_padding_left);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.plugin_menu_text_size));
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
