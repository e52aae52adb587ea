/*
 * Builds configured ListPreference items for a preference screen. The activity given to the
 * constructor is used both as the context and as the click listener of every preference it
 * creates.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.lezhuan.luckykeyboard.R;

/**
 * A factory class that constructs {@link ListPreference}.
 */
public class ListPreferenceFactory {
	private Context context;

	public ListPreferenceFactory(PreferenceActivity activity) {
		context = activity;
	}

	/**
	 * labels and values are parallel arrays of shown entries and stored values. The summary is set
	 * only for a non-null value, and the new-icon layout is used when the helper flags the key.
	 * The cast requires the activity to implement OnPreferenceClickListener, or a
	 * ClassCastException is thrown.
	 */
	public ListPreference createListPreference(String key, String[] labels, String[] values,
			int promptRes, int titleRes, String value) {
		ListPreference listPref = new ListPreference(context);
		listPref.setEntries(labels);
		listPref.setEntryValues(values);
		listPref.setDialogTitle(promptRes);
		listPref.setKey(key);
		listPref.setTitle(titleRes);
		if (value != null) {
			listPref.setSummary(value);
		}
		if (PreferenceHelper.getNewIconFlag(context, key)) {
			listPref.setLayoutResource(R.layout.preference_newicon_second);
		} else {
			listPref.setLayoutResource(R.layout.preference);
		}
		listPref
				.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) context);

		return listPref;
	}
}
