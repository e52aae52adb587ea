/*
 * Keeps keyboard settings in sync with listeners that are registered per preference key. The
 * constructor subscribes this binder to the app's default SharedPreferences. Each bind call stores
 * one BoundPreference per key, replacing any earlier one, and can report the current value at once
 * with changed=false. Later change events re-read the key and report it with changed=true. Events
 * that arrive off the main thread are posted to the handler, and events that arrive after the host
 * is destroyed are dropped. unbind ends the subscription.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.nordelor.keyboard.KeyboardHost;

import java.util.HashMap;

public class PreferenceBinder implements SharedPreferences.OnSharedPreferenceChangeListener {
    private KeyboardHost host;
    public Context context;
    public SharedPreferences preferences;
    /**
     * Created without a looper argument, so posted notifications run on the looper of the thread
     * that constructed this binder.
     */
    private Handler handler = new Handler();

    /**
     * Holds one entry per key, so binding a key again replaces its listener and default.
     */
    HashMap<String, BoundPreference> bindings = new HashMap<String, BoundPreference>();

    public interface ValueListener {
        void onValueChanged(String key, Object value, boolean changed);
    }

    public interface Condition {
        boolean isAvailable();
    }

    public PreferenceBinder(KeyboardHost host) {
        this.host = host;
        this.context = this.host.getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Looks up the default value from a resource id by type and passes it to bindValue. Floats are
     * read through TypedValue because Resources has no direct float getter.
     */
    public int bindResourceDefault(String key, Class type, int defaultRes, ValueListener listener, boolean notify) {
        Resources res = this.context.getResources();
        Object value = null;
        // Types are matched by class name. Only String, Integer/int, Boolean/boolean and Float/float
        // defaults are read from resources here, and any other type leaves the default null.
        if (String.class.getName().equals(type.getName())) {
            value = res.getString(defaultRes);
        } else if (Integer.class.getName().equals(type.getName()) || int.class.getName().equals(type.getName())) {
            value = res.getInteger(defaultRes);
        } else if (Boolean.class.getName().equals(type.getName()) || boolean.class.getName().equals(type.getName())) {
            value = res.getBoolean(defaultRes);
        } else if (Float.class.getName().equals(type.getName()) || float.class.getName().equals(type.getName())) {
            TypedValue typedValue = new TypedValue();
            res.getValue(defaultRes, typedValue, true);
            value = typedValue.getFloat();
        }
        return bindValue(key, type, value, listener, notify);
    }

    /**
     * Reads the stored value with the default as fallback, then records the binding. An int,
     * boolean or float default must be the matching boxed type, or the cast throws. A null String
     * default becomes the text "null". Any other type gives a null value, but the binding is still
     * stored. Returns 0 in every case.
     */
    public int bindValue(String key, Class type, Object defaultValue, ValueListener listener, boolean notify)
    {
        Object value = null;
        if (String.class.getName().equals(type.getName())) {
            value = preferences.getString(key, String.valueOf(defaultValue));
        } else if (Integer.class.getName().equals(type.getName()) || int.class.getName().equals(type.getName())) {
            value = preferences.getInt(key, ((Integer) defaultValue).intValue());
        } else if (Boolean.class.getName().equals(type.getName()) || boolean.class.getName().equals(type.getName())) {
            value = preferences.getBoolean(key, ((Boolean) defaultValue).booleanValue());
        } else if (Float.class.getName().equals(type.getName()) || float.class.getName().equals(type.getName())) {
            value = preferences.getFloat(key, ((Float) defaultValue).floatValue());
        }
        bindings.put(key, createBinding(key, type, listener, defaultValue));
        if (notify) {
            listener.onValueChanged(key, value, false);
        }
        return 0;
    }

    /**
     * Stores a null default, so notifyBinding skips the read and later changes always report a
     * null value for this key.
     */
    public int bindWithoutDefault(String key, Class type, ValueListener listener, boolean notify) {
        bindings.put(key, createBinding(key, type, listener, null));
        if (notify) {
            listener.onValueChanged(key, null, false);
        }
        return 0;
    }

    private BoundPreference createBinding(String key, Class type, ValueListener listener, Object defaultValue) {
        BoundPreference boundPreference = new BoundPreference(key, type, listener, defaultValue);
        return boundPreference;
    }

    /**
     * Unlike bindValue, this converts the default through toString and parsing. A default stored
     * as the string "12" therefore still works for an int key. Returns 1 in every case.
     */
    private int notifyBinding(BoundPreference bound) {
        Object value = null;
        if (bound.defaultValue != null) {
            if (String.class.getName().equals(bound.valueType.getName())) {
                value = preferences.getString(bound.key, String.valueOf(bound.defaultValue));
            } else if (Boolean.class.getName().equals(bound.valueType.getName()) || boolean.class.getName().equals(bound.valueType.getName())) {
                value = preferences.getBoolean(bound.key, Boolean.parseBoolean(bound.defaultValue.toString()));
            } else if (Integer.class.getName().equals(bound.valueType.getName()) || int.class.getName().equals(bound.valueType.getName())) {
                value = preferences.getInt(bound.key, Integer.parseInt(bound.defaultValue.toString()));
            } else if (Float.class.getName().equals(bound.valueType.getName()) || float.class.getName().equals(bound.valueType.getName())) {
                value = preferences.getFloat(bound.key, Float.parseFloat(bound.defaultValue.toString()));
            }
        }
        bound.listener.onValueChanged(bound.key, value, true);
        return 1;
    }

    /**
     * Drops all listeners, but the SharedPreferences subscription stays active until unbind is
     * called.
     */
    public void clearBindings() {
        if (this.bindings != null) {
            this.bindings.clear();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        // Also clears any notifications already queued, so none reach listeners of a destroyed
        // host.
        if (host.isDestroyed()) {
            handler.removeCallbacksAndMessages(null);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyKeyChanged(key);
        } else {
            Runnable finish = new Runnable() {
                @Override
                public void run() {
                    notifyKeyChanged(key);
                }
            };
            handler.post(finish);
        }
    }

    /**
     * Keys without a binding are ignored. This is public, so callers can also force a re-read and
     * notify by hand.
     */
    public void notifyKeyChanged(String key) {
        if (bindings.containsKey(key)) {
            notifyBinding(bindings.get(key));
        }

    }

    public void unbind() {
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public class BoundPreference {
        public String key;
        public Class valueType;
        public ValueListener listener;
        public Object defaultValue;

        public BoundPreference(String key, Class type, ValueListener listener, Object defaultValue) {
            this.key = key;
            this.valueType = type;
            this.listener = listener;
            this.defaultValue = defaultValue;
        }
    }
}
