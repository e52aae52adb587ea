/*
 * Builds and maintains the list of locally available keyboard themes: the built-in default theme
 * plus every installed zip theme package, read through the zip manager's package manager 1. The
 * presenter calls it to sort that list (current theme first), to load preview bitmaps, and to send
 * click and save statistics. It also tracks the per-package "new" badges. Those badges are loaded
 * from colon-separated settings strings and then changed in memory. It also starts share intents,
 * removes zip packages, and splits an online theme list into displayed items and a cache.
 */
package com.nordelor.keyboard.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageInfo;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.KeyboardThemeBean;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.BaseThemeBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.bean.ThemeCache;
import com.nordelor.keyboard.storeplugin.bean.ThemeListBean;
import com.nordelor.keyboard.storeplugin.view.ProportionFrameLayout;
import com.nordelor.keyboard.theme.ThemeConstants;
import com.nordelor.keyboard.theme.ThemeManager2;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.theme.pay.PayItem;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeListManager {

    private ThemeCache themeCache;
    private Map<String, Boolean> newThemeMarks;
    private Context context;
    private StorePluginManager statsManager;
    private boolean phoneOnly = true;
    private static final boolean isPhone = !DebugLog.isPadMode();

    /**
     * The StorePluginManager singleton is initialised before anything else. phoneOnly has to be
     * read before loadNewThemeMarks, because it decides whether the pad marks are also loaded.
     */
    public ThemeListManager(Context context) {
        this.context = context;
        statsManager = StorePluginManager.getInstance();
        statsManager.init(this.context);

        phoneOnly = ThemeSettings.isDefaultLayoutMode(context);
        newThemeMarks = new HashMap<String, Boolean>();
        loadNewThemeMarks(context);
    }

    /**
     * 判断当前主题是不是默认主题
     */
    public static boolean isCurrentThemeDefault() {
        String currentThemeID = getCurrentThemePackage();
        if (ThemeConstants.DEFAULT_THEME_PACKAGE.equals(currentThemeID)) {
            return true;
        } else if (currentThemeID != null && currentThemeID.startsWith(ThemeConstants.PREFIX_THEME_CLASSIC_STRING)) {
            return true;
        }
        return false;
    }

    /**
     * 获取原始主题包名
     */
    public static String getCurrentThemePackage() {
        String currentThemeID = ThemeManager2.getInstance().getCurrentTheme();
        return currentThemeID;
    }

    public List<BaseThemeBean> getThemeBeans(boolean refresh) {
        List<BaseThemeBean> items = new ArrayList<BaseThemeBean>();

        items.addAll(loadThemes(context, refresh));

        return items;
    }

    /**
     * 获取我的主题
     */
    public ArrayList<BaseThemeBean> loadThemes(Context context, boolean refresh) {
        return buildThemeList(context, refresh);
    }

    /**
     * The default theme always comes first and uses the "preview_img" resource of the host
     * context. Each installed zip follows, with its title taken from the zip's own "app_name"
     * string and its install time from the package info. A zip whose context cannot be created is
     * skipped.
     */
    public ArrayList<BaseThemeBean> buildThemeList(Context context, boolean refresh) {

        AppUtil.isPlayStoreInstalled(context);

        ArrayList<BaseThemeBean> beans = new ArrayList<BaseThemeBean>();

        String title = context.getResources().getString(R.string.theme_name_default);

        beans.add(createThemeBean(context, ThemeConstants.DEFAULT_THEME_PACKAGE, title, "preview_img", true, true));

        ArrayList<String> installedZipPackages = getZipPackageNames(context);
        if (null != installedZipPackages) {
            for (int i = 0; i < installedZipPackages.size(); i++) {
                String zip = installedZipPackages.get(i);
                Context zipContext = getZipContext(context, zip);
                if (null == zipContext) {
                    continue;
                }
                String zipTitle = ResourceUtils.getStringByName(zipContext, "app_name");
                long lastModified = getInstallTime2(zip);
                KeyboardThemeBean themeBean = createThemeBean(zipContext, zip, zipTitle, null, false, true);
                // The install time is what sortThemes uses to order ordinary themes. A package
                // without info gets 0, which places it after any theme with a real time.
                themeBean.setInstallTime(lastModified);
                themeBean.setIsFromTheme(true);
                // The zip context is stored on the bean so later resource lookups read from the
                // theme package rather than the host app.
                themeBean.setZipContext(zipContext);
                beans.add(themeBean);
            }
        }
        return beans;
    }

    /**
     * The preview name is left unset when null or empty. The pay item's preference key is the
     * package name plus the pay suffix, so each theme has its own pay record.
     */
    public KeyboardThemeBean createThemeBean(Context context, String packageName, String title, String previewImgName,
            boolean isInternalTheme, boolean isPhoneTheme) {
        KeyboardThemeBean bean = new KeyboardThemeBean();
        bean.setType("1");
        bean.setPackageName(packageName);
        bean.setTitle(title);
        bean.setIsInternalTheme(isInternalTheme);
        if (!(previewImgName == null || previewImgName.length() == 0)) {
            bean.setPreviewImgName(previewImgName);
        }
        bean.setIsPhoneTheme(isPhoneTheme);
        PayItem item = new PayItem();
        item.setPackageName(packageName);
        item.setPrefKey(packageName + ThemeConstants.PAY_PREF_SUFFIX);
        bean.setPayInfoBean(item);
        return bean;
    }

    /**
     * 获取ZIP name列表
     */
    public static ArrayList<String> getZipPackageNames(Context context) {
        return ZipManager.getInstance().getPackageManager(1).getPackageNames();
    }

    /**
     * 获取ZIP Context
     */
    public static Context getZipContext(Context context, String zipPackageName) {
        return ZipManager.getInstance().getPackageManager(1).createContext(context, zipPackageName);
    }

    public static boolean isZipInstalled(String zipPackageName) {
        return ZipManager.getInstance().getPackageManager(1).isPackageAvailable(zipPackageName);
    }

    /**
     * 获取ZIP 安装时间
     */
    public static long getInstallTime2(String zipPackageName) {
        ZipPackageInfo zipPackageInfo = ZipManager.getInstance().getPackageManager(1).getPackageInfo(zipPackageName);
        if (null == zipPackageInfo) {
            return 0;
        }
        return zipPackageInfo.lastModified;
    }

    /**
     * Sorts the given list in place, through a full-range view of it, and returns the same list.
     * Null or empty input is returned untouched. Order: current theme, then the default package,
     * then packages starting with the pad plugin prefix before all others. Among pad packages, the
     * one whose preview is "preview_img" goes first. Other themes go newest install time first:
     * times 200 and 100 put the 200 theme first. Every item is cast to KeyboardThemeBean, so only
     * beans of that type may be passed.
     */
    public List<BaseThemeBean> sortThemes(List<BaseThemeBean> themeBeanList) {
        if (null == themeBeanList || themeBeanList.size() <= 0) {
            return themeBeanList;
        }
        final String defaultPackage = ThemeConstants.DEFAULT_THEME_PACKAGE;
        // Two themes with equal install times both compare as 1, which does not meet Comparator's
        // contract. The JDK's newer sort can reject such a comparator, while the legacy merge sort
        // named by this property does not check for it, so the property must be set before the
        // sort runs.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); // 一定要放在sort以前！
        try {
            Collections.sort(themeBeanList.subList(0, themeBeanList.size()),
                    new Comparator<Object>() {

                        @Override
                        public int compare(Object theme1, Object theme2) {

                            return compareThemes((BaseThemeBean) theme1, (BaseThemeBean) theme2);
                        }

                        public int compareThemes(BaseThemeBean theme1, BaseThemeBean theme2) {
                            if (null != theme1 && null != theme2) {
                                if (null != theme1 && ThemeManager2.getInstance().isCurrentTheme(context, theme1.getPackageName())) {
                                    return -1;
                                }
                                if (null != theme2 && ThemeManager2.getInstance().isCurrentTheme(context, theme2.getPackageName())) {
                                    return 1;
                                }
                                String pName1 = theme1.getPackageName();
                                String pName2 = theme2.getPackageName();
                                if (defaultPackage.equals(pName1)) {
                                    return -1;
                                } else if (defaultPackage.equals(pName2)) {
                                    return 1;
                                } else {
                                    boolean isPad1 = pName1.startsWith("com.nordelor.keyboard.plugin.pad");
                                    boolean isPad2 = pName2.startsWith("com.nordelor.keyboard.plugin.pad");
                                    if (!isPad1 && !isPad2) {
                                        if (((KeyboardThemeBean) theme1).getInstallTime() > ((KeyboardThemeBean) theme2).getInstallTime()) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    } else if (!isPad1) {
                                        return 1;
                                    } else if (!isPad2) {
                                        return -1;
                                    } else {
                                        if (((KeyboardThemeBean) theme1).getPreviewImgName().equals("preview_img")) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    }
                                }
                            }

                            return 0;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeBeanList;
    }

    public void reportThemeClick(String packageName, boolean isLocal) {
        // The last field records "2" for a click from the local list and "1" otherwise.
        StatisticsReporter.report("i000", packageName, "27", 1, "-1", isLocal ? "2" : "1");
    }

    public void reportThemeSave(String packageName, boolean hideCpaBar) {
        StatisticsReporter.report("i000_save", packageName, "27", 1, "-1", hideCpaBar ? "2" : "1");
    }

    public void removeZipPackage(Context context, String packageName, boolean deleteResource) {
        ZipManager.getInstance().getPackageManager(1).removePackage(packageName);
    }

    public void shareTheme(Context context, final String title, final String packageName, String emailSubject, String emailText,
            String dialogTitle) {

        // Only for the default theme, when the text contains the store link after its first
        // character, everything from the link onward is replaced by a fixed short string.
        if ((TextUtils.equals(packageName, ThemeConstants.DEFAULT_THEME_PACKAGE)
                || TextUtils.equals(packageName, ThemeConstants.DEFAULT_THEME_PACKAGE))
                && emailText != null
                && emailText.indexOf("http://play.google.com/store/apps/details?id=") > 0) {
            int valueLength = emailText.indexOf("http://play.google.com/store/apps/details?id=");
            emailText = emailText.substring(0, valueLength) + "https://dwz.cn/hTzK2fsT ";
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailText);
        // A chooser is always shown, so the user picks the app that sends the text.
        context.startActivity(Intent.createChooser(intent, dialogTitle).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

    }

    /**
     * Each settings value is a colon-separated list of package names. Empty pieces are dropped, so
     * "a::b" marks a and b, and an empty value marks nothing. The pad list is appended only when
     * not in phone-only mode. Old marks are cleared first, so calling this again reloads from
     * settings instead of merging.
     */
    public void loadNewThemeMarks(Context context) {
        String newMarks = ThemeSettings.getString2(context, "key_theme_is_new", "theme_phone", "");
        if (!phoneOnly) {
            newMarks += ":" + ThemeSettings.getString2(context, "key_theme_is_new", "theme_pad", "");
        }
        String[] markArray = newMarks.split(":");
        newThemeMarks.clear();
        for (int i = 0; i < markArray.length; ++i) {
            if (markArray[i].length() > 0) {
                newThemeMarks.put(markArray[i], true);
            }
        }

        // the skin in use is never marked as new
        String currentSkinPack = ThemeSettings.getString2(this.context, "SkinPackName", "theme_phone",
                "");
        // This is put in after the loop, so it overrides a true mark read from settings for the
        // same package.
        if (!TextUtils.isEmpty(currentSkinPack)) {
            newThemeMarks.put(currentSkinPack, false);
        }
    }

    /**
     * Does nothing unless the package is currently marked true. Otherwise it clears the mark in
     * memory only, without writing settings. It also hides the item's "new" image when the view is
     * a ProportionFrameLayout and the image is visible.
     */
    public void clearNewMark(String packageName, View view) {
        if (packageName == null || newThemeMarks.get(packageName) == null || !newThemeMarks.get(packageName)) {
            return;
        }
        newThemeMarks.put(packageName, false);
        if (view != null && view instanceof ProportionFrameLayout) {
            ImageView markView = (ImageView) view.findViewById(R.id.local_theme_mark_new);
            if (markView != null && markView.getVisibility() == View.VISIBLE) {
                if (markView != null) {
                    markView.getTag();
                }
                markView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for an entry explicitly stored as true; a missing entry or a false entry gives
     * false.
     */
    public boolean isNewTheme(String packageName) {
        if (null == newThemeMarks || null == packageName) {
            return false;
        }
        Boolean isNew = newThemeMarks.get(packageName);
        if (null == isNew || !isNew) {
            return false;
        }
        return true;
    }

    public void setNewTheme(String packageName, boolean isNew) {
        if (null == newThemeMarks) {
            return;
        }
        if (isNew) {
            newThemeMarks.put(packageName, true);
        } else {
            newThemeMarks.put(packageName, false);
        }
    }

    /**
     * Packages with the classic prefix are all mapped to the prefix itself, so they share one
     * preview source. For any package other than the default, the zip context replaces the
     * caller's context, and a missing zip gives null. The drawable must be a BitmapDrawable. Any
     * error from the lookup or the cast is printed and null is returned.
     */
    public Bitmap getPreviewBitmap(Context context,
            BaseThemeBean themeBean) {
        if (themeBean == null || TextUtils.isEmpty(themeBean.getPackageName())) {
            return null;
        }

        Context pluginContext = null;
        String packageName = themeBean.getPackageName();

        if (null != packageName) {
            if (packageName.startsWith(ThemeConstants.PREFIX_THEME_CLASSIC_STRING)) {
                packageName = ThemeConstants.PREFIX_THEME_CLASSIC_STRING;
            }
            pluginContext = getZipContext(context, packageName);
            if (!TextUtils.equals(packageName, ThemeConstants.DEFAULT_THEME_PACKAGE)
                    && !TextUtils.equals(packageName, ThemeConstants.DEFAULT_THEME_PACKAGE)) {
                context = pluginContext;
            }
            if (context == null) {
                return null;
            }
            try {
                return ((BitmapDrawable) ResourceUtils.getDrawableByKey(context,
                        ((KeyboardThemeBean) themeBean).getPreviewImgName())).getBitmap();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;

    }

    /**
     * The cache is emptied or created on every call, even when the input is null. The first
     * getDisplayCount() items are returned for display. The cache gets the remaining items
     * followed by the displayed ones. Example: 5 items with a display count of 2 return items 0
     * and 1, and the cache becomes 2, 3, 4, 0, 1.
     */
    public List<StoreItemBean> buildBeanList(ThemeListBean themeListBean) {
        List<StoreItemBean> list = new ArrayList<StoreItemBean>();

        if (null == themeCache) {
            themeCache = new ThemeCache();
        } else {
            themeCache.clear();
        }

        if (null == themeListBean || null == themeListBean.items) {
            return list;
        }
        themeCache.setPageInfo(themeListBean.getPageInfo());

        List<StoreItemBean> cacheList = new ArrayList<StoreItemBean>();

        int size = themeListBean.getDisplayCount();
        int listSize = themeListBean.items.size();
        for (int i = 0; i < listSize; i++) {
            if (i < size) {
                list.add(themeListBean.items.get(i));
            } else {
                cacheList.add(themeListBean.items.get(i));
            }
        }

        cacheList.addAll(list);
        themeCache.setItems(cacheList);
        return list;
    }

    /**
     * Callback for a theme that has been applied, given its package name.
     */
    public interface ThemeChangeListener {

        void onThemeChanged(String packageName);

    }
}
