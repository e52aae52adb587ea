/*
 * Packs the flat theme list into list rows: the list sees one item per row, and each row is a
 * horizontal layout of numColumns equal-width cells bound to consecutive themes. Preview bitmaps
 * are fetched through the theme list manager the first time a package is bound. They are then kept
 * in a map by package name until destroy clears it; updateData leaves the map as it is. A click on
 * a cell goes to the hosting ListView's item click listener with the theme index rather than the
 * row.
 */
package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.keyboard.shop.ThemeListManager;
import com.nordelor.keyboard.store.KeyboardThemeBean;
import com.nordelor.keyboard.storeplugin.bean.BaseThemeBean;
import com.nordelor.keyboard.storeplugin.view.ProportionFrameLayout;
import com.nordelor.keyboard.theme.ThemeManager2;
import com.lezhuan.luckykeyboard.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The themes on this phone as a grid: rows of numColumns items, each its preview, title, a mark
 * on the theme in use and one on a theme new since last seen. An item view's id is its index in
 * the themes; a tap on it is the list's item click at that index, a long tap the long-click
 * listener's.
 */
public class ThemeGridAdapter extends BaseStoreAdapter<BaseThemeBean> {

    private final ThemeListManager themeListManager;
    private final Map<String, Bitmap> previews = new HashMap<>();
    private View.OnLongClickListener longClickListener;

    public ThemeGridAdapter(Context context, List<BaseThemeBean> data, ThemeListManager themeListManager, ListView listView) {
        super(context, data, listView);
        this.themeListManager = themeListManager;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void updateData(List<BaseThemeBean> data) {
        setData(data);
    }

    @Override
    public int getCount() {
        // Rows are rounded up: 7 themes in 3 columns give (7 + 2) / 3 = 3 rows. numColumns must be
        // at least 1, or this divides by zero.
        return (dataList.size() + numColumns - 1) / numColumns;
    }

    @Override
    public View getItemView(int row, View convertView) {
        LinearLayout rowView;
        // A recycled row is kept only while its cell count matches numColumns, so a change in the
        // column count builds new rows instead of binding too few or too many cells.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == numColumns) {
            rowView = (LinearLayout) convertView;
        } else {
            rowView = new LinearLayout(adapterContext);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            for (int i = 0; i < numColumns; i++) {
                View cell = inflater.inflate(R.layout.store_theme_grid_item, rowView, false);
                // Width 0 with weight 1 splits the row evenly; only cells after the first get the
                // left gap, so the spacing lies between columns, not at the row's edge.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                if (i > 0) {
                    params.leftMargin = horizontalSpacing;
                }
                params.bottomMargin = verticalSpacing;
                rowView.addView(cell, params);
            }
        }
        for (int i = 0; i < numColumns; i++) {
            View cell = rowView.getChildAt(i);
            int index = row * numColumns + i;
            if (index < dataList.size()) {
                cell.setVisibility(View.VISIBLE);
                bindItem(cell, index);
            } else {
                // INVISIBLE rather than GONE keeps the empty cells' share of the weight, so in a
                // short last row the themes stay aligned with the columns above.
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return rowView;
    }

    private void bindItem(View cell, final int index) {
        BaseThemeBean theme = dataList.get(index);
        cell.setId(index);
        if (cell instanceof ProportionFrameLayout && itemRatio > 0) {
            ((ProportionFrameLayout) cell).setAspectRatio(itemRatio);
        }
        ImageView preview = (ImageView) cell.findViewById(R.id.local_theme_preview);
        Bitmap bitmap = previews.get(theme.getPackageName());
        // A null preview is stored too, so a theme whose preview cannot be read is not looked up
        // again on every bind; containsKey tells that case apart from a package never seen.
        if (bitmap == null && !previews.containsKey(theme.getPackageName())) {
            bitmap = themeListManager != null ? themeListManager.getPreviewBitmap(adapterContext, theme) : null;
            previews.put(theme.getPackageName(), bitmap);
        }
        if (bitmap != null) {
            preview.setImageBitmap(bitmap);
        } else {
            preview.setImageResource(R.drawable.store_preview_default);
        }
        TextView title = (TextView) cell.findViewById(R.id.local_theme_title);
        title.setText(theme instanceof KeyboardThemeBean ? ((KeyboardThemeBean) theme).getTitle() : theme.getPackageName());
        boolean isNew = themeListManager != null && themeListManager.isNewTheme(theme.getPackageName());
        cell.findViewById(R.id.local_theme_mark_new).setVisibility(isNew ? View.VISIBLE : View.GONE);
        // The in-use mark is set through the same public method that can later refresh one shown
        // cell without binding it again.
        updateItemView(cell, index);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdapterView.OnItemClickListener listener = listView != null ? listView.getOnItemClickListener() : null;
                if (listener != null) {
                    // Position and id both carry the theme index, not the row.
                    listener.onItemClick(listView, v, index, index);
                }
            }
        });
        // One long-click listener serves all cells and tells them apart by the view id set above.
        cell.setOnLongClickListener(longClickListener);
    }

    /** Marks the item view of the theme at index as in use, or not. */
    public void updateItemView(View item, int index) {
        if (item == null || index < 0 || index >= dataList.size()) {
            return;
        }
        boolean current = ThemeManager2.getInstance().isCurrentTheme(adapterContext, dataList.get(index).getPackageName());
        View selected = item.findViewById(R.id.local_theme_selected);
        if (selected != null) {
            selected.setVisibility(current ? View.VISIBLE : View.GONE);
        }
    }

    public void destroy() {
        previews.clear();
    }
}
