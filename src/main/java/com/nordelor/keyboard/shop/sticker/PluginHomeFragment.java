/*
 * Shows the plugin home page: one page of listings (size 100, page 1, sort 1) is fetched through
 * StorePluginManager under a key built from those values, and its main category is rendered with
 * PluginViewFactory. Each loadData posts message 1 on reloadHandler as a fallback timer that shows
 * a cached response or a no-network view; a cached response sets refreshing and triggers reload
 * through message 2. When the live response arrives during a refresh, isThemeChanged decides
 * whether the content is rebuilt or the existing tabs just get the new data. Add, remove and
 * refresh events for packages without the theme name prefix are rebroadcast as intents in the
 * app's package category.
 */
package com.nordelor.keyboard.shop.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.imageload.ImagePreloader;
import com.nordelor.keyboard.storeplugin.view.HeadLoadingView;
import com.nordelor.keyboard.storeplugin.view.PageLifecycleView;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.storeplugin.view.PluginViewFactory;
import com.nordelor.keyboard.storeplugin.view.TabView;
import com.lezhuan.luckykeyboard.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class PluginHomeFragment extends BaseShopFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PluginTitleBar.ActionListener {

	private PluginPackageList currentTheme;
	private int pageSize = 100;
	private int pageIndex = 1;
	private int sortType = 1;
	/**
	 * Built once from pageSize, pageIndex and sortType; these never change afterwards, so the key
	 * is fixed for the fragment's life.
	 */
	private String requestKey;
	/**
	 * Set true by release, which returns early if it already was; cleared on response, error, or
	 * when there is no network.
	 */
	private AtomicBoolean requesting;
	/**
	 * Tab index passed to every PageLifecycleView through selectTab, including views built later
	 * by showTheme.
	 */
	private int iconCount;
	private boolean networkAvailable;
	private final int iconResId;
	/**
	 * Result of isThemeChanged on a refresh; chooses between a rebuild and a data update once tab
	 * loading finishes.
	 */
	private boolean needsRefresh;
	/**
	 * True while a cached page is on screen and a live request is expected to replace it.
	 */
	private boolean refreshing;
	/**
	 * True while the no-network view is up; onResponse drops responses until a retry clears it.
	 */
	private boolean noNetwork;
	/**
	 * Responses or errors more than 10000 ms after this time are ignored.
	 */
	private long requestStartTime;
	/**
	 * Message 1 runs the cache-or-offline fallback and message 2 runs reload; both are dropped
	 * after destroy.
	 */
	private Handler reloadHandler;

	public PluginHomeFragment() {
		requestKey = PluginKeyFactory.buildKey(pageSize, pageIndex, sortType);
		iconResId = R.drawable.plugin_icon_local;
		requesting = new AtomicBoolean(false);
		iconCount = 0;
		networkAvailable = true;
		needsRefresh = true;
		refreshing = false;
		noNetwork = false;
		requestStartTime = 0L;
		reloadHandler = new Handler() {

			public void handleMessage(Message msg) {
				if (destroyed)
					return;
				switch (msg.what) {
				case 1:
					showCachedOrOffline();
					break;
				case 2:
					reload();
					break;
				}
			}
		};
	}

	public static PluginHomeFragment newInstance() {
		PluginHomeFragment fragment = new PluginHomeFragment();
		return fragment;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers for package events; the listener is removed in onDestroy before the base
		// clears its references.
		KeyboardPackageManager.getInstance().addListener(this);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public boolean shouldShowTitle() {
		return false;
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onDestroy() {
		KeyboardPackageManager.getInstance().removeListener(this);
		// A null token removes all pending messages, so no fallback or reload runs after destroy.
		reloadHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void reload() {
		super.reload();
	}

	protected boolean hasCachedData() {
		return storeManager.isCached(requestKey);
	}

	protected void initData() {
		// Cached data renders at once; otherwise the loading view is scheduled and a fetch starts.
		if (hasCachedData()) {
			if (currentTheme == null)
				currentTheme = storeManager.getResponse(requestKey);
			loadContent();
		} else {
			showLoading();
			loadData();
		}
	}

	public void release() {
		// getAndSet returns the previous value, so a second release while a request is in flight
		// is ignored.
		if (requesting.getAndSet(true))
			return;
		// onDestroyView is called directly to detach the preview before the container is cleared
		// and the cache entry is marked stale.
		onDestroyView();
		containerView.removeAllViews();
		storeManager.setCacheFlag(requestKey, false);
		hideLoading();
		super.release();
	}

	protected void loadData() {
		boolean hasNet = NetworkUtils.isNetworkAvailable(context);
		if (!hasNet) {
			// Without network the fallback runs after 1 ms, showing cached data or the offline
			// view.
			reloadHandler.sendEmptyMessageDelayed(1, 1L);
			networkAvailable = false;
			requesting.set(false);
		} else {
			networkAvailable = true;
			// falls back to the cached page or the offline view if the request is slow
			long dly = storeManager.isReady(requestKey) ? 1L : 5000L;
			reloadHandler.sendEmptyMessageDelayed(1, dly);
			requestStartTime = System.currentTimeMillis();
			storeManager.loadPageData(pageSize, pageIndex, sortType,
					new ThemeResponseListener<PluginPackageList>() {

						public void onResponse(PluginPackageList response) {
							long delta;
							delta = System.currentTimeMillis()
									- requestStartTime;
							requesting.getAndSet(false);
							// Example: a response 12000 ms after the request is dropped; by then
							// the 5000 ms fallback has already shown cached or offline content.
							if (destroyed || noNetwork || delta > 10000L)
								return;
							if (refreshing) {
								refreshing = false;
								needsRefresh = isThemeChanged(currentTheme,
										response);
								currentTheme = response;
								// Once the tabs finish their head loading, a changed list rebuilds
								// the content and an unchanged one only pushes the new data into
								// the existing tabs.
								updateTabs(new HeadLoadingView.OnLoadFinishListener() {

									public void onLoadFinish() {
										if (needsRefresh)
											loadContent();
										else
											onPageHidden();
									}
								});
							} else {
								// Cancels the pending fallback so the offline view cannot replace
								// fresh content.
								reloadHandler.removeMessages(1);
								currentTheme = response;
								loadContent();
							}
						}

						public void onErrorResponse(VolleyError vErr) {
							requesting.getAndSet(false);
							// Errors matter only during a refresh: within 10000 ms of the request
							// the tabs' callbacks are reset to null.
							if (refreshing) {
								long delta = System.currentTimeMillis()
										- requestStartTime;
								if (delta <= 10000L)
									updateTabs(null);
							}
						}

					}, 1);
		}
		(new ImagePreloader()).preload(context);
	}

	private void showCachedOrOffline() {
		// With a ready cache the response is read on the handler thread, then message 2 brings
		// reload back onto this handler's thread.
		if (storeManager.isReady(requestKey)) {
			com.nordelor.keyboard.common.util.ThreadManager.postToHandlerThread(new Runnable() {

				public void run() {
					PluginPackageList pkgList = storeManager
							.getResponse(requestKey);
					if (pkgList != null) {
						refreshing = true;
						currentTheme = pkgList;
						reloadHandler.sendEmptyMessage(2);
					}
				}
			});
			return;
		}
		// This flag makes onResponse ignore late responses until the retry clears it.
		noNetwork = true;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null root; the MATCH_PARENT params are supplied when it is added below.
		final View view = inflater.inflate(R.layout.plugin_no_work_view, null);
		view.findViewById(R.id.no_net_icon).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// A retry starts a new load only when the network is back; otherwise a
						// toast is shown and the offline view stays.
						if (NetworkUtils.isNetworkAvailable(context)) {
							noNetwork = false;
							showLoading();
							loadData();
						} else {
							Toast.makeText(context, R.string.help_no_net_tips,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The offline view replaces all content and fills the container.
		containerView.removeAllViews();
		containerView.addView(view,
				new TableLayout.LayoutParams(-1, -1));
		notifyPageShown();
	}

	protected void loadContent() {
		// Called from async callbacks and handler messages, so content is only shown while the
		// fragment is attached.
		if (!isAdded())
			return;
		notifyPageShown();
		showTheme(currentTheme);
	}

	public void onPageReady() {
		String title = context.getResources().getString(R.string.plugin_main)
				.toUpperCase();
		host.setTitle(title);
		host.getTitleBar().setActionListener(this);
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Both popups are reset with null ids, which hides the menu button, and the single
	 * local-plugin icon is set as the title bar's action tab.
	 */
	public void onResume() {
		super.onResume();
		showFirstPopup(null, 0, null);
		showSecondPopup(null, this);
		showTabs(new int[] { iconResId }, true, this);
	}

	public void setIconCount(int count) {
		iconCount = count;
		// The count is stored even without a container, so showTheme can apply it later.
		if (containerView != null) {
			int childCount = containerView.getChildCount();
			if (childCount == 0)
				return;
			for (int i = 0; i < childCount; i++) {
				View v = containerView.getChildAt(i);
				if (v != null && (v instanceof PageLifecycleView)) {
					PageLifecycleView view = (PageLifecycleView) v;
					view.selectTab(iconCount, null);
				}
			}

		}
	}

	/**
	 * Hiding and showing the fragment is mapped to onPause and onResume so the title bar is
	 * reconfigured each time the page returns.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden)
			onPause();
		else
			onResume();
	}

	private void showTheme(PluginPackageList pkgList) {
		// Paging on currentTheme is reset to one page of one before rendering.
		currentTheme.setPageIndex(1);
		currentTheme.setPageCount(1);
		int pageId = pkgList.getMainCategoryId();
		PluginCategory category = pkgList.getCategory(pageId);
		if (category != null) {
			PageLifecycleView view = PluginViewFactory.createPluginView(
					LayoutInflater.from(context), category, pkgList);
			if (view != null) {
				containerView.removeAllViews();
				View mainView = view.getView();
				containerView.addView(mainView);
				setIconCount(iconCount);
				if (mainView != null && (mainView instanceof TabView)) {
					TabView tab = (TabView) mainView;
					// Tabs are enabled only when this render came from a refresh and the last load
					// found a network.
					tab.setTabsEnabled(refreshing && networkAvailable);
				}
			}
		}
	}

	public void onItemClick(AdapterView<?> parentView, View itemView, int position,
			long rowId) {
		// Item view ids equal the section string resource ids, so they are matched directly; the
		// popup is dismissed after any item.
		int itemId = itemView.getId();
		if (itemId == R.string.L2_ThemeSetting_Main) {
			navigator.showMainPage();
			StatisticsReporter.logEvent("title_icon_theme", "29");
		} else if (itemId == R.string.L2_FontSetting_Main) {
			navigator.showPageTwo();
			StatisticsReporter.logEvent("title_icon_font", "29");
		} else if (itemId == R.string.keytone_main) {
			navigator.showPageFive();
			StatisticsReporter.logEvent("title_icon_key", "29");
		} else if (itemId == R.string.L3_CustomTheme_Main) {
			navigator.showBackgroundPage(true);
			StatisticsReporter.logEvent("title_icon_background", "29");
		} else if (itemId == R.string.L2_StickerSetting_Main) {
			navigator.showPageNine();
			StatisticsReporter.logEvent("title_icon_sticker", "29");
		}
		firstPopup.dismiss();
	}

	@Override
	public void onMenuClick() {
	}

	public void onTitleClick(int viewId) {
		// The first popup opens anchored to the title bar.
		firstPopup.showMenu(viewId, host.getTitleBar());
		StatisticsReporter.logEvent("title_icon", "29");
	}

	public void onPackageAdded(String pkgName) {
		// Theme packages, identified by name prefix, are skipped; others are broadcast with the
		// app's package name as category.
		if (pkgName != null && !pkgName.startsWith("com.coolkeyboard.theme.")) {
			Intent ent = new Intent();
			ent.setAction("android.intent.action.PLUGIN_VIEW_RELOAD_ADDED");
			ent.addCategory(context.getPackageName());
			context.sendBroadcast(ent);
		}
	}

	public void onThemeRemoved(String pkgName) {
		if (pkgName != null && !pkgName.startsWith("com.coolkeyboard.theme.")) {
			Intent ent = new Intent();
			ent.setAction("android.intent.action.PLUGIN_VIEW_RELOAD_REMOVED");
			ent.addCategory(context.getPackageName());
			context.sendBroadcast(ent);
		}
	}

	public void onThemeRefreshed(String pkgName) {
		if (pkgName != null && !pkgName.startsWith("com.coolkeyboard.theme.")) {
			Intent ent = new Intent("android.intent.action.PLUGIN_VIEW_REFRESH");
			ent.addCategory(context.getPackageName());
			context.sendBroadcast(ent);
		}
	}

	public void onClick(View clickedView) {
		int id = clickedView.getId();
		// The icon's view id is the drawable id passed to showTabs in onResume, so this matches
		// the local-plugin icon.
		if (id == R.drawable.plugin_icon_local) {
			navigator.showPageSix(false);
			StatisticsReporter.logEvent("local_icon", "29");
		}
	}

	public void onPageHidden() {
		// Used when a refresh found no change: existing TabViews get the new data without being
		// rebuilt.
		currentTheme.setPageIndex(1);
		currentTheme.setPageCount(1);
		int pageId = currentTheme.getMainCategoryId();
		PluginCategory category = currentTheme.getCategory(pageId);
		if (containerView == null)
			return;
		int childCount = containerView.getChildCount();
		// Nothing is updated when there are no children or the main category is missing.
		if (childCount == 0 || category == null)
			return;
		for (int i = 0; i < childCount; i++) {
			View child = containerView.getChildAt(i);
			if (child != null && (child instanceof TabView)) {
				TabView tab = (TabView) child;
				tab.setTabData(currentTheme, category);
			}
		}

	}

	protected int getLayoutId() {
		return R.layout.play_home_content_frame;
	}

	public boolean isBusy() {
		return false;
	}

	public void onTitleBarEvent() {
	}

	protected String getPageKey() {
		// Returned so the base onDestroy caches the response under this key.
		return requestKey;
	}
}
