/*
 * Shows the font settings screen: a two-column list of installed, system and downloadable fonts
 * where the user picks the keyboard typeface, downloads online fonts and deletes plugin font
 * packages. The presenter runs two loads that report back here: a system font load (onLoadStart,
 * onPacksChanged, onLoadDone, onLoadAborted) and a font pack load (the same callbacks suffixed 2).
 * refreshFontView and updateEmptyState stop them. A finished or aborted system load while
 * isInitialLoad is set leads to loadFontsAfterInit, which stops both loads, applies
 * pendingFontCount and starts the font pack load. Installs and deletions from downloads,
 * long-press deletes and the directory observer all go through handleFontChange on the UI thread.
 */
package com.nordelor.keyboard.new_store.ui.setting.child.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.download.manager.listener.DownloadCallback;
import com.nordelor.keyboard.download.DownloadTask;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.preferences.ActivityHelper;
import com.nordelor.keyboard.preferences.dialog.ConfirmDialog;
import com.nordelor.keyboard.preferences.font.FontManager;
import com.nordelor.keyboard.preferences.font.FontPackLoadTask;
import com.nordelor.keyboard.preferences.font.SystemFontLoadTask;
import com.nordelor.keyboard.preferences.view.FontListAdapter;
import com.nordelor.keyboard.preferences.view.TTFPack;
import com.nordelor.keyboard.shop.ShopDownloader;
import com.nordelor.keyboard.shop.sticker.ShareDeleteDialog;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.storeplugin.bean.FontItem;
import com.nordelor.keyboard.storeplugin.view.FontListView;
import com.nordelor.keyboard.storeplugin.view.IPullToRefresh;
import com.nordelor.keyboard.storeplugin.view.PullToRefreshListView;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.sylario.coolkeyboard.base.base.BaseMvpActivity;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.ViewStyler;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.util.List;

