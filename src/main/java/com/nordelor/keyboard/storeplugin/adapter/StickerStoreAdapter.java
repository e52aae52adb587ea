/*
 * Binds sticker store entries to grid cells in one of two styles chosen by setNewStyle. The new
 * style shows only the store item's own preview at the new aspect ratio. The old style shows the
 * sticker info's preview and name, plus a download button whose state depends on whether the
 * sticker's zip package is already available. The button uses the adapter itself as its click
 * listener, with the StickerInfoBean in its tag; onClick opens that bean's download URL and
 * reports the event, and other clicks go to the base adapter.
 */
package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.common.util.PackageUtils;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.preferences.view.RippleImageView;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.StickerInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.nordelor.keyboard.ui.ScaleLayout;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class StickerStoreAdapter extends BaseStoreAdapter<StoreItemBean> {
    private Context context;
    /**
     * Aspect ratio parts for the preview container, loaded from resources by setNewStyle; both
     * stay 0 until it is called.
     */
    private int scaleX;
    private int scaleY;

    /**
     * Chooses the layout in getItemView; false, the old style, until setNewStyle changes it.
     */
    private boolean newStyle;

    public StickerStoreAdapter(Context context, List<StoreItemBean> data, ListView gridView) {
        super(context, data, gridView);
        this.context = context;
    }

    @Override
    public View getItemView(int position, View convertView) {
        StoreItemBean item = dataList.get(position);
        if (convertView == null) {
            StickerViewHolder holder = new StickerViewHolder();
            convertView = inflater.inflate(R.layout.sticker_store_item_view, null, false);
            holder.previewContainer = (ScaleLayout) convertView.findViewById(R.id.sticker_preview_container);
            holder.previewImage = (KPNetworkImageView) convertView.findViewById(R.id.sticker_peview_image);
            holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.sticker_bottom_layout);
            holder.labelIcon = (ImageView) convertView.findViewById(R.id.sticker_icon_label);
            holder.nameText = (TextView) convertView.findViewById(R.id.sticker_item_name);
            holder.downloadButton = (RippleImageView) convertView.findViewById(R.id.sticker_item_download);
            convertView.setTag(holder);
        }
        StickerViewHolder viewHolder = (StickerViewHolder) convertView.getTag();
        // A missing item, missing sticker info or view without a holder is returned unbound.
        if (item == null || item.getStickerInfo() == null || viewHolder == null) {
            return convertView;
        }

        StickerInfoBean displayInfo = item.getStickerInfo();
        // Resets the placeholder background on every bind, since the view may be recycled.
        viewHolder.previewImage.setBackgroundDrawable(
                context.getResources().getDrawable(R.drawable.plugin_appinfo_banner_default));

        // The new style clears the cell background and hides the name and download row, and its
        // preview URL comes from the store item rather than the sticker info.
        if (newStyle) {
            convertView.setBackgroundDrawable(null);
            viewHolder.previewContainer.setAspectRatio(scaleX, scaleY);
            viewHolder.previewImage.setImageUrl(item.getPreview());
            viewHolder.bottomLayout.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(R.drawable.font_item_bg);
            viewHolder.previewContainer.setAspectRatio(scaleX, scaleY);
            viewHolder.previewImage.setImageUrl(displayInfo.getPreview());
            viewHolder.bottomLayout.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(displayInfo.getName());
            // Looks up the zip package manager under the sticker's zip name; an available package
            // gets the exists icon and a disabled button without ripple.
            if (ZipManager.getInstance().getPackageManager(2).isPackageAvailable(PackageUtils.toZipName(displayInfo.getPkgName()))) {

                viewHolder.downloadButton.setImageResource(R.drawable.sticker_item_exist);
                // When the sticker exists the tag is cleared and clicks are turned off, so onClick's
                // download branch returns early for this button.
                viewHolder.downloadButton.setTag(null);
                viewHolder.downloadButton.setOnClickListener(null);
                viewHolder.downloadButton.setClickable(false);
                viewHolder.downloadButton.setRippleEnabled(false);
            } else {
                viewHolder.downloadButton.setImageResource(R.drawable.sticker_item_download);
                // The tag carries the bean that onClick reads back for the download URL and the
                // report.
                viewHolder.downloadButton.setTag(displayInfo);
                viewHolder.downloadButton.setOnClickListener(this);
                viewHolder.downloadButton.setClickable(true);
                viewHolder.downloadButton.setRippleEnabled(true);
            }
        }

        // Types at or beyond labelIcons.length fall back to 0, which hides the label; any other
        // type picks its icon from labelIcons.
        int labelType = displayInfo.getLabelType();
        if (labelType >= labelIcons.length) {
            labelType = 0;
        }
        if (labelType == 0) {
            viewHolder.labelIcon.setVisibility(View.GONE);
        } else {
            viewHolder.labelIcon.setVisibility(View.VISIBLE);
            viewHolder.labelIcon.setImageResource(labelIcons[labelType]);
        }
        return convertView;
    }

    /**
     * Loads the new or old aspect ratio from integer resources; it does not notify, so rows bound
     * earlier keep their old ratio until they are bound again.
     */
    public void setNewStyle(boolean isNew) {
        newStyle = isNew;
        if (newStyle) {
            scaleX = context.getResources().getInteger(R.integer.sticker_shop_new_scale_x);
            scaleY = context.getResources().getInteger(R.integer.sticker_shop_new_scale_y);
        } else {
            scaleX = context.getResources().getInteger(R.integer.sticker_shop_old_scale_x);
            scaleY = context.getResources().getInteger(R.integer.sticker_shop_old_scale_y);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sticker_item_download) {
            // Any tag that is not a StickerInfoBean, null included, ends the click here.
            if (v.getTag() == null || !(v.getTag() instanceof StickerInfoBean)) {
                return;
            }
            StickerInfoBean info = (StickerInfoBean)v.getTag();
            AppUtil.openUrl(context, info.getDownUrl());
            reportDownload(info);
        } else {
            // Clicks on anything other than the download button keep the base adapter's handling.
            super.onClick(v);
        }
    }

    private void reportDownload(StickerInfoBean info) {
        // Reports the download with the sticker's package name and its stored position.
        StorePluginManager.getInstance().reportEventWithPosition("a000", info.getPkgName(), info.getPosition());
    }

    static class StickerViewHolder {
        ScaleLayout previewContainer;
        KPNetworkImageView previewImage;
        RelativeLayout bottomLayout;
        ImageView labelIcon;
        TextView nameText;
        RippleImageView downloadButton;
    }
}
