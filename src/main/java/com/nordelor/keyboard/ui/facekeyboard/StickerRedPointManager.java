package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The sticker packs the user hasn't seen yet, which put a red point on the sticker foot tab.
 * Kept in the preferences "sticker_red_point": the packs known so far, the packs still new, and
 * whether the sticker list has been loaded before.
 */
public class StickerRedPointManager {

    private static final String PREFS = "sticker_red_point";
    private static final String KEY_KNOWN = "known_packages";
    private static final String KEY_NEW = "new_packages";
    private static final String KEY_NEW_USER = "new_user";

    private static StickerRedPointManager instance;

    private final Set<String> knownPackages = new HashSet<>();
    private final Set<String> newPackages = new HashSet<>();
    private boolean newUser = true;
    private boolean loaded;

    public static synchronized StickerRedPointManager getInstance() {
        if (instance == null) {
            instance = new StickerRedPointManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void init(Context context) {
        if (loaded || context == null) {
            return;
        }
        SharedPreferences sp = prefs(context);
        knownPackages.addAll(sp.getStringSet(KEY_KNOWN, new HashSet<String>()));
        newPackages.addAll(sp.getStringSet(KEY_NEW, new HashSet<String>()));
        newUser = sp.getBoolean(KEY_NEW_USER, true);
        loaded = true;
    }

    public synchronized boolean isNewUser() {
        return newUser;
    }

    public synchronized void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    /**
     * On the first load the packs already there are known, not new; only a pack found when the
     * keyboard itself is new to the user shows the point.
     */
    public synchronized void onStickerFoundForNewUser(String packageName, boolean isFirstUse) {
        if (knownPackages.add(packageName) && isFirstUse) {
            newPackages.add(packageName);
        }
    }

    public synchronized void onStickerFound(String packageName) {
        if (knownPackages.add(packageName)) {
            newPackages.add(packageName);
        }
    }

    public synchronized void addRedPoint(String packageName) {
        knownPackages.add(packageName);
        newPackages.add(packageName);
    }

    public synchronized void removeRedPoint(String packageName) {
        knownPackages.remove(packageName);
        newPackages.remove(packageName);
    }

    public synchronized boolean hasRedPoint() {
        return !newPackages.isEmpty();
    }

    public synchronized boolean hasRedPoint(String packageName) {
        return newPackages.contains(packageName);
    }

    public synchronized void clearRedPoint() {
        newPackages.clear();
    }

    /**
     * Saves through the given context (the one of the panel in front).
     */
    public void attachContext(Context context) {
        save(context);
    }

    public synchronized void save(Context context) {
        if (context == null) {
            return;
        }
        prefs(context).edit()
                .putStringSet(KEY_KNOWN, new HashSet<>(knownPackages))
                .putStringSet(KEY_NEW, new HashSet<>(newPackages))
                .putBoolean(KEY_NEW_USER, newUser)
                .apply();
    }
}
