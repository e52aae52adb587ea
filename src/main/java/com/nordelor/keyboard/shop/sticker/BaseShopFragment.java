/*
 * Runs the shared lifecycle of shop pages hosted by an activity that implements ShopCallback. One
 * ContentFrame and one ShopPageController are built once and reused when the view is recreated,
 * and the subclass's initData runs when the fragment first meets a new host activity. Subclasses
 * supply the layout and the hasCachedData, initData, loadData and loadContent steps; reload and
 * release flip the loaded flag and call back into loadContent or loadData. Title-bar helpers
 * forward tab, menu and popup changes to the host's PluginTitleBar, and a keyboard preview can be
 * slid in at the bottom of a container and hidden again.
 */
package com.nordelor.keyboard.shop.sticker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.shop.ShopFragmentNavigator;
import com.nordelor.keyboard.shop.ShopPageController;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginItem;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.view.ContentFrame;
import com.nordelor.keyboard.storeplugin.view.HeadLoadingView;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.storeplugin.view.ShopPopupMenu;
import com.nordelor.keyboard.storeplugin.view.TabView;
import com.nordelor.keyboard.theme.ThemeLayout;
import com.nordelor.keyboard.theme.ThemeManager2;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShopFragment extends Fragment implements View.OnClickListener, KeyboardPackageManager.PackageChangeListener, ShopPageController.ShopActionListener, ShopPageController.ShopEventListener {

    protected final int pluginTitleRes;
    protected final int themeSettingRes;
    protected final int fontSettingRes;
    protected final int keytoneRes;
    protected final int customThemeRes;
    protected final int stickerSettingRes;
    /**
     * Set only in onDestroy; subclass handlers and async callbacks check it so they don't act on a
     * torn-down page.
     */
    protected boolean destroyed;
    /**
     * String resource ids of the shop sections in menu order; the same ids are matched against
     * clicked item view ids in subclasses.
     */
    protected final int tabIds[];
    /**
     * The same order as tabIds with the sticker entry left out.
     */
    protected final int tabIdsWithoutSticker[];
    protected ContentFrame contentFrame;
    protected ViewGroup containerView;
    protected StorePluginManager storeManager;
    protected ShopCallback host;
    protected ShopFragmentNavigator navigator;
    /**
     * True after reload ran while attached, false after release or a reload while detached.
     */
    protected boolean loaded;
    protected ShopPopupMenu firstPopup;
    protected ShopPopupMenu secondPopup;
    protected View previewView;
    protected KeyboardPreview themePreferences;
    /**
     * Keyboard height in pixels, set in onActivityCreated and used as the preview's layout height.
     */
    protected int previewHeight;
    /**
     * Played once by revealTitleBar and then nulled; while it is null, hideTitleBarBriefly does
     * nothing.
     */
    private Animation titleBarAnimation;
    /**
     * Handles only message 11, which hideTitleBarBriefly posts to show the title bar again.
     */
    private Handler titleHandler;
    protected Context context;
    protected ShopPageController presenter;

    public BaseShopFragment() {
        pluginTitleRes = R.string.plugin_main;
        themeSettingRes = R.string.L2_ThemeSetting_Main;
        fontSettingRes = R.string.L2_FontSetting_Main;
        keytoneRes = R.string.keytone_main;
        customThemeRes = R.string.L3_CustomTheme_Main;
        stickerSettingRes = R.string.L2_StickerSetting_Main;
        destroyed = false;
        tabIds = (new int[] {
                themeSettingRes, customThemeRes, stickerSettingRes, fontSettingRes, keytoneRes
        });
        tabIdsWithoutSticker = (new int[] {
                themeSettingRes, customThemeRes, fontSettingRes, keytoneRes
        });
        // A Handler built with no Looper binds to the constructing thread's looper, so the
        // fragment must be created on a thread that has one, normally the main thread.
        titleHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (msg.what == 11)
                    revealTitleBar();
            }
        };
        // An empty Bundle is set at construction so getArguments returns a bundle rather than
        // null.
        setArguments(new Bundle());
    }

    /**
     * The StorePluginManager singleton is initialised with the activity here, before any view or
     * data step uses storeManager.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        storeManager = StorePluginManager.getInstance();
        storeManager.init(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the existing frame is detached from its old parent, because a View can
        // have only one parent and adding it again would throw; the presenter is also kept.
        if (contentFrame != null) {
            ViewGroup parent = (ViewGroup) contentFrame.getParent();
            if (parent != null)
                parent.removeView(contentFrame);
        } else {
            // Inflated with a null root, so the frame is not attached here; the fragment manager
            // attaches the returned view.
            contentFrame = (ContentFrame) inflater.inflate(R.layout.shop_generic_frame, null);
            contentFrame.setContentView(inflater, getLayoutId(), R.id.page_content);
            containerView = contentFrame.getContentView();
            presenter = new ShopPageController(contentFrame, containerView, this);
        }
        return contentFrame;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Comparing against the stored host makes initData run once per host activity; a new
        // activity, for example after recreation, triggers a fresh initData. It runs after
        // onCreateView, so containerView and presenter already exist.
        if (getActivity() != host) {
            host = (ShopCallback) getActivity();
            context = getActivity();
            navigator = host.getShopController();
            initData();
        }
        onPageReady();
        hideTitleBarBriefly();
        previewHeight = ThemeLayout.getKeyboardHeightPx(getActivity());
    }

    /**
     * Makes the title bar invisible, then posts message 11 to reveal it with titleBarAnimation 150
     * ms later.
     */
    public void hideTitleBarBriefly() {
        if (titleBarAnimation != null) {
            PluginTitleBar titleBar = host.getTitleBar();
            if (titleBar != null)
                titleBar.setVisibility(View.INVISIBLE);
            titleHandler.sendEmptyMessageDelayed(11, 150L);
        }
    }

    private void revealTitleBar() {
        // host is nulled in onDestroy and the delayed message may still arrive, so it is checked
        // first.
        if (host != null) {
            PluginTitleBar titleBar = host.getTitleBar();
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
                titleBar.startAnimation(titleBarAnimation);
                titleBarAnimation = null;
            }
        }
    }

    protected abstract boolean hasCachedData();

    protected abstract void initData();

    protected abstract void loadData();

    protected abstract void loadContent();

    protected abstract int getLayoutId();

    public void onResume() {
        super.onResume();
        // host is assigned in onActivityCreated, which runs before onResume, so it is set here.
        host.getTitleBar().setVisibility(View.VISIBLE);
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroyView() {
        super.onDestroyView();
        removePreview();
    }

    public void onDestroy() {
        super.onDestroy();
        // References are cleared before the cache step, so the early return below only skips
        // caching.
        destroyed = true;
        host = null;
        contentFrame = null;
        containerView = null;
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        if (storeManager != null) {
            String key = getPageKey();
            // TextUtils.isEmpty is true for null, and the default getPageKey returns null, so
            // pages that don't override it are never cached here.
            if (TextUtils.isEmpty(key))
                return;
            storeManager.cacheIfAbsent(key);
        }
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Default: the page never reports itself frozen; subclasses may override.
     */
    public boolean isFrozen() {
        return false;
    }

    public void onPageReady() {
    }

    public void onPageHidden() {
    }

    public boolean isBusy() {
        return false;
    }

    /**
     * A theme refresh is handled as a full release: loaded is cleared and data is fetched again.
     */
    public void onThemeRefreshedAction() {
        release();
    }

    protected String getPageKey() {
        return null;
    }

    public void reload() {
        // Content is loaded only while attached; otherwise loaded is set false.
        if (isAdded()){
            loaded = true;
            notifyPageShown();
            loadContent();
        }else{
            loaded = false;
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onPageReady();
            hideTitleBarBriefly();
        }
    }

    /**
     * Subclasses that override this should call it last, since it triggers loadData.
     */
    public void release() {
        loaded = false;
        loadData();
    }

    public boolean shouldShowTitle() {
        return true;
    }

    protected void notifyPageShown() {
        if (presenter != null)
            presenter.showContent();
    }

    /**
     * The name is handed to the controller's error display.
     */
    protected void applyFilter(String filterName) {
        if (presenter != null)
            presenter.showError(filterName);
    }

    /**
     * The loading view is shown after 350 ms, so a quick load causes no flicker.
     */
    protected void showLoading() {
        if (presenter != null)
            presenter.showLoading(350);
    }

    protected void hideLoading() {
        if (presenter != null)
            presenter.hideLoading();
    }

    /**
     * A new popup replaces firstPopup on every call; with null ids it stays empty and only the
     * title bar's menu button is hidden. flags is passed through to updateData.
     */
    public void showFirstPopup(int ids[], int flags, AdapterView.OnItemClickListener clickListener) {
        firstPopup = new ShopPopupMenu(context);
        if (ids != null) {
            firstPopup.updateData(ids, flags);
            firstPopup.setOnItemClickListener(clickListener);
            host.getTitleBar().showMenuButton();
        } else {
            host.getTitleBar().hideMenuButton();
        }
    }

    /**
     * Same as showFirstPopup but always passes -1 as the flags value.
     */
    public void showSecondPopup(int ids[], AdapterView.OnItemClickListener clickListener) {
        secondPopup = new ShopPopupMenu(context);
        if (ids != null) {
            secondPopup.updateData(ids, -1);
            secondPopup.setOnItemClickListener(clickListener);
            host.getTitleBar().showMenuButton();
        } else {
            host.getTitleBar().hideMenuButton();
        }
    }

    public void showTabs(int ids[], boolean flag, View.OnClickListener clickListener) {
        host.getTitleBar().setActionIcons(ids, flag, clickListener);
    }

    public void showTab(int iconRes, View.OnClickListener clickListener) {
        host.getTitleBar().setMarkButton(iconRes, clickListener);
    }

    /**
     * Title-bar icons are looked up by their resource id used as a view id; nothing happens if no
     * such view exists.
     */
    public void setTabEnabled(int iconRes, boolean flag) {
        View icon = host.getTitleBar().findViewById(iconRes);
        if (icon != null)
            icon.setEnabled(flag);
    }

    public void hideTitleBar() {
        // Passing null ids clears the title bar's action icons.
        host.getTitleBar().setActionIcons(null, true, null);
    }

    /**
     * themePreferences is dereferenced first and is not assigned in this class, so a subclass must
     * set it before calling. Three cases: no preview yet (create, add, animate in), preview
     * detached (re-add, animate in), or attached (refresh, and animate in if it was hidden).
     */
    protected void showPreview(ViewGroup container) {
        themePreferences.setTheme(ThemeManager2.getInstance().getCurrentTheme());
        themePreferences.markNeedsRefresh();
        if (previewView == null) {
            // This fragment is registered as the preview's hide-button listener, so onClick below
            // can hide it.
            previewView = themePreferences.createPreview(1);
            themePreferences.setHideButtonListener(this);
            // -1 is MATCH_PARENT width; the height is the keyboard height.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    -1, previewHeight);
            // 80 is Gravity.BOTTOM, so the preview sits at the bottom of the container.
            params.gravity = 80;
            container.addView(previewView, params);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_font_preview_in);
            previewView.startAnimation(animation);
        } else {
            // The view is kept after removePreview detaches it in onDestroyView, so it is re-added
            // instead of rebuilt.
            if (previewView.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        -1, previewHeight);
                params.gravity = 80;
                container.addView(previewView, params);
                Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.anim_font_preview_in);
                previewView.startAnimation(animation);
            } else if (previewView.getVisibility() == View.VISIBLE) {
                themePreferences.refreshKeyboardViews();
            } else {
                themePreferences.refreshKeyboardViews();
                Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.anim_font_preview_in);
                previewView.startAnimation(animation);
                previewView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hidePreview(Animation.AnimationListener listener) {
        // A running show or hide animation is left alone, so repeated taps don't restart it.
        if (themePreferences != null && isPreviewAnimating()) {
            return;
        }
        // The listener receives the out-animation's callbacks; an already GONE preview is left as
        // it is.
        if (previewView != null && previewView.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_font_preview_out);
            animation.setAnimationListener(listener);
            previewView.startAnimation(animation);
            previewView.setVisibility(View.GONE);
        }
    }

    /** Whether the preview is running its show or hide animation. */
    protected boolean isPreviewAnimating() {
        Animation animation = previewView != null ? previewView.getAnimation() : null;
        // Example: an animation that has started but not ended counts as animating; one never
        // started or already finished does not.
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    protected void removePreview() {
        // Only detaches from containerView; previewView itself is kept for showPreview.
        if (containerView != null && previewView != null && previewView.getParent() != null)
            containerView.removeView(previewView);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.topmenu_hidekeyboard_btn)
            hidePreview(null);
    }

    public void onThemeRemoved(String pkgName) {
        // The preview is refreshed only when the removed package is the theme it shows and the
        // preview is not GONE.
        if (pkgName != null && themePreferences != null
                && pkgName.equals(themePreferences.getThemePackage()) && previewView != null
                && previewView.getVisibility() != View.GONE)
            themePreferences.refreshKeyboardViews();
    }

    public void onThemeRefreshed(String pkgName) {
        if (pkgName != null && themePreferences != null
                && pkgName.equals(themePreferences.getThemePackage()) && previewView != null
                && previewView.getVisibility() != View.GONE)
            themePreferences.refreshKeyboardViews();
    }

    /**
     * Returns true when either list or its main category is missing. Otherwise it collects the
     * child ids of each main category, in order, skipping null items and ids with no category of
     * their own. Example: old children [3,5,7] where 5 is filtered out gives [3,7]; new [3,7]
     * gives false, new [7,3] gives true because order counts.
     */
    public boolean isThemeChanged(PluginPackageList oldTheme, PluginPackageList newTheme) {
        if (oldTheme == null || newTheme == null)
            return true;
        PluginCategory oldCategory = oldTheme.getCategory(oldTheme.getMainCategoryId());
        PluginCategory newCategory = newTheme.getCategory(newTheme.getMainCategoryId());
        if (oldCategory == null || newCategory == null)
            return true;
        List<PluginItem> oldItems = oldCategory.getChildren();
        List<PluginItem> newItems = newCategory.getChildren();
        List<Integer> oldList = new ArrayList<Integer>();
        List<Integer> newList = new ArrayList<Integer>();
        // only entries whose category type is neither 2 nor 4 are compared
        for (int i = 0; i < oldItems.size(); i++) {
            PluginItem item = oldItems.get(i);
            if (item == null)
                continue;
            PluginCategory category = oldTheme.getCategory(item.getId());
            if (category != null && category.getType() != 2 && category.getType() != 4)
                oldList.add(Integer.valueOf(item.getId()));
        }
        for (int i = 0; i < newItems.size(); i++) {
            PluginItem item = newItems.get(i);
            if (item == null)
                continue;
            PluginCategory category = newTheme.getCategory(item.getId());
            if (category != null && category.getType() != 2 && category.getType() != 4)
                newList.add(Integer.valueOf(item.getId()));
        }
        // After the sizes match, ids are compared position by position.
        if (oldList.size() != newList.size())
            return true;
        for (int i = 0; i < newList.size(); i++) {
            if (!oldList.get(i).equals(newList.get(i)))
                return true;
        }
        return false;
    }

    /**
     * Sets the head-loading callback on each direct TabView child of containerView; a null
     * listener is passed through unchanged. Deeper descendants are not visited.
     */
    public void updateTabs(final HeadLoadingView.OnLoadFinishListener listener) {
        if (containerView == null)
            return;
        int count = containerView.getChildCount();
        if (count == 0)
            return;
        int i = 0;
        // Equivalent to a for loop from 0 to count, exiting through the return at the top.
        do {
            if (i >= count)
                return;
            View child = containerView.getChildAt(i);
            if (child != null && (child instanceof TabView)) {
                TabView tab = (TabView) child;
                tab.setHeadLoadingCallback(listener);
            }
            i++;
        } while (true);
    }

    public void refreshPreferences() {
        if (themePreferences != null)
            themePreferences.refreshPreferences();
    }

    /** A theme or plugin package was added: the page hears it as onPackageAdded. */
    public void onThemeAdded(String pkgName) {
        onPackageAdded(pkgName);
    }

    /**
     * Default does nothing; subclasses override to react to new packages.
     */
    public void onPackageAdded(String pkgName) {
    }
}
