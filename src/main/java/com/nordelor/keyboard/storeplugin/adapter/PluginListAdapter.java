/*
 * Binds one store item to a recycled or newly inflated row: the icon comes from the item's app
 * info, else from the item's own icon url, while the name comes from the app info only.
 */
package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

/**
 * The store's plugin page: one row a plugin, its icon, name and summary. A tap on a row opens the
 * plugin (the list's item click).
 */
public class PluginListAdapter extends BaseStoreAdapter<StoreItemBean> {

    public PluginListAdapter(Context context, List<StoreItemBean> data, ListView listView) {
        super(context, data, listView);
    }

    @Override
    public View getItemView(int position, View convertView) {
        if (convertView == null) {
            // Inflating with a null parent drops the layout params the XML root declares.
            convertView = inflater.inflate(R.layout.store_plugin_list_item, null);
        }
        StoreItemBean item = dataList.get(position);
        AppInfoBean appInfo = item.getAppInfo();
        KPNetworkImageView icon = (KPNetworkImageView) convertView.findViewById(R.id.store_plugin_icon);
        TextView name = (TextView) convertView.findViewById(R.id.store_plugin_name);
        TextView summary = (TextView) convertView.findViewById(R.id.store_plugin_summary);
        // All three views are set on every call, so a recycled row shows nothing of the item it
        // held before; with no app info the name is cleared.
        icon.setDefaultImageResId(R.drawable.store_preview_default);
        icon.setImageUrl(appInfo != null ? appInfo.getIcon() : item.getIconUrl());
        name.setText(appInfo != null ? appInfo.getName() : null);
        summary.setText(item.getDetail());
        return convertView;
    }
}
