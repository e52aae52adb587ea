/*
 * Shows a two-column grid of fonts and lets the user apply one, download online fonts and delete
 * installed plugin fonts. Online entries come from a paged store request, read from cache or the
 * network, and pass through handler message 1 into FontManager and the adapter. Installed fonts
 * come from two AsyncTasks: SystemFontLoadTask, started by pull-to-refresh, reports through the
 * plain callbacks, and FontPackLoadTask, started by startLocalScan, reports through the callbacks
 * ending in 2. Package additions and removals from downloads, the font-directory observer and
 * long-click deletion go out as handler message 2 to onFontEvent. onFontEvent rescans at once, or
 * defers the rescan through needRefresh while the list is refreshing.
 */
package com.nordelor.keyboard.shop.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.download.DownloadTask;
import com.nordelor.keyboard.download.manager.listener.DownloadCallback;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.preferences.font.FontManager;
import com.nordelor.keyboard.preferences.font.FontPackLoadTask;
import com.nordelor.keyboard.preferences.font.SystemFontLoadTask;
import com.nordelor.keyboard.preferences.dialog.ConfirmDialog;
import com.nordelor.keyboard.preferences.view.FontListAdapter;
import com.nordelor.keyboard.preferences.view.TTFPack;
import com.nordelor.keyboard.shop.ShopDownloader;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.bean.FontItem;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.imageload.ImagePreloader;
import com.nordelor.keyboard.storeplugin.view.FontListView;
import com.nordelor.keyboard.storeplugin.view.IPullToRefresh;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.storeplugin.view.PullToRefreshListView;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.util.List;

