package com.nordelor.keyboard.setting.listener;

/**
 * Told when a candidate-bar setting changes: the sector menu items, its side, the candidate size.
 */
public interface SettingChangeListener {
    void onSectorMenuChanged();

    void onSectorSideChanged();

    void onCandidateSizeChanged();
}
