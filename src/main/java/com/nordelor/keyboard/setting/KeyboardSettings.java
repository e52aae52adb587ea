/*
 * Tracks input-engine and keyboard preferences: suggestions, association, fuzzy syllable pairs,
 * keyboard height, composing location, layout mode and custom symbols. registerSettings binds each
 * key to this object, and the binder then reports values to onValueChanged, which dispatches by
 * key to a setter or apply method. Some methods push work outward: height changes go into
 * ThemeScale's static scale, but only for the current orientation, and chosen changes reach the
 * KeyboardSettingsCallback when applyToDependents is set. fantasyEnabled is derived from
 * startFantasyText and showSuggest, and many accessors near the end re-expose the same fields
 * under other names. initFirstRun is a static one-time preference setup.
 */
package com.nordelor.keyboard.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.AppFlags;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.CoolKeyboardServer;
import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.engine.UsedForTesting;
import com.nordelor.keyboard.keyboardmanage.datamanage.BaseDataManager;
import com.nordelor.keyboard.preferences.KeyboardSettingSetMenuOpActivity;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.PreferenceBinder;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.facilems.FtInput.CnFtcSyllableft;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KeyboardSettings extends BaseDataManager implements PreferenceBinder.ValueListener {
    private static final boolean filedebug = !DebugLog.isDisabled();

    private boolean doubleEngine;
    private boolean fantasyEnabled;
    private boolean showSuggest;
    private boolean keyboardSearch;
    private boolean t9Hide;
    private boolean autoCaps;
    /**
     * Bound to no preference; only setShiftState changes it.
     */
    private int shiftState;
    private boolean associateWithSymbol;
    private boolean showCompleteTrack;
    private boolean spaceSelectAssociation;
    private boolean martianEnabled;
    private KeyboardSettingsCallback listener;
    /**
     * True until setComposingLocation compares a delivered value with the default resource string.
     */
    private boolean defaultComposingLocation = true;
    private boolean startFantasyText = false;
    private String[] keyboardFileNames;
    private boolean fuzzyEnabled;
    /**
     * The fuzzy flags are public, so a direct write skips the setter and sends no
     * onSyllablesChanged; buildSyllables still reads the written value later.
     */
    public boolean zhEnabled;
    public boolean chEnabled;
    public boolean shEnabled;
    public boolean nEnabled;
    public boolean hEnabled;
    public boolean rEnabled;
    public boolean kEnabled;
    public boolean angEnabled;
    public boolean engEnabled;
    public boolean ingEnabled;
    public boolean iangEnabled;
    public boolean uangEnabled;
    /**
     * Both modes are array positions read back from preferences by getThemeIndex, not taken from
     * the value passed to the refresh methods.
     */
    private int associationMode = 0;
    private int simpleTraditionalMode = 0;
    /**
     * Holds the literal "1" until a FantasyTextStyle value is delivered.
     */
    private String fantasyTextStyle = "1";
    private boolean extraFlag = false;
    private Context context;
    /**
     * Compared with Locale.getLanguage(), so only bare language codes match, whatever the country.
     */
    private static String[] excludedLocales = new String[]{"ja", "vi"};
    /**
     * Starts as the queryable_symbols resource string and is replaced once ComposingLocation is
     * delivered.
     */
    private String composingLocation;
    private int layoutType;
    /**
     * Null until a DefindSymNotCh value runs applyDefinedSymbols.
     */
    private ArrayList<InputMethod.AssistSymbol> assistSymbols;

    /**
     * Only the application context is kept, so this object does not hold on to the caller's
     * context.
     */
    public KeyboardSettings(Context context) {
        this.context = context.getApplicationContext();
        composingLocation = this.context.getResources().getString(R.string.queryable_symbols);
    }

    /**
     * Returns false if any bind throws; bindings made before the failing call stay in place, and
     * later keys are left unbound.
     */
    public boolean registerSettings(PreferenceBinder binder) {
        try {
            binder.bindResourceDefault("Keyboardfilename2", String.class, R.string.KEY_DEFAULT_SelectLang, this, false);
            binder.bindResourceDefault("ShowSuggest", Boolean.class, R.bool.KEY_DEFAULT_ShowSuggest, this, true);
            binder.bindResourceDefault("T9Hide", Boolean.class, R.bool.KEY_DEFAULT_HideT9, this, true);
            binder.bindResourceDefault("AutoCaps", Boolean.class, R.bool.KEY_DEFAULT_AutoCaps, this, true);
            binder.bindResourceDefault("AssociateWithSymbol", Boolean.class, R.bool.KEY_DEFAULT_AssociateWithSymbol, this, true);
            binder.bindResourceDefault("DoubleEngine", Boolean.class, R.bool.KEY_DEFAULT_DoubleEngine, this, true);
            binder.bindResourceDefault("Martian", Boolean.class, R.bool.KEY_DEFAULT_Martian, this, true);
            binder.bindResourceDefault("Association", String.class, R.string.KEY_DEFAULT_Association, this, true);
            binder.bindResourceDefault("KEY_L5_SimpleTraditional", String.class, R.string.KEY_DEFAULT_SimpleTraditional, this, true);
            binder.bindResourceDefault("ShowCompletetrack", Boolean.class, R.bool.KEY_DEFAULT_SHOWCOMPELETTRACK, this, true);
            binder.bindResourceDefault("fuzzypinyin_enable", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_ENABLE, this, true);
            binder.bindResourceDefault("options_zh", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_ZH, this, true);
            binder.bindResourceDefault("options_ch", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_CH, this, true);
            binder.bindResourceDefault("options_sh", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_SH, this, true);
            binder.bindResourceDefault("options_n", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_N, this, true);
            binder.bindResourceDefault("options_h", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_H, this, true);
            binder.bindResourceDefault("options_r", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_R, this, true);
            binder.bindResourceDefault("options_k", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_K, this, true);
            binder.bindResourceDefault("options_ang", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_ANG, this, true);
            binder.bindResourceDefault("options_eng", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_ENG, this, true);
            binder.bindResourceDefault("options_ing", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_ING, this, true);
            binder.bindResourceDefault("options_iang", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_IANG, this, true);
            binder.bindResourceDefault("options_uang", Boolean.class, R.bool.KEY_DEFAULT_FUZZYPINYIN_OPTIONS_UANG, this, true);
            binder.bindWithoutDefault("DefindSymCh", String.class, this, false);
            binder.bindResourceDefault("SpaceSelectAssociation", Boolean.class, R.bool.KEY_DEFAULT_SpaceSelectAssociation, this, true);
            binder.bindResourceDefault("KeyboardSearch", Boolean.class, R.bool.KEY_DEFAULT_KeyboardSearch, this, true);
            binder.bindResourceDefault("Keyboardheight", Integer.class, R.integer.KEY_DEFAULT_Keyboardheight, this, true);
            binder.bindResourceDefault("PortraitKeyboardheight", Integer.class, R.integer.KEY_DEFAULT_Keyboardheight, this, true);
            binder.bindResourceDefault("LandKeyboardheight", Integer.class, R.integer.KEY_DEFAULT_Keyboardheight, this, true);
            // Each percent default is computed from the stored integer height for that orientation
            // through ThemeScale.computeScale, falling back to the KEY_DEFAULT_Keyboardheight
            // resource when the stored height is absent.
            binder.bindValue("PortraitKeyboardheightPercent", Float.class, ThemeScale.computeScale(ResourceUtils.getIntPreference(context, "PortraitKeyboardheight", R.integer.KEY_DEFAULT_Keyboardheight)), this, true);
            binder.bindValue("LandKeyboardheightPercent", Float.class, ThemeScale.computeScale(ResourceUtils.getIntPreference(context, "LandKeyboardheight", R.integer.KEY_DEFAULT_Keyboardheight)), this, true);
            binder.bindResourceDefault("StartFantasyText", Boolean.class, R.bool.KEY_DEFAULT_StartFantasyText, this, true);
            binder.bindResourceDefault("FantasyTextStyle", String.class, R.string.KEY_DEFAULT_FantasyTextStyle, this, true);
            binder.bindValue("ComposingLocation", String.class, context.getResources().getString(R.string.KEY_DEFAULT_ComposingLocation), this,
                true);
            // When isDisabledFlag is true the layout mode defaults to KEY_DEFAULT_PadKeyboardMode,
            // otherwise to KEY_DEFAULT_KeyboardMode.
            boolean disabledFlag = PreferenceHelper.isDisabledFlag();
            int i = R.string.KEY_DEFAULT_PadKeyboardMode;
            if (!disabledFlag) {
                i = R.string.KEY_DEFAULT_KeyboardMode;
            }
            binder.bindResourceDefault("KeyboardLayoutMode", String.class, i, this, false);
            // Any delivered value, true or false, triggers notifyContactsImported.
            binder.bindValue("ImportContacts", Boolean.class, false, this, false);
            // The "latin" default is never read: applyDefinedSymbols reloads from the
            // SymCustomLatin preference whatever value arrives.
            binder.bindValue("DefindSymNotCh", String.class, "latin", this, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void applyKeyboardLayoutMode(String key, boolean applyToDependents) {
        // Clears cached layouts before the new mode is resolved, so layouts built for the old mode
        // are not reused.
        ThemeScale.clearLayoutCache();
        layoutType = ResourceUtils.indexOfArrayValue(context, key, R.array.OptionsKeyboardLayout_value);
        if (applyToDependents) {
            // Passes the raw preference string, not the resolved layoutType index.
            listener.onFantasyStyleChanged(key);
        }
    }

    public void setStartFantasyText(Boolean startup) {
        // Together with setShowSuggest this keeps fantasyEnabled equal to startFantasyText OR
        // showSuggest, whichever arrives last. For example, startup false with showSuggest true
        // gives true, and both false gives false.
        startFantasyText = startup;
        if (startFantasyText) {
            fantasyEnabled = true;
        } else {
            fantasyEnabled = showSuggest;
        }
    }

    /**
     * Overrides the derived flag only until the next setStartFantasyText or setShowSuggest call
     * recomputes it.
     */
    @UsedForTesting
    public void setFantasyEnabled(boolean enable) {
        fantasyEnabled = enable;
    }

    public void setFantasyTextStyle(String value) {
        fantasyTextStyle = value;
    }

    /**
     * Applies to whichever orientation is current and always notifies, unlike the portrait and
     * land variants below.
     */
    public void applyKeyboardHeight(Integer prefrence, boolean applyToDependents) {
        ThemeScale.computeScale(prefrence);
        if (listener != null && applyToDependents) {
            listener.onHeightChanged();
        }
    }

    public void applyPortraitKeyboardHeight(Integer prefrence, boolean applyToDependents) {
        // A value for the orientation not currently shown is not stored here; nothing in this
        // method applies it later.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ThemeScale.computeScale(prefrence);
            if (listener != null && applyToDependents) {
                listener.onHeightChanged();
            }
        }
    }

    public void applyLandKeyboardHeight(Integer prefrence, boolean applyToDependents) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ThemeScale.computeScale(prefrence);
            if (listener != null && applyToDependents) {
                listener.onHeightChanged();
            }
        }
    }

    public void applyPortraitHeightPercent(Float percent, boolean applyToDependents) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait percentages go to setBaseScale, landscape ones to setLandScale; undefined
            // or square orientations take neither path.
            ThemeScale.setBaseScale(percent);
            if (listener != null && applyToDependents) {
                listener.onHeightChanged();
            }
        }
    }

    public void applyLandHeightPercent(Float percent, boolean applyToDependents) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ThemeScale.setLandScale(percent);
            if (listener != null && applyToDependents) {
                listener.onHeightChanged();
            }
        }
    }

    public void setComposingLocation(String location) {
        composingLocation = location;
        // Matching the KEY_DEFAULT_ComposingLocation string sets defaultComposingLocation, which
        // isComposingEnabled returns and useKeyCodes returns inverted. A null location throws
        // NullPointerException at equals.
        if (location.equals(CoolKeyboardApplication.getInstance().getApplicationContext().getResources().getString(R.string.
                KEY_DEFAULT_ComposingLocation)))
        {
            defaultComposingLocation = true;
        } else {
            defaultComposingLocation = false;
        }
    }

    /**
     * The symbol string is not stored; this only forwards onDefinedSymbolsChanged.
     */
    public void onDefinedSymbolsChanged(String defined, boolean b) {
        if (listener != null && b) {
            listener.onDefinedSymbolsChanged();
        }
    }

    public void setFuzzyEnabled(Boolean fuzzy, boolean applyToDependents) {
        // Each fuzzy setter rebuilds the whole syllable array from every flag, so the callback
        // always receives the full current set; with fuzzy off it receives null.
        fuzzyEnabled = fuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public boolean isFuzzyEnabled() {
        return fuzzyEnabled;
    }

    public void setZhEnabled(Boolean zhFuzzy, boolean applyToDependents) {
        zhEnabled = zhFuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setChEnabled(Boolean chFuzzy, boolean applyToDependents) {
        chEnabled = chFuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setShEnabled(Boolean shFuzzy, boolean applyToDependents) {
        shEnabled = shFuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setNEnabled(Boolean nFuzzy, boolean applyToDependents) {
        nEnabled = nFuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setHEnabled(Boolean hFuzzy, boolean applyToDependents) {
        hEnabled = hFuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setREnabled(Boolean rFuzzy, boolean applyToDependents) {
        rEnabled = rFuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setKEnabled(Boolean kFuzzy, boolean applyToDependents) {
        kEnabled = kFuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setAngEnabled(Boolean angFuzzy, boolean applyToDependents) {
        angEnabled = angFuzzy;

        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setEngEnabled(Boolean engFuzzy, boolean applyToDependents) {
        engEnabled = engFuzzy;

        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setIngEnabled(Boolean ingFuzzy, boolean applyToDependents) {
        ingEnabled = ingFuzzy;
         if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setIangEnabled(Boolean iangFuzzy, boolean applyToDependents) {
        iangEnabled = iangFuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void setUangEnabled(Boolean uangFuzzy, boolean applyToDependents) {
        uangEnabled = uangFuzzy;
        if (listener != null && applyToDependents) {
            listener.onSyllablesChanged(buildSyllables());
        }
    }

    public void refreshSimpleTraditional(String simpleTraditional) {
        // The passed string is ignored; the mode is re-read from stored preferences, falling back
        // to KEY_DEFAULT_SimpleTraditional.
        simpleTraditionalMode = readSimpleTraditionalMode();
    }

    public void setShowSuggest(Boolean showSuggest) {
        // Uses the incoming showSuggest before storing it; the result is the same as
        // setStartFantasyText's.
        if (startFantasyText) {
            fantasyEnabled = true;
        } else {
            fantasyEnabled = showSuggest;
        }
        this.showSuggest = showSuggest;
    }

    public void setKeyboardSearch(Boolean k) {
        keyboardSearch = k;
    }

    public void setT9Hide(Boolean t9Hide) {
        this.t9Hide = t9Hide;
    }

    public boolean isAssociationAllowed() {
        // False whenever startFantasyText is on. Otherwise true if fantasy is off or t9Hide is on;
        // for example, fantasy on with t9Hide off gives false.
        return (!fantasyEnabled || t9Hide) && !startFantasyText;
    }

    public boolean isPlainLocale(Locale locale) {
        // True for a null locale, for ja or vi, or whenever fantasyEnabled is set, whatever the
        // locale.
        return isExcludedLocale(locale) || fantasyEnabled;
    }

    public void setAutoCaps(Boolean autoCaps) {
        this.autoCaps = autoCaps;
    }

    public void setAssociateWithSymbol(Boolean associateWithSymbol) {
        this.associateWithSymbol = associateWithSymbol;
    }

    public void setDoubleEngine(Boolean doubleEngine, boolean applyToDependents) {
        this.doubleEngine = doubleEngine;
        if (listener != null && applyToDependents) {
            listener.onDoubleEngineChanged();
        }
    }

    public void setMartianEnabled(Boolean martianEnabled) {
        this.martianEnabled = martianEnabled;
    }

    public void refreshAssociation(String association) {
        associationMode = readAssociationMode();
    }

    public void setShowCompleteTrack(Boolean b) {
        showCompleteTrack = b;
    }

    public void setSpaceSelectAssociation(Boolean spaceSelectAssociation) {
        this.spaceSelectAssociation = spaceSelectAssociation;
    }

    public boolean isStartFantasyText() {
        return startFantasyText;
    }

    public boolean isMartianEnabled() {
        return martianEnabled;
    }

    public boolean isSpaceSelectAssociation() {
        return spaceSelectAssociation;
    }

    public boolean isDebugDisabled() {
        // The inverse of AppFlags.DEBUG, independent of any preference.
        return !AppFlags.DEBUG;
    }

    public boolean isAssociateWithSymbol() {
        return associateWithSymbol;
    }

    public int getAssociationMode() {
        return associationMode;
    }

    public boolean isSimpleTraditional() {
        // Only array position 1 in InputCharset_value counts as true.
        return simpleTraditionalMode == 1;
    }

    public boolean isFantasyEnabled() {
        return fantasyEnabled;
    }

    public boolean isDoubleEngine() {
        return doubleEngine;
    }

    public boolean isShowCompleteTrack() {
        return showCompleteTrack;
    }

    public boolean isAutoCaps() {
        return autoCaps;
    }

    public boolean isDefaultComposingLocation() {
        return defaultComposingLocation;
    }

    public String getComposingLocation() {
        return composingLocation;
    }

    /**
     * The index of KeyboardLayoutMode in OptionsKeyboardLayout_value: 0 phone, 1 pad.
     */
    public int getLayoutType() {
        return layoutType;
    }

    public String getFantasyTextStyle() {
        return fantasyTextStyle;
    }

    private static int readSimpleTraditionalMode() {
        // Static and uses the application singleton's context rather than the context field, so it
        // works without an instance.
        return ResourceUtils.
            getThemeIndex(CoolKeyboardApplication.getInstance().getApplicationContext(), "KEY_L5_SimpleTraditional", R.array.InputCharset_value,
                R.string.KEY_DEFAULT_SimpleTraditional);
    }

    private static int readAssociationMode() {
        return ResourceUtils.getThemeIndex(CoolKeyboardApplication.getInstance().getApplicationContext(), "Association", R.array.AssociateWay_value,
            R.string.KEY_DEFAULT_Association);
    }

    public void setListener(KeyboardSettingsCallback l) {
        listener = l;
    }

    public void applyKeyboardFileNames(String key, boolean applyToDependents) {
        // A comma-separated list; "a,b" gives two names, "" gives one empty name, and trailing
        // empty entries are dropped by String.split.
        keyboardFileNames = key.split(",");
        if (listener != null && applyToDependents) {
            listener.onFileNamesChanged();
        }
    }

    /**
     * Keys not listed are ignored. The casts assume each key's bound type; a mismatch throws
     * ClassCastException. Only the height, layout-mode, file-name, defined-symbol, fuzzy and
     * DoubleEngine branches pass applyToDependents on; ImportContacts notifies regardless of it.
     */
    @Override
    public void onValueChanged(String key, Object value, boolean applyToDependents) {
        if ("Keyboardfilename2".equals(key)) {
            applyKeyboardFileNames((String) value, applyToDependents);
        } else if ("KeyboardLayoutMode".equals(key)) {
            applyKeyboardLayoutMode((String) value, applyToDependents);
        } else if ("StartFantasyText".equals(key)) {
            setStartFantasyText((Boolean) value);
        } else if ("FantasyTextStyle".equals(key)) {
            setFantasyTextStyle((String) value);
        } else if ("Keyboardheight".equals(key)) {
            applyKeyboardHeight((Integer) value, applyToDependents);
        } else if ("PortraitKeyboardheight".equals(key)) {
            applyPortraitKeyboardHeight((Integer) value, applyToDependents);
        } else if ("LandKeyboardheight".equals(key)) {
            applyLandKeyboardHeight((Integer) value, applyToDependents);
        } else if ("PortraitKeyboardheightPercent".equals(key)) {
            applyPortraitHeightPercent((Float) value, applyToDependents);
        } else if ("LandKeyboardheightPercent".equals(key)) {
            applyLandHeightPercent((Float) value, applyToDependents);
        } else if ("ComposingLocation".equals(key)) {
            setComposingLocation((String) value);
        } else if ("DefindSymCh".equals(key)) {
            onDefinedSymbolsChanged((String) value, applyToDependents);
        }
        else if ("fuzzypinyin_enable".equals(key)) {
            setFuzzyEnabled((Boolean) value, applyToDependents);
        } else if ("options_zh".equals(key)) {
            setZhEnabled((Boolean) value, applyToDependents);
        } else if ("options_ch".equals(key)) {
            setChEnabled((Boolean) value, applyToDependents);
        } else if ("options_sh".equals(key)) {
            setShEnabled((Boolean) value, applyToDependents);
        } else if ("options_n".equals(key)) {
            setNEnabled((Boolean) value, applyToDependents);
        } else if ("options_h".equals(key)) {
            setHEnabled((Boolean) value, applyToDependents);
        } else if ("options_r".equals(key)) {
            setREnabled((Boolean) value, applyToDependents);
        } else if ("options_k".equals(key)) {
            setKEnabled((Boolean) value, applyToDependents);
        } else if ("options_ang".equals(key)) {
            setAngEnabled((Boolean) value, applyToDependents);
        } else if ("options_eng".equals(key)) {
            setEngEnabled((Boolean) value, applyToDependents);
        } else if ("options_ing".equals(key)) {
            setIngEnabled((Boolean) value, applyToDependents);
        } else if ("options_iang".equals(key)) {
            setIangEnabled((Boolean) value, applyToDependents);
        } else if ("options_uang".equals(key)) {
            setUangEnabled((Boolean) value, applyToDependents);
        } else if ("KEY_L5_SimpleTraditional".equals(key)) {
            refreshSimpleTraditional((String) value);
        } else if ("ShowSuggest".equals(key)) {
            setShowSuggest((Boolean) value);
        } else if ("KeyboardSearch".equals(key)) {
            setKeyboardSearch((Boolean) value);
        } else if ("T9Hide".equals(key)) {
            setT9Hide((Boolean) value);
        } else if ("AutoCaps".equals(key)) {
            setAutoCaps((Boolean) value);
        } else if ("AssociateWithSymbol".equals(key)) {
            setAssociateWithSymbol((Boolean) value);
        } else if ("DoubleEngine".equals(key)) {
            setDoubleEngine((Boolean) value, applyToDependents);
        } else if ("Martian".equals(key)) {
            setMartianEnabled((Boolean) value);
        } else if ("Association".equals(key)) {
            refreshAssociation((String) value);
        } else if ("ShowCompletetrack".equals(key)) {
            setShowCompleteTrack((Boolean) value);
        } else if ("SpaceSelectAssociation".equals(key)) {
            setSpaceSelectAssociation((Boolean) value);
        } else if ("ImportContacts".equals(key)) {
            notifyContactsImported();
        } else if ("DefindSymNotCh".equals(key)) {
            applyDefinedSymbols((String) value, applyToDependents);
        }
    }

    public static boolean isExcludedLocale(Locale locale) {
        if (locale == null) {
            // A null locale counts as excluded, so isPlainLocale is true for it.
            return true;
        }
        for (int i = 0; i < excludedLocales.length; i++) {
            // For example, a Vietnamese locale with country VN yields getLanguage() "vi" and
            // matches; en_US matches nothing and falls through to false.
            if (excludedLocales[i].equals(locale.getLanguage())) {
                return true;
            }
        }
        return false;
    }

    public static void initFirstRun(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to true and is written false with commit() before initDefaults runs,
        // so the block runs at most once even if a later step fails.
        if (prefs.getBoolean("KEY_FIRST_INI_UI", true)) {
            prefs.edit().putBoolean("KEY_FIRST_INI_UI", false).commit();
            CoolKeyboardServer.initDefaults(context);
            if (PreferenceHelper.isFirstSettingMenu(context)) {
                // The default menu operations resource is split on commas into a static field,
                // visible to everything reading KeyboardSettingSetMenuOpActivity.menuOps.
                KeyboardSettingSetMenuOpActivity.menuOps = context.getResources().getString(R.string.KEY_DEFAULT_MenuOp).split(",");
                PreferenceHelper.initFirstInstall26Mode(context, prefs);
            }

        }
    }

    public boolean isAngEnabled() {
        return angEnabled;
    }

    public boolean isZhEnabled() {
        return zhEnabled;
    }

    public boolean isChEnabled() {
        return chEnabled;
    }

    public boolean isShEnabled() {
        return shEnabled;
    }

    public boolean isNEnabled() {
        return nEnabled;
    }

    public boolean isHEnabled() {
        return hEnabled;
    }

    public boolean isREnabled() {
        return rEnabled;
    }

    public boolean isKEnabled() {
        return kEnabled;
    }

    public boolean isEngEnabled() {
        return engEnabled;
    }

    public boolean isIngEnabled() {
        return ingEnabled;
    }

    public boolean isIangEnabled() {
        return iangEnabled;
    }

    public boolean isUangEnabled() {
        return uangEnabled;
    }


    /**
     * Returns null when fuzzy matching is off or no pair flag is set. Otherwise it returns one
     * entry per enabled flag, with syllable1 holding the left form and syllable2 the replacement.
     * HashMap keys are unique, so there are no duplicates, but array order is not fixed. For
     * example, with fuzzy on and only zh and ang on, it returns two entries: (zh, z) and (ang,
     * an).
     */
    public CnFtcSyllableft[] buildSyllables() {
        Map<String, String> fuzzyMap = new HashMap<String, String>();
        if (isFuzzyEnabled() == false) {
            return null;
        }
        if (isZhEnabled()) {
            fuzzyMap.put("zh", "z");
        }
        if (isChEnabled()) {
            fuzzyMap.put("ch", "c");
        }
        if (isShEnabled()) {
            fuzzyMap.put("sh", "s");
        }
        if (isNEnabled()) {
            fuzzyMap.put("n", "l");
        }
        if (isHEnabled()) {
            fuzzyMap.put("h", "f");
        }
        if (isREnabled()) {
            // n and r both map to l under different keys, so both pairs can be present at once.
            fuzzyMap.put("r", "l");
        }
        if (isKEnabled()) {
            fuzzyMap.put("k", "g");
        }
        if (isAngEnabled()) {
            fuzzyMap.put("ang", "an");
        }
        if (isEngEnabled()) {
            fuzzyMap.put("eng", "en");
        }
        if (isIngEnabled()) {
            fuzzyMap.put("ing", "in");
        }
        if (isIangEnabled()) {
            fuzzyMap.put("iang", "ian");
        }
        if (isUangEnabled()) {
            fuzzyMap.put("uang", "uan");
        }
        if (fuzzyMap.size() <= 0) {
            return null;
        }
        Object[] mapset = fuzzyMap.entrySet().toArray();
        if (mapset == null || mapset.length <= 0) {
            return null;
        }
        CnFtcSyllableft[] syllables = new CnFtcSyllableft[mapset.length];
        for (int i = 0; i < mapset.length; i++) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) mapset[i];
            syllables[i] = new CnFtcSyllableft();
            syllables[i].syllable1 = entry.getKey();
            syllables[i].syllable2 = entry.getValue();
        }
        return syllables;
    }

    /**
     * Notifies on every delivered value without checking it.
     */
    private void notifyContactsImported() {
        if (listener != null) {
            listener.onContactsImported();
        }
    }

    public void applyDefinedSymbols(String value, boolean applyToDependents) {
        // The value argument is ignored; the list is loaded from SymCustomLatin with
        // KEY_DEFAULT_DefineSym as fallback, replacing the previous list object.
        assistSymbols = PreferenceHelper.loadAssistSymbols(context, "SymCustomLatin", R.string.KEY_DEFAULT_DefineSym);
        if (applyToDependents && listener != null) {
            listener.onAssistSymbolsChanged(assistSymbols);
        }

    }

    /**
     * Null before the first DefindSymNotCh delivery; the stored list itself is returned, not a
     * copy.
     */
    public ArrayList<InputMethod.AssistSymbol> getAssistSymbols() {
        return assistSymbols;
    }

    /**
     * Constant false; isDisabledKey forwards here.
     */
    public boolean isSymbolKeyDisabled() {
        return false;
    }

    /*
     * The names the keyboard and the input engines read these settings under.
     */
    public boolean isPredictionEnabled() {
        // Prediction, completion, candidate and auto-correct all read the same derived
        // fantasyEnabled field.
        return fantasyEnabled;
    }

    public boolean isPredictionDisabled() {
        return !fantasyEnabled;
    }

    public boolean isCompletionEnabled() {
        return fantasyEnabled;
    }

    public boolean isCandidateEnabled() {
        return fantasyEnabled;
    }

    public boolean isAutoCorrectEnabled() {
        return fantasyEnabled;
    }

    public boolean isComposingEnabled() {
        return defaultComposingLocation;
    }

    /**
     * Returns the raw ShowSuggest value, which can differ from fantasyEnabled when
     * startFantasyText is on.
     */
    public boolean isNotificationEnabled() {
        return showSuggest;
    }

    public boolean isQuickInputEnabled() {
        return keyboardSearch;
    }

    public boolean isFantasyTextEnabled() {
        return startFantasyText;
    }

    public boolean isMultilingualEnabled() {
        return doubleEngine;
    }

    public boolean isFuzzy() {
        return fuzzyEnabled;
    }

    /**
     * Builds a fresh array on every call, so callers never share one instance.
     */
    public CnFtcSyllableft[] getSyllables() {
        return buildSyllables();
    }

    public boolean isAutoCapsEnabled() {
        return autoCaps;
    }

    public boolean isPunctuationSuggestionEnabled() {
        return associateWithSymbol;
    }

    public boolean isAssociationHighlightEnabled() {
        return spaceSelectAssociation;
    }

    /**
     * isConverterEnabled and isSimplified both report isSimpleTraditional, i.e. association
     * position 1 in InputCharset_value.
     */
    public boolean isConverterEnabled() {
        return isSimpleTraditional();
    }

    public boolean isSimplified() {
        return isSimpleTraditional();
    }

    public boolean isTextConverterEnabled() {
        return martianEnabled;
    }

    /**
     * The AssociateWay_value position read by readAssociationMode.
     */
    public int getCommitAction() {
        return associationMode;
    }

    /**
     * Same rule as isAssociationAllowed, which is false whenever startFantasyText is on.
     */
    public boolean isSmartMode() {
        return isAssociationAllowed();
    }

    /**
     * Both handwriting accessors are the inverse of t9Hide.
     */
    public boolean isHandwriting() {
        return !t9Hide;
    }

    public boolean isHandwritingEnabled() {
        return !t9Hide;
    }

    /**
     * True only after a non-default ComposingLocation string has been applied.
     */
    public boolean useKeyCodes() {
        return !defaultComposingLocation;
    }

    /**
     * Maps autoCaps to 1 when on, 0 when off.
     */
    public int getCaseMode() {
        return autoCaps ? 1 : 0;
    }

    /** The keyboard's shift state (0 off, 1 shifted, 2 caps lock), as its controller last set it. */
    public int getShiftState() {
        return shiftState;
    }

    public void setShiftState(int shiftState) {
        this.shiftState = shiftState;
    }

    /**
     * Constant 0; no preference feeds it.
     */
    public int getEncryptMode() {
        return 0;
    }

    public boolean isDisabledKey() {
        return isSymbolKeyDisabled();
    }

    /**
     * onHeightChanged follows height and percent changes, onSyllablesChanged follows fuzzy flags,
     * onFileNamesChanged follows Keyboardfilename2, onFantasyStyleChanged follows
     * KeyboardLayoutMode, onDefinedSymbolsChanged follows DefindSymCh, onAssistSymbolsChanged
     * follows DefindSymNotCh, onContactsImported follows ImportContacts, and onDoubleEngineChanged
     * follows DoubleEngine.
     */
    public interface KeyboardSettingsCallback {
        void onHeightChanged();

        void onDoubleEngineChanged();

        void onFileNamesChanged();

        void onSyllablesChanged(CnFtcSyllableft[] syllables);

        void onContactsImported();

        void onFantasyStyleChanged(String keyLayoutMode);

        void onDefinedSymbolsChanged();

        void onAssistSymbolsChanged(List<InputMethod.AssistSymbol> symbols);
    }
}
