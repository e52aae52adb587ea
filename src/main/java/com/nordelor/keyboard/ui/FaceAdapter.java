/*
 * Binds face and emoji data to list rows of seven cells. buildLoadResult picks a data source by
 * faceType and an emoji style context. loadData runs it either inline or on an AsyncTask whose
 * result is posted to the callback's handler, and setData stores the list with a row count and
 * notifies the list. getView lays out each row in one of three ways chosen by tabType: an
 * EmojiRowView over a slice of seven items, tab 0's variable-width table that records per-row item
 * counts in rowCounts, or fillStretchRow driven by offset and layout tables for tabs 6 to 9.
 * Clicks commit text or emoji through the FaceKeyboardManager callback and report statistics.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.ui.facekeyboard.EmojiResourceLoader;
import com.nordelor.keyboard.ui.facekeyboard.EmojiRowView;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataItem;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataManager;
import com.nordelor.keyboard.ui.facekeyboard.FaceItemClickListener;
import com.nordelor.keyboard.ui.facekeyboard.FaceItemView;
import com.nordelor.keyboard.ui.facekeyboard.FaceKeyboardManager;
import com.nordelor.keyboard.ui.facekeyboard.ItemLongClickListener;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class FaceAdapter extends BaseAdapter implements FaceItemClickListener {
    private static final boolean DEBUG = !DebugLog.isLogDisabled();
    /**
     * Passed to EmojiRowView rows and called from tab 0's long-press task; it may be null, which
     * tab 0 checks before using it.
     */
    private ItemLongClickListener longPressListener;
    /**
     * Set from the load result's count, not from the list size; getCount returns it only while
     * faceItems is non-empty.
     */
    public int totalCount = 0;// number of rows
    /**
     * Flat item list for the whole tab, which rows index into by offset. It is null before the
     * first load and stays null when loading is disabled; getView then returns null and getCount
     * returns 0.
     */
    public List<com.nordelor.keyboard.ui.facekeyboard.FaceDataItem> faceItems;
    /**
     * Chooses how getView lays out a row and which statistics and refresh calls are made. It is
     * fixed at construction, so every recycled row view has the same holder kind as a new one.
     */
    private int tabType;
    private boolean loadEnabled;
    /**
     * True runs buildLoadResult on the calling thread in loadData; false hands it to a LoadTask.
     */
    private boolean syncLoad;
    /**
     * Chooses the data source in buildLoadResult: -1, -2, -3, 6 and 7 are fixed sources, and any
     * other value is loaded per tab only when loadEnabled is true.
     */
    private int faceType;
    public int rowHeight = 0;
    private Context context;
    /**
     * Pixel width of one width unit. The constructor does not set it, so it stays 0 until
     * setItemWidth is called.
     */
    public int itemWidth;
    public int textSize = 0;
    /**
     * Number of items shown in each tab 0 row, indexed by row; getView writes the entry for the
     * row it binds and sums the earlier entries to find where that row starts.
     */
    private List<Integer> rowCounts;
    private FaceKeyboardManager callback;
    private ZipPackageManager pluginLoader;
    public float density;
    String keyboardCode;
    /**
     * Plugin contexts that buildLoadResult caches once created; getView uses them when present and
     * otherwise creates a context for the row it is binding.
     */
    private Context twemojiContext;
    private Context emojioneContext;

    /**
     * Only one field is set, matching the row kind that tabType selects.
     */
    private class RowHolder {
        EmojiRowView emojiRow;
        TableLayout table;
    }

    /**
     * A null items list makes getCount report 0 whatever count holds.
     */
    class LoadResult {
        List<com.nordelor.keyboard.ui.facekeyboard.FaceDataItem> items = null;
        int count = 0;
    }

    /**
     * Runs buildLoadResult off the main thread; applyResult then goes through postUpdate, so
     * setData runs from the callback's handler queue rather than inside onPostExecute.
     */
    public class LoadTask extends AsyncTask<Void, Void, LoadResult> {
        protected LoadResult loadInBackground(Void... voids) {
            return FaceAdapter.this.buildLoadResult();
        }

        protected void applyResult(LoadResult result) {
            if (result != null) {
                FaceAdapter.this.postUpdate(result.count, result.items);
            }
        }

        @Override
        protected LoadResult doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            applyResult(result);
        }
    }

    /**
     * Posting through the callback's handler defers setData to a later message, so the list swap
     * and notifyDataSetChanged happen on that handler's thread.
     */
    public void postUpdate(final int total, final List<com.nordelor.keyboard.ui.facekeyboard.FaceDataItem> faceItems) {
        callback.getHandler().post(new Runnable() {
            @Override
            public void run() {
                FaceAdapter.this.setData(total, faceItems);
            }
        });
    }

    /**
     * Replaces the row count and the list together before notifying, so getCount and getView see a
     * matching pair.
     */
    public void setData(int total, List<com.nordelor.keyboard.ui.facekeyboard.FaceDataItem> faceItems) {
        totalCount = total;
        this.faceItems = faceItems;
        notifyDataSetChanged();
    }

    public FaceAdapter(Context context, int faceType, int tabType, boolean loadEnabled, boolean syncLoad, FaceKeyboardManager callback, ItemLongClickListener longPressListener) {
        this.context = context;
        this.faceType = faceType;
        this.tabType = tabType;
        this.loadEnabled = loadEnabled;
        this.syncLoad = syncLoad;
        // Row height and text size come from the layout mode that is current at construction and
        // are not read again later.
        rowHeight = com.nordelor.keyboard.layout.LayoutModeManager.getCurrent().getFaceRowHeight(this.context);
        textSize = com.nordelor.keyboard.layout.LayoutModeManager.getCurrent().getFaceRowSize(this.context);
        this.callback = callback;
        this.rowCounts = new ArrayList<>();
        density = this.context.getResources().getDisplayMetrics().density;
        // Emoji name for this tab, used as the statistics label in onFaceItemClick.
        this.keyboardCode = callback.getEmojiName(this.tabType);
        this.pluginLoader = ZipManager.getInstance().getPackageManager(4);
        this.longPressListener = longPressListener;
        // In synchronous mode the list is filled before the constructor returns; otherwise it
        // arrives later through LoadTask.
        loadData();
    }

    @Override
    public int getCount() {
        if (this.faceItems == null || this.faceItems.size() == 0) {
            return 0;
        }
        // Example: a list of 40 items whose load returned a count of 6 gives 6 rows.
        return this.totalCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reloads in the same mode chosen at construction, so when syncLoad is false the rows change
     * only after the background load posts back.
     */
    public void refresh() {
        loadData();
    }

    @Override
    public View getView(int row, View view, ViewGroup viewGroup) {
        RowHolder holder;
        View convertView = view;
        if (this.faceItems == null) {
            return null;
        }
        boolean isEmojiRow = isEmojiRowType(this.tabType);
        // A recycled row keeps its RowHolder in the view tag, and fillStretchRow reads the holder
        // from there as well.
        if (convertView == null) {
            holder = new RowHolder();
            if (isEmojiRow) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.facekeyboard_emoji_cusrow_layout, null);
                holder.emojiRow = (EmojiRowView) convertView.findViewById(R.id.emoji_row_cusview);
                // Taps on cells inside an EmojiRowView arrive at onFaceItemClick.
                holder.emojiRow.setOnItemClickListener(this);
                holder.emojiRow.setOnLongPressListener(this.longPressListener);
            } else {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.facekeyboard_emoji_row_layout, null);
                holder.table = (TableLayout) convertView.findViewById(R.id.emoji_row_layout);
            }
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final View row1 = convertView;
        Context txt = this.context;
        // The style preference is read on every bind, so rebound rows pick up a style change. The
        // twitter and emojione styles use the cached plugin context, or create one here when none
        // is cached yet.
        String emojiStyle = PreferenceHelper.getEmojiStyle(this.context, "style_normal");
        if (TextUtils.equals("style_twitter", emojiStyle)) {
            if (this.twemojiContext != null) {
                txt = this.twemojiContext;
            } else {
                txt = this.pluginLoader.createContext(this.context, "com.coolkeyboard.plugin.twemoji");
            }
        }
        if (TextUtils.equals("style_emojione", emojiStyle)) {
            if (this.emojioneContext != null) {
                txt = this.emojioneContext;
            } else {
                txt = this.pluginLoader.createContext(this.context, "com.coolkeyboard.plugin.emojione");
            }
        }
        // A plugin context that cannot be created leaves txt null, and the base context is used
        // instead.
        if (txt == null) {
            txt = this.context;
        }
        if (isEmojiRow) {
            // Each emoji row covers seven consecutive items, and the last row is cut at the end of
            // the list. Example: with 17 items, row 2 is subList(14, 17), which holds three items.
            int endIndex = (row + 1) * 7;
            if (endIndex > this.faceItems.size()) {
                endIndex = this.faceItems.size();
            }
            holder.emojiRow.setFaceItems(txt, this.faceItems.subList(row * 7, endIndex), this.callback);
            return convertView;
        }
        // Used below as a cell's width multiple in tab 0, and as a row's item count for tabs 7 to
        // 9.
        int nMultiTimes;
        switch (this.tabType) {
            case 0:
                // Tab 0 packs items of different widths into seven width units per row. preCounts
                // is the number of items used by earlier rows, read from rowCounts, so rows must
                // be bound in order from row 0 for each row to start at the right item. i counts
                // the units used so far in this row, and colIndex counts cells.
                int preCounts = sumCounts(this.rowCounts, row - 1);
                int length = this.faceItems.size();
                ((TableRow) convertView.findViewById(R.id.tableRow1)).setOnClickListener(null);
                int i = 0;
                int colIndex = 0;
                while (colIndex < 7) {
                    final FaceItemView fv = (FaceItemView) convertView.findViewById(FaceDataManager.tabButtonIds[colIndex]);
                    final ImageView arrowView = (ImageView) fv.findViewById(R.id.face_emoji_triangle);
                    holder.table.setColumnStretchable(colIndex, true);
                    holder.table.setColumnCollapsed(colIndex, false);
                    // Once all seven units are used, the remaining cells are hidden and their
                    // columns collapsed, so the table gives them no space.
                    if (i >= 7) {
                        fv.setVisibility(View.GONE);
                        fv.setOnClickListener(null);
                        fv.getLayoutParams().height = 0;
                        holder.table.setColumnStretchable(colIndex, false);
                        holder.table.setColumnCollapsed(colIndex, true);
                    } else if (colIndex + preCounts >= length) {
                        fv.setViewType(FaceItemView.ViewType.IMAGE_VIEW);
                        fv.setVisibility(View.INVISIBLE);
                        fv.getLayoutParams().width = (7 - i) * this.itemWidth;
                        fv.getLayoutParams().height = 0;
                        fv.setFaceText("");
                        fv.setFaceDrawable(null);
                        fv.setOnClickListener(null);
                        // The entry for this row is replaced, or appended when row equals the list
                        // size; if earlier rows were never recorded, the size is below row and
                        // nothing is stored.
                        if (this.rowCounts != null) {
                            if (this.rowCounts.size() > row) {
                                this.rowCounts.remove(row);
                            }
                            if (this.rowCounts.size() >= row) {
                                this.rowCounts.add(row, Integer.valueOf(length - preCounts));
                            }
                        }
                        i = 7;
                    } else {
                        // An item's stretchMultiple is its width in units. If the next item would
                        // not fit in the units left, this item is widened to fill the row.
                        // Example: after an item of multiple 3, i is 3; the next item has multiple
                        // 5, and 5 + 3 > 7, so this item gets 3 + 4 = 7 units and i becomes 7.
                        nMultiTimes = this.faceItems.get(colIndex + preCounts).stretchMultiple;
                        i += nMultiTimes;
                        final com.nordelor.keyboard.ui.facekeyboard.FaceDataItem item = this.faceItems.get(colIndex + preCounts);
                        if (colIndex + preCounts + 1 < length && this.faceItems.get(colIndex + preCounts + 1).stretchMultiple + i > 7) {
                            nMultiTimes += 7 - i;
                            i = 7;
                        }
                        fv.setVisibility(View.VISIBLE);
                        fv.setBackgroundResource(R.drawable.emoji_item_bg_selector);
                        fv.getLayoutParams().width = nMultiTimes * this.itemWidth;
                        fv.getLayoutParams().height = this.rowHeight;
                        // Text is drawn when the item has no drawable, when there is no context,
                        // or when the system style is chosen; otherwise the branch below draws the
                        // item's bitmap from the style context.
                        if (item.drawableId == 0 || this.context == null || emojiStyle.equals("style_system")) {
                            fv.setViewType(FaceItemView.ViewType.TEXT_VIEW);
                            if (TextUtils.isEmpty(item.unifiedCode)) {
                                fv.setFaceTextSize(1, FaceDataManager.gridPadding);
                            } else {
                                // Missing content is built from the unified code and stored back
                                // into the item, so later binds and the click commit reuse it.
                                if (TextUtils.isEmpty(item.content)) {
                                    item.content = EmojiResourceLoader.toEmojiString(item.unifiedCode);
                                }
                                fv.setFaceTextSize(0, this.textSize);
                            }
                            fv.setFaceTextColor(-9670272);
                            fv.setPadding(0, 0, 0, 0);
                            fv.setFaceDrawable(null);
                            // The triangle marks items that have skin color variants, which are
                            // the only items the long-press task acts on.
                            if (item.skinColor != null) {
                                arrowView.setVisibility(View.VISIBLE);
                            } else {
                                arrowView.setVisibility(View.INVISIBLE);
                            }
                            fv.setFaceText(item.content);
                            fv.setSoundEffectsEnabled(false);
                            final int column = colIndex;
                            // long press opens the skin color picker
                            final Runnable longPressTask = new Runnable() {
                                @Override
                                public void run() {
                                    if (item != null && item.skinColor != null) {
                                        if (FaceAdapter.this.longPressListener == null) {
                                            return;
                                        }
                                        FaceAdapter.this.longPressListener.onItemLongClick(column, item, row1, fv);
                                    }
                                }
                            };
                            // ACTION_DOWN schedules the long-press task after the system
                            // long-press timeout, and ACTION_UP or ACTION_CANCEL removes it; moves
                            // leave it pending. Returning false lets the view still treat the
                            // touch as a normal click.
                            final View.OnTouchListener touchListener = new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case 0:
                                            view.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                                            break;
                                        case 1:
                                        case 3:
                                            view.removeCallbacks(longPressTask);
                                            break;
                                    }
                                    return false;
                                }
                            };
                            fv.setOnTouchListener(touchListener);
                            // A tap commits the item's text content through the input connection;
                            // statistics are sent only when the item has a unified code.
                            fv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    callback.setKeyboardMode(-1);
                                    InputConnectionUtils.commitText(callback.getInputConnection(), item.content);
                                    if (hasUnifiedCode(item)) {
                                        callback.statisticEmojiExpClick(item.unifiedCode, "recent_face", "recents");
                                    }
                                }
                            });
                        } else {
                            // Top padding depends on PreferenceHelper.isNotBlocked and on whether
                            // screen density is below 1.
                            if (!PreferenceHelper.isNotBlocked()) {
                                fv.setPadding(0, 8, 0, 0);
                            } else if (this.density < 1.0f) {
                                fv.setPadding(0, 2, 0, 0);
                            } else {
                                fv.setPadding(0, 7, 0, 0);
                            }
                            fv.setFaceText("");
                            if (item.skinColor != null) {
                                arrowView.setVisibility(View.VISIBLE);
                            } else {
                                arrowView.setVisibility(View.INVISIBLE);
                            }
                            // If the drawable is missing from the style context, the exception is
                            // printed and the cell keeps the settings made above, along with any
                            // listeners left from an earlier bind of this view.
                            try {
                                fv.setViewType(FaceItemView.ViewType.IMAGE_VIEW);
                                fv.setFaceBitmap(this.callback.loadBitmapByScale(txt, item.drawableId));
                                fv.setSoundEffectsEnabled(false);
                                final int column = colIndex;
                                // long press opens the skin color picker
                                final Runnable longPressTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (item != null && item.skinColor != null) {
                                            if (FaceAdapter.this.longPressListener == null) {
                                                return;
                                            }
                                            FaceAdapter.this.longPressListener.onItemLongClick(column, item, row1, fv);
                                        }
                                    }
                                };
                                final View.OnTouchListener touchListener = new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case 0:
                                                view.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                                                break;
                                            case 1:
                                            case 3:
                                                view.removeCallbacks(longPressTask);
                                                break;
                                        }
                                        return false;
                                    }
                                };
                                fv.setOnTouchListener(touchListener);
                                fv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The pending long-press is cancelled before the item is
                                        // committed; here the item goes to the callback as an
                                        // emoji rather than as text.
                                        view.removeCallbacks(longPressTask);
                                        callback.setKeyboardMode(-1);
                                        callback.commitEmoji(item);
                                        if (hasUnifiedCode(item)) {
                                            callback.statisticEmojiExpClick(item.unifiedCode, "recent_face", "recents");
                                        }
                                    }
                                });
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // After each placed item, this row's entry holds colIndex + 1, so when the
                        // loop ends it equals the number of items placed in the row.
                        if (this.rowCounts != null) {
                            if (this.rowCounts.size() > row) {
                                this.rowCounts.remove(row);
                            }
                            if (this.rowCounts.size() >= row) {
                                this.rowCounts.add(row, Integer.valueOf(colIndex + 1));
                            }
                        }
                    }
                    colIndex++;
                }
                break;
            // Tab 6 uses fixed rows of seven items starting at row * 7, with the seven-cell
            // layout.
            case 6:
                fillStretchRow(convertView, 6, row * 7, 7, FaceDataManager.groupLayouts[7]);
                break;
            case 7:
                // For tabs 7 to 9, an offset table gives each row's first item. The difference
                // between neighbouring offsets is the row's item count, which also selects the
                // cell layout. Example: offsets 0, 4, 9 give row 1 a start of 4 and a count of 5,
                // using groupLayouts[5].
                nMultiTimes = FaceDataManager.smileOffsets[row + 1] - FaceDataManager.smileOffsets[row];
                fillStretchRow(convertView, 7, FaceDataManager.smileOffsets[row], nMultiTimes, FaceDataManager.groupLayouts[nMultiTimes]);
                break;
            case 8:
                nMultiTimes = FaceDataManager.emojiOffsets[row + 1] - FaceDataManager.emojiOffsets[row];
                fillStretchRow(convertView, 8, FaceDataManager.emojiOffsets[row], nMultiTimes, FaceDataManager.groupLayouts[nMultiTimes]);
                break;
            case 9:
                nMultiTimes = FaceDataManager.faceOffsets[row + 1] - FaceDataManager.faceOffsets[row];
                fillStretchRow(convertView, 9, FaceDataManager.faceOffsets[row], nMultiTimes, FaceDataManager.groupLayouts[nMultiTimes]);
                break;
        }
        return convertView;
    }

    /**
     * Types 1 to 5 and any category id are drawn as EmojiRowView rows.
     */
    private boolean isEmojiRowType(int type) {
        return type == 1 || type == 3 || type == 2 || type == 5 || type == 4 || EmojiResourceLoader.isCategoryId(type);
    }

    /**
     * Lays out up to length text cells starting at item index, using colLayout's multiples, and
     * hides the rest. Each cell gets 0.75 units per multiple plus an equal share of 1.75 units.
     * Example: itemWidth 100 and length 7 give extraStretch 25, so a cell of multiple 2 is 150 +
     * 25 = 175 pixels. When all seven cells show and the multiples sum to 7, the widths add up to
     * 525 + 175 = 700, the full seven units.
     */
    private void fillStretchRow(final View row, final int tabType, int index, int length, int[] colLayout) {
        int extraStretch = (int) ((float) (this.itemWidth * 1.75d) / length);
        RowHolder holder = (RowHolder) row.getTag();
        for (int colIndex = 0; colIndex < 7; colIndex++) {
            FaceItemView fv = (FaceItemView) row.findViewById(FaceDataManager.tabButtonIds[colIndex]);
            // A column is dropped when the row has fewer items than cells, or when the layout
            // gives the cell no width.
            if (colIndex >= length || colLayout[colIndex] <= 0) {
                fv.setViewType(FaceItemView.ViewType.IMAGE_VIEW);
                fv.setVisibility(View.GONE);
                fv.setOnClickListener(null);
                holder.table.setColumnStretchable(colIndex, false);
                holder.table.setColumnCollapsed(colIndex, true);
            } else {
                holder.table.setColumnStretchable(colIndex, true);
                holder.table.setColumnCollapsed(colIndex, false);
                fv.setViewType(FaceItemView.ViewType.TEXT_VIEW);
                fv.setVisibility(View.VISIBLE);
                fv.setBackgroundResource(R.drawable.emoji_item_bg_selector);
                final int multiple = colLayout[colIndex];
                fv.getLayoutParams().width = ((int) (this.itemWidth * multiple * 0.75d)) + extraStretch;
                fv.getLayoutParams().height = this.rowHeight;
                final int realIndex = index + colIndex;
                // When the index runs past the loaded list, a cache refresh and reload are
                // started. If the current list is still too short, the cell is hidden for now.
                if (realIndex >= this.faceItems.size()) {
                    if (this.callback != null) {
                        refreshCache(tabType);
                    }
                    // In synchronous mode loadData replaces faceItems immediately, so the check
                    // below sees the reloaded list; otherwise it still sees the old one.
                    loadData();
                }
                if (this.faceItems == null || realIndex >= this.faceItems.size()) {
                    fv.setVisibility(View.GONE);
                    fv.setOnClickListener(null);
                    continue;
                }
                final FaceDataItem item = this.faceItems.get(realIndex);
                final String txt = item.content;
                fv.setFaceTextSize(1, FaceDataManager.gridPadding);
                fv.setFaceTextColor(-9670272);
                fv.setPadding(0, 0, 0, 0);
                fv.setFaceDrawable(null);
                fv.setFaceText(txt);
                fv.setSoundEffectsEnabled(false);
                fv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.setKeyboardMode(-1);
                        InputConnectionUtils.commitText(callback.getInputConnection(), txt);
                        // Stores the multiple used here in stretchMultiple, the field tab 0's
                        // layout reads as an item's width in units.
                        item.stretchMultiple = multiple;
                        callback.recordItemUsage(context, item);
                        callback.setReloading(true);
                        if (FaceAdapter.this.tabType == 6) {
                            callback.statisticEmojiClick("korea_face");
                        }
                    }
                });
            }
        }
    }

    /**
     * In sync mode the result is built and applied on the caller's thread. Otherwise every call
     * starts a new LoadTask, and each one posts its own setData, so the last one to run decides
     * the data.
     */
    public void loadData() {
        if (this.syncLoad) {
            LoadResult result = buildLoadResult();
            if (result != null) {
                setData(result.count, result.items);
                return;
            }
            return;
        }
        new LoadTask().execute(new Void[0]);
    }

    /**
     * Call this before rows are bound, because the widths computed in getView and fillStretchRow
     * scale with it.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Chooses the list and the row count by faceType. The fixed sources use a count from the
     * callback or a FaceDataManager constant. Any other type loads only when loadEnabled is true;
     * otherwise the result carries a null list.
     */
    private LoadResult buildLoadResult() {
        List<com.nordelor.keyboard.ui.facekeyboard.FaceDataItem> contentList;
        int pageCount = 0;
        if (this.faceType == -1) {
            contentList = this.callback.getRecentItems();
            pageCount = FaceDataManager.pageSize;
        } else if (this.faceType == -2) {
            contentList = this.callback.getInstalledItems(this.context);
            pageCount = this.callback.countPages(contentList);
        } else if (this.faceType == -3) {
            contentList = this.callback.getDownloadedItems(this.context);
            pageCount = FaceDataManager.gridHeight;
        } else if (this.faceType == 6) {
            contentList = this.callback.getCustomItems(this.context);
            pageCount = FaceDataManager.gridWidth;
        } else if (this.faceType == 7) {
            contentList = this.callback.getPluginItems(this.context);
            pageCount = FaceDataManager.gridItemSize;
        } else {
            if (DEBUG) {
                DebugLog.log("DynamicDataAdapter", " load emoji data mFaceType=" + this.faceType);
            }
            if (this.loadEnabled) {
                // isAllowed chooses between two callback getters for each plugin style.
                boolean isAllowed = this.callback.isPackageAllowed(this.context, this.callback.getCurrentPackage(), this.callback.loadStoredPackages(this.context.getContentResolver(), this.context));
                String emojiStyle = PreferenceHelper.getEmojiStyle(this.context, "style_normal");
                boolean result4Twemoji = TextUtils.equals("style_twitter", emojiStyle);
                // Each plugin context is created once and cached. If creation fails, the
                // callback's tab name is set to style_normal and items are loaded with the base
                // context instead.
                if (result4Twemoji && this.twemojiContext == null) {
                    this.twemojiContext = this.pluginLoader.createContext(this.context, "com.coolkeyboard.plugin.twemoji");
                    if (this.twemojiContext == null) {
                        this.callback.setTabName("style_normal");
                        result4Twemoji = false;
                    }
                }
                boolean result4Emojione = TextUtils.equals("style_emojione", emojiStyle);
                if (result4Emojione && this.emojioneContext == null) {
                    this.emojioneContext = this.pluginLoader.createContext(this.context, "com.coolkeyboard.plugin.emojione");
                    if (this.emojioneContext == null) {
                        this.callback.setTabName("style_normal");
                        result4Emojione = false;
                    }
                }
                if (result4Twemoji) {
                    if (isAllowed) {
                        contentList = this.callback.getPageItems(this.faceType, this.twemojiContext);
                    } else {
                        contentList = this.callback.getFavoriteItems(this.faceType, this.twemojiContext);
                    }
                } else if (result4Emojione) {
                    if (isAllowed) {
                        contentList = this.callback.getEmojiItems(this.faceType, this.emojioneContext);
                    } else {
                        contentList = this.callback.getFaceItems(this.faceType, this.emojioneContext);
                    }
                } else {
                    contentList = this.callback.getItemsForTab(this.faceType, this.context);
                }
                // For per-tab lists, the count comes from countPages over the loaded list.
                pageCount = this.callback.countPages(contentList);
                if (DEBUG) {
                    DebugLog.log("DynamicDataAdapter", " load emoji data mContentList=" + contentList.size());
                }
            } else {
                contentList = null;
            }
        }
        LoadResult loadResult = new LoadResult();
        loadResult.items = contentList;
        loadResult.count = pageCount;
        return loadResult;
    }

    @Override
    public void onFaceItemClick(FaceDataItem item) {
        // Handles taps forwarded from EmojiRowView cells. The emoji's use is recorded, then tab 1
        // resets the page while other tabs mark a reload, and the click is reported under
        // keyboardCode.
        this.callback.setKeyboardMode(-1);
        this.callback.commitEmoji(item);
        this.callback.recordItemUsage(this.context, item);
        if (this.tabType == 1) {
            this.callback.resetPage();
        } else {
            this.callback.setReloading(true);
        }
        this.callback.statisticEmojiClick(this.keyboardCode);
        this.callback.statisticEmojiExpClick(item.unifiedCode, this.keyboardCode, "emoji");
    }

    // sums the item counts of rows 0..endIndex
    public int sumCounts(List<Integer> lengths, int endIndex) {
        // A negative endIndex, as for row 0, gives 0, and summing stops at the end of the list.
        // Example: lengths 7, 5, 6 give 12 for endIndex 1 and 18 for endIndex 5.
        if (endIndex < 0 || lengths == null) {
            return 0;
        }
        int total = 0;
        int len = lengths.size();
        int i = 0;
        while (i <= endIndex && i < len) {
            total += lengths.get(i).intValue();
            i++;
        }
        return total;
    }

    /**
     * Each of tabs 6 to 9 triggers a different callback call; any other tab, or a null callback,
     * does nothing.
     */
    private void refreshCache(int tabId) {
        if (this.callback == null) {
            return;
        }
        switch (tabId) {
            case 6:
                this.callback.resumeDataLoad();
                break;
            case 7:
                this.callback.pauseDataLoad();
                break;
            case 8:
                this.callback.stopDataLoad();
                break;
            case 9:
                this.callback.startDataLoad();
                break;
            default:
                break;
        }
    }

    private boolean hasUnifiedCode(FaceDataItem item) {
        // True only for a non-null item with a non-empty unified code; the click handlers use it
        // to skip statistics for items without one.
        return (item == null || TextUtils.isEmpty(item.unifiedCode)) ? false : true;
    }
}
