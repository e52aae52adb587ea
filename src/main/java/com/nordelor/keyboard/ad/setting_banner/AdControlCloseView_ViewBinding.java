/*
 * Connects AdControlCloseView's close view and background view fields to the views with matching
 * ids inside a source view, and nulls them on unbind. The target reference is cleared on the first
 * unbind, so a second call throws.
 */
package com.nordelor.keyboard.ad.setting_banner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class AdControlCloseView_ViewBinding implements Unbinder {
    private AdControlCloseView target;

    @UiThread
    public AdControlCloseView_ViewBinding(AdControlCloseView target, View source) {
        this.target = target;

        // findRequiredView fails, naming the field, if no view with the id exists in the source.
        target.mCloseView = Utils.findRequiredView(source, R.id.ad_close_view, "field 'mCloseView'");
        target.mBgView = Utils.findRequiredView(source, R.id.ad_close_view_bg, "field 'mBgView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AdControlCloseView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCloseView = null;
        target.mBgView = null;
    }
}
