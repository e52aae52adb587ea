/*
 * Shows the gesture-switch settings: a toggle for swipe switching and a list that picks the switch
 * layout, both kept in AppPreferences. ensureContentView loads the stored state and registers this
 * activity for changes and clicks. onItemChanged writes each change back and keeps the layout list
 * enabled only while swiping is on.
 */
package com.nordelor.keyboard.preferences;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemCheckBoxNewView;
import com.nordelor.keyboard.preferences.view.PreferenceItemListView;
import com.lezhuan.luckykeyboard.R;

public class KeyboardSettingGestureSwitchActivity extends PreferenceOldActivity
		implements
			PreferenceChangeListener,
			View.OnClickListener {
	/**
	 * 滑动切换
	 */
	private PreferenceItemCheckBoxNewView enableSwipeCheckBox;

	/**
	 * 滑动切换布局
	 */
	private PreferenceItemListView switchTypeList;
	/**
	 * Assigned in onCreate before ensureContentView, which reads from it.
	 */
	private AppPreferences settingsStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_display_gestrueswitch_layout);
		settingsStore = AppPreferences.getInstance();
		// Must run after setContentView, to find the rows, and after the settingsStore assignment,
		// to read stored values.
		ensureContentView();
		trackEvent("set_kb_layout");
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();

		switch (clickId) {
			// Reached because the layout list registers this activity through
			// setItemClickListener; a tap only records an event here, and the selection itself
			// arrives in onItemChanged.
			case R.id.setting_display_gestrue_switch_type :
				trackEvent("set_kb_layout_02");
				break;

			default :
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void ensureContentView() {
		enableSwipeCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_display_gestrue_switch);
		enableSwipeCheckBox.setOnCheckChangedListener(this);
		// Swipe switching counts as on when EnableSwipe has never been stored.
		boolean swipe = settingsStore.getBooleanOrDefault("EnableSwipe", true);
		enableSwipeCheckBox.setCheckedDirect(swipe);

		switchTypeList = (PreferenceItemListView) findViewById(R.id.setting_display_gestrue_switch_type);
		switchTypeList.setSelectionListener(this);
		switchTypeList.setItemClickListener(this);
		// The list's enabled state follows the toggle as just restored.
		switchTypeList.setEnabled(enableSwipeCheckBox.isChecked());

		// The summary shows the localized display name mapped from the stored value through the
		// show/value arrays, while setDefaultValue() below takes the raw stored value.
		String value_SwitchLayout = PreferenceHelper.getLocalizedPreferenceValue(this, "SwitchLauout",
				R.array.SwitchLayout_show, R.array.SwitchLayout_value, R.string.KEY_DEFAULT_SwitchLauout);
		switchTypeList.setSummary(value_SwitchLayout);

		String switchLayout = getResources().getString(R.string.KEY_DEFAULT_SwitchLauout);
		switchLayout = settingsStore.getStringOrDefault("SwitchLauout", switchLayout);
		// The list receives the stored raw value, falling back to the resource string only when
		// the key is absent.
		switchTypeList.setDefaultValue(switchLayout);

	}

	@Override
	public boolean onItemChanged(PreferenceItemBaseView view, Object ret) {
		if (view == null || ret == null) {
			return true;
		}
		// Turning swiping off also disables the layout list; the stored layout value is kept.
		if (view == enableSwipeCheckBox && ret instanceof Boolean) {
			settingsStore.setBooleanSafe("EnableSwipe", (Boolean) ret);
			switchTypeList.setEnabled((Boolean) ret);
			trackEvent("set_kb_layout_01");
		} else if (view == switchTypeList && ret instanceof String) {
			// Stores the raw list value under the same key that ensureContentView reads.
			settingsStore.setStringSafe("SwitchLauout", (String) ret);
		}
		return true;
	}

	@Override
	public boolean onItemClicked(PreferenceItemBaseView view, Object ret) {
		return true;
	}
}
