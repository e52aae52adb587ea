/*
 * Builds, once per process, a Volley request queue and a StoreDataManager, and forwards page,
 * banner and cache requests to that manager. init must run before any method that uses
 * dataManager, since that field is only created there. Item and banner clicks are routed by the
 * item's type value and the page they came from. A click can open a detail screen, switch a shop
 * page, or open an external market or browser link. Matching report methods send statistics
 * events, most of them tagged with the shared statPage string.
 */
package com.nordelor.keyboard.storeplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.shop.ShopFragmentNavigator;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StickerInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.data.HttpClientStack2;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.storeplugin.data.StoreDataManager;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.lezhuan.luckykeyboard.R;

import org.apache.http.client.params.HttpClientParams;

public class StorePluginManager {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed object
	 * to other threads.
	 */
	private volatile static StorePluginManager instance;

	/** 是否初始化 **/
	private boolean initialized = false;

	/**
	 * Null until init runs, so the delegating methods below need init to have been called first.
	 */
	private StoreDataManager dataManager;
	private Context context;
	/**
	 * The same queue is handed to dataManager and exposed through getRequestQueue, so all store
	 * traffic shares its two dispatcher threads.
	 */
	private RequestQueue requestQueue;
	/**
	 * Read as the page field by the report methods; clear resets it to null but leaves statSource
	 * as is.
	 */
	private String statPage = null;
	private String statSource = null;

