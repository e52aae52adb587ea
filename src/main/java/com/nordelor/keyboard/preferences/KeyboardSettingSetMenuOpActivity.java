package com.nordelor.keyboard.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemListView;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;

/**
 * The order of the five arc (sector) menu entries, stored as "MenuOp1" to "MenuOp5": each a menu
 * operation of MenuDlgList_value or the name of an enabled keyboard. The static helpers are what
 * the keyboard uses to fill its arc menu.
 */
public class KeyboardSettingSetMenuOpActivity extends PreferenceOldActivity implements PreferenceChangeListener {

    private static final int[] ITEM_IDS = {R.id.setting_menuop_1, R.id.setting_menuop_2, R.id.setting_menuop_3,
            R.id.setting_menuop_4, R.id.setting_menuop_5};

    /** The default order as the settings home read it (KEY_DEFAULT_MenuOp). */
    public static String[] showMenuOp;
    /** The five entries now set, in order. */
    public static String[] menuOps;

    private final PreferenceItemListView[] items = new PreferenceItemListView[ITEM_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_menuop_layout);
        setTitle(R.string.settings_title_menuop);

        ArrayList<KeyboardLanguage> keyboards = KeyboardStateManager.getInstance(getApplicationContext())
                .loadSavedKeyboards(getApplicationContext());
        String[] localTypes = getKeyboardTypes(keyboards, this);
        KeyboardSettingArcMenuActivity.setShowEntries(this, localTypes.clone());
        String[] defaults = getResources().getString(R.string.KEY_DEFAULT_MenuOp).split(",");
        String[] titles = getResources().getStringArray(R.array.MenuDlgList_value);
        String[] shows = getResources().getStringArray(R.array.MenuDlgList_show);
        String[] entries = concat(shows, localTypes);
        String[] values = concat(titles, localTypes);
        for (int i = 0; i < items.length; i++) {
            items[i] = (PreferenceItemListView) findViewById(ITEM_IDS[i]);
            items[i].setSelectionListener(this);
            items[i].setEntryTexts(entries);
            items[i].setEntryValues(values);
            String[] op = getMenuOp("MenuOp" + (i + 1), this, i, keyboards, defaults, titles, localTypes);
            items[i].setDefaultValue(op[0]);
            items[i].setSummary(op[1]);
        }
    }

    private static String[] concat(String[] a, String[] b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Override
    public boolean onItemChanged(PreferenceItemBaseView view, Object value) {
        for (int i = 0; i < items.length; i++) {
            if (view == items[i] && value instanceof String) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString("MenuOp" + (i + 1), (String) value).apply();
                if (menuOps != null && i < menuOps.length) {
                    menuOps[i] = (String) value;
                }
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean onItemClicked(PreferenceItemBaseView view, Object value) {
        return true;
    }

    /**
     * The names of the enabled keyboards, as the arc menu lists them.
     */
    public static String[] getKeyboardTypes(ArrayList<KeyboardLanguage> keyboards, Context context) {
        return KeyboardSettingArcMenuActivity.getDisplayNames(keyboards, context);
    }

    /**
     * Reads the five entries now set (the default order for unset ones) into {@link #menuOps}.
     */
    public static void initMenuOps(Context context, String[] localTypes) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String[] defaults = context.getResources().getString(R.string.KEY_DEFAULT_MenuOp).split(",");
        String[] ops = new String[ITEM_IDS.length];
        for (int i = 0; i < ops.length; i++) {
            String saved = sp.getString("MenuOp" + (i + 1), "");
            ops[i] = TextUtils.isEmpty(saved) && i < defaults.length ? defaults[i] : saved;
        }
        menuOps = ops;
        KeyboardSettingArcMenuActivity.setShowEntries(context, localTypes.clone());
    }

    /**
     * One arc menu entry: element 0 the stored operation (or keyboard name), element 1 its label.
     */
    public static String[] getMenuOp(String key, Context context, int index, ArrayList<KeyboardLanguage> keyboards,
                                     String[] defaults, String[] titles, String[] localTypes) {
        return KeyboardSettingArcMenuActivity.resolveMenuSelection(key, context, index, keyboards, defaults, titles,
                localTypes);
    }
}
