/*
 * Builds and recycles the pages of a ViewPager that shows face panels: emoji lists, emoji
 * combinations, stickers, GIFs, an avatar grid and a few fixed views, one page per TabItem in
 * tabItems. instantiateItem either reuses a page from viewCache or has createPageView inflate one
 * by tab type. It then detaches the page from any old parent, adds it to the container and starts
 * any network GIF load for that position. Taps, loaded GIF data and load errors from the pages are
 * all passed on to the FaceKeyboardManager callback. A separate download flow for the combination
 * package is started by DownloadCallback or onClick and reported through
 * CombinateDownloadListener; both use downloadLayout and stickerDownloadLayout, which exist only
 * after createCombinatePage has run.
 */
package com.nordelor.keyboard.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.sylario.view.SylarioKeyboardView;
import com.nordelor.keyboard.download.DownloadManager;
import com.nordelor.keyboard.download.listener.DownloadListener;
import com.nordelor.keyboard.download.listener.DownloadProgressListener;
import com.nordelor.keyboard.download.data.DownloadInfo;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.gif.datamanager.GifDataListener;
import com.nordelor.keyboard.gif.datamanager.GifDataManager;
import com.nordelor.keyboard.gif.datamanager.GifItem;
import com.nordelor.keyboard.gif.datamanager.GifList;
import com.nordelor.keyboard.gif.datamanager.StoreDataListener;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.new_store.ui.personal.PersonalActivity;
import com.nordelor.keyboard.preferences.view.ProgressBarCircularIndeterminate;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.nordelor.keyboard.statistic.GeneralStatistic;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.storeplugin.bean.GifClassifyBean;
import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.facekeyboard.AvatarEmojiAdapter;
import com.nordelor.keyboard.ui.facekeyboard.ClassifyFaceAdapter;
import com.nordelor.keyboard.ui.facekeyboard.EmojiCombinateAdapter;
import com.nordelor.keyboard.ui.facekeyboard.EmojiSkinController;
import com.nordelor.keyboard.ui.facekeyboard.FaceConbinateDataItem;
import com.nordelor.keyboard.ui.facekeyboard.PanelServer;
import com.nordelor.keyboard.ui.facekeyboard.FaceKeyboardManager;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataItem;
import com.nordelor.keyboard.ui.facekeyboard.GifFaceAdapter;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem.TabType;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.xiaomiguide.PermissionGuideHelper;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the click and data listener interfaces itself, so every adapter it creates reports
 * back to this one object, which forwards to callback.
 */
