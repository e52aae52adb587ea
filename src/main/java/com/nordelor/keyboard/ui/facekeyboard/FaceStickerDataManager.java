/*
 * Loads and caches keyboard sticker packs and fetches recommended online stickers. Installed packs
 * come from the zip package manager: loadStickers builds a shared list of base items through
 * getStickerBase while holding lock, then reorders it with a saved order string. Per-pack picture
 * rows come from getStickerDataList and are cached by package name, and decoded bitmaps go in a
 * memory cache. Online recommendations are requested from the store plugin manager with this
 * object as listener. A failed or incomplete response sets an alarm whose broadcast the registered
 * receiver turns into a new request; a usable response fills onlineStickers and downloads their
 * images on a handler thread.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.cache.ImageDownloader;
import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.common.util.PackageUtils;
import com.nordelor.keyboard.common.util.StorageUtil;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.frame.zip.validation.PluginZipValidator;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginItem;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.bean.StickerInfoBean;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.frame.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 表情数据管理器[显示数据， 预览数据]
 */
public class FaceStickerDataManager implements ThemeResponseListener<PluginPackageList> {

    /**
     * Gates every debug log call in this class, so release builds skip building the log strings.
     */
    private static final boolean debugEnabled = !DebugLog.isReleaseBuild();
    /** 表情资源 DIR **/
    public static final String FACE_RES_DIR = StorageUtil.ROOT_PATH + "/sticker/";
    /** 表情数据资源 DIR **/
    public static final String FACE_DATA_DIR = SoundStorePaths.Dirs.ROOT + "/sticker/";

    /**
     * Memory cache of decoded sticker bitmaps keyed by package name plus resource id; releaseCache
     * sets it to null, after which the put and get helpers do nothing.
     */
    private FaceStickerMemoryCache bitmapCache;
    /**
     * Picture rows per package name, filled by getStickerDataList; reads and writes after the
     * first lookup are synchronized on the map itself, and clearDataCache replaces it with null.
     */
    private HashMap<String, ArrayList<FaceStickerDataItem>> itemCache;
    private Context context;
    private Handler handler;
    private ZipPackageManager zipManager;
    /**
     * Zero-length array used only as a monitor; every read or change of stickerList synchronizes
     * on it.
     */
    private byte[] lock = new byte[0];
    /**
     * Shared list of installed sticker packs; getStickerList and loadStickers hand out this same
     * instance, not a copy.
     */
    private ArrayList<FaceDataItem2> stickerList;
    private StorePluginManager requestManager;
    /**
     * Stays null until the first usable server response; onResponse builds it at most once.
     */
    private ArrayList<FaceStickerInfo> onlineStickers;
    /**
     * Set by the image download tasks in loadOnlineImages and read through isDataLoaded.
     */
    private boolean dataLoaded = false;

    public ArrayList<FaceStickerInfo> getOnlineStickers() {
        return onlineStickers;
    }

    /**
     * new Handler() binds to the looper of the calling thread, so the constructor must run on a
     * thread that has one. The retry receiver is registered here, so recommendation retries can be
     * received from construction until onResponse unregisters it.
     */
    public FaceStickerDataManager(Context mContext) {
        context = mContext;
        handler = new Handler();
        bitmapCache = new FaceStickerMemoryCache();
        itemCache = new HashMap<String, ArrayList<FaceStickerDataItem>>();

        requestManager = StorePluginManager.getInstance();
        requestManager.init(mContext);
        registerRetryReceiver();

        zipManager = ZipManager.getInstance().getPackageManager(2);

    }

    /**
     * Keeps unregisterRetryReceiver from unregistering twice, which Context.unregisterReceiver
     * would reject.
     */
    private boolean receiverRegistered = false;

