/*
 * Keeps a portrait's part values in insertion order and tells the registered listeners about each
 * real change. copyInfo and fromJson build new instances that have no listeners. toJson and
 * fromJson carry the values to and from a flat JSON object.
 */
package com.nordelor.keyboard.avataremoji.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The parts of one portrait (gender, face, facecolor, hair, ... scene, style, famous), each a string
 * value under its part name. Listeners hear every change of a value.
 */
public class PortraitInfo {

    public interface OnChangeListener {
        void onChanged(PortraitInfo info, String key, String newValue, String oldValue);
    }

    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<OnChangeListener> listeners = new ArrayList<>();

    public String get(String key) {
        return values.get(key);
    }

    /**
     * The value is stored first and then compared with the old one, so an equal value fires
     * nothing. This includes null put over a missing or null entry. For example, calling
     * put("hair", "3") twice notifies the listeners only once.
     */
    public void put(String key, String value) {
        String old = values.put(key, value);
        if (value == null ? old == null : value.equals(old)) {
            return;
        }
        // The loop runs over a copy, so a listener can register or unregister during its callback
        // without breaking the iteration.
        for (OnChangeListener listener : new ArrayList<>(listeners)) {
            listener.onChanged(this, key, value, old);
        }
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public String getGender() {
        return values.get("gender");
    }

    public String getStyle() {
        return values.get("style");
    }

    /**
     * Null, empty and "default" all count as the default style.
     */
    public boolean isDefaultStyle() {
        String style = getStyle();
        return style == null || style.isEmpty() || "default".equals(style);
    }

    /**
     * Null and duplicate registrations are ignored, so each listener hears each change once.
     */
    public void registerListener(OnChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    /** The values alone, without the listeners. */
    public PortraitInfo copyInfo() {
        PortraitInfo copy = new PortraitInfo();
        copy.values.putAll(values);
        return copy;
    }

    public String toJson() {
        return new JSONObject(values).toString();
    }

    public static PortraitInfo fromJson(String json) {
        PortraitInfo info = new PortraitInfo();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores every value as text, so a number in the JSON comes back as a
                // string. Text that does not parse as a JSON object throws before any value is
                // stored, which leaves an empty info rather than null.
                info.values.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