public class FontSettingFragment extends BaseShopFragment
		implements OnClickListener, AnimationListener, OnScrollListener, OnItemClickListener, FontPackLoadTask.FontLoadListener,
			SystemFontLoadTask.FontLoadListener, FontListAdapter.OnItemLongClickListener, PluginTitleBar.ActionListener, PullToRefreshListView.OnRefreshListener {
	public static FontSettingFragment newInstance() {
		FontSettingFragment fragment = new FontSettingFragment();
		return fragment;
	}
	
	/**
	 * Chosen by DebugLog.isSmallScreen(); together with pageIndex and pageSize it forms fontKey,
	 * the cache key for the store page.
	 */
	private int fontType = DebugLog.isSmallScreen() ? 108 : 332;
	private int pageIndex = 1;
	private int pageSize = 1;
	/**
	 * Computed once when the fragment is constructed, so later changes to fontType, pageIndex or
	 * pageSize would not change the key used by loadCachedFontList, hasCachedData and getPageKey.
	 */
	private String fontKey = PluginKeyFactory.buildKey(fontType, pageIndex, pageSize);
	/**
	 * Reset at each scan start; once more than 10 fonts are installed, the PacksChanged callbacks
	 * stop replacing the adapter contents until the next scan starts.
	 */
	private boolean listEnd = false;

	/**
	 * True from onLoadStart/onLoadStart2 until the matching done or aborted callback; onResume
	 * skips its font re-sync and the stop dialog does nothing while it is false.
	 */
	private boolean loadingFonts;

	private FontListView fontListView;
	private FontListAdapter fontAdapter;

	/**
	 * Pull-to-refresh task whose callbacks are onLoadStart, onPacksChanged, onLoadDone and
	 * onLoadAborted; it is set to null when cancelled.
	 */
	private SystemFontLoadTask networkScanTask;
	/**
	 * Task started by startLocalScan whose callbacks end in 2; onScroll also checks it to feed
	 * partial results to the adapter.
	 */
	private FontPackLoadTask localScanTask;
	/**
	 * Starts true, so the first onResume with local fonts runs a scan; it is set again when a
	 * package event arrives mid-refresh or a local scan aborts, and onLoadDone/onLoadAborted then
	 * chain a local scan.
	 */
	private boolean needRefresh = true;
	/**
	 * Net font faces added (+) or removed (-) by package events but not yet in FontManager's
	 * count. Example: a plugin with 3 fonts is installed, then one with 1 font is removed, giving
	 * 2; startLocalScan adds this to the count and clears it.
	 */
	private int pendingInstallCount = 0;

    private ShopDownloader downloadManager; // 字体下载管理器
    private FontDownloadListener downloadListener;

    /**
     * These four remember the last applied font from a package with one of the two plugin
     * prefixes; each apply clears them first.
     */
    private View pendingFontView;
    private int pendingFontIndex = -1;
    private String pendingFontName;
    private String pendingFontPath;

    /**
     * Package of a download that finished while the downloader was still busy; onLoadDone2 looks
     * it up in the rescanned list and applies it quietly.
     */
    private String pendingDownloadName;

    private ZipPackageManager zipManager;
    private FontDirObserver fontDirObserver;
	private ShareDeleteDialog fontActionDialog;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		zipManager = ZipManager.getInstance().getPackageManager(3);
        downloadManager = new ShopDownloader();
        downloadListener = new FontDownloadListener();
        downloadManager.setDownloadCallback(downloadListener);
		super.onActivityCreated(savedInstanceState);
		FontManager.getInstance().init(context.getApplicationContext());
		FontManager.getInstance().init(context);
		themePreferences = new KeyboardPreview(context);
		KeyboardPackageManager.getInstance().addListener(this);

        fontDirObserver = new FontDirObserver();
        // Watches the font directory for deletions until onDestroyView stops it.
        fontDirObserver.startWatching();
	}

    @Override
    public void onDestroyView() {
        fontDirObserver.stopWatching();
    	// The callback is detached before release so download events stop reaching this fragment
    	// once its view is gone.
    	downloadManager.setDownloadCallback(null);
    	downloadManager.release();
    	super.onDestroyView();
    }

	@Override
	public void onDestroy() {
		downloadListener = null;
	    themePreferences.release();
		KeyboardTypeManager.getInstance().reset();
		KeyboardPackageManager.getInstance().removeListener(this);
		// Both scans are cancelled; before Honeycomb the cancel helpers also run the abort
		// callbacks synchronously.
		cancelNetworkScan();
		cancelLocalScan();
		FontManager.getInstance().release();
		// Drops queued messages 1 and 2; handleMessage also checks destroyed for anything already
		// being delivered.
		uiHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	@Override
	public void onPageReady() {
		super.onPageReady();
		setupTitleBar();
	}
	
    @Override
	protected void initData() {
		// Message 1 sent by checkLocalFontPack is handled only after this method returns, by which
		// time initFontListView has created the adapter that the handler fills.
		notifyPageShown();
		checkLocalFontPack();
		initFontListView();
	}
    
	private void checkLocalFontPack() {
		// The existence of this file in the app's files directory sets localFontsExist; onResume
		// then decides between starting a scan and just ending the refresh indicator.
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator + "ttf_packs_2.19";
		File file = new File(filePath);
		if (file.exists()) {
			localFontsExist = true;
		}
		loadCachedFontList();
	}
	
	private PluginPackageList fontPageBean;
	private long requestStartTime = 0;
	private boolean networkResultReceived = false;
	private void loadCachedFontList() {
		// A cached page is shown at once through message 1; otherwise loadData requests it.
		if(storeManager.isCached(fontKey) ){
			fontPageBean = storeManager.getResponse(fontKey);
			// Removing pending messages first collapses repeated updates into one message 1.
			uiHandler.removeMessages(1);
			uiHandler.sendEmptyMessage(1);
		}else {
			loadData();
		}
	}
	
	@SuppressLint("NewApi")
	private void initFontListView() {
		fontListView = (FontListView) containerView.findViewById(R.id.font_refresh_listview);

        fontAdapter = new FontListAdapter(context, null, fontListView, downloadManager);
        Resources r = context.getResources();
        // The same dimension is used for left and right padding, so the two columns sit
        // symmetrically.
        fontAdapter.setItemPaddingLeft(r.getDimensionPixelSize(R.dimen.font_item_padding_lef));
        fontAdapter.setItemPaddingRight(r.getDimensionPixelSize(R.dimen.font_item_padding_lef));
        fontAdapter.setHorizontalSpacing(r.getDimensionPixelSize(R.dimen.font_item_padding_between));
		fontAdapter.setVerticalSpacing(r.getDimensionPixelSize(R.dimen.font_item_padding_between));
		fontAdapter.setColumnCount(2);
		fontAdapter.setOnItemLongClickListener(this);
        fontListView.setAdapter(fontAdapter);
        
        fontListView.setOnItemClickListener(this);
        fontListView.setOnRefreshListener(this);
        fontListView.setOnScrollListener(this);
        fontListView.setOnClickListener(this);

		if (DeviceUtils.isAccessibilityEnabled()) {
			fontListView.setAccessibilityDelegate(new View.AccessibilityDelegate());
		}
	}
	
	private void finishListRefresh() {
		if(fontListView == null)
			return;
		fontListView.onRefreshComplete();
    }
	
	@SuppressLint("NewApi")
	private void startLocalScan() {
		cancelLocalScan();
		cancelNetworkScan();
		needRefresh = false;

		if (pendingInstallCount != 0 && fontListView != null) {
			FontManager.getInstance().setFontCount(FontManager.getInstance().getFontCount() + pendingInstallCount);
			fontListView.updateFontCount(FontManager.getInstance().getFontCount(), false);
			ThemeSettings.putInt(context.getApplicationContext(), "TypeFontCount", FontManager.getInstance().getFontCount());
		    pendingInstallCount = 0;
		}
		
		localScanTask = new FontPackLoadTask(context);
		localScanTask.setListener(this);
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
		// executor is used to let the scan run alongside other tasks.
		if (DeviceUtils.isHoneycombOrLater()) {
			localScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
		    localScanTask.execute();
		}
	}

	private void cancelNetworkScan() {
		// Does nothing unless a task exists and has not finished.
		if (networkScanTask == null || networkScanTask.getStatus() == AsyncTask.Status.FINISHED) {
			return;
		}
		networkScanTask.cancel(true);
		networkScanTask = null;
		if (fontListView != null) {
			fontListView.onRefreshComplete();
		}
		// Before Honeycomb, onLoadAborted is called here, which restores loadingFonts and the
		// count and may chain startLocalScan if needRefresh is set.
		if (!DeviceUtils.isHoneycombOrLater()) {
			onLoadAborted();
		}
	}

	private void cancelLocalScan() {
		if (localScanTask == null || localScanTask.getStatus() == AsyncTask.Status.FINISHED) {
			return;
		}
		localScanTask.cancel(true);
		localScanTask = null;
		// Before Honeycomb, onLoadAborted2 runs here and sets needRefresh so a later onResume
		// scans again.
		if (!DeviceUtils.isHoneycombOrLater()) {
			onLoadAborted2();
		}
	}

	@Override
	protected void loadContent() {
		if(!isAdded()){
			return;
		}
	}
	
	public void setupTitleBar() {
		// The localized title is upper-cased; title bar actions come back through onTitleClick and
		// onMenuClick.
		host.setTitle(context.getResources().getString(R.string.L2_FontSetting_Main).toUpperCase());
		host.getTitleBar().setActionListener(this);
	}

	@Override
    public void onPause() {
	    super.onPause();
	}

    @Override
    public void onStop() {
        super.onStop();
        // visibleState is set to 0 when the page stops and back to 1 in onResume.
        if (CoolKeyboard.stateTrace != null) {
        	CoolKeyboard.stateTrace.visibleState = 0;
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		if (CoolKeyboard.stateTrace != null) {
			CoolKeyboard.stateTrace.visibleState = 1;
		}
		// The first popup gets 3 tab ids when stickers are supported, otherwise 2 from the list
		// without the sticker tab.
		if (FaceStickerDataManager.isStickerSupported()) {
		    showFirstPopup(tabIds, 3, this);
		} else {
			showFirstPopup(tabIdsWithoutSticker, 2, this);
	    }
		showSecondPopup(null, this);
		showTabs(null, true, this);

		// Posted to the list view's queue, so the check runs after the pending view work. With
		// local fonts, a due refresh starts a scan; with no load running, the stored "TypeFont"
		// setting (default "Default:0") is re-applied if it differs from FontManager's current
		// font.
		fontListView.post(new Runnable() {
			public void run() {
				if(fontListView == null || fontAdapter == null)
					return;
				if (localFontsExist) {
					if (needRefresh) {
						fontListView.updateFontCount(FontManager.getInstance().getFontCount(), false);
						startLocalScan();
					} else if(!loadingFonts){
						TTFPack localTTFPack = TTFPack.build(ThemeSettings.getString2(CoolKeyboardApplication.getAppContext(), "TypeFont", "theme_phone", "Default:0"));
						if (localTTFPack != null && !FontManager.getInstance().isCurrentFont(localTTFPack)) {
							FontManager.getInstance().setFont(localTTFPack.pack_name, localTTFPack.am_path);
							fontAdapter.notifyDataSetChanged();
						}
					}
				} else {
					finishListRefresh();
				}
			}
		});
	}
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Popup menu entries come back here with view ids equal to their string resource ids; any
        // other id is treated as a click on a font cell.
        switch (view.getId()) {
            case R.string.plugin_main:
                navigator.showFilteredList(0);
                reportFontStat("title_icon_plug", "28");
                break;
            case R.string.L2_ThemeSetting_Main:
                navigator.showMainPage();
                reportFontStat("title_icon_theme", "28");
                break;
            case R.string.keytone_main:
                navigator.showPageFive();
                reportFontStat("title_icon_key", "28");
                break;
            case R.string.L3_CustomTheme_Main:
                navigator.showBackgroundPage(true);
                reportFontStat("title_icon_background", "28");
                break;
            case R.string.L2_StickerSetting_Main:
                navigator.showPageNine();
                reportFontStat("title_icon_sticker", "28");
                break;
            default:
                if (parent == fontListView) {
                    // Positions at or past getDataCount hold no font and are ignored.
                    if (position >= fontAdapter.getDataCount()) {
                        return;
                    }
                    // During a refresh the user must confirm. Stop fixes the count at the
                    // installed number, cancels the pull-to-refresh scan and applies the font, but
                    // only if a load is still running. Continue just closes the dialog.
                    if (fontListView.isRefreshing()) {
                        ConfirmDialog clearMsg = new ConfirmDialog(context);
                        clearMsg.show();
                        clearMsg.setTitle(R.string.font_item_click_tip_title);
                        clearMsg.setContentText(R.string.font_item_click_tip_content);
                        clearMsg.setPositiveButton(context.getString(R.string.font_item_click_tip_stop), new OnClickListener() {
                            public void onClick(View v) {
                                if (!loadingFonts) {
                                    return;
                                }
                                FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());
                                cancelNetworkScan();
                                applyFont(view, position);
                            }
                        });
                        clearMsg.setNegativeButton(context.getString(R.string.font_item_click_tip_continue), null);
                    } else {
                        applyFont(view, position);
                    }
                }
                break;
        }
        // The first popup is dismissed after every item click, whichever branch ran.
        if (firstPopup != null) {
        	firstPopup.dismiss();
        }
    }

    /**
     * For an online item, a click toggles its download: an active download is cancelled, otherwise
     * the download starts if the network is up, or a toast is shown. A local font is saved as
     * "pack:path", applied and marked selected unless it is already current. The preview is shown
     * in both local cases.
     */
    private void applyFont(View view, int position) {
        if (fontAdapter == null || position >= fontAdapter.getDataCount()) {
            return;
        }
        pendingFontView = null;
        pendingFontIndex = -1;
        pendingFontName = null;
        pendingFontPath = null;
        FontItem item = (FontItem) fontAdapter.getItem(position);
        if (item.isOnline()) {   // 在线字体
            DownloadTask task = downloadManager.getTask(item);
            if (task != null && task.isDownloading()) {
                downloadManager.cancelDownload(item);
            } else {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    downloadManager.startDownload(item);
                } else {
                    Toast.makeText(context, R.string.theme_network_disconnet_tips, Toast.LENGTH_SHORT).show();
                }
            }
            reportFontClickStat("font_click", String.valueOf(item.getMapId()), position, "2");
        } else {   // 本地字体
            TTFPack localTTFPack = item.getTTFPack();
			StringBuilder sb = new StringBuilder();
			String themeTtf = sb.append(localTTFPack.pack_name).append(":").append(localTTFPack.am_path).toString();
            if (!FontManager.getInstance().isCurrentFont(localTTFPack)) {
                if (localTTFPack.pack_name.startsWith("com.coolkeyboard.font.") ||
                        localTTFPack.pack_name.startsWith("com.coolkeyboard.plugin.font.")) {
                    pendingFontView = view;
                    pendingFontIndex = position;
                    pendingFontName = localTTFPack.pack_name;
                    pendingFontPath = themeTtf;
                }
                ThemeSettings.putString(CoolKeyboardApplication.getAppContext(), "TypeFont", "theme_phone", themeTtf);
                FontManager.getInstance().setFontFromString(themeTtf);
				fontAdapter.markSelected(view, position);
			}
			showPreview(containerView);
            // The statistic separates the "Default" pack from every other local pack.
            if (localTTFPack.pack_name.equals("Default")) {
                reportFontStat("font_def", "-1");
            } else {
                reportFontStat("font_own", "-1");
            }
            sb.delete(0, sb.length());
            sb.append(localTTFPack.pack_name).append(":").append(item.getTitle());
            ThemeStatistic.sendFontActive(localTTFPack.pack_name);
        }
    }

    /**
     * Same as the local branch of applyFont, but online items are left alone. The click statistic
     * carries "pack:title" and source "1" instead of a font-active report; onLoadDone2 uses it to
     * apply a just-downloaded font.
     */
    private void applyFontQuietly(View view, int position) {
        if (fontAdapter == null || position >= fontAdapter.getDataCount()) {
            return;
        }
        pendingFontView = null;
        pendingFontIndex = -1;
        pendingFontName = null;
        pendingFontPath = null;
        FontItem item = (FontItem) fontAdapter.getItem(position);
        if (item.isOnline()) {   // 在线字体
        } else {   // 本地字体
            TTFPack localTTFPack = item.getTTFPack();
			StringBuilder sb = new StringBuilder();
			String themeTtf = sb.append(localTTFPack.pack_name).append(":").append(localTTFPack.am_path).toString();
            if (!FontManager.getInstance().isCurrentFont(localTTFPack)) {
                if (localTTFPack.pack_name.startsWith("com.coolkeyboard.font.") ||
                        localTTFPack.pack_name.startsWith("com.coolkeyboard.plugin.font.")) {
                    pendingFontView = view;
                    pendingFontIndex = position;
                    pendingFontName = localTTFPack.pack_name;
                    pendingFontPath = themeTtf;
                }
                ThemeSettings.putString(CoolKeyboardApplication.getAppContext(), "TypeFont", "theme_phone", themeTtf);
                FontManager.getInstance().setFontFromString(themeTtf);
				fontAdapter.markSelected(view, position);
			}
			showPreview(containerView);
            if (localTTFPack.pack_name.equals("Default")) {
                reportFontStat("font_def", "-1");
            } else {
                reportFontStat("font_own", "-1");
            }
            sb.delete(0, sb.length());
            reportFontClickStat("font_click", sb.append(localTTFPack.pack_name).append(":").append(item.getTitle()).toString(), position, "1");
        }
    }

	@Override
	public void onTitleClick(int position) {
		// Opens the first popup anchored to the title bar at the tapped position.
		firstPopup.showMenu(position, host.getTitleBar());
		reportFontStat("title_icon", "28");
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        	// The header stop icon does the same as the dialog's stop button, without applying a
        	// font.
        	case R.id.font_header_icon_stop:
        		FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());
        		cancelNetworkScan();
        		reportFontStat("font_stop", "-1");
        		break;
        	default:
        		super.onClick(v);
    	}
    }
    
	@Override
	public void onAnimationEnd(Animation animation) {
		// Every preview hide passes this fragment as the listener, so each finished hide animation
		// refreshes preferences.
		refreshPreferences();
	}

	@Override
	protected void hidePreview(AnimationListener listener) {
		// Ignores the given listener so onAnimationEnd always runs after a hide.
		super.hidePreview(this);
	}

	@Override
	protected String getPageKey() {
		return fontKey;
	}

	@Override
	protected boolean hasCachedData() {
		return storeManager.isCached(fontKey);
	}
	
	@Override
	public boolean shouldShowTitle() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.preference_fontset_layout;
	}
	
	@Override
	public void onLoadStart() {
		loadingFonts = true;
		listEnd = false;
        fontAdapter.replaceFonts(null);

		needRefresh = false;
	}

	@Override
	public void onPacksChanged() {
		// Ignored once the task is cancelled and set to null. While listEnd is false the grid is
		// refilled with getAllFonts(false), and the count label is updated on every call.
		if(networkScanTask == null){
			return;
		}
		if(!listEnd){
			listEnd = FontManager.getInstance().getInstalledCount() > 10;
			fontAdapter.replaceFonts(FontManager.getInstance().getAllFonts(false));
		}
		fontListView.updateFontCount(FontManager.getInstance().getInstalledCount(), true);
	}

	@Override
	public void onLoadDone() {
		loadingFonts= false;
		// The stored count is reset to what was actually installed, replacing any partial count.
		FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());	
		fontListView.onRefreshComplete();
		
		// If package events arrived during the refresh, a local scan runs now to take them in;
		// otherwise the full list is shown.
		if (needRefresh) {
			startLocalScan();
		} else {
		    fontAdapter.replaceFonts(getFontList(true));
		}
	}

	@Override
	public void onLoadAborted() {
		loadingFonts= false;
		FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());	
		// Unlike onLoadDone, this leaves the refresh indicator to cancelNetworkScan, which
		// completes it before calling here.
		fontListView.updateFontCount(FontManager.getInstance().getInstalledCount(),false);
		
		if (needRefresh) {
			startLocalScan();
		} else {
		    fontAdapter.replaceFonts(getFontList(true));
		}
	}
	
	/**
	 * 获取字体网络列表
	 */
    @Override
    protected void loadData() {
        // Responses arriving after destroy or more than 5000 ms after this timestamp are dropped.
        requestStartTime = System.currentTimeMillis();
        storeManager.loadPageData(fontType, pageIndex, pageSize, new ThemeResponseListener<PluginPackageList>() {
                    @Override
                     public void onResponse(PluginPackageList response) {
                       if (destroyed || (System.currentTimeMillis() - requestStartTime) > 5000) {
                               return;
                       }
                       // Recorded so the cache read below does not replace a network result with a
                       // missing cache entry.
                       networkResultReceived = true;
                       fontPageBean = response;
                       uiHandler.removeMessages(1);
                       uiHandler.sendEmptyMessage(1);
                     }

                    @Override
                     public void onErrorResponse(VolleyError error) {
                       // 先不写数据请求错误
                     }
        }, 6);

        if (storeManager.isCached(fontKey)) {
            // The cache is read on the handler thread and sent as message 1; if the network
            // answers later within the time limit, its page replaces this one and message 1 is
            // sent again.
            ThreadManager.postToHandlerThread(new Runnable() {
                @Override
                public void run() {
                    if (storeManager == null || uiHandler == null) {
                        return;
                    }
                    PluginPackageList cache = storeManager
                            .getResponse(fontKey);
                    if (cache == null && networkResultReceived) {
                        return;
                    }
                    fontPageBean = cache;
                    uiHandler.removeMessages(1);
                    uiHandler.sendEmptyMessage(1);
                }
            });
        }
        new ImagePreloader().preload(context);
    }

	
	private List<FontItem> getFontList(boolean includeUnavailable) {
	    return FontManager.getInstance().getAllFonts(includeUnavailable);
	}
	
	@Override
	public void onLoadStart2() {
		loadingFonts = true;
		listEnd = false;
        fontAdapter.replaceFonts(null);
	}

	@Override
	public void onPacksChanged2() {
		// Partial results fill the grid with getAllFonts(true) until more than 10 fonts are
		// installed; the count label is not touched here.
		if (localScanTask == null) {
			return;
		}
		if (!listEnd) {
			listEnd = FontManager.getInstance().getInstalledCount() > 10;
			fontAdapter.replaceFonts(FontManager.getInstance().getAllFonts(true));
		}
	}

	@Override
	public void onLoadDone2() {
		loadingFonts= false;
		FontManager.getInstance().setFontCount(FontManager.getInstance().getInstalledCount());	
		fontListView.updateFontCount(FontManager.getInstance().getInstalledCount(), false);

        List<FontItem> items = getFontList(true);
        fontAdapter.replaceFonts(items);
        needRefresh = false;
        // The downloaded package is applied only if its cell view is cached; otherwise the name is
        // kept for a later scan.
        if (pendingDownloadName != null && items != null) {
            int position = -1;
            for (int i = 0; i < items.size(); i ++) {
                FontItem item = items.get(i);
                if (pendingDownloadName.equals(item.getPackageName())) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                View view = fontAdapter.getCachedView(position);
                if (view != null) {
                    applyFontQuietly(view, position);
                    pendingDownloadName = null;
                }
            }
        }
	}

	@Override
	public void onLoadAborted2() {
		loadingFonts= false;
		fontAdapter.replaceFonts(getFontList(true));
		// Set so that the next onResume starts the local scan again.
		needRefresh = true;
	}
	
	@Override
	public boolean onBackPressed() {
		
		// Back is consumed only to close a visible, attached preview.
		if(previewView != null && previewView.getVisibility() == View.VISIBLE && previewView.getParent() != null){
			hidePreview(this);
			return true;
		}
		return false;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Visible positions are treated as grid rows and multiplied by the column count. Example:
		// first row 3 with 4 rows visible in 2 columns gives 14. If that reaches the total while a
		// local scan is still running, the grid is refilled with the fonts found so far.
		int lastCount = (firstVisibleItem + visibleItemCount) * fontAdapter.getColumnCount();
		if (lastCount >= totalItemCount && localScanTask != null && localScanTask.getStatus() != AsyncTask.Status.FINISHED) {
        	 fontAdapter.replaceFonts(FontManager.getInstance().getAllFonts(true));
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // Any scroll state change hides the preview; cells are redrawn once scrolling stops.
	    hidePreview(this);
		if (scrollState == SCROLL_STATE_IDLE) {
			fontAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void showPreview(ViewGroup containerView) {
		// themePreferences exists only after onActivityCreated, so earlier calls do nothing.
		if(themePreferences == null){
			return;
		}
		super.showPreview(containerView);
	}

	public void onThemeAdded(String packageName) {
	    // Only plugin font packages are forwarded. Message 2 with arg1 = 1 moves the work onto the
	    // handler's thread, since callers include the file observer thread.
	    if (packageName != null && uiHandler != null && FontManager.isPluginFont(packageName)) {
	        Message msg = uiHandler.obtainMessage(2);
	        msg.arg1 = 1;
	        msg.obj = packageName;
	        uiHandler.sendMessage(msg);
        }
    }

    public void onThemeRemoved(String packageName) {
    	super.onThemeRemoved(packageName);
    	// No plugin check here; onFontEvent ignores packages that have no fonts in the current
    	// list.
    	if (packageName != null && uiHandler != null) {
    		Message msg = uiHandler.obtainMessage(2);
    		msg.arg1 = 2;
    		msg.obj = packageName;
    		uiHandler.sendMessage(msg);
    	}
    }
	
	@SuppressLint("NewApi")
	@Override
	public void onRefresh(PullToRefreshListView refreshView, IPullToRefresh.RefreshType type) {
		// Marks local fonts as present so later onResume calls scan. Both tasks are cancelled
		// before the pull-to-refresh scan starts, and only a pull-down is counted as a scan
		// statistic.
		localFontsExist = true;
		hidePreview(this);
		cancelLocalScan();
		cancelNetworkScan();
		networkScanTask = new SystemFontLoadTask(context);
		networkScanTask.setListener(this);
		if (DeviceUtils.isHoneycombOrLater()) {
			networkScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			networkScanTask.execute();
		}
		if(IPullToRefresh.RefreshType.PULL_DOWN == type){
			//下拉刷新
			reportFontStat("font_scan","28");
		}
	}

	private boolean localFontsExist;

    /**
     * Message 1 loads fontPageBean into FontManager but refills the grid only when neither scan is
     * running; a running scan replaces the list itself when it finishes. Message 2 carries the
     * package in obj and the event type in arg1.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
    		if (destroyed) {
    			return;
    		}
            switch (msg.what) {
            	default:
            		break;
            	case 1:
            		FontManager.getInstance().loadOnlineFonts(fontPageBean);
                    if ((networkScanTask == null || networkScanTask.getStatus() == AsyncTask.Status.FINISHED)
                            && (localScanTask == null || localScanTask.getStatus() == AsyncTask.Status.FINISHED)) {
                        fontAdapter.replaceFonts(FontManager.getInstance().getAllFonts(true));
                    }
            		break;
                case 2:
                    onFontEvent((String)msg.obj, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Type 1 opens the package's context and counts TTF faces under "fonts/", adding them to
     * pendingInstallCount. Type 2 hides the preview if the package is current and subtracts the
     * number of its fonts in the list. Packages that contribute no fonts are ignored. Example:
     * removing a 2-font package mid-refresh subtracts 2 and defers the rescan to onLoadDone.
     */
    private void onFontEvent(String packageName, int msgType) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        List<FontItem> fonts = null;
        switch (msgType) {
            case 1:
                if (!FontManager.isPluginFont(packageName)) {
                    return;
                }
                Context fontContext = zipManager.createContext(context, packageName);
                if (fontContext == null) {
                	return;
                }
                List<TTFPack> newPacks = FontManager.scanAssetFonts(fontContext.getAssets(), packageName, "fonts/", 0);
                if (newPacks.isEmpty()) {
                    return;
                }
                pendingInstallCount += newPacks.size();
                break;
            case 2:
            	if (packageName.equals(FontManager.getInstance().getFontPackName())) {
            		hidePreview(this);
            	}
                fonts = FontManager.getInstance().getAllFonts(false);
                int found = 0;
                for (FontItem font : fonts) {
                    if (packageName.equals(font.getPackageName())) {
                    	found ++;
                    }
                }
                if (found == 0) {
                    return;
                }
                pendingInstallCount -= found;
                break;
            default:
            	return;
        }
        if (fontListView != null && fontListView.isRefreshing()) {
        	needRefresh = true;
        } else {
        	startLocalScan();
        }
    }

    /**
     * A finished download is registered with the zip manager and announced as an added font. Its
     * name is remembered if other downloads are still running. The other callbacks redraw the grid
     * to show progress and status.
     */
    class FontDownloadListener extends DownloadCallback {
        @Override
        public void onDownloadComplete(final DownloadTask task) {
            FontItem font = downloadManager.findItem(task.getId());
            if (font != null) {
                zipManager.addPackage(task.getFilePath());
                onThemeAdded(font.getPackageName());
            }
            if (downloadManager.isBusy() && font != null) {
                pendingDownloadName = font.getPackageName();
            }
        }

        @Override
        public void onDownloadStart(final DownloadTask task) {
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDownloadProgress(final DownloadTask task, final int progress, final String speed) {
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDownloadStatusChanged(final DownloadTask task, final int error) {
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
        }
    }

    class FontDirObserver extends FileObserver {
        public FontDirObserver() {
            // Reports only deletions in ZipManager.fontDirectory, on the observer's own thread.
            super(ZipManager.fontDirectory, FileObserver.DELETE);
        }

        @Override
        public void onEvent(int type, String relativePath) {
            // The file name without ".coolfont" is taken as the package name; names ending in
            // "temp" are ignored.
            String packageName = TextUtils.isEmpty(relativePath) ? null : relativePath.replace(".coolfont", "");
            if (packageName == null || packageName.endsWith("temp")) {
                return;
            }
            if (type == FileObserver.DELETE) {
                zipManager.removePackage(packageName);
                onThemeRemoved(packageName);
            }
        }
    }

    private void reportFontStat(String functionName, String themeId) {
        StatisticsReporter.report(functionName, "-1", themeId);
    }

    private void reportFontClickStat(String functionName, String themeId, int column, String comeFrom) {
        StatisticsReporter.report(functionName, themeId, -1, "-1", String.valueOf(column), comeFrom);
    }

	@Override
	public void onItemLongClick(View view, int position) {
		if (fontAdapter == null) {
			return;
		}
		final FontItem item = (FontItem) fontAdapter.getItem(position);
		final String key = item.getPackageName();
		if (!FontManager.isPluginFont(key)) {
			return;
		}
		
		if (zipManager.isPackageAvailable(key)) {
			reportFontClickStat("font_long_click", String.valueOf(item.getMapId()), position, "1");
			fontActionDialog = ShareDeleteDialog.newInstance(null, 
					new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					reportFontClickStat("font_del", String.valueOf(item.getMapId()), position, "1");
					fontActionDialog.dismiss();
					zipManager.removePackage(key);
					onThemeRemoved(key);
				}
			});
			fontActionDialog.hideShareButton();
			((FragmentActivity)context).getSupportFragmentManager().beginTransaction()
			.add(fontActionDialog, "ListDialogFragement").commitAllowingStateLoss();
		}
	}

	@Override
	public void onMenuClick() {
	}
	public void onPageShown() {
	}
}
