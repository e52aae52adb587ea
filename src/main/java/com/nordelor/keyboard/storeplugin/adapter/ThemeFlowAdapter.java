/*
 * Lays out store theme items and in-feed ad placeholders as the rows of a ListView. Ads are
 * StoreItemBean entries whose app info has admod type 1. insertAds puts up to three of them into
 * the data list, removeAds strips and re-inserts them on each setData, and rebuildIndex groups
 * data indexes into rows so each ad sits alone on its own row. getCount returns the row count, and
 * getView turns a row's indexes into either the FlowAdManager view or a LinearLayout of equally
 * weighted banner cells. Closing an ad records its data position so later insertions skip it.
 */
package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordelor.keyboard.ad.theme_flow.FlowAdManager;
import com.nordelor.keyboard.ad.theme_flow.FlowAdView;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.view.ProportionFrameLayout;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.panpf.sketch.SketchImageView;

/**
 * 商店主题信息流适配器.
 */
public class ThemeFlowAdapter extends BaseStoreAdapter<StoreItemBean> implements FlowAdView.AdCloseListener {
    /**
     * Maps a row number to the data indexes in that row, left to right; rebuildIndex fills rows 0
     * to n-1 with no gaps, so the map's size is the row count.
     */
    private SparseArrayCompat<List<Integer>> pageIndexes = new SparseArrayCompat<List<Integer>>();

    // 已关闭广告的数据位置
    private ArrayList<Integer> adPositions = new ArrayList<Integer>();
    private int columnCount;

    public ThemeFlowAdapter(Context context, List<StoreItemBean> data, ListView gridView) {
        super(context, data, gridView);
    }

    public ThemeFlowAdapter(Context context, List<StoreItemBean> data, ListView gridView, int columnCount) {
        super(context, data, gridView);
        this.columnCount = columnCount;
        // Only this constructor inserts ads into the initial data; the three-argument one leaves
        // the list as given.
        insertAds(dataList);
    }

    @Override
    public void setNumColumns(int column) {
        // Row grouping depends on the column count, so the index is rebuilt.
        super.setNumColumns(column);
        rebuildIndex();
    }

    @Override
    public void setData(List<StoreItemBean> data) {
        if (data == null) {
            return;
        }
        // The given list is used directly and changed: old ad entries are removed and ads
        // re-inserted before the rows are rebuilt.
        dataList = data;
        removeAds(dataList);
        rebuildIndex();
        notifyDataSetChanged();
    }

    /**
     * key = row, value = data index
     */
    public void rebuildIndex() {
        // A null or empty list leaves no rows, so getCount returns 0.
        pageIndexes.clear();
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        int rowIndex = 0;//每行的id
        int columnIndex = 0;//每列的id
        int dataIndex = 0;//全量数据的id
        // Example with 2 columns and items n0, n1, ad, n2: n0 and n1 fill row 0, the ad gets row 1
        // alone, n2 starts row 2, giving {0:[0,1], 1:[2], 2:[3]}. An ad met partway through a row
        // first closes that partial row.
        for (StoreItemBean item : dataList) {
            if (isAd(item)) {
                if (columnIndex != 0) {
                    rowIndex++;
                }
                addIndex(rowIndex, dataIndex);
                rowIndex++;
                dataIndex++;
                columnIndex = 0;
            } else if (columnIndex != numColumns - 1) {
                addIndex(rowIndex, dataIndex);
                columnIndex++;
                dataIndex++;
            } else {
                addIndex(rowIndex, dataIndex);
                rowIndex++;
                dataIndex++;
                columnIndex = 0;
            }
        }
    }

    private void addIndex(int row, int position) {
        // Indexes past the end of the list are ignored.
        if (position > dataList.size() - 1) {
            return;
        }
        List<Integer> list = pageIndexes.get(row);
        if (list == null) {
            list = new ArrayList<Integer>();
            pageIndexes.put(row, list);
        }
        list.add(position);
    }

