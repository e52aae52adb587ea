/*
 * Lists key-click sounds in the shop, merging locally installed sounds with a remote catalogue,
 * and lets the user preview, download and select one. Loading runs two sources at once:
 * loadContent reloads local tones on a background thread while requestData asks the store and
 * queues a delayed timeout that falls back to the stored response. Both paths end in handler
 * messages that commit data to the shared KeyToneManager and, once it holds data, rebuild the list
 * through showContent. Tapping an item replays, selects or downloads it. Downloads run in a thread
 * pool, unpack under the key-sound directory and report back through handler message 4. The
 * selected sound and the on/off flag are read from ThemeSettings on attach and resume and written
 * back on pause.
 */
package com.nordelor.keyboard.shop.sticker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.ad.cache.ImageDownloader;
import com.nordelor.keyboard.sound.KeySoundPlayer.KeySoundSet;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.preferences.view.KeySoundManager;
import com.nordelor.keyboard.shop.KeyToneManager;
import com.nordelor.keyboard.storeplugin.view.KeyToneAdapter;
import com.nordelor.keyboard.soundplugin.KeySoundPlayerPackage;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.store.util.UnzipFileTask;
import com.nordelor.keyboard.storeplugin.bean.KeyToneDataBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.imageload.ImagePreloader;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.view.HeaderListView;

