package com.nordelor.keyboard.clipboard.data;

import java.util.Collection;

/**
 * Storage of clipboard entries; an entry is known by its text.
 */
public interface ClipboardDao {
    boolean insert(ClipboardStore.ClipItem entry);

    boolean delete(ClipboardStore.ClipItem entry);

    boolean save(ClipboardStore.ClipItem entry);

    Collection<ClipboardStore.ClipItem> queryAll();

    void clear();
}
