/*
 * Models one input language as a locale plus an array of sub-keyboards, with currentIndex marking
 * the active one. Index setters wrap out-of-range values, and the display-name getters work from
 * the active sub-keyboard's id. loadLanguagePack or loadLanguagePackSimple resolves a language
 * type and dictionary, emoji, hardware key-map and symbol resources, and stores them in
 * packContext. The trial and tip methods read packContext, so they only give meaningful answers
 * after one of the load methods has run. They keep an end time and a show count in default
 * SharedPreferences.
 */
package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.test.hittest.HitTestRunner;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 一种语言及其下属的子键盘
 */
public class KeyboardLanguage {

    /**
     * True in any non-release build; it gates every DebugLog call in this class.
     */
    private static final boolean DEBUG_LOG = !DebugLog.isRelease();

    public static String TEST_A = "test_a";

    public static String TEST_B = "test_b";

    public static String AB_TEST_PREFERENCE = "ab_test_preference";

    public static String AB_TEST_TYPE = "ab_test_type";

    /**
     * 非内置语言包情况下，分辨语言包context
     */
    public LanguagePackContext packContext;

    public String displayTag;

    public Locale locale;

    /**
     * 分辨是不是内置语言
     */
    public boolean builtIn = false;

    //是否跳过词库的下载
    public boolean skipDictDownload;

    /**
     * 子键盘名数组
     */
    public ArrayList<String> subKeyboardNames;

    /**
     * 子键盘数组
     */
    public SubKeyboard[] subKeyboards;


    /**
     * 当前选择的键盘
     */
    public int currentIndex = 0;


    /**
     * 选择语言包的上下文
     */
    public Context context;

    public int mode;
    /**
     * 键盘名
     */
    public String keyboardName;

    /**
     * 用来判断附加包有没有安装。
     */
    public boolean packageFound = true;

    /**
     * 设置项存储键的前缀
     */
    public String settingKeyPrefix;
    /**
     * 需要检查是否安装的附加包名
     */
    public String extraPackageName = null;

    /**
     * Stores each argument as given, with displayName going into displayTag. builtIn starts false,
     * packageFound starts true and currentIndex starts at 0, and packContext stays null until a
     * load method runs.
     */
    public KeyboardLanguage(Locale locale, ArrayList<String> subKeyboardNames,
                            String keyboardName, String displayName,
                            SubKeyboard[] subKeyboards, String settingKeyPrefix,
                            Context context, int mode) {
        super();
        this.locale = locale;
        this.subKeyboardNames = subKeyboardNames;
        this.keyboardName = keyboardName;
        this.displayTag = displayName;
        this.subKeyboards = subKeyboards;
        this.settingKeyPrefix = settingKeyPrefix;
        this.context = context;
        this.mode = mode;
    }


