/*
 * Serves as the shared base for the keyboard's language-list settings screens. It keeps list items
 * with their download states, sorts languages and starts language-pack downloads. A download click
 * either opens a confirm dialog that sends the user to a store or web page for a package, or hands
 * a zip config to DownloadLanguageService through startDownloadService. Three receivers are
 * registered in onCreate and unregistered in onDestroy. They report package install and removal,
 * download progress and language-file events, update downloadInfo.state of matching items in
 * displayItems and redraw the visible rows of languageListView. displayItems, languageListView and
 * itemAdapter must be ready before isLoaded is set true.
 */
package com.nordelor.keyboard.preferences;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.common.util.ContextUtils;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.input.helper.HandWriteUtils;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardConstants;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadConfigFactory;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadLanguageService;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadStateManager;
import com.nordelor.keyboard.language.downloadzip.controller.LanguageConfigHelper;
import com.nordelor.keyboard.language.downloadzip.controller.LanguageDownloadChecker;
import com.nordelor.keyboard.preferences.dialog.ConfirmDialog;
import com.nordelor.keyboard.preferences.dialog.DialogFactory;
import com.nordelor.keyboard.preferences.view.LanguageListAdapter;
import com.nordelor.keyboard.preferences.view.LanguageListAdapter.LanguageItem;
import com.nordelor.keyboard.preferences.view.LanguageListAdapter2;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the adapter's download-action listener, so list rows report their download button
 * presses to onDownloadButtonClick.
 */