import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.storeplugin.view.PluginViewFactory;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.theme.ThemeSettingsLauncher;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyToneFragment extends BaseShopFragment implements Animation.AnimationListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ThemeResponseListener<PluginPackageList>, PluginTitleBar.ActionListener, KeyToneAdapter.OnItemClickCallback {
    /**
     * True in non-release builds; gates the DebugLog calls in playVoice and onItemClick2.
     */
    private static final boolean debugLog = !DebugLog.isRelease();
    /**
     * Names for the handler's message codes, though the handler and the senders use the literal
     * values: 1 local data ready, 2 remote data ready, 3 load timeout, 4 download finished.
     */
    private final int msgSetAdapterData = 1;
    private final int msgNotifyChanged = 2;
    private final int msgLoadTimeout = 3;
    private final int msgItemState = 4;
    /**
     * Set in onPause and cleared in onResume; message 4 reads it to skip toasts and playback while
     * the page is off screen.
     */
    private boolean isPaused = false;
    /**
     * Both values are copied from themePreferences in applySoundSettings; the volume is applied
     * before every play in playVoice.
     */
    private float soundVolume = 0.1f;
    private boolean soundEnabled = false;
    private final int defaultTabType = 1;
    private final int defaultSubType = 0;
    /**
     * Taken from the last content section accepted by onResponse; ensureSectionBean and
     * bindListView read them.
     */
    private int selectedTypeId;
    private int selectedSubId;
    /**
     * requestKey is built once from these initial values in the constructor and serves as both the
     * page key and the key for the stored response in loadCachedData.
     */
    private int categoryId = 330;
    private int subCategoryId = 1;
    private int pageNum = 1;
    private String requestKey;
    private HeaderListView listView;
    /**
     * Set in onAttach before any load runs; holds the local and remote items and the selected
     * sound that every other method reads.
     */
    private KeyToneManager keyToneAdapter;
    private PluginPackageList headerBean;
    private PluginCategory sectionBean;
    private Handler handler;

    public KeyToneFragment() {
        this.requestKey = PluginKeyFactory.buildKey(this.categoryId, this.subCategoryId, this.pageNum);
        // Created without a looper argument, so it is bound to the constructing thread's looper;
        // list commits and view updates run there, while background work posts back through it.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Messages that arrive after destroy are dropped, so delayed timeouts and download
                // results never touch a destroyed fragment.
                if (KeyToneFragment.this.destroyed) {
                    return;
                } else if (message.what == 4) {
                    // download finished: arg1 is the result, arg2 the item position, obj the item view
                    if (KeyToneFragment.this.keyToneAdapter == null) {
                        return;
                    }
                    int position = message.arg2;
                    if (message.arg1 == 1) {
                        // While paused, the new state is recorded and the list redrawn but nothing
                        // plays; the bean stays in state 1, so a later tap plays it.
                        if (KeyToneFragment.this.isPaused) {
                            KeyToneDataBean bean = KeyToneFragment.this.keyToneAdapter.getItem(position);
                            if (bean != null) {
                                bean.setState(1);
                                KeyToneFragment.this.refreshHeaderView();
                            }
                        } else {
                            KeyToneDataBean bean = KeyToneFragment.this.keyToneAdapter.getItem(position);
                            if (bean != null) {
                                bean.setState(1);
                                KeyToneFragment.this.notifyItemChangedAnimated((View) message.obj, position, false);
                                KeyToneFragment.this.playBean(bean, position, (View) message.obj);
                            }
                        }
                    } else {
                        // On failure the state returns to 0, so the next tap retries the download;
                        // the toast appears only while the page is visible.
                        KeyToneDataBean bean = KeyToneFragment.this.keyToneAdapter.getItem(position);
                        if (bean != null) {
                            if (!KeyToneFragment.this.isPaused) {
                                Toast.makeText(KeyToneFragment.this.context, R.string.poor_network, Toast.LENGTH_SHORT).show();
                            }
                            bean.setState(0);
                            KeyToneFragment.this.notifyItemChangedAnimated((View) message.obj, position, false);
                        }
                    }
                    return;
                } else if (message.what == 1) {
                    // Messages 1 and 2 commit their data and then fall through to the content
                    // check below.
                    KeyToneFragment.this.keyToneAdapter.commitLocalData();
                } else if (message.what == 2) {
                    KeyToneFragment.this.keyToneAdapter.commitRemoteData();
                }

                // The timeout replaces the live response with the cached list. onResponse then
                // cancels any other pending timeout.
                if (message.what == 3) {
                    KeyToneFragment.this.loadCachedData();
                    return;
                } else if (!KeyToneFragment.this.hasCachedData()) {
                    return;
                }
                KeyToneFragment.this.showContent();
            }
        };
    }

    public static KeyToneFragment newInstance() {
        return new KeyToneFragment();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the preview is visible and attached; returning false leaves
        // it to the host.
        if (this.previewView != null && this.previewView.getVisibility() == View.VISIBLE && this.previewView.getParent() != null) {
            this.hidePreview(this);
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy; the package callbacks below depend on it.
        // themePreferences is created here, so code that can run earlier checks it for null.
        KeyboardPackageManager.getInstance().addListener(this);
        this.themePreferences = new KeyboardPreview(this.context);
    }

    @Override
    public void onAttach(Activity activity) {
        // The manager is fetched before super.onAttach, and its selected sound is seeded from the
        // stored KeySoundType, falling back to the resource default.
        this.keyToneAdapter = KeyToneManager.getInstance(activity);
        this.keyToneAdapter.setSelectedSound(ThemeSettings.getString2(activity.getApplicationContext(), "KeySoundType", "theme_phone", activity.getResources().getString(R.string.KEY_DEFAULT_KeySoundType)));
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        this.themePreferences.release();
        KeyboardPackageManager.getInstance().removeListener(this);
        this.listView = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.shopPageState = 5;
        }
        // The popup gets 4 tabs when stickers are supported, otherwise 3 from the sticker-free id
        // list.
        if (FaceStickerDataManager.isStickerSupported()) {
            this.showFirstPopup(this.tabIds, 4, this);
        } else {
            this.showFirstPopup(this.tabIdsWithoutSticker, 3, this);
        }
        this.showSecondPopup(null, this);
        // The setting button uses this drawable id as its view id, which onClick compares against.
        this.showTabs(new int[]{R.drawable.shop_keytone_setting}, true, this);
        this.isPaused = false;
        applySoundSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isPaused = true;
        // Written on pause so that onAttach and applySoundSettings read the same choice back
        // later.
        ThemeSettings.putBoolean(this.context.getApplicationContext(), "KeySound", this.soundEnabled, "theme_phone");
        ThemeSettings.putString(this.context.getApplicationContext(), "KeySoundType", "theme_phone", this.keyToneAdapter.getSelectedSound());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.shopPageState = 0;
        }
    }

    @Override
    protected void initData() {
        loadData();
    }

    @Override
    protected boolean hasCachedData() {
        return this.keyToneAdapter.hasData();
    }

    @Override
    protected void loadData() {
        // If the manager already holds items, loading is skipped entirely.
        if (this.hasCachedData()) {
            this.showContent();
        } else {
            this.showLoading();
            this.loadContent();
        }

    }

    @Override
    protected String getPageKey() {
        return this.requestKey;
    }

    @Override
    protected void loadContent() {
        // The local reload runs on the handler thread and then posts message 1, while requestData
        // starts at the same time, so local and remote results can arrive in either order.
        ThreadManager.postToHandlerThread(new Runnable() {
            @Override
            public void run() {
                KeyToneFragment.this.reloadKeyTones();
                KeyToneFragment.this.handler.sendEmptyMessage(1);
            }
        });
        this.requestData();
    }

    private void applySoundSettings() {
        // themePreferences is null until onActivityCreated.
        if (this.themePreferences == null) {
            return;
        }
        this.themePreferences.refreshPreferences();
        this.soundVolume = this.themePreferences.getAlpha();
        this.soundEnabled = this.themePreferences.isAlphaEnabled();
        this.keyToneAdapter.setSelectedSound(ThemeSettings.getString2(this.context.getApplicationContext(), "KeySoundType", "theme_phone", this.getResources().getString(R.string.KEY_DEFAULT_KeySoundType)));
    }

    public void ensureHeaderBean() {
        if (this.headerBean != null) {
            return;
        }
        this.headerBean = new PluginPackageList();
        this.headerBean.setCategoryId(this.categoryId);
        this.headerBean.setSubCategoryId(this.subCategoryId);
        // Page size and display count of 8 match the page size passed to loadPageData.
        this.headerBean.setPageSize(8);
        this.headerBean.setDisplayCount(8);
    }

    public void ensureSectionBean() {
        // Built only once, so responses that later change selectedTypeId do not update an existing
        // section.
        if (this.sectionBean != null) {
            return;
        }
        this.sectionBean = new PluginCategory();
        this.sectionBean.setId(this.categoryId);
        this.sectionBean.setSubCategoryId(this.subCategoryId);
        this.sectionBean.setTypeId(this.selectedTypeId);
        this.sectionBean.setDisplayType(2);
        this.sectionBean.setPage(1);
    }

    /**
     * Reloads the local and built-in key sounds.
     */
    public void reloadKeyTones() {
        this.keyToneAdapter.reloadLocalTones();
        KeySoundManager.getInstance(this.context.getApplicationContext()).loadSounds();
    }

    /**
     * Request remote data
     */
    public void requestData() {
        // Without network the timeout fires after 1 ms, so the stored response appears almost at
        // once. With network it waits 5000 ms: a live response at 2 s removes the pending timeout
        // in onResponse, while no response by 5 s loads the stored one.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            this.handler.sendEmptyMessageDelayed(3, 1);
        } else {
            // falls back to the cached list if no response arrives in time
            this.handler.sendEmptyMessageDelayed(3, 5000);
            this.storeManager.loadPageData(this.categoryId, this.subCategoryId, this.pageNum, this, 8);
        }

        // Image preloading starts whatever the network state.
        new ImagePreloader().preload(this.context);
    }

    public void loadCachedData() {
        // Reads the stored response on the handler thread and calls onResponse there; a null
        // result still clears the remote items and sends message 2.
        ThreadManager.postToHandlerThread(new Runnable() {
            @Override
            public void run() {
                PluginPackageList packageList = KeyToneFragment.this.storeManager.getResponse(KeyToneFragment.this.requestKey);
                KeyToneFragment.this.onResponse(packageList);
            }
        });
    }

    @Override
    public void onResponse(PluginPackageList packageList) {
        // Remote items are cleared first, so each response replaces the previous remote list
        // rather than appending to it.
        this.keyToneAdapter.clearRemoteItems();
        if (packageList != null && packageList.getCategoryCount() > 0) {
            Set<Map.Entry<Integer, PluginCategory>> set = packageList.getCategoryEntries();
            PluginCategory section;
            if (set.size() > 0) {
                Iterator<Map.Entry<Integer, PluginCategory>> iterator = set.iterator();

                while (iterator != null && iterator.hasNext()) {
                    Map.Entry<Integer, PluginCategory> entry = iterator.next();
                    if (entry != null) {
                        section = entry.getValue();
                        // Only sections with content type 2 and at least one item are added; when
                        // several match, all are added and the ids of the last one win.
                        if (section == null || section.getContentType() != 2 || section.getItemCount() <= 0) {
                            continue;
                        }

                        this.selectedTypeId = section.getTypeId();
                        this.selectedSubId = section.getId();
                        this.keyToneAdapter.addItems(section.getItems());
                    }
                }
            }
        }
        // The commit is deferred to the handler through message 2 because onResponse can run on a
        // background thread, as it does from loadCachedData.
        this.handler.removeMessages(3);
        this.handler.sendEmptyMessage(2);
    }

    protected void showContent() {
        // Guarded because the handler and the package callbacks can call this after the fragment
        // is detached.
        if (!isAdded()) {
            return;
        }
        this.notifyPageShown();
        this.bindListView();
    }

    private void bindListView() {
        if (this.headerBean == null) {
            this.ensureHeaderBean();
        }
        // Items are built from the manager before they are set on the lazily created section.
        this.keyToneAdapter.buildItems();
        if (this.sectionBean == null) {
            this.ensureSectionBean();
        }

        this.sectionBean.setItems(this.keyToneAdapter.getItems());
        this.headerBean.addCategory(this.sectionBean);
        // The category is looked up by the header's sub-category id, 1 by default.
        PluginCategory category = this.headerBean.getCategory(this.headerBean.getSubCategoryId());
        // The selected sub id is applied only when getCategory found a category.
        if (category != null && this.selectedSubId != 0) {
            category.setId(this.selectedSubId);
        }
        if (category != null) {
            this.listView = (HeaderListView) PluginViewFactory.createPluginView(LayoutInflater.from(this.context), category,
                    this.headerBean);
            if (this.listView != null) {
                // The previous list is removed first, so repeated calls leave a single list in the
                // container.
                this.containerView.removeAllViews();
                KeyToneAdapter tabAdapter = this.listView.getTabAdapter();
                if (tabAdapter != null)
                    tabAdapter.setOnItemClickCallback(this);
                this.listView.setScrollListener(this);
                this.containerView.addView(this.listView.getView());
            }
        }
    }

    @Override
    public void onPageReady() {
        this.host.setTitle(this.context.getResources().getString(R.string.keytone_main).toUpperCase());
        this.host.getTitleBar().setActionListener(this);
    }

    @Override
    public void onMenuClick() {
    }

    @Override
    public void onThemeRemoved(String packageName) {
        // Only key-sound plugin packages trigger a reload and rebuild, which run on the calling
        // thread; unlike the two callbacks below, this one does not call super.
        if (packageName != null && packageName.startsWith("com.nordelor.keyboard.plugin.keysound")) {
            this.reloadKeyTones();
            this.showContent();
        }
    }

    @Override
    public void onPackageAdded(String packageName) {
        if (packageName != null && packageName.startsWith("com.nordelor.keyboard.plugin.keysound")) {
            this.reloadKeyTones();
            this.showContent();
        }
        super.onPackageAdded(packageName);
    }

    @Override
    public void onThemeRefreshed(String packageName) {
        if (packageName != null && packageName.startsWith("com.nordelor.keyboard.plugin.keysound")) {
            this.reloadKeyTones();
            this.showContent();
        }
        super.onThemeRefreshed(packageName);
    }

    @Override
    public void onClick(View v) {
        // Compared with a drawable id because showTabs used that id as the button's view id.
        if (v.getId() != R.drawable.shop_keytone_setting) {
            super.onClick(v);
        } else {
            ThemeSettingsLauncher.launch(this.context, 7);
            this.reportStatistic("sound_set", "30");
        }
    }

    @Override
    public void onTitleClick(int tabId) {
        this.firstPopup.showMenu(tabId, this.host.getTitleBar());
        this.reportStatistic("title_icon", "30");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Menu item view ids are string resource ids; the popup is dismissed after every click,
        // including ids that match no branch.
        if (view.getId() == R.string.L2_ThemeSetting_Main) {
            this.navigator.showMainPage();
            this.reportStatistic("title_icon_theme", "30");
        } else if (view.getId() == R.string.plugin_main) {
            this.navigator.showFilteredList(0);
            this.reportStatistic("title_icon_plug", "30");
        } else if (view.getId() == R.string.L2_FontSetting_Main) {
            this.navigator.showPageTwo();
            this.reportStatistic("title_icon_font", "30");
        } else if (view.getId() == R.string.L3_CustomTheme_Main) {
            this.navigator.showBackgroundPage(true);
            this.reportStatistic("title_icon_background", "30");
        } else if (view.getId() == R.string.L2_StickerSetting_Main) {
            this.navigator.showPageNine();
            this.reportStatistic("title_icon_sticker", "30");
        }

        this.firstPopup.dismiss();
    }

    private void downloadAndPlay(KeyToneDataBean bean, final int position, final View view) {
        // State 2 marks a download in progress; onItemClick2 ignores taps on items in this state.
        bean.setState(2);
        final String downUrl = bean.getDownUrl();
        // Example: a URL ending in abc_v2.zip gives ns abc_v2.zip and fileKey abc, and with mapId
        // 17 the value becomes abc,localresources,17 and the extract directory KEY_SOUNDS plus
        // abc,17/. A name with no underscore keeps the whole file name as fileKey.
        String[] pizps = downUrl.split("\\/");
        String ns = pizps[pizps.length - 1];
        final String localPath = SoundStorePaths.Dirs.KEY_SOUNDS + ns;

        final String fileKey = ns.split("_")[0];
        final String mapIdString = bean.getMapId() + "";
        // The value is set before the download starts; its second field routes playVoice to
        // KeySoundManager, which looks the sound up by the full value.
        bean.setValue(fileKey + "," + "localresources" + "," + mapIdString);
        ThreadManager.executeInPool(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    final String extractDir = SoundStorePaths.Dirs.KEY_SOUNDS + fileKey + "," + mapIdString + File.separator;
                    // Both paths must resolve inside the sound directory before anything is
                    // downloaded; otherwise no download is attempted and the result is a failure.
                    success = isInsideSoundDir(localPath) && isInsideSoundDir(extractDir)
                            && ImageDownloader.download(downUrl, localPath, 6000);
                    if (success) {
                        UnzipFileTask extractor = new UnzipFileTask(localPath, extractDir, false);
                        // The sound set is registered and loaded only after the archive has been
                        // unpacked.
                        extractor.unzip(true);

                        String itemName = fileKey + "," + "localresources" + "," + mapIdString;
                        KeySoundSet keySoundSet = new KeySoundSet();
                        keySoundSet.displayName = fileKey;
                        keySoundSet.soundSetId = itemName;
                        KeyToneFragment.this.keyToneAdapter.addLocalSound(keySoundSet);
                        KeySoundManager.getInstance(KeyToneFragment.this.context.getApplicationContext()).loadSound(itemName);
                    }
                } catch (Exception e) {
                    success = false;
                    e.printStackTrace();
                } catch (Throwable t) {
                    success = false;
                }
                // The result is posted 500 ms later as message 4, with success in arg1, the
                // position in arg2 and the item view as obj.
                Message message = KeyToneFragment.this.handler.obtainMessage(4, success ? 1 : 0, position, view);
                KeyToneFragment.this.handler.sendMessageDelayed(message, 500);

            }
        });
        // Runs right away on the calling thread to show the download indicator while the pool task
        // works.
        this.notifyItemChangedAnimated(view, position, true);
    }

    private static boolean isInsideSoundDir(String path) throws IOException {
        // Canonical paths resolve dot segments and symlinks. The appended separator makes both the
        // base directory itself and siblings sharing its prefix fail: with base /d/sounds, the
        // target /d/sounds2/a.zip is checked against /d/sounds/ and returns false.
        String base = new File(SoundStorePaths.Dirs.KEY_SOUNDS).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void playBean(KeyToneDataBean resBean, int position, View view) {
        if (resBean == null) {
            return;
        }
        String value = resBean.getValue();
        // A null value becomes Default, and a value without a comma gets the built-in source
        // appended, so playVoice always finds a second segment.
        if (value == null) {
            value = "Default";
        }

        if (!value.contains(",")) {
            value = value + "," + "com.coolkeyboard.emoji";
        }

        // Order: select the sound, play it and show the preview, mark the row selected, then
        // report the activation.
        keyToneAdapter.setSelectedSound(value);
        playAndRefresh(value);
        notifyItemChanged(view, position);
        ThemeStatistic.sendSoundActive(value);
    }

    public void playVoice(String name) {
        if (debugLog) {
            DebugLog.info("KeyToneFragment", "playVoice:" + name);
        }

        // Precondition: name must contain a comma, because segments[1] is read unconditionally.
        String[] segments = name.split(",");
        // Built-in and downloaded sounds use KeySoundManager. Downloaded sounds are looked up by
        // the full value and built-in ones by name only. Any other source is taken as a package
        // name for KeySoundPlayerPackage.
        if ("com.coolkeyboard.emoji".equals(segments[1]) || "localresources".equals(segments[1])) {
            KeySoundManager keySoundManager = KeySoundManager.getInstance(this.context.getApplicationContext());
            keySoundManager.setVolume(this.soundVolume);
            if ("localresources".equals(segments[1])) {
                keySoundManager.playKeySound(name);
            } else {
                keySoundManager.playKeySound(segments[0]);
            }
        } else {
            KeySoundPlayerPackage soundPlayer = KeySoundPlayerPackage.forPackage(this.context.getApplicationContext(), segments[1]);
            soundPlayer.setVolume(this.soundVolume);
            soundPlayer.playKeySound(segments[0]);
        }

    }

    /**
     * Used when the row cannot be updated in place because the page is paused; items are rebuilt
     * only if the list is empty.
     */
    private void refreshHeaderView() {
        if (this.listView != null) {
            List<StoreItemBean> list = this.keyToneAdapter.getItems();
            if (list == null || list.size() <= 0) {
                this.keyToneAdapter.buildItems();
            }
            this.listView.refresh(false);
        }
    }

    private void reportStatistic(String id, String tabId) {
        StatisticsReporter.report(id, "-1", tabId);
    }

    @Override
    protected void showPreview(ViewGroup dest) {
        if (this.themePreferences == null) {
            return;
        }
        // The preview is shown with the currently selected sound.
        this.themePreferences.setPreferenceValue(this.keyToneAdapter.getSelectedSound());
        super.showPreview(dest);
    }

    @Override
    protected void hidePreview(Animation.AnimationListener listener) {
        // Always passes this, ignoring the argument, so onAnimationEnd here refreshes preferences
        // once the preview has hidden.
        super.hidePreview(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change, idle included, hides the preview.
        this.hidePreview(this);
    }

    @Override
    public void onItemClick2(int position, View v) {
        if (debugLog) {
            DebugLog.debug("KeyToneFragment", "onClicked:" + position);
        }

        KeyToneDataBean bean = this.keyToneAdapter.getItem(position);
        if (bean != null) {
            // Replaying the current sound does not reselect it; items in state 2 (downloading)
            // fall through and nothing happens; the network is checked before a download starts.
            if (this.keyToneAdapter.isCurrent(bean)) {
                this.playAndRefresh(this.keyToneAdapter.getSelectedSound());
            } else if (bean.getState() == 1) {
                playBean(bean, position, v);
            } else if (bean.getState() == 0) {
                if (!NetworkUtils.isNetworkAvailable(this.context)) {
                    Toast.makeText(this.context, this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    downloadAndPlay(bean, position, v);
                }
            }
        }
    }

    private void playAndRefresh(String name) {
        // Sound is switched on first, then the sound plays and the preview is shown in the
        // container.
        ensureSoundOn();
        this.playVoice(name);
        this.showPreview(this.containerView);
    }

    private void ensureSoundOn() {
        // soundEnabled takes the return value of setVisibleOnly; the toast appears whenever the
        // flag was off, even if themePreferences is null.
        if (!this.soundEnabled) {
            if (themePreferences != null) {
                this.soundEnabled = this.themePreferences.setVisibleOnly(true);
            }

            Toast.makeText(this.context, this.getResources().getString(R.string.sound_on), Toast.LENGTH_SHORT).show();
        }

    }

    private void notifyItemChanged(View view, int position) {
        // listView is null before the first bind and after onDestroy, so these updates are skipped
        // then.
        if (this.listView != null) {
            KeyToneAdapter tabAdapter = this.listView.getTabAdapter();
            if (tabAdapter != null)
                tabAdapter.setSelectedItem(view, position);
        }

    }

    /**
     * downloading true starts the download indicator on that row; false ends it.
     */
    private void notifyItemChangedAnimated(View view, int position, boolean downloading) {
        if (this.listView != null) {
            KeyToneAdapter tabAdapter = this.listView.getTabAdapter();
            if (tabAdapter != null)
                tabAdapter.setItemDownloading(view, position, downloading);
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.refreshPreferences();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
