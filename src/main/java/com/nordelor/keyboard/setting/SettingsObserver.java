/*
 * A forwarding wrapper: each of the seven SettingsListener calls goes to whichever listener the
 * single field holds. The constructor sets it and setListener may replace it at any time, so the
 * keyboard can keep one observer object while the session behind it changes.
 */
package com.nordelor.keyboard.setting;

import com.nordelor.keyboard.setting.listener.SettingsListener;

/**
 * Hands the keyboard's typing state on to one observed session; setListener(null) detaches it,
 * after which the calls are dropped.
 */
public class SettingsObserver implements SettingsListener {
    /**
     * Adds no methods of its own; it only names SettingsListener under this class.
     */
    public interface Listener extends SettingsListener {
    }

    /**
     * Set by the constructor and replaced by setListener; null is allowed from either.
     */
    private SettingsListener listener;

    public SettingsObserver(SettingsListener listener) {
        this.listener = listener;
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSuggestionsPaused(boolean paused) {
        // Each forwarding method checks for null first, so calls made while no listener is set are
        // dropped rather than failing, and nothing is stored to replay later.
        if (listener != null) {
            listener.setSuggestionsPaused(paused);
        }
    }

    @Override
    public void setNavigable(boolean navigable) {
        if (listener != null) {
            listener.setNavigable(navigable);
        }
    }

    @Override
    public void setSuggestionsActive(boolean active) {
        if (listener != null) {
            listener.setSuggestionsActive(active);
        }
    }

    @Override
    public void setAutoTextEnabled(boolean enabled) {
        if (listener != null) {
            listener.setAutoTextEnabled(enabled);
        }
    }

    @Override
    public void setTextFieldsLocked(boolean locked) {
        if (listener != null) {
            listener.setTextFieldsLocked(locked);
        }
    }

    @Override
    public void notifyKeysChanged() {
        if (listener != null) {
            listener.notifyKeysChanged();
        }
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        if (listener != null) {
            listener.setInputEnabled(enabled);
        }
    }
}
