package com.nordelor.keyboard.storeplugin.view;

import android.view.View;

/** The content of a store tab, which the tab's loading frame drives. */
public interface CategoryListener {

    View getView();

    View getContentView();

    void startLoading();

    void stopLoading();

    void setContentEnabled(boolean enabled);

    void reloadContent();

    /** The items' install or download state changed. */
    void refreshStatus();

    void notifyDataChanged(boolean reset);
}
