/*
 * Builds the Chinese input settings screen: association, character set and fuzzy pinyin, plus a
 * handwriting section with stroke colour, width, time and range. initViews reads each value from
 * AppPreferences into its item view. Changes come back through onItemChanged, the seek bar
 * callbacks and the colour picker listener, and each writes one key back. The activity registers
 * with KeyboardPackageManager in onCreate and unregisters in onDestroy, so the handwriting section
 * can be shown or hidden as that package is added or removed.
 */
package com.nordelor.keyboard.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardConstants;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.dialog.ColorPickerDialog;
import com.nordelor.keyboard.preferences.view.HandwriteVisibilityListener;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemCheckBoxNewView;
import com.nordelor.keyboard.preferences.view.PreferenceItemListView;
import com.nordelor.keyboard.preferences.view.PreferenceItemSeekbarView;
import com.lezhuan.luckykeyboard.R;

public class KeyboardSettingChineseActivity extends PreferenceOldActivity implements View.OnClickListener,
        KeyboardPackageManager.PackageChangeListener, HandwriteVisibilityListener, PreferenceChangeListener {

    private AppPreferences appPreferences;
    /**
     * At most one colour picker is kept here: onClick will not open another while it is showing,
     * and onConfigurationChanged replaces it.
     */
    private ColorPickerDialog colorPickerDialog;
    /**
     * selectedColour and colorFlag follow every change in the picker and are passed to each new
     * picker, so a reopened or rebuilt picker starts from the last values. Only a confirmed close
     * stores the colour.
     */
    private int selectedColour;
    private boolean colorFlag = true;

    private PreferenceItemListView associateItem;
    private PreferenceItemListView inputCharsetItem;
    private PreferenceItemCheckBoxNewView spaceSelectAssociationItem;
    private PreferenceItemCheckBoxNewView martianItem;
    private PreferenceItemCheckBoxNewView fuzzyPinyinItem;
    private PreferenceItemListView fuzzyPinyinSetItem;

    private PreferenceItemBaseView strokeColourItem;
    private PreferenceItemSeekbarView strokeWidthItem;
    private PreferenceItemSeekbarView strokeTimeItem;
    private PreferenceItemListView strokeRangeItem;
    /**
     * This is the base name of the colour preference; reads and writes both use the key that
     * getPrefKey returns for LayoutModeManager's current mode.
     */
    private String strokeColourKey;

    private View handwriteTitleView;
    private View handwriteContentView;
    /**
     * The width seek bar is zero-based: progress equals the stored width minus strokeWidthMin.
     */
    private int strokeWidthMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.init(KeyboardSettingChineseActivity.this);
        setContentView(R.layout.preference_chinese_layout);

        appPreferences = AppPreferences.getInstance();
        strokeWidthMin = getResources().getInteger(R.integer.KEY_DEFAULT_StrokeWidth_min);
        strokeColourKey = "StrokeColour";
        initViews();
        // Registration happens after initViews, so the handwriting views already exist when
        // onThemeAdded or onThemeRemoved arrives.
        KeyboardPackageManager.getInstance().addListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        if (shouldIgnoreClick()) {
            return;
        }
        if (v == strokeColourItem) {
            // A click while the picker is showing does nothing, so two pickers never stack.
            if (colorPickerDialog != null && colorPickerDialog.isShowing()) {
                return;
            }
            colorPickerDialog = new ColorPickerDialog(this, colorPickerListener, colorFlag, selectedColour, 0,
                    1.0E9f, 1.0E9f);
            colorPickerDialog.show();
            trackEvent("set_color");
        } else if (v == fuzzyPinyinSetItem) {
            // The click is forwarded directly to the item's own click handling and then tracked.
            fuzzyPinyinSetItem.onClick(fuzzyPinyinSetItem);
            trackEvent("set_cn_fuzzy");
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with addListener in onCreate, so package callbacks stop once this activity is
        // destroyed.
        KeyboardPackageManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stroke time listener is attached here rather than in initViews; because onResume
        // always follows onCreate, time changes are reported once the screen is resumed.
        if (strokeTimeItem != null) {
            strokeTimeItem.setListener(this);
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
        // The open picker is dismissed and rebuilt with the same colour and flag and its current
        // width and height expansion, so it is laid out again for the new configuration.
        if (colorPickerDialog != null && colorPickerDialog.isShowing()) {
            float widthExpand = colorPickerDialog.getWidthExpand();
            float heightExpand = colorPickerDialog.getHeightExpand();
            colorPickerDialog.dismiss();
            colorPickerDialog = null;
            colorPickerDialog = new ColorPickerDialog(this, colorPickerListener, colorFlag, selectedColour, 0,
                    widthExpand, heightExpand);
            colorPickerDialog.show();
        }
    }

    private void initViews() {
        String savedValue;
        associateItem = (PreferenceItemListView) findViewById(R.id.setting_chinese_associate);
        associateItem.setSelectionListener(this);
        // The summary shows the localized text for the stored value and the default value is the
        // raw stored string; the character set item below uses the same pattern.
        savedValue = PreferenceHelper.getLocalizedPreferenceValue(this, "Association", R.array.AssociateWay_show,
                R.array.AssociateWay_value, R.string.KEY_DEFAULT_Association);
        associateItem.setSummary(savedValue);
        savedValue = appPreferences.getStringOrDefault("Association",
                getResources().getString(R.string.KEY_DEFAULT_Association));
        associateItem.setDefaultValue(savedValue);

        spaceSelectAssociationItem = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_chinese_spaceselectassociation);
        spaceSelectAssociationItem.setOnCheckChangedListener(this);
        Boolean isChecked = appPreferences.getBooleanOrDefault("SpaceSelectAssociation",
                getResources().getBoolean(R.bool.KEY_DEFAULT_SpaceSelectAssociation));
        spaceSelectAssociationItem.setCheckedDirect(isChecked);

        martianItem = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_chinese_martian);
        martianItem.setOnCheckChangedListener(this);
        isChecked = appPreferences.getBooleanOrDefault("Martian",
                getResources().getBoolean(R.bool.KEY_DEFAULT_Martian));
        martianItem.setCheckedDirect(isChecked);

        inputCharsetItem = (PreferenceItemListView) findViewById(R.id.setting_chinese_inputcharset);
        inputCharsetItem.setSelectionListener(this);
        savedValue = PreferenceHelper.getLocalizedPreferenceValue(this, "KEY_L5_SimpleTraditional",
                R.array.InputCharset_show, R.array.InputCharset_value, R.string.KEY_DEFAULT_SimpleTraditional);
        inputCharsetItem.setSummary(savedValue);
        savedValue = appPreferences.getStringOrDefault("KEY_L5_SimpleTraditional",
                getResources().getString(R.string.KEY_DEFAULT_SimpleTraditional));
        inputCharsetItem.setDefaultValue(savedValue);

        fuzzyPinyinItem = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_chinese_swith_fuzzypinyin);
        fuzzyPinyinItem.setOnCheckChangedListener(this);
        isChecked = appPreferences.getBooleanOrDefault("fuzzypinyin_enable",
                getResources().getBoolean(R.bool.KEY_DEFAULT_FUZZYPINYIN_ENABLE));
        fuzzyPinyinItem.setCheckedDirect(isChecked);

        fuzzyPinyinSetItem = (PreferenceItemListView) findViewById(R.id.setting_chinese_fuzzypinyin_set);
        fuzzyPinyinSetItem.setOnClickListener(this);
        // The fuzzy pinyin options item is enabled only while the fuzzy pinyin switch is on, and
        // onItemChanged keeps the two in step.
        fuzzyPinyinSetItem.setEnabled(fuzzyPinyinItem.isChecked());
        fuzzyPinyinSetItem.setSelectionListener(this);
        boolean[] checkedValues = PreferenceHelper.getFuzzyPinyinOptions(this);
        fuzzyPinyinSetItem.setCheckedStates(checkedValues);

        handwriteTitleView = findViewById(R.id.handwriteSettingTitle);
        handwriteContentView = findViewById(R.id.handwriteSettingContent);
        Context context = getApplicationContext();
        // the handwriting section is only shown while the handwriting package is available
        if (!AppUtil.isPackageInstalled(context, KeyboardConstants.HandwritePackageInfo.packageName)) {
            handwriteTitleView.setVisibility(View.GONE);
            handwriteContentView.setVisibility(View.GONE);
        }
        strokeColourItem = (PreferenceItemBaseView) findViewById(R.id.setting_chinese_strokecolour);
        strokeColourItem.setOnClickListener(this);
        // The colour is read under the key that LayoutModeManager gives for the current mode, and
        // onClosed writes to that same key.
        selectedColour = appPreferences.getIntOrDefault(LayoutModeManager.getCurrent().getPrefKey(strokeColourKey),
                getResources().getInteger(R.integer.KEY_DEFAULT_StrokeColor));
        strokeColourItem.showColorView(selectedColour);
        strokeColourItem.showColorPreview();

        strokeWidthItem = (PreferenceItemSeekbarView) findViewById(R.id.setting_chinese_strokewidth);
        strokeWidthItem.setListener(this);
        int optionValue = appPreferences.getIntOrDefault("StrokeWidth",
                getResources().getInteger(R.integer.KEY_DEFAULT_StrokeWidth));
        strokeWidthItem.setValueText(String.valueOf(optionValue));
        strokeWidthItem.setImageColor(selectedColour);
        // For example, a stored width of 8 with a minimum of 3 gives progress 5.
        strokeWidthItem.setProgressValue(optionValue - strokeWidthMin);

        strokeRangeItem = (PreferenceItemListView) findViewById(R.id.setting_chinese_strokerange);
        strokeRangeItem.setSelectionListener(this);
        // The stored range is split on commas into one entry per range; onItemChanged writes
        // selections back as comma-separated 1 and 0 flags.
        String[] entries = PreferenceHelper.getStrokeRange(this).split(",");
        strokeRangeItem.setCheckedValues(entries);
        strokeRangeItem.setCheckedState(false);

        strokeTimeItem = (PreferenceItemSeekbarView) findViewById(R.id.setting_chinese_stroketime);
        optionValue = appPreferences.getIntOrDefault("StrokeTime",
                getResources().getInteger(R.integer.KEY_DEFAULT_StrokeTime));
        strokeTimeItem.setValueText(optionValue + "ms");
        // Progress is offset by 300: a stored 800 gives progress 500 and the label "800ms", and
        // the seek bar callbacks add the 300 back.
        strokeTimeItem.setProgressValue(optionValue - 300);

    }

    /**
     * Colour and flag changes only update the fields; a confirmed close saves the colour and
     * updates both the colour swatch and the width item's preview colour.
     */
    ColorPickerDialog.ColorPickerListener colorPickerListener = new ColorPickerDialog.ColorPickerListener() {
        @Override
        public void onColorChanged(int color) {
            selectedColour = color;
        }

        @Override
        public void onFlagChanged(boolean state) {
            colorFlag = state;
        }

        @Override
        public void onClosed(boolean confirm) {
            if (confirm) {
                appPreferences.setIntSafe(LayoutModeManager.getCurrent().getPrefKey(strokeColourKey), selectedColour);
                strokeColourItem.showColorView(selectedColour);
                strokeWidthItem.setImageColor(selectedColour);
            }
        }
    };

    @Override
    public boolean onItemClicked(PreferenceItemBaseView view, Object data) {
        return true;
    }

    @Override
    public boolean onItemChanged(PreferenceItemBaseView view, Object data) {
        if (view == null || data == null) {
            return true;
        }
        // Each branch needs both the matching view and the matching data type, so a view that
        // sends an unexpected type is ignored.
        if (view == associateItem && (data instanceof String)) {
            appPreferences.setStringSafe("Association", (String) data);
        } else if (view == spaceSelectAssociationItem && (data instanceof Boolean)) {
            appPreferences.setBooleanSafe("SpaceSelectAssociation", (Boolean) data);
        } else if (view == martianItem && (data instanceof Boolean)) {
            appPreferences.setBooleanSafe("Martian", (Boolean) data);
        } else if (view == inputCharsetItem && (data instanceof String)) {
            appPreferences.setStringSafe("KEY_L5_SimpleTraditional", (String) data);
        } else if (view == fuzzyPinyinItem && (data instanceof Boolean)) {
            appPreferences.setBooleanSafe("fuzzypinyin_enable", (Boolean) data);
            // The options item is enabled only while the switch is on, matching initViews.
            fuzzyPinyinSetItem.setEnabled((Boolean) data);
        } else if (view == strokeRangeItem && (data instanceof boolean[])) {
            boolean[] selectedRanges = (boolean[]) data;
            int length = selectedRanges.length;
            // Each range adds one flag plus a comma: [true, false, true] becomes "1,0,1," and the
            // trailing comma is cut to give "1,0,1". An empty array stays "" because of the length
            // check.
            String strVal = "";
            for (int i = 0; i < length; i++) {
                if (selectedRanges[i]) {
                    strVal += "1" + ",";
                } else {
                    strVal += "0" + ",";
                }
            }
            if (strVal.length() > 0) {
                strVal = strVal.substring(0, strVal.length() - 1);
            }
            appPreferences.setStringSafe("StrokeRnage", strVal);
        } else if (view == fuzzyPinyinSetItem && (data instanceof boolean[])) {
            boolean[] selectedValues = (boolean[]) data;
            // The choices are passed as a whole array to PreferenceHelper.setFuzzyPinyinOptions,
            // and initViews loads them with getFuzzyPinyinOptions.
            PreferenceHelper.setFuzzyPinyinOptions(this, selectedValues);
        }
        return true;
    }

    @Override
    public void onThemeAdded(String packageName) {
        // Only the handwriting package matters here; its arrival shows the section that initViews
        // hid when the package was missing.
        if (TextUtils.equals(packageName, KeyboardConstants.HandwritePackageInfo.packageName)) {
            handwriteTitleView.setVisibility(View.VISIBLE);
            handwriteContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onThemeRemoved(String packageName) {
        if (TextUtils.equals(packageName, KeyboardConstants.HandwritePackageInfo.packageName)) {
            handwriteTitleView.setVisibility(View.GONE);
            handwriteContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onThemeRefreshed(String pkg) {
    }

    @Override
    public boolean onProgressChanged(PreferenceItemSeekbarView view, int data) {
        // While dragging, only the labels change; nothing is saved until onProgressCommitted.
        if (view == null) {
            return true;
        }
        if (view == strokeTimeItem) {
            // The time label adds the 300 offset back, so progress 200 reads "500ms".
            strokeTimeItem.setValueText((300 + data) + "ms");
        } else if (view == strokeWidthItem) {
            // While dragging, the width label uses min + data, the same as the saved value. For
            // example, with min 2 and data 10, the label reads 12 and the stored value is
            // 12.
            strokeWidthItem.setValueText(String.valueOf(data + strokeWidthMin));
        }
        return true;
    }

    @Override
    public void onProgressCommitted(PreferenceItemSeekbarView view, int data) {
        if (view == null) {
            return;
        }
        if (view == strokeTimeItem) {
            // Saved values undo the progress offsets: time progress 200 stores 500, and width
            // progress is added to strokeWidthMin.
            appPreferences.setIntSafe("StrokeTime", 300 + data);
            trackEvent("set_time");
        } else if (view == strokeWidthItem) {
            appPreferences.setIntSafe("StrokeWidth", strokeWidthMin + data);
            trackEvent("set_line");
        }

    }

    @Override
    public void onStartTracking(PreferenceItemSeekbarView view) {
    }

}
