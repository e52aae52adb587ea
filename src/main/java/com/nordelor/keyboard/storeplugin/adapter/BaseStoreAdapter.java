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
 * has and the ratio of an item's picture. An item view (its id the item's index) opens its item
 * when clicked. The paddings and spacings lay out the rows.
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
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    protected int verticalSpacing;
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

    /** The padding of a row. */
    public void setPaddingLeft(int padding) {
        this.paddingLeft = padding;
    }

    public void setPaddingTop(int padding) {
        this.paddingTop = padding;
    }

    public void setPaddingRight(int padding) {
        this.paddingRight = padding;
    }

    public void setPaddingBottom(int padding) {
        this.paddingBottom = padding;
    }

    /** The space below a row. */
    public void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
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
        return getItemView(position, convertView);
    }

    public abstract View getItemView(int position, View convertView);

    @Override
    public void onClick(View v) {
        // An item view's id is its item's index.
        int index = v.getId();
        Object item = index >= 0 && index < dataList.size() ? dataList.get(index) : null;
        if (item instanceof StoreItemBean) {
            StorePluginManager.getInstance().handleItemClick(adapterContext, (StoreItemBean) item, 0, index);
            StorePluginManager.getInstance().reportItemClick(index, 0, (StoreItemBean) item);
        }
    }
}
