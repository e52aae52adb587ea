/*
 * Coordinates the keyboard's emoji, sticker and GIF panel: a shared FaceDataManager supplies item
 * lists, tabs and bitmap caches, while pager, tab and scroll events are passed between the
 * FaceKeyboardLayout1 view, its tab strip and the foot tab. Choosing an item ends in one of three
 * ways: text committed through the input connection, rich content committed with
 * InputConnectionCompat when the editor takes GIF, or an ACTION_SEND intent aimed at the current
 * app's package. For non-unicode emoji in one messaging package the text goes through the
 * clipboard instead, where ClipboardWatcher pastes it and ClipboardRestorer puts the earlier clip
 * back. Package install, removal and zip-deletion events reach onPackageChanged or
 * onStickerPackageChanged, which update the data and then either the live layout or the tab list.
 * createFaceLayout or showFaceKeyboard must run before the layout-dependent calls, and setFootTab
 * before tab selection, since several foot-tab paths use footTab without a null check.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.AppConfig;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.accessibility_send.AccessibilitySendHelper;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.gif.datamanager.DownloadCallback;
import com.nordelor.keyboard.gif.datamanager.GifDataManager;
import com.nordelor.keyboard.gif.datamanager.GifDataManager2;
import com.nordelor.keyboard.gif.datamanager.GifItem;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.statistic.GeneralStatistic;
import com.nordelor.keyboard.statistics.StatisticSender;
import com.nordelor.keyboard.statistics.StatisticsEvent;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.storeplugin.bean.GifClassifyBean;
import com.nordelor.keyboard.ui.FaceKeyboardLayout1;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.xiaomiguide.PermissionGuideHelper;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.lezhuan.luckykeyboard.R;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FaceKeyboardManager implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, AvatarEmojiAdapter.OnEmojiClickListener, OnTabClickListener, PackageChangeListener {
    /**
     * Every debug log below is wrapped in this flag, computed once from DebugLog.isReleaseBuild,
     * so release builds skip building the log strings as well as writing them.
     */
    private static final boolean debugEnabled = !DebugLog.isReleaseBuild();
    /**
     * Display density read in the constructor; it scales the paint's text size and the 50-unit
     * item size used when old recent items are converted in loadRecentItems.
     */
    public float density;

    /**
     * Orders FaceSortItem objects by ascending order field, returning 0 for equal orders; any
     * other object type makes the cast throw ClassCastException. For orders 3 and 7, compare
     * returns -1, so the item with order 3 sorts first.
     */
    public static Comparator sortComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            FaceSortItem item1 = (FaceSortItem) obj1;
            FaceSortItem item2 = (FaceSortItem) obj2;

            if (item1.order > item2.order) {
                return 1;
            } else if (item1.order == item2.order) {
                return 0;
            } else {
                return -1;
            }

        }
    };
    /**
     * Shared FaceDataManager singleton for this context; almost every data call is forwarded to
     * it, and most forwards return null, an empty string or do nothing when it is null.
     */
    private FaceDataManager faceData;
    /**
     * Tab type of the page last selected in the pager, -1 until onPageSelected runs with a tab
     * layout present; restoreEntrance maps it back to a page index.
     */
    private int tabEntranceId = -1;
    private Paint mPaint;
    private boolean visible = false;
    /**
     * Set to true after the "no support" toast in sendStickerAsPng, so the toast appears at most
     * once until showFaceKeyboard or closeFaceKeyboard resets it to false.
     */
    private boolean mIsSupportSticker = false;
    /**
     * Last file handed to commitContentToInput by sendGifDirect or saveStickerFile.
     */
    private File mFile;
    /**
     * Set true by onTabSelected and false by onTabGroupSelected; only read back through getReady.
     */
    private boolean mReady = true;

    /**
     * Created on the constructing thread; the clipboard paste and restore delays run on it, and
     * release drops its pending callbacks when a layout exists.
     */
    private Handler mHandler;
    /**
     * A no-argument Handler binds to the looper of the thread building this object, so the
     * download callbacks and the file observer post through it to get back to that thread.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            super.handleMessage(message);
        }
    };
    private FaceKeyboardLayout1 faceKeyboardLayout;
    private FaceKeyboardTabLayout tabLayout;

    /**
     * Set only through setFootTab; setVisible(false), updateFootTab and updateFootTabForContext
     * dereference it directly, so it must be set before those run.
     */
    private FacekeyboardFootTab footTab;
    private Context context;
    private KeyboardManager keyboardManager;
    /**
     * Group index that onTabGroupSelected compares against; tapping the group with this index
     * closes the panel instead of switching pages.
     */
    private int lastTabIndex = -1;
    /**
     * True from a tab or group tap until the pager reports SCROLL_STATE_IDLE, so it marks a page
     * change started from the tabs that has not yet settled.
     */
    private boolean pendingReset = false;
    /**
     * Only stored and read back through setReloading and isReloading in this class.
     */
    private boolean isReloading = false;
    private String tabName;

    /**
     * Recomputed on each sendSticker and sendGif from whether the editor takes the GIF MIME type;
     * true picks the commitContent path, false the share-intent path.
     */
    private boolean sendAsGif = false;
    /**
     * Page listener for the classify pager, created once in the constructor and handed out by
     * getClassifyListener.
     */
    private ClassifyPageListener classifyListener;

    public KeyboardManager getKeyboardManager() {
        return keyboardManager;
    }

    /**
     * Obtained in the constructor from ZipManager; the file observer removes a package from it
     * when that package's zip file is deleted.
     */
    private ZipPackageManager mZipPackageManager;

    /**
     * Order matters: context and faceData are set before the paint is sized and before
     * initDataAsync, whose thread reads faceData, and mZipPackageManager is assigned before the
     * observer starts watching, so a deletion event never finds it null.
     */
    public FaceKeyboardManager(KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
        this.context = keyboardManager.getContext();
        faceData = FaceDataManager.getInstance(context);

        mHandler = new Handler();
        density = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        // Text size is gridPadding scaled by density; if gridPadding were 10 at density 2, the
        // paint would measure text at 20 px, which loadRecentItems then compares with the item
        // size.
        mPaint.setTextSize(FaceDataManager.gridPadding * density);

        // The first-use init runs before the style is read, and "style_normal" is the fallback
        // passed when no style is stored.
        PreferenceHelper.initEmojiStyleOnFirstUse(context);
        setTabName(PreferenceHelper.getEmojiStyle(context, "style_normal"));
        classifyListener = new ClassifyPageListener();

        initDataAsync(context);

        mZipPackageManager = ZipManager.getInstance().getPackageManager(4);
        mEmojiObserver = new EmojiFileObserver();
        mEmojiObserver.startWatching();
    }

    private EmojiFileObserver mEmojiObserver;

    /**
     * Loads sticker data on a new thread so construction does not block; when stickers are
     * unsupported no thread starts. The list from getEmojiStore is dropped, so only the call's
     * effect on faceData matters.
     */
    private void initDataAsync(final Context context) {
        if (!FaceStickerDataManager.isStickerSupported()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getEmojiStore(context);
            }
        }).start();
    }

    /**
     * Hiding also hides the foot tab, so footTab must already be set; showing does not reveal it,
     * which is left to refreshFootTab.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            footTab.setVisibility(View.GONE);
        }
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * 检查是否存在额外的表情数据
     */
    public static boolean hasExtraFaceData(Context context, boolean b) {
        if (b) {
            return true;
        }
        FaceDataManager faceDataManager = FaceDataManager.getInstance(context);
        if (faceDataManager.getCombinationPlugins(context).isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * On KitKat and later every package is allowed; below that the package must equal an entry of
     * the list, as checked by containsString, so a null package is refused there.
     */
    public boolean isPackageAllowed(Context context, String packageName, List<String> allowedPackages) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        } else if (containsString(packageName, allowedPackages)) {
            return true;
        }
        return false;

    }

    /**
     * Tries the localized store page first and opens the generic store page only when that call
     * returns false.
     */
    public static void ensurePreference(Context context, String option) {
        if (!PreferenceHelper.openPlayStoreLocalized(context, option)) {
            PreferenceHelper.openPlayStorePage(option);
        }

    }

    @SuppressLint("ServiceCast") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void commitEmoji(FaceDataItem item) {
        String unicodeString = "";
        //微信不支持unicode码，所以把unicode码临时放到系统剪贴板并粘贴过去
        if (getCurrentPackage().equals("com.tencent.mm") && item.emojiCodeType != FaceDataItem.EmojiCodeType.UNICODE) {
            //处理只有拼图表情的情况
            if (item.emojiCodeType == FaceDataItem.EmojiCodeType.COMBINATE) {
                // Combination items already carry their ready text in mSoftbankContent, so no
                // decoding is done for them.
                FaceConbinateDataItem combineItem = (FaceConbinateDataItem) item;
                unicodeString = combineItem.mSoftbankContent;
            } else {

                // With no softbank code the unified code is turned into text by
                // EmojiResourceLoader; otherwise the decimal softbank code becomes one char, e.g.
                // "58113" gives the single char U+E301.
                if (TextUtils.isEmpty(item.softbankCode)) {
                    unicodeString = EmojiResourceLoader.toEmojiString(item.unifiedCode);
                } else {
                    try {
                        int sv = Integer.valueOf(item.softbankCode);
                        unicodeString = String.valueOf((char) (sv));
                    } catch (Exception e) {
                        if (debugEnabled) {
                            DebugLog.error("FaceKeyboardManager", "commitEmojiText () error: emoji value is " + "null" + "");
                        }
                    }

                }

            }
            if (debugEnabled) {
                DebugLog.debug("FaceKeyboardManager", "unicodeString= " + unicodeString);
            }

            // Below API 11 the older text ClipboardManager is used synchronously: set the text,
            // paste inside a batch edit, then restore the previous text 100 ms later on mHandler;
            // with no previous text nothing is restored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                final CharSequence previousClip = clipboard.getText();
                clipboard.setText(unicodeString);
                keyboardManager.getInputConnectionWrapper().beginBatchEdit();
                keyboardManager.getInputConnectionWrapper().performContextMenuAction(android.R.id.paste);
                keyboardManager.getInputConnectionWrapper().endBatchEdit();
                if (previousClip != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clipboard.setText(previousClip);
                        }
                    }, 100);
                }
            } else {
                // From API 11 the paste is asynchronous: no paste happens here; the watcher pastes
                // once the clipboard reports the change, and the method returns without committing
                // anything when there is no clipboard service.
                android.content.ClipboardManager cbm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cbm == null) {
                    return;
                }
                final android.content.ClipData previousClip = cbm.getPrimaryClip();
                final android.content.ClipboardManager clipboard = cbm;

                // The watcher's fields are filled before it is registered and before the clip is
                // set, because onPrimaryClipChanged reads the handler, the input connection and
                // the previous clip as soon as the change lands.
                ClipboardWatcher.getInstance().clipboardService = clipboard;
                ClipboardWatcher.getInstance().primaryClip = previousClip;
                ClipboardWatcher.getInstance().clipHandler = mHandler;
                ClipboardWatcher.getInstance().inputConnection = keyboardManager.getInputConnectionWrapper();

                clipboard.addPrimaryClipChangedListener(ClipboardWatcher.getInstance());

                // Both label and text are the emoji string, so an empty decode result puts an
                // empty clip on the clipboard and pastes nothing visible.
                android.content.ClipData clip = android.content.ClipData.newPlainText(unicodeString, unicodeString);
                if (clip != null) {
                    try {
                        clipboard.setPrimaryClip(clip);    //会调到watcher
                    } catch (Exception ex) {

                    }

                }

            }
        } else {
            // Any non-null type other than SOFTBANK takes the unified path; a null type or
            // SOFTBANK falls to the last branch, which parses softbankCode with no catch, so a
            // null or non-numeric code there throws out of this method.
            if (item.emojiCodeType != null && item.emojiCodeType != FaceDataItem.EmojiCodeType.SOFTBANK) {
                String code = item.unifiedCode;
                if (code != null) {
                    // unifiedCode looks like "U+1F468_U+200D+U+1F469": "U+" is removed, then split
                    // on "_" and "+", and each part is parsed as hex. For example "1F600" becomes
                    // the surrogate pair for U+1F600. A part that is not hex makes the code be
                    // committed as plain text.
                    String[] codes = code.replace("U+", "").split("_");
                    unicodeString = "";
                    String[] hexParts;
                    try {
                        for (String group : codes) {
                            hexParts = group.split("\\+");
                            for (String hexPart : hexParts) {
                                // Character.toChars rejects values outside the code point range
                                // with IllegalArgumentException, and NumberFormatException from
                                // Integer.valueOf is a subclass of it, so both kinds of bad part
                                // land in the same catch.
                                unicodeString += String.valueOf(Character.toChars(Integer.valueOf(hexPart, 16)));
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // The fallback keeps the raw code with its "U+" prefixes and separators,
                        // not the stripped form.
                        unicodeString = code;
                    }
                } else {
                    // With no unified code the decimal softbank code is used, and a parse failure
                    // here is only logged, leaving the empty string.
                    code = item.softbankCode;
                    if (code != null) {
                        //表情为softbank码
                        try {
                            int sv = Integer.valueOf(code);
                            unicodeString = String.valueOf((char) (sv));
                        } catch (Exception e) {
                            if (debugEnabled) {
                                DebugLog.error("FaceKeyboardManager", "commitEmojiText () error: emoji value is " + "null" + "");
                            }
                        }
                    }
                }

            } else {
                //表情为softbank码
                unicodeString = String.valueOf((char) Integer.valueOf(item.softbankCode).intValue());
            }
            if (debugEnabled) {
                DebugLog.debug("FaceKeyboardManager", "unicodeString= " + unicodeString);
            }

            // Both the unified and the softbank paths end here with a single text commit.
            InputConnectionUtils.commitText(keyboardManager.getInputConnectionWrapper(), unicodeString);
        }

    }

    /**
     * Linear scan; a null package or null entries never match, and an empty list gives false.
     */
    public boolean containsString(String packageName, List<String> definedPkg) {
        for (int _index = 0, length = definedPkg.size(); _index < length; _index++) {
            if (packageName != null && definedPkg.get(_index) != null && packageName.equals(definedPkg.get(_index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ceiling of size / 7: 15 items give 15 / 7 = 2 plus 1 for the remainder, so 3 pages; 14 items
     * give exactly 2; a null or empty list gives 0.
     */
    public int countPages(List<FaceDataItem> datas) {
        int totalPages = 0;
        if (datas != null && !datas.isEmpty()) {
            if (datas.size() % 7 > 0) {

                totalPages = datas.size() / 7 + 1;

            } else {
                totalPages = datas.size() / 7;
            }
        }
        return totalPages;
    }

    @SuppressLint("ServiceCast") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void unregisterClipListener(View currentView) {

        if (Build.VERSION.SDK_INT >= 11) {
            android.content.ClipboardManager cbm = (android.content.ClipboardManager) currentView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cbm.removePrimaryClipChangedListener(ClipboardWatcher.getInstance());
        }

    }

    public static int getFaceWidth(Context context) {
        return FaceDataManager.getEmojiPluginVersion(context);
    }

    /**
     * The observer stops first so no deletion event posts onPackageChanged during teardown; each
     * view part is released and nulled, and closeFaceKeyboard runs last so keyboardManager still
     * gets onEmojiClosed. Afterwards faceKeyboardLayout is null, so showFaceKeyboard inflates a
     * new layout, but the observer is not restarted.
     */
    public void release() {
        mEmojiObserver.stopWatching();
        if (faceKeyboardLayout != null) {
            unregisterClipListener(faceKeyboardLayout);
            faceKeyboardLayout.recycle();
            // Pending clipboard paste and restore runnables on mHandler are dropped together with
            // the layout.
            mHandler.removeCallbacksAndMessages(null);
            faceKeyboardLayout = null;
        }

        if (tabLayout != null) {
            tabLayout.release();
            tabLayout = null;
        }

        if (footTab != null) {
            footTab.release();
            footTab = null;
        }

        if (faceData != null) {
            faceData.clearAll();
        }

        GifDataManager.getInstance().setRefreshing(false);
        closeFaceKeyboard();
    }

    /**
     * This and the next three methods each forward to a different release method of the shared
     * FaceDataManager; which data is dropped is decided there, not by these method names.
     */
    public void pauseDataLoad() {
        faceData.releaseFaceEmoticons();
    }


    public void resumeDataLoad() {
        faceData.releaseKoreanFaces();
    }

    public void stopDataLoad() {
        faceData.releaseHappyEmoticons();
    }

    public void startDataLoad() {
        faceData.releaseUnhappyEmoticons();
    }

    public void removeClipListener() {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.removeClipListener();
        }
    }

    /**
     * Skipped while hidden or before a layout exists; the tab adapter is refreshed before the
     * layout shows its first-use state so the tabs match it.
     */
    public void showFirstUseGuide(boolean firstUse) {

        if (!visible || faceKeyboardLayout == null) {
            return;
        }

        if (tabLayout != null) {
            tabLayout.refreshAdapter();
        }

        faceKeyboardLayout.firstUseFacekeyboard(firstUse);
    }

    /**
     * Combination plugins are matched by prefix and their data updated first; any action other
     * than added or removed counts as an update. Then the live layout is told, or with no layout
     * the tabs are rebuilt through getEmojiTabs and the result dropped. Removing either alternate
     * style package resets a matching stored style to "style_normal", but only while a layout
     * exists.
     */
    public void onPackageChanged(String packageName, String action) {
        if (packageName.startsWith("com.coolkeyboard.plugin.facecombination")) {
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                loadPackage(packageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                unloadPackage(packageName);
            } else {
                updatePackage(packageName);
            }
        }

        if (faceKeyboardLayout != null) {
            if (packageName.equals("com.nordelor.keyboard.plugin.emoji")) {
                faceKeyboardLayout.onEmojiInstallOrRemove();
            } else if (packageName.startsWith("com.coolkeyboard.plugin.facecombination")) {
                faceKeyboardLayout.onEmojiPuzzleInstallOrRemove(packageName, action);
            } else if (packageName.equals("com.coolkeyboard.plugin.twemoji")) {
                if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    String style = PreferenceHelper.getEmojiStyle(context, "style_normal");
                    if (TextUtils.equals(style, "style_twitter")) {
                        PreferenceHelper.setEmojiStyle(context, "style_normal");
                    }
                }
            } else if (packageName.equals("com.coolkeyboard.plugin.emojione")) {
                if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    String style = PreferenceHelper.getEmojiStyle(context, "style_normal");
                    if (TextUtils.equals(style, "style_emojione")) {
                        PreferenceHelper.setEmojiStyle(context, "style_normal");
                    }
                }
            }
        } else {
            getEmojiTabs(context);
        }
    }

    /**
     * The two zip actions are treated like install and removal of an app package; any other action
     * changes no data and only refreshes the layout or rebuilds the tabs.
     */
    public void onStickerPackageChanged(String packageName, String action) {

        if (!FaceStickerDataManager.isStickerSupported()) {
            return;
        }

        if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals("action_hi_zip_download")) {
            installEmojiPackage(packageName);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) || action.equals("action_hi_zip_delete")) {
            removeEmojiPackage(packageName);
        }
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onStickerInstallOrRemoves(packageName, action);
        } else {
            getEmojiTabs(context);
        }

    }

    public void reloadPages(boolean forceReload) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.reloadEmojiPages(forceReload);
        }

    }

    /**
     * Inflates with no parent and replaces both the layout and tab layout references; the tab
     * layout is looked up inside the new layout, so it always belongs to it.
     */
    public FaceKeyboardLayout1 createFaceLayout() {
        faceKeyboardLayout = (FaceKeyboardLayout1) LayoutInflater.from(context).inflate(R.layout.facekeyboard_layout1, null);
        tabLayout = (FaceKeyboardTabLayout) faceKeyboardLayout.findViewById(R.id.facekeyboard_item_tab_layout);
        return faceKeyboardLayout;
    }

    /**
     * Registers this manager as the foot tab's click listener, so onTabSelected and
     * onTabGroupSelected arrive here.
     */
    public void setFootTab(FacekeyboardFootTab tab) {
        footTab = tab;
        footTab.setListener(this);
    }

    /**
     * The tab layout gets the KeyboardManager passed in, which need not be the one given to the
     * constructor.
     */
    public void initFaceKeyboard(KeyboardManager cm1) {

        faceKeyboardLayout = createFaceLayout();
        faceKeyboardLayout.initCoolKeyboard(this);
        tabLayout.setKeyboardManager(cm1);
    }

    public FaceKeyboardTabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * 添加最近表情到“最近”表情列表中
     *
     * @param dataItem 保存当前选中的表情信息
     */
    public void addRecentItem(FaceDataItem dataItem) {
        faceData.getRecentFaces().add(dataItem);
    }

    public void recordItemUsage(Context context, FaceDataItem dataItem) {
        faceData.saveRecentFace(context, dataItem);
    }

    public void loadItems(Context context) {
        faceData.removeLocalRecentFaces(context);
    }

    public void reloadData() {
        faceData.clearCachedFaces();
    }

    public List<String> loadStoredPackages(ContentResolver contentResolver, Context context) {
        return faceData.getPackageNames(contentResolver, context);
    }

    /**
     * 获取最近表情列表
     */
    public List<FaceDataItem> getRecentItems() {
        return faceData.getRecentFaces();
    }

    /**
     * 获取指定类型的表情列表
     */
    public List<FaceDataItem> getItemsForTab(int type, Context context) {
        return faceData.getEmojiFaces(type, context);
    }

    /**
     * Reads with the field context; the context parameter is not used.
     */
    public List<FaceDataItem> getInstalledItems(Context context) {
        return faceData.getKoreanFaces(this.context);
    }

    public List<FaceDataItem> getDownloadedItems(Context context) {
        return faceData.getFaceEmoticons(context);
    }

    public List<FaceDataItem> getCustomItems(Context context) {
        return faceData.getHappyEmoticons(context);
    }

    public List<FaceDataItem> getPluginItems(Context context) {
        return faceData.getUnhappyEmoticons(context);
    }

    /**
     * 先从缓存中取，取不到时按比例缩放解码资源图片并放入缓存
     */
    public Bitmap loadScaledBitmap(Context context, String sameFacekeyboardId, int drawableResId) {
        if (context == null || drawableResId < 0) {
            return null;
        }
        Bitmap bitmap = getCachedStickerBitmap(sameFacekeyboardId, drawableResId);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), drawableResId, 0.55f);
        if (bitmap != null) {
            if (faceData != null) {
                faceData.cacheStickerBitmap(sameFacekeyboardId, drawableResId, bitmap);
            }
            return getCachedStickerBitmap(sameFacekeyboardId, drawableResId);
        } else {
            return bitmap;
        }
    }


    /**
     * 先从缓存中取，取不到时解码资源图片并放入缓存
     */
    public Bitmap loadBitmap(Context context, String sameFacekeyboardId, int drawableResId) {
        if (context == null || drawableResId < 0) {
            return null;
        }
        Bitmap bitmap = getCachedResourceBitmap(sameFacekeyboardId, drawableResId);
        if (bitmap != null) {
            if (debugEnabled) {
                DebugLog.debug("FaceKeyboardManager", "有缓存"+sameFacekeyboardId+drawableResId);
            }
            return bitmap;
        }
        bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResId);

        if (bitmap != null) {
            if (faceData != null) {
                faceData.cacheStickerBitmap(sameFacekeyboardId, drawableResId, bitmap);
            }
            return getCachedResourceBitmap(sameFacekeyboardId, drawableResId);
        } else {
            return bitmap;
        }
    }

    /**
     * This lookup and getCachedResourceBitmap are the same call on the same cache.
     */
    private Bitmap getCachedStickerBitmap(String sameFacekeyboardId, int drawableResId) {
        if (faceData != null) {
            return faceData.getStickerBitmap(sameFacekeyboardId, drawableResId);
        }

        return null;
    }

    /**
     * Returns an empty string when faceData is null; sendFileToApp treats an empty path by showing
     * the no-storage toast.
     */
    public String getStickerPath(String sameFacekeyboardId, Context context, int resId, String pkgName) {
        if (faceData != null) {
            return faceData.getStickerString(sameFacekeyboardId, context, resId, pkgName);
        }
        return "";
    }

    private Bitmap getCachedResourceBitmap(String sameFacekeyboardId, int drawableResId) {
        if (faceData != null) {
            return faceData.getStickerBitmap(sameFacekeyboardId, drawableResId);
        }

        return null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (tabLayout != null) {
            tabLayout.onPageScrollStateChanged(state);
        }

        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onPageScrollStateChanged(state);
        }

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            setPendingReset(false);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (tabLayout != null) {
            tabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (tabLayout != null) {
            tabLayout.onPageSelected(position);
            tabEntranceId = tabLayout.getTabTypeAt(position);
        }
        if (footTab != null) {
            footTab.selectTab(getTabIndexOf(position));
        }

        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onPageSelected(position);
        }

    }

    /**
     * Without a tab layout an empty, new list is returned instead of null.
     */
    public List<TabItem> getTabItems() {
        if (tabLayout != null) {
            return tabLayout.initAllFaceTab2(this);
        }
        return new ArrayList<TabItem>();
    }

    public List<TabItem> buildTabItems(List<GifClassifyBean> beans) {
        if (tabLayout != null) {
            return tabLayout.loadStoreTabs(beans);
        }
        return new ArrayList<TabItem>();
    }


    public void setViewPager(ViewPager viewPager, boolean useDefault) {
        if (tabLayout != null) {
            tabLayout.onPagerChanged(viewPager, useDefault);
        }
    }

    public void cacheBitmap(int resId, Bitmap bitmap) {
        if (faceData != null) {
            faceData.cacheCombinationBitmap(resId, bitmap);
        }
    }

    public Bitmap getCachedBitmap(int resId) {
        if (faceData != null) {
            return faceData.getCombinationBitmap(resId);
        }
        return null;
    }

    /**
     * Uses the combination cache keyed only by resource id; the scale comes from the current
     * layout mode, and 1.0 decodes at full size. A cached bitmap keeps the scale it was first
     * decoded at until that cache is cleared.
     */
    public Bitmap loadBitmapByScale(Context context, int resId) {
        if (context == null || resId < 0) {
            return null;
        }
        Bitmap bitmap = getCachedBitmap(resId);
        if (bitmap != null) {
            return bitmap;
        }
        float scale = LayoutModeManager.getCurrent().getEmojiScale(CoolKeyboardApplication.getAppContext()); //根据键盘缩放比例调整表情大小
        if (scale == 1.0f) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } else {
            bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), resId, scale);
        }
        if (bitmap != null) {
            cacheBitmap(resId, bitmap);
            return getCachedBitmap(resId);
        } else {
            return bitmap;
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the foot tab measures at its wanted size before
     * it is shown; it becomes visible only while the panel is visible.
     */
    public void refreshFootTab() {
        if (footTab != null) {
            footTab.checkCandidateHeight();
            if (visible) {
                footTab.measure(0, 0);
                footTab.setVisibility(View.VISIBLE);
            }
        }
        if (tabLayout != null) {
            tabLayout.refreshBackWidth();
        }
    }

    public void onEditorInfoUpdated() {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onEditorInfoChanged();
        }
    }

    /**
     * A foot-tab tap shows the page without the flag that group taps pass, marks the manager ready
     * and opens the pending-reset window.
     */
    @Override
    public void onTabSelected(int position) {

        setReady(true);
        setPendingReset(true);
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.showPage(position, false);
            updateFootTab(position);
        }
    }

    /**
     * Resets the sticker toast flag, tells keyboard and layout the panel closed, drops cached
     * bitmaps and signals sticker close; GIF memory is cleared only when big emoji are supported.
     */
    public void closeFaceKeyboard() {
        setStickerSupported(false);
        if (keyboardManager != null) {
            keyboardManager.onEmojiClosed();
        }
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onEmojiClosed();
        }
        clearData();
        notifyInputChanged();

        GifDataManager.getInstance().setRefreshing(false);
        if (FaceDataManager.getInstance(context).isSupported()) {
            DebugLog.debug("KeyboardManager", "onEmojiClosed -- clearMemory");
            GifDataManager2.getInstance(context).clearMemory();
        }
    }

    /**
     * Clears GIF memory now and schedules another clear 20000 ms (20 s) later; nothing happens
     * when big emoji are unsupported.
     */
    public void scheduleGifClean() {
        if (!FaceDataManager.getInstance(context).isSupported()) {
            return;
        }
        GifDataManager2.getInstance(context).clearMemory();
        GifDataManager2.getInstance(context).clearMemoryDelayed(20000);
    }

    public void onEmojiPluginUpdated() {
        clearData();
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onEmojiPluginUpdate();
        }
    }

    /**
     * Cached faces and bitmaps are dropped before the recent items are restyled, so the refreshed
     * tabs are rebuilt under the new style; the style name is reread from preferences.
     */
    public void onStyleChanged() {
        reloadData();
        clearData();
        initStyle(context);
        setTabName(PreferenceHelper.getEmojiStyle(context, "style_normal"));
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.refreshFaceTab(false);
            faceKeyboardLayout.onEmojiSyleChanged();
        }
    }

    public void initStyle(Context context) {
        faceData.applyStyleToRecentFaces(context);
    }

    /**
     * The red point is removed and saved before the data change; getStickers then reloads the
     * sticker list, whose result is dropped.
     */
    public void removeEmojiPackage(String packageName) {
        StickerRedPointManager.getInstance().removeRedPoint(packageName);
        StickerRedPointManager.getInstance().save(context);
        if (faceData != null) {
            faceData.onStickerRemoved(packageName);
            if (context != null) {
                faceData.getStickers(context);
            }
        }
    }


    public void unloadPackage(String packageName) {
        if (faceData != null) {
            faceData.onCombinationPluginRemoved(packageName);
        }
    }

    public void loadPackage(String packageName) {
        if (faceData != null) {
            faceData.onCombinationPluginAdded(packageName);
        }
    }

    /**
     * Mirror of removeEmojiPackage: a red point is added and saved, then the sticker list is
     * reloaded.
     */
    public void installEmojiPackage(String packageName) {
        StickerRedPointManager.getInstance().addRedPoint(packageName);
        StickerRedPointManager.getInstance().save(context);
        if (faceData != null) {
            faceData.onStickerAdded(packageName);
            if (context != null) {
                faceData.getStickers(context);
            }
        }
    }

    public void updatePackage(String packageName) {
        if (faceData != null) {
            faceData.onCombinationPluginUpdate(packageName);
        }
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onEmojiPluginUpdate();
        }
    }

    public ArrayList<FaceDataItem2> getEmojiStore(Context context) {
        if (faceData != null) {
            return faceData.getStickers(context);

        }
        return null;
    }

    public ArrayList<FaceConbinateDataItem> getCombinateItems(Context context, String pkgName) {
        if (faceData != null) {
            return faceData.getCombinationFaces(context, pkgName);
        }
        return null;
    }

    public ArrayList<FaceStickerDataItem> getStickerItems(Context context, String pkgName) {
        if (faceData != null) {
            return faceData.getStickerFaces(context, pkgName);
        }
        return null;
    }

    public int[] getColorArray(Context context, String pkgName) {
        if (faceData != null) {
            return faceData.getCombinationSizes(context, pkgName);
        }
        return null;
    }


    public void clearData() {
        if (faceData != null) {
            faceData.clearBitmapCache();
        }
    }

    /**
     * Return the current selected tag Identification
     *
     * @return Current selected tag id
     */
    public int getTabEntranceId() {
        return tabEntranceId;
    }

    /**
     * Set current selected tab Id.
     *
     * @param currentSelectTabId Current selected tab Id.
     */
    public void setTabEntranceId(int currentSelectTabId) {
        this.tabEntranceId = currentSelectTabId;
    }

    public void setKeyboardMode(int mode) {
        keyboardManager.setKeyboardMode(mode);
    }

    public EditorConnection getInputConnection() {
        return keyboardManager.getInputConnectionWrapper();
    }

    public String getCurrentPackage() {
        return keyboardManager.getPackageName();
    }

    /**
     * Visibility is set before showFirstUseGuide, which returns early while hidden. The first call
     * inflates a layout; later calls refresh its data only when stickers report loaded, then pass
     * false to setStickerEnabled before switching the layout back to the face view.
     */
    public void showFaceKeyboard(boolean firstUse) {
        GifDataManager2.prepare();
        setVisible(true);
        setStickerSupported(false);
        if (faceKeyboardLayout == null) {
            faceKeyboardLayout = createFaceLayout();
            faceKeyboardLayout.initCoolKeyboard(this);
        } else {
            if (isDataReady()) {
                faceKeyboardLayout.refreshFaceData();
                setDataEnabled(false);
            }

            faceKeyboardLayout.switchToFaceKeyboardLayout();
        }
        showFirstUseGuide(firstUse);
        resetFootTab();
        keyboardManager.showFaceLayout(faceKeyboardLayout);
    }

    /**
     * Only the red-point state is refreshed; does nothing before setFootTab.
     */
    private void resetFootTab() {
        if (footTab == null) {
            return;
        }
        footTab.updateRedPoint();
    }

    public boolean isDataReady() {
        if (faceData == null) {
            return false;
        }
        return faceData.isStickerLoaded();
    }

    public void setDataEnabled(boolean b) {
        if (faceData != null) {
            faceData.setStickerEnabled(b);
        }
    }

    public boolean isReloading() {
        return isReloading;
    }

    public void setReloading(boolean reloading) {
        isReloading = reloading;
    }

    public void resetPage() {
        refreshViewPager(0);
    }

    /**
     * Has no null check, so it needs a layout created first.
     */
    public void refreshViewPager(int index) {
        faceKeyboardLayout.refreshViewPager(index);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Recent items come from the first source found: the current serialized list, else the older
     * serialized list, else the default resource array. At most 35 items are taken from either
     * file, and initStyle is applied to whatever was loaded. A file that exists but is empty adds
     * nothing and does not fall back to the defaults.
     */
    public void loadRecentItems(Context context) {
        //添加最近用过的表情
        FaceDataItem item = null;
        ArrayList<FaceDataItem> recentlList = (ArrayList<FaceDataItem>) FileUtil.loadObject("new_facekeyboard_ser", context);
        if (recentlList != null) {
            for (int index = 0, length = recentlList.size(); index < length; index++) {
                if (index >= 35) {
                    break;
                }
                item = recentlList.get(index);
                addRecentItem(item);
            }
        } else {
            ArrayList<Object> recentlList2 = (ArrayList<Object>) FileUtil.loadObject("facekeyboard_ser", context);
            if (recentlList2 != null) {
                for (int index = 0, length = recentlList2.size(); index < length; index++) {
                    if (index >= 35) {
                        break;
                    }
                    Object o = recentlList2.get(index);
                    item = null;
                    // Old-format items are copied into FaceDataItem after their missing codes are
                    // filled from content; objects of any other type are skipped.
                    if (o instanceof FaceKeyboardLayout1.DataItem) {
                        FaceKeyboardLayout1.DataItem item2 = (FaceKeyboardLayout1.DataItem) o;
                        normalizeDataItem(item2);
                        item = new FaceDataItem();
                        item.content = item2.content;
                        item.softbankCode = item2.softbankCode;
                        item.drawableId = item2.drawableId;
                        if (item2.drawableId != 0 && !hasExtraFaceData(context, true)) {
                            continue;
                        }
                        item.unifiedCode = item2.unifiedCode;
                        item.emojiCodeType = FaceDataItem.EmojiCodeType.ALL;
                        if (item2.drawableId == 0 && item2.content != null) {
                            // Stretch is 1 plus whole multiples of 75% of the item size: at
                            // density 2 the item is 100 px, so text 60 px wide gives 1, while 160
                            // px gives 1 + 2 = 3.
                            double w = (int) mPaint.measureText(item2.content);
                            double emojiItemSize = (50 * density);
                            item.stretchMultiple = 1 + (int) (w / (emojiItemSize * 0.75));
                        }
                    } else if (o instanceof FaceDataItem) {
                        item = (FaceDataItem) o;
                    }
                    if (item != null) {
                        addRecentItem(item);
                    }
                }
            } else {
                // Defaults are built with the FaceDataItem string constructor, passing 1 as its
                // second argument.
                String[] recentRes = context.getResources().getStringArray(R.array.facekeyboard_recently);
                for (int j = 0, len = recentRes.length; j < len; j++) {
                    item = new FaceDataItem(recentRes[j], 1);
                    addRecentItem(item);
                }
            }
        }
        initStyle(context);
    }

    /**
     * The same filling of missing codes for an item of the current format.
     */
    public void normalizeDataItem(FaceDataItem item) {
        if (item.content != null && item.softbankCode == null) {
            item.softbankCode = item.content;
        }
        if (item.content != null && item.unifiedCode == null) {
            item.unifiedCode = item.content;
        }
    }

    /**
     * Run before the old item's fields are copied, so converted items always carry codes when
     * content exists.
     */
    private void normalizeDataItem(FaceKeyboardLayout1.DataItem item) {
        if (item.content != null && item.softbankCode == null) {
            item.softbankCode = item.content;
        }
        if (item.content != null && item.unifiedCode == null) {
            item.unifiedCode = item.content;
        }

    }


    public void setViewPagerTouchEnabled(boolean isDragging) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.setViewPagerTouchEanble(isDragging);
        }
    }

    /**
     * Hides first, reloads pages, closes the panel, and only then passes the new configuration to
     * the layout.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        setVisible(false);
        reloadPages(false);

        closeFaceKeyboard();

        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.configurationChanged(newConfig);
        }

    }

    /**
     * 获取标签列表
     *
     * @param context Context参数
     */
    public List<TabItem> getEmojiTabs(Context context) {
        if (faceData != null) {
            return faceData.createTabs(context);
        }
        return null;
    }

    public List<TabItem> buildEmojiTabs(Context context, List<GifClassifyBean> gifClassifyBeans) {
        if (faceData != null) {
            return faceData.createGifTabs(context, gifClassifyBeans);
        }
        return null;
    }

    /**
     * 是否表情大图可用
     */
    public boolean isEmojiEnabled() {
        if (faceData != null) {
            return faceData.isSupported();
        }
        return false;
    }

    public List<TabGroupItem> getTabGroups(Context context) {
        if (faceData != null) {
            return faceData.getTabGroups(context);
        }
        return null;
    }

    /**
     * GIFTBOX groups are ignored here. Tapping the group already marked by lastTabIndex returns to
     * the keyboard and closes the panel; any other group shows the page and moves the foot tab,
     * looking up position + 1 when position equals FaceDataManager.selectedTabIndex, e.g. 3
     * becomes 4. tabLayout must exist.
     */
    @Override
    public void onTabGroupSelected(int position, TabGroupItem.TabGroupType type) {
        if (type != TabGroupItem.TabGroupType.GIFTBOX) {
            int selfIndex = tabLayout.findGroupIndex(position);
            if (selfIndex == lastTabIndex) {
                if (keyboardManager != null) {
                    keyboardManager.backToKeyboard();
                }
                closeFaceKeyboard();
            } else {
                faceKeyboardLayout.showPage(position, true);
                updateFootTab(position == FaceDataManager.selectedTabIndex ? position + 1 : position);
            }
            setReady(false);
            setPendingReset(true);
        }
    }

    public void setLastTabIndex(int index) {
        lastTabIndex = index;
    }

    /**
     * Returns -1 when there is no tab layout.
     */
    public int getTabIndexOf(int position) {

        if (tabLayout == null) {
            return -1;
        }
        return tabLayout.findGroupIndex(position);
    }

    public List<FaceDataItem> getPageItems(int type, Context context) {
        return faceData.getEmojiVariantA(type, context);
    }

    public List<FaceDataItem> getFavoriteItems(int type, Context context) {
        return faceData.getEmojiVariantB(type, context);
    }

    public List<FaceDataItem> getEmojiItems(int type, Context context) {
        return faceData.getEmojiVariantC(type, context);
    }

    public List<FaceDataItem> getFaceItems(int subType, Context context) {
        return faceData.getEmojiVariantD(subType, context);
    }

    /**
     * Unlike refreshFaceTab, returns before refreshing the tab when stickers are unsupported, and
     * otherwise reloads the sticker list first.
     */
    public void refreshFaceTabs() {
        if (!FaceStickerDataManager.isStickerSupported()) {
            return;
        }
        if (faceData != null) {
            if (context != null) {
                faceData.getStickers(context);
            }
        }
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.refreshFaceTab(false);
        }
    }

    public void refreshFaceTab() {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.refreshFaceTab(false);
        }
    }

    public void sendToView(View v, Context context, int drawble, boolean addAllow) {
        if (keyboardManager != null) {
            keyboardManager.sendToView(v, context, drawble, addAllow);
        }
    }

    public void notifyInputChanged() {
        if (keyboardManager != null) {
            keyboardManager.onStickerClosed();
        }
    }

    public TabItem getCurrentTabItem() {
        return faceData.getSelectedTab();
    }

    /**
     * When the permission guide returns a dialog and a dialog manager exists, the dialog is shown
     * and nothing is sent; with a dialog but no dialog manager, sending goes on.
     */
    public void sendSticker(FaceStickerDataItem data, TabItem tab) {
        IBinder bd = keyboardManager.getInputView().getWindowToken();
        Dialog dialog = PermissionGuideHelper.show(context, bd, 3);
        if (dialog != null && keyboardManager.getDialogManager() != null) {
            keyboardManager.getDialogManager().showDialog(dialog, bd);
            return;
        }

        if (keyboardManager != null) {
            keyboardManager.onStickerClosed();
            // Read after onStickerClosed: if the editor takes GIF, the sticker is committed as
            // content, otherwise it is shared by intent.
            sendAsGif = keyboardManager.isMimeTypeSupported(KeyboardManager.MimeType.GIF);
        }

        if (sendAsGif) {
            saveStickerFile(data, tab);
        } else {
            sendStickerAsPng(data, tab);
        }
    }

    public void refreshStickerView() {
        if (keyboardManager != null) {
            keyboardManager.shareStickerLink();
        }
    }

    /**
     * Same dialog rule as sendSticker. A GIF-taking editor gets the cover and label hidden at
     * once, then a direct commit; otherwise the GIF goes to the current app by intent.
     */
    public void sendGif(final GifItem gifBean, TabItem tab, final GifFaceAdapter.GifViewHolder holder) {
        IBinder bd = keyboardManager.getInputView().getWindowToken();
        Dialog dialog = PermissionGuideHelper.show(context, bd, 4);
        if (dialog != null && keyboardManager.getDialogManager() != null) {
            keyboardManager.getDialogManager().showDialog(dialog, bd);
            return;
        }

        if (keyboardManager != null) {
            sendAsGif = keyboardManager.isMimeTypeSupported(KeyboardManager.MimeType.GIF);
        }

        if (sendAsGif) {
            if (holder.coverView != null) {
                holder.coverView.setVisibility(View.GONE);
            }
            if (holder.label != null) {
                holder.label.setVisibility(View.GONE);
            }
            sendGifDirect(gifBean, tab);
        } else {
            sendGifToApp(gifBean, tab, holder);
        }
    }

    /**
     * Classify tabs are built from the stored beans before the bean's id is mapped to a tab index,
     * so the index refers to the freshly built tabs.
     */
    public void selectTab(GifClassifyBean gifData) {
        if (tabLayout == null || faceData == null) {
            return;
        }
        initFaceGitTab();
        int id = gifData.getId();
        int index = faceData.getTabIndexById(id);
        showClassifyPage(index);

        String name = faceData.getTabNameById(id);
        tabLayout.showTabName(name);
    }

    @Override
    public void onEmojiClick(int layoutId, String filePath, boolean commitAllowed) {
        GeneralStatistic.sendEmojiShare(5);

        IBinder bd = keyboardManager.getInputView().getWindowToken();
        Dialog dialog = PermissionGuideHelper.show(context, bd, 2);
        if (dialog != null) {
            if (keyboardManager.getDialogManager() != null) {
                keyboardManager.getDialogManager().showDialog(dialog, bd);
            }

            return;
        }


        File srcFile = new File(filePath);
        File destFile = new File(AvatarPaths.SEND_DIR, srcFile.getName());
        File parentFile = destFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        try {
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
        } catch (IOException e) {
        }
        FileUtil.copyFile(filePath, destFile.getAbsolutePath());

        AccessibilitySendHelper.sendPicWithGuide(keyboardManager.getInputView().getWindowToken(), context,
                keyboardManager.getPackageName(), destFile.getAbsolutePath(), keyboardManager.getInputConnectionWrapper());
    }

    /**
     * Maps the stored tab type back to a page index and shows it without the group-tap flag.
     */
    public void restoreEntrance() {
        if (faceKeyboardLayout != null) {
            int index = faceKeyboardLayout.getIndexByEntranceId(tabEntranceId);
            faceKeyboardLayout.showPage(index, false);
            updateFootTab(index);
        }
    }

    /**
     * No null check on footTab, unlike onPageSelected.
     */
    private void updateFootTab(int position) {
        footTab.selectTab(getTabIndexOf(position));
    }

    public void updateFootTabForContext() {
        footTab.setTabGroups(getTabGroups(context));
    }

    public void showClassifyPage(int tabIndex) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.showClassifyPage(tabIndex);
        }
    }

    public void initFaceGitTab() {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.initFaceGitTab(getStoreBeans());
        }
    }

    /**
     * These four fixed packages always get the static PNG in sendStickerAsPng.
     */
    private boolean isShareTarget(String pkgName) {
        return pkgName.equals("com.tencent.mm") || pkgName.equals("com.facebook.katana") || pkgName.equals("com.twitter.android")
                || pkgName.equals("jp.naver.line.android");
    }

    /**
     * The file name is the chosen resource id plus an extension, e.g. id 2131230850 gives
     * "2131230850.png"; a flagged tab gives the GIF unless the app is a fixed share target. The
     * toast branch runs only when the chosen resource field is -1.
     */
    private void sendStickerAsPng(FaceStickerDataItem data, TabItem tab) {
        String pkg = getCurrentPackage();

        String tname = null;
        int tres = -1;
        if (isShareTarget(pkg)) {
            tres = data.mGifStatic;
            tname = tres + ".png";
        } else {
            if (tab.flagged) {
                tres = data.drawableGifId;
                tname = tres + ".gif";
            } else {
                tres = data.mGifStatic;
                tname = tres + ".png";
            }
        }

        if (tres != -1) {
            String sbkg = getStickerPath(tname, tab.context, tres, tab.cacheKey);
            sendFileToApp(pkg, sbkg, 2);
        } else {
            if (!isStickerSupported()) {
                Toast.makeText(context, R.string.sticker_app_no_support, Toast.LENGTH_SHORT).show();
                setStickerSupported(true);
            }
        }
    }

    /**
     * Two packages get the video URL downloaded on a new thread and shared as video, with the
     * cover hidden back on mUiHandler and a toast on failure. Other apps get the GIF file shared
     * as image/gif; an empty path or a throw from sending commits the GIF URL as text instead, and
     * a download failure does nothing.
     */
    private void sendGifToApp(final GifItem gifBean, TabItem tab, final GifFaceAdapter.GifViewHolder holder) {
        final String pkgName = getCurrentPackage();
        if (pkgName.equals("kik.android") || pkgName.equals("com.facebook.katana")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GifDataManager.getInstance().requestUrl(gifBean.getVideoUrl(), 2, gifBean.getVideoUrl(), new DownloadCallback<String>() {

                        @Override
                        public void onSuccess(final String resourcePath) {
                            //上传成功
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.coverView.setVisibility(View.GONE);
                                    holder.label.setVisibility(View.GONE);
                                }
                            });
                            sendVideo(pkgName, resourcePath);
                        }

                        @Override
                        public void onFailure(String newParam) {
                            //上传失败
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.face_gif_upload_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    });
                }
            }).start();
        } else {
            if (holder.coverView != null) {
                holder.coverView.setVisibility(View.GONE);
            }
            if (holder.label != null) {
                holder.label.setVisibility(View.GONE);
            }
            GifDataManager.getInstance().loadGifFile(gifBean.getGifUrl(), 1, new GifDataManager.FileCallback() {

                @Override
                public void onFailure() {
                    //下载失败
                }

                @Override
                public void onSuccess(String gifPath) {
                    boolean commitFaild = false;
                    if (!TextUtils.isEmpty(gifPath)) {
                        try {
                            sendFileToApp(pkgName, gifPath, 1);
                        } catch (Exception e) {
                            commitFaild = true;
                        }
                    } else {
                        commitFaild = true;
                    }
                    if (commitFaild) {
                        InputConnectionUtils.commitText(getInputConnection(), gifBean.getGifUrl());
                    }
                }
            });
        }
    }

    private void sendFileToApp(String pkgName, String filePath, int contentType) {
        if (!getVisible()) {
            return;
        }

        if (!TextUtils.isEmpty(filePath)) {
            File stickerFile = new File(filePath);
            if (stickerFile.exists()) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                if (contentType == 1) {
                    intent.setType("image/gif");
                } else {
                    intent.setType("image/*");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = getFileUri(context, stickerFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setPackage(pkgName);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.show("当前应用不支持发送");
                }
            }
        } else {
            Toast.makeText(context, R.string.sticker_app_no_sdcard, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * From API 24 a FileProvider content URI under the authority packageName + ".fileprovider" is
     * returned, which throws IllegalArgumentException for a file outside the provider's configured
     * paths; earlier versions get a file URI.
     */
    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);

        }
        return uri;
    }

    /**
     * Only ActivityNotFoundException is caught; it is printed and the share silently does nothing.
     */
    private void startShareIntent(String pkgName, File file, String mimeType) {
        Intent shareIntent = buildShareIntent(pkgName, file, mimeType);
        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Intent buildShareIntent(String pkgName, File file, String mimeType) {
        Intent result = new Intent();
        result.setPackage(pkgName);
        result.setAction(Intent.ACTION_SEND);
        result.setType(mimeType);
        // The read grant is added only with content URIs; both URI kinds get NEW_TASK, because
        // the keyboard context is not an activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            result.putExtra(Intent.EXTRA_STREAM, AndPermission.getFileUri(context, file));
        } else {
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        return result;
    }

    private void sendVideo(String pkgName, String videoPath) {
        if (!getVisible()) {
            return;
        }

        if (!TextUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                startShareIntent(pkgName, videoFile, "video/*");
            }
        } else {
            Toast.makeText(context, R.string.sticker_app_no_sdcard, Toast.LENGTH_SHORT).show();
        }

    }


    public boolean isStickerSupported() {
        return mIsSupportSticker;
    }

    public void setStickerSupported(boolean isSupported) {
        this.mIsSupportSticker = isSupported;
    }

    public ClassifyPageListener getClassifyListener() {
        return classifyListener;
    }

    public List<GifClassifyBean> getStoreBeans() {
        if (faceData != null) {
            return faceData.getStorePlugins();
        }
        return null;
    }

    public void setStoreBeans(List<GifClassifyBean> beans) {
        if (faceData != null) {
            faceData.setStorePlugins(beans);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * GIF loading pauses during a fling and resumes once the list is idle; a touch scroll leaves
     * the current state as it is.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://空闲状态
                GifDataManager2.getInstance(context).resume();
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING://滚动做出了抛的动作
                GifDataManager2.getInstance(context).pause();
                break;

            default:
                break;
        }
    }

    public boolean getReady() {
        return mReady;
    }

    public void setReady(boolean ready) {
        mReady = ready;
    }

    /**
     * This and the following network callbacks only forward to the layout and are dropped when
     * none exists.
     */
    public void onEmojiDataLoaded(ArrayList<GifItem> gridList, boolean initLoad, int position) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onViewPagerDataListner(gridList, initLoad, position);
        }
    }


    /**
     * The beans are stored even without a layout, so selectTab can later build the classify tabs
     * from them.
     */
    public void onStoreDataLoaded(ArrayList<GifClassifyBean> gifBeans, boolean initLoad, int position) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onViewPagerGifClassifyDataListner(gifBeans, initLoad, position);
        }
        setStoreBeans(gifBeans);
    }

    public void onDataError(VolleyError error, int viewIndx) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onViewPagerErrorResponse(error, viewIndx);
        }
    }

    public void onClassifyDataLoaded(ArrayList<GifItem> gifBeans, boolean initLoad, int position) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onClassifyViewPagerDataListner(gifBeans, initLoad, position);
        }
    }

    public void onClassifyDataError(VolleyError error, int viewIndx) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onClassifyViewPagerErrorResponse(error, viewIndx);
        }
    }

    public void onEmojiBadNetworkClicked(int viewIndx) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onViewPagerGifBadNetworkClicked(viewIndx);
        }
    }

    public void onClassifyBadNetworkClicked(int viewIndx) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.onClassifyViewPagerGifBadNetworkClicked(viewIndx);
        }
    }


    public String getEmojiName(int position) {
        return faceData.getEmojiName(position);
    }


    public void statisticEmojiClick(String pkg) {
        if (debugEnabled) {
            DebugLog.debug("FaceKeyboardManager", "statisticEmojiItemClick tabName = " + pkg);
        }
        StatisticsManager2.getInstance().send("emoji", pkg, "emoji_click");
        
        GeneralStatistic.sendEmojiShare(1);

    }

    /**
     * 表情使用页的点击
     */
    public void statisticEmojiExpClick(String collectTime, String collectLeftUsername, String collectViewType) {
        StatisticSender emojiCollect = StatisticSender.getInstance();
        if (emojiCollect.isEnabled(480)) {
            emojiCollect.send(new StatisticsEvent()
                    .setOperation("emoji_exp_click")
                    .setTime(collectTime)
                    .setViewType(collectViewType)
                    .setKeyword(collectLeftUsername));
        }
    }

    /**
     * With no layout the flag goes straight to preferences, so it still applies when the layout is
     * created later.
     */
    public void setFirstUseFaceKeyboard(boolean flag) {
        if (faceKeyboardLayout != null) {
            faceKeyboardLayout.setIsFirstUseFaceKeyboard(flag);
        } else {
            PreferenceHelper.setFirstUseFaceKeyboard(context, flag);
        }
    }

    public boolean getPendingReset() {
        return pendingReset;
    }

    public void setPendingReset(boolean pendingReset) {
        this.pendingReset = pendingReset;
    }

    public void setTabName(String name) {
        tabName = name;
    }

    /**
     * Watches only deletions in ZipManager.ZIP_DIR. The event path is the file name, so
     * "com.x.y.coolemoji" becomes package "com.x.y"; names ending in "temp" are skipped. The zip
     * package is removed on the observer's own thread, and onPackageChanged is posted to
     * mUiHandler so the layout is touched on the UI thread.
     */
    class EmojiFileObserver extends FileObserver {
        public EmojiFileObserver() {
            super(ZipManager.ZIP_DIR, FileObserver.DELETE);
        }

        @Override
        public void onEvent(int event, String path) {
            String pkg = null;
            if (!TextUtils.isEmpty(path)) {
                pkg = path.replace(".coolemoji", "");
            }
            if (pkg == null || pkg.endsWith("temp")) {
                return;
            }
            if (event == FileObserver.DELETE) {
                mZipPackageManager.removePackage(pkg);
                final String packageName = pkg;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPackageChanged(packageName, Intent.ACTION_PACKAGE_REMOVED);
                    }
                });
            }
        }
    }

    /**
     * Downloads or reuses the GIF file, then commits it as image/gif content; a download failure
     * does nothing.
     */
    public void sendGifDirect(GifItem gifBean, TabItem tab) {

        GifDataManager.getInstance().loadGifFile(gifBean.getGifUrl(), 1, new GifDataManager.FileCallback() {

            @Override
            public void onFailure() {
                //下载失败
            }

            @Override
            public void onSuccess(String gifPath) {
                if (debugEnabled) {
                    DebugLog.debug("FaceKeyboardManager", "gifPath = " + gifPath);
                }
                mFile = new File(gifPath);
                commitContentToInput(null, "image/gif", mFile);
            }
        });
    }

    /**
     * Same name choice as sendStickerAsPng for a flagged tab, but without the fixed-app rule; the
     * MIME type follows the flag, and any exception from the path lookup or commit is only logged.
     */
    public void saveStickerFile(FaceStickerDataItem data, TabItem tab) {
        String tname = null;
        int tres = -1;
        if (tab.flagged) {
            tres = data.drawableGifId;
            tname = tres + ".gif";
        } else {
            tres = data.mGifStatic;
            tname = tres + ".png";
        }

        try {
            String sbkg = getStickerPath(tname, tab.context, tres, tab.cacheKey);
            if (debugEnabled) {
                DebugLog.debug("FaceKeyboardManager", "stickerPath = " + sbkg);
            }
            mFile = new File(sbkg);
            commitContentToInput(null, tab.flagged ? "image/gif" : "image/png", mFile);
        } catch (Exception e) {
            if (debugEnabled) {
                DebugLog.debug("FaceKeyboardManager", "getStickerPath error : " + e);
            }
        }

    }

    /**
     * Does nothing without an input method service. From API 25 the read grant travels with
     * commitContent; earlier, the service grants read permission to the editor's package directly.
     * The commit runs only when a current connection exists, and its exceptions are only printed.
     */
    private void commitContentToInput(String filename, String mimeType, File file) {
        if (keyboardManager == null || keyboardManager.getInputMethodService() == null) {
            return;
        }
        EditorInfo editorInfo = keyboardManager.editorInfo;
        Uri contentUri = null;
        try {
            contentUri = FileProvider.getUriForFile(CoolKeyboardApplication.getAppContext(), AppConfig.FILE_PROVIDER_AUTHORITY, file);
            if (debugEnabled) {
                DebugLog.debug("FaceKeyboardManager", "contentUri = " + contentUri);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                DebugLog.debug("FaceKeyboardManager", "getContentUri error = " + e);
            }
        }
        int imeOptions = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            imeOptions |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                if (keyboardManager.getInputMethodService() != null) {
                    keyboardManager.getInputMethodService().grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception e) {
                if (debugEnabled) {
                    DebugLog.debug("FaceKeyboardManager", "grantUriPermission failed packageName=" + editorInfo.packageName + " contentUri=" + contentUri);
                }
            }
        }

        if (keyboardManager.getCurrentInputConnection() != null) {
            try {
                InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(contentUri, new ClipDescription(filename, new String[]{mimeType}), null);
                InputConnectionCompat.commitContent(keyboardManager.getCurrentInputConnection(), editorInfo, inputContentInfo, imeOptions, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the name of the tab at the selected classify page; tabLayout must exist when a page is
     * selected.
     */
    public class ClassifyPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            String tabName = faceData.getTabNameAt(position);
            tabLayout.showTabName(tabName);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (faceKeyboardLayout != null) {
                faceKeyboardLayout.onClassifyPageScrollStateChanged(state);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class ClipboardWatcher implements android.content.ClipboardManager.OnPrimaryClipChangedListener {
        static ClipboardWatcher instance;
        private Object clipboardService;
        /*Clip before pasting*/
        private Object primaryClip;
        private Handler clipHandler;
        private EditorConnection inputConnection;

        public static ClipboardWatcher getInstance() {
            if (instance == null) {
                instance = new ClipboardWatcher();
            }
            return instance;
        }

        private ClipboardWatcher() {

        }

        @Override
        public void onPrimaryClipChanged() {
            if (clipHandler == null) {
                return;
            }

            clipHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ClipboardWatcher.getInstance().inputConnection != null) {
                        ClipboardWatcher.getInstance().inputConnection.beginBatchEdit();
                        ClipboardWatcher.getInstance().inputConnection.performContextMenuAction(android.R.id.paste);
                        ClipboardWatcher.getInstance().inputConnection.endBatchEdit();
                    }
                }
            }, 100);

            // The restorer removes the listener before putting the old clip back, so restoring
            // does not trigger a second paste.
            boolean bNotNull = (primaryClip != null);
            if (bNotNull) {
                ClipboardRestorer.getInstance().clipboard = clipboardService;
                clipHandler.postDelayed(ClipboardRestorer.getInstance(), 120);
            } else if (clipboardService instanceof android.content.ClipboardManager) {
                ((android.content.ClipboardManager) clipboardService).removePrimaryClipChangedListener(this);
            }
        }

    }

    /**
     * Puts the previous clip back after the paste and stops watching the clipboard.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class ClipboardRestorer implements Runnable {
        /**
         * Singleton run on the watcher's handler; its clipboard field is set by the watcher just
         * before it is posted.
         */
        static ClipboardRestorer instance;
        private Object clipboard;
        private static android.content.ClipData emptyClip = android.content.ClipData.newPlainText("", "");

        public static ClipboardRestorer getInstance() {
            if (instance == null) {
                instance = new ClipboardRestorer();
            }
            return instance;
        }

        private ClipboardRestorer() {

        }

        /**
         * The listener is removed first, then the saved clip is set back; a failure while
         * restoring is ignored. The older text manager instead gets empty text.
         */
        @Override
        public void run() {
            if (clipboard instanceof android.content.ClipboardManager) {
                android.content.ClipboardManager cpm = (android.content.ClipboardManager) clipboard;
                cpm.removePrimaryClipChangedListener(ClipboardWatcher.getInstance());
                try {
                    cpm.setPrimaryClip((android.content.ClipData) ClipboardWatcher.getInstance().primaryClip);
                } catch (Exception ex) {
                }
            } else {
                ClipboardManager cpm = (ClipboardManager) clipboard;
                cpm.setText("");
            }

        }

    }
}