public class PreferenceLanguageSettingBaseActivity extends
		PreferenceNewActivity implements LanguageListAdapter.OnDownloadActionListener {

	/**
	 * Pixel height of one list row, read in onCreate; setListViewHeight multiplies it by the row
	 * count.
	 */
	private int itemHeight;
	
	protected ListView topListView;
	protected ListView languageListView;
	protected ListView bottomListView;
	
	protected View headerView;
	protected View footerView;

	protected LanguageListAdapter2 settingView;
	protected LanguageListAdapter itemAdapter;
	protected LanguageListAdapter secondaryAdapter;

	protected List<LanguageListAdapter.LanguageItem> allItems;

	/**
	 * 当前正在显示的对象列表
	 */
	protected ArrayList<LanguageListAdapter.LanguageItem> displayItems;

	protected ArrayList<LanguageListAdapter.LanguageItem> pendingItems;
	
	/**
	 * Package names queued when an item flagged added loses its package; an add event for the same
	 * name removes every copy, so duplicates do no harm.
	 */
	public ArrayList<String> pendingPackages = new ArrayList<String>();
	
	private BroadcastReceiver languageDirReceiver;

	protected PackageReceiver packageReceiver;
	
	private ZipDownloadReceiver zipReceiver;
	
	protected ConfirmDialog confirmDialog;
	
	/**
	 * Set when a confirm dialog opens and cleared by its positive button or its dismissal;
	 * onDownloadButtonClick ignores clicks while it is true.
	 */
	private Boolean dialogShowing = false;

	protected List<String> selectedLanguages = new ArrayList<String>();

	protected List<String> recommendedLanguages = new ArrayList<String>();

	protected List<String> downloadedLanguages = new ArrayList<String>();
	
	/**
	 * onCreate sets it true; while it stays true, onDownloadButtonClick starts zip downloads
	 * without asking DownloadStateManager.
	 */
	protected boolean firstRun = true;
	
	/**
	 * True between onResume and onStop; the language-dir receiver drops event type 128 while it is
	 * true.
	 */
	private boolean isVisible = true;
	
	/**
	 * The receivers skip every list update until this is true, though PackageReceiver's
	 * handwriting branch runs before that check.
	 */
	protected boolean isLoaded = false;

	/**
	 * 当前activity是否已销毁
	 */
	protected boolean isDestroyed = false;

	/**
	 * Sent as a string with every statistics event and to the download service, and saved with
	 * downloading languages.
	 */
	protected int entranceId = 0;

	/**
	 * Its config is loaded on a background thread in onCreate, it supplies zip URL and version per
	 * local language to startDownload, and onDestroy releases it.
	 */
	protected LanguageConfigHelper downloadController = new LanguageConfigHelper();

	/**
	 * 主线程Handler
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Routes every message to handleHandlerMessage, which is empty here; onDestroy drops
			// pending messages and nulls this field.
			handleHandlerMessage(msg);
		}
	};

	/**
	 * Native names of right-to-left languages, filled once by the static block below.
	 */
	protected static List<String> rtlLanguages = new ArrayList<String>();

	static {
		rtlLanguages.add("עברית");     		// Hebrew
		rtlLanguages.add("اردو");			// Urdu
		rtlLanguages.add("العربية");   		// Arabic
		rtlLanguages.add("فارسی");			// Persian
	}

	/**
	 * Picks the dialog wording: dictionary text when isDicDownload, install text when the item's
	 * title equals the handwriting entry, otherwise download text with lingualName inserted. The
	 * item must be non-null when isDicDownload is false, since its title is read. languagePackName
	 * becomes the statistics and save key.
	 */
	public void promptDownload(LanguageListAdapter.LanguageItem item, Activity parent, String lingualName,
								 String marketUrl,String webUrl,boolean isDicDownload,boolean finishParent,String languagePackName) {
		if(isDicDownload){
			showConfirmDialog(item, marketUrl, webUrl,
					getString(R.string.DownloaddicMessage), getString(R.string.dic_download_Title), parent, finishParent,isDicDownload,languagePackName);
		}else{
			if("中文（手写）".equals(item.title)){
				showConfirmDialog(item, marketUrl, webUrl,
						getString(R.string.mustInstallMessage, lingualName), getString(R.string.mustInstallTitle), parent, finishParent,isDicDownload,languagePackName);
			}else{
				showConfirmDialog(item, marketUrl, webUrl,
						getString(R.string.mustDownloadMessage, lingualName), getString(R.string.mustDownloadTitle), parent, finishParent,isDicDownload,languagePackName);
			}
		}

	}

	/**
	 * recordDownload controls both the statistics events and saving the package names in langs on
	 * confirm. No dialog is shown once the activity is finishing.
	 */
	private void showConfirmDialog(final LanguageItem item, final String marketUrl, final String webUrl,
			String message, String title, final Activity activity,
			final boolean finishParent,final boolean recordDownload, final String langs) {
		
		if(isFinishing())
			return;
		
		if(recordDownload){
			StatisticsManager2.getInstance().track("uselang_win", "f_language_mix",langs,String.valueOf(entranceId));
		}
		
		confirmDialog = (ConfirmDialog) DialogFactory
				.create(this, 7);

		dialogShowing = true;
		// The dialog is shown before its texts and buttons are set, so the calls below change an
		// already open dialog.
		confirmDialog.show();
		confirmDialog.setTitleText(title);
		confirmDialog.setContentText(message);

		confirmDialog.setPositiveButton(null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirm with recording, each comma-separated name in langs is saved with the
				// current time and entranceId through saveDownloadingLanguages.
				if(recordDownload){
					StatisticsManager2.getInstance().track("uselang_sure", "f_language_mix", langs,String.valueOf(entranceId));
					
					saveDownloadingLanguages(langs, activity, entranceId);
				}
				
				if(null != item){
					// The item returns to state 0 before the user leaves for the store page; a
					// null item is skipped.
					item.downloadInfo.state = 0;
				}
				HandWriteUtils.prepareHandwritePlugin();
				// The pack is fetched from the store app, or its web page when the store is missing.
				if (!AppUtil.openInGooglePlay(activity, marketUrl)) AppUtil.openInBrowser(activity, webUrl);
				// Cleared here too, so onDownloadButtonClick accepts clicks again right after the
				// confirm.
				dialogShowing = false;
			}
		});

		confirmDialog.setNegativeButton(null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(recordDownload){
					StatisticsManager2.getInstance().track("uselang_cancel", "f_language_mix", langs,String.valueOf(entranceId));
				}
			}
		});

		// Whenever the dialog goes away, the flag is reset, and finishParent closes the activity
		// that was passed in.
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
				if (finishParent) {
					activity.finish();
				}
			}
		});
	}
	
	/**
	 * 用户点击语言Managen里面的下载按钮.
	 */
	protected void onDownloadClick(LanguageListAdapter.LanguageItem item, final View view) {
		// Only states 0 and 4 start anything. Unlike onDownloadButtonClick, there is no check for
		// an open dialog or DownloadStateManager here; once the extra package is found the zip
		// download always starts.
		if(item.downloadInfo.state == 0 
				||item.downloadInfo.state == 4) {
			// Without the extra package the user is sent to its store page instead; finishParent
			// is false, so this screen stays open.
			if(!item.language.isPackageFound()) {
				String det = "market://details?id=" + item.language.getExtraPackageName();
				String web = "https://play.google.com/store/"
						+ "apps/details?id=" + item.language.getExtraPackageName();
				promptDownload(item, this, getString(R.string.type_handwrite), det, web, false, false,
						item.language.getExtraPackageName());
			}

			else {
				String langPack = item.language.getLangPackPackageName();
				startDownload(this, false, langPack, true, itemAdapter, view, item);
			}
		}
	}

	public void startDownload(Activity activity,
			boolean isNeedUpdateDisplayItems, String langs, boolean showDownloadListState, final LanguageListAdapter adapter, final View view, final LanguageListAdapter.LanguageItem item) {
		// Builds one download config for the pack's local language, with zip URL and version from
		// downloadController and the key from the item's configKey. The item's level is set to
		// that version before the service starts, so the item and its language pack context must
		// be non-null.
		String localLang = item.language.getPackContext().getLocalLang();
		String zipUrl = downloadController.getZipUrl(localLang);
		int langVersion = downloadController.getZipVersion(localLang);
		String lang = item.downloadInfo.configKey;
		item.setLevel(langVersion);
		startDownloadService(activity, isNeedUpdateDisplayItems,
				new DownloadConfigFactory[] {DownloadConfigFactory.create(zipUrl, localLang, langVersion, lang)},
				langs, showDownloadListState, adapter, view, item);
	}

	/**
	 * 打开下载服务
	 */
	public void startDownloadService(Activity activity,
			boolean isNeedUpdateDisplayItems, DownloadConfigFactory[] downloadConfigMessArr, String langs,
			final boolean showDownloadListState, final LanguageListAdapter adapter, final View view, final LanguageListAdapter.LanguageItem item) {
		// Nothing happens once the activity is finishing or when the config array is null or
		// empty.
		if(isFinishing())
			return;

		if (downloadConfigMessArr != null && downloadConfigMessArr.length > 0) {

			// With no network, a toast is shown and one statistics event is recorded per non-empty
			// config; the method then returns without changing any item state.
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				// 网络关闭提示框
				Toast.makeText(activity,
						activity.getString(R.string.keyboard_check_version_fail),
						Toast.LENGTH_SHORT).show();
				
				for (DownloadConfigFactory downloadConfig : downloadConfigMessArr) {
					if(downloadConfig != null && !downloadConfig.isEmpty()){
						StatisticsManager2.getInstance().trackWithValue("uselang_nonet", "f_language_zip",downloadConfig.getPackageName(),String.valueOf(entranceId), String.valueOf(downloadConfig.getVersion()));
					}
				}
				
				return;
			}

			// When list state should change, an item already in state 1 aborts the whole request;
			// otherwise it moves to state 2 and its row shows the paused look before the service
			// starts.
			if (showDownloadListState && item != null && adapter != null) {
				if(item.downloadInfo.state == 1){
					return;
				}
				item.downloadInfo.state = 2;
				adapter.showPaused(view);
			}
			
			// Every displayed item whose configKey matches a non-empty config moves to state 2.
			// Null items, the handwriting package and items in state 1 are skipped, and the inner
			// loop stops at the first match.
			if(isNeedUpdateDisplayItems){
				for (LanguageItem tmpNode : displayItems) {
					if (tmpNode == null) {
						continue;
					}
					
					if(TextUtils.equals(tmpNode.language.getExtraPackageName(), KeyboardConstants.HandwritePackageInfo.PACKAGE_NAME)){
						continue;
					}
					
					if(tmpNode.downloadInfo.state == 1){
						continue;
					}
					
					for (DownloadConfigFactory downloadConfig : downloadConfigMessArr) {
						if(null == downloadConfig ||downloadConfig.isEmpty()){
							continue;
						}
						
						if(TextUtils.equals(downloadConfig.getConfigKey(), tmpNode.downloadInfo.configKey)){
							tmpNode.downloadInfo.state = 2;
							break;
						}
					}
				}
			}
			
			// Each non-empty config is serialized with toString, and no service starts if none
			// remain. For example, the configs [a, null, empty] yield a one-element array.
			LinkedList<String> list = new LinkedList<String>();
			for(int k = 0; k < downloadConfigMessArr.length; k++){
				if(downloadConfigMessArr[k] != null && !downloadConfigMessArr[k].isEmpty()) {
					list.add(downloadConfigMessArr[k].toString());
				}
			}
			
			if(list.size() <= 0)
				return;
				
			String[] arr = new String[list.size()];
			for(int k = 0; k < list.size(); k++){
				arr[k] = list.get(k);
			}
			
			// Sends type 3 with the serialized configs and entranceId; ZipDownloadReceiver listens
			// on this same action string for the service's replies.
			Intent intent = new Intent(activity, DownloadLanguageService.class);
			intent.setAction("keyboard_language_download_broadcast_action");
			intent.putExtra("type", 3);
			intent.putExtra("entrance_id", String.valueOf(entranceId));
			
			intent.putExtra("download_config_mess", arr);
			ContextUtils.startService(activity, intent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtil.init(this);
		itemHeight = getResources().getDimensionPixelOffset(R.dimen.preference_setting_item_height);
		
		// firstRun is set true just before the check below, so the background config load always
		// runs on creation.
		firstRun = true;
		// onDestroy unregisters all three receivers, so these registrations must stay paired with
		// it; unregisterReceiver throws for a receiver that was never registered.
		this.registerZipReceiver();
		this.registerLanguageDirReceiver();
		
		// The PackageReceiver constructor registers itself for package add and remove broadcasts.
		packageReceiver = new PackageReceiver();

		if (firstRun) {
			// Loads the download config off the main thread; startDownload later reads zip URLs
			// and versions from this same controller.
			ThreadManager.postToHandlerThread(new Runnable() {

				@Override
				public void run() {
					if (null != downloadController) {
						downloadController.loadConfig(true);
					}
				}
			});
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		isVisible = false;
	}

	/**
	 * 注册下载广播
	 */
	private void registerZipReceiver() {
		zipReceiver = new ZipDownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("keyboard_language_download_broadcast_action");
		// The filter takes the download action plus this app's package name as a category.
		filter.addCategory(getPackageName());
		registerReceiver(zipReceiver, filter);
	}
	
	private void registerLanguageDirReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_notifi_language_dir_or_deletee_zip");
		languageDirReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (null == intent) {
					return;
				}
				// A missing delete_event counts as 512, and event 128 is dropped while the screen
				// is visible. Events 512, 64 and 128 are handled only when isLoaded is true and
				// the file name starts with FTData.
				int eventType = intent.getIntExtra("delete_event", 512);
				if(eventType == 128 && isVisible){
					return;
				}
				String langFileName = intent.getStringExtra("language_file_name");
				if((eventType == 512
						|| eventType == 64
						|| eventType == 128)
						&& isLoaded
						&& null != langFileName && langFileName.startsWith("FTData")) {
					
					//更新控件
					for (LanguageListAdapter.LanguageItem tmpNode : displayItems) {
						if (tmpNode == null) {
							continue;
						}

						KeyboardLanguage langObj = tmpNode.language;
						if (langObj == null) {
							continue;
						}

						String lang_pkg = langObj.getLangPackPackageName();
						// The part of the file name after the FTData prefix is mapped to a pack
						// package name, then compared with each item's pack and extra package
						// names.
						String lang_pkg2 = KeyboardStateManager.getLangPackPackageName(langFileName.substring("FTData".length()));
						
						String extra_pkg = langObj.getExtraPackageName();
						
						if (lang_pkg2.equals(lang_pkg) || lang_pkg2.equals(extra_pkg)) {
							
							// If the matching item's pack package is still installed, the receiver
							// returns at once, so later items and the visible rows stay as they
							// were. Otherwise the item is updated as if its package had been
							// removed.
							if (AppUtil.isPackageInstalled(getApplicationContext(), lang_pkg)) {
								return;
							}
							else{
								updateItemState(Intent.ACTION_PACKAGE_REMOVED, lang_pkg2, tmpNode, lang_pkg, extra_pkg);
							}
						}
					}

					// Only rows on screen are redrawn: getChildAt counts from the first visible
					// row, each row carries its item as a view tag, and rows in state 0 or 1 are
					// rebound through updateItemView.
					int startIndex = languageListView.getFirstVisiblePosition();
					int endIndex = languageListView.getLastVisiblePosition();
					for (int i = 0; i <= endIndex - startIndex + 1; i++) {
						View view = languageListView.getChildAt(i);
						if (null != view) {
							LanguageListAdapter.LanguageItem tag = (LanguageListAdapter.LanguageItem) view.getTag(R.integer.KEY_VIEW_DOWNLOAD_TAG);
							if (null != tag &&  (
									1 == tag.downloadInfo.state
									|| 0 == tag.downloadInfo.state )) {
								itemAdapter.updateItemView(view, tag);
							}
						}
					}
				}
			}
		};
		registerReceiver(languageDirReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		
		// Hides the soft keyboard on entry unless the window already asks for a specific
		// soft-input state.
		if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
	
	public Boolean isDialogShowing(){
		return dialogShowing;
	}
	
	/**
	 * Any action other than ACTION_PACKAGE_ADDED counts as a removal. pkg sets the dictionary flag
	 * when it equals lang_pkg and the found flag when it equals extra_pkg. The state then becomes
	 * 1 only when both flags hold, else 0; for example, a dictionary without the extra package
	 * gives 0.
	 */
	protected void updateItemState(String action, String pkg, final LanguageItem tmpNode,
			String lang_pkg, String extra_pkg){
		
		if(null == tmpNode)
			return;
		
		final KeyboardLanguage langObj = tmpNode.language;
		if(null == langObj)
			return;
		
		if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
			
			// The iterator removes every copy of pkg from the list without a
			// ConcurrentModificationException.
			if(pendingPackages.contains(pkg)) {
				Iterator<String> it = pendingPackages.iterator();
				while(it.hasNext()){
					String p = it.next();
					if(pkg.equals(p)){
						it.remove();
					}
				}
			}
			
			if(!langObj.getPackContext().isHasDict() && pkg.equals(lang_pkg)){
				langObj.getPackContext().setHasDict(true);
			}
			
			if(!langObj.isPackageFound() && TextUtils.equals(extra_pkg, pkg)){
				langObj.packageFound = true;
			}
		}
		else{
			// Only items flagged added queue the removed package name for a later add event.
			if(tmpNode.added)
				pendingPackages.add(pkg);
			
			if(langObj.getPackContext().isHasDict() && pkg.equals(lang_pkg)){
				langObj.getPackContext().setHasDict(false);
			}
			
			if(langObj.isPackageFound() && pkg.equals(extra_pkg)){
				langObj.packageFound = false;
			}
		}
		
		if(langObj.packageFound && langObj.getPackContext().isHasDict()){
			tmpNode.downloadInfo.state = 1;
		}else{
			tmpNode.downloadInfo.state = 0;
		}
		
	}

	/**
	 * 对键盘语言列表排序
	 */
	public void sortLanguages(ArrayList<KeyboardLanguage> keyboards, final Context context){
		
		// Sorts keyboards in place; null or empty input is left untouched.
		if(keyboards == null || keyboards.isEmpty()){
			return ;
		}
		
		final HashMap<String, Locale> installedLangs = new HashMap<String, Locale>();
		
		final Locale sysLocale = context.getResources().getConfiguration().locale;
		// my language list
		String[] list = KeyboardTypeManager.getSelectedKeyboards(context);
		
		// recommend language list
		String[] recommendedLanguages = KeyboardTypeManager.getRecommendedLanguages(getApplicationContext());
		// A null recommended list is treated as empty.
		int len = recommendedLanguages == null ? 0 : recommendedLanguages.length;
		
		
		final ArrayList<String> myArrayList = new ArrayList<String>();
		final ArrayList<String> reList = new ArrayList<String>();
		
		for(int i=0; i< list.length; i++){
			myArrayList.add(list[i]);
		}
		
		for(int i=0; i<len;i++){
			reList.add(recommendedLanguages[i]);
		}

		// For each selected sub-keyboard name, the first keyboard that contains it adds its
		// language key; the comparator only tests these keys.
		for(String subKbs : myArrayList){
			for(KeyboardLanguage kl : keyboards){
				if(kl.subKeyboardNames.contains(subKbs)){
					String key = getLanguageKey(kl);
					installedLangs.put(key, kl.getLocale());
					break;
				}
			}
		}

		try{
			// Requests the legacy merge sort before sorting. Any exception from the sort is
			// printed, and the list keeps whatever order the sort left.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(keyboards, new Comparator() {
				@Override
				public int compare(Object object1, Object object2) {
					return compareLanguages(
							(KeyboardLanguage) object1,
							(KeyboardLanguage) object2);
				}

				// Order of rules: selected keyboards first, then recommended ones, then those
				// matching the system locale, then those whose language key is in installedLangs,
				// with compareNames deciding within a level. For example, a selected keyboard
				// precedes a recommended one even if only the latter matches the system locale.
				public int compareLanguages(KeyboardLanguage lang1, KeyboardLanguage lang2){
					String sub1 = lang1.getKeyboardName();
					String sub2 = lang2.getKeyboardName();
					
					int ret = comparePosition(sub1, sub2, myArrayList);
					if (ret != 0){
						return ret;
					}
					
					ret = comparePosition(sub1, sub2, reList);
					if (ret != 0){
						return ret;
					}
					
					// The keyboard's locale goes first, so a Chinese keyboard with a country must
					// also match the system country.
					boolean blc1 = isSameLanguage(lang1.getLocale(), sysLocale);
					boolean blc2 = isSameLanguage(lang2.getLocale(), sysLocale);
					// 第三：系统语言优先
					if (blc1 && !blc2) {
						return -1;
					}
					if (!blc1 && blc2) {
						return 1;
					}
					String key1 = getLanguageKey(lang1);
					String key2 = getLanguageKey(lang2);
					
					if(installedLangs.containsKey(key1) && installedLangs.containsKey(key2)){
						return KeyboardTypeManager.compareNames(sub1, sub2);
					}
					else if(installedLangs.containsKey(key1) && !installedLangs.containsKey(key2)){
						return -1;
					}
					else if(!installedLangs.containsKey(key1) && installedLangs.containsKey(key2)){
						return 1;
					}
					else{					
						return KeyboardTypeManager.compareNames(sub1, sub2);
					}
					
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	

	
	/*
	 * 两者都在列表中时比较名称；只有一个在列表中时它排在前面；都不在时返回0
	 */
	private int comparePosition(String sub1, String sub2, ArrayList<String> primaryArray){
		// Returns 0 for a null or empty list so the next rule decides. For example, with list [B,
		// C]: (A, B) gives 1, putting B first; (B, C) falls to compareNames; (A, D) gives 0.
		if (null == primaryArray || primaryArray.isEmpty()){
			return 0;
		}
		boolean inPrimary1 = false;
		boolean inPrimary2 = false;
		// The scan stops as soon as both names have been found.
		for (String primary : primaryArray) {
			if (!inPrimary1 && TextUtils.equals(primary, sub1)) {
				inPrimary1 = true;
			}
			if (!inPrimary2 && TextUtils.equals(primary, sub2)) {
				inPrimary2 = true;
			}
			if (inPrimary1 && inPrimary2) {
				break;
			}
		}
		
		if (inPrimary1) {
			if (inPrimary2) {
				return KeyboardTypeManager.compareNames(sub1, sub2);
			}

			return -1;
		} else if (inPrimary2) {
			return 1;
		}
		
		return 0;

	}
	
	/**
	 * Chinese locales keep their country, and a Chinese locale without a country counts as
	 * Locale.CHINA; every other language is keyed by language alone. For example, zh gives zh_CN,
	 * zh_TW stays zh_TW and en_GB gives en.
	 */
	private String getLanguageKey(KeyboardLanguage kl){	
		if (Locale.CHINA.getLanguage().equals(kl.getLocale().getLanguage())) {
			if (kl.getLocale().getCountry().equals("")) {
				return Locale.CHINA.toString();
			}
			return kl.getLocale().toString();
		} else {
			return kl.getLocale().getLanguage();
		}
	}

	/**
	 * Compares by language only, unless lc1 is Chinese with a country, which must also match the
	 * country. For example, (en_GB, en_US) is true, (zh_TW, zh_CN) false and (zh, zh_TW) true.
	 */
	private static boolean isSameLanguage(Locale lc1, Locale lc2) {
		if (lc1.getCountry().equals("")
				|| !Locale.CHINESE.getLanguage().equals(lc1.getLanguage())) {
			if (lc1.getLanguage().equals(lc2.getLanguage())) {
				return true;
			}
		} else {
			return lc1.getLanguage().equals(lc2.getLanguage())
					&& lc1.getCountry().equals(lc2.getCountry());
		}
		return false;
	}

	/**
	 * Ignores null items, clicks while a confirm dialog is open, and items in any state other than
	 * 0 or 4.
	 */
	@Override
	public void onDownloadButtonClick(LanguageListAdapter.LanguageItem item, View view) {
		if (item == null) {
			return;
		}
		if (isDialogShowing()) {
			return;
		}
		if(item.downloadInfo.state == 0
				||item.downloadInfo.state == 4) {
			// Without the extra package, the user is sent to its store page with install or
			// download wording.
			if(!item.language.isPackageFound()) {
				String det = "market://details?id=" + item.language.getExtraPackageName();
				String web = "https://play.google.com/store/"
						+ "apps/details?id=" + item.language.getExtraPackageName();
				promptDownload(item, this, getString(R.string.type_handwrite), det, web, false, false,
						item.language.getExtraPackageName());
			}
			else {
				String langPack = item.language.getLangPackPackageName();
				String id = item.downloadInfo.id;
				// With the extra package present, the zip download starts directly while firstRun
				// is set or when DownloadStateManager reports the item's id as available.
				// Otherwise a dictionary dialog points to the pack's store page, and confirming it
				// records and saves the pack name.
				if (firstRun) {
					startDownload(this, false, langPack, true, itemAdapter, view, item);
					return;
				}
				if (DownloadStateManager.getInstance().isAvailable(id)) {
					startDownload(this, false, langPack, true, itemAdapter, view, item);
					return;
				}
				String det = "market://details?id=" + langPack;
				String web = "https://play.google.com/store/"
						+ "apps/details?id=" + langPack;
				promptDownload(item, this, item.title, det, web, true, false, langPack);
			}
		}
	}

	/**
	 * Registers itself on construction, so each instance must be unregistered exactly once, as
	 * onDestroy does for packageReceiver.
	 */
	public class PackageReceiver extends BroadcastReceiver {
		public PackageReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// Add or remove broadcasts that belong to an update carry EXTRA_REPLACING and are
			// skipped, so an update does not flip items to removed and back.
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)
					|| action.equals(Intent.ACTION_PACKAGE_REMOVED)) {

				if (replacing) {
					return;
				}
			}
			else{
				return;
			}
			
			Uri uri = intent.getData();
			final String pkg = uri.getSchemeSpecificPart();
			// A blank package name in the data URI is ignored.
			if (!(pkg != null && pkg.length() > 0)) {
				return;
			}
			
			/*
			 * 主要兼容中文手写安装后的逻辑
			 */
			if(pkg.startsWith(KeyboardConstants.HandwritePackageInfo.PACKAGE_NAME)){
				// Any package under the handwriting prefix only triggers the subclass hooks, even
				// before isLoaded, and never touches list items here.
				if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
					onPackageAdded();
				}
				else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
					onPackageRemoved();
				}
				
				return;
			}
			
			// Only packages with the language-pack or plugin prefix affect list items.
			if(!pkg.startsWith("com.nordelor.keyboard.langpack.") &&
					!pkg.startsWith("com.nordelor.keyboard.plugin.")){
				return;
			}
			
			if (!isLoaded)
				return;
			
			/* 当前显示子键盘信息的更新 */
			for (LanguageListAdapter.LanguageItem tmpNode : displayItems) {
				if (tmpNode == null) {
					continue;
				}

				KeyboardLanguage langObj = tmpNode.language;
				if (langObj == null) {
					continue;
				}

				String lang_pkg = langObj.getLangPackPackageName();
				String extra_pkg = langObj.getExtraPackageName();

				if (pkg.equals(lang_pkg) || pkg.equals(extra_pkg)) {
					// A removal is ignored, and the rest of the handler skipped, when
					// LanguageDownloadChecker reports the item's id as downloaded.
					if(action.equals(Intent.ACTION_PACKAGE_REMOVED)
							&& LanguageDownloadChecker.isDownloaded(tmpNode.downloadInfo.id)){
						return;
					}
					updateItemState(action, pkg, tmpNode, lang_pkg, extra_pkg);
				}
			}
			
			int startIndex = languageListView.getFirstVisiblePosition();
			int endIndex = languageListView.getLastVisiblePosition();
			for (int i = 0; i <= endIndex - startIndex + 1; i++) {
				View view = languageListView.getChildAt(i);
				if (null != view) {
					LanguageListAdapter.LanguageItem tag = (LanguageListAdapter.LanguageItem) view.getTag(R.integer.KEY_VIEW_DOWNLOAD_TAG);
					if (null != tag &&  (
							1 == tag.downloadInfo.state
							|| 0 == tag.downloadInfo.state )) {
						itemAdapter.updateItemView(view, tag);
					}
				}
			}
		}
	}

	/**
	 * 下载ZIP包广播
	 */
	public class ZipDownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleDownloadEvent(intent);
		}

		/**
		 * 处理下载广播，更新对应的View
		 */
		private void handleDownloadEvent(Intent intent) {
			// Broadcasts are ignored until isLoaded is true, and any other action is dropped.
			if(null == intent || !isLoaded)
				return;
			
			if (!TextUtils.equals("keyboard_language_download_broadcast_action",
					intent.getAction())) {
				return;
			}

			// The type extra selects the event; a missing extra gives -1, which falls to default.
			int MsgType = intent.getIntExtra("type", -1);
			switch (MsgType) {
			// Type 0 carries a list of config keys and one progress value. Each visible row whose
			// item is in neither state 1 nor 4 and whose configKey is listed moves to state 3 and
			// shows that progress; items scrolled out of view keep their state.
			case 0: {
				ArrayList<String> downloadConfigMess = intent.getStringArrayListExtra("download_config_mess");
				if(downloadConfigMess != null && downloadConfigMess.size() > 0){
					final int progress = intent.getIntExtra("download_progress", 0);
					int startIndex = languageListView.getFirstVisiblePosition();
					int endIndex = languageListView.getLastVisiblePosition();
					
					for (int i = 0; i <= endIndex - startIndex + 1; i++) {
						View view = languageListView.getChildAt(i);
						if (null != view) {
							LanguageListAdapter.LanguageItem tag = (LanguageListAdapter.LanguageItem) view.getTag(R.integer.KEY_VIEW_DOWNLOAD_TAG);
							if (null != tag
									&&  ( tag.downloadInfo.state != 1 
											&&  tag.downloadInfo.state != 4)
							        && !TextUtils.isEmpty(tag.downloadInfo.configKey)
							        && downloadConfigMess.indexOf(tag.downloadInfo.configKey) != -1) {
								tag.downloadInfo.state = 3;
								itemAdapter.setDownloadProgress(view, progress);
							}
						}
					}
					
				}
				break;
			}
			case 1: {
				// Type 1 carries one serialized config. Items whose pack or extra package matches
				// it are treated as installed through updateItemState, then visible rows that
				// reached state 1 with the same id are shown as downloaded.
				DownloadConfigFactory downloadConfig = DownloadConfigFactory.parse(intent.getStringExtra("download_config_mess"));
				if(downloadConfig == null || downloadConfig.isEmpty()){
					return;
				}
				
				/* 当前显示子键盘信息的更新 */
				for (LanguageListAdapter.LanguageItem tmpNode : displayItems) {
					if (tmpNode == null) {
						continue;
					}

					KeyboardLanguage langObj = tmpNode.language;
					if (langObj == null) {
						continue;
					}

					String lang_pkg = langObj.getLangPackPackageName();
					String lang_pkg_v = downloadConfig.getPackageName();
					String extra_pkg = langObj.getExtraPackageName();
					if (lang_pkg_v.equals(lang_pkg) || lang_pkg_v.equals(extra_pkg)) {
						updateItemState(Intent.ACTION_PACKAGE_ADDED, lang_pkg_v, tmpNode, lang_pkg, extra_pkg);
					}
				}
				
				int startIndex = languageListView.getFirstVisiblePosition();
				int endIndex = languageListView.getLastVisiblePosition();
				for (int i = 0; i <= endIndex - startIndex + 1; i++) {
					View view = languageListView.getChildAt(i);
					if (null != view) {
						LanguageListAdapter.LanguageItem tag = (LanguageListAdapter.LanguageItem) view.getTag(R.integer.KEY_VIEW_DOWNLOAD_TAG);
						if (null != tag
								&&  tag.downloadInfo.state == 1
						        && !TextUtils.isEmpty(tag.downloadInfo.id)
						        && TextUtils.equals(downloadConfig.getId(), tag.downloadInfo.id)) {
							itemAdapter.showDownloaded(view, tag);
						}
					}
				}
				
				break;
			}
			case 4: {
				// Type 4 resets every displayed item whose configKey is listed to state 0 with
				// zero progress, then redraws the matching visible rows as ready.
				ArrayList<String> downloadConfigMess = intent.getStringArrayListExtra("download_config_mess");
				if(downloadConfigMess != null && downloadConfigMess.size() > 0){
					for (LanguageItem tmpNode : displayItems) {
						if (tmpNode == null) {
							continue;
						}
						if(downloadConfigMess.indexOf(tmpNode.downloadInfo.configKey) != -1){
							tmpNode.downloadInfo.state = 0;
							tmpNode.downloadInfo.progress = 0;
						}
					}
					
					int startIndex = languageListView.getFirstVisiblePosition();
					int endIndex = languageListView.getLastVisiblePosition();
					for (int i = 0; i <= endIndex - startIndex + 1; i++) {
						View view = languageListView.getChildAt(i);
						if (null != view) {
							LanguageListAdapter.LanguageItem tag = (LanguageListAdapter.LanguageItem) view.getTag(R.integer.KEY_VIEW_DOWNLOAD_TAG);
							if (null != tag &&  (tag.downloadInfo.state == 0
									&& downloadConfigMess.contains(tag.downloadInfo.configKey))) {
								itemAdapter.showDownloadReady(view, tag);
							}
						}
					}
				}
				break;
			}
			case 5:{
				// Type 5 moves items matching the config's package, except those in state 1, to
				// state 4 with zero progress. Visible rows in state 4 with the config's id are
				// then redrawn as ready, and state 4 lets a click start the download again.
				DownloadConfigFactory downloadConfig = DownloadConfigFactory.parse(intent.getStringExtra("download_config_mess"));
				if(downloadConfig == null || downloadConfig.isEmpty()){
					return;
				}
				
				for (LanguageItem tmpNode : displayItems) {
					if (tmpNode == null) {
						continue;
					}
					KeyboardLanguage langObj = tmpNode.language;
					if (langObj == null || tmpNode.downloadInfo.state == 1) {
						continue;
					}

					String lang_pkg_v = downloadConfig.getPackageName();
					String lang_pkg = langObj.getLangPackPackageName();
					String extra_pkg = langObj.getExtraPackageName();
					if(lang_pkg_v.equals(lang_pkg) || lang_pkg_v.equals(extra_pkg)){
						tmpNode.downloadInfo.progress = 0;
						tmpNode.downloadInfo.state = 4;
					}
				}
				
				int startIndex = languageListView.getFirstVisiblePosition();
				int endIndex = languageListView.getLastVisiblePosition();
				for (int i = 0; i <= endIndex - startIndex + 1; i++) {
					View view = languageListView.getChildAt(i);
					if (null != view) {
						LanguageListAdapter.LanguageItem tag = (LanguageListAdapter.LanguageItem) view.getTag(R.integer.KEY_VIEW_DOWNLOAD_TAG);
						if (null != tag &&  (tag.downloadInfo.state == 4)
						        && !TextUtils.isEmpty(tag.downloadInfo.id)
						        && TextUtils.equals(downloadConfig.getId(), tag.downloadInfo.id)) {
							itemAdapter.showDownloadReady(view, tag);
						}
					}
				}
				
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Set first, so subclass code that checks it sees the activity as gone during the teardown
		// below.
		isDestroyed = true;

		if (null != messageHandler) {
			// Drops queued messages, so none reach handleHandlerMessage after destruction.
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		
		// An open dialog is dismissed here, which also runs its dismiss listener and may finish
		// the parent activity.
		if (null != confirmDialog && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		
		downloadController.release();

		// All three receivers were registered in onCreate; each unregister pairs with that
		// registration.
		unregisterReceiver(zipReceiver);
		unregisterReceiver(languageDirReceiver);
		unregisterReceiver(packageReceiver);

		super.onDestroy();
	}
	
	/**
	 * Writes one entry per comma-separated name to the private preferences file, keyed by prefix
	 * plus name, holding the time in milliseconds and entranceId. For example, langs a,b at time
	 * 1000 with entrance 3 writes two keys, each holding 1000,3. Empty langs or a null context
	 * write nothing.
	 */
	public static void saveDownloadingLanguages(String langs , Context context, int entranceId){
		if(!TextUtils.isEmpty(langs) && null != context){
			
			String[] pkgs = langs.split(",");
			SharedPreferences sp = context.getSharedPreferences("DownloadingLanguage_static", 0);
			SharedPreferences.Editor editor = sp.edit();
			long current = System.currentTimeMillis();
			for(String pkg : pkgs){
				editor.putString("downloading_lauange_" + pkg, current + "," +  entranceId);
			}
			editor.commit();
		}
	}
	
	
	public void setTrialEndTime(KeyboardLanguage kl, String pkgs, Context cx){
		if(!TextUtils.isEmpty(pkgs) && null != cx){
			
			String[] arrPkg = pkgs.split(",");
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cx);
			SharedPreferences.Editor editor = sp.edit();
			// Sets the end time 72 hours ahead: 72 * 60 * 60 * 1000 = 259,200,000 ms after now. It
			// is stored as name_endTime per package in the default preferences and set on kl when
			// kl is given.
			long tmp= System.currentTimeMillis() + 72 * 60 * 60 * 1000L;
			if(kl != null)
				kl.setEndTime(tmp);
			
			for(String tt : arrPkg){
				editor.putLong(tt + "_endTime", tmp);
			}
			editor.commit();
		}
	}
	/**
	 * Told when the user drops a language from the chosen ones (its language pack package); the
	 * language pages keep nothing more about it here.
	 */
	protected void onLanguageUnselected(String configName, Context context) {
	}

	/**
	 * Removes the name_endTime keys that setTrialEndTime wrote, one per comma-separated name.
	 */
	public void clearTrialEndTime(String pkgs ,Context cx){
		if(!TextUtils.isEmpty(pkgs) && null != cx){
			
			String[] arrPkg = pkgs.split(",");
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cx);
			SharedPreferences.Editor editor = sp.edit();
		
			for(String tt : arrPkg){
				editor.remove(tt + "_endTime");
			}
			
			editor.commit();
		}
	}
	
	

	/**
	 * 主线程处理消息
	 */
	public void handleHandlerMessage(Message msg){
		
	}

	/**
	 * Called by PackageReceiver when a handwriting package is removed; empty here.
	 */
	protected void onPackageRemoved() {

	}

	/**
	 * Called by PackageReceiver when a handwriting package is installed; empty here.
	 */
	protected void onPackageAdded() {

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only an open confirm dialog is re-laid out after a configuration change.
		if(confirmDialog != null && confirmDialog.isShowing()){
			confirmDialog.refreshLayout();
		}
	}
	
	/**
	 * Sets the list height to fit every row at itemHeight, plus one divider between each pair of
	 * rows. For example, 5 rows of 48 px with 1 px dividers give 240 + 4 = 244. A missing or empty
	 * adapter leaves the height unchanged.
	 */
	public void setListViewHeight(ListView view){
		ListAdapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return;
		}

		int height = itemHeight * adapter.getCount();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height +( view.getDividerHeight() * (adapter.getCount() - 1 ));
		view.setLayoutParams(params);
	}

}
