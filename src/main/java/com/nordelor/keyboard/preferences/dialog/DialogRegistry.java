/*
 * A process-wide list of the dialogs now attached. register skips a dialog already in the list,
 * compared by equals, and both methods are synchronized so that adds and removes from several
 * threads do not interleave.
 */
package com.nordelor.keyboard.preferences.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings dialogs now attached to a window.
 */
public class DialogRegistry {

    private static final DialogRegistry INSTANCE = new DialogRegistry();

    private final List<WindowAttachListener> dialogs = new ArrayList<>();

    public static DialogRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(WindowAttachListener dialog) {
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public synchronized void unregister(WindowAttachListener dialog) {
        dialogs.remove(dialog);
    }
}
