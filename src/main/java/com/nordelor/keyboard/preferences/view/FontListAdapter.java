/*
 * Copies the given fonts and packs them into rows. getCount counts rows, while getItem, getItemId
 * and the click callbacks use font positions. getView reuses a row only if it has exactly
 * columnCount cells; it then binds cell i to font position row*columnCount+i and hides cells past
 * the end. Bound cells are remembered by position, so a caller can update one cell, such as a
 * download's progress, through getCachedView without rebinding the list. setColumnCount and
 * replaceFonts refresh at once. Padding and vertical spacing take effect on the next getView, but
 * horizontal spacing reaches only rows built after it is set.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.keyboard.download.DownloadTask;
import com.nordelor.keyboard.preferences.font.FontManager;
import com.nordelor.keyboard.shop.ShopDownloader;
import com.nordelor.keyboard.storeplugin.bean.FontItem;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of a font page as a grid on a list: each list row holds {@link #getColumnCount()}
 * cells. A cell shows the font's name in its own typeface, a mark on the font in use, and for an
 * online font its download state. A tap on a cell is handed to the list's item click listener
 * with the font's position; a long press to {@link OnItemLongClickListener}.
 */
public class FontListAdapter extends BaseAdapter {

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private final Context context;
    private final ListView listView;
    private final ShopDownloader downloader;
    private final List<FontItem> fonts = new ArrayList<FontItem>();
    /**
     * Holds the last cell bound at each font position. Because rows are recycled, a remembered
     * cell may since show another font, and getCachedView detects this through the position tag.
     */
    private final SparseArray<View> cellViews = new SparseArray<View>();
    private OnItemLongClickListener longClickListener;
    private int columnCount = 1;
    private int paddingLeft;
    private int paddingRight;
    private int horizontalSpacing;
    private int verticalSpacing;

    public FontListAdapter(Context context, List<FontItem> fonts, ListView listView, ShopDownloader downloader) {
        this.context = context;
        this.listView = listView;
        this.downloader = downloader;
        if (fonts != null) {
            this.fonts.addAll(fonts);
        }
    }

    public void setItemPaddingLeft(int padding) {
        paddingLeft = padding;
    }

    public void setItemPaddingRight(int padding) {
        paddingRight = padding;
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
    }

    public void setColumnCount(int count) {
        // Values below 1 become 1, so getCount never divides by zero.
        columnCount = Math.max(1, count);
        notifyDataSetChanged();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void replaceFonts(List<FontItem> list) {
        fonts.clear();
        if (list != null) {
            fonts.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The number of fonts (the rows are fewer). */
    public int getDataCount() {
        return fonts.size();
    }

    /** The cell now showing the font at this position, or null. */
    public View getCachedView(int position) {
        View view = cellViews.get(position);
        // A cell that was rebound to another font, or hidden (tag cleared), gives null.
        return view != null && view.getTag(R.id.font_item_position) != null
                && (Integer) view.getTag(R.id.font_item_position) == position ? view : null;
    }

    /** The font at this position was just applied: the marks follow the font in use. */
    public void markSelected(View view, int position) {
        // Refreshes every visible row, so each cell asks FontManager again whether its font is in
        // use.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up. For example, 10 fonts in 3 columns give (10+2)/3 = 4 rows, and the last row
        // holds one font and two hidden cells; 0 fonts give 0 rows.
        return (fonts.size() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int position) {
        // Takes a font position, not a row. An out-of-range position gives null.
        return position >= 0 && position < fonts.size() ? fonts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        // A recycled row built for a different column count is discarded and rebuilt.
        if (rowView == null || rowView.getChildCount() != columnCount) {
            rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columnCount; i++) {
                View cell = View.inflate(context, R.layout.font_list_item, null);
                // Width 0 with weight 1 gives each cell an equal share of the row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                if (i > 0) {
                    // Only cells after the first get a left margin, so the spacing appears between
                    // cells and never at the row's edge.
                    lp.leftMargin = horizontalSpacing;
                }
                rowView.addView(cell, lp);
            }
        }
        // Half the spacing goes above and half below each row, so neighbouring rows are a full
        // spacing apart; for example, 16 becomes 8 and 8.
        rowView.setPadding(paddingLeft, verticalSpacing / 2, paddingRight, verticalSpacing / 2);
        for (int i = 0; i < columnCount; i++) {
            bindCell(rowView.getChildAt(i), row * columnCount + i);
        }
        return rowView;
    }

    private void bindCell(View cell, final int position) {
        if (position >= fonts.size()) {
            // INVISIBLE still takes up its space, so cells in a short last row keep the same width
            // as the cells above. Clearing the tag and listeners keeps a hidden cell from being
            // clicked or returned by getCachedView.
            cell.setVisibility(View.INVISIBLE);
            cell.setTag(R.id.font_item_position, null);
            cell.setOnClickListener(null);
            cell.setOnLongClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        cell.setTag(R.id.font_item_position, position);
        cellViews.put(position, cell);
        FontItem item = fonts.get(position);
        TextView name = (TextView) cell.findViewById(R.id.font_item_name);
        TextView state = (TextView) cell.findViewById(R.id.font_item_state);
        name.setText(item.getTitle());
        name.setGravity(Gravity.CENTER);
        if (item.isOnline()) {
            // An online font is not on the device yet, so its name is shown in the default
            // typeface.
            name.setTypeface(Typeface.DEFAULT);
            DownloadTask task = downloader != null ? downloader.getTask(item) : null;
            if (task != null && task.isDownloading()) {
                long total = task.getInfo().getTotalSize();
                // The multiplication is done in long. For example, 3,000,000 of 12,000,000 bytes
                // gives 25; a total of 0 gives 0 rather than dividing by zero.
                int percent = total > 0 ? (int) (task.getInfo().getDownloadedSize() * 100 / total) : 0;
                state.setText(context.getString(R.string.font_item_downloading, percent));
            } else {
                state.setText(R.string.font_item_download);
            }
            cell.setSelected(false);
        } else {
            Typeface typeface = FontManager.getInstance().getTypeface(context, item.getTTFPack());
            // Falls back to the default typeface when FontManager returns none.
            name.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
            boolean current = FontManager.getInstance().isCurrentFont(item.getTTFPack());
            state.setText(current ? context.getString(R.string.font_item_in_use) : "");
            cell.setSelected(current);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdapterView.OnItemClickListener l = listView.getOnItemClickListener();
                if (l != null) {
                    // Passes the font position as both the position and the id, matching
                    // getItemId, so the listener sees the font index and not the row.
                    l.onItemClick(listView, v, position, position);
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener == null) {
                    // Returning false lets the default long-press handling proceed.
                    return false;
                }
                longClickListener.onItemLongClick(v, position);
                return true;
            }
        });
    }
}