    /**
     * Compares only the language code, so "de" with any country or none returns true, and a null
     * locale returns false.
     */
    public static boolean isGermanLocale(Locale locale) {
        if (locale != null && TextUtils.equals(locale.getLanguage(), "de")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 切换键盘面板时需要设置成要切换的模式
     *
     * @param layoutType
     * @param inputType
     */
    public void setTargetKeyboardLayout(int layoutType, int inputType, boolean strict) {
        if (DEBUG_LOG) {
            DebugLog.log("Loc", "setTargetKeyBoardLayout layoutType= " + layoutType
                            + " ---name"
                            + getKeyboardName() + "---inputType==" + inputType + "--mSettingKeyPrefix == "
                            + settingKeyPrefix
            );
        }
        // Layout type 4096 resets to the first sub-keyboard before the null check and before any
        // matching.
        if (4096 == layoutType) {
            currentIndex = 0;
            return;
        }

        if (subKeyboards == null)
        {
            return;

        }
        // targetIndex is advanced before each test, so on break it holds the matching position. In
        // strict mode the match is the first sub-keyboard whose category equals layoutType and
        // whose subtype equals inputType. In non-strict mode both must differ instead, and in
        // either mode an inputType of 0 skips the subtype test. If nothing matches, the loop ends
        // with targetIndex at the last element: with 3 sub-keyboards and no match, currentIndex
        // becomes 2. It stays -1 only for an empty array.
        int targetIndex = -1;
        for (SubKeyboard kb : subKeyboards) {
            targetIndex++;
            int type = kb.getType();
            if(DEBUG_LOG) {
                DebugLog.log("Loc", "setTargetKeyBoardLayout subKeyboardType= " + type);
            }

            if (((layoutType == KeyboardTypeManager.getKeyboardCategory(type))
                    && strict) || ((layoutType != (KeyboardTypeManager
                    .getKeyboardCategory(type))) && !strict)) {
                if (0 == inputType || (inputType == KeyboardTypeManager
                        .getKeyboardSubtype(type) && strict) || ((inputType != KeyboardTypeManager
                        .getKeyboardSubtype(type)) && !strict)) {
                    break;
                }
            }
        }

        if (-1 != targetIndex) {
            currentIndex = targetIndex;
        }

        if (DEBUG_LOG) {
            DebugLog.log("Loc", "setTargetKeyBoardLayout mKBIndex= " + currentIndex);
        }
    }

    /**
     * Wraps by one step only: with 3 sub-keyboards, 3 becomes 0 and -1 becomes 2, but -5 also
     * becomes 2 and 7 becomes 0.
     */
    public void setKeyboardIndex(int index) {
        if (index >= subKeyboards.length) {
            index = 0;
        } else if (index < 0) {
            index = subKeyboards.length - 1;
        }
        currentIndex = index;
    }


    public int getKeyboardIndex() {
        return currentIndex;
    }


    /**
     * Uses getNextOption() == null as the "no options" signal. In that case it applies nothing and
     * reports false.
     */
    public boolean applySubKeyboardOption(int option) {
        if (subKeyboards[currentIndex].getNextOption() == null) {
            return false;
        }
        subKeyboards[currentIndex].applyOption(option);
        return true;
    }

    /**
     * Uses the same null test as applySubKeyboardOption, so the two always agree on the current
     * sub-keyboard.
     */
    public boolean isCurrentSubKeyboardMissing() {
        return subKeyboards[currentIndex].getNextOption() == null;
    }


    public int getSubKeyboardCount() {
        return subKeyboards.length;
    }

    public LanguagePackContext getPackContext() {
        return packContext;
    }


    public Locale getLocale() {
        return locale;
    }

    /**
     * This getter and the three after it index subKeyboards directly. They require a non-null
     * array and an in-range currentIndex.
     */
    public String getCurrentSubKeyboardKey() {
        return subKeyboards[currentIndex].getKey();
    }

    public boolean isCurrentSubKeyboardFlagged() {
        return subKeyboards[currentIndex].isFlagged();
    }

    public void setCurrentSubKeyboardFlag(boolean set) {
        subKeyboards[currentIndex].setFlag(set);
    }

    public int getCurrentSubKeyboardType() {
        return subKeyboards[currentIndex].getType();
    }

    /**
     * Null-tolerant variant: it returns null when the array or the current element is null, and
     * the display-name methods rely on this.
     */
    public String getCurrentSubKeyboardId() {
        return subKeyboards != null && subKeyboards[currentIndex] !=
                null ? subKeyboards[currentIndex].getId() : null;
    }

    /**
     * Falls back to the locale's display language when the current sub-keyboard has no id, or when
     * its registered fixed name is empty.
     */
    public String getDisplayName() {

        String keyboardId = getCurrentSubKeyboardId();
        if (TextUtils.isEmpty(keyboardId)) {
            return locale.getDisplayLanguage();
        }

        String keyboardName = KeyboardTypeManager.getInstance()
                .getKeyboardType(keyboardId)
                .getFixedName();

        if (keyboardName.length() == 0) {
            keyboardName = locale.getDisplayLanguage();
        }
        return keyboardName;
    }

    /**
     * [显示键盘名字的时候分区域显示，比如繁体与简体]
     *
     * @return
     */
    public String getDisplayNameWithRegion() {
        String keyboardId = getCurrentSubKeyboardId();
        // Starts empty so that a missing id falls through to the locale-based name below.
        String keyboardName = "";

        if (TextUtils.isEmpty(keyboardId)) {
            keyboardName = "";
        } else {
            keyboardName = KeyboardTypeManager.getInstance()
                    .getKeyboardType(keyboardId)
                    .getFixedName();
        }

        if (keyboardName.length() > 0) {
            // Only these four keyboard ids get a region suffix. keyboardId is non-empty here
            // because a non-empty name can only come from the lookup.
            if (keyboardId.equals("qwertycangjie") || keyboardId.equals("ituzhuyin") || keyboardId.equals("itubihuatr") || keyboardId.equals("qwertysucheng")) {
                if (KeyboardTypeManager.HONG_KONG_LOCALE.equals(locale)) {
                    keyboardName += "(香港)";
                } else if (locale.equals(Locale.TAIWAN)) {
                    keyboardName += "(台灣)";
                } else {
                    // For any other locale the suffix is the locale's own display country, e.g.
                    // "(Singapore)" for zh_SG.
                    keyboardName += "(" + locale.getDisplayCountry() + ")";
                }
            }
        }
        // The locale-language fallback keeps a bracketed region from keyboardName when that name
        // contains one of the listed words. It uses the first "(" and the first ")". For example,
        // language "English" with keyboardName "English (US)" gives "English(US)", with no space
        // added.
        if (keyboardName.length() == 0) {
            keyboardName = locale.getDisplayLanguage();
            String kname = getKeyboardName();

            if (!TextUtils.isEmpty(kname) && (kname.contains("Spanish") || kname.contains("Latin")|| kname
                    .contains("US") || kname.contains("Canada") || kname.contains("Suisse") || kname
                    .contains("België") || kname.contains("Brazil"))) {

                int begin = kname.indexOf("(");
                int end = kname.indexOf(")");
                if (begin != -1 && end != -1) {
                    keyboardName = keyboardName + kname
                            .substring(begin, end + 1);
                }
            }
        }

        // The literal "Emoji" is swapped for a localized string resource from the stored context.
        if(keyboardName.equals("Emoji")){
            return context.getResources().getString(R.string.Facekeyboard_display);
        }
        return keyboardName;
    }


    public boolean isBuiltIn() {
        return builtIn;
    }


    public String getKeyboardName() {
        return keyboardName;

    }

    public boolean isPackageFound() {
        return packageFound;
    }

    public String getExtraPackageName() {
        return extraPackageName;
    }

    /**
     * Two languages are equal when their keyboard names match. Apart from the same-instance case,
     * the result is false whenever this object's subKeyboardNames is null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof KeyboardLanguage))
        {
            return false;
        }

        KeyboardLanguage kbl = (KeyboardLanguage) obj;

        if (null == kbl || null == subKeyboardNames) {
            return false;
        }

        return getKeyboardName().equals(kbl.getKeyboardName());
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }


    /**
     * 切换到相邻或相对的键盘
     *
     * @param increment
     */
    public void switchSubKeyboard(boolean increment) {
        // With exactly two sub-keyboards the direction is ignored and the index just toggles.
        // Otherwise it steps by one and setKeyboardIndex wraps it: with 3 at index 2, incrementing
        // gives 3 and then 0.
        if (2 == subKeyboards.length) {
            currentIndex = 0 == currentIndex ? 1 : 0;
        } else {
            if (increment) {
                currentIndex++;
            } else {
                currentIndex--;
            }
        }
        setKeyboardIndex(currentIndex);
    }

    /**
     * 选择直接切换的键盘
     */
    public void selectKeyboard(int index) {
        // Goes through the same wrapping as setKeyboardIndex, so out-of-range selections wrap
        // instead of failing.
        setKeyboardIndex(index);
    }


    @Override
    public String toString() {
        // Assumes subKeyboardNames is aligned with subKeyboards and at least as long, since it is
        // read at currentIndex.
        if (null != subKeyboardNames){
            return subKeyboardNames.get(currentIndex);
        }else
        {
            return super.toString();
        }
    }

    /**
     * 是否有全键盘布局
     *
     * @param fullQwertyType
     * @return 如果有全键盘布局 就是true
     */
    public boolean hasFullQwertyKeyboard(KeyboardType.FullKeyboardType fullQwertyType) {
        // Returns true only when some sub-keyboard is of type FULL_KEY and the requested type is
        // FULL_KEYBOARD_QWERTY. Any other requested type yields false.
        if (subKeyboards == null) {
            return false;
        }
        for (int i = 0; i < subKeyboards.length; i++) {

            SubKeyboard curSubKeyboard = subKeyboards[i];
            if (curSubKeyboard.getSubkeyboardType() == SubKeyboard.SubkeyboardType.FULL_KEY) {
                if (fullQwertyType == KeyboardType.FullKeyboardType.FULL_KEYBOARD_QWERTY) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Builds the preference key as the prefix plus "_26layout_type", e.g. "en_26layout_type" for
     * prefix "en".
     */
    public String get26LayoutTypeKey() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(settingKeyPrefix);
        buffer.append("_26layout_type");
        return buffer.toString();
    }

    /**
     * Stores the category of the current sub-keyboard, not its full type, under a key that depends
     * on orientation. Portrait and landscape therefore keep separate values.
     */
    public void  saveLayoutType(Context context) {

        String layoutKeyInner = settingKeyPrefix + getOrientationSuffix(context);
        int keyType = KeyboardTypeManager.getKeyboardCategory(getCurrentSubKeyboardType());
        KeyboardTypeManager.setIntPref(context.getApplicationContext(), layoutKeyInner, keyType);
    }

    /**
     * Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Landscape and undefined both give
     * "_layout_land", so prefix "en" yields "en_layout" or "en_layout_land".
     */
    public String getOrientationSuffix(Context context) {
        if (1 == context.getApplicationContext().getResources()
                .getConfiguration().orientation) {
            return "_layout";
        } else {
            return "_layout_land";
        }
    }

    /** 加载语言包：词库文件、长按映射与物理键符号映射 */
    public void loadLanguagePack(Context context) {
        // Resolves the language type. When the locale has a country and a
        // "language_code_<lang>_<country>" resource of type 6 exists, that integer is used and
        // locName gains the suffix, e.g. pt + BR gives "pt_br". Otherwise locName stays as the
        // bare language code.
        String locName = getLocale().getLanguage();
        String resName = "language_code_" + locName;
        int languageType = 0;
        if (!getLocale().getCountry().equals("")) {
            String postfix = "_" + getLocale().getCountry().toLowerCase();
            resName += postfix;
            int languageResId = ResourceUtils.getResourceIdByType(context, resName, 6);
            if (languageResId != 0) {
                languageType = context.getResources().getInteger(languageResId);
                locName += postfix;
            } else {
                resName = "language_code_" + locName; //重置为基本 resname
            }
        }

        // Still 0 means no regional resource matched, so the type is resolved from resName, which
        // by now is either the regional or the base name.
        if (languageType == 0) {
            languageType = ResourceUtils.resolveInteger(context, context, resName);
        }

        String dictFile = "";
        String uDictFile = "";
        String ctDictFile = "";
        String coolDictFile = "";
        String emojiDictFile = "";
        String femaleSound = "";
        // With skipDictDownload set, the user and CT dictionary names stay empty; otherwise they
        // are e.g. "UDBpt_br" and "CTDBpt_br".
        if (!skipDictDownload) {
            uDictFile = "UDB" + locName;
            ctDictFile = "CTDB" + locName;
        }
        // Starts true, so a built-in language skips every lookup below. It reports a dictionary
        // with an empty dictFile, no emoji or cool dictionary, and the app's own context.
        boolean hasDict = true;
        Context targetContext = context;
        if (!builtIn) {
            String targetPackageName = "com.nordelor.keyboard.langpack." + locName;
            // Reads assets from the language-pack package when it is installed, and falls back to
            // the app's own context when it is not.
            try {
                targetContext = context.createPackageContext(
                        targetPackageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                targetContext = context;
            }

            AssetManager assetManager = targetContext.getResources()
                    .getAssets();
            // Checks in order for a debug test file, then an asset in targetContext, then a
            // downloaded file; the name is e.g. "CoolDict_pt_br.mp3".
            dictFile = buildCoolDictName(locName);
            hasDict = hasTestDictFile(dictFile);

            InputStream input = null;
            // Assets are probed only when no test file was found. The female sound path is set
            // only after the asset opened and closed without error.
            if (!hasDict) {
                try {
                    input = assetManager.open(dictFile);
                    hasDict = null != input;
                } catch (IOException e) {
                    hasDict = false;
                }
                if (null != input) {
                    try {
                        input.close();
                        femaleSound = String.format("FtSim/ft_sim_%s.mp3", locName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The emoji dictionary is probed only on this branch; its name ends up null when
                // the asset is missing. When a test file was found it stays an empty string
                // instead.
                String coolEmojiDictFile = buildEmojiDictName(locName);
                input = null;
                try {
                    input = assetManager.open(coolEmojiDictFile);
                    if (null == input) {
                        coolEmojiDictFile = null;
                    }
                } catch (IOException e) {
                    coolEmojiDictFile = null;
                } finally {
                    if (null != input) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                emojiDictFile = coolEmojiDictFile;
            }

            if (!hasDict) {
                hasDict = hasDictFile(dictFile);
            }
            // With language type 135 the found file becomes coolDictFile and hasDict is cleared,
            // so the block below still looks for an FTData dictionary.
            if (hasDict) {
                // 语言类型 135 单独作为 coolDict 词库使用，不走后续词库逻辑
                if (languageType == 135) {
                    coolDictFile = dictFile;
                    hasDict = false;
                }
            }
            if (!hasDict) {
                // Second candidate name, e.g. "FTDatapt_br.mp3". The female sound path is set in
                // finally, so it is assigned even when this asset is missing, unless close throws.
                dictFile = buildDictFileName(locName);
                // 判断是否存在特定语言的词库
                input = null;
                try {
                    input = assetManager.open(dictFile);
                    hasDict = null != input;
                } catch (IOException e) {
                    hasDict = false;
                } finally {
                    try {
                        if (null != input) {
                            input.close();
                        }
                        femaleSound = String.format("FtSim/ft_sim_%s.mp3", locName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The last fallback is the downloaded-dictionary directories.
                if (!hasDict) {
                    hasDict = hasDictFile(dictFile);
                }
            }

        }

        // Uses the per-language key map when present, otherwise the generic "hard_key_map_" array.
        // getStringArray throws Resources.NotFoundException for id 0, so that generic resource has
        // to exist.
        int keyMapResId = ResourceUtils.getResourceIdByType(context, "hard_key_map_" + locName,
                7);
        if (0 == keyMapResId) {
            keyMapResId = ResourceUtils.getResourceIdByType(context, "hard_key_map_",
                    7);
        }
        String[] relatedString = context.getResources().getStringArray(keyMapResId);
        // For language type 117 every space is stripped from each entry, so "a b c" becomes "abc".
        if (117 == languageType) {//该语言类型的映射需要去掉空格
            for (int i = 0; i < relatedString.length; ++i) {
                relatedString[i] = relatedString[i].replaceAll(" ", "");
            }
        }
        // The physical-symbol map is optional and is passed as null when no resource exists.
        int symbolResId = ResourceUtils.getResourceIdByType(context, "map_physical_symbols_" + locName,
                7);
        String[] symbolArray = null;
        if (0 != symbolResId) {
            symbolArray = context.getResources().getStringArray(symbolResId);
        }
        packContext = new LanguagePackContext(targetContext, dictFile, emojiDictFile,
                coolDictFile, uDictFile, ctDictFile, hasDict, locName
                , getLocale(), languageType, null, relatedString, femaleSound, symbolArray);
        // packageFound is only ever cleared here, never set back to true, so one failed lookup
        // persists across later loads.
        if (!TextUtils.isEmpty(extraPackageName)) {
            try {
                context.createPackageContext(
                        extraPackageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                packageFound = false;
            }
        }
    }

    /** 加载语言 */
    public void loadLanguagePackSimple(Context context) {
        // Same locale and language-type resolution as loadLanguagePack.
        String locName = getLocale().getLanguage();
        String resName = "language_code_" + locName;
        int languageType = 0;
        if (!getLocale().getCountry().equals("")) {
            String postfix = "_" + getLocale().getCountry().toLowerCase();
            resName += postfix;
            int languageResId = ResourceUtils.getResourceIdByType(context, resName, 6);
            if (languageResId != 0) {
                languageType = context.getResources().getInteger(languageResId);
                locName += postfix;
            } else {
                resName = "language_code_" + locName; //重置为基本 resname
            }
        }

        if (languageType == 0) {
            languageType = ResourceUtils.resolveInteger(context, context, resName);
        }

        String dictFile = "";
        String uDictFile = "";
        String ctDictFile = "";
        String coolDictFile = "";
        String femaleSound = "";
        if (!skipDictDownload) {
            uDictFile = "UDB" + locName;
            ctDictFile = "CTDB" + locName;
        }
        // Unlike loadLanguagePack, this always probes the app's own assets for the cool and emoji
        // dictionaries. It skips the language-pack context, the builtIn flag, test files,
        // downloaded files and the FTData fallback.
        dictFile = buildCoolDictName(locName);
        String emojiDictFile = buildEmojiDictName(locName);

        AssetManager assetManager = context.getResources().getAssets();
        // hasDict depends solely on the cool dictionary asset opening. The female sound path is
        // set in finally whether or not it opened.
        boolean hasDict = false;
        InputStream input = null;

        try {
            input = assetManager.open(dictFile);
            hasDict = null != input;
        } catch (IOException e) {
            hasDict = false;
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
                femaleSound = String.format("FtSim/ft_sim_%s.mp3", locName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A missing emoji asset leaves emojiDictFile null.
        input = null;
        try {
            // 加载 emoji 符号
            input = assetManager.open(emojiDictFile);
            if (null == input) {
                emojiDictFile = null;
            }
        } catch (IOException e) {
            // emoji 文件缺失时置空
            if (null == input) {
                emojiDictFile = null;
            }
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A language-type 135 dictionary is handed over as coolDictFile and hasDict is cleared.
        // Nothing else is searched afterwards, so such a pack reports no main dictionary.
        if (hasDict) {
            // 语言类型 135 单独作为 coolDict 词库使用
            if (languageType == 135) {
                coolDictFile = dictFile;
                hasDict = false;
            }
        }

        int keyMapResId = ResourceUtils.getResourceIdByType(context, "hard_key_map_" + locName,
                7);
        if (0 == keyMapResId) {
            keyMapResId = ResourceUtils.getResourceIdByType(context, "hard_key_map_",
                    7);
        }
        String[] relatedString = context.getResources().getStringArray(keyMapResId);
        if (117 == languageType) {//该语言类型的映射需要去掉空格
            for (int i = 0; i < relatedString.length; ++i) {
                relatedString[i] = relatedString[i].replaceAll(" ", "");
            }
        }

        int symbolResId = ResourceUtils.getResourceIdByType(context, "map_physical_symbols_" + locName, 7);
        String[] symbolArray = null;
        if (0 != symbolResId) {
            symbolArray = context.getResources().getStringArray(symbolResId);
        }
        // The pack context always wraps the caller's own context here.
        packContext = new LanguagePackContext(context, dictFile, emojiDictFile,
                coolDictFile,uDictFile, ctDictFile, hasDict,
                locName, getLocale(), languageType, null, relatedString, femaleSound, symbolArray);
        if (!TextUtils.isEmpty(extraPackageName)) {
            try {
                context.createPackageContext(
                        extraPackageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                packageFound = false;
            }
        }
    }


    /** 创建词库文件名，替换中间的语言 */
    private String buildDictFileName(String locName) {
        // Splits the template at "%" and at the first "." and puts locName between the pieces:
        // "pt_br" gives "FTDatapt_br.mp3".
        int startIndex = "FTData%s.mp3".indexOf("%");
        int stopIndex = "FTData%s.mp3".indexOf(".");
        String rtnString = "FTData%s.mp3".substring(0, startIndex);
        rtnString += locName;
        rtnString += "FTData%s.mp3".substring(stopIndex, "FTData%s.mp3".length());
        return rtnString;
    }

    /**
     * Same splice as buildDictFileName: "pt_br" gives "CoolDict_pt_br.mp3".
     */
    private String buildCoolDictName(String locName){
        int startIndex = "CoolDict_%s.mp3".indexOf("%");
        int stopIndex = "CoolDict_%s.mp3".indexOf(".");
        String rtnString = "CoolDict_%s.mp3".substring(0, startIndex);
        rtnString += locName;
        rtnString += "CoolDict_%s.mp3".substring(stopIndex, "CoolDict_%s.mp3".length());
        return rtnString;
    }

    /**
     * Splits at the last "_" so the "_emoji.mp3" tail survives: "pt_br" gives
     * "CoolDict_pt_br_emoji.mp3".
     */
    private String buildEmojiDictName(String locName) {
        int startIndex = "CoolDict_%s_emoji.mp3".indexOf("%");
        int stopIndex = "CoolDict_%s_emoji.mp3".lastIndexOf("_");
        String rtnString = "CoolDict_%s_emoji.mp3".substring(0, startIndex);
        rtnString += locName;
        rtnString += "CoolDict_%s_emoji.mp3".substring(stopIndex, "CoolDict_%s_emoji.mp3".length());
        return rtnString;
    }

    /** 判断本地是否有该词库文件 */
    private boolean hasDictFile(String dictFileName) {
        // An empty name is never found. Otherwise the primary directory is checked first, then the
        // secondary, with the name appended by plain concatenation and no separator added.
        boolean exists = false;
        if (!TextUtils.isEmpty(dictFileName)) {
            exists = FileUtil.fileExists(SoundStorePaths.Dirs.PRIMARY_DICT_DIR+dictFileName);
            if (!exists) {
                exists = FileUtil.fileExists(SoundStorePaths.Dirs.SECONDARY_DICT_DIR+dictFileName);
            }
        }
        return exists;
    }

    private boolean hasTestDictFile(String fileName) {
        // Always false in release builds. In other builds it checks for the file inside the
        // hit-test dictionary directory.
        return !TextUtils.isEmpty(fileName) && !DebugLog.isRelease()
                ? FileUtil.fileExists(HitTestRunner.TEST_DICT_DIR + File.separator + fileName) : false;
    }

    /**
     * 初始化语言包的试用状态
     */
    public void updateTrialState() {
        // Returns without changes until a load method has set packContext.
        if (packContext == null)
            return;
        String packPackageName = getLangPackPackageName();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CoolKeyboardApplication.getAppContext());
        // The end-time key uses the language-pack package name, while the show-count key uses the
        // keyboard name. incrementShowCount writes the same count key.
        String timeKey = packPackageName + "_endTime";
        String countKey = getKeyboardName() + "_language_show_count";
        if (!packContext.isHasDict()) {
            // The first call without a dictionary starts a trial: 259200000 ms is 72 hours (3
            // days) from now, and it is persisted at once with commit. Later calls reuse the
            // stored end time.
            endTime = sp.getLong(timeKey, 0);
            if (endTime == 0) {
                endTime = System.currentTimeMillis() + 259200000L;
                sp.edit().putLong(timeKey, endTime).commit();
            }
            showCount = sp.getInt(countKey, 0);
        } else {
            //有词库时清除试用标记
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(timeKey);
            if (sp.contains(countKey)) {
                editor.putInt(countKey, 0);
            }
            editor.commit();
        }

    }

    /** 是否在试用期 */
    public boolean isTrialActive() {
        // Reports active while nothing is loaded, and never active once a dictionary exists.
        // Otherwise endTime decides, and it stays 0, meaning expired, until updateTrialState or
        // setEndTime sets it.
        if (packContext == null)
            return true;

        if (packContext.isHasDict()) {
            return false;
        } else {
            return endTime > System.currentTimeMillis();
        }
    }

    private long endTime = 0;
    /**
     * 展示计数
     */
    private int showCount = 0;

    /** 是否还可以展示语言提示 */
    public boolean canShowLanguageTip() {
        // The tip is shown at most 3 times, and only for a loaded pack that has no dictionary.
        if (packContext == null) {
            return false;
        }
        if (packContext.isHasDict()) {
            return false;
        }
        return showCount < 3;
    }

    public void incrementShowCount() {
        // Stops counting at 3 to match canShowLanguageTip. Each increment is committed so that
        // updateTrialState can read it back later.
        if (showCount >= 3) {
            return;
        }
        showCount += 1;
        String countKey = getKeyboardName() + "_language_show_count";
        PreferenceManager.getDefaultSharedPreferences
                (CoolKeyboardApplication.getAppContext()).edit().putInt(countKey, showCount).commit();
    }

    /**
     * Changes only the in-memory value; the stored end time is left as it was.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Filled on the first successful call to getLangPackPackageName and never cleared.
     */
    private String cachedPackageName;

    /**
     * 语言包未加载时返回 null
     *
     * @return
     */
    public String getLangPackPackageName() {
        // Once cached, the same name is returned even if a later load replaces packContext with a
        // different local language.
        if (!TextUtils.isEmpty(cachedPackageName)) {
            return cachedPackageName;
        }

        if (packContext == null) {
            return null;
        }

        // Builds the language-pack prefix plus the pack context's local language, matching the
        // package name that loadLanguagePack tries to open.
        String languagePackage = "com.nordelor.keyboard.langpack." + packContext.getLocalLang();
        cachedPackageName = languagePackage;
        return languagePackage;
    }


}
