/*
 * Keeps the list of keyboard languages the user can switch between, tracks which one is current,
 * and serves that state to the keyboard controller through KeyboardStateApi. initialize builds the
 * fixed English QWERTY, AZERTY, default-input and handwriting keyboards, loads the saved selection
 * through loadKeyboards, reloadAllKeyboards and createKeyboard, restores the saved current
 * keyboard, writes summary preferences and builds the domain list. The shared cursor is
 * currentIndex into activeKeyboards; most getters first call ensureIndexInRange, which resets an
 * out-of-range index to 0, so they need a non-empty list. Each keyboard's layout and input type
 * are saved in preferences under its settingKeyPrefix plus an orientation suffix, and
 * setCurrentIndex reads them back. One instance serves the process, and release drops it together
 * with the stored context.
 */
package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.nordelor.keyboard.BaseKeyboardController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.common.util.SharedPreferencesUtil;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardLayoutHelper;
import com.nordelor.keyboard.keyboardmanage.controller.LayoutNames;
import com.nordelor.keyboard.language.downloadzip.controller.LanguageDownloadChecker;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class KeyboardStateManager implements KeyboardStateApi {
    /**
     * Static, so these flags are shared process-wide and the setters below change them for every
     * caller.
     */
    private static boolean autoSwitch = true;
    /**
     * Set by the constructor and read by most methods; release sets it back to null.
     */
    private static Context appContext;
    private BaseKeyboardController listener;
    /**
     * The built-in QWERTY group: one full-key file and one file whose name contains "itu", which
     * createKeyboard marks as an ITU sub-keyboard.
     */
    static final String[] qwertyKeyboardNames = {"kblc_qwerty_en", "kblc_itu_en"};
    /**
     * The keyboards the user cycles through, with currentIndex pointing into it. refreshKeyboards
     * replaces it whole, and the remove, restore and ensureNonEmpty methods edit it in place.
     */
    private ArrayList<KeyboardLanguage> activeKeyboards = new ArrayList<KeyboardLanguage>();
    /**
     * Filled by updateDomainNames during initialize; null until then.
     */
    private CharSequence[] domainNames;
    private static KeyboardStateManager instance;
    /**
     * The default input keyboard, built with isInputKeyboard true so it gets no shift variants.
     * Its language pack is loaded lazily by getDefaultPack.
     */
    public static KeyboardLanguage inputKeyboard;
    static final String[] azertyKeyboardNames = {"kblc_azerty_en", "kblc_itu_en"};
    /**
     * Position of the current keyboard in activeKeyboards; resetIndex sets it to -1 for a moment
     * before clamping it again.
     */
    private int currentIndex = 0;
    public static final String[] handwriteKeyboardNames = {"tempkblc_ituhandwrite_zh"};
    private KeyboardLanguage qwertyKeyboard;
    private KeyboardLanguage azertyKeyboard;
    private KeyboardLanguage handwriteKeyboard;
    private static boolean loaded;
    /**
     * Cache with one candidate keyboard per entry in LayoutNames.chineseLayoutGroups. It is also
     * the lock object in loadKeyboards.
     */
    private ArrayList<KeyboardLanguage> allKeyboards = new ArrayList<KeyboardLanguage>();
    /**
     * Set when a reload threw or markNeedsReload was called, so the next loadKeyboards rebuilds
     * allKeyboards.
     */
    private boolean needsReload;
    private static boolean suggestionEnabled = true;
    /**
     * Read once from a string resource by isKeyboardAllowed and kept for the life of the process
     * because it is static.
     */
    private static String filteredNames = null;
    private static final boolean debugEnabled = !DebugLog.isLogDisabled();

    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * holds no shorter-lived context.
     */
    private KeyboardStateManager(Context applicationContext) {
        appContext = applicationContext.getApplicationContext();
    }

    /**
     * Synchronized lazy creation: only the first caller's context is used, and later arguments are
     * ignored.
     */
    public static synchronized KeyboardStateManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new KeyboardStateManager(applicationContext);
        }
        return instance;
    }

    /**
     * Order matters here: qwertyKeyboard must load its language pack before azertyKeyboard clones
     * qwerty's packContext on the next lines, otherwise there is no pack context to clone.
     */
    private void createBuiltInKeyboards() {
                KeyboardTypeManager.getInstance();
        qwertyKeyboard = createKeyboard(null, KeyboardStateManager.qwertyKeyboardNames, appContext.getApplicationContext(),
                false, null);
        qwertyKeyboard.loadLanguagePack(appContext.getApplicationContext());
        azertyKeyboard = createKeyboard(null, KeyboardStateManager.azertyKeyboardNames, appContext.getApplicationContext(), 
                false, null);
        // AZERTY shares the English pack data by cloning QWERTY's instead of loading its own.
        azertyKeyboard.packContext = qwertyKeyboard.packContext.clone();
        // Uses the same file names as qwertyKeyboard but isInputKeyboard true, so no shift
        // sub-keyboards are attached and no pack is loaded yet.
        inputKeyboard = createKeyboard(null, KeyboardStateManager.qwertyKeyboardNames, appContext.getApplicationContext(),
                true, null);
        handwriteKeyboard = createKeyboard(null,  handwriteKeyboardNames, appContext.getApplicationContext(), true, null);
        handwriteKeyboard.loadLanguagePack(appContext.getApplicationContext());
    }

    /**
     * Reloads activeKeyboards from the saved selection. A null or empty result returns early and
     * leaves the previous list untouched, so a failed load does not empty the list the getters
     * rely on.
     */
    public void refreshKeyboards() {
        ArrayList<KeyboardLanguage> keyboards = loadSavedKeyboards(appContext);
        if (keyboards == null || keyboards.size() == 0) {
            return;
        }
        activeKeyboards = keyboards;
        for (KeyboardLanguage keyboard : keyboards) {
            if (keyboard != null) {
                keyboard.updateTrialState();
            }
        }
    }

    /**
     * Returns the index of the first keyboard whose subKeyboardNames contains name, or -1 when
     * none matches or either argument is null. Example: name "b" and keyboards whose names are
     * [a], [b,c], [b] gives 1.
     */
    public int indexOfKeyboard(ArrayList<KeyboardLanguage> keyboards, String name) {
        int result = -1;
        if (name == null || keyboards == null) {
            return -1;
        }
        for (int i = 0; i < keyboards.size(); i++) {
            KeyboardLanguage keyboard = keyboards.get(i);
            if (keyboard == null || !keyboard.subKeyboardNames.contains(name)) {
                continue;
            }
            result = i;
            break;
        }
        return result;
    }

    /**
     * Writes the static flag, so the change is seen by every user of the class.
     */
    public void setAutoSwitch(boolean newAutoSwitch) {
        autoSwitch = newAutoSwitch;
    }

    public boolean getAutoSwitch() {
        return autoSwitch;
    }

    public void setSuggestionEnabled(boolean newEnabled) {
        suggestionEnabled = newEnabled;
    }

    public boolean getSuggestionEnabled() {
        return suggestionEnabled;
    }

    @Override
    public String getCurrentName() {
        ensureIndexInRange();
        return this.activeKeyboards.get(this.currentIndex).settingKeyPrefix;
    }

    /**
     * Resets currentIndex to 0 when it is negative or past the end. Example: size 3 with index 3
     * or -1 gives 0. With an empty list it still gives 0, and any get(0) that follows throws, so
     * callers need at least one keyboard.
     */
    private void ensureIndexInRange() {
        if (this.currentIndex > this.activeKeyboards.size() - 1 || this.currentIndex < 0) {
            this.currentIndex = 0;
        }
    }

    @Override
    public Locale getCurrentLocale() {
        ensureIndexInRange();
        // After ensureIndexInRange this check only fails when activeKeyboards is empty; it returns
        // null there instead of throwing.
        if (this.currentIndex < 0 || this.currentIndex >= this.activeKeyboards.size()) {
            return null;
        }
        return this.activeKeyboards.get(this.currentIndex).getLocale();
    }

    @Override
    public LanguagePackContext getCurrentLanguagePackContext() {
        ensureIndexInRange();
        return this.activeKeyboards.get(this.currentIndex).packContext;
    }

    @Override
    public KeyboardLanguage getCurrentKeyboard() {
        ensureIndexInRange();
        return this.activeKeyboards.get(this.currentIndex);
    }

    @Override
    public void setCurrentFlag(boolean flag) {
        ensureIndexInRange();
        this.activeKeyboards.get(this.currentIndex).setCurrentSubKeyboardFlag(flag);
    }

    /**
     * The combined layout value. getCurrentLayoutType and getCurrentInputType split it into
     * category and subtype through KeyboardTypeManager.
     */
    @Override
    public int getCurrentLayout() {
        ensureIndexInRange();
        return this.activeKeyboards.get(this.currentIndex).getCurrentSubKeyboardType();
    }

    // The last matching saved name wins.
    public int findSavedKeyboardIndex() {
        // Splits the stored name list on commas. For each name, the inner loop takes the first
        // keyboard holding it, and the outer loop keeps going. Example: names "a,b" with a at
        // index 0 and b at index 2 gives 2. The handwriting paths use this to find the keyboard
        // behind handwriting.
        String savedNames = KeyboardTypeManager.getLocDisplayName(appContext.getApplicationContext(),
                KeyboardTypeManager.getDefaultKeyboard(appContext));
        int result = -1;
        if (savedNames != null && this.activeKeyboards != null) {
            String[] names = savedNames.split(",");
            result = -1;
            for (int i = 0; i < names.length; i++) {
                for (int k = 0; k < this.activeKeyboards.size(); k++) {
                    KeyboardLanguage keyboard = this.activeKeyboards.get(k);
                    if (keyboard != null && keyboard.subKeyboardNames.contains(names[i])) {
                        result = k;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reloads the pack when none exists or res is true. getDefaultLanguagePackContext passes true,
     * so every call through it reloads.
     */
    public LanguagePackContext getDefaultPack(Context context, boolean res) {
        if (inputKeyboard.getPackContext() == null || res) {
            inputKeyboard.loadLanguagePackSimple(context);
        }
        return inputKeyboard.getPackContext();
    }

    @Override
    public LanguagePackContext getDefaultLanguagePackContext() {
        return getDefaultPack(appContext, true);
    }

    @Override
    public String getCurrentFileName() {
        ensureIndexInRange();
        // Returns the current sub-keyboard key, or an empty string when no keyboards are active.
        if (this.activeKeyboards != null && (
                this.currentIndex >= 0 && this.currentIndex < activeKeyboards.size() )) {
            return this.activeKeyboards.get(this.currentIndex).getCurrentSubKeyboardKey();
        }
        return "";
    }

    /**
     * Same value as getCurrentInputType: the subtype part of the current layout.
     */
    @Override
    public int getCurrentInputTypeId() {
        return KeyboardTypeManager.getKeyboardSubtype(getCurrentLayout());
    }

    @Override
    public CharSequence[] getDomainNames() {
        return domainNames;
    }

    @Override
    public boolean removeEnglishKeyboard() {
        boolean result = false;
        int installedFlags = getInstalledFlags();
        for (KeyboardLanguage keyboard : this.activeKeyboards) {
            if (Locale.ENGLISH.equals(keyboard.getLocale())) {
                // Skips unless the keyboard is AZERTY without 0x10, or QWERTY without 0x1.
                // Example: flags 0x1 with active [QWERTY, AZERTY] skips QWERTY and removes AZERTY.
                if ((((installedFlags & 0x10) != 0) || !keyboard.equals(azertyKeyboard)) && (
                        (installedFlags & 0x1) != 0 || !keyboard.equals(qwertyKeyboard)
                )) {
                    continue;
                }
                this.activeKeyboards.remove(keyboard);
                result = true;
                // Leaving the loop right after the removal keeps the for-each from stepping
                // through the list it just changed, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
        return result;
    }

    @Override
    public void restoreSavedKeyboard() {
        // Picks the keyboard that becomes current. A stored name that is not in the active list is
        // dropped, and the choose-layout dialog flag may be set. Then the first default name
        // present in the list is stored and used.
        String targetLocDisplayName = KeyboardTypeManager.getLocDisplayName(appContext.getApplicationContext(), null);
        if (targetLocDisplayName != null && (this.activeKeyboards != null
                && this.indexOfKeyboard(this.activeKeyboards, targetLocDisplayName) == -1)) {
            if (KeyboardLayoutHelper.isLayoutSelectionEnabled()) {
                GeneralPreferences.getInstance().setBooleanSafe("key_show_choose_dialog", true);
            }
            targetLocDisplayName = null;
        }
        if (targetLocDisplayName == null) {
            String[] defaultKeyboardNames = getDefaultKeyboardNames();
            if (defaultKeyboardNames != null && this.activeKeyboards != null) {
                for (int i = 0; i < defaultKeyboardNames.length; i++) {
                    if (-1 != indexOfKeyboard(this.activeKeyboards, defaultKeyboardNames[i])) {
                        KeyboardTypeManager.setLocDisplayName(appContext, defaultKeyboardNames[i]);
                        targetLocDisplayName = defaultKeyboardNames[i];
                        break;
                    }
                }
            } else {
                // With no default names there is nothing to fall back on, so the index is left as
                // it is.
                return;
            }
        }
        if (targetLocDisplayName != null) {
            // Passes isMadeEffective false, so the choice is applied without being saved again.
            setTargetKeyboard(targetLocDisplayName, false);
        } else if (this.activeKeyboards != null && this.activeKeyboards.size() > 0) {
                // Nothing matched: the first keyboard's name is stored, but the index is left for
                // the caller, as in resetIndex where ensureIndexInRange then turns -1 into 0.
                KeyboardTypeManager.setLocDisplayName(appContext, this.activeKeyboards.get(0).getKeyboardName());
        }
    }

    /**
     * The cache is copied under the lock and filtered outside it, so language-pack loading does
     * not hold the lock. A null or empty keyboardNames matches every cached keyboard. Any
     * exception is printed, and the keyboards collected so far are returned.
     */
    public ArrayList<KeyboardLanguage> loadKeyboards(String[] keyboardNames, Context context, boolean isInputKeyboard) {
        ArrayList<KeyboardLanguage> result = new ArrayList<KeyboardLanguage>();
        try {
            ArrayList<KeyboardLanguage> allKeyboardsCopy;
            synchronized (this.allKeyboards) {
                // Rebuilds on first use or after a failed or requested reload.
                if (this.allKeyboards.isEmpty() || this.needsReload) {
                    this.reloadAllKeyboards(context);
                }
                allKeyboardsCopy = new ArrayList<KeyboardLanguage>(this.allKeyboards);
            }

            for (KeyboardLanguage kb : allKeyboardsCopy) {
                if (this.containsAnyName(keyboardNames, kb.subKeyboardNames)) {
                    kb.loadLanguagePack(context);
                    result.add(kb);
                }
            }

            if (isInputKeyboard) {
                // Only input-keyboard lists are sorted by name; other lists keep the order of
                // allKeyboards, which is the order of the layout groups.
                Collections.sort(result, new KeyboardTypeManager.NameComparator());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes false, so the saved keyboards keep layout-group order rather than name order.
     */
    public ArrayList<KeyboardLanguage> loadSavedKeyboards(Context context) {
        String[] selectedKeyboards = KeyboardTypeManager.getSelectedKeyboards(context);
        return loadKeyboards(selectedKeyboards, context.getApplicationContext(), false);
    }

    /**
     * Rebuilds the cache. The saved selected file names are passed to createKeyboard as
     * excludeNames, where they are counted into selectedCount and used to pick a fallback display
     * name. Groups for which createKeyboard returns null are left out.
     */
    private void reloadAllKeyboards(Context applicationContext) {
        ArrayList<String> excludeNames = new ArrayList<String>();
        String[] selectedKeyboards = KeyboardTypeManager.getSelectedKeyboardFileName(applicationContext).split(",");
        Collections.addAll(excludeNames, selectedKeyboards);
        this.allKeyboards.clear();
        try {
            for (int i = 0; i < LayoutNames.chineseLayoutGroups.length; ++i) {
                KeyboardLanguage newKeyboard = this.createKeyboard(null, LayoutNames.chineseLayoutGroups[i], applicationContext, false, excludeNames);
                if (newKeyboard != null) {
                    this.allKeyboards.add(newKeyboard);
                }
            }
            this.needsReload = false;
        } catch (Exception ex) {
            // The cache may be only partly filled here, and needsReload makes the next
            // loadKeyboards try again.
            this.needsReload = true;
        }
    }

    /**
     * Builds one KeyboardLanguage from a group of layout file names split on '_', where parts[1]
     * is the type, parts[2] the language code and an optional parts[3] the country. It returns
     * null when a file is filtered out, a type is unknown, or a display name is missing from a
     * non-empty filterNames. keyboardFileNames must be non-empty, since the first entry supplies
     * the fallback name and layout.
     */
    public KeyboardLanguage createKeyboard(String[] filterNames, String[] keyboardFileNames,
                                           Context context, boolean isInputKeyboard, ArrayList<String> excludeNames) {
        Locale locale = null;
        KeyboardType keyboardType = null;
        ArrayList<SubKeyboard> subKeyboards = new ArrayList<SubKeyboard>();
        ArrayList<String> displayNames = new ArrayList<String>();
        String selectedDisplayName = null;
        String selectedLayoutId = null;
        String unselectedDisplayName = null;
        String unselectedLayoutId = null;
        String selectedLocalizedName = null;

        // All names are checked before anything is built, so one disallowed file drops the whole
        // group.
        for (int i = 0; i < keyboardFileNames.length; i++) {
            if (context != null && !isKeyboardAllowed(context, keyboardFileNames[i])) {
                return null;
            }
        }

        KeyboardTypeManager typeManager = KeyboardTypeManager.getInstance();
        int selectedCount = 0;

        for (int i = 0; i < keyboardFileNames.length; i++) {
            String[] parts = splitKeyboardName(keyboardFileNames[i]);
            keyboardType = typeManager.getKeyboardType(parts[1]);
            if (keyboardType == null) {
                return null;
            }

            // The locale comes from the first file only, and the other files share it. Built-in
            // types get English whatever their code says.
            if (locale == null) {
                locale = Locale.ENGLISH;
                if (!keyboardType.isBuiltIn()) {
                    String country = "";
                    if (parts[3] != null) {
                        country = parts[3];
                    }
                    // Example: parts [x, y, "esn", null] give language "es" through
                    // normalizeLocaleCode and an empty country.
                    locale = new Locale(normalizeLocaleCode(parts[2]), country);
                } else {
                    locale = Locale.ENGLISH;
                }
            }

            String typeDisplayName = typeManager.getTypeDisplayName(keyboardType, keyboardFileNames[i]);
            String keyboardDisplayName = typeManager.getDisplayName(locale, keyboardType, keyboardFileNames[i]);
            // Only the first file supplies the localized name.
            if (selectedLocalizedName == null) {
                selectedLocalizedName = typeManager.getLocalizedName(locale, keyboardType, keyboardFileNames[i]);
            }

            // containsName accepts any name when filterNames is null or empty.
            if (!containsName(filterNames, keyboardDisplayName)) {
                return null;
            }

            displayNames.add(keyboardDisplayName);
            SubKeyboard subKeyboard = new SubKeyboard(keyboardFileNames[i], keyboardType.getName(),
                    keyboardType.getLayoutType(), typeDisplayName);

            if (!isInputKeyboard) {
                // The shift variant's name has the type name replaced by type name plus "shift",
                // for example "kblc_qwerty_en" becomes "kblc_qwertyshift_en". It is attached only
                // when a resource with that name exists (non-zero id).
                String shiftKeyboardName = keyboardFileNames[i].replace(keyboardType.getName(),
                        keyboardType.getName() + "shift");
                if (ResourceUtils.getResourceIdByType(context, shiftKeyboardName, 0) != 0) {
                    subKeyboard.setShiftKeyboard(new SubKeyboard(shiftKeyboardName, keyboardType.getName(), keyboardType.getLayoutType()));
                }
            }

            // A file name that contains "itu" anywhere gives an ITU sub-keyboard, and any other
            // gives FULL_KEY; both carry the language code parts[2].
            if (keyboardFileNames[i].contains("itu")) {
                subKeyboard.setSubkeyboardType(SubKeyboard.SubkeyboardType.ITU);
                subKeyboard.setLanguageCode(parts[2]);
            } else {
                subKeyboard.setSubkeyboardType(SubKeyboard.SubkeyboardType.FULL_KEY);
                subKeyboard.setLanguageCode(parts[2]);
            }

            // With layout selection on, the first file whose display name equals the stored
            // display name becomes the selected one. Until then, the first file found in
            // excludeNames becomes the fallback. After a match, the outer isEmpty check stops both
            // lookups.
            if (KeyboardLayoutHelper.isLayoutSelectionEnabled()) {
                if (TextUtils.isEmpty(selectedDisplayName)) {
                    String storedDisplayName = KeyboardTypeManager.getLocDisplayName(appContext.getApplicationContext(), null);
                    if (storedDisplayName != null && TextUtils.equals(storedDisplayName, keyboardDisplayName)) {
                        selectedLayoutId = KeyboardLayoutHelper.resolveLayoutId(subKeyboard.getLayoutId(), keyboardDisplayName);
                        selectedDisplayName = keyboardDisplayName;
                    }
                    if (TextUtils.isEmpty(selectedDisplayName) && TextUtils.isEmpty(unselectedDisplayName)
                            && excludeNames != null && excludeNames.contains(keyboardDisplayName)) {
                        unselectedLayoutId = KeyboardLayoutHelper.resolveLayoutId(subKeyboard.getLayoutId(), keyboardDisplayName);
                        unselectedDisplayName = keyboardDisplayName;
                    }
                }
            }

            // Counts how many files of this group appear in the saved selection list.
            if (excludeNames != null && excludeNames.contains(keyboardDisplayName)) {
                selectedCount++;
            }
            subKeyboards.add(subKeyboard);
        }

        SubKeyboard[] subKeyboardArray = subKeyboards.toArray(new SubKeyboard[subKeyboards.size()]);
        String finalDisplayName;
        // Priority is: stored match, then first file in the saved selection, then the first file.
        // Example: no stored match and the second file selected gives the second file's name and
        // layout id.
        if (TextUtils.isEmpty(selectedDisplayName)) {
            if (TextUtils.isEmpty(unselectedDisplayName)) {
                finalDisplayName = displayNames.get(0);
            } else {
                finalDisplayName = unselectedDisplayName;
            }
        } else {
            finalDisplayName = selectedDisplayName;
        }

        String finalLayoutId;
        if (TextUtils.isEmpty(selectedLayoutId)) {
            if (TextUtils.isEmpty(unselectedLayoutId)) {
                finalLayoutId = subKeyboardArray[0].getLayoutId();
            } else {
                finalLayoutId = unselectedLayoutId;
            }
        } else {
            finalLayoutId = selectedLayoutId;
        }

        KeyboardLanguage result = new KeyboardLanguage(locale, displayNames, finalDisplayName,
                selectedLocalizedName, subKeyboardArray, finalLayoutId, context, selectedCount);
        // keyboardType holds the last file's type after the loop, so the built-in flag comes from
        // the last file.
        result.builtIn = keyboardType.isBuiltIn();
        result.packageFound = true;

        String extraPackageName = keyboardType.getExtraPackageName();
        if (!TextUtils.isEmpty(extraPackageName)) {
            result.extraPackageName = extraPackageName;
        }

        return result;
    }

    private boolean isKeyboardAllowed(Context context, String fileName) {
        // Returns false when fileName occurs anywhere in the filter resource string, so a name
        // that is part of a longer listed name is rejected too. The null guard leaves
        // filteredNames non-null after the first call.
        boolean allowed;
        if (KeyboardStateManager.filteredNames == null) {
            KeyboardStateManager.filteredNames = context.getResources().getString(R.string.filter_false_keyboard_xml_names);
            if (KeyboardStateManager.filteredNames == null) {
                KeyboardStateManager.filteredNames = "";
            }
        }
        if (KeyboardStateManager.filteredNames == null) {
            allowed = true;
        } else {
            allowed = !KeyboardStateManager.filteredNames.contains(fileName);
        }
        return allowed;
    }

    /**
     * Returns true when any desired name is available. A null or empty desiredNames means no
     * filter and also returns true.
     */
    private boolean containsAnyName(String[] desiredNames, ArrayList<String> availableNames) {
        if (desiredNames != null && desiredNames.length != 0) {
            for (String desired : desiredNames) {
                if (availableNames.contains(desired)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule for a single target: a null or empty names array accepts everything; otherwise it
     * needs an exact equals match.
     */
    private boolean containsName(String[] names, String target) {
        if (names != null && names.length != 0) {
            for (String name : names) {
                if (name.equals(target)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null when no default list is stored, otherwise the comma-separated entries in stored
     * order.
     */
    public String[] getDefaultKeyboardNames() {
        String defaultKeyboardList = KeyboardTypeManager.getDefaultKeyboard(appContext);
        if (debugEnabled) {
            DebugLog.log("KeyboardStateManager", "defaultStr=" + defaultKeyboardList);
        }
        if (TextUtils.isEmpty(defaultKeyboardList)) {
            return null;
        }
        if (debugEnabled) {
            DebugLog.log("KeyboardStateManager", "defaultStr size=" + defaultKeyboardList.split(",").length);
        }
        return defaultKeyboardList.split(",");
    }

    /**
     * Maps two three-letter codes to their two-letter forms and returns any other code, or null,
     * unchanged.
     */
    private static String normalizeLocaleCode(String localeCode) {
        if (localeCode == null) {
            return null;
        } else if (localeCode.equals("esn")) {
            return "es";
        } else if (localeCode.equals("thn")) {
            return "th";
        } else {
            return localeCode;
        }
    }

    /**
     * Splits on '_' into at most four parts, and unused slots stay null. Each search starts at
     * currentPos + 1, so a '_' at index 0 is not a separator. Example: "tempkblc_ituhandwrite_zh"
     * gives ["tempkblc", "ituhandwrite", "zh", null]. A name with a fifth part would overrun the
     * array.
     */
    private static String[] splitKeyboardName(String keyboardName) {
        String[] parts = new String[4];
        int currentPos = 0;
        int separatorIndex = 0;
        boolean found = false;
        int partIndex = 0;
        while (!found) {
            currentPos = keyboardName.indexOf('_', currentPos + 1);
            if (currentPos == -1) {
                currentPos = keyboardName.length();
                found = true;
            }
            parts[partIndex++] = keyboardName.substring(separatorIndex, currentPos);
            separatorIndex = currentPos + 1;
        }
        return parts;
    }

    /**
     * Returns the type's display name, or the locale's display language when that is empty, or
     * null for an unknown type. The locale is derived as in createKeyboard.
     */
    public static String getKeyboardDisplayName(String keyboardName) {
        Locale locale = null;
        KeyboardTypeManager typeManager = KeyboardTypeManager.getInstance();

        String[] parts = splitKeyboardName(keyboardName);
        KeyboardType keyboardType = typeManager.getKeyboardType(parts[1]);
        if (keyboardType == null) {
            return null;
        }

        if (!keyboardType.isBuiltIn()) {
            String country = "";
            if (parts[3] != null) {
                country = parts[3];
            }
            locale = new Locale(normalizeLocaleCode(parts[2]), country);
        } else {
            locale = Locale.ENGLISH;
        }

        String typeName = keyboardType.getDisplayName();
        if (typeName.length() == 0) {
            typeName = locale.getDisplayLanguage();
        }
        return typeName;
    }

    /**
     * True for a keyboard with an English locale that is not flagged built-in.
     */
    public boolean isPlainEnglish(KeyboardLanguage keyboardLanguage) {
        return !keyboardLanguage.isBuiltIn() && keyboardLanguage.getLocale().equals(Locale.ENGLISH);
    }

    @Override
    public boolean isCurrentPlainEnglish() {
        ensureIndexInRange();
        return this.isPlainEnglish(this.activeKeyboards.get(this.currentIndex));
    }

    @Override
    public boolean restoreEnglishKeyboard() {
        boolean result = false;
        int activeFlags = this.getActiveFlags();
        KeyboardLanguage englishKeyboard = this.pickEnglishKeyboard();
        if (!englishKeyboard.equals(azertyKeyboard) || (activeFlags & 0x10) != 0) {
            if (englishKeyboard.equals(qwertyKeyboard) && (activeFlags & 0x1) == 0) {
                this.activeKeyboards.add(qwertyKeyboard);
                result = true;
            }
        } else {
            this.activeKeyboards.add(azertyKeyboard);
            result = true;
        }
        return result;
    }

    /**
     * Chooses AZERTY when the current sub-keyboard id starts with AZERTY's current sub-keyboard
     * id, otherwise QWERTY. It reads the current keyboard, so the list must be non-empty.
     */
    public KeyboardLanguage pickEnglishKeyboard() {
        KeyboardLanguage result;
        if (this.getCurrentLocaleKey().startsWith(azertyKeyboard.getCurrentSubKeyboardId())) {
            result = azertyKeyboard;
        } else {
            result = qwertyKeyboard;
        }
        return result;
    }

    /**
     * Bitmask over the saved selection: 0x10 when AZERTY's name is listed and 0x1 when QWERTY's
     * is. A null built-in keyboard never sets its bit.
     */
    private int getInstalledFlags() {
        String[] selectedKeyboards = KeyboardTypeManager.getSelectedKeyboards(appContext.getApplicationContext());
        int result = 0;

        for (String selected : selectedKeyboards) {
            if (azertyKeyboard == null || !selected.equals(azertyKeyboard.getKeyboardName())) {
                if (qwertyKeyboard == null || !selected.equals(qwertyKeyboard.getKeyboardName())) {
                    continue;
                }
                result |= 0x1;
            } else {
                result |= 0x10;
            }
        }

        return result;
    }

    /**
     * The same two bits, taken from the keyboards now active, compared with equals.
     */
    private int getActiveFlags() {
        int result = 0;
        for (KeyboardLanguage activeKeyboard : this.activeKeyboards) {
            if (activeKeyboard.equals(azertyKeyboard)) {
                result |= 0x10;
            } else {
                if (!activeKeyboard.equals(qwertyKeyboard)) {
                    continue;
                }
                result |= 0x1;
            }
        }
        return result;
    }

    @Override
    public boolean selectFirstEnglish() {
        boolean result = false;
        KeyboardLanguage english = this.pickEnglishKeyboard();
        int index = 0;
        for (KeyboardLanguage keyboard : this.activeKeyboards) {
            if (keyboard.equals(english) && !keyboard.isBuiltIn()) {
                this.setCurrentIndex(index, false, false);
                result = true;
                break;
            }
            ++index;
        }
        return result;
    }

    @Override
    public boolean hasCurrentFlag (int layoutType) {
        // No ensureIndexInRange here, so currentIndex must already be valid.
        return this.activeKeyboards.get(this.currentIndex).applySubKeyboardOption(layoutType);
    }

    @Override
    public int getCurrentLayoutType() {
        return KeyboardTypeManager.getKeyboardCategory(getCurrentLayout());
    }

    @Override
    public int getCurrentInputType() {
        return KeyboardTypeManager.getKeyboardSubtype(getCurrentLayout());
    }

    @Override
    public int getKeyboardCount() {
        // Null-safe count.
        return activeKeyboards == null ? 0 : this.activeKeyboards.size();
    }

    @Override
    public void setCurrentBooleanFlag(boolean flag) {
        ensureIndexInRange();
        if (this.isCurrentHandwrite()) {
            final int lastHand = this.findSavedKeyboardIndex();
            if (lastHand != -1) {
                this.activeKeyboards.get(lastHand).switchSubKeyboard(flag);
                this.activeKeyboards.get(lastHand).saveLayoutType(appContext);
            }
        }
        this.activeKeyboards.get(this.currentIndex).switchSubKeyboard(flag);
        if (!this.isCurrentHandwrite()) {
            this.saveCurrentKeyboard();
        }
    }

    @Override
    public void setCurrentInputType(int subKeyboardIndex) {
        ensureIndexInRange();
        if (this.isCurrentHandwrite()) {
            final int lastHand = this.findSavedKeyboardIndex();
            if (lastHand != -1) {
                this.activeKeyboards.get(lastHand).selectKeyboard(subKeyboardIndex);
                this.activeKeyboards.get(lastHand).saveLayoutType(appContext);
            }
        }

        this.activeKeyboards.get(this.currentIndex).selectKeyboard(subKeyboardIndex);
        if (!this.isCurrentHandwrite()) {
            this.saveCurrentKeyboard();
        }
    }

    public void saveCurrentKeyboard() {
        // getCurrentPrefKey clamps the index first, so the direct get below then reads a valid
        // position in a non-empty list.
        KeyboardTypeManager.setLocDisplayName(appContext.getApplicationContext(),
                this.getCurrentPrefKey());
        KeyboardLanguage keyboard = this.activeKeyboards.get(this.currentIndex);
        saveKeyboardPrefs(keyboard, keyboard.getOrientationSuffix(appContext),
                this.getCurrentLayout());
        this.saveCurrentPrefs();
    }

    public static void saveKeyboardPrefs(KeyboardLanguage keyboard, String orientation, int layoutType) {
        // Splits layoutType into a category stored under prefix+orientation and a subtype stored
        // under that key plus "keyboard_input". Example: prefix "p" and suffix "s" give keys "ps"
        // and "pskeyboard_input". The two load methods below read the same keys.
        String key = keyboard.settingKeyPrefix + orientation;
        String inputKey = key + "keyboard_input";
        KeyboardTypeManager.setIntPref(CoolKeyboardApplication.getAppContext(), key,
                KeyboardTypeManager.getKeyboardCategory(layoutType));

        KeyboardTypeManager.setInputIntPref(CoolKeyboardApplication.getAppContext(), inputKey,
                KeyboardTypeManager.getKeyboardSubtype(layoutType));
    }

    public static int loadKeyboardLayout(KeyboardLanguage keyboard, String orientation) {
        String key = keyboard.settingKeyPrefix + orientation;
        // 0x1000 is used when nothing is stored; resolveLayoutType then adjusts the value for this
        // keyboard.
        int layoutType = KeyboardTypeManager.
                getIntPref(CoolKeyboardApplication.getAppContext(), key, 0x1000);
        layoutType = KeyboardLayoutHelper.resolveLayoutType(keyboard, layoutType);
        return layoutType;
    }

    public static int loadKeyboardInputType(KeyboardLanguage keyboard, String orientation) {
        String key = keyboard.settingKeyPrefix + orientation;
        String inputKey = key +  "keyboard_input";
        // 0 is used when nothing is stored, before resolveInputType adjusts it.
        int inputType = KeyboardTypeManager.getInputIntPref(
                CoolKeyboardApplication.getAppContext(), inputKey, 0);
        inputType = KeyboardLayoutHelper.resolveInputType(keyboard, inputType);
        return inputType;
    }

    public static int applyKeyboardSettings(KeyboardLanguage keyboard, Context context) {

        int layout = loadKeyboardLayout(keyboard, keyboard.getOrientationSuffix(context));
        int input = loadKeyboardInputType(keyboard, keyboard.getOrientationSuffix(context));
        keyboard.setTargetKeyboardLayout(layout, input, true);
        return keyboard.getKeyboardIndex();
    }

    @Override
    public boolean hasMultipleLayouts() {
        boolean result = false;
        // Only -1 is checked here; any other index must already be valid.
        if (this.currentIndex == -1) {
            return false;
        }
        if (this.activeKeyboards.get(this.currentIndex).getSubKeyboardCount() > 1) {
            result = true;
        }

        return result;
    }

    @Override
    public KeyboardLanguage getDefaultKeyboard() {
        return KeyboardStateManager.inputKeyboard;
    }

    @Override
    public String getCurrentKeyboardId() {
        ensureIndexInRange();
        return this.activeKeyboards.get(this.currentIndex).getDisplayName();
    }

    public String getCurrentPrefKey() {
        ensureIndexInRange();
        // This name is what saveCurrentKeyboard stores as the location display name.
        return this.activeKeyboards.get(this.currentIndex).getKeyboardName();
    }

    public String getCurrentLocaleKey() {
        ensureIndexInRange();
        return this.activeKeyboards.get(this.currentIndex).getCurrentSubKeyboardId();
    }

    @Override
    public void removeHandwriteKeyboard() {
        // Checks only the last slot, comparing by identity, and resets the index after removing.
        // An empty list would ask for index -1, so callers need at least one keyboard.
        int lastKeyboardIndex = this.activeKeyboards.size() - 1;
        if (this.activeKeyboards.get(lastKeyboardIndex) == handwriteKeyboard) {
            this.activeKeyboards.remove(lastKeyboardIndex);
            this.resetIndex();
        }
    }

    @Override
    public void setCurrentLayout(int layoutType, int inputType, boolean useDefaultSubKeyboard) {
        ensureIndexInRange();
        // Changes the in-memory layout only; nothing is saved.
        this.activeKeyboards.get(this.currentIndex).setTargetKeyboardLayout(layoutType, inputType, useDefaultSubKeyboard);
    }

    @Override
    public void refresh() {
        // Runs the full initialize sequence again, rebuilding the built-in keyboards as well.
        this.initialize();
    }

    @Override
    public boolean hasMultipleOptions(int index) {
        // Clamps currentIndex but reads the given index, which must be valid.
        ensureIndexInRange();
        return this.activeKeyboards.get(index).mode > 1;
    }

    @Override
    public ArrayList<String> getSubKeyboardNames(KeyboardLanguage currentKeyboard) {
        SubKeyboard[] subKeyboards = currentKeyboard.subKeyboards;
        if (subKeyboards != null) {
            ArrayList<String> subKeyboardNames = new ArrayList<String>(subKeyboards.length);
            for (int i = 0; i < subKeyboards.length; i++) {
                subKeyboardNames.add(getLocalizedLanguageName(subKeyboards[i].getDisplayName()));
            }
            filterSubKeyboards(currentKeyboard, subKeyboardNames, false);
            return subKeyboardNames;
        }
        return new ArrayList<String>();
    }

    private boolean filterSubKeyboards(KeyboardLanguage keyboard,
                                       ArrayList<?> subKeyboards, boolean FullKeyboardOnly) {
        if (FullKeyboardOnly) {
            boolean condition = false;
            if (TextUtils.equals(keyboard.displayTag, "Türkçe")) {
                if (subKeyboards.size() > 2) {
                    subKeyboards.remove(0);
                    subKeyboards.remove(0);
                    condition = true;
                }
            } else if (TextUtils.equals(keyboard.displayTag, "ไทย")
                    && subKeyboards.size() > 1) {
                subKeyboards.remove(1);
                condition = true;
            }
            if (condition) {
                return true;
            }
        }
        return false;
    }

    public static String getLocalizedLanguageName(String language) {
        // Maps a few fixed sub-keyboard labels to longer labels. The first comparison lowercases
        // the input and the others need an exact match. Empty or unknown labels come back
        // unchanged.
        if (!TextUtils.isEmpty(language)) {
            if (TextUtils.equals("+ä ö ü", language.toLowerCase())) {
                return "QWERTY(+ÄÖÜ)";
            } else if (TextUtils.equals("+Ё\u042A", language)) {
                return "русский(+ЁЪ)";
            } else if (TextUtils.equals("\u042f\u0428\u0415\u0420\u0422", language)) {
                return "\u0440\u0443\u0441\u0441\u043a\u0438\u0439(\u042f\u0428EPT)";
            } else if (TextUtils.equals("두벌식", language)) {
                return "한국어(두벌식)";
            } else if (TextUtils.equals("단모음", language)) {
                return "한국어(단모음)";
            } else if (TextUtils.equals("+ĞÜŞIÖÇ", language)) {
                return "QWERTY(+ĞÜŞIÖÇ)";
            }
        }
        return language;
    }

    @Override
    public KeyboardLanguage getKeyboardAt(int index) {
        // An out-of-range index resets currentIndex to 0, but the lookup still uses the given
        // index, so callers must pass a valid one.
        this.clampIndex(index);
        return this.activeKeyboards.get(index);
    }

    private void clampIndex(int index) {
        if (index > this.activeKeyboards.size() - 1 || index < 0) {
            this.currentIndex = 0;
        }
    }

    @Override
    public void setListener(BaseKeyboardController listener) {
        this.listener = listener;
    }

    @Override
    public void initialize() {
        // The built-in keyboards come first because ensureNonEmpty falls back to qwertyKeyboard.
        // resetIndex runs before both save steps, so they record the restored keyboard, and domain
        // names are built from the final list.
        this.createBuiltInKeyboards();
        this.refreshKeyboards();
        this.resetIndex();
        this.saveKeyboardList();
        this.saveCurrentPrefs();
        this.updateDomainNames();
        this.ensureNonEmpty();
    }

    private void updateDomainNames() {
        // Stores the result for getDomainNames.
        this.domainNames = buildDomainNames(appContext, this.activeKeyboards);
    }

    private CharSequence[] buildDomainNames(Context appContext, List<KeyboardLanguage> keyboards) {
        // The default domains come first, then the localized list for each run of keyboards
        // sharing a locale. A HashSet drops repeats while the LinkedList keeps first-seen order.
        LinkedList<String> domains = new LinkedList<String>();
        HashSet<String> uniqueDomains = new HashSet<String>();
        Resources resources = appContext.getApplicationContext().getResources();

        String[] commonDomains = resources.getStringArray(R.array.default_domain_list);
        for (String domain : commonDomains) {
            if (!uniqueDomains.contains(domain)) {
                domains.add(domain);
                uniqueDomains.add(domain);
            }
        }

        // A copy is taken before the loop changes the shared Resources configuration, so the
        // original locale can be restored afterwards.
        Configuration originalConfig = new Configuration(resources.getConfiguration());
        Locale lastLocale = null;

        for (KeyboardLanguage keyboard : keyboards) {
            // Only consecutive keyboards share a reload. Locales A, B, A load A twice, and the set
            // keeps the second pass from adding repeats.
            if (lastLocale == null || !lastLocale.equals(keyboard.getLocale())) {
                lastLocale = keyboard.getLocale();
                Configuration tempConfig = new Configuration(resources.getConfiguration());
                tempConfig.locale = lastLocale;
                resources.updateConfiguration(tempConfig, resources.getDisplayMetrics());

                String[] domainList = resources.getStringArray(R.array.domain_list);
                for (String domain : domainList) {
                    if (!uniqueDomains.contains(domain)) {
                        domains.add(domain);
                        uniqueDomains.add(domain);
                    }
                }
            }
        }

        // Restores the original configuration so the rest of the app keeps its own locale.
        resources.updateConfiguration(originalConfig, resources.getDisplayMetrics());

        CharSequence[] result = new CharSequence[domains.size()];
        for (int i = 0; i < domains.size(); i++) {
            result[i] = domains.get(i);
        }
        return result;
    }
    
    private void saveKeyboardList() {
        // Writes one record per keyboard as key#dict#installed#version, joined by commas, for
        // example "k#1#2#7,j#0#-1#-1". installed is -1 without a dictionary, 2 for an installed
        // zip package, 1 for an installed app package, and 0 for neither. version stays -1 when
        // unknown. Each keyboard needs a non-null pack context.
        if (activeKeyboards != null) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.activeKeyboards.size(); ++i) {
            KeyboardLanguage keyboard = this.activeKeyboards.get(i);
            builder.append(keyboard.getCurrentSubKeyboardKey());
            builder.append("#");
            boolean hasDict = keyboard.getPackContext().isHasDict();
            builder.append(hasDict ? "1" : "0");
            builder.append("#");
            int installedFlag = -1;
            int installedVersionCode = -1;
            if (hasDict) {
                String localLang = keyboard.getPackContext().getLocalLang();
                if (LanguageDownloadChecker.isZipPackageInstalled(localLang)) {
                    installedFlag = 2;
                    installedVersionCode = AppPreferences.getInstance().
                            getZipPackageLocalVersionCode(localLang);
                } else if (AppUtil.isPackageInstalled(appContext, keyboard.getLangPackPackageName())) {
                    // If the package lookup throws, the version stays -1 but installed is still
                    // recorded as 1.
                    try {
                    installedVersionCode = appContext.getPackageManager().getPackageInfo(keyboard.getLangPackPackageName(), 0).
                            versionCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    installedFlag = 1;
                    
                } else {
                    installedFlag = 0;
                }
            }
            builder.append(installedFlag);
            builder.append("#");
            builder.append(installedVersionCode);
            if (i != this.activeKeyboards.size() - 1) {
                builder.append(",");
            }
        }

        AppPreferences.getInstance().setSelectedLanguageKeyboardFileName(builder.toString());
    }
    }

    private void saveCurrentPrefs() {
        // Writes nothing unless currentIndex is a valid position.
        if (this.activeKeyboards == null
                || this.currentIndex < 0 || this.currentIndex >= activeKeyboards.size()) {
            return;
        }
        final String currentKey = this.activeKeyboards.get(this.currentIndex).getCurrentSubKeyboardKey();
        SharedPreferences.Editor prefs = AppPreferences.getInstance().edit();
        // The same key is written under two preference names, together with the combined layout
        // value.
        prefs.putString("key_current_language_keyboard_file_name", currentKey);
        prefs.putString("key_current_language_keyboard_file_name_and_engine", currentKey);
        prefs.putInt("key_currtent_language_keyboard_type", this.getCurrentLayout());
        SharedPreferencesUtil.applyOrCommit(prefs);
    }

    @Override
    public void ensureNonEmpty() {
        // Walks backwards so removing entry i does not shift the entries not yet visited. Built-in
        // keyboards without a found package are dropped.
        boolean changed = false;
        int removedIndex = -1;
        for (int i = this.activeKeyboards.size() - 1; i >= 0; --i) {
            if (this.activeKeyboards.get(i).isBuiltIn() && !this.activeKeyboards.get(i).isPackageFound()) {
                this.activeKeyboards.remove(i);
                changed = true;
                removedIndex = i;
            }
        }
        // An empty list gets qwertyKeyboard back, and the English display name is written
        // synchronously with commit.
        if (this.activeKeyboards.size() == 0) {
            this.activeKeyboards.add(qwertyKeyboard);
            this.currentIndex = 0;
            PreferenceManager.getDefaultSharedPreferences(appContext.
                    getApplicationContext()).edit().putString
                    ("Keyboardfilename2",
                            Locale.ENGLISH.getDisplayName(Locale.ENGLISH)).commit();
        }
                // Any removal may have moved the current keyboard, so the index goes back to the
                // first entry.
                if (changed && removedIndex != -1) {
                    this.currentIndex = 0;
                }
    }

    @Override
    public boolean isCurrentShiftable() {
        ensureIndexInRange();
        return this.activeKeyboards.get(this.currentIndex).isCurrentSubKeyboardFlagged();
    }

    @Override
    public boolean removeLastIfHandwrite(boolean needsReset) {
        boolean bHandWriteKeyboard = false;
        if (this.activeKeyboards != null && this.activeKeyboards.size() > 0) {
           bHandWriteKeyboard = isHandwriteAt(this.activeKeyboards.size() - 1);
            if (bHandWriteKeyboard) {
                this.activeKeyboards.remove(this.activeKeyboards.size() - 1);
                if (needsReset) {
                    this.resetIndex();
                }
            }
        }
        return bHandWriteKeyboard;
    }

    public boolean isHandwriteAt(int dex) {
        // Compares by identity with the one handwriting instance; dex must be a valid index.
        return this.activeKeyboards.get(dex) == handwriteKeyboard;
    }

    public boolean isCurrentHandwrite() {
        ensureIndexInRange();
        return this.activeKeyboards.get(this.currentIndex) == handwriteKeyboard;
    }

    public void setTargetKeyboard(String targetLocDisplayName, boolean isMadeEffective) {
        // Makes current the first keyboard whose subKeyboardNames contains the name. With no match
        // the index is unchanged. isMadeEffective becomes setCurrentIndex's fromSaved, which
        // decides whether the choice is saved.
        int targetIndex = -1;
        if (debugEnabled) {
            DebugLog.log("KeyboardStateManager",
                    "setTargetLanguageKeyboard targetLocDisplayName=" + targetLocDisplayName);
        }
        for (int i = 0; i < this.activeKeyboards.size(); i++) {
            KeyboardLanguage keyboard = this.activeKeyboards.get(i);
            if (keyboard != null && (keyboard.subKeyboardNames.contains(targetLocDisplayName))) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex != -1) {
            this.setCurrentIndex(targetIndex, isMadeEffective, false);
        }
    }

    @Override
    public void selectNextKeyboard() {
        // Wraps around: size 3 at index 2 gives 0. An empty list divides by zero here. A negative
        // remainder, as from currentIndex -2 giving -1, is caught by the guard below.
        int nextNum = (this.currentIndex + 1) % this.activeKeyboards.size();
        if (nextNum >= this.activeKeyboards.size() || nextNum < 0) {
            nextNum = 0;
        }
        // fromSaved true, so moving to the next keyboard is saved unless it is handwriting.
        this.setCurrentIndex(nextNum, true, true);
    }

    @Override
    public int getCurrentIndex() {
        // Raw value, not clamped.
        return this.currentIndex;
    }

    @Override
    public boolean isHandwriteSelected() {
        ensureIndexInRange();
        boolean found = false;
        // Returns false for an empty list before any lookup.
        if (this.activeKeyboards == null || this.activeKeyboards.size() == 0) return false;
            if (this.activeKeyboards.get(currentIndex) == handwriteKeyboard) {
            return true;
        }
        return found;

    }

    public void resetIndex() {
        // -1 marks "nothing chosen": if restoreSavedKeyboard picks no keyboard, ensureIndexInRange
        // turns it into 0.
        currentIndex = -1;
        restoreSavedKeyboard();
        ensureIndexInRange();
    }

    @Override
    public boolean isCurrentFlagSet() {
        ensureIndexInRange();
        return this.activeKeyboards.get(this.currentIndex).isCurrentSubKeyboardFlagged();
    }

    @Override
    public KeyboardSelection getKeyboardSelection() {
        // Labels for every keyboard except a trailing handwriting entry. The list must be
        // non-empty, since the trailing check reads index size - 1.
        ArrayList<CharSequence> displayNames = new ArrayList<CharSequence>();
        for (KeyboardLanguage currentLanguage : this.activeKeyboards) {
            displayNames.add(currentLanguage.getDisplayNameWithRegion());
        }
        if (isHandwriteAt(this.activeKeyboards.size() - 1)) {
            displayNames.remove(this.activeKeyboards.size() - 1);
        }
        KeyboardSelection result = new KeyboardSelection();
        ensureIndexInRange();
        result.selectedIndex = this.currentIndex;
        result.displayNames = displayNames;
        return result;
    }

    @Override
    public void setCurrentIndex(int index, boolean fromSaved, boolean isActive) {
            // Applies the saved layout and input type of the new keyboard, then saves them when
            // fromSaved is true and the keyboard is not handwriting.
            this.currentIndex = index;
            ensureIndexInRange();
            if (this.currentIndex < this.activeKeyboards.size() && this.currentIndex >= 0) {
                KeyboardLanguage current = this.activeKeyboards.get(this.currentIndex);
                 int layout = loadKeyboardLayout(current, current.getOrientationSuffix(appContext));
                 int subIndex = loadKeyboardInputType(current, current.getOrientationSuffix(appContext));
                KeyboardType.FullKeyboardType lastFullType = KeyboardTypeManager.
                        getFullKeyboardType(appContext, current.get26LayoutTypeKey(), null);
                if (lastFullType != null) {
                    int lastType = KeyboardType.FullKeyboardType.getLayoutTypeByFullKeyboardTypeString(lastFullType.stringValue());
                    // A stored full-keyboard type replaces the loaded layout, with sub-index 0,
                    // when it differs and the keyboard offers it. A layout of 0x2000, which
                    // layoutToSubkeyboardType treats as ITU, keeps its own choice.
                    if (layout != 0x2000 && layout != lastType && isFullTypeCurrent(lastFullType)) {
                        layout = lastType;
                        subIndex = 0;
                    }
                }
                current.setTargetKeyboardLayout(layout, subIndex, true);
            }
            if (fromSaved && !isCurrentHandwrite()) {
                this.saveCurrentKeyboard();
            }
    }

        private boolean isFullTypeCurrent(KeyboardType.FullKeyboardType lastFullType) {
            ensureIndexInRange();
            // Whether the current keyboard offers the given full-keyboard layout.
            return this.activeKeyboards.get(this.currentIndex).hasFullQwertyKeyboard(lastFullType);
        }

    public static String getLangPackPackageName(String lang) {
        // Builds the language-pack package name by appending lang to a fixed prefix.
        return "com.nordelor.keyboard.langpack." + lang;
    }

    public static String findKeyboardName(ArrayList<KeyboardLanguage> keyboardLanguage, String value) {
        // Returns the display name of the first keyboard containing value, or null. The list must
        // be non-null.
        String name = null;

        for (KeyboardLanguage current : keyboardLanguage) {
            if (current.subKeyboardNames.contains(value)) {
                name = current.getDisplayName();
                break;
            }
        }

        return name;
    }

    @Override
    public List<SubKeyboard.SubkeyboardType> getSubkeyboardTypes(boolean recentUsed, boolean doubleHandle) {
        // The first entry is always the current type. When handwriting is current and doubleHandle
        // is set, the type comes from the saved keyboard behind it. With recentUsed, the type of
        // every sub-keyboard that differs from the first is added, repeats included. Example:
        // current FULL_KEY with sub-keyboards [FULL, ITU, ITU] gives [FULL_KEY, ITU, ITU].
        ArrayList<SubKeyboard.SubkeyboardType> list = new ArrayList<SubKeyboard.SubkeyboardType>();

        int last = currentIndex;
        int layoutType = getCurrentLayoutType();
        if (isCurrentHandwrite() && doubleHandle) {
            last = findSavedKeyboardIndex();
            if (last != -1) {
                layoutType = KeyboardTypeManager.getKeyboardCategory(this.activeKeyboards.get(last)
                        .getCurrentSubKeyboardType());
                if (debugEnabled) {
                    DebugLog.log("KeyboardStateManager", "getCurrentKeyboardLayoutType last=" + last + " layoutType=" + layoutType);
                }
            } else {
                // No saved keyboard was found, so the current one is used.
                last = currentIndex;
            }
        }

        SubKeyboard.SubkeyboardType currentSubKeyboardType = layoutToSubkeyboardType(layoutType);
        list.add(currentSubKeyboardType);

        if (!recentUsed) return list;

        KeyboardLanguage current = this.activeKeyboards.get(last);

        SubKeyboard[] subKeyboards = current.subKeyboards;
        for (int i = 0; i < subKeyboards.length; ++i) {
            SubKeyboard.SubkeyboardType tempSubType = layoutToSubkeyboardType(KeyboardTypeManager.getKeyboardCategory(subKeyboards[i].getLayoutType()));
            if (currentSubKeyboardType != tempSubType) {
                list.add(tempSubType);
            }
        }

        if (debugEnabled) {
            DebugLog.log("KeyboardStateManager", "getCurrentKeyboardLayoutType size: " + list.size());
        }

        return list;
    }

    @Override
    public List<KeyboardItem> getKeyboardItems(final BaseKeyboardController listener, boolean doubleHandle) {
        // Builds one item per sub-keyboard of the current keyboard, or of the saved keyboard
        // behind handwriting, and marks the one at the keyboard's selected index.
        int last = currentIndex;
        int layoutType = getCurrentLayoutType();
        int inputTypeId = getCurrentInputType();
        if (debugEnabled) {
            DebugLog.log("KeyboardStateManager", "curInputTypeId last=" + inputTypeId);
        }
        if (isCurrentHandwrite() && doubleHandle) {
            last = findSavedKeyboardIndex();
            if (last != -1) {
                layoutType = KeyboardTypeManager.getKeyboardCategory(this.activeKeyboards.get(last)
                        .getCurrentSubKeyboardType());
                inputTypeId = KeyboardTypeManager.getKeyboardSubtype(this.activeKeyboards.get(last)
                        .getCurrentSubKeyboardType());
                if (debugEnabled) {
                    DebugLog.log("KeyboardStateManager", "getCurrentKeyboardLayoutType last=" + last + " layoutType=" + layoutType);
                }
            } else {
                last = currentIndex;
            }
        }
        // The layout is applied first so getKeyboardIndex below reflects the layout and input type
        // just computed, which is the saved keyboard's when handwriting is current.
        this.activeKeyboards.get(last).setTargetKeyboardLayout(layoutType, inputTypeId, true);
        KeyboardLanguage current = this.activeKeyboards.get(last);
        SubKeyboard[] subKeyboards = current.subKeyboards;
        ArrayList<KeyboardItem> list = new ArrayList<KeyboardItem>(subKeyboards.length);
        final int selectPosition = this.activeKeyboards.get(last).getKeyboardIndex();


        for (int i = 0; i < subKeyboards.length; ++i) {
            SubKeyboard.SubkeyboardType tempSubType = layoutToSubkeyboardType(KeyboardTypeManager.getKeyboardCategory(subKeyboards[i].getLayoutType()));
            KeyboardItem item = new KeyboardItem(tempSubType, i, selectPosition == i, subKeyboards[i].getDisplayName());
            list.add(item);
        }

        if (filterSubKeyboards(current, list, false)) {
            list.get(0).selected = true;
        }

        if (debugEnabled) {
            DebugLog.log("KeyboardStateManager", "getCurrentKeyboardLayoutType size: " + list.size()
                    + "--selectPosition==" + selectPosition);
        }

        return list;
    }

    private SubKeyboard.SubkeyboardType layoutToSubkeyboardType(int layoutType) {
        // 0x2000 maps to ITU and every other value maps to FULL_KEY.
        SubKeyboard.SubkeyboardType subkeyboardType = null;

        if (0x2000 == layoutType) {
            subkeyboardType = SubKeyboard.SubkeyboardType.ITU;
        } else {
            subkeyboardType = SubKeyboard.SubkeyboardType.FULL_KEY;
        }
        return subkeyboardType;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void release() {
        // Dropping the singleton makes the next getInstance build a fresh manager.
        if (instance != null) {
            instance = null;
        }

        KeyboardTypeManager.getInstance().reset();
        activeKeyboards.clear();
        // Must run before appContext is set to null, because clearLanguagePackContext compares the
        // pack's context against it.
        this.clearLanguagePackContext(appContext.getApplicationContext());
        appContext = null;
        handwriteKeyboard = null;
        if (allKeyboards != null) {
            allKeyboards.clear();
        }
    }

    private void clearLanguagePackContext(Context appContext) {
        // Detaches the default pack only when its context is the very same object as the given
        // application context.
        if (inputKeyboard != null && inputKeyboard.packContext != null &&
                inputKeyboard.packContext.mLanguagePackContext == appContext) {
            inputKeyboard.packContext.mLanguagePackContext = null;
            inputKeyboard.packContext = null;
        }
    }

    public void markNeedsReload() {
        // The next loadKeyboards then rebuilds allKeyboards.
        needsReload = true;
    }

    // ---- the current layout as the keyboard controller reads it ----

    /** The layout shown when it is the current layout's shifted variant; null for the layout itself. */
    private String layoutName;

    private SubKeyboard currentSubKeyboard() {
        // getCurrentKeyboard clamps the index first. It returns null when the keyboard has no
        // sub-keyboards, otherwise the one at its selected index.
        KeyboardLanguage keyboard = getCurrentKeyboard();
        if (keyboard.subKeyboards == null || keyboard.subKeyboards.length == 0) {
            return null;
        }
        return keyboard.subKeyboards[keyboard.getKeyboardIndex()];
    }

    @Override
    public Locale getLocale() {
        return getCurrentLocale();
    }

    @Override
    public String getLayoutName() {
        SubKeyboard current = currentSubKeyboard();
        // The stored shifted name is used only while it still equals the current sub-keyboard's
        // next option, so a name left over from another keyboard falls back to the current file
        // name.
        if (current != null && layoutName != null && current.getNextOption() != null
                && layoutName.equals(current.getNextOption().getKey())) {
            return layoutName;
        }
        return getCurrentFileName();
    }

    @Override
    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public String getKeyboardName() {
        // Id of the current sub-keyboard, or null when there is none.
        SubKeyboard current = currentSubKeyboard();
        return current != null ? current.getId() : null;
    }

    @Override
    public String getDefineKey() {
        return getCurrentFileName();
    }

    @Override
    public int getInputType() {
        return getCurrentLayoutType();
    }

    @Override
    public int getInputFlags() {
        return getCurrentInputType();
    }

    @Override
    public int getKeyboardFlags() {
        return getCurrentInputType();
    }

    @Override
    public int getKeyboardMode() {
        // 1 when more than one keyboard is active, otherwise 0.
        return getKeyboardCount() > 1 ? 1 : 0;
    }

    @Override
    public KeyboardLanguage getLanguageSession() {
        return getCurrentKeyboard();
    }

    @Override
    public LanguagePackContext getLanguagePackContext() {
        return getCurrentLanguagePackContext();
    }

    @Override
    public LanguagePackContext getKeyboardConfig() {
        return getCurrentLanguagePackContext();
    }

    @Override
    public boolean isKeymapEnabled() {
        return true;
    }

    /**
     * A layout with a shifted variant (Korean, Thai, Hindi, ...) shows the variant while shifted.
     */
    @Override
    public boolean isLayoutSwitchNeeded(int shiftState) {
        // A non-zero shiftState stores the next option's key and zero clears it. The method
        // returns true whenever a next option exists, so unshifting also reports a switch.
        SubKeyboard current = currentSubKeyboard();
        if (current == null || current.getNextOption() == null) {
            return false;
        }
        layoutName = shiftState != 0 ? current.getNextOption().getKey() : null;
        return true;
    }

    @Override
    public void refreshLayout() {
        // Only clamps the index; no layout data is reloaded.
        ensureIndexInRange();
    }

    @Override
    public void resetKeyboardState() {
        // Clears the shifted name so getLayoutName falls back to the current file name.
        layoutName = null;
    }

    /**
     * Password fields are typed on an English layout where the current layout's definition asks
     * for it ("auto").
     */
    @Override
    public boolean isAutoFillSupported() {
        // Needs a non-empty keyboard list, since isCurrentPlainEnglish reads the current keyboard.
        return isCurrentPlainEnglish();
    }

    @Override
    public void updateAutoFill() {
        // The result is ignored and nothing is saved, because selectFirstEnglish passes fromSaved
        // false.
        selectFirstEnglish();
    }

    @Override
    public void applyAutoFill() {
        // Drops any shifted variant before clamping the index.
        layoutName = null;
        refreshLayout();
    }
}