public class FaceViewPagerAdapter extends PagerAdapter implements View.OnClickListener,
		GifDataListener<ArrayList<GifItem>>, StoreDataListener<ArrayList<GifClassifyBean>>, EmojiCombinateAdapter.OnCombinateClickListener, GifFaceAdapter.OnGifClickListener, ClassifyFaceAdapter.OnClassifyClickListener, StickerAdapter.StickerListener {

	/**
	 * Logging below runs only in non-release builds.
	 */
	private static final boolean DEBUG = !DebugLog.isRelease();
	/**
	 * The task key is the decimal string of the URL's hashCode. Start, pause, cancel, lookup and
	 * setListener all use this same key, so the task is found again after its page is rebuilt.
	 */
	public static final String FACE_COMBINATE_DOWNLOAD_KEY = String.valueOf("http://resource.cdn.example/soft/repository/app/10/zip/20180315/f96SnJFw.coolemoji".hashCode());

	/**
	 * Mirrors download state on the combination page. Every event except onComplete forces
	 * downloadLayout visible, because the task can outlive the page that started it. The null
	 * checks cover events that arrive before createCombinatePage has assigned the layout fields.
	 */
	class CombinateDownloadListener implements DownloadListener {

		@Override
		public void onStart(DownloadInfo task) {
			if (downloadLayout != null && downloadLayout.getVisibility() != View.VISIBLE) {
				downloadLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPaused(DownloadInfo task) {
			if (downloadLayout != null && downloadLayout.getVisibility() != View.VISIBLE) {
				downloadLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgress(DownloadInfo task, int progress) {
			if (downloadLayout != null) {
				if (downloadLayout.getVisibility() != View.VISIBLE) {
					downloadLayout.setVisibility(View.VISIBLE);
				}
				stickerDownloadLayout.updateProgress(progress);
			}
		}

		@Override
		public void onError(DownloadInfo task, int downloadStatus, String errorMsg) {
			if (downloadLayout != null) {
				if (downloadLayout.getVisibility() != View.VISIBLE) {
					downloadLayout.setVisibility(View.VISIBLE);
				}
				//恢复下载按钮的图标
				stickerDownloadLayout.setPaused(false);
			}
		}

		@Override
		public void onPrepared(DownloadInfo task) {
			if (downloadLayout != null) {
				if (downloadLayout.getVisibility() != View.VISIBLE) {
					downloadLayout.setVisibility(View.VISIBLE);
				}
				//恢复下载按钮的图标
				stickerDownloadLayout.setPaused(false);
			}
		}

		@Override
		public void onComplete(DownloadInfo task) {
			if (downloadLayout != null) {
				downloadLayout.setVisibility(View.INVISIBLE);
			}
			// Loads the finished file by the task's file name, then reports a package-added event
			// for the fixed package name to the callback.
			if (zipDownloader != null) {
				zipDownloader.loadPackage(task.getFileName());
			}
			callback.onPackageChanged("com.coolkeyboard.plugin.facecombination.funny", Intent.ACTION_PACKAGE_ADDED);
		}

	}

	/**
	 * Receives the buttons of StickerDownloadLayout; createCombinatePage registers it through
	 * setDownloadTask.
	 */
	class DownloadCallback implements DownloadProgressListener {

		@Override
		public void pause() {
			StatisticsManager2.getInstance().logEvent("emoji", "-1", "task_stop");
			// The button state is reset before the manager check, so the icon changes even when
			// there is no manager.
			stickerDownloadLayout.setPaused(false);
			if (downloadManager == null) {
				return;
			}
			downloadManager.pauseTask(FACE_COMBINATE_DOWNLOAD_KEY);
		}

		@Override
		public void start() {
			StatisticsManager2.getInstance().logEvent("emoji", "emoji_puzzle_down", "emoji_down", "com.coolkeyboard.plugin.facecombination.funny", 1);

			// The network is checked before the task lookup, so no task is created while offline;
			// a toast tells the user why nothing happened.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.theme_network_disconnet_tips, Toast.LENGTH_SHORT).show();
				return;
			}

			if (downloadManager == null) {
				return;
			}
			DownloadInfo task = downloadManager.getTaskInfo(FACE_COMBINATE_DOWNLOAD_KEY);
			// A task is started only when none exists or the existing one is not downloading. For
			// a running task only the layout's paused state is set, so a repeated tap never starts
			// a second transfer under the same key.
			if (task == null || !task.isDownloading()) {
				downloadManager.startTask(FACE_COMBINATE_DOWNLOAD_KEY, PanelServer.resolve(context, "http://resource.cdn.example/soft/repository/app/10/zip/20180315/f96SnJFw.coolemoji"), zipDownloader.getDirectoryPath(),
						"com.coolkeyboard.plugin.facecombination.funny" + zipDownloader.getSuffix(), downloadListener);
			} else {
				stickerDownloadLayout.setPaused(true);
			}
		}

		@Override
		public void cancel() {
			StatisticsManager2.getInstance().logEvent("emoji", "-1", "task_cancel");
			downloadLayout.setVisibility(View.GONE);
			stickerDownloadLayout.setPaused(false);
			if (downloadManager == null) {
				return;
			}
			// The listener is cleared before cancelling so the cancelled task no longer updates
			// the hidden layout.
			downloadManager.setListener(FACE_COMBINATE_DOWNLOAD_KEY, null);
			downloadManager.cancelTask(FACE_COMBINATE_DOWNLOAD_KEY);
		}

	}

	private Context context;
	private List<TabItem> tabItems;
	private FrameLayout downloadLayout;
	private StickerDownloadLayout stickerDownloadLayout;
	/**
	 * Pixel width of one face cell. The constructor sets it to a seventh of the smaller screen
	 * side, and setItemWidth can override it.
	 */
	private int itemWidth;
	/**
	 * Receives every user action and data result. Most forwarders check it for null, but
	 * instantiateItem and the click handlers call it directly.
	 */
	private FaceKeyboardManager callback;
	/**
	 * When true, EMOJI pages are kept in viewCache; the flag is also passed into each FaceAdapter.
	 */
	boolean cacheEmoji = true;
	/**
	 * When false, the COMBINATE tab shows the download page and is never cached. When true, it
	 * gets a cached list page with an EmojiCombinateAdapter.
	 */
	boolean cacheCombinate = true;
	LinearLayout firstLayout = null;
	LinearLayout secondLayout = null;

	/**
	 * Keyboard total height recorded at construction; refreshIfThemeChanged compares the current
	 * height against it.
	 */
	private int themeKey;
	private int stripHeight;
	private Handler mainHandler;
	GifDataManager gifDataManager;

	/**
	 * Pages keyed by ViewPager position, not by tab. setTabItems does not clear it, so pages stay
	 * under their old positions until clearViewCache or refreshData2 runs.
	 */
	private HashMap<Integer, View> viewCache;

	private EmojiSkinController itemSelector;

	/**
	 * Supplies the download directory and file suffix, and loads the finished package.
	 */
	private ZipPackageManager zipDownloader;

	private DownloadManager downloadManager;
	private CombinateDownloadListener downloadListener;
	private DownloadCallback downloadCallback;

	/**
	 * items must not be null, since its size sets the initial cache capacity. Example: a smaller
	 * screen side of 1080 px gives itemWidth 1080 / 7 = 154 under integer division. The download
	 * listener and callback are created once, so the same listener instance goes to every
	 * startTask call.
	 */
	public FaceViewPagerAdapter(Context context, List<TabItem> items, boolean cacheEmoji, boolean cacheCombinate, FaceKeyboardManager callback, EmojiSkinController selector) {
		this.context = context;
		this.tabItems = items;
		this.cacheEmoji = cacheEmoji;
		this.cacheCombinate = cacheCombinate;
		this.callback = callback;
		itemWidth = ResourceUtils.getMinScreenSize(this.context) / 7;
		themeKey = ThemeScale.getKeyboardLayout(this.context).totalHeight;
		stripHeight = this.context.getResources().getDimensionPixelSize(R.dimen.candidate_strip_height);

		mainHandler = new Handler(Looper.getMainLooper());
		gifDataManager = GifDataManager.getInstance();
		viewCache = new HashMap<Integer, View>(items.size());

		itemSelector = selector;

		this.zipDownloader = ZipManager.getInstance().getPackageManager(4);
		downloadManager = DownloadManager.getInstance(this.context);
		downloadListener = new CombinateDownloadListener();
		downloadCallback = new DownloadCallback();
	}

	/**
	 * View-based overload: removes the page from the pager and then calls the base implementation.
	 * The ViewGroup overload below removes the page without calling the base.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
		super.destroyItem(collection, position, view);
		if (DEBUG) {
			DebugLog.log("FaceViewPagerAdapter", "destroyItem position = " + position);
		}
	}

	/**
	 * Maps a pager position to that tab's tabIndex for the skin selector. Positions at or past the
	 * end of the list are ignored.
	 */
	public void notifyTabSelected(int position) {
		if (tabItems == null || tabItems.size() <= position) {
			return;
		}
		TabItem item = tabItems.get(position);
		itemSelector.setPosition(item.tabIndex);
	}

	/**
	 * The cache is cleared before notifyDataSetChanged. Because getItemPosition returns
	 * POSITION_NONE, every page is then inflated again instead of being taken back from the cache.
	 */
	public void refreshData2() {
		if (DEBUG) {
			DebugLog.log("FaceViewPagerAdapter", "FaceViewPagerAdapter refreshData()");
		}
		clearViewCache();
		notifyDataSetChanged();
	}

	public void clearViewCache() {
		if (viewCache != null) {
			viewCache.clear();
		}
	}

	/**
	 * Sets the combination task's listener to null, so the task stops reporting to
	 * downloadListener until a later startTask passes it again.
	 */
	public void registerDownload() {
		if (downloadManager != null) {
			downloadManager.setListener(FaceViewPagerAdapter.FACE_COMBINATE_DOWNLOAD_KEY, null);
		}
	}

	/**
	 * Does nothing unless the page at this position is cached. The cached page must be a list page
	 * whose ListView holds a FaceAdapter.
	 */
	public void refreshRecentPage(int position) {
		View recentPage = viewCache.get(position);
		if (recentPage != null) {
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "refreshRecentlyPage");
			}
			ListView recentList = (ListView) recentPage.findViewById(R.id.facekeyboard_listView1);
			FaceAdapter recentAdapter = (FaceAdapter) recentList.getAdapter();
			recentAdapter.refresh();
		}
	}

	@Override
	public int getCount() {
		if (tabItems == null) {
			return 0;
		}
		return tabItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Causes adapter to reload all pages when
		// notifyDataSetChanged is called
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@TargetApi(11)
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TabItem item = tabItems.get(position);
		// extraId, not tabIndex, is what FaceAdapter gets as its first index and what the reload
		// check below tests.
		int tabIndex = item.extraId;

		View currentView = viewCache.get(position);
		if (currentView == null) {
			currentView = createPageView(container, position, item, tabIndex);
		} else if (item.tabType == TabType.NORMAL || item.tabType == TabType.EMOJI) {
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "create a new adapter for recently");
			}
			ListView listView = (ListView) currentView.findViewById(R.id.facekeyboard_listView1);
			updateScrollBarVisibility(listView);

			FaceAdapter adapter = (FaceAdapter) listView.getAdapter();
			adapter.setItemWidth(itemWidth);
			// While the callback is reloading, only the page whose extraId is -1 refreshes. It
			// then clears the flag so later pages skip the refresh.
			if (callback.isReloading() && tabIndex == -1) {
				adapter.refresh();
				listView.setAdapter(adapter);
				callback.setReloading(false);
			}
		}

		// 切换tab时默认定位到表情项0的位置
		ListView listView = (ListView) currentView.findViewById(R.id.facekeyboard_listView1);
		// Pages without this ListView, such as GIF, sticker or avatar pages, return null from
		// findViewById, hence the null checks.
		if (listView != null && listView.getCount() > 0) {
			if (listView.getFirstVisiblePosition() != 0) {
				listView.setSelection(0);
			}
		}

		GridView gridView = (GridView) currentView.findViewById(R.id.facekeyboard_gridview);
		// On tablets the grid is also scrolled back to its first item.
		if (gridView != null && DeviceUtils.isPad()) {
			gridView.setSelection(0);
			gridView.smoothScrollToPosition(0, 0);
		}

		if(listView != null){
			updateScrollBarVisibility(listView);
			ListAdapter adapter = listView.getAdapter();
			// An adapter that is still empty is refreshed and set again so the list rebuilds its
			// rows.
			if (adapter != null && adapter instanceof FaceAdapter && adapter.getCount() <= 0) {
				((FaceAdapter) adapter).refresh();
				listView.setAdapter(adapter);
			}
		}

		// A cached page can still be attached to the pager it was last added to. A view with a
		// parent cannot be added again, so it is detached first.
		ViewParent oldView = currentView.getParent();
		if (oldView != null && oldView instanceof ViewGroup) {
			((ViewGroup) oldView).removeView(currentView);
		}
		container.addView(currentView);

		// Both loaders return at once unless the tab is GIF with the matching tabIndex. Their
		// results come back through onGifListLoaded or onStoreListLoaded, tagged with this
		// position.
		loadTrendingGifs(item, position);

		loadGifCollection(item, position);

		// Pager touch is enabled again each time a page is built or reattached.
		callback.setViewPagerTouchEnabled(true);

		return currentView;
	}

	/**
	 * Chooses the page builder by tab type. A COMBINATE tab with cacheCombinate set falls through
	 * to createListPage.
	 */
	private View createPageView(ViewGroup container, final int position, TabItem item, int tabIndex) {
		View currentView;
		if (TabType.COMBINATE == item.tabType && !cacheCombinate) {
			currentView = createCombinatePage();
		} else if (TabType.STICKER == item.tabType) {
			currentView = createStickerPage(item);
		} else if (TabType.GIF == item.tabType) {
			currentView = createGifPage(position, item);
		} else if (TabType.AVATAR == item.tabType) {
			currentView = createAvatarPage();
		} else if (TabType.AGING == item.tabType) {
			currentView = createAgingPage();
		} else if (TabType.SYLARIO == item.tabType) {
			currentView = createSylarioPage();
		} else {
			currentView = createListPage(position, item, tabIndex);
		}

		// Only these pages are cached. All other pages are inflated again on each instantiate, so
		// the GIF recent list is read fresh each time.
		if ((TabType.NORMAL == item.tabType) || (TabType.EMOJI == item.tabType && cacheEmoji) || (TabType.COMBINATE == item.tabType && cacheCombinate)) {
			viewCache.put(position, currentView);
		}
		return currentView;
	}

	private View createSylarioPage() {
		return new SylarioKeyboardView(context);
	}

	private View createAgingPage() {
		return LayoutInflater.from(context).inflate(R.layout.aging_facekeyboard_layout, null);
	}

	/**
	 * COMBINATE tabs get an EmojiCombinateAdapter with this object as listener, so taps reach
	 * onItemClick(FaceConbinateDataItem). Every other type gets a FaceAdapter built from extraId
	 * and tabIndex.
	 */
	private View createListPage(int position, TabItem item, int tabIndex) {
		View currentView;
		currentView = LayoutInflater.from(context).inflate(R.layout.facekeyboard_listview_layout, null);

		ListView listView = (ListView) currentView.findViewById(R.id.facekeyboard_listView1);
		updateScrollBarVisibility(listView);

		if (item.tabType == TabType.COMBINATE) {
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "instantiateItem faceType=emoji_combinate");
			}
			EmojiCombinateAdapter adapter = new EmojiCombinateAdapter(context, item.cacheKey, 101, callback);
			adapter.setListener(this);
			listView.setAdapter(adapter);
		} else {
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "isRunInUI=true position=" + position);
			}
			FaceAdapter adapter = new FaceAdapter(context, tabIndex, item.tabIndex, cacheEmoji, true, callback, itemSelector);
			adapter.setItemWidth(itemWidth);
			listView.setAdapter(adapter);
		}
		return currentView;
	}

	/**
	 * Shows a grid of emoji for the stored avatar when one exists, and otherwise an empty view
	 * whose button starts a permission guide or opens the personal page.
	 */
	private View createAvatarPage() {
		final View currentView = LayoutInflater.from(context).inflate(R.layout.facekeyboard_avatar_emoji_layout, null);
		GridView gridView = (GridView) currentView.findViewById(R.id.facekeyboard_gridview);
		View emptyView = currentView.findViewById(R.id.empty_view);
		currentView.findViewById(com.google.android.gms.R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window token is read at click time, when the page is attached, and it is
				// registered with the view controller together with the dialog.
				final IBinder windowToken = currentView.getWindowToken();
				final Dialog dialog = PermissionGuideHelper.show(context, currentView.getWindowToken(), 2);
				// When PermissionGuideHelper returns no dialog, the personal activity is opened
				// instead.
				if (null != dialog) {
					final KeyboardManager manager = callback.getKeyboardManager();
					if (null != manager) {
						KeyboardViewController viewManager = manager.getViewManager();
						if (null != viewManager) {
							viewManager.setDialog(dialog, windowToken);
						}
					}
				} else {
					PersonalActivity.Companion.startAtPage(context, 1, 2);
				}
			}
		});
		String avatarName = GeneralPreferences.getInstance().getPortraitAvatarName();
		// A null or empty avatar name shows the empty view. The event log records "1" or "0" to
		// match which view is shown.
		if (!TextUtils.isEmpty(avatarName)) {
			int column = 4;
			// The grid uses four columns in portrait and six in landscape.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				column = 6;
			}
			File avatarFile = new File(AvatarPaths.AVATAR_DIR, avatarName);
			AvatarEmojiAdapter adapter = new AvatarEmojiAdapter(context, avatarFile.getAbsolutePath(), column);
			gridView.setAdapter(adapter);
			adapter.setOnEmojiClickListener(callback);
			gridView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			StatisticsManager2.getInstance().logEvent("diy", avatarName, "emoji_f000","1",-1);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			StatisticsManager2.getInstance().logEvent("diy", avatarName, "emoji_f000","0",-1);
		}
		return currentView;
	}

	/**
	 * Builds a GIF grid whose content depends on tabIndex. Taps on the bad-network view report
	 * this page's position to the callback.
	 */
	private View createGifPage(final int position, TabItem item) {
		if (DEBUG) {
			DebugLog.log("FaceViewPagerAdapter", "instantiateItem faceType=GIF");
		}
		View currentView = LayoutInflater.from(context).inflate(R.layout.facekeyboard_gifview_layout, null);
		currentView.setId(position);

		GridView gridView = (GridView) currentView.findViewById(R.id.facekeyboard_gridview);
		gridView.setOnScrollListener(callback);

		LinearLayout recently_toast = (LinearLayout) currentView.findViewById(R.id.recently_toast);

		ProgressBarCircularIndeterminate progressView = (ProgressBarCircularIndeterminate) currentView.findViewById(R.id.LoadingView);
		progressView.setVisibility(View.GONE);

		LinearLayout badNetworkView = (LinearLayout) currentView.findViewById(R.id.bad_network_view);
		badNetworkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onEmojiBadNetworkClicked(position);
				}
			}
		});
		// Tab 109 fills its adapter at once from the recent list and swaps the grid for the empty
		// hint when the list has no items; if getRecentList returns null, both views keep their
		// inflated visibility.
		if (item.tabIndex == 109) {
			final GifFaceAdapter adapter = new GifFaceAdapter(context, position, item, this);
			GifList list = GifDataManager.getInstance().getRecentList();
			if (list != null) {
				ArrayList<GifItem> gifs = list.getItems();
				if (gifs != null && gifs.size() > 0) {
					gridView.setVisibility(View.VISIBLE);
					recently_toast.setVisibility(View.GONE);
					adapter.setItems(gifs);
				} else {
					gridView.setVisibility(View.GONE);
					recently_toast.setVisibility(View.VISIBLE);
				}
			}
			gridView.setAdapter(adapter);
		} else if (item.tabIndex == 111) {
			progressView.setVisibility(View.VISIBLE);
			ClassifyFaceAdapter adapter = new ClassifyFaceAdapter(context, position, item, this);
			gridView.setAdapter(adapter);
		} else if (item.tabIndex == 102) {
			progressView.setVisibility(View.VISIBLE);
			GifFaceAdapter adapter = new GifFaceAdapter(context, position, item, this);
			gridView.setAdapter(adapter);
		}
		return currentView;
	}

	private View createStickerPage(TabItem item) {
		if (DEBUG) {
			DebugLog.log("FaceViewPagerAdapter", "instantiateItem faceType=STICKER");
		}
		StickerLayout stickerLayout = (StickerLayout) LayoutInflater.from(context).inflate(R.layout.facekeyboard_gridview_layout, null);
		stickerLayout.showTab(item, this, callback);
		return stickerLayout;
	}

	/**
	 * Assigns the shared downloadLayout and stickerDownloadLayout fields, then restores the layout
	 * from any task already known under the key, so a rebuilt page shows the current progress.
	 */
	private View createCombinatePage() {
		View currentView;
		currentView = LayoutInflater.from(context).inflate(R.layout.emoji_puzzle_download_layout, null);
		downloadLayout = (FrameLayout) currentView.findViewById(R.id.download_layout);
		stickerDownloadLayout = (StickerDownloadLayout) currentView.findViewById(R.id.sticker_download_container);
		stickerDownloadLayout.setDownloadTask(downloadCallback);

		DownloadInfo taskInfo = downloadManager.getTaskInfo(FACE_COMBINATE_DOWNLOAD_KEY);
		if (taskInfo != null) {
			downloadLayout.setVisibility(View.VISIBLE);
			// Progress is downloaded over total as a percentage. Example: 512 of 2048 bytes gives
			// 0.25 × 100 = 25.
			int progress = (int) (taskInfo.getDownloadedSize() / (float) (taskInfo.getTotalSize()) * 100);
			stickerDownloadLayout.updateProgress(progress);
			if (!taskInfo.isDownloading()) {
				stickerDownloadLayout.setPaused(true);
			} else {
				stickerDownloadLayout.setPaused(false);
			}
		} else {
			downloadLayout.setVisibility(View.GONE);
		}

		ImageView banner = (ImageView) currentView.findViewById(R.id.banner);
		Drawable drawable = context.getResources().getDrawable(R.drawable.emoji_puzzle_banner);
		banner.setImageDrawable(drawable);
		// In landscape the banner is fitted to the keyboard height minus the tab strip and twice
		// the padding, keeping the drawable's aspect ratio. Example: a 600×200 drawable (ratio
		// 3.0) with 150 px available is measured within 450×150. If the resulting width is over
		// maxViewWidth, say 400, it is measured again within 400×133, and the width is recomputed
		// from the new measured height.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			KeyboardSize layout = ThemeScale.getKeyboardLayout(context);
			int viewHeight = layout.height - context.getResources().getDimensionPixelSize(R.dimen.tab_strip_height)
					- context.getResources().getDimensionPixelSize(R.dimen.facekeyboard_download_layout_padding) * 2;
			float scaleWH = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();

			banner.measure(View.MeasureSpec.makeMeasureSpec((int) (viewHeight * scaleWH), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.AT_MOST));

			viewHeight = banner.getMeasuredHeight();
			int viewWidth = (int) (viewHeight * scaleWH);

			int maxViewWidth = layout.width
					- context.getResources().getDimensionPixelSize(R.dimen.facekeyboard_download_layout_btn_witdh);
			if (viewWidth > maxViewWidth) {
				banner.measure(View.MeasureSpec.makeMeasureSpec(maxViewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec
						.makeMeasureSpec((int) (maxViewWidth / scaleWH), View.MeasureSpec.AT_MOST));
				viewHeight = banner.getMeasuredHeight();
				viewWidth = (int) (viewHeight * scaleWH);
			}

			banner.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight));
		}

		// Both buttons use this adapter's onClick, which tells them apart by view id.
		RippleView download = (RippleView) currentView.findViewById(R.id.conbine_download);
		download.setOnClickListener(this);
		RippleView cancel = (RippleView) currentView.findViewById(R.id.conbine_cancel);
		cancel.setOnClickListener(this);
		return currentView;
	}

	/**
	 * Only GIF tab 102 loads a trending page, from a URL resolved through PanelServer.
	 */
	public void loadTrendingGifs(TabItem item, int position) {
		if (TabType.GIF != item.tabType) {
			return;
		}
		if (item.tabIndex == 102) {
			String TRENDING_URL = PanelServer.resolve(context, "http://api.giphy.com/v1/gifs/trending?api_key=YOUR_GIPHY_API_KEY&limit=52");
			gifDataManager.loadPage(TRENDING_URL, this, position);
		}
	}

	/**
	 * Only GIF tab 111 loads the home collection.
	 */
	public void loadGifCollection(TabItem item, int position) {
		if (TabType.GIF != item.tabType) {
			return;
		}
		if (item.tabIndex == 111) {
			gifDataManager.loadHomeGifs(this, position);
		}
	}

	private void updateScrollBarVisibility(ListView listView) {
		if (listView != null) {
			// The scrollbar is hidden in the default layout mode and shown otherwise.
			boolean bShow = !ThemeSettings.isDefaultLayoutMode(context);
			listView.setVerticalScrollBarEnabled(bShow);
		}
	}

	/**
	 * The page is removed from the container but left in viewCache, so instantiateItem can add it
	 * again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null) {
			container.removeView((View) object);
		}
		if (DEBUG) {
			DebugLog.log("FaceViewPagerAdapter", "destroyItem position = " + position);
		}
	}

	public void setTabItems(List<TabItem> items) {
		// A null list is ignored, so the current tabs stay in place.
		if (items != null) {
			tabItems = items;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
        // The keyboard mode is reset before dispatch for every click, including ids that match no
        // case.
        callback.setKeyboardMode(-1);
		switch (id) {
		case R.id.emoji_download_btn:
			FaceKeyboardManager.ensurePreference(context, "com.nordelor.keyboard.plugin.emoji");
			StatisticsManager2.getInstance().logEvent("emoji_down");
			break;
		case R.id.conbine_download:
			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.theme_network_disconnet_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			downloadLayout.setVisibility(View.VISIBLE);
			// A task is started only when none exists under the key; otherwise this tap just shows
			// the layout. Unlike DownloadCallback.start, it never resumes a stopped task.
			if (downloadManager.getTaskInfo(FACE_COMBINATE_DOWNLOAD_KEY) == null) {
				stickerDownloadLayout.setPaused(true);
				downloadManager.startTask(FACE_COMBINATE_DOWNLOAD_KEY, PanelServer.resolve(context, "http://resource.cdn.example/soft/repository/app/10/zip/20180315/f96SnJFw.coolemoji"), zipDownloader.getDirectoryPath(),
				        "com.coolkeyboard.plugin.facecombination.funny" + zipDownloader.getSuffix(), downloadListener);
			}
			StatisticsManager2.getInstance().logEvent("emoji", "emoji_puzzle_down", "emoji_down", "com.coolkeyboard.plugin.facecombination.funny", 1);
			break;
		case R.id.conbine_cancel:
			// Records the cancel in preferences and then asks the callback to refresh the face
			// tabs.
			AppPreferences.getInstance().setCancelEmoji();
			if (callback != null) {
				callback.refreshFaceTab();
			}
			StatisticsManager2.getInstance().logEvent("emoji", "emoji_puzzle_down", "emoji_cancel", "com.coolkeyboard.plugin.facecombination.funny", 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(FaceConbinateDataItem conbinate) {
        // Chooses which text field of the item to send by the current app's package name. If the
        // chosen field is null, nothing is sent and there is no fallback to content. The first
        // package branch does not commit text; it writes the converted text back into the item and
        // hands the item to normalizeDataItem.
        callback.setKeyboardMode(-1);
		if (conbinate == null) {
			return;
		}
		if (conbinate.content == null) {
			return;
		}

		String appName = callback.getCurrentPackage();
		if (DEBUG) {
			DebugLog.log("FaceViewPagerAdapter", "onFaceCombinateClicked appName=" + appName);
		}
		if (appName.equals("com.tencent.mm")) {
			String mContentSoft = conbinate.mSoftbankContent;
			if (mContentSoft == null) {
				return;
			}
			mContentSoft = replaceSpaceTags(mContentSoft);
			conbinate.mSoftbankContent = mContentSoft;
			callback.normalizeDataItem(conbinate);
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "onFaceCombinateClicked mContentSoft=" + conbinate.mSoftbankContent);
			}
		} else if (appName.equals("jp.naver.line.android")) {
			String lineContent = conbinate.mLineContent;
			if (lineContent == null) {
				return;
			}
			lineContent = replaceSpaceTags(lineContent);
			InputConnectionUtils.commitText(callback.getInputConnection(), lineContent);
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "onFaceCombinateClicked mLineContent=" + lineContent);
			}
		} else if (appName.equals("com.whatsapp")) {
			String wspContent = conbinate.mWspContent;
			if (wspContent == null) {
				return;
			}
			wspContent = replaceSpaceTags(wspContent);
			InputConnectionUtils.commitText(callback.getInputConnection(), wspContent);
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "onFaceCombinateClicked wspContent=" + wspContent);
			}
		} else if (appName.equals("com.google.android.talk")) {
			// hangouts
			String hlContent = conbinate.mHlContent;
			if (hlContent == null) {
				return;
			}
			hlContent = replaceSpaceTags(hlContent);
			InputConnectionUtils.commitText(callback.getInputConnection(), hlContent);
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "onFaceCombinateClicked hlContent=" + hlContent);
			}
		} else if (appName.equals("com.facebook.orca")) {
			// facebook messenger
			String fmContent = conbinate.mFmContent;
			if (fmContent == null) {
				return;
			}
			fmContent = replaceSpaceTags(fmContent);
			InputConnectionUtils.commitText(callback.getInputConnection(), fmContent);
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "onFaceCombinateClicked fmContent=" + fmContent);
			}
		} else if (appName.equals("com.android.mms")) {
			String mmsContent = conbinate.mMmsContent;
			if (mmsContent == null) {
				return;
			}
			mmsContent = replaceSpaceTags(mmsContent);
			InputConnectionUtils.commitText(callback.getInputConnection(), mmsContent);
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "onFaceCombinateClicked mmsContent=" + mmsContent);
			}
		} else {
			String content = conbinate.content;
			if (content == null) {
				return;
			}
			content = replaceSpaceTags(content);
			InputConnectionUtils.commitText(callback.getInputConnection(), content);
			if (DEBUG) {
				DebugLog.log("FaceViewPagerAdapter", "onFaceCombinateClicked content=" + content);
			}
		}
	}

	private String replaceSpaceTags(String originalContent) {
		// Null input yields an empty string. "2sp;" must be replaced before "sp;", because the
		// reverse order would turn it into "2 ". Example: "a2sp;bsp;c" becomes "a  b c".
		if (originalContent == null) {
			return "";
		}
		String result = originalContent.replaceAll("2sp;", "  ");
		result = result.replaceAll("sp;", " ");
		return result;
	}

	public void onPageSelected(int position) {
	}

	public void onPageIdle(int position) {
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	/**
	 * Refreshes every page when the keyboard's total height differs from the value recorded at
	 * construction.
	 */
	public void refreshIfThemeChanged() {
		int newLevel = ThemeScale.getKeyboardLayout(context).totalHeight;
		if (themeKey != newLevel) {
			refreshData2();
		}
	}

	@Override
	public void onStickerClick(FaceStickerDataItem sticker, TabItem tabItem) {
		if (callback != null) {
			callback.sendSticker(sticker, tabItem);
		}
		GeneralStatistic.sendEmojiShare(2);
	}

	@Override
	public void onStickerLongPress(View anchor, Context context, int keyCode, boolean isLandscape) {
		if (callback != null) {
			callback.sendToView(anchor, context, keyCode, isLandscape);
		}
	}

	@Override
	public void onTouchReset() {
		if (callback != null) {
			callback.notifyInputChanged();
		}
	}

	@Override
	public void onShareClick() {
		if (callback != null) {
			callback.refreshStickerView();
		}
	}

	@Override
	public void onItemClick(GifItem item, TabItem tabItem, GifFaceAdapter.GifViewHolder holder, int position) {
		GifDataManager.getInstance().addRecent(item);
		if (callback != null) {
			callback.sendGif(item, tabItem, holder);
			GeneralStatistic.sendEmojiShare(3);
		}
	}

	@Override
	public void onClassifyClick(GifClassifyBean bean, TabItem tabItem) {
		if (callback != null) {
			callback.selectTab(bean);
		}
	}

	@Override
	public void onGifListLoaded(final ArrayList<GifItem> list, final boolean hasmore, final int position) {
		if (callback != null) {
			callback.onEmojiDataLoaded(list, hasmore, position);
		}
	}

	@Override
	public void onGifLoadError(final VolleyError error, final int position) {
		if (callback != null) {
			callback.onDataError(error, position);
		}
	}

	@Override
	public void onStoreListLoaded(ArrayList<GifClassifyBean> list, boolean hasmore, int position) {
		if (callback != null) {
			callback.onStoreDataLoaded(list, hasmore, position);
		}
	}

	@Override
	public void onStoreLoadError(VolleyError error, int position) {
		if (callback != null) {
			callback.onDataError(error, position);
		}

	}

}
