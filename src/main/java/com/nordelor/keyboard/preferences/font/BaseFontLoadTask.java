package com.nordelor.keyboard.preferences.font;

import android.os.AsyncTask;

/**
 * Base of the font scans: an AsyncTask with a load phase that a subclass starts and waits on
 * ({@link #startLoad()} / {@link #isLoadDone()}). The base phase has no work of its own, so it is
 * done as soon as it starts; a scan that cancels stops waiting too.
 */
public abstract class BaseFontLoadTask extends AsyncTask<Void, String, Boolean> {

    private volatile boolean loadDone;

    protected void startLoad() {
        loadDone = true;
    }

    protected boolean isLoadDone() {
        return loadDone;
    }
}
