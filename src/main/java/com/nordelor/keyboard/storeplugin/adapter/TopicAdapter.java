/*
 * Lays out store topic items as ListView rows of cells. A type 1 item is a wide banner alone in
 * its row; other items share a row up to the column count. rebuildIndex maps row numbers to data
 * indexes and lets the next small item fill a row a banner cut short. getCount is that map's size,
 * and getView builds each row's LinearLayout from it. Cells use fixed aspect ratios, 0.349 for
 * banners and 0.714 for the rest, and short rows are padded with invisible cells.
 */
package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.bean.TopicInfoBean;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.nordelor.keyboard.storeplugin.view.ProportionFrameLayout;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商店专题适配器.
 */
public class TopicAdapter extends BaseStoreAdapter<StoreItemBean> {
    /**
     * Maps a row number to its data indexes; rows run 0 to n-1 with no gaps, which getCount relies
     * on.
     */
    private HashMap<Integer, List<Integer>> indexMap = new HashMap<>();

    public TopicAdapter(Context context, List<StoreItemBean> data, ListView gridView) {
        super(context, data, gridView);
    }

    @Override
    public void setNumColumns(int column) {
        // Row grouping depends on the column count, so the index is rebuilt.
        super.setNumColumns(column);
        rebuildIndex();
    }

    @Override
    public void setRatio(float v) {
        // Stores the ratio without calling the base setter.
        itemRatio = v;
    }

    @Override
    public void setData(List<StoreItemBean> data) {
        if (data == null) {
            return;
        }
        // Uses the caller's list as is and rebuilds the rows before notifying.
        dataList = data;
        rebuildIndex();
        notifyDataSetChanged();
    }

    /**
     * key = row, value = data index
     */
    public void rebuildIndex() {
        indexMap.clear();
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        // 大图插入前未填满的行，下一个小图补入该行
        int bigRow = -1;
        int row = 0;
        int col = 0;
        int index = 0;
        // Example with 2 columns and items s0, B1, s2, s3: s0 starts row 0, B1 cuts it short
        // (bigRow 0) and takes row 1, s2 goes back into row 0, s3 starts row 2, giving {0:[0,2],
        // 1:[1], 2:[3]}.
        for (StoreItemBean item : dataList) {
            if (item.getType() == 1) {
                if (col != 0) {
                    bigRow = row;
                    row++;
                }
                addIndex(row, index);
                row++;
                index++;
            } else if (col != numColumns - 1) {
                // Filling the earlier row completes it, so only one small item moves back there
                // and col returns to 0.
                if (bigRow != -1) {
                    addIndex(bigRow, index);
                    index++;
                    col = 0;
                    bigRow = -1;
                    continue;
                }
                addIndex(row, index);
                col++;
                index++;
                continue;
            } else {
                addIndex(row, index);
                row++;
                index++;
            }
            // Reached after a banner or a full row, so the next item starts at column 0.
            col = 0;
        }
    }

    private void addIndex(int row, int position) {
        // Indexes past the end of the list are ignored.
        if (position > dataList.size() - 1) {
            return;
        }
        List<Integer> list = indexMap.get(row);
        if (list == null) {
            list = new ArrayList<>();
            indexMap.put(row, list);
        }
        list.add(position);
    }

    private int getDataSize() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    private StoreItemBean getItemAt(int position) {
        if (position < 0 || position >= getDataSize()) {
            return null;
        }
        return dataList.get(position);
    }

