/*
 * Runs the store's theme page: it fetches a paged plugin package list through storeManager under
 * one request key, shows it as a single plugin view inside containerView, and forwards pause,
 * resume and destroy to that view. A delayed handler message falls back to cached data when the
 * network is slow or absent, and a later network reply either rebuilds the view or refreshes its
 * tabs in place. Theme packages installed or removed while the page lives adjust a new-theme badge
 * count, which is seeded from preferences. The page also loads and shows an interstitial ad after
 * a short delay.
 */
package com.nordelor.keyboard.shop.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.ad.store.StoreInterstitialAdManager;
import com.nordelor.keyboard.ad.theme_flow.FlowAdManager;
import com.nordelor.keyboard.base.buychannel.BuyChannelManager;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.imageload.ImagePreloader;
import com.nordelor.keyboard.storeplugin.view.CategoryListener;
import com.nordelor.keyboard.storeplugin.view.HeadLoadingView;
import com.nordelor.keyboard.storeplugin.view.HeaderListView;
import com.nordelor.keyboard.storeplugin.view.PageLifecycleView;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.storeplugin.view.PluginViewFactory;
import com.nordelor.keyboard.storeplugin.view.TabView;
import com.nordelor.keyboard.theme.ThemeConstants;
import com.nordelor.keyboard.theme.ThemeManager2;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.cs.bd.receiver.BootBroadcastReceiver;
import com.lezhuan.luckykeyboard.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceTabAdapter extends BaseShopFragment implements
    AdapterView.OnItemClickListener,
    PluginTitleBar.ActionListener {
    /**
     * List currently shown; filled from the cache on a worker thread in loadFromCache or from the
     * network reply, and read on the main thread.
     */
    private PluginPackageList packageList;
    private int typeId = 328;
    private int pageNum = 1;
    private int subType = 1;
    /**
     * Built once at field setup from the three values above, so changing typeId, pageNum or
     * subType later does not change the key used for cache and page lookups.
     */
    private String requestKey = PluginKeyFactory.buildKey(typeId, pageNum, subType);
    /**
     * release proceeds only when this was false and leaves it true; the request paths set it back
     * to false when they finish.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    private long createTime = 0;
    private long requestStartTime = 0;
    /**
     * Used both as the icon passed to showTab and as the view id that onClick matches.
     */
    private final int localThemeIconId = R.drawable.local_theme_icon;
    // theme counts
	private int phoneThemeCount = 0;
	private int padThemeCount = 0;
	/**
	 * When true, updateCount defers the badge through handler message 3; applyCount clears it.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Picks whether the badge shows phone themes only or phone plus pad themes.
	 */
	private boolean phoneMode = true;
    /**
     * Package name to whether it still counts as new; onThemeRemoved decrements only for entries
     * mapped to true, then flips them to false, so a package is never subtracted twice.
     */
    private Map<String, Boolean> newThemes = new HashMap<>();

	/**
	 * Set while the local theme page is open so installs and removals do not touch the badge;
	 * onResume clears it.
	 */
	private boolean localMode = false;
	private boolean skipRefresh = false;
	/**
	 * True once a cached list was posted for display; the network reply then updates the shown
	 * tabs instead of building the page again.
	 */
	private boolean cacheLoaded = false;
	private boolean networkOk = true;
	private boolean dataChanged = true;
	/**
	 * Becomes true only when StoreInterstitialAdManager reports that it showed the ad, so message
	 * 5 and tryShowAd do not show it a second time.
	 */
	public AtomicBoolean adReady = new AtomicBoolean(false);
	/**
	 * When a flow ad finishes loading, asks every HeaderListView inside CategoryListener children
	 * to refresh its data.
	 */
	private BootBroadcastReceiver adLoadedReceiver = new BootBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (containerView == null) {
				return;
			}
			int count = containerView.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = containerView.getChildAt(i);
				if (view != null && view instanceof CategoryListener) {
					View content = ((CategoryListener) view).getContentView();
					if (content instanceof HeaderListView) {
						((HeaderListView) content).notifyDataChanged();
					}
				}
			}
		}
	};

	public static FaceTabAdapter newInstance() {
		FaceTabAdapter fragment = new FaceTabAdapter();
		return fragment;
	}

	public FaceTabAdapter() {
	}

	/**
	 * Badge state is loaded before registering with KeyboardPackageManager, so later add and
	 * remove events adjust counts from the stored baseline. Message 5 tries the interstitial 1200
	 * ms later unless it has already been shown.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPreferences(context);
		KeyboardPackageManager.getInstance().addListener(this);
		if (!adReady.get()) {
			handler.sendEmptyMessageDelayed(5, 1200);
		}
	}

	/**
	 * Records the start time for the quit event in onDetach and starts loading the interstitial
	 * early, so it can be ready when message 5 fires.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		createTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		StoreInterstitialAdManager.getInstance().loadAd3(getActivity());
	}

	/**
	 * Registered here and unregistered in onDestroy.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FlowAdManager.getInstance().registerAdLoadedReceiver(adLoadedReceiver);
        FlowAdManager.getInstance().loadAd();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Child views are destroyed first; clearing every handler message afterwards stops a pending
	 * cache load, badge update or ad display from running on a destroyed page.
	 */
	@Override
	public void onDestroy() {
		int count = containerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View content = containerView.getChildAt(i);
			if (content != null && content instanceof PageLifecycleView) {
				((PageLifecycleView) content).destroyContent();
			}
		}

		KeyboardPackageManager.getInstance().removeListener(this);
		resetState();
		handler.removeCallbacksAndMessages(null);
		StoreInterstitialAdManager.getInstance().destroy();
		FlowAdManager.getInstance().unregisterAdLoadedReceiver(adLoadedReceiver);
		super.onDestroy();
	}

	@Override
	public void reload() {
		super.reload();
	}

	@Override
	protected void initData() {
		loadData();
	}

	@Override
	protected boolean hasCachedData() {
		return storeManager.isCached(requestKey);
	}

	/**
	 * With cached data the existing list is kept, or read from storeManager when none is held, and
	 * shown at once; otherwise the loading view shows while loadContent fetches.
	 */
	@Override
	protected void loadData() {
		if (hasCachedData()) {
			if (packageList == null) {
				packageList = storeManager.getResponse(requestKey);
			}
			showContent();
		} else {
			showLoading();
			loadContent();
		}
	}

	@Override
	public void release() {
		if (requesting.getAndSet(true)) {
			return;
		}
		onDestroyView();
		containerView.removeAllViews();
		storeManager.setCacheFlag(requestKey, false);
		// Drops any pending cache fallback so it does not repopulate the container just emptied.
		handler.removeMessages(1);
		super.release();
	}

	/**
	 * Handler message 1 is a fallback that shows cached data. Offline it fires after 1 ms; online
	 * it fires after 1 ms when storeManager reports the key ready, else after 5000 ms. Example: no
	 * ready cache and a reply after 2 s, so onResponse sees cacheLoaded false, removes message 1
	 * and shows content. Image preloading starts in both branches.
	 */
	@Override
	protected void loadContent() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			handler.sendEmptyMessageDelayed(1, 1);
			networkOk = false;
			requesting.set(false);
			Toast.makeText(context, R.string.head_loading_no_net_work, Toast.LENGTH_SHORT).show();
		} else {
			long delay = 1;
			//本地有缓存,加载缓存的时间要短
			if (!storeManager.isReady(requestKey)) {
				delay = 5000;
			}
			handler.sendEmptyMessageDelayed(1, delay);
			requestStartTime = System.currentTimeMillis();
			storeManager.loadPageData(typeId, pageNum, subType, new ThemeResponseListener<PluginPackageList>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					requesting.getAndSet(false);
					// Tabs are updated only when a cached list is on screen and the failure came
					// within 5000 ms of the request start.
					if (cacheLoaded && System.currentTimeMillis() - requestStartTime <= 5000) {
						updateTabs(null);
					}

					StatisticsReporter.uploadRequestResult("theme_req", 0,
						String.valueOf(System.currentTimeMillis() - requestStartTime), error.getMessage(),
						BuyChannelManager.getInstance().isBuyUser() ? 1 : 0);
					ThemeStatistic.sendThemeRequest(0);
				}

				@Override
				public void onResponse(PluginPackageList requestResult) {
					// Request statistics and the A/B report are sent before the destroyed check,
					// so they are recorded even when the reply is not shown.
					long requestTime = System.currentTimeMillis() - requestStartTime;
					String urlStr = (requestResult == null) ? "" : requestResult.getUrl();
					StatisticsReporter.uploadRequestResult("theme_req", 1, String.valueOf(requestTime), urlStr,
						BuyChannelManager.getInstance().isBuyUser() ? 1 : 0);
					reportAbTest(requestResult);
					if (destroyed || skipRefresh) {
						return;
					}
					requesting.getAndSet(false);
					// Cache path: compare old and new lists, and once updateTabs finishes, rebuild
					// the page if themes changed or just push new data into the tabs. Otherwise
					// the pending cache fallback is cancelled and the reply is shown directly.
					if (cacheLoaded) {
						cacheLoaded = false;
						dataChanged = isThemeChanged(packageList, requestResult);
						packageList = requestResult;
						updateTabs(new HeadLoadingView.OnLoadFinishListener() {
							@Override
							public void onLoadFinish() {
								if (dataChanged) {
									showContent();
								} else {
									refreshTabs();
								}
							}
						});
						ThemeStatistic.sendThemeRequest(1);
					} else {
						handler.removeMessages(1);
						packageList = requestResult;
						showContent();
					}

				}
			}, 0);
		}
		ImagePreloader loader = new ImagePreloader();
		loader.preload(context);
	}

	/**
	 * Uploads the A/B event only when the info has exactly two entries; a null result sends
	 * nothing.
	 */
	private void reportAbTest(PluginPackageList result) {
		if (result == null) {
			return;
		}
		String[] array = result.getAbTestInfo();
		if (array.length == 2) {
			StatisticsReporter.uploadEventDetail("abtest", array[0], array[1]);
		}
	}

	/**
	 * Does nothing if a view is already shown. A ready cache is read off the main thread, and
	 * handler message 2 then reloads the page on the main thread with cacheLoaded set. Without a
	 * ready cache the flag is cleared and the container emptied.
	 */
	private void loadFromCache() {
		if (containerView.getChildCount() != 0) {
			return;
		}
		if (storeManager.isReady(requestKey)) {
			ThreadManager.execute(new Runnable() {
				@Override
				public void run() {
					PluginPackageList cacheList = storeManager.getResponse(requestKey);
					if (cacheList != null) {
						cacheLoaded = true;
						packageList = cacheList;
						handler.sendEmptyMessage(2);
					}
				}
			});
		} else {
			requesting.getAndSet(false);
			this.containerView.removeAllViews();
		}
	}

	/**
	 * The isAdded check keeps delayed messages and callbacks from touching views after the
	 * fragment is detached.
	 */
	protected void showContent() {
		if (!isAdded()) {
			return;
		}
		containerView.removeAllViews();
		showTheme(packageList);
	}

	/**
	 * Resets the selection to the first tab and sub-tab, then gives the current list to the
	 * existing TabView children without rebuilding them. It returns when nothing is shown or the
	 * main category is missing.
	 */
	public void refreshTabs() {
		packageList.setCurrentTab(0);
		packageList.setCurrentSubTab(0);
		int id = packageList.getMainCategoryId();
		PluginCategory category = packageList.getCategory(id);
		if (containerView == null || containerView.getChildCount() == 0 || category == null) {
			return;
		}
		int count = containerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View content = containerView.getChildAt(i);
			if (content != null && content instanceof TabView) {
				((TabView) content).setTabData(packageList, category);
			}
		}
	}

	/**
	 * Registering as the title bar's action listener is what routes title and menu clicks to
	 * onTitleClick and onMenuClick.
	 */
	@Override
	public void onPageReady() {
		String content = context.getResources().getString(R.string.L2_ThemeSetting_Main).toUpperCase();
		host.setTitle(content);
		host.getTitleBar().setActionListener(this);
	}

	@Override
	public void onMenuClick() {
	}

	@Override
	public void onPause() {
		super.onPause();

		if (containerView== null) {
			return;
		}
		int count = containerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View content = containerView.getChildAt(i);
			if (content != null && content instanceof PageLifecycleView) {
				((PageLifecycleView) content).pauseContent();
			}
		}
}

	/**
	 * Clears localMode before recounting so the badge works again after the local page. The popup
	 * tab list depends on sticker support. Child views resume only after the title widgets are set
	 * up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		localMode = false;
		if (CoolKeyboard.stateTrace != null) CoolKeyboard.stateTrace.shopPageState = 2;
		if (FaceStickerDataManager.isStickerSupported()) {
			showFirstPopup(tabIds, 0, this);
		} else {
			showFirstPopup(tabIdsWithoutSticker, 0, this);
		}
		showSecondPopup(null, this);
		showTab(localThemeIconId, this);
        refreshCount();

		if (containerView== null) {
			return;
		}
		int count = containerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View content = containerView.getChildAt(i);
			if (content != null && content instanceof PageLifecycleView) {
				((PageLifecycleView) content).resumeContent();
			}
		}
	}

	/**
	 * Hiding or showing the fragment in a transaction runs the same pause and resume work as the
	 * lifecycle calls.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
        if(hidden) {
            onPause();
        }else {
            onResume();
        }
	}

	/**
	 * Callers pass packageList, so the tab reset above applies to the list that is rendered. Tabs
	 * are enabled only when cached data was loaded and the network was reachable.
	 */
	private void showTheme(PluginPackageList request) {
		packageList.setCurrentTab(0);
		packageList.setCurrentSubTab(0);
		int id = request.getMainCategoryId();
		PluginCategory category = request.getCategory(id);
		if (category == null) {
			return;
		}
		PageLifecycleView view = PluginViewFactory.createPluginView(LayoutInflater.from(context),
			category, request);
		if (view == null) {
			return;
		}
		containerView.removeAllViews();
		View content = view.getView();
		containerView.addView(content, new TableLayout.LayoutParams(
			TableLayout.LayoutParams.MATCH_PARENT,
			TableLayout.LayoutParams.MATCH_PARENT));
		if (content != null && content instanceof TabView) {
			((TabView) content).setTabsEnabled(cacheLoaded && networkOk);
		}
	}

	/**
	 * Pauses children as onPause does; the shop state goes to 0 here and to 2 in onResume.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (CoolKeyboard.stateTrace != null) CoolKeyboard.stateTrace.shopPageState = 0;
		if (containerView== null) {
			return;
		}
		int count = containerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View content = containerView.getChildAt(i);
			if (content != null && content instanceof PageLifecycleView) {
				((PageLifecycleView) content).pauseContent();
			}
		}
	}

	/**
	 * Popup items use string resource ids as view ids; each maps to a navigator page and a click
	 * event with source "27", and the popup is dismissed in every case.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int viewId = view.getId();
		if (viewId == R.string.plugin_main) {
			navigator.showFilteredList(0);
			StatisticsReporter.uploadClick("title_icon_plug", "27");
		} else if (viewId == R.string.L2_FontSetting_Main) {
			navigator.showPageTwo();
			StatisticsReporter.uploadClick("title_icon_font", "27");
		} else if (viewId == R.string.keytone_main) {
			navigator.showPageFive();
			StatisticsReporter.uploadClick("title_icon_key", "27");
		} else if (viewId == R.string.L3_CustomTheme_Main) {
            navigator.showBackgroundPage(true);
            StatisticsReporter.uploadClick("title_icon_background", "27");
		} else if (viewId == R.string.L2_StickerSetting_Main) {
			navigator.showPageNine();
			StatisticsReporter.uploadClick("title_icon_sticker", "27");
		}
		firstPopup.dismiss();
	}

	@Override
	public void onTitleClick(int tag) {
		if (host != null && firstPopup != null) {
			firstPopup.showMenu(tag, host.getTitleBar());
		}
		StatisticsReporter.uploadClick("title_icon", "27");
	}

	/**
	 * Badge state is cleared before localMode is set, so the local page starts with no pending
	 * new-theme count.
	 */
	@Override
	public void onClick(View view) {
        if (view.getId() == R.drawable.local_theme_icon) {
			resetState();
			localMode = true;
			navigator.showDetailPage(null, false);
			StatisticsReporter.uploadClick("theme_local_icon", "27");
		} else {
			super.onClick(view);
		}
	}

	/**
	 * Only packages with the phone or pad theme prefix count, and only outside local mode.
	 * Example: pad mode with counts phone 2 and pad 1; adding a pad theme gives pad 2 and a badge
	 * of 4. The reload broadcast goes out for any non-null name.
	 */
	@Override
	public void onThemeAdded(String pkgName) {
		if (pkgName != null) {
			// only phone or pad theme packages count towards the new-theme badge
			if (!localMode && (pkgName.startsWith("com.coolkeyboard.theme.")
				|| pkgName.startsWith("com.nordelor.keyboard.pad.theme."))) {
				newThemes.put(pkgName, true);
				if (pkgName.startsWith("com.coolkeyboard.theme.")) {
					phoneThemeCount++;
				} else {
					padThemeCount++;
				}
				if (phoneMode) {
					applyCount(phoneThemeCount);
				} else {
					applyCount(phoneThemeCount + padThemeCount);
				}
			}
			Intent intent = new Intent();
			intent.setAction("android.intent.action.THEME_VIEW_RELOAD_ADDED");
			intent.addCategory(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Removing the pad layout package switches back to phone mode and shows the phone count, if
	 * any pad themes were counted. Other theme packages lower their count only if still marked
	 * new.
	 */
	@Override
	public void onThemeRemoved(String pkgName) {
		if (pkgName != null) {
			if (!localMode && (pkgName.startsWith("com.coolkeyboard.theme.")
				|| pkgName.startsWith("com.nordelor.keyboard.pad.theme.")
				|| TextUtils.equals(ThemeConstants.PAD_PACKAGE_NAME, pkgName))) {
				if (TextUtils.equals(ThemeConstants.PAD_PACKAGE_NAME, pkgName)) {
					if (!phoneMode) {
						phoneMode = true;
						if (padThemeCount > 0) {
							applyCount(phoneThemeCount);
						}
					}
				} else {
					Boolean flag = newThemes.get(pkgName);
					if (flag == null || !flag.booleanValue()) {
						// skip
					} else {
						newThemes.put(pkgName, false);
						if (pkgName.startsWith("com.coolkeyboard.theme.")) {
							phoneThemeCount--;
						} else {
							padThemeCount--;
						}
						if (phoneMode) {
							applyCount(phoneThemeCount);
						} else {
							applyCount(phoneThemeCount + padThemeCount);
						}
					}
				}
			}
			Intent intent = new Intent();
			intent.setAction("android.intent.action.THEME_VIEW_RELOAD_REMOVED");
			intent.addCategory(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onThemeRefreshed(String pkgName) {
		if (pkgName != null) {
			Intent intent = new Intent("android.intent.action.THEME_VIEW_REFRESH");
			intent.addCategory(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Cancels the pending message 5 so the ad is not tried twice. It returns true only when this
	 * call showed the ad.
	 */
	public boolean tryShowAd() {
		if (!adReady.get()) {
			handler.removeMessages(5);
			boolean isReady = StoreInterstitialAdManager.getInstance().showAd(getActivity());
			if (isReady) {
				adReady.set(isReady);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		StatisticsReporter.uploadEvent("theme_quit", String.valueOf(System.currentTimeMillis() - createTime));
	}


	/**
	 * Every message is ignored once the page is destroyed. Codes: 1 cache fallback, 2 reload, 3
	 * deferred badge count from arg1, 4 show content, 5 show interstitial.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
				case 1:
					loadFromCache();
					break;
				case 2:
					reload();
					break;
				case 3:
					int newCount = msg.arg1;
					applyCount(newCount);
					break;
				case 4:
					showContent();
					break;
				case 5:
					adReady.set(StoreInterstitialAdManager.getInstance().showAd(getActivity()));
					break;
				default:
			}
		}
	};

    @Override
    protected int getLayoutId() {
        return R.layout.play_home_content_frame;
    }

	@Override
	protected String getPageKey() {
		return requestKey;
	}

	/**
	 * Badge total is the phone count alone in phone mode, else phone plus pad.
	 */
	public void refreshCount() {
		if (phoneMode) {
			updateCount(phoneThemeCount);
		} else {
			updateCount(phoneThemeCount + padThemeCount);
		}
	}

	/**
	 * With pendingRefresh set, a new message 3 replaces any queued one 500 ms later, so repeated
	 * calls collapse into one applyCount. Otherwise the tab is set at once with false as the
	 * second argument. A count of zero or less hides the red point.
	 */
	public void updateCount(int newCount) {
		if (newCount > 0) {
			if (pendingRefresh) {
				handler.removeMessages(3);
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.arg1 = newCount;
				handler.sendMessageDelayed(msg, 500);
			} else {
				setTabEnabled(newCount, false);
			}
		} else {
			host.getTitleBar().hideRedPoint();
		}
	}

	/**
	 * Uses true as the second argument and clears pendingRefresh, so later updateCount calls no
	 * longer defer.
	 */
	public void applyCount(int newCount) {
		if (newCount > 0) {
			setTabEnabled(newCount, true);
			pendingRefresh = false;
		} else {
			host.getTitleBar().hideRedPoint();
		}
	}

	/**
	 * Rebuilds counts from colon-separated lists under "key_theme_is_new" in the phone and pad
	 * groups, skipping empty entries and the applied skin package. Example: phone list "a:b::c"
	 * with skin "b" counts a and c, so phoneThemeCount is 2.
	 */
	public void loadPreferences(Context context) {
		phoneMode = ThemeSettings.isDefaultLayoutMode(context);
		pendingRefresh = ThemeManager2.getInstance().shouldShowNewThemeAnimation(this.context);
		String packageName = ThemeSettings.getString2(this.context, "SkinPackName",
			"theme_phone", "");
		newThemes.clear();
		String newThemeStr = ThemeSettings.getString2(context, "key_theme_is_new",
			"theme_phone", "");
		String[] array = newThemeStr.split(":");
		phoneThemeCount = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i].length() <= 0 || TextUtils.equals(packageName, array[i])) {
				continue;
			}
			newThemes.put(array[i], true);
			phoneThemeCount++;
		}
		newThemeStr = ThemeSettings.getString2(context, "key_theme_is_new", "theme_pad", "");
		array = newThemeStr.split(":");
		padThemeCount = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i].length() <= 0 || TextUtils.equals(packageName, array[i])) {
				continue;
			}
			newThemes.put(array[i], true);
			padThemeCount++;
		}
	}

	/**
	 * Besides zeroing counts, it writes the new-theme animation flag as false for the phone group,
	 * and for the pad group too when not in phone mode.
	 */
	public void resetState() {
		phoneThemeCount = 0;
		padThemeCount = 0;
		pendingRefresh = false;
		newThemes.clear();
		ThemeSettings.putBoolean(this.context, "key_show_animation_for_new_theme", false, "theme_phone");
		if (!phoneMode) {
			ThemeSettings.putBoolean(this.context, "key_show_animation_for_new_theme", false, "theme_pad");
		}
	}
}