    public int getDataSize() {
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

    @Override
    public int getCount() {
        // Counts rows, not data items.
        return pageIndexes.size();
    }

    @Override
    public void onAdClosed(int position) {
        // Records the closed position and drops that entry, then setData strips and re-inserts
        // ads, and insertAd skips any recorded position.
        adPositions.add(position);
        // 自动更新
        dataList.remove(position);
        setData(dataList);
    }

    /**
     * 加载广告
     * @param convertView 缓存view
     * @param position 广告在数据中的位置
     * @param adRow 广告是第几行广告
     * @param listener 监听器
     */
    private View loadFlowAd(View convertView, int position, int adRow, FlowAdView.AdCloseListener listener) {
        // Hands FlowAdManager the recycled view, the data position and the ad's row number.
        return FlowAdManager.getInstance().getAdView(convertView, position, adRow, listener);
    }

    private LinearLayout createRow() {
        LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.play_num_column_adapter_layout, null);
        // Gives each new row container the adapter's padding.
        rowLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return rowLayout;
    }

    private View createItemView(int position) {
        BannerViewHolder holder = new BannerViewHolder();
        View convertView = inflater.inflate(R.layout.theme_appinfo_adapter_layout, null, false);
        if (convertView instanceof ProportionFrameLayout) {
            ((ProportionFrameLayout)convertView).setAspectRatio(itemRatio);
        }
        holder.banner = (SketchImageView)convertView.findViewById(R.id.appinfo_adapter_banner);
        holder.banner.getOptions().setDecodeGifImage(true);
        holder.banner.getOptions().setLoadingImage(R.drawable.plugin_appinfo_banner_default);
        holder.featureIcon = (ImageView)convertView.findViewById(R.id.appinfo_adapter_feature);
        convertView.setTag(holder);
        // Width 0 with weight 1 splits the row evenly among its cells; every cell except the last
        // column gets the horizontal spacing on its right.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // 最后一个不需要右边距
        if (position != numColumns - 1) {
            params.rightMargin = horizontalSpacing;
        }
        params.bottomMargin = verticalSpacing;
        convertView.setLayoutParams(params);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        View thisView;
        int realPos = 0;
        // Walks this row's data indexes; an ad row holds a single index and returns the ad view
        // instead of a row container.
        for (Integer index : pageIndexes.get(position)) {
            StoreItemBean item = getItemAt(index);
            // getItemViewType takes a data index here, not a row position.
            if (getItemViewType(index) == 1) {// 如果是广告
                thisView = loadFlowAd(convertView, index, item.getAppInfo().getAdmodPosition(), this);
                // The view id carries the data index, for ads and banner cells alike.
                thisView.setId(index);
                return thisView;
            }

            // A recycled row reuses its child at this column and creates it only when missing.
            // Extra children from a longer row are hidden after the loop.
            if (convertView != null && convertView instanceof LinearLayout) {
                layout = (LinearLayout) convertView;
                // 如果原有view，设置当前view为原有列的view
                thisView = layout.getChildAt(realPos);
                if (thisView == null) {
                    thisView = createItemView(realPos);
                    layout.addView(thisView);
                }
            } else {
                // 如果原有view为空或者不为行容器，创建容器
                convertView = createRow();
                layout = (LinearLayout) convertView;
                thisView = createItemView(realPos);
                layout.addView(thisView);
            }
            {
                // item
                getItemView(index, thisView);
                thisView.setVisibility(View.VISIBLE);
            }
            thisView.setId(index);
            // The adapter is the click listener, and the id set above tells it which item was
            // tapped.
            thisView.setOnClickListener(this);
            realPos++;
        }
        // Leftover cells of a recycled row are made INVISIBLE rather than GONE so they keep their
        // weight and the visible cells keep the column width.
        if (convertView instanceof LinearLayout) {
            LinearLayout rowLayout = (LinearLayout) convertView;
            for (int i = realPos; i < rowLayout.getChildCount(); i++) {
                rowLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private boolean isAd(StoreItemBean item) {
        // Null items and items without app info never count as ads.
        if (item == null || item.getAppInfo() == null) {
            return false;
        }
        return item.getAppInfo().getAdmodType() == 1;
    }

    @Override
    public View getItemView(int position, View convertView) {
        // Takes a data index; an index out of range gives a null item and an unbound view.
        StoreItemBean item = getItemAt(position);

        if (convertView == null) {
            BannerViewHolder holder = new BannerViewHolder();
            convertView = inflater.inflate(R.layout.theme_appinfo_adapter_layout, null, false);
            if (convertView instanceof ProportionFrameLayout) {
                ((ProportionFrameLayout)convertView).setAspectRatio(itemRatio);
            }
            holder.banner = (SketchImageView)convertView.findViewById(R.id.appinfo_adapter_banner);
            holder.banner.getOptions().setDecodeGifImage(true);
            holder.banner.getOptions().setLoadingImage(R.drawable.plugin_appinfo_banner_default);
            holder.featureIcon = (ImageView)convertView.findViewById(R.id.appinfo_adapter_feature);
            convertView.setTag(holder);
        }
        BannerViewHolder viewHolder = (BannerViewHolder) convertView.getTag();
        if (item == null || viewHolder == null) {
            return convertView;
        }

        AppInfoBean displayInfo;
        // Entries whose app info is not an AppInfoBean are left unbound.
        if (item.getAppInfo() instanceof AppInfoBean) {
            displayInfo = item.getAppInfo();
        } else {
            return convertView;
        }

        // 服务端返回预览图片
        String preview = item.getPreview();
        // The store item's preview comes first; the app info's preview is used when that one is
        // null or empty.
        if (TextUtils.isEmpty(preview)) {
            preview = displayInfo.getPreview();
        }
        viewHolder.banner.displayImage(preview);
        int featureType = displayInfo.getIsFree();
        // Values at or past labelIcons.length fall back to 0, which hides the feature icon.
        if (featureType >= labelIcons.length) {
            featureType = 0;
        }
        if (featureType == 0) {
            viewHolder.featureIcon.setVisibility(View.GONE);
        } else {
            viewHolder.featureIcon.setVisibility(View.VISIBLE);
            viewHolder.featureIcon.setImageResource(labelIcons[featureType]);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        StoreItemBean item = getItemAt(position);
        if (isAd(item)) {
            return 1;
        } else {
            return 0;
        }
    }

    private void insertAds(List data) {
        // Each successful insertion shifts later items by one, so the offset carries into the next
        // call.
        int offset = 0;
        if (insertAd(3, data, offset)) {
            offset++;
        }
        if (insertAd(6, data, offset)) {
            offset++;
        }
        insertAd(9, data, offset);
    }

    private boolean insertAd(int row, List data, int offset) {
        // Example with 20 items: row 3 needs 20/2 = 10 ≥ 3 and lands at 6 (size 21); row 6 gets
        // (21-1)/2 = 10 and lands at 13; row 9 gets (22-2)/2 = 10 and lands at 20. With 10 items
        // only the row 3 ad fits, because integer division rounds down.
        if ((data.size() - offset) / 2 < row) {
            return false;
        }
        int position = row * 2 + offset;

        // A position recorded by onAdClosed gets no ad, and the offset for the later calls stays
        // the same.
        if (adPositions.contains(position)) {
            return false;
        }

        // The placeholder carries only admod type 1 and its row number, which getView passes on as
        // adRow.
        AppInfoBean item = new AppInfoBean();
        item.setAdmodType(1);
        item.setAdmodPosition(row);

        StoreItemBean bean = new StoreItemBean();
        bean.setAppInfo(item);
        data.add(position, bean);
        DebugLog.log("ThemeFlowAdMgr", "信息流添加广告，行数 = " + row);
        return true;
    }

    private void removeAds(List<StoreItemBean> data) {
        // Removes every entry whose app info has admod type 1, then re-inserts ads under the
        // current rules.
        Iterator<StoreItemBean> iterator = data.iterator();
        while (iterator.hasNext()) {
            StoreItemBean storeItemBean = iterator.next();
            AppInfoBean item = storeItemBean.getAppInfo();
            if (item == null || item.getAdmodType() != 1) {
                continue;
            }
            iterator.remove();
        }
        insertAds(data);
    }

    static class BannerViewHolder {
        SketchImageView banner;
        ImageView featureIcon;
    }
}
