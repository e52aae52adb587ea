/*
 * Base for store pages that show plugin content inside a reusable ContentFrame, with a
 * ShopPageController managing the loading indicator over the content container. Subclasses supply
 * the layout, the cache check, content loading, the network fetch and the display. This class
 * calls loadContent once for each new host activity, shows content on load and refetches on
 * unload. The view tree survives view re-creation and is released in onDestroy, which also sets
 * the destroyed flag that subclass callbacks check and asks the store manager to cache the page
 * under the subclass's key.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.storepage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.shop.ShopPageController;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginItem;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.view.ContentFrame;
import com.nordelor.keyboard.storeplugin.view.HeadLoadingView;
import com.nordelor.keyboard.storeplugin.view.TabView;
import com.nordelor.keyboard.theme.ThemeLayout;
import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStoreFragment extends BaseFragment implements KeyboardPackageManager.PackageChangeListener,
        ShopPageController.ShopActionListener, ShopPageController.ShopEventListener {
    protected StorePluginManager storeManager;
    protected ContentFrame contentFrame;
    protected ViewGroup contentContainer;
    protected ShopPageController pageController;
    /**
     * Activity that content was last loaded for; onActivityCreated compares against it to decide
     * whether to load again.
     */
    protected Context context;
    /**
     * True only while content has been shown for an added fragment; load and unload maintain it.
     */
    protected boolean visible;
    protected boolean destroyed = false;
    /**
     * Holds the keyboard height in pixels read from ThemeLayout in onActivityCreated.
     */
    protected int themeMode;

    public BaseStoreFragment() {
        super();
        // Arguments start as an empty Bundle, so getArguments() is non-null from construction.
        setArguments(new Bundle());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        storeManager = StorePluginManager.getInstance();
        // The store manager singleton is initialised with the host activity on every attach.
        storeManager.init(activity);
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On view re-creation the existing frame is detached from its old parent and reused, since
        // a view can have only one parent; if the old parent already removed it, nothing is detached.
        if (contentFrame != null) {
            ViewGroup parent = (ViewGroup) contentFrame.getParent();
            if (parent != null) {
                parent.removeView(contentFrame);
            }
            return contentFrame;
        }

        // Inflated without a parent; the fragment manager attaches the returned view.
        contentFrame = (ContentFrame) inflater.inflate(R.layout.shop_generic_frame, null);
        contentFrame.setContentView(inflater, getContentLayoutId(), R.id.page_content);
        contentFrame.setPadding(0, 0, 0, 0);

        contentContainer = contentFrame.getContentView();
        pageController = new ShopPageController(contentFrame, contentContainer, this);

        return contentFrame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Content loads only for a new host. On the first creation context is null. When the view
        // is re-created under the same activity, the reused frame already holds the content, so no
        // reload happens.
        if (getActivity() != context) {
            context = (Context) getActivity();
            loadContent();
        }

        themeMode = ThemeLayout.getKeyboardHeightPx(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the references are dropped so that late subclass callbacks which check it
        // stop touching the released views.
        destroyed = true;
        contentFrame = null;
        contentContainer = null;

        if(pageController != null) {
            pageController.destroy();
            pageController = null;
        }

        if(storeManager != null) {
            String cacheKey = getCacheKey();
            // The base getCacheKey returns null, for which TextUtils.isEmpty is true, so only
            // subclasses that return a key reach cacheIfAbsent.
            if(TextUtils.isEmpty(cacheKey)) {
                return;
            }

            storeManager.cacheIfAbsent(cacheKey);
        }
    }

    abstract protected boolean hasCache();

    abstract protected void loadContent();

    abstract protected int getContentLayoutId();

    abstract protected void fetchFromNetwork();

    abstract protected void showContent();

    @Override
    public void onUnload() {
        unload();
    }

    protected String getCacheKey() {
        return null;
    }

    /**
     * When the fragment is not added, nothing is shown and the page is only marked not visible.
     */
    public void load() {
        if (isAdded()) {
            visible = true;
            hideLoading();
            showContent();
        } else {
            visible = false;
        }
    }

    public void unload() {
        visible = false;
        fetchFromNetwork();
    }

    @Override
    public void hideLoading() {
        if (pageController != null) {
            pageController.hideLoading();
        }
    }

    /**
     * Passes 350 to showLoading, where showLoadingImmediately passes 0. Both do nothing once
     * pageController has been released in onDestroy.
     */
    protected void showLoadingDelayed() {
        if (pageController != null) {
            pageController.showLoading(350);
        }
    }

    protected void showLoadingImmediately() {
        if (pageController != null) {
            pageController.showLoading(0);
        }
    }

    /**
     * Returns true when either list or its main category is missing. Otherwise it collects, in
     * order, the ids of main-category children whose own category exists and is not of type 2 or
     * 4. It reports a change when the counts or any position differ. Example: old [5, 7] against
     * new [7, 5] has equal size but differs at index 0, so true. A new child of type 2 is skipped,
     * so [5, 7] against [5, 7] plus that child gives false.
     */
    public boolean isPackageListChanged(PluginPackageList oldPackageInfo, PluginPackageList newPackageInfo) {
        if (oldPackageInfo == null || newPackageInfo == null) {
            return true;
        }

        PluginCategory oldCategory = oldPackageInfo.getCategory(oldPackageInfo.getMainCategoryId());
        PluginCategory newCategory = newPackageInfo.getCategory(newPackageInfo.getMainCategoryId());

        if(oldCategory == null || newCategory == null) {
            return true;
        }

        List<PluginItem> oldItemList = oldCategory.getChildren();
        List<PluginItem> newItemList = newCategory.getChildren();

        List<Integer> oldCategoryIds = new ArrayList<Integer>();
        List<Integer> newCategoryIds = new ArrayList<Integer>();

        for (int i = 0; i < oldItemList.size(); i++) {
            PluginItem item = oldItemList.get(i);

            if(item != null) {
                PluginCategory itemCategory = oldPackageInfo.getCategory(item.getId());

                if(itemCategory != null && itemCategory.getType() != 2 && itemCategory.getType() != 4) {
                    oldCategoryIds.add(item.getId());
                }
            }
        }

        for (int i = 0; i < newItemList.size(); i++) {
            PluginItem item = newItemList.get(i);

            if(item != null) {
                PluginCategory itemCategory = newPackageInfo.getCategory(item.getId());

                if(itemCategory != null && itemCategory.getType() != 2 && itemCategory.getType() != 4) {
                    newCategoryIds.add(item.getId());
                }
            }
        }

        if (oldCategoryIds.size() != newCategoryIds.size()) {
            return true;
        }

        for (int i = 0; i < newCategoryIds.size(); i++) {
            // The order of category must not change
            if (!oldCategoryIds.get(i).equals(newCategoryIds.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Empty hook; StickerPluginFragment overrides it to push unchanged-layout data into its tabs.
     */
    public void refreshTabs() {
    }

    /**
     * Sets the callback on each direct TabView child; a null listener is passed through, and an
     * empty or released container is left alone.
     */
    public void updateTabs(HeadLoadingView.OnLoadFinishListener listener) {
        if(contentContainer == null || contentContainer.getChildCount() == 0) {
            return;
        }

        int count = contentContainer.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = contentContainer.getChildAt(i);

            if(child != null && child instanceof TabView) {
                TabView tabView = (TabView) child;
                tabView.setHeadLoadingCallback(listener);
            }
        }
    }

}
