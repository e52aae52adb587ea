/*
 * Process-wide singleton that registers the known keyboard layout types and a table of short
 * language names, then builds the names shown for a keyboard from a locale, its type and its
 * layout name. Static helpers hold the selected and ever-selected keyboard lists in shared
 * preferences as comma-joined strings. They also read or write assorted preference values and
 * split a mode int into category and subtype bits. The constructor fills both maps once; reset
 * empties them and drops the singleton, so the next getInstance rebuilds everything.
 */
package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.common.util.SharedPreferencesUtil;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardLayoutHelper;
import com.nordelor.keyboard.keyboardmanage.controller.LayoutNames;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class KeyboardTypeManager {

    private static KeyboardTypeManager instance;

    /**
     * Uses the language of Locale.CHINA, so getLocaleDisplayName looks it up under "zh_HK" and
     * then "zh".
     */
    public static final Locale HONG_KONG_LOCALE = new Locale(Locale.CHINA.getLanguage(), "hk");
    /**
     * Keyed by type name, each key equal to the name passed to its KeyboardType; filled only by
     * registerKeyboardTypes.
     */
    private ArrayMap<String, KeyboardType> keyboardTypes = new ArrayMap<>();

    /**
     * Maps "lang_COUNTRY" or bare "lang" keys to short display names, filled from the
     * short_names_4_lc string array.
     */
    private ArrayMap<String, String > shortNames = new ArrayMap<>();
    
    private KeyboardTypeManager() {
        registerKeyboardTypes();
        loadShortNames();
    }

    /**
     * Synchronized so that threads racing on first use build only one instance.
     */
    public static synchronized KeyboardTypeManager getInstance() {
        if (instance == null) {
            instance = new KeyboardTypeManager();
        }
        return instance;
    }

    /**
     * Plain string order, with two reversals. When one Spanish name is the other plus "(+ñ)", the
     * "(+ñ)" form comes first: "Español" vs "Español(+ñ)" returns a positive value. When both
     * names start with "Deutsch" and either is "Deutsch(+Ä Ö Ü)", the order is also reversed. A
     * null name1 returns 1 and a null name2 alone returns -1, which puts nulls last.
     */
    public static int compareNames(String name1, String name2) {
        if (name1 != null && name2 != null) {
            if ((!name1.equals(name2 + "(+ñ)") && !name2.equals(name1 + "(+ñ)"))
                    || !name1.startsWith("Español")) {
                if (name1.startsWith("Deutsch") && name2.startsWith("Deutsch")
                        && (name1.equals("Deutsch(+Ä Ö Ü)") || name2
                        .equals("Deutsch(+Ä Ö Ü)"))) {
                    return name2.compareTo(name1);
                }
                return name1.compareTo(name2);
            } else {
                return name2.compareTo(name1);
            }
        } else {
            return name1 == null ? 1 : -1;
        }
    }
    
    /**
     * 此方法用来获取字符串中添加的（+ASD）之类的字符
     */
    public String getDisplayName(Locale locale, KeyboardType type, String kbName) {
        // Builds "<locale name>(<label>)", for example "Deutsch" plus label "qwertz" with
        // upper-case labels gives "Deutsch(QWERTZ)"; an empty or hidden label leaves just the
        // locale name.
        StringBuilder res = new StringBuilder();
        res.append(getLocaleDisplayName(locale, type));

        String label = type.getLabel();
        // Kill the typelabel in some keyboard's name
        if (KeyboardLayoutHelper.isTypeLabelHidden(kbName)) {
            label = "";
        }
        if (!TextUtils.isEmpty(label)) {
            res.append("(");

            if (type.isUpperCaseLabel()) {
                res.append(label.toUpperCase());
            } else {
                res.append(label);
            }
            res.append(")");
        }
        return res.toString();
    }
    
    /**
     * A fixed name on the type wins. Otherwise the language is lower-cased and the country
     * upper-cased, so Locale("pt", "br") is first looked up as "pt_BR" and, if that gives no name,
     * as "pt". Null is returned when neither key is in the table.
     */
    public String getLocaleDisplayName(final Locale locale, final KeyboardType type) {
        if (type.hasFixedName()) {
            return type.getFixedName();
        }

        String lang = locale.getLanguage();
        if (!Character.isLowerCase(lang.charAt(0))) {
            lang = lang.toLowerCase();
        }

        String country = locale.getCountry();
        if (country.length() > 0 && !Character.isUpperCase(country.charAt(0))) {
            country = country.toUpperCase();
        }

        String key = lang + "_" + country;
        String name = shortNames.get(key);

        if (TextUtils.isEmpty(name)) {
            name = shortNames.get(lang);
        }
        return name;
    }
    
    public String getLocalizedName(Locale locale, KeyboardType type, String kbName) {
        final String localeName = getLocaleDisplayName(locale, type);
        
        // The layout name overrides the locale name for the layout groups listed in
        // resolveLocalizedName.
        return resolveLocalizedName(localeName, kbName);
    }
    
    /**
     * The first layout group containing kbName decides the name, so a layout in two groups gets
     * the earlier one; a layout in none keeps localeName unchanged.
     */
    private String resolveLocalizedName(final String localeName, final String kbName) {
        String new_name = localeName;
        if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.pinyinLayouts)) {
            new_name = "中文（拼音）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.bihuaLayouts)) {
            new_name = "中文（笔画）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.wubiLayouts)) {
            new_name = "中文（五笔）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.handwriteLayouts)) {
            new_name = "中文（手写）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.spanishLayouts)) {
            new_name = "Español";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.bihuaTwLayouts)){
            new_name="台湾（笔画）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.cangjieTwLayouts)){
            new_name="台湾（仓颉）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.suchengTwLayouts)){
            new_name="台湾（速成）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.zhuyinLayouts)){
            new_name="台湾（注音）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.traditionalBihuaHkLayouts)){
            new_name="香港（笔画）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.cangjieHkLayouts)){
            new_name="香港（仓颉）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.suchengHkLayouts)){
            new_name="香港（速成）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.portugueseLayouts)) {
            new_name = "Português（PT）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.brazilianPortugueseLayouts)) {
            new_name = "Português（BR）";
        } else if (KeyboardLayoutHelper.isInLayouts(kbName, LayoutNames.serbianLayouts)) {
            new_name = "Српски";
        }

        return new_name;
    }
    
    public String getTypeDisplayName(KeyboardType type, String name) {
        return getTypeLabel(type, name);
    }
    
    /**
     * 获取键盘类型的显示标签
     */
    private String getTypeLabel(KeyboardType type, String keyboardName) {
        // Label matches are tried before keyboard name matches, so a keyboard's own name entry is
        // reached only when its type label matches none of the listed labels.
        String label = type.getLabel();
        // All the keypad-style labels here collapse to "T9", while the two six-key stroke labels
        // below map to "T6".
        if (TextUtils.equals("itu", label) || TextUtils.equals("拼音ITU", label) || TextUtils.equals("五笔ITU", label)
                || TextUtils.equals("注音ITU", label) || TextUtils.equals("笔画", label)) {
            return "T9";
        } else if (TextUtils.equals("6键笔画", label) || TextUtils.equals("筆劃", label) ) {
            return "T6";
        } else if (TextUtils.equals("拼音", label) || TextUtils.equals("五笔", label)) {
            return "qwerty".toUpperCase();
        } else if (TextUtils.equals("倉頡", label) || TextUtils.equals("速成", label) || TextUtils.equals("注音", label)) {
            return "全键盘";
        } else if (TextUtils.equals("+ñ", label)) {
            return "QWERTY(+ñ)";
        }else if (TextUtils.equals(keyboardName, "kblc_qwertyshort_ko")) {
            return "단모음";
        } else if (TextUtils.equals(keyboardName, "kblc_qwerty_ko")) {
            return "두벌식";
        } else if (TextUtils.equals(keyboardName, "kblc_qwerty_th")) {
            return "ไทย";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_ar")) {
            return "العربية";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_bg")) {
            return "български";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_ka")) {
            return "ქართული";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_sr")) {
            return "Српски";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_ur")) {
            return "اردو";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_hi")) {
            return "हिन्दी(Inscript)";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_ru")) {
            return "русский";
        }else if (TextUtils.equals(keyboardName, "kblc_qwertyfiveline_ru")) {
            return "+ЁЪ";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_fa")) {
            return "فارسی";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_uk")) {
            return "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043aa";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_heb")) {
            return "עברית";
        }else if (TextUtils.equals(keyboardName, "kblc_qwerty_el")) {
            return "E\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac";
        }else if (TextUtils.equals(keyboardName, "kblc_fkeytrf_tr")) {
            return "FGĞIO";
        }else if (TextUtils.equals(keyboardName, "kblc_qwertys_tr")) {
            return "QWERTY(+İ)";
        }else if (TextUtils.equals(keyboardName, "kblc_qwertytr_tr")) {
            return "+ĞÜŞIÖÇ";
        }else if (TextUtils.equals(keyboardName, "kblc_qwertyh_th")) {
            return "\u0e44\u0e17\u0e22(\u0e40\u0e01\u0e29\u0e21\u0e13\u0e35)";
        }else if(TextUtils.isEmpty(label)) {
            return "qwerty".toUpperCase();
        }else {
            return label.toUpperCase();
        }
    }
    
    private void loadShortNames() {
        // Only an empty map is loaded, so repeated calls after a successful load do nothing.
        if(shortNames.isEmpty()){
            try {
                final Context context = CoolKeyboardApplication.getInstance();
                final String[] short_names = context.getResources().getStringArray(R.array.short_names_4_lc);
                for (final String short_name : short_names) {
                    // Splits at the first comma only, so the name part may itself contain commas;
                    // an entry with no comma makes substring throw, and the catch below then ends
                    // the loop, skipping all later entries.
                    final int splitIndex = short_name.indexOf(',');
                    shortNames.put(short_name.substring(0, splitIndex), short_name.substring(splitIndex + 1));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
    
    /**
     * Splits the stored comma-joined list; an empty stored value yields one empty element rather
     * than an empty array.
     */
    public static String[] getSelectedKeyboards(Context context) {
        
        String keyboardFileNameStr = getSelectedKeyboardFileName(context);
        if (null == keyboardFileNameStr) {
        	return new String[]{};
        }
        String[] keyboards = keyboardFileNameStr.split(",");
        return keyboards;
    }
    
    public static String[] getEverSelectedKeyboards(Context context) {
        
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Before anything has been saved under keyboardEverSelect, the ever-selected list defaults
        // to the current selection.
        String  keyboardFileNameStr = sp.getString("keyboardEverSelect", getSelectedKeyboardFileName(context));
        
        if (null == keyboardFileNameStr) {
        	return new String[]{};
        }
        
        String[] keyboards = keyboardFileNameStr.split(",");
        
        return keyboards;
    }
    
    /**
     * Removes lc from both the ever-selected list and the selected list, writing each list back
     * only if it held lc; List.remove drops just the first occurrence.
     */
    public static void removeEverSelected(String lc, Context context){
        String[] keyboardFiles = getEverSelectedKeyboards(context);
        ArrayList<String> list = new ArrayList<String>(keyboardFiles.length);
        
        for (String file : keyboardFiles) {
            list.add(file);
        }
        
        if(list.contains(lc)){
            list.remove(lc);
            saveEverSelected(list,context);
        }
        
        keyboardFiles = getSelectedKeyboards(context);
        list.clear();
        for (String file : keyboardFiles) {
            list.add(file);
        }
        
        if(list.contains(lc)){
            list.remove(lc);
            PreferenceHelper.saveKeyboardFileNames(list, context);
        }
    }
    
    /**
     * Appends lc to whichever of the two lists lacks it, and leaves an unchanged list unwritten,
     * so duplicates are not added.
     */
    public static void addEverSelected(String lc, Context context){
        String[] keyboardFiles = getEverSelectedKeyboards(context);
        ArrayList<String> list = new ArrayList<String>(keyboardFiles.length);
        
        for (String file : keyboardFiles) {
            list.add(file);
        }
        
        if(!list.contains(lc)){
            list.add(lc);
            saveEverSelected(list,context);
        }
        
        keyboardFiles = getSelectedKeyboards(context);
        list.clear();
        for (String file : keyboardFiles) {
            list.add(file);
        }
        
        if(!list.contains(lc)){
            list.add(lc);
            PreferenceHelper.saveKeyboardFileNames(list, context);
        }
    }
    
    /**
     * Joins the names with commas and writes them synchronously with commit. A null or empty list
     * is ignored, so the stored value can never be cleared to empty this way.
     */
    public static void saveEverSelected(List<String> keyboardFiles, Context context) {
        if(keyboardFiles != null && !keyboardFiles.isEmpty()){
            String keyboardfilename = "";
            for (int i = 0; i < keyboardFiles.size(); i++) {
                keyboardfilename += keyboardFiles.get(i) + ",";
            }
            // Drops the trailing comma left by the loop: ["a", "b"] builds "a,b," and stores
            // "a,b".
            String joinedNames = keyboardfilename.substring(0, keyboardfilename.length() - 1);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyboardEverSelect", joinedNames).commit();
        }
    }
    
	public static String getSelectedKeyboardFileName(Context context) {
		String keyboardFileNameStr = null;
		
		// Paid users read the list from default preferences; others read it through ThemeSettings
		// under "theme_phone".
		if (AppUtil.isPaidUser(context)) {
			keyboardFileNameStr = PreferenceManager.getDefaultSharedPreferences(context).getString(
					"Keyboardfilename2", "");
		} else {
			keyboardFileNameStr = ThemeSettings.getString2(context,
					"Keyboardfilename2", "theme_phone", "");
		}
				
		// A missing or empty stored list falls back to the default language resource.
		if(TextUtils.isEmpty(keyboardFileNameStr)) {
		    keyboardFileNameStr = getDefaultLanguage(context);
		}
				
		return keyboardFileNameStr;
	}
	
	/**
	 * Returns "" for a null context instead of throwing.
	 */
	public static String getDefaultLanguage(Context context){
		
		if (context==null) {
			return "";
		}
		
		String defaultLanguage = context.getResources().getString(R.string.KEY_DEFAULT_SelectLang);
		return defaultLanguage;
	}

    public static String getDefaultKeyboard(Context context){
        if (context == null) {
            return "";
        }

        String def = context.getResources().getString(R.string.default_kb);
        return def;
    }
	
	/**
	 * Unlike getSelectedKeyboards, an empty resource gives null here, not an empty array, so
	 * callers must check for null.
	 */
	public static String[] getRecommendedLanguages(Context context){
		String recommendLang = context.getResources().getString(R.string.KEY_recommend_SelectLang);
		if(TextUtils.isEmpty(recommendLang)){
			return null;
		}
		String[] recommendLangArr = recommendLang.split(",");
		return recommendLangArr;
	}
    
    private void registerKeyboardTypes() {
        // Registration runs once; a second call on a filled map returns at once.
        if (!keyboardTypes.isEmpty()) {
            return;
        }
        keyboardTypes.put("itu", new KeyboardType("itu",
                8192, "itu", "", false));
        keyboardTypes.put("qwerty", new KeyboardType("qwerty",
                12288, "", "", true));
        keyboardTypes.put("qwertys", new KeyboardType("qwertys",
                12288, "qwerty", "", true));
        keyboardTypes.put("qwertz", new KeyboardType("qwertz",
                16384, "qwertz", "",true));
        keyboardTypes.put("azerty", new KeyboardType("azerty",
                20480, "azerty", "",true));
        keyboardTypes.put("qwertyde", new KeyboardType("qwertyde",
                36864, "+ä ö ü", "",true));
        keyboardTypes.put("qwertyshort", new KeyboardType("qwertyshort",
                24576, "단모음키보드", "",true));
        keyboardTypes.put("qwertyfiveline", new KeyboardType("qwertyfiveline",
                28672, "4 ряда", "",true));
        keyboardTypes.put("qwertyphonetic", new KeyboardType("qwertyphonetic",
                32768, "ЯШЕРТ", "",true));
        keyboardTypes.put("itupinyin", new KeyboardType("itupinyin",
                8448, "拼音ITU", "拼音", false));
        // itubihua and itubihuatr are registered with the same numeric value and differ only in
        // name and labels.
        keyboardTypes.put("itubihua", new KeyboardType("itubihua",
                8704, "笔画", "笔画",true));
        keyboardTypes.put("itujiandanbihua", new KeyboardType("itujiandanbihua",
                9984, "6键笔画", "6键笔画",true));
        keyboardTypes.put("itubihuatr", new KeyboardType("itubihuatr",
                8704, "筆劃", "筆劃",true));
        keyboardTypes.put("ituhandwrite", new KeyboardType("ituhandwrite",
                9216, "手写", "手写", true,
                KeyboardConstants.HandwritePackageInfo.DEFAULT));
        keyboardTypes.put("qwertypinyin", new KeyboardType("qwertypinyin",
                12544, "拼音", "拼音", true));
        keyboardTypes.put("ituwubi", new KeyboardType("ituwubi",
                8960, "五笔ITU", "五笔", false));
        keyboardTypes.put("qwertywubi", new KeyboardType("qwertywubi",
                13056, "五笔", "五笔",true));
        keyboardTypes.put("qwertycangjie", new KeyboardType("qwertycangjie",
                13824, "倉頡", "倉頡",true));
        keyboardTypes.put("qwertysucheng", new KeyboardType("qwertysucheng",
                13568, "速成", "速成",true));
        keyboardTypes.put("ituzhuyin", new KeyboardType("ituzhuyin",
                10240, "注音ITU", "注音", false));
        keyboardTypes.put("qwertyzhuyin", new KeyboardType("qwertyzhuyin",
                14336, "注音", "注音", true));

        keyboardTypes.put("qwertytr", new KeyboardType("qwertytr",
                49152, "+G\u0306U\u0308O\u0308C\u0327IS\u0327", "", true));
        KeyboardType keyboardType = new KeyboardType("fkeytrf",
                53248, "F Key", "", true);
        // Types built this way have upper-case labels switched off after construction, so
        // getDisplayName appends their label as written.
        keyboardType.setUpperCaseLabel(false);
        keyboardTypes.put("fkeytrf", keyboardType);
        KeyboardType bepoType = new KeyboardType("qwertybepo",
                57344, "BÉPO", "", true);
        bepoType.setUpperCaseLabel(false);
        keyboardTypes.put("qwertybepo", bepoType);
        keyboardType = new KeyboardType("qwertyn",
                40960, "+ñ", "", true);
        keyboardType.setUpperCaseLabel(false);
        keyboardTypes.put("qwertyn", keyboardType);
        keyboardType = new KeyboardType("qwertyh",
                45056, "\u0e40\u0e01\u0e29\u0e21\u0e13\u0e35", "", true);
        keyboardType.setUpperCaseLabel(false);
        keyboardTypes.put("qwertyh", keyboardType);

    }
    
    /**
     * Returns null for a name that was never registered, as well as for a null argument.
     */
    public KeyboardType getKeyboardType(String keyboardType) {
        if (!keyboardTypes.containsKey(keyboardType)) {
            return null;
        }
        return keyboardTypes.get(keyboardType);
    }

    public static void setLocDisplayName(final Context context, final String display_name) {
        SharedPreferencesUtil.applyOrCommit(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString("str_loc_display_name", display_name));
    }

    public static String getLocDisplayName(final Context context, final String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("str_loc_display_name", defValue);
    }

    public static void setIntPref(final Context context, final String pref, final int val) {
        SharedPreferencesUtil.applyOrCommit(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putInt(pref, val));
    }

    public static int getIntPref(final Context context, final String pref, final int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getInt(pref, defValue);
    }

    /**
     * Stores under the key with "input" appended, so setInputIntPref(ctx, "x", v) and
     * setIntPref(ctx, "x", v) write separate values.
     */
    public static void setInputIntPref(final Context context, final String pref, final int val) {
        SharedPreferencesUtil.applyOrCommit(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putInt(pref + "input", val));
    }

    public static int getInputIntPref(final Context context, final String pref, final int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getInt(pref + "input", defValue);
    }

    public static KeyboardType.FullKeyboardType getFullKeyboardType(final Context context,
                                                    final String key,
                                                    final KeyboardType.FullKeyboardType defaultType) {
        // The default is passed as its string form, so a missing key parses back to defaultType;
        // with no stored value and a null default, null is returned without parsing.
        final String stringValue = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext()).getString(key,
                defaultType != null ? defaultType.stringValue() : null);

        return stringValue == null ? null : KeyboardType.FullKeyboardType.parseString(stringValue);
    }

    /**
     * Keeps bits 12 to 15 of the mode: 0x3100 (12544) gives 0x3000 (12288).
     */
    public static int getKeyboardCategory(final int mode) {
        return mode & 0xf000;
    }

    /**
     * Keeps bits 8 to 11 of the mode: 0x3100 gives 0x100 (256).
     */
    public static int getKeyboardSubtype(final int mode) {
        return mode & 0xf00;
    }
    
    /**
     * Only the next getInstance rebuilds the maps; anyone still holding this instance keeps empty
     * maps, so getKeyboardType returns null and name lookups fail.
     */
    public void reset() {
    	keyboardTypes.clear();
    	shortNames.clear();
    	instance = null;
    }

    /**
     * Raw Comparator that casts both arguments to KeyboardLanguage, so sorting any other element
     * type throws ClassCastException; order comes from compareNames on the keyboard names.
     */
    public static class NameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTypes((KeyboardLanguage) o1, (KeyboardLanguage) o2);
        }
        
        public int compareTypes(KeyboardLanguage first, KeyboardLanguage second) {
            return compareNames(first.getKeyboardName(), second.getKeyboardName());
        }
    }
    
}
