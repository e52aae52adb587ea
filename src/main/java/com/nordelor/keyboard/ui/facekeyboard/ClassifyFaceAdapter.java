/*
 * Binds a list of GIF classification entries to grid cells in a keyboard panel. setItems copies
 * the caller's list into the adapter's own list and refreshes, and getView fills a recycled or
 * newly inflated cell with the entry's name and cover image. A click on a cell hands the entry,
 * and the tab this adapter was built for, to the supplied listener. Each time getView is called
 * for a position different from the previous call's, a statistics event is recorded with that
 * position and the entry name.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.keyboard.gif.GlideGifView;
import com.nordelor.keyboard.gif.datamanager.GifDataManager2;
import com.nordelor.keyboard.preferences.view.ProgressBarCircularIndeterminate;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.storeplugin.bean.GifClassifyBean;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFaceAdapter extends BaseAdapter {

    private static final boolean logDisabled = !DebugLog.isRelease();

    private Context context;
    /**
     * Owned by the adapter. setItems replaces its contents rather than the reference, so getItems
     * always returns this same list object.
     */
    private ArrayList<GifClassifyBean> items;
    private OnClassifyClickListener listener;
    private TabItem tab;
    /**
     * Position passed to the most recent getView call. It is -1 until the first call, so the first
     * bound cell always records an event.
     */
    private int selectedPosition = -1;

    public ClassifyFaceAdapter(Context context, int cate, TabItem tab, OnClassifyClickListener listener) {
        this.context = context;
        this.tab = tab;
        this.listener = listener;
        items = new ArrayList<GifClassifyBean>();

    }

    /**
     * Clears, then copies, so the caller may keep changing its own list without affecting the
     * adapter. notifyDataSetChanged makes the hosting view re-query getCount and rebind.
     */
    public void setItems(List<GifClassifyBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public ArrayList<GifClassifyBean> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so they change whenever setItems reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ClassifyViewHolder viewHolder;
        // A recycled cell already carries its ClassifyViewHolder as its tag, which saves the
        // findViewById lookups done below for new cells.
        if (convertView != null) {
            viewHolder = (ClassifyViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.facekeyboard_gif_layout, null);
            viewHolder = new ClassifyViewHolder();
            viewHolder.gifView = (GlideGifView) convertView.findViewById(R.id.gifView);
            viewHolder.container = (FrameLayout) convertView.findViewById(R.id.viewParent);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.corverView);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.classify_name);
            viewHolder.loadingView = (ProgressBarCircularIndeterminate) convertView.findViewById(R.id.LoadingView);
            convertView.setTag(viewHolder);
        }
        // Reset on every bind because a recycled cell may come from a state where the spinner was
        // visible.
        viewHolder.loadingView.setVisibility(View.GONE);
        final GifClassifyBean bean = items.get(position);
        viewHolder.nameView.setText(bean.getName());
        String url = bean.getCoverUrl();
        GifDataManager2.getInstance(context).load(url, viewHolder.gifView);
        // A fresh listener is set on each bind so a recycled cell reports its current entry, not
        // the one it showed before.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClassifyClick(bean, tab);
                }
            }
        });

        // Consecutive calls for the same position, for example 3 then 3, record once; 3 then 4
        // then 3 records three times.
        if(this.selectedPosition!=position){
        StatisticsManager2.getInstance().record("gif", "gif_classify", "emoji_f000", position, bean.getName());
        }
        this.selectedPosition = position;

        return convertView;
    }

    public interface OnClassifyClickListener {
        void onClassifyClick(GifClassifyBean bean, TabItem tabItem);
    }

    class ClassifyViewHolder {

        private GlideGifView gifView;
        private FrameLayout container;
        private ImageView coverView;
        private TextView nameView;
        private ProgressBarCircularIndeterminate loadingView;

    }


}
