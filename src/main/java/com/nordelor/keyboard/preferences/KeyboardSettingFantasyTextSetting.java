/*
 * Settings screen for fantasy text: a switch turns it on and a list picks its style, both stored
 * through AppPreferences. Turning it on while suggestions are off goes through a confirm dialog,
 * and the switch flips only on confirm. The list summary is read from the default
 * SharedPreferences and refreshed by a change listener registered in onCreate and removed in
 * onDestroy. When the default-style string resource is not in the package, the screen finishes
 * itself.
 */
package com.nordelor.keyboard.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.dialog.ConfirmDialog;
import com.nordelor.keyboard.preferences.dialog.DialogFactory;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemCheckBoxNewView;
import com.nordelor.keyboard.preferences.view.PreferenceItemListView;
import com.lezhuan.luckykeyboard.R;

public class KeyboardSettingFantasyTextSetting extends PreferenceOldActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, PreferenceChangeListener {
    private PreferenceItemListView styleListView;
    private PreferenceItemCheckBoxNewView switchView;
    private AppPreferences configManager;
    /**
     * Read once in onCreate and not updated while the screen is open.
     */
    private boolean suggestionsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_latinfantasy_layout);

        configManager = AppPreferences.getInstance();
        suggestionsEnabled = configManager.getBooleanOrDefault(
                "ShowSuggest",
                getResources().getBoolean(R.bool.KEY_DEFAULT_ShowSuggest));
        boolean startFantasyText = configManager.getBooleanOrDefault(
                "StartFantasyText",
                getResources().getBoolean(R.bool.KEY_DEFAULT_StartFantasyText));
        switchView = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_latinfantasy_switch);
        switchView.setCheckedDirect(startFantasyText);
        switchView.setOnCheckChangedListener(this);

        styleListView = (PreferenceItemListView) findViewById(R.id.setting_latinfantasy_dialog);
        // The style list can only be changed while the switch is on.
        styleListView.setEnabled(switchView.isChecked());
        styleListView.setSelectionListener(this);

        // May call finish, but the listener below is still registered. onDestroy unregisters it.
        ensureContentView();
        PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Fills the list with parallel label and value arrays and preselects the stored style, falling
     * back to the default resource.
     */
    private void ensureContentView() {
        if (isFantasyTextSupported(this)) {
            Resources res = getResources();
            String[] styleNames = res.getStringArray(R.array.FantasyTextStyle_show);
            String[] styleValues = res.getStringArray(R.array.FantasyTextStyle_value);
            String defaultStyle = res.getString(R.string.KEY_DEFAULT_FantasyTextStyle);
            String savedStyle = configManager.getStringOrDefault(
                    "FantasyTextStyle", defaultStyle);

            styleListView.setEntryTexts((CharSequence[]) styleNames);
            styleListView.setEntryValues(styleValues);
            styleListView.setDefaultValue(savedStyle);
            refreshStyleSummary();
            return;
        }

        finish();
    }

    private void refreshStyleSummary() {
        String text = "";
        // Resources are looked up by name, so the summary is empty when the feature's resources
        // are absent.
        if (isFantasyTextSupported(this)) {
            text = getStyleSummary(this,
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()),
                    "FantasyTextStyle",
                    getResourceId(this, "FantasyTextStyle_value", "array"),
                    getResourceId(this, "FantasyTextStyle_show", "array"),
                    getResourceId(this, "KEY_DEFAULT_FantasyTextStyle", "string"));
        }
        styleListView.setSummary(text);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(
                name, type, context.getPackageName()
        );
    }

    private boolean isFantasyTextSupported(Context context) {
        return getResourceId(context, "KEY_DEFAULT_FantasyTextStyle", "string") != 0;
    }

    public static String getStyleSummary(Context context, SharedPreferences sp, String key,
                                         int defValueResId, int entryResId, int entryDefaultResId) {
        // Looks up the stored value in the value array and returns the label at the same index, so
        // both arrays must be parallel. For example, values {"a","b"}, labels {"A","B"} and stored
        // "b" give pos 1, so "B" is returned.
        String value = sp.getString(key, context.getResources().getString(entryDefaultResId));
        String[] values = context.getResources().getStringArray(defValueResId);
        int pos = indexOfValue(value, values);
        return context.getResources().getStringArray(entryResId)[pos];
    }

    public static int indexOfValue(String value, String[] values) {
        // Returns the first exact match, or -1 if there is none. value must be non-null because
        // equals is called on it.
        for (int i = 0, length = values.length; i < length; i++) {
            if (value.equals(values[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onItemChanged(PreferenceItemBaseView view, Object data) {
        if (view == null || data == null) {
            // Null input is ignored but still reported as handled.
            return true;
        }

        if (view == switchView && data instanceof Boolean) {
            Boolean checked = (Boolean) data;
            // The switch is left as it is here; it turns on only when the dialog's positive button
            // is pressed.
            if (checked && !suggestionsEnabled) {
                showSuggestionsDialog();
                return true;
            } else {
                configManager.setBooleanSafe(
                        "StartFantasyText",
                        checked);
                switchView.setChecked(checked);
                styleListView.setEnabled(checked);
            }
        } else if (view == styleListView && data instanceof String) {
            configManager.setStringSafe(
                    "FantasyTextStyle",
                    (String) data);
        }
        return true;
    }

    @Override
    public boolean onItemClicked(PreferenceItemBaseView view, Object data) {
        // Clicks are not handled here.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the style key redraws the summary; other keys are ignored.
        if (TextUtils.equals(key, "FantasyTextStyle")) {
            refreshStyleSummary();
        }
    }

    private void showSuggestionsDialog() {
        ConfirmDialog confirmDialog = (ConfirmDialog) DialogFactory.create(this, 7);
        // Shown before title and text are set.
        confirmDialog.show();
        confirmDialog.setTitle(R.string.attention_title);
        confirmDialog.setContentText(R.string.onpen_Fantasy_when_suggestions_close);

        confirmDialog.setPositiveButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configManager.setBooleanSafe(
                        "StartFantasyText",
                        true);
                switchView.setChecked(true);
                styleListView.setEnabled(true);
            }
        });
        // Dismissing needs no rollback, because only the positive button changes the stored value
        // or the switch.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

}
