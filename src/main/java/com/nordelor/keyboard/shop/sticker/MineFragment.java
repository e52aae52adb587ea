/*
 * Lists the user's installed themes and shows an overlay preview of a chosen theme. initData calls
 * loadData, which shows themeList at once if it is already set and otherwise calls loadContent;
 * that fetches the list from presenter2 on a worker thread and posts message 1 so showData runs
 * through the handler. Theme add, remove and refresh callbacks post message 2 to reload the list.
 * onThemeChanged inflates a single ThemeAppliedPreview, attaches it above the page and points
 * themePreferences' listeners back at this fragment; hidePreview and onAnimationEnd take it down
 * again. presenter2 lives from onActivityCreated until onDestroy nulls it, and later work checks
 * it or destroyed first.
 */
package com.nordelor.keyboard.shop.sticker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.shop.ThemeShopPresenter;
import com.nordelor.keyboard.shop.ThemeListManager.ThemeChangeListener;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.store.util.StoreInitializer;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.BaseThemeBean;
import com.nordelor.keyboard.storeplugin.view.MineView;
import com.nordelor.keyboard.storeplugin.view.ThemeAppliedPreview;
import com.nordelor.keyboard.theme.DynamicBackgroundManager;
import com.nordelor.keyboard.theme.ThemeConstants;
import com.nordelor.keyboard.theme.ThemeManager2;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.ShareLinearLayout;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class MineFragment extends BaseShopFragment implements View.OnClickListener, View.OnTouchListener,
		Animation.AnimationListener, ThemeChangeListener, ShareLinearLayout.ShareListener {

	/**
	 * Set once in newInstance from network availability at that moment, then passed to getThemes
	 * on every load.
	 */
	private boolean localThemeEnabled;
	private ThemeShopPresenter presenter2;
	DynamicBackgroundManager themeHelper;
	/**
	 * Theme to highlight; passed to updateThemes when binding and to locateTheme when the page is
	 * opened with shop type 30.
	 */
	private String themeKey = null;
	/**
	 * Set in onCreate; onDetach reports the seconds elapsed since then.
	 */
	private long startTime = 0;
	private String shareName = null;
	/**
	 * Set by onThemeChanged and passed to the share call in onClick.
	 */
	private String themePath = null;

	private ThemeAppliedPreview preview;
	
	/**
	 * Written by the loadContent worker thread and read on the handler's thread in showData;
	 * non-null counts as cached data for hasCachedData.
	 */
	private List<BaseThemeBean> themeList;

	/**
	 * Connectivity is checked here only, so a later network change does not alter
	 * localThemeEnabled.
	 */
	public static MineFragment newInstance(String themeKey) {
		MineFragment f = new MineFragment();
		f.themeKey = themeKey;
		f.localThemeEnabled = NetworkUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext());
		return f;
	}
	
	/**
	 * Built without a looper argument, so it runs messages on the thread that constructs the
	 * fragment. That is how the worker thread's result reaches showData. Messages that arrive
	 * after destroy are dropped, and onDestroy also clears the queue.
	 */
	private Handler handler =new Handler(){
	    public void handleMessage(Message msg) {
	    	if (destroyed) {
				return;
			}
	        switch (msg.what) {
	            case 1: //主题数据加载完成
	                showData();
	                break;
	            case 2: //需要更新页面数据
	                loadContent();
	                break;
	        }
	    }
	};
	
	/**
	 * onClick compares clicked view ids with this value to open page six.
	 */
	private final int localIconId = R.drawable.plugin_icon_local;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Created before super.onActivityCreated, with containerView cast to MineView; the cast
		// throws if the layout root is not a MineView.
		presenter2 = new ThemeShopPresenter(getActivity(), (MineView)containerView, this);
		super.onActivityCreated(savedInstanceState);
		// themeHelper is the preview's theme callback; the same instance supplies the preview
		// background in onThemeChanged and has its timer cancelled in hidePreview.
		themePreferences = new KeyboardPreview(context);
		themeHelper = new DynamicBackgroundManager();
		themePreferences.setThemeCallback(themeHelper);
		// Subscribes to theme package changes until onDestroy removes the listener.
		KeyboardPackageManager.getInstance().addListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		// Loads the theme with a null name before the base onCreate runs.
		ThemeManager2.getInstance().loadTheme(null, CoolKeyboardApplication.getAppContext());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Detaches the overlay preview before the base view teardown.
		removePreview();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		themePreferences.release();
		KeyboardPackageManager.getInstance().removeListener(this);
		// Drops pending reload messages and any delayed locateTheme runnable.
		handler.removeCallbacksAndMessages(null);
		// Clears the new-theme marker and animation flag for phone mode, and for pad mode as well
		// when the layout mode is not the default.
		ThemeSettings.putString(context, "key_theme_is_new", "theme_phone", "");
		ThemeSettings.putBoolean(context, "key_show_animation_for_new_theme", false, "theme_phone");
		if (!ThemeSettings.isDefaultLayoutMode(context)) {
			ThemeSettings.putString(context, "key_theme_is_new", "theme_pad", "");
			ThemeSettings.putBoolean(context, "key_show_animation_for_new_theme", false, "theme_pad");
		}
		if (presenter2 != null) {
			presenter2.detach();
			presenter2 = null;
		}
		super.onDestroy();
	}

	public void removePreview() {
		// The reference is cleared only when the preview was attached; a detached preview is kept
		// and reused by onThemeChanged.
		if (preview != null && preview.getParent() != null) {
			ResourceUtils.removeFromParent(preview);
			preview = null;
		}
	}
	
	@Override
	protected void initData() {
		loadData();
	}

	@Override
	protected boolean hasCachedData(){
		return themeList != null;
	}
	
	@Override
	protected void loadData(){
		if (hasCachedData()) {
			showData();
		} else {
			loadContent();
		}
	}
	@Override
	protected void loadContent() {
		// An online refresh starts only on Wi-Fi and when the presenter reports one is needed; the
		// local load below runs either way.
		showLoading();
		if (NetworkUtils.isWifi(context) && presenter2 != null && presenter2.needsRefresh()) {
			presenter2.refreshOnline();
		}
		// Each call starts its own thread, so repeated reload messages can overlap.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// onDestroy may null presenter2 before this thread runs.
				if (presenter2 == null) {
					return;
				}
				themeList = presenter2.getThemes(localThemeEnabled);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg); 
			}
		});
		thread.start();
	}


	protected void showData() {
		// Skips binding when the fragment has been detached while the load was running.
		if (!isAdded()) {
			return;
		}
		hideLoading();
		bindThemes(themeList);
	}

	@Override
	public void onPageReady() {
		if (host == null) {
			return;
		}
		host.setTitle(context.getString(R.string.play_home_tab_view_mine).toUpperCase());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// pageState is 8 while this page is resumed; onStop sets it back to 0.
		if (CoolKeyboard.stateTrace != null) {
			CoolKeyboard.stateTrace.pageState = 8;
		}
		showFirstPopup(null, 0, null);
		showSecondPopup((int[]) null, (AdapterView.OnItemClickListener) null);
		showTabs(null, true, null);
		
		StorePluginManager.getInstance().setStatPage("27");
		StorePluginManager.getInstance().setStatSource("27");
		
		// Reads the stored skin name, or DEFAULT_THEME when none is stored. If it differs from the
		// loaded theme, for example after a theme was applied elsewhere while paused, the theme is
		// reloaded, the preview hidden and the presenter refreshed.
		String storeTheme = ThemeSettings.getString2(CoolKeyboardApplication.getAppContext(), "SkinPackName", "theme_phone",
				ThemeConstants.DEFAULT_THEME);
		if (!TextUtils.equals(storeTheme, ThemeManager2.getInstance().getCurrentTheme())) {
			ThemeManager2.getInstance().loadTheme(storeTheme, CoolKeyboardApplication.getAppContext());
			if (preview != null) {
				preview.setVisibility(View.GONE);
			}
			if (presenter2 != null) {
				presenter2.refresh();
			}
		}
		// Opening with shop type 30 scrolls to themeKey.
		if (hasThemeIntent()) {
			scrollToTheme();
		}
	}

	private void scrollToTheme() {
		if (handler != null) {
			// Runs 100 ms later on the handler; onDestroy cancels it if it is still pending.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (presenter2 != null) {
						presenter2.locateTheme(themeKey);
					}					
				}
			}, 100);
		}		
	}

	private boolean hasThemeIntent() {
		// getIntExtra falls back to -1 when the extra is absent, which never equals 30.
		return getActivity() != null && getActivity().getIntent() != null 
				&& getActivity().getIntent().getIntExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, -1) == 30;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding or showing the fragment reruns the pause and resume logic, including the theme
		// sync check.
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}

	private void bindThemes(List<BaseThemeBean> list) {
		if (presenter2 != null) {
			presenter2.updateThemes(list, themeKey);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == localIconId) {
			navigator.showPageSix(false);
			return;
		}

		if (id == R.id.topmenu_hidekeyboard_btn) {
			hidePreview(this);
			return;
		}

		// No return here, so super.onClick also receives the share click.
		if (id == R.id.theme_share_noapp_layout) {
			StoreInitializer.share(getActivity(), 1, shareName, themePath, null, false);
		}
		
		super.onClick(v);
	}

	@Override
	public void onThemeAdded(String themePackageName) {
		// The null check guards only the two prefix tests. An exact match with LOCAL_THEME_PREFIX
		// also qualifies; TextUtils.equals tolerates null.
		if (themePackageName != null && (themePackageName.startsWith("com.coolkeyboard.theme.")
				|| themePackageName.startsWith("com.nordelor.keyboard.pad.theme."))
				|| TextUtils.equals(themePackageName, ThemeConstants.LOCAL_THEME_PREFIX)) {
			if (presenter2 != null) {
				presenter2.setThemeNew(themePackageName, true);
			}
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onThemeRemoved(String themePackageName) {
		if (themePackageName != null && (themePackageName.startsWith("com.coolkeyboard.theme.") 
				|| themePackageName.startsWith("com.nordelor.keyboard.pad.theme.")
				|| TextUtils.equals(themePackageName, ThemeConstants.LOCAL_THEME_PREFIX))) {
			if (presenter2 != null) {
				presenter2.setThemeNew(themePackageName, false);
			}
			String currentTheme = ThemeManager2.getInstance().getCurrentTheme();
			// Falls back to DEFAULT_THEME when the removed package is the current theme, or when
			// the local prefix was removed and the current theme is a local one.
			if (TextUtils.equals(currentTheme, themePackageName)
					|| (TextUtils.equals(ThemeConstants.LOCAL_THEME_PREFIX, themePackageName) 
							&& currentTheme.startsWith(ThemeConstants.LOCAL_THEME_PREFIX))) {
				ThemeManager2.getInstance().loadTheme(ThemeConstants.DEFAULT_THEME, context.getApplicationContext());
			}
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
			// If the open preview shows the removed theme's background, it is closed.
			String backgroundPkg = themePreferences.getThemePackage();
			if ((themePackageName != null && themePackageName.equals(backgroundPkg))
					|| (TextUtils.equals(ThemeConstants.LOCAL_THEME_PREFIX, themePackageName)
							&& backgroundPkg != null && backgroundPkg.startsWith(ThemeConstants.LOCAL_THEME_PREFIX))) {
				if (previewView != null && previewView.getVisibility() != View.GONE) {
					hidePreview(this);
				}
			}
		}
	}

	@Override
	public void onThemeRefreshed(String themePackageName) {
		// Only the two package prefixes trigger a reload, and super is notified only in that case.
		if (themePackageName != null && (themePackageName.startsWith("com.coolkeyboard.theme.")
				|| themePackageName.startsWith("com.nordelor.keyboard.pad.theme."))) {
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
			super.onThemeRefreshed(themePackageName);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only while the preview is visible and attached.
		if (previewView != null && previewView.getVisibility() == View.VISIBLE 
				&& previewView.getParent() != null) {
			hidePreview(this);
			return true;
		}
		return false;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		if (containerView != null) {
			// Frees drawables in the whole page tree before logging.
			releaseViews(containerView);
		}
		long now = System.currentTimeMillis();
		// Integer division truncates: 125400 ms gives "125".
		StatisticsReporter.logEvent("theme_quit", String.valueOf((
				now - startTime)/1000));
	}

	/**
	 * Clears the backgrounds and image drawables of the whole tree depth-first. AdapterView is
	 * skipped for removeAllViews because that call throws UnsupportedOperationException on it.
	 */
	private void releaseViews(View v) {
		if (v == null) {
			return;
		}
		v.setBackgroundDrawable(null);
		if (v instanceof ViewGroup) {
			int count = ((ViewGroup) v).getChildCount();
			for (int i = 0; i < count; i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				releaseViews(child);
			}
			if (!(v instanceof AdapterView)) {
				((ViewGroup)v).removeAllViews();
			}
		} else if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(null);
		}
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		// Finishes hiding the preview after the exit animation and refreshes preferences.
		if (preview != null) {
			preview.setVisibility(View.GONE);
			refreshPreferences();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
	@Override
	protected void hidePreview(Animation.AnimationListener listener) {
		if (themePreferences == null) {
			return;
		}
		// Ignored while a show or hide animation is running.
		if (isPreviewAnimating()) {
			return;
		}
		// Logs the try count once per preview if a touch happened on the keyboard or edit area.
		if (tryClicked) {
			StatisticsReporter.logCount("key_try", "27");
			tryClicked = false;
		}
		themeHelper.cancelTimer();
		super.hidePreview(listener);
	}

	@Override
	public void onAnimationStart(Animation animation){
		
	}
	/**
	 * Set by onTouch on any ACTION_DOWN outside the preview background.
	 */
	private boolean tryClicked = false;
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// A touch on the preview background closes it and consumes the event. Other views return
		// false so their own handling still runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == preview) {
				hidePreview(this);
				return true;
			} else {
				tryClicked = true;
			}
		}
		return false;
	}

	@Override
	public void onThemeChanged(String themePkg) {
		if (context == null || destroyed) {
		    return;
		}
		this.themePath = themePkg;
		// Inflated only once and reused across theme changes; the null parent means it gets its
		// layout params when added below.
		if (preview == null) {
			preview = (ThemeAppliedPreview) LayoutInflater.from(context).inflate(
					R.layout.theme_local_preview, null);
			preview.setPreviewState(false, false, true);
		}
		if (preview == null) {
			return;
		}

		// Attached once to the great-grandparent of contentFrame, filling it.
		if (contentFrame != null && preview.getParent() == null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			((ViewGroup) contentFrame.getParent().getParent().getParent()).addView(
					preview,lp);
			preview.setOnTouchListener(this);
		}

		preview.setVisibility(View.VISIBLE);
		showPreview(preview);
		
		// Each change resets the preview background from themeHelper.
		preview.setBackgroundDrawable(themeHelper.getBackgroundDrawable(null, false));

		// Listeners are rewired on every theme change so the preview's clicks, touches, animations
		// and shares all return to this fragment.
		themePreferences.setCenterButtonListener((View.OnClickListener) this);
		themePreferences.setShareListener(this);
		themePreferences.setAnimationListener(this);
		themePreferences.setThemeChangeListener(this);
		themePreferences.setBottomEditTouchListener((View.OnTouchListener) this);
		themePreferences.setKeyboardTouchListener((View.OnTouchListener) this);
		themePreferences.setOwner(this);
	
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (CoolKeyboard.stateTrace != null) {
			CoolKeyboard.stateTrace.pageState = 0;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (presenter2 != null) {
			presenter2.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onShareItemSelected(ShareLinearLayout.ShareItem item) {
		// A "more" item opens the main page for tab 0 or the page with that tab index; any other
		// item opens its target. Each path logs its own statistic.
		if (item == null) {
			return;
		}
		if (item.isMore) {
			if (item.tabIndex == 0) {
				navigator.showMainPage();
			} else {
				navigator.showPageByTag("",item.tabIndex,true);
			}
			StatisticsReporter.logOperation("theme_more", String.valueOf(item.tabIndex), "-1");
		} else {
			AppUtil.open(context, item.target);
			StatisticsReporter.logDetail("a000", item.statsName, "1000", item.statsPosition, "-1");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mineview_layout;
	}

}
