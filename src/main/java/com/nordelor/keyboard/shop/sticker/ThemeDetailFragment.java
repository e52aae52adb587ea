/*
 * Shows the detail page for one keyboard theme and lets the user download it, apply it or open a
 * full-screen preview. The theme info comes either preloaded through newInstance or fetched by id
 * in loadData, and both paths end in loadContent and setupDetail. setupDetail builds the preview
 * pager and the DownloadNotifier keyed by the theme's map id. The bottom button applies the theme
 * when its package is available and otherwise starts a download. Download callbacks switch the
 * detail view between connecting, progress and button states, and onDestroy undoes the listener
 * and overlay setup made earlier.
 */
package com.nordelor.keyboard.shop.sticker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.fullscreenvideo.ThemeFullScreenVideoAdMgr;
import com.nordelor.keyboard.ad.themebanner.ThemeBannerAdMgr;
import com.nordelor.keyboard.common.util.PackageUtils;
import com.nordelor.keyboard.download.DownloadNotifier;
import com.nordelor.keyboard.download.listener.DownloadActionListener;
import com.nordelor.keyboard.download.listener.DownloadProgressListener;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.shop.ThemeApplySuccessActivity;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.store.ThemeDetailLauncher;
import com.nordelor.keyboard.store.util.ClickThrottle;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.adapter.BasePreviewAdapter;
import com.nordelor.keyboard.storeplugin.adapter.PreviewPagerAdapter;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.storeplugin.view.ThemeDetailView;
import com.nordelor.keyboard.storeplugin.view.ThemeFullPreview;
import com.nordelor.keyboard.theme.ThemeManager2;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ThemeDetailFragment extends BaseShopFragment implements View.OnClickListener, Animation.AnimationListener,
        AdapterView.OnItemClickListener, DownloadActionListener, DownloadProgressListener,
        BasePreviewAdapter.PreviewPageListener, PluginTitleBar.ActionListener, ThemeFullPreview.OnCloseListener {
    /**
     * Holds the inverse of DebugLog.isEnabled() as read when the class is initialized.
     */
    private static final boolean TOAST_ENABLED = !DebugLog.isEnabled();
    /**
     * release() sets this to true and returns early if it was already true, so teardown runs once
     * until a loadData callback clears it again.
     */
    private AtomicBoolean mLoading = new AtomicBoolean(false);
    /**
     * Set only in setupDetail; updateDownloadButton and onClick read it, so they depend on
     * setupDetail having run.
     */
    private ZipPackageManager mThemeZipManager;
    private DownloadNotifier mDownloadTask;
    private AppInfoBean mAppInfo;
    /**
     * Normalized package name, used for the availability, current-theme and removal checks.
     */
    private String mPackageName;
    /**
     * Map id as a string; it keys the DownloadNotifier.
     */
    private String mMapId;
    private ThemeDetailView mDetailView;
    private PreviewPagerAdapter mAdapter;
    private ClickThrottle mClickLimiter = new ClickThrottle();
    /**
     * The single full-screen preview overlay; onPreviewRequested detaches any earlier one before
     * it inflates a new one.
     */
    private ThemeFullPreview fullPreview;
    private ThemeDetailLauncher mStoreTask;
    /**
     * When nonzero and no app info was supplied, initData fetches the detail by this id.
     */
    private int mDetailId;
    /**
     * Passed to statistic reports; it is -1 when the fragment was created by id.
     */
    private int mSourceType;
    /**
     * Created on the thread that constructs the fragment; applyTheme uses it to delay the back
     * press.
     */
    private Handler mHandler = new Handler();

    /**
     * Supplies preloaded info, so hasCachedData is true and initData renders at once without a
     * network call.
     */
    public static ThemeDetailFragment newInstance(AppInfoBean appInfo, int sourceType) {
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        fragment.mAppInfo = appInfo;
        fragment.mSourceType = sourceType;
        return fragment;
    }

    /**
     * Leaves mAppInfo null, so initData shows loading and calls loadData with this id.
     */
    public static ThemeDetailFragment newInstanceById(int id) {
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        fragment.mDetailId = id;
        fragment.mSourceType = -1;
        return fragment;
    }

    /**
     * Creates the KeyboardPreview that showPreview needs, and registers for package events, which
     * onDestroy unregisters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        themePreferences = new KeyboardPreview(context);
        KeyboardPackageManager.getInstance().addListener(this);
        LocalAppDetailActivity.sActive.set(false);
    }

    /**
     * Marks the shop controller as entered from a detail page; applyTheme sets this back to false
     * before it leaves the page.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LocalAppDetailActivity) {
            ((LocalAppDetailActivity) activity).getShopController().setFromDetail(true);
        }
    }

    /**
     * Loads the current theme into ThemeManager2 with the application context before the view is
     * built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager2.getInstance().loadTheme(null, CoolKeyboardApplication.getAppContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancels the pending fetch, unregisters listeners, drops the adapter's callback to this
     * fragment, hides the overlay and detaches the notifier, so no late callback reaches a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        themePreferences.release();
        if (mStoreTask != null) {
            mStoreTask.cancel();
        }
        KeyboardPackageManager.getInstance().removeListener(this);
        if (mAdapter != null) {
            mAdapter.setPreviewListener(null);
        }
        if (fullPreview != null) {
            fullPreview.hide();
            fullPreview = null;
        }
        if (mDownloadTask != null) {
            mDownloadTask.detach();
            mDownloadTask = null;
        }
        LocalAppDetailActivity.sActive.set(false);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.theme_detail;
    }

    /**
     * Does nothing until onActivityCreated has created themePreferences.
     */
    @Override
    protected void showPreview(ViewGroup previewView) {
        if (themePreferences == null) return;
        super.showPreview(previewView);
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    protected boolean hasCachedData() {
        return mAppInfo != null;
    }

    /**
     * Chooses among three cases. With preloaded info it renders directly. With
     * newInstanceById(42), mAppInfo is null and mDetailId is 42, so it shows loading and fetches.
     * With id 0 and no info it applies the "no detail data" filter.
     */
    @Override
    protected void initData() {
        mDetailView = (ThemeDetailView) containerView;
        if (hasCachedData()) {
            loadContent();
        } else if (mDetailId == 0) {
            applyFilter("no detail data");
        } else {
            showLoading();
            loadData();
        }
    }

    /**
     * Only the first call after a reset proceeds, because getAndSet returns the previous value.
     */
    @Override
    public void release() {
        if (mLoading.getAndSet(true)) {
            return;
        }
        onDestroyView();
        containerView.removeAllViews();
        hideLoading();
        super.release();
    }

    /**
     * The isAdded check matters because loadData's response calls this, possibly after the
     * fragment has been detached.
     */
    @Override
    protected void loadContent() {
        if (!isAdded()) {
            return;
        }
        notifyPageShown();
        setupDetail();
    }

    /**
     * The package name is normalized before updateDownloadButton reads it, and resume() comes
     * last, once the view, adapter and listeners exist to receive any callbacks it triggers.
     */
    private void setupDetail() {
        if (mAppInfo == null) {
            return;
        }
        mThemeZipManager = ZipManager.getInstance().getPackageManager(1);
        // String concatenation turns the numeric map id into text, for example 1024 becomes
        // "1024".
        mMapId = mAppInfo.getMapId() + "";
        mPackageName = mAppInfo.getPackageName();
        mPackageName =  PackageUtils.normalizePackageName(mPackageName);
        mAdapter = new PreviewPagerAdapter(context, mAppInfo);
        mAdapter.setPreviewListener(this);
        mDetailView.setAdapter(mAdapter);
        updateDownloadButton();
        mDetailView.bindDownloadTask((DownloadProgressListener) this);
        mDownloadTask = new DownloadNotifier(context, this, mMapId);
        mDownloadTask.resume();
    }

    /**
     * The text depends on two checks. If the package is not available it shows the download text.
     * If it is available and already the current theme it shows the try text. If it is available
     * but not current it shows the set-active text.
     */
    private void updateDownloadButton() {
        mDetailView.setDownloadClickListener(this);
        if (mThemeZipManager.isPackageAvailable(mPackageName)) {
            if (ThemeManager2.getInstance().isCurrentTheme(context, mPackageName)) {
                mDetailView.setPayText(R.string.play_detail_have_a_try);
            } else {
                mDetailView.setPayText(R.string.play_detail_set_theme_active);
            }
        } else {
            mDetailView.setPayText(R.string.theme_to_download);
        }
    }

    /**
     * Falls back to the title "theme" while no info is loaded, and makes this fragment the title
     * bar's action listener.
     */
    @Override
    public void onPageReady() {
        if (mAppInfo != null) {
            host.setTitle(mAppInfo.getName());
        } else {
            host.setTitle("theme");
        }
        host.getTitleBar().setActionListener(this);
    }

    /**
     * Resets the popups and tabs each time the page returns, and restores the title only when info
     * is loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        showFirstPopup(null, 0, this);
        showSecondPopup(null, this);
        showTabs(null, true, null);
        if (mAppInfo != null) {
            host.setTitle(mAppInfo.getName());
        }
    }

    /**
     * Maps hide and show during fragment transactions onto onPause and onResume, so a hidden
     * detail page behaves as paused.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    /**
     * Compares the clicked view's id with a string resource id; the popup is dismissed whatever
     * was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (itemView.getId() == R.string.plugin_main) {
            navigator.showFilteredList(0);
        }
        firstPopup.dismiss();
    }

    @Override
    public void onTitleClick(int titleId) {
        // Both the popup and the host are needed to anchor the menu under the title bar.
        if (firstPopup != null && host != null) {
            firstPopup.showMenu(titleId, host.getTitleBar());
        }
    }

    /**
     * Fetches the detail by mDetailId. Both callbacks return early once the fragment is destroyed
     * and clear mLoading so release() can run again.
     */
    @Override
    protected void loadData() {
        storeManager.loadBanners(mDetailId, new ThemeResponseListener<StoreItemBean>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (destroyed) return;
                mLoading.getAndSet(false);
                // On error the page content is replaced by an error view whose icon shows loading
                // and retries the same fetch.
                View errorView = LayoutInflater.from(context).inflate(R.layout.plugin_no_work_view, null);
                errorView.findViewById(R.id.no_net_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadData();
                    }
                });
                containerView.removeAllViews();
                // -1 is MATCH_PARENT, so the error view fills the container in both directions.
                containerView.addView(errorView, new TableLayout.LayoutParams(-1, -1));
                notifyPageShown();
            }

            @Override
            public void onResponse(StoreItemBean storeResource) {
                if (destroyed) return;
                mLoading.getAndSet(false);
                // Once mAppInfo is set, hasCachedData turns true and loadContent can build the
                // page from it.
                mAppInfo = storeResource.getAppInfo();
                host.setTitle(mAppInfo.getName());
                onPageReady();
                loadContent();
            }
        }, 1, 3);
    }

    /**
     * Only one overlay exists at a time. It is made clickable and focused so it takes touches and
     * key events instead of the page beneath, and it is added to the container's fourth ancestor
     * only when that ancestor is a RelativeLayout.
     */
    @Override
    public void onPreviewRequested(int previewIdx) {
        if (fullPreview != null) {
            fullPreview.setVisibility(View.GONE);
            if (fullPreview.getParent() != null && fullPreview.getParent() instanceof ViewGroup) {
                ((ViewGroup) fullPreview.getParent()).removeView(fullPreview);
            }
            fullPreview = null;
        }
        fullPreview = (ThemeFullPreview) LayoutInflater.from(context).inflate(R.layout.detail_full_preview, null);
        fullPreview.setClickable(true);
        fullPreview.setFocusable(true);
        fullPreview.setFocusableInTouchMode(true);
        fullPreview.requestFocus();
        if (containerView.getParent().getParent().getParent().getParent() instanceof RelativeLayout) {
            ((RelativeLayout)containerView.getParent().getParent().getParent().getParent()).addView(fullPreview);
        }
        fullPreview.show(mAppInfo, previewIdx, this);
    }

    /**
     * When the removed package is the shown theme, the overlay is detached from its parent; the
     * fullPreview field itself is kept.
     */
    public void onPackageRemoved(String pkgName) {
        if (mAppInfo != null && TextUtils.equals(pkgName, mPackageName)) {
            if (fullPreview != null && fullPreview.getParent() != null && fullPreview.getParent() instanceof ViewGroup) {
                ((ViewGroup) fullPreview.getParent()).removeView(fullPreview);
            }
        }
    }


    @Override
    public void onThemeRemoved(String pkgName) {
        onPackageRemoved(pkgName);
    }

    @Override
    public void onThemeRefreshed(String pkgName) {

    }

    /**
     * Throttled clicks are ignored. For the bottom button an available package reports action "3"
     * and is applied unless ActivateController requires activation first; otherwise the download
     * starts.
     */
    @Override
    public void onClick(View v) {
        if (mClickLimiter.isFastClick()) {
            return;
        }
        if (mAppInfo != null) {
            switch (v.getId()) {
            case R.id.theme_detail_view_bottom_download:
                if (mThemeZipManager.isPackageAvailable(mPackageName)) {
                    reportStatistic("3");
                    if (ActivateController.needActivate()) {
                        break;
                    }
                    applyTheme();
                } else {
                    startDownload();
                }
                break;
            case R.id.topmenu_hidekeyboard_btn:
                hidePreview(this);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onMenuClick() {
    }

    /**
     * Starts the download, sends the download statistic, and preloads the full-screen video and
     * banner ads.
     */
    private void startDownload() {
        if (mAppInfo == null) {
            return;
        }
        downloadTheme(mAppInfo);
        ThemeStatistic.sendThemeDown(mAppInfo.getPackageName());
        ThemeFullScreenVideoAdMgr.getInstance().loadAd();
        ThemeBannerAdMgr.getInstance().loadAd(getActivity());
    }

    /**
     * Assumes mAppInfo is set; every caller reaches it only after a non-null check.
     */
    private void reportStatistic(String actionType) {
        StorePluginManager.getInstance().reportEventWithType(String.valueOf(mAppInfo.getMapId()), mSourceType, actionType);
    }
    
    /**
     * Progress and state changes come back through this fragment's listener callbacks.
     */
    private void downloadTheme(AppInfoBean app) {
        mDownloadTask.startDownload(1, app.getName(), app.getDownUrl());
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Consumes the back press only while the keyboard preview is visible and attached, closing it
     * instead of leaving the page.
     */
    @Override
    public boolean onBackPressed() {
        if (previewView != null && previewView.getVisibility() == View.VISIBLE && previewView.getParent() != null) {
            hidePreview(this);
            return true;
        }
        return false;
    }

    /**
     * Syncs the pager to the last page viewed in the overlay, bounds-checked against the adapter.
     * With 3 pages, index 2 sets the page while index 3 or -1 is ignored.
     */
    @Override
    public void onClosed(int lastPreviewIdx) {
        if (lastPreviewIdx < 0 || mAdapter == null || mAdapter.getCount() <= lastPreviewIdx) {
            return;
        }
        if (mDetailView != null) {
            mDetailView.setCurrentPage(lastPreviewIdx);
        }
    }

    /**
     * Sets and reloads the theme only when it is not already current, then leaves the page after
     * 100 ms and opens the success screen. The activity is cast to LocalAppDetailActivity, so the
     * host must be one.
     */
    private void applyTheme() {
        if (!ThemeManager2.getInstance().isCurrentTheme(context, mPackageName)) {
            ThemeManager2.getInstance().setCurrentTheme(CoolKeyboardApplication.getInstance(), mPackageName, "theme_phone");
            ThemeManager2.getInstance().loadTheme(null, CoolKeyboardApplication.getAppContext());
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ((LocalAppDetailActivity) activity).getShopController().setFromDetail(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            }, 100);
        }
        ThemeStatistic.sendThemeActive(2, mPackageName);
        ThemeApplySuccessActivity.start(getActivity());
    }
    
    /**
     * Restarts the download with the current app info when the download view asks for it.
     */
    @Override
    public void start() {
        downloadTheme(mAppInfo);
    }

    /**
     * Both pause and cancel require the notifier that setupDetail created.
     */
    @Override
    public void pause() {
        mDownloadTask.pause();
    }

    @Override
    public void cancel() {
        mDownloadTask.cancel();
    }

    /**
     * The notifier reports preparation, and the view shows its connecting state.
     */
    @Override
    public void onPrepared() {
        mDetailView.showConnecting();
    }

    @Override
    public void onStarted() {
        mDetailView.showDownloadProgress();
    }

    /**
     * Hides the progress bar while the download is paused.
     */
    @Override
    public void onPaused() {
        mDetailView.hideDownloadProgress();
    }

    /**
     * The button text is re-evaluated, so a cancelled download shows the download text again.
     */
    @Override
    public void onCancelled() {
        mDetailView.showDownloadButton();
        updateDownloadButton();
    }
    
    @Override
    public void onProgress(int progress) {
        mDetailView.setDownloadProgress(progress);
    }

    /**
     * Reports success, then restores the button; with the package now available,
     * updateDownloadButton switches its text to try or set-active.
     */
    @Override
    public void onComplete() {
        StorePluginManager.getInstance().reportEventWithPosition("a000_succ", mAppInfo.getMapId() + "", mSourceType);
        mDetailView.showDownloadButton();
        updateDownloadButton();
    }

    /**
     * The toast with the error cause appears only when debug logging is off.
     */
    @Override
    public void onError(int code, String cause) {
        if (!DebugLog.isEnabled()) {
            Toast.makeText(context, cause, Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
