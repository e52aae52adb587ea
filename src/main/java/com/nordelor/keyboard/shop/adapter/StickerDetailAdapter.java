/*
 * Shows a sticker package's images as rows of four cells, each row one list item. setData supplies
 * image URLs, optional animation URLs and the package name. In local mode it also loads the
 * package's sticker items and a context for the installed package, and cells draw bitmaps from it
 * instead of loading URLs. The size of imageUrls decides how many cells are shown in either mode.
 * extraUrls, when present, gives each cell a gif URL.
 */
package com.nordelor.keyboard.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.nordelor.keyboard.ui.StickerImageLayout;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataItem;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class StickerDetailAdapter extends BaseAdapter {

    private List<String> imageUrls = new ArrayList<String>();
    /**
     * Kept from an earlier setData call even when a later call passes no gif list; hasExtraUrls
     * decides whether it is read.
     */
    private List<String> extraUrls = new ArrayList<String>(); // 保存动画的地址
    private Context context;

    // 本地的贴图数据使用这些
    private String packageName;
    private FaceStickerDataManager stickerManager;
    private ArrayList<FaceStickerDataItem> stickerItems; // 保存item
    private Context stickerContext;
    private boolean useStickerItems;
    private boolean hasExtraUrls; // 是否有动画数据

    public StickerDetailAdapter(Context context, FaceStickerDataManager stickerManager) {
        this.context = context;
        this.stickerManager = stickerManager;
    }

    @Override
    public int getCount() {
        // Rows are the URL count divided by four, rounded up: 10 URLs give 2.5, so 3 rows, the
        // last with two visible cells. No URLs gives 0 rows.
        return (int) Math.ceil(imageUrls.size() / 4.0f);
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount and getView, this treats position as a flat sticker index, not a row
        // index.
        if (useStickerItems && stickerItems != null && position < stickerItems.size()) {
            return stickerItems.get(position);
        } else {
            return imageUrls.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.sticker_detail_item_layout, null);
            holder.layouts[0] = (StickerImageLayout)convertView.findViewById(R.id.sticker_detial_item_1);
            holder.layouts[1] = (StickerImageLayout)convertView.findViewById(R.id.sticker_detial_item_2);
            holder.layouts[2] = (StickerImageLayout)convertView.findViewById(R.id.sticker_detial_item_3);
            holder.layouts[3] = (StickerImageLayout)convertView.findViewById(R.id.sticker_detial_item_4);

            ViewGroup.LayoutParams params = holder.layouts[0].getLayoutParams();
            // Each cell is 22.22% of screen width, e.g. 1080 px gives 239 px.
            int size = (int)(ScreenUtil.screenWidth * 0.2222f);
            // One LayoutParams object, taken from the first cell, is sized and then shared by all
            // four cells.
            for (int i = 0; i < 4; i++) {
                params.width = size;
                params.height = size;
                holder.layouts[i].setLayoutParams(params);
            }

            convertView.setTag(holder);
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        for (int i = 0; i < 4; i++) {
            KPNetworkImageView imageView = (KPNetworkImageView)holder.layouts[i]
                    .findViewById(R.id.sticker_detail_item_image);
            // Flat index of this cell: row 2, cell 1 gives 2*4+1 = 9.
            int userIndex = position * 4 + i;
            if (userIndex < imageUrls.size()) {
                holder.layouts[i].setVisibility(View.VISIBLE);

                imageView.setDefaultImageResId(R.drawable.image_loading_default);
                // Local bitmaps are used only when every condition holds; otherwise, for example
                // when the package context could not be created, the cell falls back to its URL.
                if (useStickerItems && stickerItems != null && userIndex < stickerItems.size()
                        && stickerContext != null) {
                    FaceStickerDataItem item = stickerItems.get(userIndex);
                    imageView.setImageBitmap(stickerManager.getStickerBitmap(stickerContext, packageName, item.drawableFaceId));
                    holder.layouts[i].setStickerSource(stickerContext, item.drawableGifId);
                } else {
                    // 通过其他方式来加载
                    imageView.setImageUrl(imageUrls.get(userIndex));
                }
            } else {
                // INVISIBLE rather than GONE, so the hidden cells still take their space and the
                // visible ones keep their positions.
                holder.layouts[i].setVisibility(View.INVISIBLE);
            }
        }

        // 设置gif图片
        for (int i = 0; i < 4; i++) {
            int gifIndex = position * 4 + i;
            // Each cell's gif is set or cleared on every bind, so a recycled row never keeps the
            // previous row's animation.
            if (hasExtraUrls && gifIndex < extraUrls.size()) {
                holder.layouts[i].setGifUrl(extraUrls.get(gifIndex));
            } else {
                holder.layouts[i].setGifUrl(null);
            }
        }

        return convertView;
    }

    // 供外部来设置的方法
    public void setData(List<String> data, List<String> gifUrls, String packageName, boolean useRes) {
        // The list is stored by reference. loadStickerPackage runs even when useRes is false, so
        // sticker items and the context always match the new package name.
        imageUrls = data;
        if (gifUrls != null) {
            hasExtraUrls = true;
            extraUrls = gifUrls;
        } else {
            hasExtraUrls = false;
        }

        this.packageName = packageName;
        this.useStickerItems = useRes;
        loadStickerPackage();
        notifyDataSetChanged();
    }

    /**
     * The package is reloaded only when local mode is turned on; turning it off just redraws using
     * URLs.
     */
    public void setUseStickerItems(boolean use) {
        useStickerItems = use;
        if (useStickerItems) {
            loadStickerPackage();
        }
        notifyDataSetChanged();
    }

    private void loadStickerPackage() {
        // Without a manager nothing is loaded, stickerItems stays null and every cell uses its
        // URL.
        if (null == stickerManager) {
            return;
        }
        stickerItems = stickerManager.getStickerDataList(context, packageName);
        try {
            // 需要检查packageName是否已安装
            stickerContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
        }
    }

    public class ViewHolder {
        /**
         * The four cells of one row, left to right, matching the four layout ids looked up in
         * getView.
         */
        public StickerImageLayout[] layouts = new StickerImageLayout[4];
    }

}
