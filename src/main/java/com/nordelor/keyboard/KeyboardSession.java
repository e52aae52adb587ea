/*
 * Holds the settings groups of one keyboard service on one shared PreferenceBinder. The main
 * keyboard settings are bound in the constructor. Every other group is made and bound on its first
 * request, and each later request only swaps its single listener. refresh clears the binder and
 * binds again only the groups that exist. release detaches every observer and drops the binder, so
 * any later binding call hands null to registerSettings.
 */
package com.nordelor.keyboard;

import com.nordelor.keyboard.setting.AccessorySettings;
import com.nordelor.keyboard.setting.BaseKeyboardSettings;
import com.nordelor.keyboard.setting.KeyboardBackgroundSettings;
import com.nordelor.keyboard.setting.KeyboardSettings;
import com.nordelor.keyboard.setting.KeyboardSettings2;
import com.nordelor.keyboard.setting.SettingsObserver;
import com.nordelor.keyboard.setting.SkinSettings;
import com.nordelor.keyboard.setting.StrokeRangeSettings;
import com.nordelor.keyboard.setting.StrokeSettings;
import com.nordelor.keyboard.setting.listener.SettingsListener;
import com.nordelor.keyboard.ui.PreferenceBinder;

import java.util.ArrayList;

/**
 * The settings of one keyboard service: each group of settings is bound to its preferences once,
 * on first use, and tells its listener when a value changes.
 */
public class KeyboardSession {
    private final KeyboardHost host;
    /**
     * Shared by every group. It becomes null after release.
     */
    private PreferenceBinder binder;
    private KeyboardSettings keyboardSettings;
    /**
     * This field and the group fields below stay null until a caller first asks for that group.
     */
    private BaseKeyboardSettings currentSettings;
    private AccessorySettings accessorySettings;
    private StrokeSettings strokeSettings;
    private StrokeRangeSettings strokeRangeSettings;
    private KeyboardBackgroundSettings backgroundSettings;
    private SkinSettings skinSettings;
    /**
     * Observers stay in this list until release. Nothing here removes one on its own.
     */
    private final ArrayList<SettingsObserver> observers = new ArrayList<SettingsObserver>();

    public KeyboardSession(KeyboardHost host) {
        this.host = host;
        binder = new PreferenceBinder(host);
        keyboardSettings = new KeyboardSettings(host.getContext());
        // Only this group is bound eagerly, so getKeyboardSettings never returns null.
        keyboardSettings.registerSettings(binder);
    }

    public KeyboardHost getKeyboardHost() {
        return host;
    }

    public KeyboardSettings getKeyboardSettings() {
        return keyboardSettings;
    }

    public AccessorySettings obtainAccessorySettings(AccessorySettings.SoundTypeListener listener) {
        if (accessorySettings == null) {
            accessorySettings = new AccessorySettings(host.getContext());
            accessorySettings.registerSettings(binder);
        }
        // Each call replaces the previous sound type listener, so the group keeps only the last
        // one.
        accessorySettings.setSoundTypeListener(listener);
        return accessorySettings;
    }

    /**
     * The registerListener overloads are chosen by listener type. Each one lazily creates its own
     * group and replaces that group's listener.
     */
    public StrokeSettings registerListener(StrokeSettings.StrokeListener listener) {
        if (strokeSettings == null) {
            strokeSettings = new StrokeSettings(host.getContext());
            strokeSettings.registerSettings(binder);
        }
        strokeSettings.setStrokeListener(listener);
        return strokeSettings;
    }

    public StrokeRangeSettings registerListener(StrokeRangeSettings.StrokeRangeListener listener) {
        if (strokeRangeSettings == null) {
            strokeRangeSettings = new StrokeRangeSettings(host.getContext());
            strokeRangeSettings.registerSettings(binder);
        }
        strokeRangeSettings.setStrokeRangeListener(listener);
        return strokeRangeSettings;
    }

    public KeyboardBackgroundSettings registerListener(KeyboardBackgroundSettings.BackgroundListener listener) {
        if (backgroundSettings == null) {
            backgroundSettings = new KeyboardBackgroundSettings(host.getContext());
            backgroundSettings.registerSettings(binder);
        }
        backgroundSettings.setBackgroundListener(listener);
        return backgroundSettings;
    }

    public SkinSettings registerListener(SkinSettings.OnSkinChangeListener listener) {
        if (skinSettings == null) {
            skinSettings = new SkinSettings(host.getContext());
            skinSettings.registerSettings(binder);
        }
        skinSettings.setSkinChangeListener(listener);
        return skinSettings;
    }

    /**
     * The layout settings of the keyboard views (key preview, swipe, split, bottom edit row).
     */
    public BaseKeyboardSettings getCurrentSettings() {
        if (currentSettings == null) {
            // The layout group is made as KeyboardSettings2, but callers see only
            // BaseKeyboardSettings.
            currentSettings = new KeyboardSettings2(host.getContext());
            currentSettings.registerSettings(binder);
        }
        return currentSettings;
    }

    /**
     * Reads every bound preference again and hands the values to the settings.
     */
    public void refresh() {
        // Bindings are cleared first, and then each existing group is registered again. Groups
        // never requested stay unbound.
        binder.clearBindings();
        keyboardSettings.registerSettings(binder);
        if (currentSettings != null) {
            currentSettings.registerSettings(binder);
        }
        if (accessorySettings != null) {
            accessorySettings.registerSettings(binder);
        }
        if (strokeSettings != null) {
            strokeSettings.registerSettings(binder);
        }
        if (strokeRangeSettings != null) {
            strokeRangeSettings.registerSettings(binder);
        }
        if (backgroundSettings != null) {
            backgroundSettings.registerSettings(binder);
        }
        if (skinSettings != null) {
            skinSettings.registerSettings(binder);
        }
    }

    /**
     * Hands the typing state changes of the keyboard on to the listener until its observer is
     * detached.
     */
    public SettingsObserver observe(SettingsListener listener) {
        // Each call adds a new observer, even for a listener already observed, so that listener is
        // notified once per observer.
        SettingsObserver observer = new SettingsObserver(listener);
        observers.add(observer);
        return observer;
    }

    /** Tells every attached listener that the keys of the keyboard changed. */
    public void notifyKeysChanged() {
        // Notifies observers in the order they were added.
        for (SettingsObserver observer : observers) {
            observer.notifyKeysChanged();
        }
    }

    public void setController(BaseKeyboardSettings.BaseSettingsListener controller) {
        // Creates and binds the layout group if it doesn't exist yet, then sets its listener.
        getCurrentSettings().setListener(controller);
    }

    public void release() {
        for (SettingsObserver observer : observers) {
            // Listeners are nulled before the list is cleared, so an observer held elsewhere no
            // longer reaches its listener.
            observer.setListener(null);
        }
        observers.clear();
        // The null check makes a second release a no-op for the binder.
        if (binder != null) {
            binder.unbind();
            binder = null;
        }
    }
}
