/*
 * Binds a list of images to SylarioBarItem rows inflated from sylario_bar_item and draws the same
 * keyword on every row. Each bind stores the row's position as a view tag; the adapter is the
 * click listener of every row and reads that tag back to report position, image and current
 * keyword. The list is held by reference, and setItems and setKeyword trigger no redraw, so
 * callers notify afterwards.
 */
package com.nordelor.keyboard.sylario.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.sylario.source.SylarioImage;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

/**
 * 表情预览条
 */
public class SylarioBarAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Null until setItems is called; getItemCount then reports zero, so nothing is bound.
     */
    List<SylarioImage> items;
    Context context;
    LayoutInflater inflater;
    ItemClickListener listener;
    String keyword = "";

    public String getKeyword() {
        return keyword;
    }

    public SylarioBarAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SylarioImage> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBarViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createBarViewHolder is the only holder factory here.
        bindBarViewHolder((SylarioBarViewHolder) holder, position);
    }

    public SylarioBarViewHolder createBarViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.sylario_bar_item, parent, false);
        item.setOnClickListener(this);
        return new SylarioBarViewHolder(item);
    }

    public void bindBarViewHolder(SylarioBarViewHolder holder, int position) {
        // Refreshed on every bind so a recycled view reports its current position when clicked.
        holder.itemView.setTag(R.id.position_id, position);
        SylarioImage sylarioImage = items.get(position);
        holder.item.setImageUri(sylarioImage.toUri());
        // The caption layout is rebuilt before load starts the image request for the Uri set just
        // above.
        holder.item.setText(keyword);
        holder.item.load();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag(R.id.position_id);
        SylarioImage file = items.get(position);
        if (listener != null) {
            // Passes the adapter's current keyword, which setKeyword may have changed since the
            // row was drawn.
            listener.onItemClick(position, file, keyword);
        }
    }

    public interface ItemClickListener {

        void onItemClick(int position, SylarioImage file, String keyword);
    }


}
