package com.nordelor.keyboard.preferences.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.input.helper.HandWriteUtils;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.lezhuan.luckykeyboard.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers over the settings that the settings pages write and the keyboard reads: the
 * default SharedPreferences (the same store as AppPreferences), the "preference_newicon" file for
 * the red "new" marks, and the files of the customized symbol columns.
 */
public class PreferenceHelper {

    public static final String EXTRA_CHINESE_SYMBOLS = "is_chinese_symbols";

    private static final String NEW_ICON_FILE = "preference_newicon";
    private static final String TTF_PACKS_FILE = "ttf_packs_2.19";
    private static final String MARKET_PREFIX = "market://details?id=";
    private static final String PLAY_PREFIX = "https://play.google.com/store/apps/details?id=";
    private static final String[] FUZZY_PINYIN_KEYS = {"options_zh", "options_ch", "options_sh", "options_n",
            "options_h", "options_r", "options_k", "options_ang", "options_eng", "options_ing", "options_iang",
            "options_uang"};
    private static final int[] FUZZY_PINYIN_DEFAULTS = {R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_ZH,
            R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_CH, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_SH,
            R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_N, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_H,
            R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_R, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_K,
            R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_ANG, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_ENG,
            R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_ING, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_IANG,
            R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_UANG};

    private static Context appContext;
    private static boolean keyboardShowing;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    // ---- start-up -------------------------------------------------------------------------

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences sp = prefs(context);
        if (!sp.contains("first_install_time")) {
            sp.edit().putLong("first_install_time", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Writes the defaults that the keyboard reads for every key still missing (a fresh install or
     * after a reset).
     */
    public static void loadSettings(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("FrontSizePercent")) {
            putDefaultSettings(context, sp.edit());
        }
        initEmojiStyleOnFirstUse(context);
    }

    public static void putDefaultSettings(Context context, SharedPreferences.Editor editor) {
        Resources res = context.getResources();
        editor.putInt("FrontSizePercent", 60)
                .putBoolean("ClipboardEnabled", true)
                .putInt("StrokeColour", res.getInteger(R.integer.KEY_DEFAULT_StrokeColor))
                .putInt("StrokeWidth", res.getInteger(R.integer.KEY_DEFAULT_StrokeWidth))
                .putInt("StrokeTime", res.getInteger(R.integer.KEY_DEFAULT_StrokeTime))
                .putString("Emojistyle", "style_normal");
        for (int i = 0; i < FUZZY_PINYIN_KEYS.length; i++) {
            editor.putBoolean(FUZZY_PINYIN_KEYS[i], res.getBoolean(FUZZY_PINYIN_DEFAULTS[i]));
        }
        editor.commit();
    }

    /**
     * True on a device with a pad-size screen (smallest width 600dp or more): the keyboard then
     * starts in the pad layout and the settings offer the pad mode page.
     */
    public static boolean isDisabledFlag() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /**
     * True once the launch-count statistics have been synced, i.e. from the second start on; the
     * first call of a fresh install records the sync and returns false.
     */
    public static boolean isT9CountSynced(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp.getBoolean("t9_count_synced", false)) {
            return true;
        }
        sp.edit().putBoolean("t9_count_synced", true).apply();
        return false;
    }

    public static boolean isFirstSettingMenu(Context context) {
        return !prefs(context).getBoolean("first_setting_menu_shown", false);
    }

    public static void setFirstSettingMenuShown(Context context) {
        prefs(context).edit().putBoolean("first_setting_menu_shown", true).apply();
    }

    /**
     * A fresh install starts on the full (26-key) keyboard layout mode of this device class.
     */
    public static void initFirstInstall26Mode(Context context, SharedPreferences sp) {
        if (TextUtils.isEmpty(sp.getString("KeyboardLayoutMode", ""))) {
            sp.edit().putString("KeyboardLayoutMode", context.getString(isDisabledFlag()
                    ? R.string.KEY_DEFAULT_PadKeyboardMode : R.string.KEY_DEFAULT_KeyboardMode)).apply();
        }
    }

    public static void initFullKeyboardTypeWithTheme(Context context) {
        initFirstInstall26Mode(context, prefs(context));
    }

    public static boolean isFirstUse(Context context) {
        return prefs(context).getBoolean("FirstUse", true);
    }

    public static void setNotFirstUse(Context context) {
        prefs(context).edit().putBoolean("FirstUse", false).apply();
    }

    public static boolean isFirstUseFaceKeyboard(Context context) {
        return prefs(context).getBoolean("FirstUseFaceKeyboard", true);
    }

    public static void setFirstUseFaceKeyboard(Context context, boolean first) {
        prefs(context).edit().putBoolean("FirstUseFaceKeyboard", first).apply();
    }

