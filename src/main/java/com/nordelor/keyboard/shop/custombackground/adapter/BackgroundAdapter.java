/*
 * Feeds a RecyclerView with background choices: three fixed tiles (gallery, camera, clear) at
 * adapter positions 0 to 2, then one thumbnail per BackgroundItem, so an item's index is its
 * position minus 3. Each bound view carries its position as a tag, and the one shared click
 * handler reads that tag to route a tap either to the BackgroundClickListener or to selection of a
 * local item. Selection goes through the CustomBackgroundManager: a cached item is applied at
 * once, otherwise its download is started and the view is bound to it through the manager. The
 * manager must be set before any local item is bound or tapped.
 */
package com.nordelor.keyboard.shop.custombackground.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.shop.custombackground.BackgroundClickListener;
import com.nordelor.keyboard.shop.custombackground.BackgroundUtil;
import com.nordelor.keyboard.shop.custombackground.CustomBackgroundManager;
import com.nordelor.keyboard.shop.custombackground.bean.BackgroundItem;
import com.nordelor.keyboard.shop.custombackground.view.BackgroundItemView;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<ItemViewHolder> implements View.OnClickListener {
    /** A background's tag icon by its tag type: the store's item labels. */
    public static final int[] mappedIndexes = com.nordelor.keyboard.storeplugin.adapter.BaseStoreAdapter.LABEL_ICONS;
    Context context;

    LayoutInflater inflater;
    BackgroundClickListener clickListener;
    private int thumbSize = 0;
    private int itemMargin;
    /**
     * Index into items, not an adapter position, of the last tapped local thumbnail, or -1 before
     * any tap; used to refresh the previous thumbnail when another one is picked.
     */
    private int selectedPosition = -1;
    /**
     * May stay null until getItems, setItems or addItems runs; getItemCount treats null as an
     * empty list.
     */
    List<BackgroundItem> items;

    CustomBackgroundManager selectionHandler;

    public BackgroundAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        initSizes();
    }

    public CustomBackgroundManager getSelectionHandler() {
        return selectionHandler;
    }

    public void setSelectionHandler(CustomBackgroundManager selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    private void initSizes() {
        itemMargin = ScreenUtil.dp2px(2.0F);
        // One fifth of the screen width, rounded: a 1080-pixel-wide screen gives 216. The 2dp
        // margins come on top of this size.
        thumbSize = (int) (ScreenUtil.getScreenWidth(context) / 5 + 0.5f);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 3, which covers every position from 3 on, gets the thumbnail layout; types 0
        // to 2 share the simple icon layout.
        if (viewType == 3) {
            view = inflater.inflate(R.layout.custom_background_thumb_view, parent, false);
        } else {
            view = inflater.inflate(R.layout.custom_background_local_item, parent, false);
        }
        // Forces every tile to a thumbSize square with itemMargin on each side; the cast holds
        // because inflating against the RecyclerView parent gives the root
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        lp.width = thumbSize;
        lp.height = thumbSize;
        lp.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);

        ItemViewHolder holder = new ItemViewHolder(view);
        // One adapter-wide listener serves all tiles; onClick tells them apart by the position tag
        // set at bind time.
        view.setOnClickListener(this);
        return holder;
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // onClick reads this tag back to decide which tile was tapped.
        holder.itemView.setTag(R.id.custom_background_item_position, position);
        switch (viewType) {
            case 0:
                bindGalleryItem(holder);
                break;
            case 1:
                bindCameraItem(holder);
                break;
            case 2:
                bindClearItem(holder);
                break;
            case 3:
                // Positions from 3 on map to item indices, e.g. position 5 binds items.get(2).
                bindLocalItem(holder, position - 3);
                break;
        }
    }

    private void bindGalleryItem(ItemViewHolder holder) {
        holder.localItem.setImage(R.drawable.icon_gallery);
    }

    private void bindCameraItem(ItemViewHolder holder) {
        holder.localItem.setImage(R.drawable.icon_camera);
    }

    private void bindClearItem(ItemViewHolder holder) {
        holder.localItem.setImage(R.drawable.icon_clear);
    }

    private void bindLocalItem(ItemViewHolder holder, int position) {
        BackgroundItem item = getItems().get(position);
        holder.thumbView.setImageUrl(item.getPreviewUrl());

        int tagIndex = item.getTagType();
        // The tag type is used directly as an array index, so it must lie within the bounds of
        // mappedIndexes.
        int iconRes = mappedIndexes[tagIndex];
        holder.thumbView.setTagIcon(iconRes);
        // Cleared on every bind so a recycled view does not keep an old check mark; only
        // handleItemSelect turns it on.
        holder.thumbView.setChooseVisible(false);
        // The manager attaches or detaches this view depending on whether it reports a task ready
        // for the item id.
        if (selectionHandler.isTaskReady(item.getId())) {
            selectionHandler.bindView(item, holder.thumbView);
        } else {
            selectionHandler.unbindView(item, holder.thumbView);
        }
    }

    @Override
    public int getItemCount() {
        // With null or empty items the count is still 3, for the fixed tiles.
        int itemCount = items == null ? 0 : items.size();
        itemCount += 3;  // gallery, photograph, clear
        return itemCount;
    }


    /**
     * Creates the list lazily so callers never get null; setItems keeps the caller's own list
     * reference, and none of these three methods notifies the RecyclerView of the change.
     */
    public List<BackgroundItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<BackgroundItem> items) {
        this.items = items;
    }

    public void addItems(List<BackgroundItem> items) {
        getItems().addAll(items);
    }

    private void handleItemSelect(int position, BackgroundItemView view) {
        BackgroundItem item = getItems().get(position);
        // Cached items are applied immediately: the id is recorded as selected, the background
        // applied, a success statistic sent, the check mark shown and the listener told. Otherwise
        // only the download is started and nothing is applied yet.
        if (selectionHandler.isCached(item)) {
            selectionHandler.setSelectedId(item.getId());
            BackgroundUtil.applyBackground(context, item);

            ThemeStatistic.sendBackSuccess(item.getName());

            view.setChooseVisible(true);
            if (clickListener != null) {
                clickListener.onItemSelected(item);
            }
        } else {
            applySelection(position, view, item);
        }
    }

    private void applySelection(int position, BackgroundItemView view, BackgroundItem item) {
        selectionHandler.startDownload(item);
        selectionHandler.bindView(item, view);
    }

    @Override
    public void onClick(View v) {
        // Views without the position tag are ignored.
        Integer position = (Integer) v.getTag(R.id.custom_background_item_position);
        if (position == null) {
            return;
        }

        // Positions 0 to 2 act only when a listener is set; every branch stops when
        // ActivateController.needActivate() is true, after the gallery, camera or item statistic
        // has already been sent.
        switch (position) {
            case 0: // gallery
                if (clickListener != null) {
                    ThemeStatistic.sendBackPicture();
                    if (ActivateController.needActivate()) {
                        return;
                    }
                    clickListener.onGalleryClick();
                }
                break;
            case 1: // camera
                if (clickListener != null) {
                    ThemeStatistic.sendBackPhoto();
                    if (ActivateController.needActivate()) {
                        return;
                    }

                    clickListener.onCameraClick();
                }
                break;
            case 2: // clear
                if (clickListener != null) {
                    if (ActivateController.needActivate()) {
                        return;
                    }
                    clickListener.onClearClick();
                }
                break;
            default: // local
                if (clickListener != null) {
                    // e.g. tapping position 4 selects items.get(1).
                    int actualPosition = position - 3;
                    ThemeStatistic.sendBackAction(getItems().get(actualPosition).getName());

                    if (ActivateController.needActivate()) {
                        return;
                    }

                    // Rebinding the previous thumbnail, whose adapter position is its index plus
                    // 3, runs bindLocalItem, which hides its check mark; tapping the same item
                    // again skips this.
                    if (selectedPosition != -1 && selectedPosition != actualPosition) {
                        notifyItemChanged(selectedPosition + 3);
                    }
                    handleItemSelect(actualPosition, (BackgroundItemView) v);
                    // Recorded whether the item was applied or only began downloading.
                    selectedPosition = actualPosition;
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int res = 3;
        switch (position) {
            case 0: // gallery
                res = 0;
                break;
            case 1: // camera
                res = 1;
                break;
            case 2: // clear
                res = 2;
                break;
            default:
                res = 3;
                break;
        }

        return res;
    }


    public void setClickListener(BackgroundClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }
}
