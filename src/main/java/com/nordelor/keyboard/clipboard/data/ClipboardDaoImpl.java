/*
 * Backs the clipboard history with one SharedPreferences file in which every key belongs to an
 * entry. Every write uses commit, so each boolean result is the outcome of the disk write. insert
 * carries the pinned state over from the line already stored under the same key, and read turns a
 * stored line back into an entry, dropping lines that don't parse.
 */
package com.nordelor.keyboard.clipboard.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordelor.keyboard.CoolKeyboardApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Keeps each entry as its serialized line in the preferences file "clipboard_data", under the hash
 * of its text, so copying a text again replaces its old entry. queryAll lists pinned entries
 * first, the latest pinned on top, then the others, the latest copied on top.
 */
public class ClipboardDaoImpl implements ClipboardDao {
    private final SharedPreferences preferences;

    public ClipboardDaoImpl() {
        preferences = CoolKeyboardApplication.getAppContext().getSharedPreferences("clipboard_data", Context.MODE_PRIVATE);
    }

    private static String keyOf(ClipboardStore.ClipItem entry) {
        return String.valueOf(entry.textHash());
    }

    @Override
    public boolean insert(ClipboardStore.ClipItem entry) {
        if (entry == null || entry.text == null) {
            return false;
        }
        // A key with no stored line, or one whose line doesn't parse, gives null here and the
        // entry is saved as given.
        ClipboardStore.ClipItem old = read(preferences.getString(keyOf(entry), null));
        if (old != null && old.isSticky()) {
            // a pinned text copied again stays pinned
            entry.sticky = old.sticky;
            entry.stickyTime = old.stickyTime;
        }
        return save(entry);
    }

    @Override
    public boolean delete(ClipboardStore.ClipItem entry) {
        return entry != null && entry.text != null && preferences.edit().remove(keyOf(entry)).commit();
    }

    @Override
    public boolean save(ClipboardStore.ClipItem entry) {
        return entry != null && entry.text != null && preferences.edit().putString(keyOf(entry), entry.serialize()).commit();
    }

    @Override
    public List<ClipboardStore.ClipItem> queryAll() {
        List<ClipboardStore.ClipItem> entries = new ArrayList<ClipboardStore.ClipItem>();
        // getAll returns every key of the file, so any value in it is parsed as an entry; values
        // that fail to parse are skipped.
        for (Map.Entry<String, ?> stored : preferences.getAll().entrySet()) {
            ClipboardStore.ClipItem item = read(String.valueOf(stored.getValue()));
            if (item != null) {
                entries.add(item);
            }
        }
        // Pinned before unpinned, then newest first within each group by that group's own time:
        // pinned A at stickyTime 50, pinned B at 80 and unpinned C at time 90 sort as B, A, C.
        Collections.sort(entries, new Comparator<ClipboardStore.ClipItem>() {
            @Override
            public int compare(ClipboardStore.ClipItem a, ClipboardStore.ClipItem b) {
                if (a.isSticky() != b.isSticky()) {
                    return a.isSticky() ? -1 : 1;
                }
                long ta = a.isSticky() ? a.stickyTime : a.time;
                long tb = b.isSticky() ? b.stickyTime : b.time;
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return entries;
    }

    @Override
    public void clear() {
        // Removes every key of the file, pinned entries included.
        preferences.edit().clear().commit();
    }

    private static ClipboardStore.ClipItem read(String line) {
        if (line == null) {
            return null;
        }
        // A fresh item is filled by parse; one that parses but has no text is rejected like a
        // failed parse.
        ClipboardStore.ClipItem item = new ClipboardStore.ClipItem(null);
        return item.parse(line) && item.text != null ? item : null;
    }
}