	/**
	 * The outer null check skips locking once the instance exists, and the inner check stops two
	 * threads that both passed the outer one from creating two instances.
	 */
	public static StorePluginManager getInstance() {
		if (instance == null) {
			synchronized (StorePluginManager.class) {
				if (instance == null) {
					instance = new StorePluginManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Only the first call does any work, so the context given on that call is the one kept for the
	 * process.
	 */
	public void init(Context context) {
		if (initialized) {
			return;
		}

		// The application context is kept, so an Activity passed in is not held for the instance's
		// lifetime.
		this.context = context.getApplicationContext();

		// StoreConfig is set up before the queue and dataManager are built, and the queue must
		// exist before it is passed to StoreDataManager.
		StoreConfig.init(this.context);
		requestQueue = createRequestQueue(this.context);
		dataManager = new StoreDataManager(this.context, requestQueue);

		// Set only after every field is assigned, so a call that throws partway leaves the manager
		// uninitialized and allows a retry.
		initialized = true;
	}

	public void loadPageData(int pageId, int page, int count, ThemeResponseListener listener, int sourceType) {
		dataManager.loadPageData(pageId, page, count, listener, sourceType);
	}

	public void loadPageDataNoCache(int pageId, int page, int count, ThemeResponseListener listener, int sourceType) {
		dataManager.loadPageDataNoCache(pageId, page, count, listener, sourceType);
	}

	public void loadBanners(int bannerLocation, ThemeResponseListener<StoreItemBean> listener, int page, int pageType) {
		dataManager.loadBanners(bannerLocation, listener, page, pageType);
	}

	/**
	 * Requests page id 206, page 1, count 1, with sourceType 0, and reduces the reply to the first
	 * item's AppInfoBean; a null listener makes both callbacks return without doing anything.
	 */
	public void loadFeaturedApp(final ThemeResponseListener<AppInfoBean> listener) {
		loadPageData(206, 1, 1, new ThemeResponseListener<PluginPackageList>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener == null) {
					return;
				}
				listener.onErrorResponse(error);
			}

			@Override
			public void onResponse(PluginPackageList response) {
				if (listener == null) {
					return;
				}
				// A missing response, a missing main category, or an empty first slot all reach
				// the listener as onResponse(null) rather than as an error.
				if (response == null || response.getCategory(response.getMainCategoryId()) == null) {
					listener.onResponse(null);
				} else {
					PluginCategory infoList = response.getCategory(response.getMainCategoryId());
					if (infoList.getItem(0) == null) {
						listener.onResponse(null);
						return;
					}
					listener.onResponse(infoList.getItem(0).getAppInfo());
				}
			}

		}, 0);
	}

	@SuppressLint("NewApi")
	private RequestQueue createRequestQueue(Context context) {
		/**
		 * 使用自定义HttpClient作为参数，执行重定向功能
		 */
		String defaultUserAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// For package "a.b" with versionCode 7 the agent becomes "a.b/7"; if the package
			// lookup throws, "volley/0" is kept.
			defaultUserAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		AndroidHttpClient httpclient = AndroidHttpClient.newInstance(defaultUserAgent);
		HttpClientParams.setRedirecting(httpclient.getParams(), true);

		HttpClientStack2 stack = new HttpClientStack2(httpclient);
		Network network = new BasicNetwork(stack);
		// NoCache means Volley itself stores nothing, and the third argument sets two network
		// dispatcher threads; queue.start is needed before added requests are dispatched.
		RequestQueue queue = new RequestQueue(new NoCache(), network, 2);
		queue.start();

		return queue;
	}

	/**
	 * 判断网络数据是否已经存在本地缓存
	 * 
	 * @param url
	 *            网络数据完整url
	 */
	public boolean isCached(String url) {
		return dataManager.isCached(url);
	}

	/**
	 * 获取url对应网络数据缓存，解析后的对象类型
	 */
	public PluginCategory getAppInfoList(String url) {
		return dataManager.getAppInfoList(url);
	}

	/**
	 * 获取url对应网络数据缓存，解析后的对象类型
	 */
	public PluginPackageList getResponse(String url) {
		return dataManager.getResponse(url);
	}

	public void setCacheFlag(String url, boolean flag) {
		dataManager.setCacheFlag(url, flag);
	}

	/**
	 * Drops the page tag before clearing dataManager, so reports sent afterwards carry a null page
	 * until setStatPage is called again.
	 */
	public void clear() {
		statPage = null;
		dataManager.clear();
	}

	/**
	 * 网络数据已经缓存到本地
	 */
	public boolean isReady(String url) {
		return dataManager.isReady(url);
	}

	/**
	 * Null item or context does nothing, and type values not handled by the switch are ignored.
	 */
	public void handleItemClick(Context context, StoreItemBean itemdata, int fromPage, int itemPosition) {
		if (itemdata == null || context == null) {
			return;
		}
		int type = itemdata.getType();
		switch (type) {
		case 4:
			AppInfoBean appInfo = itemdata.getAppInfo();
			if (appInfo == null || appInfo.getPackageName() == null) {
				return;
			}
			// Pages 0 and 6 show the in-app detail screen with shop type 100; any other page sends
			// the user to the item's download link.
			if (fromPage == 0 || fromPage == 6) {
				Intent intent = new Intent(context, LocalAppDetailActivity.class);
				intent.putExtra("theme_detail_app_info_bean_key", itemdata.getAppInfo());
				intent.putExtra("theme_detail_item_position", itemPosition);
				intent.putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 100);
				context.startActivity(intent);
			} else {
				openGooglePlay(context, appInfo.getDownType(), appInfo.getDownUrl(), type);
			}
			break;
		case 8:
			AppInfoBean artInfo = itemdata.getAppInfo();
			if (artInfo == null || artInfo.getPackageName() == null) {
				return;
			}
			if (fromPage == 0 || fromPage == 6) {
				Intent intent = new Intent(context, LocalAppDetailActivity.class);
				intent.putExtra("theme_detail_app_info_bean_key", itemdata.getAppInfo());
				intent.putExtra("theme_detail_item_position", itemPosition);
				intent.putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 100);
				context.startActivity(intent);
			} else {
				openGooglePlay(context, artInfo.getDownType(), artInfo.getDownUrl(), type);
			}
			break;
		case 1:
		case 2:
			// Types 1 and 2 only act when the context is a LocalAppDetailActivity whose navigator
			// is non-null, switching to the module's page.
			if (context instanceof LocalAppDetailActivity) {
				ShopFragmentNavigator navigation = ((LocalAppDetailActivity) context).getShopController();
				if (navigation != null) {
					navigation.showPageByTag(itemdata.getModuleInfo().getModuleName(), itemdata.getModuleInfo().getModuleId(), false);
				}
			}
			break;
		case 3:
			AppInfoBean googleInfo = itemdata.getAppInfo();
			if (googleInfo == null || googleInfo.getPackageName() == null) {
				return;
			}
			openGooglePlay(context, googleInfo.getDownType(), googleInfo.getDownUrl(), type);
			break;
		case 12:
			// The sticker detail screen opens even when getStickerInfo is null; only the statistic
			// call is skipped in that case.
			Intent intent = new Intent(context, LocalAppDetailActivity.class);
			intent.putExtra("extra_sticker_detail_info_bean", itemdata.getStickerInfo());
			intent.putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 102);
			context.startActivity(intent);
			if (itemdata.getStickerInfo() != null) {
				ThemeStatistic.sendStickerAction(itemdata.getStickerInfo().getPkgName());
			}
			break;
		}
	}

	/**
	 * downType 3 opens the market and 2 opens a browser; any other value does nothing.
	 */
	public static void openStore(Context context, int downType, String downUrl) {
		if (downType == 3) {// Google
			NetworkUtils.openInMarket(context, downUrl);
		} else if (downType == 2) {// H5
			NetworkUtils.openInBrowser(context, downUrl);
		}
	}

	/**
	 * A null or empty URL returns quietly with no toast; any other path that fails to open
	 * something ends with the no-Play tip toast.
	 */
	public static void openGooglePlay(Context context, int downType, String downUrl, int itemType) {
		if (TextUtils.isEmpty(downUrl)) {
			return;
		}
		boolean ret = false;
		if (itemType == 3) {
			// For item type 3, only Play web URLs or market URLs are tried in the Play app, and
			// only when the Play app is installed.
			if ((downUrl.startsWith("https://play.google.com") || downUrl.startsWith("http://play.google.com") || (downUrl.startsWith("market://")))
					&& AppUtil.isGooglePlayInstalled(context)) {
				ret = AppUtil.openInGooglePlay(context, downUrl);
				if (!ret && downUrl.startsWith("market:/")) {
					downUrl = downUrl.replace("market:/", "https://play.google.com/store/apps");
				}
			}
			if (!ret) {
				ret = AppUtil.openInBrowser(context, downUrl);
			}
		} else if (itemType == 4) {
			// For item type 4, only downType 3 tries the market first; other download types go
			// straight to the browser.
			if (downType == 3) {// Google
				ret = NetworkUtils.openInMarket(context, downUrl);
				if (!ret && downUrl.startsWith("market:/")) {
					downUrl = downUrl.replace("market:/", "https://play.google.com/store/apps");
				}
			}
			if (!ret) {
				ret = NetworkUtils.openInBrowser(context, downUrl);
			}
		}
		if (!ret) {
			Toast.makeText(context, context.getString(R.string.no_google_play_tip), Toast.LENGTH_SHORT).show();
		}
	}

	public String getStatPage() {
		return statPage;
	}

	public void setStatPage(String statPage) {
		this.statPage = statPage;
	}

	public String getStatSource() {
		return statSource;
	}

	public void setStatSource(String statSource) {
		this.statSource = statSource;
	}

	/**
	 * Only items with resourceType 1 produce the "a000" event.
	 */
	private void reportAppClick(AppInfoBean data, int position) {
		if (data.getResourceType() == 1) {
			reportEventWithPosition("a000", String.valueOf(data.getMapId()), position);
		}
	}

	/**
	 * Sends statistics for a list item click, mirroring handleItemClick's routing by item type and
	 * page id.
	 */
	public void reportItemClick(int position, int pageId, StoreItemBean item) {
		if (item == null) {
			return;
		}
		int resourceType = item.getType();

		switch (resourceType) {
		case 3:
			AppInfoBean data = item.getAppInfo();
			if (data == null || data.getPackageName() == null) {
				return;
			}
			reportAppClick(data, position);
			reportAppEvent(data, position, "b000");
			break;

		case 1:
		case 2:
			reportEventWithPosition("c000_cg", String.valueOf(item.getModuleInfo().getModuleId()), position);
			break;
		case 4:
		case 8:
			AppInfoBean obj = item.getAppInfo();
			if (obj == null || obj.getPackageName() == null) {
				return;
			}
			// Pages 0 and 6 send a theme action instead of position events, matching the
			// detail-screen branch in handleItemClick.
			if (pageId != 0 && pageId != 6) {
				if (pageId == 5) {
					reportEventWithPosition("a003", String.valueOf(obj.getMapId()), position);
					reportAppEvent(obj, position, "b000");
				} else if (pageId == 2) {
					// reportYmlClick reads getAppInfo without a check; the check above on obj,
					// which is item.getAppInfo(), already holds here.
					reportYmlClick(position, item);
					reportEventWithPosition("c000", String.valueOf(obj.getMapId()), position);
				} else if (pageId == 9) {
					reportEventWithPosition("c000", String.valueOf(obj.getMapId()), position);
					reportAppEvent(obj, position, "b000");
				} else if (pageId == 10) {
					reportYmlClick(position, item);
					reportEventWithPosition("c000", String.valueOf(obj.getMapId()), position);
					reportAppEvent(obj, position, "b000");
				} else if (pageId == 11) {
					reportEventWithPosition("c000", String.valueOf(obj.getMapId()), position);
				} else {
					reportAppClick(obj, position);
					reportAppEvent(obj, position, "b000");
				}
			} else {
				ThemeStatistic.sendThemeAction(obj.getPackageName());
			}
			break;

		case 12:
			StickerInfoBean sticker = item.getStickerInfo();
			if (sticker == null || TextUtils.isEmpty(sticker.getPkgName())) {
				return;
			}
			// On page 12 the sticker's package name is the label; elsewhere its mapId is.
			if (pageId == 12) {
				reportEventWithPosition("a000", sticker.getPkgName(), position);
			} else {
				reportEventWithPosition("c000", String.valueOf(sticker.getMapId()), position);
			}
			break;
		}
	}

	public void reportBannerClick(StoreItemBean data, int postion, int fromPage) {
		if (data == null) {
			return;
		}
		switch (data.getType()) {
		case 4:
			AppInfoBean appInfo = data.getAppInfo();
			if (appInfo == null || appInfo.getPackageName() == null) {
				return;
			}
			// Both branches send the same banner_click event; pages other than 0 and 6 also call
			// reportAppEvent with "banner_b000".
			if (fromPage == 0 || fromPage == 6) {
				reportEventWithPosition("banner_click", String.valueOf(appInfo.getMapId()), postion);
			} else {
				reportEventWithPosition("banner_click", String.valueOf(appInfo.getMapId()), postion);
				reportAppEvent(appInfo, postion, "banner_b000");
			}
			break;
		case 1:
		case 2:
			reportEventWithPosition("banner_click", String.valueOf(data.getModuleInfo().getModuleId()), postion);
			break;
		case 3:
			AppInfoBean appInfoBean = data.getAppInfo();
			if (appInfoBean == null || appInfoBean.getPackageName() == null) {
				return;
			}
			reportEventWithPosition("banner_click", String.valueOf(appInfoBean.getMapId()), postion);
			reportAppEvent(appInfoBean, postion, "banner_b000");
			break;
		}
	}

	public void reportAppEvent(AppInfoBean appInfo, int position, String event) {

	}

	/**
	 * These overloads fill missing arguments with "-1"; the Page, Position and Full variants pass
	 * getStatPage as the event.
	 */
	public void reportEvent(String action, String label, String event) {
		StatisticsReporter.report(action, label, event);
	}

	public void reportEventWithExtra(String action, String label, String event, String extraData) {
		StatisticsReporter.report(action, label, event, "-1", extraData);
	}

	public void reportEventWithIndex(String action, String label, String event, int index) {
		StatisticsReporter.report(action, label, event, index, "-1");
	}

	public void reportEventWithPage(String action, String label) {
		StatisticsReporter.report(action, label, getStatPage());
	}

	public void reportEventWithPosition(String action, String label, int position) {
		StatisticsReporter.report(action, label, getStatPage(), position, "-1");
	}

	/**
	 * Always uses action "a003" and position -1, and passes the type as a decimal string.
	 */
	public void reportEventWithType(String label, int type, String event) {
		StatisticsReporter.report("a003", label, -1, getStatPage(), "" + type, event);
	}

	/**
	 * @param extra
	 *            期待是一个说明文本
	 */
	public void reportEventFull(String action, String label, int position, String extra) {
		StatisticsReporter.report(action, label, getStatPage(), position, extra);
	}

	private static String cacheDir;

	/**
	 * 网络缓存路径
	 */
	public static String getCacheDir() {
		// Built on the first call and reused; an empty or null value is rebuilt from
		// SoundStorePaths.Dirs.ROOT.
		if (TextUtils.isEmpty(cacheDir)) {
			cacheDir = SoundStorePaths.Dirs.ROOT + "/cache/dir/";
		}
		return cacheDir;
	}

	/**
	 * 
	 * 如果URL不在缓存里，则下载并缓存到本地。如果URL已经缓存，则什么也不做。
	 * 
	 * @param url
	 *            数据接口的url
	 */
	public void cacheIfAbsent(String url) {
		// Checks the dataManager cache first so that a cached URL triggers no second network
		// fetch.
		if (dataManager.isCached(url)) {
			return;
		}
		dataManager.fetchAndCache(url);
	}

	public void reportYmlClick(int position, StoreItemBean data) {
		int mapId = data.getAppInfo().getMapId();
		// A positive mapId such as 15 gives the label "15"; zero or negative falls back to the
		// package name, with fixed event "27" and the position as index.
		reportEventWithIndex("c000_yml", (mapId > 0 ? "" + mapId : data.getAppInfo().getPackageName()), "27", position);
	}
	
	/**
	 * Returns null until init has run.
	 */
	public RequestQueue getRequestQueue(){
		return requestQueue;
	}

}
