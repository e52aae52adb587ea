/*
 * Binds GIF items to grid cells for one tab. setItems copies the list, passes the copy to
 * GifDataManager.addRecentItem with the tab's recent key and position, and refreshes. For a
 * non-empty list, most tabs show one extra last cell with a fixed image; tabs whose extraId is 109
 * do not. Each item cell shows a spinner until its image arrives through GifDataManager2. A click
 * marks the cell as uploading, then passes the item, tab, holder and position to the listener.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordelor.keyboard.gif.GlideGifView;
import com.nordelor.keyboard.gif.datamanager.GifDataManager;
import com.nordelor.keyboard.gif.datamanager.GifDataManager2;
import com.nordelor.keyboard.gif.datamanager.GifItem;
import com.nordelor.keyboard.preferences.view.ProgressBarCircularIndeterminate;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;

public class GifFaceAdapter extends BaseAdapter {
    private static final boolean logDisabled = !DebugLog.isRelease();

    private Context context;
    /**
     * Copied from tab.extraId; the value 109 turns off the extra last cell in getCount.
     */
    private int tabType;
    /**
     * Public and also returned by getItems, so changes made from outside show up on the next bind
     * without notifyDataSetChanged.
     */
    public ArrayList<GifItem> items;
    private OnGifClickListener listener;
    private TabItem tab;

    public GifFaceAdapter(Context context, int cate, TabItem tab, OnGifClickListener listener) {
        this.context = context;
        items = new ArrayList<>();
        tabType = tab.extraId;
        this.tab = tab;
        this.listener = listener;
    }

    public void setItems(ArrayList<GifItem> items) {
        this.items.clear();
        this.items.addAll(items);
        GifDataManager.addRecentItem(this.items, tab.recentKey, tab.recentPosition);
        notifyDataSetChanged();
    }

    public ArrayList<GifItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // Example: 5 items give 6 cells, the sixth being the extra image cell, and 0 items give 0
        // either way. With tabType 109, 5 items give 5 cells.
        int size = items.size() == 0 ? 0 : items.size() + 1;
        if (tabType == 109) {
            size = items.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final GifViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (GifViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.facekeyboard_gif_layout, null);
            viewHolder = new GifViewHolder();
            viewHolder.gifView = (GlideGifView) convertView.findViewById(R.id.gifView);
            viewHolder.container = (FrameLayout) convertView.findViewById(R.id.viewParent);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.corverView);
            viewHolder.label = (TextView) convertView.findViewById(R.id.classify_name);
            viewHolder.loadingView = (ProgressBarCircularIndeterminate) convertView.findViewById(R.id.LoadingView);
            convertView.setTag(viewHolder);
        }
        // Every visible state is reset first because a recycled cell may still show a previous
        // item's label, cover, image, spinner or click listener.
        viewHolder.label.setVisibility(View.GONE);
        viewHolder.coverView.setVisibility(View.GONE);
        viewHolder.gifView.setImageDrawable(null);
        viewHolder.loadingView.setVisibility(View.VISIBLE);
        viewHolder.container.setOnClickListener(null);
        // Reached only for the extra cell counted in getCount. That cell gets a fixed image, no
        // spinner and no click listener.
        if (position == items.size()) {
            //最后一项在tab:表情分类中展示，在表情收藏中不展示
            GifViewState state = new GifViewState();
            state.loading = false;
            // The GifViewState tag under R.id.gifView records whether the cell is waiting for an
            // image: false here, true for item cells.
            viewHolder.gifView.setTag(R.id.gifView, state);
            viewHolder.gifView.setImageResource(R.drawable.powerby_new);
            viewHolder.loadingView.setVisibility(View.GONE);
            return convertView;
        }
        final GifItem item = items.get(position);
        GifViewState state = new GifViewState();
        state.loading = true;
        viewHolder.gifView.setTag(R.id.gifView, state);
        // The image is loaded into a target that wraps gifView. When it is ready, the spinner is
        // hidden before the superclass applies the drawable.
        GifDataManager2.getInstance(context).load(item.getUrl(), new DrawableImageViewTarget(viewHolder.gifView) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                onDrawableReady(resource, transition);
            }
            public void onDrawableReady(@NonNull Drawable resource,
                                             @Nullable Transition<? super Drawable> transition) {
                viewHolder.loadingView.setVisibility(View.GONE);
                super.onResourceReady(resource, transition);
            }
        });
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The cover and the uploading label are shown only when a listener exists,
                    // just before it is called. The listener receives the holder and can change
                    // them.
                    viewHolder.coverView.setVisibility(View.VISIBLE);
                    viewHolder.label.setVisibility(View.VISIBLE);
                    viewHolder.label.setText(R.string.face_gif_uploading);
                    listener.onItemClick(item, tab, viewHolder, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Public so that OnGifClickListener implementations can reach the cell's views, which are
     * passed along with a click.
     */
    public class GifViewHolder {
        public GlideGifView gifView;
        public FrameLayout container;
        public ImageView coverView;
        public TextView label;
        public ProgressBarCircularIndeterminate loadingView;
    }

    class GifViewState {
        private boolean loading;
    }

    public interface OnGifClickListener {
        public void onItemClick(GifItem item, TabItem tabItem, GifViewHolder viewHolder, int position);
    }

}