    /**
     * The action string must match the Intent built in scheduleRetry, or the alarm broadcast never
     * reaches retryReceiver.
     */
    private void registerRetryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_get_next_online_message");
        context.registerReceiver(retryReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterRetryReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(retryReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 得到sticker简单数据
     */
    public FaceDataItem2 getStickerBase(final Context context, String packageName) {
        // Returns null on null input, a null cursor, a cursor with no rows, or any exception from
        // creating the package context or reading the cursor.
        if (packageName == null || context == null) {
            return null;
        }
        FaceDataItem2 item = null;
        Cursor cursor = null;
        Context mContext;
        try {
            if (debugEnabled) {
                DebugLog.log("FaceStickerDataManager", "packageName=" + packageName);
            }
            // The package context is stored on the item, so later resource ids read from this pack
            // can be resolved against it.
            mContext = zipManager.createContext(context, packageName);
            try {
                cursor = StickerProvider.query(context, packageName, "base_info");
                if (debugEnabled) {
                    DebugLog.log("FaceStickerDataManager", "getPluginItemByPackageName cursor=" + cursor);
                }
                if (cursor == null) {
                    return null;
                }
                // With a zero-row cursor this block is skipped and item stays null, so the caller
                // gets null.
                if (cursor != null && cursor.getCount() > 0) {
                    if (debugEnabled) {
                        DebugLog.log("FaceStickerDataManager", "getPluginItemByPackageName cursor > 0");
                    }
                    item = new FaceDataItem2();
                    int mTabIndex = cursor.getColumnIndex("column_tab_icon");
                    int mTabIndexHight = cursor.getColumnIndex("column_tab_icon_high");
                    int mStickerWidth = cursor.getColumnIndex("column_entrance_id");
                    int mVersion = cursor.getColumnIndex("column_icon");
                    int mStickerName = cursor.getColumnIndex("column_sticker_name");
                    int mDetailBackground = cursor.getColumnIndex("column_detail_background");
                    int mPosition = cursor.getColumnIndex("column_store_preview");
                    int isGif = cursor.getColumnIndex("column_has_gif");
                    int mPadTabIndex = cursor.getColumnIndex("column_pad_tab_icon");
                    int mPadTabIndexHight = cursor.getColumnIndex("column_pad_tab_icon_high");

                    // Every row overwrites the same item, so with several rows the values from the
                    // last row are the ones returned.
                    if (cursor.moveToFirst()) {
                        do {
                            if (debugEnabled) {
                                DebugLog.log("FaceStickerDataManager", "getPluginItemByPackageName packageName="
                                        + packageName);
                            }
                            // Each field is read from the column whose index was looked up above;
                            // the pairings are exactly as written here, and the name is always the
                            // requested package name.
                            item.context = mContext;
                            item.height = cursor.getInt(mStickerWidth);
                            item.name = packageName;
                            item.type = cursor.getInt(mTabIndex);
                            item.width = cursor.getInt(mTabIndexHight);
                            item.version = cursor.getInt(mVersion);
                            item.sortOrder = cursor.getInt(mPadTabIndex);
                            item.count = cursor.getInt(mPadTabIndexHight);
                            item.index = cursor.getInt(mDetailBackground);
                            item.position = cursor.getInt(mPosition);
                            item.content = cursor.getString(mStickerName);
                            // A zero in the gif column gives selected false; any other value, such
                            // as 1 or 2, gives true.
                            if (cursor.getInt(isGif) == 0) {
                                item.selected = false;
                            } else {
                                item.selected = true;
                            }
                            if (debugEnabled) {
                                DebugLog.log("FaceStickerDataManager", "getPluginItemByPackageName mStickerName="
                                        + item.content + "---" + item.type + "light--" + item.width
                                        + "isGif==" + item.selected + "mPadTabIconNormal" + item.index
                                        + "mPadTabIconHight" + item.count);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                if (debugEnabled) {
                    DebugLog.log("FaceStickerDataManager", "getPluginItemByPackageName exception=" + e.getMessage());
                }
                e.printStackTrace();
                // Returning null here replaces the item, even if some rows were already read, and
                // the finally block still closes the cursor.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return item;
    }

    /**
     * 得到sticker list（大小gif）
     */
    public ArrayList<FaceStickerDataItem> getStickerDataList(final Context context, final String packageName) {
        if (packageName == null || context == null) {
            return null;
        }
        // A cached list is used only when it is non-empty; a cached empty list falls through and
        // the provider is queried again.
        ArrayList<FaceStickerDataItem> dataList = itemCache.get(packageName);// 从缓存中获得Dataitem的值
        if (dataList != null && !dataList.isEmpty()) {
            return dataList;
        }
        dataList = new ArrayList<FaceStickerDataItem>();
        Cursor cursor = null;

        try {
            // The returned context is not kept, but if creating it throws, the outer catch returns
            // null before any query.
            zipManager.createContext(context, packageName);
            try {
                cursor = StickerProvider.query(context, packageName, "picture_info");
                if (debugEnabled) {
                    DebugLog.log("FaceStickerDataManager", "getstickerDataListFromProvider cursor=" + cursor);
                }
                // Returning null here does not cache anything, so the next call retries the query.
                if (cursor == null) {
                    return null;
                }
                if (cursor != null && cursor.getCount() > 0) {
                    if (debugEnabled) {
                        DebugLog.log("FaceStickerDataManager", "getstickerDataListFromProvider cursor > 0");
                    }
                    int mFaceId = cursor.getColumnIndex("column_face");
                    int mGifId = cursor.getColumnIndex("column_gif");
                    int mGifStatic = cursor.getColumnIndex("column_gif_static");
                    if (cursor.moveToFirst()) {
                        do {
                            FaceStickerDataItem item = new FaceStickerDataItem();
                            item.drawableFaceId = cursor.getInt(mFaceId);
                            item.drawableGifId = cursor.getInt(mGifId);
                            item.mGifStatic = cursor.getInt(mGifStatic);
                            if (debugEnabled) {
                                DebugLog.log("FaceStickerDataManager", "getstickerDataListFromProvider drawableGifId="
                                        + item.drawableGifId);
                                DebugLog.log("FaceStickerDataManager", "getstickerDataListFromProvider drawableId="
                                        + item.drawableFaceId + "mGifStatic" + item.mGifStatic);
                            }
                            dataList.add(item);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                if (debugEnabled) {
                    DebugLog.log("FaceStickerDataManager", "getstickerDataListFromProvider exception=" + e.getMessage());
                }
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (debugEnabled) {
                DebugLog.log("FaceStickerDataManager", "getstickerDataListFromProvider dataList size=" + dataList.size());
            }
            // The map monitor is taken only for the put; the lookup at the top of the method runs
            // without it.
            synchronized (itemCache) {
                itemCache.put(packageName, dataList);
            }
        } catch (Exception e) {
            return null;
        }

        return dataList;
    }

    /**
     * Returns the live list, which loadStickers, onStickerAdded and removeStickerBase change while
     * holding the same monitor.
     */
    public ArrayList<FaceDataItem2> getStickerList() {
        synchronized (lock) {
            return stickerList;
        }
    }

    /**
     * Orders packs by lastModifiedTime, newest first: times 200 and 100 give -1, so the 200 item
     * sorts ahead. If either side is null the result is 0, so nulls never move relative to other
     * items.
     */
    public Comparator stickerComparator = new Comparator() {

        @Override
        public int compare(Object lhs, Object rhs) {
            FaceDataItem2 lp = (FaceDataItem2) lhs;
            FaceDataItem2 rp = (FaceDataItem2) rhs;
            if (lp != null && rp != null) {
                if (lp.lastModifiedTime > rp.lastModifiedTime) {
                    return -1;
                } else if (lp.lastModifiedTime < rp.lastModifiedTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    };

    /**
     * Lists of zero or one item are returned as they are; Collections.sort is stable, so packs
     * with equal times keep their relative order.
     */
    public void sortStickers(ArrayList<FaceDataItem2> listData) {
        if (listData == null || listData.size() < 2) {
            return;
        }
        Collections.sort(listData, stickerComparator);
    }

    /**
     * Packs named in the saved order string are moved into ordersuffix in that saved order. The
     * remaining packs are sorted newest first, and the saved ones are appended after them. An
     * entry matches only when both the name and the modified time equal the stored text, so a pack
     * whose time changed is treated as new and sorted.
     */
    public void applySavedOrder(ArrayList<FaceDataItem2> listData, Context context) {
        // 如果列表为空或长度为0，直接返回
        if (listData == null || listData.size() == 0) {
            return;
        }

        ArrayList<FaceDataItem2> ordersuffix = new ArrayList<FaceDataItem2>();
        String pluginNameAndModifytime = "";
        
        // The saved order is read from default shared preferences once the application is
        // initialized, and from ThemeSettings otherwise; both use the key sticker_sort.
        if (CoolKeyboardApplication.getInstance().isInitialized()) {
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context
                    .getApplicationContext());
            pluginNameAndModifytime = mSharedPreferences.getString("sticker_sort", "");
        } else {
            pluginNameAndModifytime= ThemeSettings.getString2(context,"sticker_sort","","");
        }
       
        // An empty stored string skips all matching, so the whole list is just sorted newest
        // first.
        if (!"".equals(pluginNameAndModifytime)) {
            String[] allPlugin = pluginNameAndModifytime.split(",");
            for (String pluginName : allPlugin) {

                // Each entry is name and time split on a semicolon, the format written by
                // saveStickerOrder; for example "a;5" gives "a" and "5".
                String[] nameAndModifytimes = pluginName.split(";");
                for (int i = 0; i < listData.size(); i++) {
                    // The stored time is compared as text against "" + lastModifiedTime, so it
                    // must be the exact decimal string that saveStickerOrder appended.
                    if (nameAndModifytimes[0].equals(listData.get(i).name)
                            && nameAndModifytimes[1].equals("" + listData.get(i).lastModifiedTime)) {
                        ordersuffix.add(listData.get(i));
                        listData.remove(listData.get(i));
                    }
                }
            }
        }
        sortStickers(listData);
        listData.addAll(ordersuffix);
    }

    /**
     * Writes each pack as name;time joined by commas, then drops the final comma: packs "a" at
     * time 5 and "b" at time 7 give "a;5,b;7". Empty or null lists write nothing, so a previously
     * saved order stays.
     */
    public static void saveStickerOrder(Context context, ArrayList<FaceDataItem2> listData) {
        if (listData == null || listData.size() == 0) {
            return;
        }
        StringBuilder pluginNameAndMt = new StringBuilder();
        for (FaceDataItem2 plugin : listData) {
            pluginNameAndMt.append(plugin.name);
            pluginNameAndMt.append(";");
            pluginNameAndMt.append(plugin.lastModifiedTime);
            pluginNameAndMt.append(",");
        }
        String PluginNameAndMts = pluginNameAndMt.toString();
        // The string always ends with a comma at this point, so cutting one character removes
        // exactly that separator.
        ThemeSettings.putString(context,"sticker_sort","", (String)PluginNameAndMts.subSequence(0, PluginNameAndMts.length() - 1));
    }

    /**
     * 加载sticker
     */
    public ArrayList<FaceDataItem2> loadStickers(Context c) {
        // The whole rebuild holds lock, so getStickerList callers never see the list half cleared.
        synchronized (lock) {
            if (stickerList == null) {
                stickerList = new ArrayList<FaceDataItem2>();
            }

            StickerRedPointManager.getInstance().init(c);

            // The new-user flag is read and then cleared at once, so only the first load after it
            // is set reports the found packs as new-user stickers.
            boolean isNewUser = StickerRedPointManager.getInstance().isNewUser();
            StickerRedPointManager.getInstance().setNewUser(false);
            if (debugEnabled) {
                DebugLog.log("StickerRedPointController", "is stickerNewUser = " + isNewUser);
            }

            List<String> mPackageNames = zipManager.refreshPackageNames();
            // With no package names, the branch below clears the list, so a device with no packs
            // ends with an empty list rather than stale entries.
            if (mPackageNames != null && mPackageNames.size() > 0) {
                boolean isFirstUse = PreferenceHelper.isFirstUse(c);
                stickerList.clear();
                for (int i = 0; i < mPackageNames.size(); i++) {
                    String packageName = mPackageNames.get(i);
                    if (!TextUtils.isEmpty(packageName)) {
                        // The stored time comes from the zip package manager's info for this
                        // package, not from the provider row, and is the value the saved order
                        // string is matched against.
                        Long lastModified=zipManager.getPackageInfo(packageName).lastModified;
                        // Only names that pass the plugin check with type 1 become stickers; other
                        // packages in the same manager are skipped.
                        if(PluginZipValidator.isPluginPackage(1, packageName))
                        {

                            // A pack whose base info cannot be read is left out of the list but is
                            // still reported to the red point manager below.
                            FaceDataItem2 item = getStickerBase(c, packageName);
                            if (item != null) {
                                item.lastModifiedTime=lastModified;
                                item.name=packageName;
                            	stickerList.add(item);
                            }

                            if (isNewUser) {
                                StickerRedPointManager.getInstance().onStickerFoundForNewUser(packageName, isFirstUse);
                            } else {
                                StickerRedPointManager.getInstance().onStickerFound(packageName);
                            }
                        }
                    }
                }
                // Ordering runs after every pack has been added, so newly found packs are sorted
                // with the rest.
                applySavedOrder(stickerList, c);
            } else {
                stickerList.clear();
            }

            return stickerList;
        }
    }

    /**
     * After release, getStickerBitmap still works but decodes from resources on every call,
     * because nothing can be cached.
     */
    public void releaseCache() {
        if (bitmapCache != null) {
            bitmapCache.release();
            bitmapCache = null;
        }
    }

    /**
     * Removes every cached bitmap whose key starts with the package name, which is how entries are
     * keyed in putCachedBitmap.
     */
    public void removeCachedBitmaps(String packageName) {
        if (bitmapCache != null) {
            bitmapCache.removeByPrefix(packageName);
        }
    }

    public void putCachedBitmap(String packageName, int id, Bitmap bitmap) {
        if (bitmapCache != null) {
            bitmapCache.putFaceSticker(packageName, Integer.valueOf(id), bitmap);
        }
    }

    public Bitmap getCachedBitmap(String packageName, int id) {
        if (bitmapCache != null) {
            return bitmapCache.getFaceSticker(packageName, Integer.valueOf(id));
        }
        return null;
    }

    /**
     * Clears the cached list before removing it, so a caller still holding that list sees it
     * empty. A missing or null map is ignored.
     */
    public void removeStickerDataFromCache(String packageName) {

        if (itemCache != null) {
            synchronized (itemCache) {
                ArrayList<FaceStickerDataItem> cache = itemCache.get(packageName);
                if (cache != null) {
                    if (debugEnabled) {
                        DebugLog.log("FaceStickerDataManager", "removeStickerDataFromCache  packageName=" + packageName);
                    }
                    cache.clear();
                    itemCache.remove(packageName);
                }
            }
        }
    }

    /**
     * Looks up the bitmap cache first, then decodes resource id from c's resources and caches the
     * result. A negative id or null context returns null.
     */
    public Bitmap getStickerBitmap(Context c, String packageName, int id) {
        if (c == null || id < 0) {
            return null;
        }
        Bitmap bitmap = getCachedBitmap(packageName, id);
        if (bitmap != null) {
            return bitmap;
        }

        // Throwable is caught so that a failed or out-of-memory decode returns null instead of
        // crashing; nothing is cached in that case.
        try {
            bitmap = BitmapFactory.decodeResource(c.getResources(), id);
        } catch (Throwable e) {

        }
        if (bitmap != null) {
            putCachedBitmap(packageName, id, bitmap);
        }
        return bitmap;
    }

    /**
     * Removing the old entry first keeps a reinstalled pack from appearing twice. The new item is
     * appended at the end without a lastModifiedTime and without reordering; it takes its sorted
     * place only on the next loadStickers.
     */
    public void onStickerAdded(String packageName) {
        if (debugEnabled) {
            DebugLog.log("FaceStickerDataManager", "onStickerAdded  packageName=" + packageName);
        }
        removeStickerBase(packageName);
        // The provider read runs outside lock; the monitor is taken only to add the result.
        FaceDataItem2 item = getStickerBase(context, packageName);

        if (item != null) {
            synchronized (lock) {
                if (stickerList == null) {
                    stickerList = new ArrayList<FaceDataItem2>();
                }
                stickerList.add(item);
            }
        }
    }

    /**
     * Returns "" when external storage is not mounted, null if copying the resource fails, and
     * otherwise the absolute path of the written file.
     */
    public String saveRawResourceToFile(String fileName, Context c, int resourceId, String packageName) {
        if (!isExternalStorageMounted()) {
            return "";
        }
        String faceDir = FACE_RES_DIR;

        // The whole sticker directory is deleted before each write, so it holds at most the one
        // file saved by the latest call.
        FileUtil.deleteRecursive(new File(faceDir));

        File f = new File(faceDir + fileName);
        if (!f.exists()) {
            File parentFile = f.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(f);
            InputStream is = c.getResources().openRawResource(resourceId);
            outputStream.write(readStream(is));
            outputStream.close();
        } catch (Exception e) {
            return null;
        }
        return f.getAbsolutePath();
    }

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1, then
     * closes the input. A read error propagates to the caller.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        inputStream.close();
        return bout.toByteArray();
    }

    /**
     * 读取raw资源为字节数组
     * 
     * @param context
     * @param id
     * @return
     */
    public static byte[] readRawResource(Context context, int id) {
        // Returns null for a null context or any failure to open or read; the stream is closed in
        // finally on every path.
        if (context == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(id);
            return FileUtil.readBytes(is);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Compares the package name derived from each item's name with the given name and removes only
     * the first match; if nothing matches, the list is unchanged.
     */
    public void removeStickerBase(String packageName) {
        synchronized (lock) {
            if (stickerList == null) {
                return;
            }
            FaceDataItem2 f = null;
            for (int i = 0; i < stickerList.size(); i++) {
                f = stickerList.get(i);
                if (PackageUtils.getPackageName(f.name).equals(packageName)) {
                    if (debugEnabled) {
                        DebugLog.log("FaceStickerDataManager", "removeStickerBaseFromList  packageName=" + packageName);
                    }
                    stickerList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Drops the picture map entirely; removeStickerDataFromCache checks for null after this, and
     * the map is not rebuilt here.
     */
    public void clearDataCache() {
        if (itemCache != null) {
            synchronized (itemCache) {
                itemCache.clear();
                itemCache = null;
            }
        }
    }

    /**
     * Sets the list to null; loadStickers and onStickerAdded create a new one when they next run.
     */
    public void clearStickerList() {
        synchronized (lock) {
            if (stickerList != null) {
                stickerList.clear();
                stickerList = null;
            }
        }
    }

    public static boolean isStickerSupported() {
        return DeviceUtils.isSupported();
    }

    /**
     * Only MEDIA_MOUNTED counts as usable; other states such as read-only mounts return false.
     */
    private boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * 请求 StickerRecommend 数据
     */
    public void requestStickerRecommend() {
        // Does nothing unless the recommendation preference is on; the alarm retry path also runs
        // through here, so turning the preference off stops retries as well.
        if (debugEnabled) {
            DebugLog.log("tmk", "requestStickerRecommendData");
        }
        if (!AppPreferences.getInstance().isShowStickerRecommend()) {
            return;
        }
        // The category id depends only on whether the test server is in use; the response arrives
        // in onResponse or onErrorResponse.
        int cateId = DebugLog.isTestServer() ? 219 : 336;
        requestManager.loadPageData(cateId, 1, 1, FaceStickerDataManager.this, 0);
    }

    /**
     * Fires for the alarm broadcast set in scheduleRetry and starts a fresh request, which answers
     * through onResponse or onErrorResponse.
     */
    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestStickerRecommend();
            if (debugEnabled) {
                DebugLog.log("FaceStickerDataManager", "重新请求在线数据");
            }
        }

    };

    /**
     * Every network error leads to one new alarm, so retries continue every four hours until a
     * response is taken.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (debugEnabled) {
            DebugLog.log("FaceStickerDataManager", "加载数据失败，4个小时后重新加载：" + error);
        }
        scheduleRetry();

    }

    /**
     * 4 * 60 * 60 * 1000 is 14,400,000 ms, four hours from now. The PendingIntent uses request
     * code 0 and the same action each time, so it matches the earlier one and the new alarm
     * replaces any pending one. An RTC alarm does not wake the device; it is delivered when the
     * device is next awake.
     */
    private void scheduleRetry() {
        Intent intent = new Intent("action_get_next_online_message");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 4 * 60 * 60 * 1000, operation);
    }

    @Override
    public void onResponse(PluginPackageList data) {
        if (debugEnabled) {
            DebugLog.log("tmk", "onDataListner 请求服务器的现在sticker数据成功");
        }
        // A missing body or main category is treated as a failure and schedules the next attempt.
        if (data == null) {
            scheduleRetry();
            return;
        }
        PluginCategory category = data.getCategory(data.getMainCategoryId());
        if (null == category) {
            scheduleRetry();
            return;
        }
        // Only the first accepted response builds the list; later responses, such as a retry that
        // was already running, return here and change nothing.
        if (onlineStickers != null) {
            return;
        } else {
            onlineStickers = new ArrayList<FaceStickerInfo>();
        }

        List<PluginItem> itemList = category.getChildren();
        if (itemList == null) {
            scheduleRetry();
            return;
        }
        // The retry receiver stays registered while a response schedules another retry, and is
        // unregistered once the list is taken.
        unregisterRetryReceiver();
        int len = itemList.size();
        // Each child names its own category, and only that category's first item is used. Children
        // with no category, no first item, no sticker info, or a cancel flag set by the user are
        // skipped, so the list can be shorter than the child list.
        for (int index = 0; index < len; ++index) {
            FaceStickerInfo info = new FaceStickerInfo();
            PluginItem pluginItem = itemList.get(index);
            PluginCategory pluginCategory = data.getCategory(pluginItem.getCategoryId());
            if (pluginCategory != null) {
                StoreItemBean storeItemBean = pluginCategory.getItem(0);
                if (storeItemBean == null) {
                    continue;
                }
                // The preview URL goes into the summary field and the icon URL into the id field;
                // loadOnlineImages reads them back from these fields to download the cover and
                // icon.
                info.setSummary(storeItemBean.getPreview());
                info.setId(storeItemBean.getIconUrl());
                StickerInfoBean stickerInfoBean = storeItemBean.getStickerInfo();
                if (stickerInfoBean == null) {
                    continue;
                }
                String cancelKey = getCancelKey(stickerInfoBean.getPkgName());
                if (AppPreferences.getInstance().getBooleanOrDefault(cancelKey, false)) {
                    continue;
                }
                info.setTitle(stickerInfoBean.getPkgName());
                info.setUrl(stickerInfoBean.getDownUrl());
                info.setTag(stickerInfoBean.getPrice());

                onlineStickers.add(info);
            }
        }
        loadOnlineImages();
    }

    /**
     * Builds the preference key checked in onResponse; package "x.y" gives
     * "Key_Sticker_Cancel_x.y".
     */
    public String getCancelKey(String packageName) {
        return "Key_Sticker_Cancel_" + packageName;
    }

    /**
     * Posts one task per sticker to the handler thread. Each task downloads the icon and the cover
     * to temp paths and decodes them into the info object. If a download fails, the matching image
     * stays unset.
     */
    public void loadOnlineImages() {
        if (onlineStickers == null) {
            return;
        }
        for (int index = 0; index < onlineStickers.size(); ++index) {
            final FaceStickerInfo info = onlineStickers.get(index);
            ThreadManager.postToHandlerThread(new Runnable() {
                @Override
                public void run() {
                    String imageUrl = info.getId();
                    if (imageUrl != null) {
                        String destPath = ImageDownloader.getTempImagePath(imageUrl);
                        if (ImageDownloader.download(imageUrl, destPath)) {
                            Bitmap bitmap = BitmapUtils.decodeFile(destPath);
                            info.setIcon(bitmap);
                        }
                    }
                    imageUrl = info.getSummary();
                    if (imageUrl != null) {
                        String destPath = ImageDownloader.getTempImagePath(imageUrl);
                        if (ImageDownloader.download(imageUrl, destPath)) {
                            Bitmap bitmap = BitmapUtils.decodeFile(destPath);
                            info.setCover(bitmap);
                        }
                    }
                    // Every task sets the flag when it ends, so it turns true once the first
                    // sticker's task has run, not after all of them. An empty list leaves the flag
                    // unchanged.
                    FaceStickerDataManager.this.setDataLoaded(true);
                }
            });
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public ZipPackageManager getZipManager() {
        return zipManager;
    }

}
