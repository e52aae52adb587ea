/*
 * Base fragment for shop pages. It builds one ContentFrame on the first onCreateView, places the
 * subclass layout from getLayoutId inside it, and hands both to a ShopPageController that switches
 * between loading and content states. The frame is kept when the view is recreated and only
 * detached from its old parent, so views the subclass put in contentContainer survive. Loading is
 * left to subclass hooks: loadData runs once per host activity, show3 renders while the fragment
 * is added, and hide calls requestData. onDestroy tears down the controller and caches the
 * subclass key, if it gives one.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.frame.KeyboardPackageManager.PackageChangeListener;
import com.nordelor.keyboard.shop.ShopPageController;
import com.nordelor.keyboard.shop.ShopPageController.ShopActionListener;
import com.nordelor.keyboard.shop.ShopPageController.ShopEventListener;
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

/**
 * 商店Fragment基类 - 提供商店页面的通用功能
 */
public abstract class ShopGenericFragment extends BaseFragment
        implements PackageChangeListener, ShopActionListener, ShopEventListener {

    /**
     * The activity last used for loading; onActivityCreated compares it with getActivity() so
     * loadData runs once per host activity, not on every view recreation.
     */
    protected Context activityContext;
    /**
     * Built once per fragment instance in onCreateView and reused after that; set to null only in
     * onDestroy.
     */
    protected ContentFrame contentFrame;
    /**
     * The inner view that holds the subclass layout, taken from contentFrame; subclasses add their
     * page views here.
     */
    protected ViewGroup contentContainer;
    protected int screenWidth;
    /**
     * Shared StorePluginManager instance, initialized with the activity in onAttach and used for
     * cache lookups and loading.
     */
    protected StorePluginManager themeManager;
    /**
     * Set in onDestroy; subclasses check it to ignore callbacks that arrive after teardown.
     */
    protected boolean destroyed = false;
    /**
     * True only after show3 ran while the fragment was added; hide resets it.
     */
    protected boolean shown;
    protected ShopPageController presenter;

    // 可在子类中实现的空方法
    public void onDataUpdated() {}
    @Override
    public boolean isBlocking() { return false; }

    /**
     * Installs an empty arguments Bundle up front, so getArguments() returns a Bundle instead of
     * null.
     */
    public ShopGenericFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched here rather than in the constructor because init needs the activity.
        themeManager = StorePluginManager.getInstance();
        themeManager.init(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later onCreateView the same frame is returned, so it must first leave its previous
        // parent; a View can have only one parent.
        if (contentFrame != null) {
            ViewGroup parent = (ViewGroup) contentFrame.getParent();
            if (parent != null) {
                parent.removeView(contentFrame);
            }
        } else {
            // Inflated with a null root, so no parent layout params are applied at this point.
            contentFrame = (ContentFrame) inflater.inflate(R.layout.shop_generic_frame, null);
            contentFrame.setContentView(inflater, getLayoutId(), R.id.page_content);
            contentFrame.setPadding(0, 0, 0, 0);
            contentContainer = contentFrame.getContentView();
            // The controller is created once, together with the frame, and gets this fragment as
            // its listener.
            presenter = new ShopPageController(contentFrame, contentContainer, this);
        }
        return contentFrame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Compared by identity: on the first call activityContext is null, so loadData runs; it
        // runs again only if the fragment is attached to a different activity.
        if (getActivity() != activityContext) {
            activityContext = getActivity();
            loadData();
        }
        screenWidth = ThemeLayout.getKeyboardHeightPx(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views and controller are dropped here, so subclasses must check destroyed before
        // touching them from late callbacks.
        destroyed = true;
        contentFrame = null;
        contentContainer = null;

        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }

        if (themeManager != null) {
            String cacheKey = getCacheKey();
            // The base getCacheKey returns null, so subclasses that don't override it skip
            // caching.
            if (TextUtils.isEmpty(cacheKey)) {
                return;
            }
            themeManager.cacheIfAbsent(cacheKey);
        }
    }

    @Override
    public void onTabHidden() {
        hide();
    }

    public void show3() {
        // Does work only while the fragment is added to an activity; otherwise it clears shown and
        // nothing is loaded or rendered.
        if (isAdded()) {
            shown = true;
            // Switches the controller to content before the subclass renders into
            // contentContainer.
            loadContent();
            renderView();
        } else {
            shown = false;
        }
    }

    public void hide() {
        shown = false;
        requestData();
    }

    // 加载内容
    protected void loadContent() {
        if (presenter != null) {
            presenter.showContent();
        }
    }

    // 加载内容（带延迟）
    protected void loadContentDelayed() {
        if (presenter != null) {
            // Passes 350 to showLoading, where showLoadingImmediately passes 0.
            presenter.showLoading(350);
        }
    }

    // 立即显示加载动画
    protected void showLoadingImmediately() {
        if (presenter != null) {
            presenter.showLoading(0);
        }
    }

    // 检查主题列表是否有变化
    public boolean isThemeListChanged(PluginPackageList oldGroup, PluginPackageList newGroup) {
        // Missing input on either side counts as changed.
        if (oldGroup == null || newGroup == null) {
            return true;
        }

        PluginCategory oldCategory = oldGroup.getCategory(oldGroup.getMainCategoryId());
        PluginCategory newCategory = newGroup.getCategory(newGroup.getMainCategoryId());

        if (oldCategory == null || newCategory == null) {
            return true;
        }

        List<PluginItem> oldPkgList = oldCategory.getChildren();
        List<PluginItem> newPkgList = newCategory.getChildren();

        // Only ids of children whose own category (looked up by the child's id) exists and whose
        // type is neither 2 nor 4 are kept, in list order.
        List<Integer> oldListKey = new ArrayList<>();
        List<Integer> newListKey = new ArrayList<>();

        for (int i = 0; i < oldPkgList.size(); i++) {
            PluginItem pkg = oldPkgList.get(i);
            if (pkg == null) continue;

            PluginCategory cat = oldGroup.getCategory(pkg.getId());
            if (cat == null) continue;

            if (cat.getType() != 2 && cat.getType() != 4) {
                oldListKey.add(pkg.getId());
            }
        }

        for (int i = 0; i < newPkgList.size(); i++) {
            PluginItem pkg = newPkgList.get(i);
            if (pkg == null) continue;

            PluginCategory cat = newGroup.getCategory(pkg.getId());
            if (cat == null) continue;

            if (cat.getType() != 2 && cat.getType() != 4) {
                newListKey.add(pkg.getId());
            }
        }

        // Order matters: ids [1,2,3] against [1,3,2] report a change because items are compared
        // index by index; equals is used because boxed Integers outside the small cache are not
        // identical.
        if (oldListKey.size() != newListKey.size()) {
            return true;
        }

        for (int i = 0; i < newListKey.size(); i++) {
            if (!oldListKey.get(i).equals(newListKey.get(i))) {
                return true;
            }
        }
        return false;
    }

    public void updateTabs(final HeadLoadingView.OnLoadFinishListener callback) {
        // No-op without a container or children; of the children, only TabView instances receive
        // the callback.
        if (contentContainer == null || contentContainer.getChildCount() == 0) {
            return;
        }

        int count = contentContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = contentContainer.getChildAt(i);
            if (child != null && child instanceof TabView) {
                TabView pageView = (TabView) child;
                pageView.setHeadLoadingCallback(callback);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 需要子类实现的抽象方法
    protected abstract void loadData();
    protected abstract void renderView();
    protected abstract void requestData();
    protected abstract boolean isDataCached();
    protected abstract int getLayoutId();

    /**
     * Subclasses return a non-empty key to have onDestroy call cacheIfAbsent with it.
     */
    protected String getCacheKey() {
        return null;
    }
}
