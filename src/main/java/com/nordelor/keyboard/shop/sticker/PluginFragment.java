/*
 * Shows one store plugin category page and keeps its cards in step with package installs and
 * removals. newInstance builds requestUrl from the paging values; loadData shows the cached
 * response for that key or calls loadContent, whose callback stores pageData and calls showData,
 * or on error swaps in a retry view. bindPage puts a single view from PluginViewFactory into
 * containerView, and the lifecycle and package callbacks walk containerView's children to resume,
 * pause or refresh those that implement PageLifecycleView or CategoryListener. A package broadcast
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.nordelor.keyboard.shop.sticker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.storeplugin.adapter.PackageBroadcastReceiver;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.view.CategoryListener;
import com.nordelor.keyboard.storeplugin.view.PageLifecycleView;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.storeplugin.view.PluginViewFactory;
import com.lezhuan.luckykeyboard.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class PluginFragment extends BaseShopFragment implements
		AdapterView.OnItemClickListener, KeyboardPackageManager.PackageChangeListener,
		PackageBroadcastReceiver.PackageEventListener, PackageBroadcastReceiver.PackageRemoveListener,
		PluginTitleBar.ActionListener {
	private String requestUrl;
	/**
	 * newInstance stores the category id here; it is the first argument to buildKey and
	 * loadPageData.
	 */
	private int pageSize = 100;
	private int pageIndex = 1;
	private int sortType = 1;	
	private PluginPackageList pageData;
	/**
	 * release sets this with getAndSet and returns early if it was already true; either response
	 * resets it. onErrorResponse resets it before the destroyed check, onResponse only after it.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);
	private String title = "";
	private boolean receiverRegistered = false;
	private PackageBroadcastReceiver packageReceiver;

	/**
	 * For newInstance("Stickers", 12), pageSize becomes 12, pageIndex and sortType 1, and
	 * requestUrl is buildKey(12, 1, 1).
	 */
	public static PluginFragment newInstance(String title, int categoryId) {
		PluginFragment f = new PluginFragment();
		f.pageSize = categoryId;
		f.pageIndex = 1;
		f.title = title;
		f.sortType = 1;
		f.requestUrl = PluginKeyFactory.buildKey(f.pageSize, f.pageIndex, f.sortType);
		return f;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Receives package changes until onDestroy removes this listener.
		KeyboardPackageManager.getInstance().addListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPackageReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();		
	}

	@Override
	public void onDestroy() {
		KeyboardPackageManager.getInstance().removeListener(this);
		unregisterPackageReceiver();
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
		return storeManager.isCached(requestUrl);
	}
	
	@Override
	protected void loadData(){
		if (hasCachedData()) {
			// An already loaded pageData is reused; otherwise the cached response for requestUrl
			// is taken.
			if (pageData == null) {
				pageData = storeManager.getResponse(requestUrl);
			}
			showData();
		} else {
			showLoading();
			loadContent();
		}
	}
	
	@Override
	public void release() {
		if (loading.getAndSet(true)) {
			return;
		}
		onDestroyView();
		// Removes the views and clears the cache flag so the next loadData fetches again.
		containerView.removeAllViews();
		storeManager.setCacheFlag(requestUrl, false);
		pageData = null;
		super.release();
	}
	
	@Override
	protected void loadContent() {
		storeManager.loadPageData(pageSize,pageIndex, sortType, new ThemeResponseListener<PluginPackageList>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loading.getAndSet(false);
				if (destroyed) { 
					return;
				}
				// The retry view replaces the page; tapping its icon shows loading and requests
				// the page again.
				View onlyNetWork = LayoutInflater.from(context).inflate(R.layout.plugin_no_work_view, null);
				onlyNetWork.findViewById(R.id.no_net_icon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadContent();
					}
				});
				containerView.removeAllViews();
				// -1, -1 is MATCH_PARENT for width and height.
				containerView.addView(onlyNetWork, new TableLayout.LayoutParams(-1, -1));
				hideLoading();
			}

			@Override
			public void onResponse(PluginPackageList request) {
				// Drops responses that arrive after destroy.
				if (destroyed) {
					return;
				}
				loading.getAndSet(false);
				pageData = request;
				showData();
			}
		},0);
	}

	protected void showData() {
		if (!isAdded()) {
			return;
		}
		hideLoading();
		bindPage(pageData);
	}
		
	@Override
	public void onPageReady() {
		// Sets the title and routes title-bar actions to the empty onTitleClick and onMenuClick.
		host.setTitle(title);
		host.getTitleBar().setActionListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Passes this fragment as the popup's item listener.
		showFirstPopup(null, 0, this);
		showSecondPopup(null, this);
		showTabs(null, true, null);
		
		host.setTitle(title);
		// Resumes content views and refreshes card status each time the page comes back.
		int count = containerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = containerView.getChildAt(i);
			if (child != null && child instanceof PageLifecycleView) {
				((PageLifecycleView) child).resumeContent();
			}
			if (child != null && child instanceof CategoryListener) {
				((CategoryListener) child).refreshStatus();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pauses content views when the page stops.
		int count = containerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = containerView.getChildAt(i);
			if (child != null && child instanceof PageLifecycleView) {
				((PageLifecycleView) child).pauseContent();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
			long id) {
	}

	private void bindPage(PluginPackageList page) {
		// Mutates pageData, the same object as page when called from showData, to six columns at
		// offset 0.
		pageData.setColumnCount(6);
		pageData.setOffset(0);
		PluginCategory category = page.getCategory(page.getMainCategoryId());
		if (category != null) {
			PageLifecycleView categoryView = PluginViewFactory.createPluginView(
					LayoutInflater.from(context), category, page);
			if (categoryView != null) {
				// The existing views are replaced only when the factory returns a view.
				containerView.removeAllViews();
				containerView.addView(categoryView.getView(),
						new TableLayout.LayoutParams(-1, -1));
			}
			// A non-empty category title overrides the title from newInstance, including for later
			// onResume calls.
			if (!TextUtils.isEmpty(category.getTitle())) {
				title = category.getTitle();
				host.setTitle(title);
			}
		}
	}

	@Override
	public void onThemeAdded(String packageName) {
		refreshCards(packageName);
	}

	private void refreshCards(String packageName) {
		if (containerView == null) {
			return;
		}
		if (!isAdded()) {
			return;
		}
		// Cards refresh only once data has loaded and the package is a theme or the remove-ads
		// plugin.
		if (pageData != null && !TextUtils.isEmpty(packageName)
				&& (packageName.startsWith("com.coolkeyboard.theme.") 
						|| (TextUtils.equals("com.nordelor.keyboard.plugin.removeads", 
								packageName)))) {
			int count = containerView.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = containerView.getChildAt(i);
				if (child != null && child instanceof CategoryListener) {
					((CategoryListener) child).notifyDataChanged();
				}
			}
		}
	}

	@Override
	public void onPackageChanged(boolean active,final String packageName) {
		// Unlike refreshCards, every package change notifies the cards, whatever the name.
		if (containerView == null || destroyed) {
			return;
		}
		if (!isAdded()) {
			return;
		}
		int count = containerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = containerView.getChildAt(i);
			if (child != null && child instanceof CategoryListener) {
				((CategoryListener) child).notifyDataChanged();
			}
		}
	}

	@Override
	public void onThemeRemoved(String fullPackageName) {
		refreshCards(fullPackageName);
	}

	@Override
	public void onThemeRefreshed(String fullPackageName) {
		refreshCards(fullPackageName);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	public void registerPackageReceiver() {
		// The receiver object is reused; if it is already registered it is unregistered first so
		// it is never registered twice.
		if (packageReceiver == null) {
			packageReceiver = new PackageBroadcastReceiver(getActivity(), "");
		}
		if (receiverRegistered) {
			unregisterPackageReceiver();
		}
		if (getActivity() != null) {
		    getActivity().registerReceiver(packageReceiver, packageReceiver.getIntentFilter());
		    packageReceiver.setPackageEventListener(this);
		    packageReceiver.setPackageRemoveListener((PackageBroadcastReceiver.PackageRemoveListener) this);
		    receiverRegistered = true;		   
	    }
	}
	
	public void unregisterPackageReceiver() {
		// Listeners are cleared before unregistering so no callback reaches this fragment
		// afterward.
		if (getActivity() != null && packageReceiver != null) {
			packageReceiver.setPackageEventListener(null);
			packageReceiver.setPackageRemoveListener((PackageBroadcastReceiver.PackageRemoveListener) null);
			getActivity().unregisterReceiver(packageReceiver);
			receiverRegistered = false;
		}
	}

	public void refreshCardStatus() {
		if (containerView == null || destroyed) {
			return;
		}
		if (!isAdded()) {
			return;
		}
		int count = containerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = containerView.getChildAt(i);
			if (child != null && child instanceof CategoryListener) {
				((CategoryListener) child).refreshStatus();
			}
		}
	}

	@Override
	protected String getPageKey() {
		// The page key is the same cache key used for the request.
		return requestUrl;
	}
	
	@Override
	public void onTitleClick(int index) {
	}

	@Override
	public void onMenuClick() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.play_home_content_frame;
	}
}
