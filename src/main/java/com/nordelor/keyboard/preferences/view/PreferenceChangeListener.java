package com.nordelor.keyboard.preferences.view;

/**
 * Told by the preference rows when the user changes a value (a toggle, a choice confirmed in a
 * dialog) and when a choice dialog is closed.
 */
public interface PreferenceChangeListener {

    boolean onItemChanged(PreferenceItemBaseView view, Object value);

    boolean onItemClicked(PreferenceItemBaseView view, Object value);
}
