package com.nordelor.keyboard.store;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.ItemActionBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;

/**
 * Opens what a store item's picture action ("F_picture") points at and makes the loading view
 * shown over a store page while it opens. It keeps the activity only until released.
 */
public class ThemeDetailLauncher {

    private Activity activity;

    /** Opens the action's link for the item mapId; false when there was nothing to open. */
    public boolean launch(Activity activity, ItemActionBean action, int mapId) {
        this.activity = activity;
        if (activity == null || action == null || activity.isFinishing()) {
            return false;
        }
        boolean opened = action.execute(activity, "F_picture");
        if (opened) {
            StorePluginManager.getInstance().reportEvent("f_picture", String.valueOf(mapId), "27");
        }
        return opened;
    }

    /** A spinner shown over the page of tab (position index) while its content loads. */
    public View createView(Activity activity, PluginCategory tab, int index) {
        this.activity = activity;
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        if (tab != null) {
            progressBar.setTag(tab.getId());
        }
        return progressBar;
    }

    public void cancel() {
        release();
    }

    public void release() {
        activity = null;
    }
}