    private LinearLayout createRow() {
        LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.play_num_column_adapter_layout, null);
        rowLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return rowLayout;
    }

    private View createItemView(int position, float ratio) {
        TopicViewHolder holder = new TopicViewHolder();
        View convertView = inflater.inflate(R.layout.plugin_topicinfo_list_item, null, false);
        if (convertView instanceof ProportionFrameLayout) {
            ((ProportionFrameLayout)convertView).setAspectRatio(ratio);
        }
        holder.banner = (KPNetworkImageView)convertView.findViewById(R.id.appinfo_adapter_banner);
        holder.featureIcon = (ImageView)convertView.findViewById(R.id.appinfo_adapter_feature);
        convertView.setTag(holder);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // 最后一个不需要右边距
        if (position != numColumns - 1 && ratio != 0.349f) {
            params.rightMargin = horizontalSpacing;
        }
        params.bottomMargin = verticalSpacing;
        convertView.setLayoutParams(params);
        return convertView;
    }

    @Override
    public int getCount() {
        return indexMap.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        int realPos = 0;
        // Row indexes come from indexMap, and each cell's ratio follows its item's type.
        for (Integer index : indexMap.get(position)) {
            StoreItemBean item = getItemAt(index);
            View thisView;

            if (convertView != null && convertView instanceof LinearLayout) {
                 layout = (LinearLayout) convertView;
                // 如果原有view，设置当前view为原有列的view
                 if (realPos == 0) {
                     layout.removeAllViews();
                 }
                thisView = layout.getChildAt(realPos);
                if (thisView == null) {
                    thisView = item.getType() == 1 ? createItemView(realPos, 0.349f):createItemView(realPos, 0.714f);
                    layout.addView(thisView);
                }
            } else {
                // 如果原有view为空或者不为行容器，创建容器
                 convertView = createRow();
                 layout = (LinearLayout) convertView;
                 thisView = item.getType() == 1? createItemView(realPos, 0.349f):createItemView(realPos, 0.714f);
                layout.addView(thisView);
            }
            {
                // item
                getItemView(index, thisView);
                thisView.setVisibility(View.VISIBLE);
            }
            thisView.setId(index);
            thisView.setOnClickListener(this);
            realPos++;
            if (item.getType() == 1) {//大图独占一行，直接结束
                return convertView;
            }
        }
        // Pads a short row up to numColumns with invisible small cells so the visible cells keep
        // their column width; a banner row returns before reaching here.
        for (;realPos < numColumns;realPos++) {
            layout = (LinearLayout) convertView;
            // 如果原有view，设置当前view为原有列的view
            View thisView = layout.getChildAt(realPos);
            if (thisView == null) {
                thisView = createItemView(realPos, 0.714f);
                layout.addView(thisView);
            }
            thisView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public View getItemView(int position, View convertView) {
        StoreItemBean item = dataList.get(position);
        if (convertView == null) {
            TopicViewHolder holder = new TopicViewHolder();
            convertView = inflater.inflate(R.layout.plugin_topicinfo_list_item, null, false);
            // Only a type 0 item gets the 0.714 ratio here; cells built in getView already carry
            // their ratio.
            if (item.getType() == 0 && convertView instanceof ProportionFrameLayout) {
                ((ProportionFrameLayout) convertView).setAspectRatio(0.714f);
            }
            holder.banner = (KPNetworkImageView) convertView.findViewById(R.id.appinfo_adapter_banner);
            holder.featureIcon = (ImageView) convertView.findViewById(R.id.appinfo_adapter_feature);
            convertView.setTag(holder);
        }
        TopicViewHolder viewHolder = (TopicViewHolder) convertView.getTag();
        if (item == null || viewHolder == null) {
            return convertView;
        }
        // Resets the placeholder background on every bind, since the view may be recycled.
        viewHolder.banner.setBackgroundDrawable(
                adapterContext.getResources().getDrawable(R.drawable.plugin_appinfo_banner_default));
        TopicInfoBean displayInfo = item.getTopicInfo();
        String preview = item.getPreview();

        // Banners use the banner preview and other items the regular preview; the topic info's
        // preview is used when that one is null or empty.
        if (item.getType() == 1) {
            preview = item.getBannerPreview();
        } else {
            preview = item.getPreview();
        }

        if (TextUtils.isEmpty(preview)) {
            preview = displayInfo.getPreview();
        }

        viewHolder.banner.setImageUrl(preview);
        return convertView;
    }

    static class TopicViewHolder {
        KPNetworkImageView banner;
        ImageView featureIcon;
    }
}
