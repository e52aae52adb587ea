/*
 * Lists the items of the store's theme page by name and opens the tapped one through the store
 * manager. initData wires the list to the adapter and starts loadData, which shows the cached
 * response at once when the page key is cached, and otherwise shows loading and requests the page.
 * The single items list is shared by showItems, the adapter and onItemClick, so a row's position
 * is also its index in items. Responses that arrive once destroyed is set are ignored.
 */
package com.nordelor.keyboard.shop.sticker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's main page (shop type 0): the themes of the store's theme page, from the cache or the
 * server. A tap opens the theme the way the store opens an item from its main page (its detail).
 */
public class ThemeShopFragment extends BaseShopFragment implements AdapterView.OnItemClickListener {

    /** The store's theme page, as the personal centre's theme tab asks for it. */
    private static final int THEME_PAGE_ID = 328;

    /**
     * Built from the same page id and the same two 1 arguments that loadPageData is given; this
     * one key serves isCached, getResponse and getPageKey.
     */
    private final String pageKey = PluginKeyFactory.buildKey(THEME_PAGE_ID, 1, 1);
    private final List<StoreItemBean> items = new ArrayList<StoreItemBean>();
    private final ThemeAdapter adapter = new ThemeAdapter();
    /**
     * Null until initData runs; it is assigned only there.
     */
    private ListView listView;

    public static ThemeShopFragment newInstance() {
        return new ThemeShopFragment();
    }

    @Override
    protected boolean hasCachedData() {
        return storeManager.isCached(pageKey);
    }

    @Override
    protected void initData() {
        listView = (ListView) containerView.findViewById(R.id.theme_shop_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadData();
    }

    @Override
    protected void loadData() {
        // The cached path never calls showLoading, so it has no hideLoading to match.
        if (hasCachedData()) {
            showItems(storeManager.getResponse(pageKey));
            return;
        }
        showLoading();
        storeManager.loadPageData(THEME_PAGE_ID, 1, 1, new ThemeResponseListener<PluginPackageList>() {
            @Override
            public void onResponse(PluginPackageList response) {
                // The request can finish after the page is gone; with this check a late answer
                // changes neither the loading state nor the list.
                if (destroyed) {
                    return;
                }
                hideLoading();
                showItems(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (destroyed) {
                    return;
                }
                hideLoading();
                // The items list is not cleared here, so whatever rows were shown before stay.
                applyFilter(null);
            }
        }, 0);
    }

    @Override
    protected void loadContent() {
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.theme_shop_page;
    }

    @Override
    protected String getPageKey() {
        return pageKey;
    }

    @Override
    public void onPageReady() {
        if (host != null) {
            // The title is the theme setting string in upper case, converted with the default
            // locale.
            host.setTitle(getString(themeSettingRes).toUpperCase());
        }
    }

    @Override
    public void onThemeAdded(String pkgName) {
        // Only the rows are redrawn; the items are not reloaded.
        adapter.notifyDataSetChanged();
    }

    private void showItems(PluginPackageList response) {
        // Clearing first means a null response, a missing main category or a category without
        // items all leave the list empty.
        items.clear();
        // Only the main category's items are shown; any other category of the response is ignored.
        PluginCategory category = response == null ? null : response.getCategory(response.getMainCategoryId());
        if (category != null && category.getItems() != null) {
            items.addAll(category.getItems());
        }
        notifyPageShown();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is passed together with 0 and its position.
        storeManager.handleItemClick(context, items.get(position), 0, position);
    }

    private class ThemeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the id is the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; the row layout's root must be a TextView, or this
            // cast fails.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) View.inflate(context, R.layout.theme_shop_item, null);
            }
            StoreItemBean item = items.get(position);
            // An item with no app info shows an empty row.
            view.setText(item.getAppInfo() != null ? item.getAppInfo().getName() : null);
            return view;
        }
    }
}
