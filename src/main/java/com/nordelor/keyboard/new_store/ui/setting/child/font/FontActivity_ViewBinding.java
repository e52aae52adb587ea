/*
 * Connects FontActivity's three view fields to the views with the matching ids in the given source
 * view; each lookup fails if the view is missing or of another type. unbind clears those fields
 * and the stored activity, and a second call throws IllegalStateException.
 */
package com.nordelor.keyboard.new_store.ui.setting.child.font;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nordelor.keyboard.storeplugin.view.FontListView;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.lezhuan.luckykeyboard.R;

public class FontActivity_ViewBinding implements Unbinder {
    private FontActivity activity;

    @UiThread
    public FontActivity_ViewBinding(FontActivity activity, View source) {
        this.activity = activity;

        activity.mPluginTitleBar = Utils.findRequiredViewAsType(source, R.id.font_plugin_title_bar, "field 'mPluginTitleBar'", PluginTitleBar.class);

        activity.mFontListView = Utils.findRequiredViewAsType(source, R.id.font_refresh_listview, "field 'mFontListView'", FontListView.class);

        activity.mVgRootLayout = Utils.findRequiredViewAsType(source, R.id.font_fl_root_layout, "field 'mVgRootLayout'", FrameLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FontActivity target = this.activity;
        // Clearing activity right after this check makes any later unbind throw instead of
        // clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        target.mPluginTitleBar = null;
        target.mFontListView = null;
        target.mVgRootLayout = null;
    }
}
