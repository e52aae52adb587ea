/*
 * Connects CustomBannerAdView's container, close mask and close control fields to the views with
 * matching ids in a source view, checking the classes of the container and the close control. All
 * three are nulled on unbind. The target reference is cleared on the first unbind, so a second
 * call throws.
 */
package com.nordelor.keyboard.ad.setting_banner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class CustomBannerAdView_ViewBinding implements Unbinder {
    private CustomBannerAdView target;

    @UiThread
    public CustomBannerAdView_ViewBinding(CustomBannerAdView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the view is missing or is not of the given class.
        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
        target.mCloseMask = Utils.findRequiredView(source, com.lezhuan.luckykeyboard.R.id.ad_close_mask, "field 'mCloseMask'");
        target.mControlCloseView = Utils.findRequiredViewAsType(source, com.lezhuan.luckykeyboard.R.id.ad_control_close_view, "field 'mControlCloseView'", AdControlCloseView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomBannerAdView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAdContainer = null;
        target.mCloseMask = null;
        target.mControlCloseView = null;
    }
}