    public static void setKeyboardShowing(Context context, boolean showing) {
        keyboardShowing = showing;
        prefs(context).edit().putBoolean("KeyboardShowing", showing).apply();
    }

    /**
     * False while the keyboard window has never been shown in this process (the face keyboard
     * then uses the looser padding of the first layout pass).
     */
    public static boolean isNotBlocked() {
        return keyboardShowing;
    }

    public static void startKeyboardServer(Context context) {
        Intent intent = new Intent().setClassName(context, "com.nordelor.keyboard.CoolKeyboardServer");
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ---- plain values ---------------------------------------------------------------------

    public static boolean getBooleanPref(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringRes(int resId, Context context) {
        return context.getResources().getString(resId);
    }

    /**
     * The shown entry (from showArrayId) that matches the stored value of key (from valueArrayId),
     * the stored value of defaultResId when key is unset; the raw value when it is in neither.
     */
    public static String getLocalizedPreferenceValue(Context context, String key, int showArrayId,
                                                     int valueArrayId, int defaultResId) {
        Resources res = context.getResources();
        String value = prefs(context).getString(key, res.getString(defaultResId));
        String[] shows = res.getStringArray(showArrayId);
        String[] values = res.getStringArray(valueArrayId);
        for (int i = 0; i < values.length && i < shows.length; i++) {
            if (TextUtils.equals(values[i], value)) {
                return shows[i];
            }
        }
        return value;
    }

    // ---- new marks ------------------------------------------------------------------------

    public static boolean getNewIconFlag(Context context, String key) {
        return context.getSharedPreferences(NEW_ICON_FILE, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static void clearNewIconFlag(Context context, String key) {
        context.getSharedPreferences(NEW_ICON_FILE, Context.MODE_PRIVATE).edit().putBoolean(key, false).apply();
    }

    // ---- keyboard values ------------------------------------------------------------------

    public static int getFrontSizePercent(Context context) {
        return prefs(context).getInt("FrontSizePercent", 60);
    }

    /**
     * The keyboard background transparency of the current orientation ("Transparent1" portrait,
     * "Transparent2" landscape), 0 when unset.
     */
    public static int getTransparency(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return ThemeSettings.getInt(context, "Transparent" + orientation, 0);
    }

    public static String getPortraitBackground(Context context) {
        return prefs(context).getString("PortraitBackground", "");
    }

    public static String getLandscapeBackground(Context context) {
        return prefs(context).getString("LandscapeBackground", "");
    }

    public static boolean isRememberDic(Context context) {
        return prefs(context).getBoolean("RememberDic", context.getResources().getBoolean(R.bool.KEY_DEFAULT_RememberDic));
    }

    public static boolean isClipboardEnabled(Context context) {
        return prefs(context).getBoolean("ClipboardEnabled", true);
    }

    public static void setClipboardEnabled(boolean enabled) {
        if (appContext != null) {
            prefs(appContext).edit().putBoolean("ClipboardEnabled", enabled).apply();
        }
    }

    public static String getEmojiStyle(Context context, String def) {
        return prefs(context).getString("Emojistyle", def);
    }

    public static void setEmojiStyle(Context context, String style) {
        prefs(context).edit().putString("Emojistyle", style).apply();
    }

    public static void initEmojiStyleOnFirstUse(Context context) {
        if (TextUtils.isEmpty(prefs(context).getString("Emojistyle", ""))) {
            setEmojiStyle(context, "style_normal");
        }
    }

    public static boolean[] getFuzzyPinyinOptions(Context context) {
        SharedPreferences sp = prefs(context);
        Resources res = context.getResources();
        boolean[] values = new boolean[FUZZY_PINYIN_KEYS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = sp.getBoolean(FUZZY_PINYIN_KEYS[i], res.getBoolean(FUZZY_PINYIN_DEFAULTS[i]));
        }
        return values;
    }

    public static void setFuzzyPinyinOptions(Context context, boolean[] values) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int i = 0; i < values.length && i < FUZZY_PINYIN_KEYS.length; i++) {
            editor.putBoolean(FUZZY_PINYIN_KEYS[i], values[i]);
        }
        editor.apply();
    }

    public static int getStrokeColour(Context context) {
        return prefs(context).getInt("StrokeColour", context.getResources().getInteger(R.integer.KEY_DEFAULT_StrokeColor));
    }

    /**
     * Takes the handwriting stroke colour of a theme (an integer resource id of this app's
     * resources); false when the theme has none.
     */
    public static boolean setStrokeColour(Context context, int themeResId) {
        if (themeResId == 0) {
            return false;
        }
        try {
            int colour = context.getResources().getInteger(themeResId);
            prefs(context).edit().putInt("StrokeColour", colour).apply();
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * The handwriting ranges as "1"/"0" flags joined with commas (key "StrokeRnage", as the
     * Chinese settings page writes it).
     */
    public static String getStrokeRange(Context context) {
        return prefs(context).getString("StrokeRnage", "1,1,1,1");
    }

    public static void saveKeyboardFileNames(List<String> names, Context context) {
        String value = TextUtils.join(",", names);
        prefs(context).edit().putString("Keyboardfilename2", value).commit();
        ThemeSettings.putString(context, "Keyboardfilename2", "theme_phone", value);
    }

    // ---- symbol columns and fonts ---------------------------------------------------------

    /**
     * The symbols of a customized column: the file named fileKey in the app's files, else the
     * default resource; symbols are separated by spaces.
     */
    public static ArrayList<InputMethod.AssistSymbol> loadAssistSymbols(Context context, String fileKey, int defaultResId) {
        String text = readFile(new File(context.getFilesDir(), fileKey));
        if (text == null) {
            text = context.getResources().getString(defaultResId);
        }
        ArrayList<InputMethod.AssistSymbol> list = new ArrayList<>();
        for (String s : text.trim().split("\\s+")) {
            if (s.length() > 0) {
                InputMethod.AssistSymbol symbol = new InputMethod.AssistSymbol();
                symbol.symbol = s;
                symbol.displayStr = s;
                list.add(symbol);
            }
        }
        return list;
    }

    public static void deleteCustomSymbolFiles(Context context) {
        new File(context.getFilesDir(), "SymCustomLatin").delete();
        new File(context.getFilesDir(), "SymCustomCh").delete();
    }

    public static void deleteTtfPacks(Context context) {
        new File(context.getFilesDir(), TTF_PACKS_FILE).delete();
    }

    /**
     * A typeface by name: a font file path, else a system family name; the default face for an
     * empty name or an unreadable file.
     */
    public static Typeface loadTypeface(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return Typeface.DEFAULT;
        }
        File file = new File(name);
        if (file.isFile()) {
            try {
                return Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return Typeface.create(name, Typeface.NORMAL);
    }

    private static String readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    // ---- opening other screens ------------------------------------------------------------

    public static void openActivity(Context context, String className, boolean chineseSymbols) {
        Intent intent = new Intent().setClassName(context, className);
        intent.putExtra(EXTRA_CHINESE_SYMBOLS, chineseSymbols);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the local theme page of the store (LocalAppDetailActivity).
     */
    public static void openLocalAppDetail(Context context) {
        Intent intent = new Intent().setClassName(context, "com.nordelor.keyboard.store.LocalAppDetailActivity");
        intent.putExtra("entrances_id", 8);
        context.startActivity(intent);
    }

    public static void installApk(Context context, File file) {
        try {
            HandWriteUtils.installApk(file, context);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app's page in the Play store app; with browserFallback, in a browser when the
     * store app is missing. False when nothing could be opened.
     */
    public static boolean openPlayStoreForApp(Context context, String packageName, boolean browserFallback) {
        if (startView(context, MARKET_PREFIX + packageName, "com.android.vending")) {
            return true;
        }
        return browserFallback && startView(context, PLAY_PREFIX + packageName, null);
    }

    /**
     * Opens the store page of packageName (or of url when given), in the store app first, then in
     * a browser. The statistic type and its values are passed on to the store page as extras.
     */
    public static boolean openAppStorePage(Context context, String url, String packageName, boolean browserOnly,
                                           int statisticType, String[] statisticValues) {
        String target = !TextUtils.isEmpty(url) ? url : MARKET_PREFIX + packageName;
        if (!browserOnly && startView(context, target, "com.android.vending")) {
            return true;
        }
        String webTarget = !TextUtils.isEmpty(url) ? url : PLAY_PREFIX + packageName;
        return startView(context, webTarget, null);
    }

    /**
     * Opens a Play store page (option: a package name or a full market/http link) with the
     * device's language in the link.
     */
    public static boolean openPlayStoreLocalized(Context context, String option) {
        String link = option.contains("://") ? option : MARKET_PREFIX + option;
        link += (link.contains("?") ? "&" : "?") + "hl=" + Locale.getDefault().getLanguage();
        return startView(context, link, "com.android.vending");
    }

    /**
     * Opens the web page of a Play store entry in a browser (the fallback when the store app is
     * missing).
     */
    public static boolean openPlayStorePage(String option) {
        if (appContext == null) {
            return false;
        }
        String link = option.contains("://") ? option.replace("market://details?id=", PLAY_PREFIX) : PLAY_PREFIX + option;
        return startView(appContext, link, null);
    }

    private static boolean startView(Context context, String link, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