public class FontActivity extends BaseMvpActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, FontListContract.ListView2,
        FontPackLoadTask.FontLoadListener, SystemFontLoadTask.FontLoadListener,
        FontListAdapter.OnItemLongClickListener {

    @BindView(R.id.font_plugin_title_bar)
    PluginTitleBar mPluginTitleBar;
    @BindView(R.id.font_refresh_listview)
    FontListView mFontListView;
    @BindView(R.id.font_fl_root_layout)
    FrameLayout mVgRootLayout;

    private FontListAdapter fontAdapter;
    private FontPreviewController fontTipHelper;
    private ShopDownloader fontDownloadManager;
    private DownloadListener downloadListener;

    /**
     * Watches the font directory so that deletions made outside this screen also update the list;
     * started in initData and stopped in onDestroy.
     */
    private FontFileObserver fontDirObserver;
    /**
     * Set when the local packs directory exists or after a pull-to-refresh; onResume loads fonts
     * only when this is true and otherwise puts the list into its refreshing state.
     */
    private boolean hasLocalFonts = false;
    /**
     * Set first thing in onDestroy so that install and removal notifications arriving later are
     * dropped before they reach handleFontChange.
     */
    private boolean isDestroyed = false;
    /**
     * While false, each pack change replaces the adapter contents; it turns true once more than
     * ten fonts are installed, after which system load updates only refresh the count.
     */
    private boolean isFirstPageLoaded = false;
    private ShareDeleteDialog dialogFragment;
    private ZipPackageManager fontZipManager;
    /**
     * When true, the next finished or aborted system load, or the next onResume, runs
     * loadFontsAfterInit; handleFontChange sets it to defer its work while the list is refreshing.
     */
    private boolean isInitialLoad = true;
    /**
     * Net change in font count from installs and deletions not yet applied; loadFontsAfterInit
     * adds it to FontManager's count, saves the result and resets it to zero.
     */
    private int pendingFontCount = 0;
    /**
     * True between a load's start callback and its done or aborted callback; onResume skips
     * syncing the selection while it is true, and the dialog's stop button does nothing while it
     * is false.
     */
    private boolean isRequesting;
    /**
     * Package of a font that finished downloading while the downloader was still busy; onLoadDone2
     * applies it once its view is cached and only then clears it.
     */
    private String pendingFontName;

    /**
     * Android delivers FileObserver events on the observer's own thread, which is why the list
     * update goes through onFontRemoved and its runOnUiThread call.
     */
    class FontFileObserver extends FileObserver {

        public FontFileObserver() {
            super(ZipManager.fontDirectory, FileObserver.DELETE);
        }

        @Override
        public void onEvent(int event, String path) {
            String packageName = null;
            if (!TextUtils.isEmpty(path)) {
                // For example "sample.coolfont" becomes "sample", the package name the zip manager
                // and FontManager work with.
                packageName = path.replace(".coolfont", "");
            }
            // Names ending in "temp" are skipped, so deleting such a file never removes a package.
            if (packageName != null && !packageName.endsWith("temp")) {
                if (event == FileObserver.DELETE) {
                    // The package is dropped from the zip manager here on the observer thread,
                    // while the list update is posted to the UI thread.
                    fontZipManager.removePackage(packageName);
                    onFontRemoved(packageName);
                }

            }
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * 启动字体
     */
    public static void start(Context c) {
        Intent intent = new Intent(c, FontActivity.class);
        // The new-task flag lets this be called with a non-Activity context such as the
        // application context, which Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    @Override
    protected void initView() {
        ViewStyler.applyTitleBarStyle(getBaseContext(), mPluginTitleBar);
        fontTipHelper = new FontPreviewController(CoolKeyboardApplication.getAppContext());
        fontDownloadManager = new ShopDownloader();
        downloadListener = new DownloadListener();
        fontDownloadManager.setDownloadCallback(downloadListener);
        // The adapter starts with no data; content arrives later through replaceFonts from the
        // load callbacks.
        fontAdapter = new

                FontListAdapter(getBaseContext(), null, mFontListView, fontDownloadManager);

        fontAdapter.setItemPaddingLeft(getResources().getDimensionPixelSize(R.dimen.font_item_padding_lef));
        fontAdapter.setItemPaddingRight(getResources().getDimensionPixelSize(R.dimen.font_item_padding_lef));
        fontAdapter.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.font_item_padding_between));
        fontAdapter.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.font_item_padding_between));
        // onScroll multiplies by this column count to tell when the end of the list has been
        // reached.
        fontAdapter.setColumnCount(2);
    }

    @Override
    protected void initListener() {
        fontAdapter.setOnItemLongClickListener(this);
        mPluginTitleBar.setBackListener(this::onBackPressed);

        mFontListView.setOnItemClickListener(this);
        mFontListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshListView listView, IPullToRefresh.RefreshType refreshType) {
                // Marks local fonts as present so the next onResume loads instead of forcing
                // another refresh; both running loads are stopped before a fresh system font load
                // starts.
                hasLocalFonts = true;
                fontTipHelper.hide();
                updateEmptyState();
                refreshFontView();
                ((FontListFragmentPresenter) mPresenter)
                        .loadSystemFonts((SystemFontLoadTask.FontLoadListener) FontActivity.this);
            }
        });

        mFontListView.setOnScrollListener(this);
        mFontListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the list itself syncs the stored count with the installed count and
                // stops any running system load.
                FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());
                refreshFontView();
            }
        });

    }

    @Override
    protected void initData() {
        mFontListView.setAdapter(fontAdapter);
        fontZipManager = ZipManager.getInstance().getPackageManager(3);
        // Restores the saved selection, stored as "pack:path" under "TypeFont" in the
        // "theme_phone" settings, falling back to "Default:0" when nothing is saved.
        FontManager.getInstance().setFontFromString(ThemeSettings.getString2(getApplicationContext(), "TypeFont", "theme_phone", "Default:0"));
        FontManager.getInstance().init(getApplicationContext());

        fontDirObserver = new FontFileObserver();
        fontDirObserver.startWatching();

        if (DeviceUtils.needAccessibilityDelegate()) {
            mFontListView.setAccessibilityDelegate(new View.AccessibilityDelegate());
        }
        // Whether this directory exists under the app's files directory decides whether onResume
        // loads fonts or starts a refresh.
        File localDir = new File(getBaseContext().getFilesDir().getAbsolutePath() + File.separator + "ttf_packs_2.19");
        if (localDir.exists()) {
            hasLocalFonts = true;
        }
        ((FontListFragmentPresenter) mPresenter).attachAdapter(fontAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // fontPageState is 1 from onResume until onStop sets it back to 0.
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.fontPageState = 1;
        }
        ActivityHelper.onActivityResume(this);
        // Posted to the list's message queue, so it runs after onResume returns; the null checks
        // cover onDestroy having cleared the fields before it runs.
        mFontListView.post(new Runnable() {
            @Override
            public void run() {
                if (mFontListView == null || fontAdapter == null) {
                    return;
                }
                if (hasLocalFonts) {
                    // On the first visit the stored count is shown and the load chain starts; on
                    // later visits, unless a load is running, only the highlighted font is brought
                    // in line with the saved setting when they differ.
                    if (isInitialLoad) {
                        mFontListView.updateFontCount(FontManager.getInstance().getFontCount(), false);
                        loadFontsAfterInit();
                    } else {
                        if (!isRequesting) {
                            TTFPack currentPack = TTFPack.build(ThemeSettings.getString2(CoolKeyboardApplication.getAppContext(),
                                    "TypeFont", "theme_phone", "Default:0"));
                            if (currentPack != null && !FontManager.getInstance().isCurrentFont(currentPack)) {
                                FontManager.getInstance().setFont(currentPack.pack_name, currentPack.am_path);
                                fontAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    resetListView();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.fontPageState = 0;
        }
    }

    private void resetListView() {
        if (mFontListView == null) {
            return;
        }
        mFontListView.setRefreshing();
    }

    protected FontListFragmentPresenter newPresenter() {
        return new FontListFragmentPresenter();
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so install and removal callbacks posted after this point are
        // ignored.
        isDestroyed = true;
        fontDirObserver.stopWatching();
        fontDirObserver = null;
        // The callback is detached before release so download events no longer reach this screen.
        fontDownloadManager.setDownloadCallback(null);
        fontDownloadManager.release();
        fontDownloadManager = null;
        downloadListener = null;

        KeyboardTypeManager.getInstance().reset();
        // Both loads are stopped while mPresenter, the list view and the adapter are still set,
        // because the abort callbacks these calls may fire use them.
        refreshFontView();
        updateEmptyState();
        FontManager.getInstance().release();
        fontTipHelper.release();
        fontTipHelper = null;
        fontAdapter = null;
        dialogFragment = null;
        fontZipManager = null;
        mFontListView = null;
        mVgRootLayout = null;
        super.onDestroy();
        mPresenter = null;
    }

    @Override
    protected void handleBack() {
        // Back first closes the font preview if it is showing; only a second press leaves the
        // screen.
        if (fontTipHelper.isShowing()) {
            fontTipHelper.hide();
        } else {
            super.handleBack();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (fontAdapter == null) {
            return;
        }
        final String fontName = ((FontItem) fontAdapter.getItem(position)).getPackageName();
        // Only plugin fonts whose package the zip manager still holds offer deletion; long presses
        // on other fonts do nothing.
        if (FontManager.isPluginFont(fontName) && fontZipManager.isPackageAvailable(fontName)) {
            // The dialog's delete action removes the package and reports it through onFontRemoved;
            // the share button is hidden, so deletion is its only action.
            dialogFragment = ShareDeleteDialog.newInstance(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                    fontZipManager.removePackage(fontName);
                    onFontRemoved(fontName);
                }
            });
            dialogFragment.hideShareButton();
            // commitAllowingStateLoss avoids an exception when the activity state was already
            // saved, at the cost of the dialog not being restored.
            getSupportFragmentManager().beginTransaction().add(dialogFragment, "ListDialogFragement").commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        if (parent == mFontListView) {
            // Positions at or beyond the data count carry no font item and are ignored.
            if (position >= fontAdapter.getDataCount()) {
                return;
            }
            // While a refresh is running the user is asked first: "stop" ends the system load and
            // applies the font, "continue" only closes the dialog.
            if (mFontListView.isRefreshing()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getBaseContext());
                confirmDialog.show();
                confirmDialog.setTitle(R.string.font_item_click_tip_title);
                confirmDialog.setContentText(R.string.font_item_click_tip_content);
                confirmDialog.setPositiveButton(getResources().getString(R.string.font_item_click_tip_stop), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no load is running any more when stop is pressed, nothing happens and
                        // the font is not applied.
                        if (!isRequesting) {
                            return;
                        }
                        FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());
                        refreshFontView();
                        applyFont(view, position);
                    }
                });
                confirmDialog.setNegativeButton(getResources().getString(R.string.font_item_click_tip_continue), null);
            } else {
                applyFont(view, position);
            }
        }
    }

    private void applyFont(View view, int position) {
        // Nothing is applied while ActivateController reports blocked.
        if (ActivateController.isBlocked()) {
            return;
        }

        // The adapter may have been cleared by onDestroy or shrunk by a reload since the click.
        if (fontAdapter == null || position >= fontAdapter.getDataCount()) {
            return;
        }

        final FontItem item = (FontItem) fontAdapter.getItem(position);
        // For an online item a click toggles: it pauses a running download, otherwise starts one,
        // but only when the network is available.
        if (item.isOnline()) {
            DownloadTask task = fontDownloadManager.getTask(item);
            if (task != null && task.isDownloading()) {
                fontDownloadManager.pauseDownload(item);
            } else {
                if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
                    Toast.makeText(getBaseContext(), R.string.theme_network_disconnet_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                fontDownloadManager.startDownload(item);
            }
        } else {
            TTFPack currentPack = item.getTTFPack();
            StringBuilder sb = new StringBuilder();
            // The stored value has the form "pack_name:am_path", the same form read back in
            // initData and onResume.
            sb.append(currentPack.pack_name).append(":").append(currentPack.am_path);
            String value = sb.toString();
            // The setting and the selection change only when the font differs; the preview is
            // shown and the activation event sent in both cases.
            if (!FontManager.getInstance().isCurrentFont(currentPack)) {
                ThemeSettings.putString(CoolKeyboardApplication.getAppContext(),
                        "TypeFont", "theme_phone", value);

                FontManager.getInstance().setFontFromString(value);
                fontAdapter.markSelected(view, position);
            }

            fontTipHelper.show(mVgRootLayout);
            sb.delete(0, sb.length());
            sb.append(currentPack.pack_name).append(":").append(item.getTitle());
            ThemeStatistic.sendFontActive(currentPack.pack_name);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll hides the preview; once scrolling stops the adapter redraws so rows shown
        // during the fling are refreshed.
        fontTipHelper.hide();
        if (scrollState == SCROLL_STATE_IDLE) {
            fontAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // With two columns, first visible 8 and 2 visible give (8 + 2) * 2 = 20, so with 20 total
        // items the end is reached and the adapter gets the full font list, as long as the font
        // pack load is neither stopped nor finished.
        if ((firstVisibleItem + visibleItemCount) * fontAdapter.getColumnCount() >= totalItemCount
                && !((FontListFragmentPresenter) mPresenter).isFontPackLoadStopped()
                && !((FontListFragmentPresenter) mPresenter).isFontPackLoadFinished()) {
            fontAdapter.replaceFonts(FontManager.getInstance().getAllFonts(true));
        }
    }

    private void refreshFontView() {
        // Only when the presenter reports that it stopped the system load is the refresh indicator
        // ended and onLoadAborted run here, unless DeviceUtils.shouldSkipCallback says to skip it.
        if (((FontListFragmentPresenter) mPresenter).stopSystemFontLoad()) {
            if (mFontListView != null) {
                mFontListView.onRefreshComplete();
            }
            if (!DeviceUtils.shouldSkipCallback()) {
                onLoadAborted();
            }
        }
    }

    private void updateEmptyState() {
        // Same as refreshFontView for the font pack load, running onLoadAborted2 by hand.
        if (((FontListFragmentPresenter) mPresenter).stopFontPackLoad()) {
            if (!DeviceUtils.shouldSkipCallback()) {
                onLoadAborted2();
            }
        }
    }

    @Override
    public void onLoadStart() {
        isRequesting = true;
        isFirstPageLoaded = false;
        fontAdapter.replaceFonts((List<FontItem>) null);
        // Clearing isInitialLoad makes onLoadDone just refill the list rather than chain into the
        // font pack load, unless handleFontChange sets it again during the load.
        isInitialLoad = false;
    }

    @Override
    public void onPacksChanged() {
        // Updates from a system load that has been stopped are dropped.
        if (((FontListFragmentPresenter) mPresenter).isSystemFontLoadStopped()) {
            return;
        }
        if (!isFirstPageLoaded) {
            // With 8 fonts installed the list is replaced and the flag stays false; at 11 it is
            // replaced once more and later changes only update the count.
            isFirstPageLoaded = FontManager.getInstance().getInstalledCount() > 10;
            fontAdapter.replaceFonts(FontManager.getInstance().getAllFonts(false));
        }
        mFontListView.updateFontCount(FontManager.getInstance().getInstalledCount(), true);
    }


    @Override
    public void onLoadDone() {
        isRequesting = false;
        // The stored count is synced to the installed count before the refresh indicator ends.
        FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());
        mFontListView.onRefreshComplete();
        if (isInitialLoad) {
            loadFontsAfterInit();
        } else {
            fontAdapter.replaceFonts(getFontList(true));
        }
    }

    @SuppressLint("NewApi")
    private void loadFontsAfterInit() {
        // Both loads are stopped before the font pack load starts, so only that one runs
        // afterwards; isInitialLoad is cleared only after the stops.
        updateEmptyState();
        refreshFontView();
        isInitialLoad = false;
        // Installing a plugin with 3 fonts and then deleting one with 2 gives pendingFontCount 1,
        // so a stored count of 20 becomes 21, is shown and saved as "TypeFontCount".
        if (pendingFontCount != 0 && mFontListView != null) {
            FontManager.getInstance().setFontCount(FontManager.getInstance().getFontCount() + pendingFontCount);
            mFontListView.updateFontCount(FontManager.getInstance().getFontCount(), false);
            ThemeSettings.putInt(this.getApplicationContext(), "TypeFontCount", FontManager.getInstance().getFontCount());
            pendingFontCount = 0;
        }

        ((FontListFragmentPresenter) mPresenter).loadFontPacks((FontPackLoadTask.FontLoadListener) this);
    }

    @Override
    public void onLoadAborted() {
        isRequesting = false;
        FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());
        // Unlike onLoadDone this updates the shown count instead of ending the refresh indicator,
        // which refreshFontView ends itself.
        mFontListView.updateFontCount(FontManager.getInstance().getInstalledCount(), false);
        if (isInitialLoad) {
            loadFontsAfterInit();
        } else {
            fontAdapter.replaceFonts(getFontList(true));
        }
    }


    @Override
    public void onLoadStart2() {
        isRequesting = true;
        isFirstPageLoaded = false;
        // Unlike onLoadStart this leaves isInitialLoad as it is.
        fontAdapter.replaceFonts((List<FontItem>) null);
    }

    @Override
    public void onPacksChanged2() {
        if (((FontListFragmentPresenter) mPresenter).isFontPackLoadStopped()) {
            return;
        }

        // Same first-page rule as onPacksChanged, but it fills the full list and leaves the count
        // alone.
        if (!isFirstPageLoaded) {
            isFirstPageLoaded = FontManager.getInstance().getInstalledCount() > 10;
            fontAdapter.replaceFonts(FontManager.getInstance().getAllFonts(true));
        }
    }

    @Override
    public void onLoadDone2() {
        isRequesting = false;
        FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());
        mFontListView.updateFontCount(FontManager.getInstance().getInstalledCount(), false);

        List<FontItem> fontsList = getFontList(true);
        fontAdapter.replaceFonts(fontsList);
        isInitialLoad = false;
        // pendingFontName is looked up by package name in the new list; if found and its view is
        // cached, the font is applied without the blocked check or download handling.
        if (pendingFontName != null && fontsList != null) {
            int position = -1;
            for (int i = 0; i < fontsList.size(); i++) {
                FontItem item = fontsList.get(i);
                if (pendingFontName.equals(item.getPackageName())) {
                    position = i;
                    break;
                }
            }
            // If the view is not cached, pendingFontName stays set and the next onLoadDone2 tries
            // again.
            if (position != -1) {
                View view = fontAdapter.getCachedView(position);
                if (view != null) {
                    applyFontSilently(view, position);
                    pendingFontName = null;
                }
            }
        }
    }

    /**
     * Same as the local branch of applyFont, but online items are ignored and there is no blocked
     * check and no activation event.
     */
    private void applyFontSilently(View view, int position) {
        if (fontAdapter == null || position >= fontAdapter.getDataCount()) {
            return;
        }
        final FontItem item = (FontItem) fontAdapter.getItem(position);
        if (item.isOnline()) {
            return;
        }
        TTFPack currentPack = item.getTTFPack();
        StringBuilder sb = new StringBuilder();
        sb.append(currentPack.pack_name).append(":").append(currentPack.am_path);
        String value = sb.toString();
        if (!FontManager.getInstance().isCurrentFont(currentPack)) {
            ThemeSettings.putString(CoolKeyboardApplication.getAppContext(),
                    "TypeFont", "theme_phone", value);

            FontManager.getInstance().setFontFromString(value);
            fontAdapter.markSelected(view, position);
        }

        fontTipHelper.show(mVgRootLayout);
        sb.delete(0, sb.length());
        sb.append(currentPack.pack_name).append(":").append(item.getTitle());
    }

    private List<FontItem> getFontList(boolean fetchAll) {
        return FontManager.getInstance().getAllFonts(fetchAll);
    }

    @Override
    public void onLoadAborted2() {
        isRequesting = false;
        fontAdapter.replaceFonts(getFontList(true));
        // Setting isInitialLoad back to true makes the next onResume or finished system load
        // restart the chain through loadFontsAfterInit.
        isInitialLoad = true;
    }

    /**
     * changeType 为 1 表示安装，为 2 表示删除
     */
    private void handleFontChange(String fontName, int changeType) {
        if (TextUtils.isEmpty(fontName)) {
            return;
        }
        // On install only plugin fonts count: the package's assets are scanned under "fonts/", and
        // each pack found adds one to pendingFontCount.
        if (1 == changeType && FontManager.isPluginFont(fontName)) {

            Context assetContext = fontZipManager.createContext(getBaseContext(), fontName);
            if (assetContext == null) {
                return;
            }
            List<TTFPack> packs = FontManager.scanAssetFonts(assetContext.getAssets(), fontName, "fonts/", 0);
            if (packs.isEmpty()) {
                return;
            }
            pendingFontCount += packs.size();
        } else if (2 == changeType) {
            // On deletion the preview is hidden if the current font belongs to the removed
            // package, and the number of listed fonts with that package name is subtracted.
            if (fontName.equals(FontManager.getInstance().getFontPackName())) {
                fontTipHelper.hide();
            }
            List<FontItem> fonts = FontManager.getInstance().getAllFonts(false);

            int removeCount = 0;
            for (FontItem font : fonts) {
                if (fontName.equals(font.getPackageName())) {
                    removeCount++;
                }
            }
            // Nothing is scheduled when no listed font matched the removed package.
            if (removeCount == 0) {
                return;
            }
            pendingFontCount -= removeCount;
        } else {
            return;
        }
        // While the list is refreshing the change waits, because isInitialLoad makes the end of
        // the current load run loadFontsAfterInit; otherwise it runs now.
        if (mFontListView != null && mFontListView.isRefreshing()) {
            isInitialLoad = true;
        } else {
            loadFontsAfterInit();
        }
    }

    @Override
    public void showFontList(final List<FontItem> fontItems) {
        // The adapter is changed on the UI thread whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fontAdapter.replaceFonts(fontItems);
            }
        });
    }

    class DownloadListener extends DownloadCallback {
        @Override
        public void onDownloadComplete(DownloadTask task) {
            // The task is matched back to its font item by id; tasks with no item are ignored.
            FontItem font = fontDownloadManager.findItem(task.getId());
            if (font == null) {
                return;
            }
            // The downloaded file is registered as a package before onFontInstalled scans its
            // assets.
            fontZipManager.addPackage(task.getFilePath());
            onFontInstalled(font.getPackageName());
            // While the downloader is still busy the font is remembered so onLoadDone2 can apply
            // it later.
            if (fontDownloadManager.isBusy()) {
                pendingFontName = font.getPackageName();
            }
        }

        @Override
        public void onDownloadStart(DownloadTask task) {
            if (fontAdapter != null) {
                // Start, status and progress events only redraw the list; the null checks cover
                // onDestroy having cleared the adapter.
                fontAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDownloadStatusChanged(DownloadTask task, int statusCode) {
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDownloadProgress(DownloadTask task, int progress, String speed) {
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife fills the three @BindView fields here from the content view.
        ButterKnife.bind(this);
    }

    /**
     * 当插件字体安装时调用该方法
     */
    public void onFontInstalled(final String fontName) {
        // Non-plugin names and calls after onDestroy are ignored; the work is posted because the
        // download callback and the directory observer call from outside the UI thread.
        if (fontName == null || !FontManager.isPluginFont(fontName)) {
            return;
        }
        if (isDestroyed) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleFontChange(fontName, 1);
            }
        });
    }

    /**
     * 当ZIP包删除时调用该方法
     */
    public void onFontRemoved(final String fontName) {
        // Same guards as onFontInstalled; handleFontChange runs with change type 2 for a removal.
        if (fontName == null || !FontManager.isPluginFont(fontName)) {
            return;
        }
        if (isDestroyed) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleFontChange(fontName, 2);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_font_activity;
    }
}
