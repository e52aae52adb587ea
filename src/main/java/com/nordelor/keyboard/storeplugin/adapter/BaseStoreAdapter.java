package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the store's list adapters: the items, the list they show in, how many columns a row
 * has and the ratio of an item's picture. A view whose tag is a store item opens that item when
 * clicked. The margins pad each row.
 */
public abstract class BaseStoreAdapter<T> extends BaseAdapter implements View.OnClickListener {

    /** The item labels by the item's label type (0: none; then hot, new, paid). */
    public static final int[] LABEL_ICONS = {0, R.drawable.store_label_hot, R.drawable.store_label_new,
            R.drawable.store_label_paid};

    protected final Context adapterContext;
    protected final LayoutInflater inflater;
    protected final ListView listView;
    protected List<T> dataList;
    protected int numColumns = 1;
    protected float itemRatio;
    protected int[] labelIcons = LABEL_ICONS;
    protected int leftMargin;
    protected int rightMargin;
    protected int intervalMargin;
    protected int horizontalSpacing;

    public BaseStoreAdapter(Context context, List<T> data, ListView listView) {
        this.adapterContext = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.dataList = data != null ? data : new ArrayList<T>();
    }

    public void setNumColumns(int column) {
        this.numColumns = Math.max(1, column);
    }

    /** The height of an item's picture to its width. */
    public void setRatio(float ratio) {
        this.itemRatio = ratio;
    }

    /** The space left and right of a row. */
    public void setLeftMargin(int margin) {
        this.leftMargin = margin;
    }

    public void setRightMargin(int margin) {
        this.rightMargin = margin;
    }

    /** The space below a row. */
    public void setIntervalMargin(int margin) {
        this.intervalMargin = margin;
    }

    /** The space between the items of a row. */
    public void setHorizontalSpacing(int spacing) {
        this.horizontalSpacing = spacing;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public List<T> getData() {
        return dataList;
    }

    public void setData(List<T> data) {
        this.dataList = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView);
        if (view != null && (leftMargin != 0 || rightMargin != 0 || intervalMargin != 0)) {
            view.setPadding(leftMargin, view.getPaddingTop(), rightMargin, intervalMargin);
        }
        return view;
    }

    public abstract View getItemView(int position, View convertView);

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof StoreItemBean) {
            StorePluginManager.getInstance().handleItemClick(adapterContext, (StoreItemBean) tag, 0,
                    dataList.indexOf(tag));
        }
    }
}
