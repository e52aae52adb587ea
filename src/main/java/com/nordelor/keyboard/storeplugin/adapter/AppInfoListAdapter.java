/*
 * Binds locally installed plugins to list rows, one PluginInfoBean per row, showing a banner,
 * name, install time, an enabled label and share and delete buttons. getItemView reuses a holder
 * kept in the row's tag. The banner comes from the shared bitmap cache when present; otherwise a
 * default drawable shows while a loader posted to the handler thread fetches it, caches it and
 * applies it through the adapter's Handler. Share and delete clicks first pass isQuickClick, whose
 * single lastClickTime is shared by every button of the adapter, then act and report a statistics
 * event.
 */
package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.storeplugin.bean.PluginInfoBean;
import com.nordelor.keyboard.storeplugin.imageload.ImageLoaderManager;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class AppInfoListAdapter extends BaseStoreAdapter<PluginInfoBean> {
    static class AppInfoViewHolder {
        ImageView bannerImage;
        TextView nameText;
        ImageView labelIcon;
        TextView installTimeText;
        ImageView shareIcon;
        ImageView deleteIcon;
    }

    /**
     * Time of the last accepted share or delete click, in epoch milliseconds; starting at 0 lets
     * the first click through.
     */
    private long lastClickTime = 0;
    /**
     * Bound to the looper of the thread that builds the adapter, so loaded bitmaps are set on that
     * thread rather than on the loader thread.
     */
    private Handler handler = new Handler();

    public AppInfoListAdapter(Context context, List<PluginInfoBean> data, ListView gridView) {
        super(context, data, gridView);
        // One dimension drives the left padding, the right padding and the horizontal spacing
        // alike.
        int leftPadding = context.getResources().getDimensionPixelSize(R.dimen.plugin_list_item_padding_left);
        setPaddingLeft(leftPadding);
        setPaddingRight(leftPadding);
        setHorizontalSpacing(leftPadding);
    }

    @Override
    public View getItemView(int position, View convertView) {
        final PluginInfoBean info = dataList.get(position);
        AppInfoViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new AppInfoViewHolder();
            view = inflater.inflate(R.layout.plugin_local_appinfo_list_item, null, false);
            holder.bannerImage = (ImageView) view.findViewById(R.id.plugin_appinfo_image);
            holder.labelIcon = (ImageView) view.findViewById(R.id.plugin_icon_label);
            holder.nameText = (TextView) view.findViewById(R.id.plugin_appinfo_name);
            holder.installTimeText = (TextView) view.findViewById(R.id.setup_time);
            holder.shareIcon = (ImageView) view.findViewById(R.id.plugin_icon_share);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.plugin_icon_delete);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AppInfoViewHolder) view.getTag();
        }
        // Tags the banner with the package it now shows, so a late load for a package this
        // recycled view no longer shows can be told apart.
        holder.bannerImage.setTag(info.packageName);
        final ImageView image = holder.bannerImage;
        Bitmap bitmap = ImageLoaderManager.getInstance().getBitmapCache().getBitmap(info.packageName);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else if (TextUtils.equals(info.packageName, "com.nordelor.keyboard.plugin.emoji")) {
            holder.bannerImage.setImageResource(R.drawable.preview_emoji);
        } else {
            holder.bannerImage.setImageResource(R.drawable.plugin_appinfo_banner_default);
            // The default banner stays until the load finishes; each bind without a cached bitmap
            // posts a new loader.
            ThreadManager.postToHandlerThread(new TabGridAdapter(adapterContext, info.packageName, new TabGridAdapter.ImageLoadCallback() {

                @Override
                public void onImageLoaded(final Bitmap bitmap, final String imageUrl) {
                    // Caches and displays only when the view's tag still equals the key passed
                    // back, which drops results for a view rebound in the meantime.
                    if (TextUtils.equals((CharSequence) image.getTag(), imageUrl)) {
                        ImageLoaderManager.getInstance().getBitmapCache().putBitmap(imageUrl, bitmap);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }));
        }

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQuickClick()) {
                    return;
                }
                AppUtil.shareText(adapterContext, info.shareContent, true);
                sendStatistics("share", info);
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQuickClick()) {
                    return;
                }
                NetworkUtils.uninstall(adapterContext, info.packageName, false);
                sendStatistics("del", info);
            }
        });
        holder.nameText.setText(info.name);

        // Disabled plugins hide the label, disable the row and drop any row click listener.
        if (info.enabled) {
            holder.labelIcon.setVisibility(View.VISIBLE);
            view.setEnabled(true);
        } else {
            holder.labelIcon.setVisibility(View.GONE);
            view.setEnabled(false);
            view.setOnClickListener(null);
        }

        holder.installTimeText.setText(adapterContext.getString(R.string.plugin_install_time, info.installTime));
        return view;
    }

    private void sendStatistics(String action, PluginInfoBean info) {
        // A zero id falls back to the package name as the reported item key.
        StatisticsReporter.report(action, String.valueOf(info.id == 0 ? info.packageName : info.id), "29");
    }

    /**
     * 是否是快速连续点击.
     */
    public boolean isQuickClick() {
        // Rejects a click that comes less than 400 ms after the last accepted one; lastClickTime
        // moves only on accepted clicks. Example: accepted at 1000, 1300 is rejected, 1450 is
        // accepted. If the clock goes backward, time is below lastClickTime and the click is never
        // treated as quick.
        long time = System.currentTimeMillis();
        if (time >= lastClickTime && (time - lastClickTime) < 400) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
