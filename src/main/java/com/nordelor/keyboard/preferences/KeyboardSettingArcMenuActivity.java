/*
 * Builds the arc menu settings screen. One item picks the sector side, and five items each pick
 * what a menu slot does: either a fixed action from the MenuDlgList resources or one of the saved
 * keyboards. onCreate loads the keyboards and fills the static option arrays through
 * setShowEntries and setNameEntries, and only then calls initMenuItems, which hands those arrays
 * to each item and shows the current choice from resolveMenuSelection. Clicks on the six items are
 * reposted to the item itself. Selections come back through onItemChanged, which stores them under
 * SectorLeftOrRight or MenuOp1 to MenuOp5 and refreshes the slot's summary.
 */
package com.nordelor.keyboard.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemListView;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;

public class KeyboardSettingArcMenuActivity extends PreferenceOldActivity implements View.OnClickListener,
        PreferenceChangeListener {
    private AppPreferences appPreferences;

    private ArrayList<KeyboardLanguage> keyboards;

    private PreferenceItemListView sectorItem;
    private PreferenceItemListView menuItem1;
    private PreferenceItemListView menuItem2;
    private PreferenceItemListView menuItem3;
    private PreferenceItemListView menuItem4;
    private PreferenceItemListView menuItem5;
    /**
     * The option arrays are static and shared by every instance, and resolveMenuLabel reads
     * showEntries and valueEntries, so setShowEntries must fill them before any label is resolved.
     * Each array holds the fixed MenuDlgList entries followed by one entry per keyboard, in
     * keyboard order.
     */
    private static String[] showEntries;
    private static String[] nameEntries;
    private static String[] valueEntries;

    /**
     * defaultMenuOps holds one default per slot, with index 0 for MenuOp1. displayNames is the
     * same array that setShowEntries receives and changes in place.
     */
    String[] defaultMenuOps;
    String[] menuDlgValues;
    String[] displayNames;
    /**
     * The Handler is created with the activity on the main thread, so the runnables posted in
     * onClick run on that thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.init(KeyboardSettingArcMenuActivity.this);

        setContentView(R.layout.preference_display_arcmenu_layout);

        appPreferences = AppPreferences.getInstance();

        keyboards = KeyboardStateManager.getInstance(getApplicationContext()).loadSavedKeyboards(getApplicationContext());
        // The field and the argument are one array object, so a label that setShowEntries rewrites
        // to "Emoji" is also what resolveMenuSelection later compares against.
        displayNames = getDisplayNames(keyboards, this);
        setShowEntries(this, displayNames);
        setNameEntries(this, getNames(keyboards, this));
        // Splitting on commas gives slot i its default at defaultMenuOps[i]. If the resource holds
        // three values, MenuOp4 and MenuOp5 have no default, and an empty stored value for them
        // stays empty.
        defaultMenuOps = getResources().getString(R.string.KEY_DEFAULT_MenuOp).split(",");
        menuDlgValues = getResources().getStringArray(R.array.MenuDlgList_value);
        initMenuItems();
    }

    @Override
    public void onClick(View v) {
        // Clicks that the base class reports as ignorable stop here, before any posting or
        // tracking.
        if (shouldIgnoreClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.setting_display_arc_menu_orientation:
                // The item's own click handling is posted with zero delay rather than called
                // directly, so it runs after this dispatch returns and after the trackEvent below
                // has already been sent.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sectorItem.onClick(sectorItem);
                    }
                },0);
                trackEvent("set_arc_menu_m");
                break;
            case R.id.setting_display_arc_menu_1:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        menuItem1.onClick(menuItem1);
                    }
                },0);
                trackEvent("set_arc_menu_01");
                break;
            case R.id.setting_display_arc_menu_2:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuItem2.onClick(menuItem2);
                    }
                },0);
                trackEvent("set_arc_menu_02");
                break;
            case R.id.setting_display_arc_menu_3:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuItem3.onClick(menuItem3);
                    }
                },0);
                trackEvent("set_arc_menu_03");
                break;
            case R.id.setting_display_arc_menu_4:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuItem4.onClick(menuItem4);

                    }
                },0);
                trackEvent("set_arc_menu_04");
                break;
            case R.id.setting_display_arc_menu_5:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuItem5.onClick(menuItem5);
                    }
                },0);
                trackEvent("set_arc_menu_05");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // softInputMode packs the state and adjust flags together, and
            // SOFT_INPUT_STATE_UNSPECIFIED is zero, so this matches only when no mode is set at
            // all. Setting HIDDEN then replaces the whole mode.
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initMenuItems() {
        String savedValue;
        String[] selection;
        sectorItem = (PreferenceItemListView) findViewById(R.id.setting_display_arc_menu_orientation);
        sectorItem.setOnClickListener(this);
        sectorItem.setSelectionListener(this);
        // The summary shows the localized text for the stored value, while the default value below
        // is the raw stored string, so the same key is read in two forms.
        savedValue = PreferenceHelper.getLocalizedPreferenceValue(this, "SectorLeftOrRight",
                R.array.SectorLeftOrRight_show, R.array.SectorLeftOrRight_value,
                R.string.KEY_DEFAULT_SectorLeftOrRight);
        sectorItem.setSummary(savedValue);
        savedValue = appPreferences.getStringOrDefault("SectorLeftOrRight",
                getResources().getString(R.string.KEY_DEFAULT_SectorLeftOrRight));
        sectorItem.setDefaultValue(savedValue);

        menuItem1 = (PreferenceItemListView) findViewById(R.id.setting_display_arc_menu_1);
        menuItem1.setOnClickListener(this);
        menuItem1.setSelectionListener(this);
        // Every slot gets the same three static arrays of texts, keys and values, so
        // setShowEntries and setNameEntries must already have run in onCreate.
        menuItem1.setEntryTexts(showEntries);
        menuItem1.setEntryKeys(nameEntries);
        menuItem1.setEntryValues(valueEntries);
        // selection[0] is the stored form that preselects the list entry and selection[1] is the
        // summary label; the index argument picks this slot's default from defaultMenuOps.
        selection = resolveMenuSelection("MenuOp1", this, 0, keyboards, defaultMenuOps, menuDlgValues,
                displayNames);
        menuItem1.setDefaultValue(selection[0]);
        menuItem1.setSummary(selection[1]);

        menuItem2 = (PreferenceItemListView) findViewById(R.id.setting_display_arc_menu_2);
        menuItem2.setOnClickListener(this);
        menuItem2.setSelectionListener(this);
        menuItem2.setEntryTexts(showEntries);
        menuItem2.setEntryKeys(nameEntries);
        menuItem2.setEntryValues(valueEntries);
        selection = resolveMenuSelection("MenuOp2", this, 1, keyboards, defaultMenuOps, menuDlgValues,
                displayNames);
        menuItem2.setDefaultValue(selection[0]);
        menuItem2.setSummary(selection[1]);

        menuItem3 = (PreferenceItemListView) findViewById(R.id.setting_display_arc_menu_3);
        menuItem3.setOnClickListener(this);
        menuItem3.setSelectionListener(this);
        menuItem3.setEntryTexts(showEntries);
        menuItem3.setEntryKeys(nameEntries);
        menuItem3.setEntryValues(valueEntries);
        selection = resolveMenuSelection("MenuOp3", this, 2, keyboards, defaultMenuOps, menuDlgValues,
                displayNames);
        menuItem3.setDefaultValue(selection[0]);
        menuItem3.setSummary(selection[1]);

        menuItem4 = (PreferenceItemListView) findViewById(R.id.setting_display_arc_menu_4);
        menuItem4.setOnClickListener(this);
        menuItem4.setSelectionListener(this);
        menuItem4.setEntryTexts(showEntries);
        menuItem4.setEntryKeys(nameEntries);
        menuItem4.setEntryValues(valueEntries);
        selection = resolveMenuSelection("MenuOp4", this, 3, keyboards, defaultMenuOps, menuDlgValues,
                displayNames);
        menuItem4.setDefaultValue(selection[0]);
        menuItem4.setSummary(selection[1]);

        menuItem5 = (PreferenceItemListView) findViewById(R.id.setting_display_arc_menu_5);
        menuItem5.setOnClickListener(this);
        menuItem5.setSelectionListener(this);
        menuItem5.setEntryTexts(showEntries);
        menuItem5.setEntryKeys(nameEntries);
        menuItem5.setEntryValues(valueEntries);
        selection = resolveMenuSelection("MenuOp5", this, 4, keyboards, defaultMenuOps, menuDlgValues,
                displayNames);
        menuItem5.setDefaultValue(selection[0]);
        menuItem5.setSummary(selection[1]);
    }

    public static void setShowEntries(Context context, String[] displayNames) {
        // Builds showEntries and valueEntries as the resource arrays followed by the keyboard
        // names. Entry i of one pairs with entry i of the other only when MenuDlgList_show and
        // MenuDlgList_value have the same length. For example, 3 fixed actions and 2 keyboards
        // give 5 entries, with the keyboards at positions 3 and 4.
        String[] entries = context.getResources().getStringArray(R.array.MenuDlgList_show);
        showEntries = new String[entries.length + displayNames.length];
        System.arraycopy(entries, 0, showEntries, 0, entries.length);
        System.arraycopy(displayNames, 0, showEntries, entries.length, displayNames.length);
        // This loop runs after displayNames has been copied into showEntries. showEntries keeps
        // the original label, while valueEntries and the caller's array get "Emoji", and only the
        // first entry equal to the fixed non-ASCII label is replaced.
        for (int i = 0; i < displayNames.length; i++) {
            if (displayNames[i].equals("表情")) {
                displayNames[i] = "Emoji";
                break;
            }
        }
        entries = context.getResources().getStringArray(R.array.MenuDlgList_value);
        valueEntries = new String[entries.length + displayNames.length];
        System.arraycopy(entries, 0, valueEntries, 0, entries.length);
        System.arraycopy(displayNames, 0, valueEntries, entries.length, displayNames.length);
    }

    private void setNameEntries(Context context, String[] displayNames) {
        // nameEntries starts with the same MenuDlgList_show prefix, followed by the
        // region-qualified names from getNames.
        String[] entries = context.getResources().getStringArray(R.array.MenuDlgList_show);
        nameEntries = new String[entries.length + displayNames.length];
        System.arraycopy(entries, 0, nameEntries, 0, entries.length);
        System.arraycopy(displayNames, 0, nameEntries, entries.length, displayNames.length);
    }

    public static String[] getDisplayNames(ArrayList<KeyboardLanguage> keyboards, Context context) {
        String[] displayNames = new String[keyboards.size()];
        for (int i = 0; i < displayNames.length; i++) {
            displayNames[i] = keyboards.get(i).getKeyboardName();
            // The keyboard named "Emoji" is shown with the Facekeyboard_display string instead of
            // its plain name.
            if (displayNames[i].equals("Emoji")) {
                displayNames[i] = context.getResources().getString(R.string.Facekeyboard_display);
            }
        }
        return displayNames;
    }

    public static String[] getNames(ArrayList<KeyboardLanguage> keyboards, Context context) {
        String[] displayNames = new String[keyboards.size()];
        for (int i = 0; i < displayNames.length; i++) {
            // This differs from getDisplayNames only in using getDisplayNameWithRegion; the Emoji
            // swap is the same.
            displayNames[i] = keyboards.get(i).getDisplayNameWithRegion();
            if (displayNames[i].equals("Emoji")) {
                displayNames[i] = context.getResources().getString(R.string.Facekeyboard_display);
            }
        }
        return displayNames;
    }

    /**
     * Returns a pair: the stored form of a slot's choice and the text to show for it. The value is
     * read from the default SharedPreferences under key, and an empty value is replaced by
     * defaultMenuOps[index] when index is in range. It is matched first against the fixed action
     * values, then against the keyboard names; if neither matches, the NoMatchReturn string is
     * used.
     */
    public static String[] resolveMenuSelection(String key, Context context, int index,
                                                ArrayList<KeyboardLanguage> keyboards, String[] defaultMenuOps, String[] menuDlgValues, String[] displayNames) {
        String[] result = new String[2];
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String savedValue = sp.getString(key, "");

        if ("".equals(savedValue) && index >= 0 && defaultMenuOps != null && index < defaultMenuOps.length) {
            savedValue = defaultMenuOps[index];
        }
        // first find value
        for (int j = 0; j < menuDlgValues.length; j++) {

            if (TextUtils.equals(savedValue, menuDlgValues[j])) {
                result[0] = menuDlgValues[j];
                result[1] = resolveMenuLabel(result[0], keyboards);
                return result;
            }

        }

        ArrayList<String> menuOps = new ArrayList<String>();
        // Only the first "|" splits, so "A|B|C" gives the candidates "A" and then "B|C", and a
        // value without "|" is tried whole. The first candidate equal to a keyboard name returns,
        // so the part before the bar has priority.
        if (savedValue.contains("|")) {
            int pos = savedValue.indexOf("|");
            menuOps.add(savedValue.substring(0, pos));
            menuOps.add(savedValue.substring(pos + 1));
        } else {
            menuOps.add(savedValue);
        }
        for (int i = 0; i < menuOps.size(); i++) {
            for (int j = 0; j < displayNames.length; j++) {

                if (TextUtils.equals(menuOps.get(i), displayNames[j])) {
                    result[0] = displayNames[j];
                    result[1] = resolveMenuLabel(result[0], keyboards);
                    return result;
                }

            }
        }
        // Reached when nothing matched. The label is then resolved from the NoMatchReturn string
        // itself, so that string must be one of the valueEntries or a keyboard name.
        result[0] = context.getResources().getString(R.string.NoMatchReturn);
        result[1] = resolveMenuLabel(result[0], keyboards);
        return result;
    }

    /**
     * This returns -1 when the string is not found, and it throws if target is null.
     */
    public static int indexOfString(String target, String[] strArray) {
        int index = -1;
        int count = strArray.length;
        // The loop stops at the first equal entry, so with duplicates the lowest index is
        // returned.
        for (int i = 0; i < count; i++) {
            if (target.equals(strArray[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    private static String resolveMenuLabel(String saveString, ArrayList<KeyboardLanguage> keyboards) {

        // A keyboard name from findKeyboardName takes priority. Otherwise the label is the
        // showEntries entry at saveString's position in valueEntries; a value found in neither
        // gives index -1, and the array access throws.
        int index = indexOfString(saveString, valueEntries);
        String keyName = KeyboardStateManager.findKeyboardName(keyboards, saveString);
        if (keyName != null) {
            return keyName;
        } else {
            return showEntries[index];
        }
    }

    @Override
    public boolean onItemClicked(PreferenceItemBaseView view, Object data) {
        return true;
    }

    @Override
    public boolean onItemChanged(PreferenceItemBaseView view, Object data) {
        // Null views or null data are ignored, and every path returns true.
        if (view == null || data == null) {
            return true;
        }

        if (view == sectorItem && (data instanceof String)) {
            // The sector choice is only stored; its summary is not refreshed here.
            appPreferences.setStringSafe("SectorLeftOrRight", (String) data);
        } else if (view == menuItem1 && (data instanceof String)) {
            appPreferences.setStringSafe("MenuOp" + 1, (String) data);
            // After the new value is stored, the summary is rebuilt through resolveMenuSelection,
            // which reads the key back from the default SharedPreferences. Index 0 is passed for
            // every slot, which matters only if the stored value is empty.
            String[] menuPare = resolveMenuSelection("MenuOp1", KeyboardSettingArcMenuActivity.this, 0, keyboards,
                    defaultMenuOps, menuDlgValues, displayNames);
            menuItem1.setSummary(menuPare[1]);
        } else if (view == menuItem2 && (data instanceof String)) {
            appPreferences.setStringSafe("MenuOp" + 2, (String) data);
            String[] menuPare = resolveMenuSelection("MenuOp2", KeyboardSettingArcMenuActivity.this, 0, keyboards,
                    defaultMenuOps, menuDlgValues, displayNames);
            menuItem2.setSummary(menuPare[1]);
        } else if (view == menuItem3 && (data instanceof String)) {
            appPreferences.setStringSafe("MenuOp" + 3, (String) data);
            String[] menuPare = resolveMenuSelection("MenuOp3", KeyboardSettingArcMenuActivity.this, 0, keyboards,
                    defaultMenuOps, menuDlgValues, displayNames);
            menuItem3.setSummary(menuPare[1]);
        } else if (view == menuItem4 && (data instanceof String)) {
            appPreferences.setStringSafe("MenuOp" + 4, (String) data);
            String[] menuPare = resolveMenuSelection("MenuOp4", KeyboardSettingArcMenuActivity.this, 0, keyboards,
                    defaultMenuOps, menuDlgValues, displayNames);
            menuItem4.setSummary(menuPare[1]);
        } else if (view == menuItem5 && (data instanceof String)) {
            appPreferences.setStringSafe("MenuOp" + 5, (String) data);
            String[] menuPare = resolveMenuSelection("MenuOp5", KeyboardSettingArcMenuActivity.this, 0, keyboards,
                    defaultMenuOps, menuDlgValues, displayNames);
            menuItem5.setSummary(menuPare[1]);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
