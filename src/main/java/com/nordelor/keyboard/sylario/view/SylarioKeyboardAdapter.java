/*
 * Feeds image files into a grid of square ImageViews built in code and loaded through Glide. The
 * constructor fixes the column count, 4 or 8 with a tablet layout or in landscape, and the cell
 * size from the screen width; neither is recomputed later. Rows keep their position as a tag, and
 * the adapter, as every row's click listener, reports position and image to its
 * OnImageClickListener. The list is kept by reference and exposed through getItems for appending.
 */
package com.nordelor.keyboard.sylario.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.sylario.source.SylarioImage;
import com.nordelor.keyboard.gif.GlideHelper;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class SylarioKeyboardAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    Context context;
    List<SylarioImage> items;
    OnImageClickListener listener;
    /**
     * Side length in pixels of each square cell.
     */
    int itemSize;

    public int getColumnCount() {
        return columns;
    }

    private int columns;
    int spacing = ScreenUtil.dpToPx(4.0F);

    public SylarioKeyboardAdapter(Context context, List<SylarioImage> items) {
        this.items = items;
        this.context = context;
        int screenWidth = ScreenUtil.getScreenWidth(this.context);
        columns = 4;
        if (isLandscapeOrTablet()) {
            columns *= 2;
        }
        // Leaves room for columns + 1 gaps; e.g. a 1080 px screen, 12 px spacing and 4 columns
        // give (1080 - 60) / 4 = 255 px, with integer division dropping any remainder.
        itemSize = (screenWidth - spacing * (columns + 1)) / columns;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Equal width and height make every cell a square of itemSize.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        ImageViewHolder holder = new ImageViewHolder(imageView);
        holder.itemView.setOnClickListener(this);
        return holder;
    }


    public void bindImageViewHolder(ImageViewHolder holder, int position) {
        // Refreshed on every bind so a recycled cell reports its current position on click.
        holder.itemView.setTag(R.id.position_id, position);
        SylarioImage sylarioImage = items.get(position);
        GlideHelper.withContext(context)
                .load(sylarioImage.toUri())
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the live list, not a copy; SylarioKeyboardView appends to it and then notifies the
     * adapter.
     */
    public List<SylarioImage> getItems() {
        return items;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag(R.id.position_id);
        SylarioImage file = items.get(position);
        if (listener != null) {
            listener.onImageClick(position, file);
        }
    }

    /**
     * The tablet flag comes from the application's keyboard layout config; orientation comes from
     * the adapter's context configuration.
     */
    public boolean isLandscapeOrTablet() {
        Resources resources = context.getResources();
        return CoolKeyboardApplication.getInstance().getCoolKeyboard().getKeyboardManager().getLayoutConfig().isTabletLayout()
                || Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation;
    }

    public interface OnImageClickListener {

        void onImageClick(int position, SylarioImage file);
    }

}
