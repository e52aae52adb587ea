package com.nordelor.keyboard.shop;

import android.content.Context;
import android.text.TextUtils;

import com.nordelor.keyboard.sound.KeySoundPlayer;
import com.nordelor.keyboard.sound.KeySoundPlayer.KeySoundSet;
import com.nordelor.keyboard.storeplugin.bean.KeyToneDataBean;
import com.nordelor.keyboard.storeplugin.bean.KeyToneInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The key tones of the key tone page: the tones on this phone (built in, and the packs
 * downloaded into the key sound folder, state 1) and the store's tones (state 0 until
 * downloaded), merged into one list of store items, and which tone is the key sound now. Built-in
 * tones are valued by their id, downloaded ones "name,localresources,mapId".
 */
public class KeyToneManager {

    private static final String BUILT_IN_SOURCE = "com.coolkeyboard.emoji";

    private static KeyToneManager instance;

    private final Context context;
    private final List<KeyToneDataBean> localTones = new ArrayList<>();
    private final List<StoreItemBean> remoteItems = new ArrayList<>();
    private List<StoreItemBean> items = new ArrayList<>();
    private String selectedSound;

    private KeyToneManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized KeyToneManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeyToneManager(context);
        }
        return instance;
    }

    /** Drops the list, when the store closes. */
    public static synchronized void release() {
        instance = null;
    }

    public void setSelectedSound(String selectedSound) {
        this.selectedSound = selectedSound;
    }

    public String getSelectedSound() {
        return selectedSound;
    }

    public boolean isCurrent(KeyToneDataBean data) {
        return data != null && data.getValue() != null && selectedSound != null
                && TextUtils.equals(fullValue(data.getValue()), fullValue(selectedSound));
    }

    private static String fullValue(String value) {
        return value.contains(",") ? value : value + "," + BUILT_IN_SOURCE;
    }

    /** Reads the built-in tones and the downloaded packs again (off the main thread). */
    public synchronized void reloadLocalTones() {
        localTones.clear();
        addSoundSets(KeySoundPlayer.listSoundSets(context, false));
        addSoundSets(KeySoundPlayer.listSoundSets(context, true));
    }

    private void addSoundSets(List<KeySoundSet> sets) {
        if (sets == null) {
            return;
        }
        for (KeySoundSet set : sets) {
            addLocalSound(set);
        }
    }

    /** A tone now on this phone: a built-in one or a pack just downloaded. */
    public synchronized void addLocalSound(KeySoundSet set) {
        KeyToneDataBean bean = new KeyToneDataBean();
        bean.setTitle(set.displayName);
        bean.setValue(set.soundSetId);
        bean.setState(1);
        String[] parts = set.soundSetId.split(",");
        if (parts.length > 2) {
            try {
                bean.setMapId(Integer.parseInt(parts[2]));
            } catch (NumberFormatException e) {
                // a pack named by its package: no store id
            }
        }
        for (KeyToneDataBean tone : localTones) {
            if (TextUtils.equals(tone.getValue(), bean.getValue())) {
                return;
            }
        }
        localTones.add(bean);
    }

    /** The store's tones of a page just loaded. */
    public synchronized void addItems(List<StoreItemBean> storeItems) {
        if (storeItems != null) {
            remoteItems.addAll(storeItems);
        }
    }

    /** Marks the store's tones already downloaded as on the phone, with their key sound value. */
    public synchronized void refresh() {
        for (StoreItemBean item : remoteItems) {
            KeyToneInfoBean info = item.getKeyToneInfo();
            if (!(info instanceof KeyToneDataBean)) {
                continue;
            }
            KeyToneDataBean data = (KeyToneDataBean) info;
            KeyToneDataBean local = findLocal(data.getMapId());
            if (local != null && data.getState() != 2) {
                data.setState(1);
                data.setValue(local.getValue());
            }
        }
    }

    private KeyToneDataBean findLocal(int mapId) {
        if (mapId == 0) {
            return null;
        }
        for (KeyToneDataBean tone : localTones) {
            if (tone.getMapId() == mapId) {
                return tone;
            }
        }
        return null;
    }

    public void commitLocalData() {
        buildItems();
    }

    public void commitRemoteData() {
        refresh();
        buildItems();
    }

    /** The page's list: the tones on the phone, then the store's tones not downloaded yet. */
    public synchronized void buildItems() {
        List<StoreItemBean> list = new ArrayList<>();
        for (KeyToneDataBean tone : localTones) {
            StoreItemBean item = new StoreItemBean();
            item.setKeyToneInfo(tone);
            list.add(item);
        }
        for (StoreItemBean item : remoteItems) {
            KeyToneInfoBean info = item.getKeyToneInfo();
            if (info != null && findLocal(info.getMapId()) == null) {
                list.add(item);
            }
        }
        items = list;
    }

    /** Whether the page's list holds any tone. */
    public synchronized boolean hasData() {
        return !items.isEmpty();
    }

    /** Drops the store's tones before a new page of them is added. */
    public synchronized void clearRemoteItems() {
        remoteItems.clear();
    }

    public List<StoreItemBean> getItems() {
        return items;
    }

    public KeyToneDataBean getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        KeyToneInfoBean info = items.get(position).getKeyToneInfo();
        return info instanceof KeyToneDataBean ? (KeyToneDataBean) info : null;
    }
}
