package com.nordelor.keyboard.setting.listener;

/**
 * Receives the typing state that the keyboard pushes to a Latin typing session.
 */
public interface SettingsListener {
    void setSuggestionsPaused(boolean paused);

    void setNavigable(boolean navigable);

    void setSuggestionsActive(boolean active);

    void setAutoTextEnabled(boolean enabled);

    void setTextFieldsLocked(boolean locked);

    void notifyKeysChanged();

    void setInputEnabled(boolean enabled);
}
