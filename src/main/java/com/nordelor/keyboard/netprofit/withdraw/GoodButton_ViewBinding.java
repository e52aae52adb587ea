/*
 * Binder that ButterKnife.bind locates for GoodButton by the _ViewBinding name suffix. It fills
 * the four view fields by id and fails fast if a required id is missing or has the wrong type.
 * unbind reverses this once by nulling those fields and the stored target.
 */
package com.nordelor.keyboard.netprofit.withdraw;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class GoodButton_ViewBinding implements Unbinder {
    private GoodButton target;

    @UiThread
    public GoodButton_ViewBinding(GoodButton target, View source) {
        this.target = target;

        target.mPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
        target.mPoint = Utils.findRequiredViewAsType(source, R.id.point, "field 'mPoint'", TextView.class);
        target.ly = Utils.findRequiredViewAsType(source, R.id.ly, "field 'ly'", LinearLayout.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        GoodButton target = this.target;
        if (target == null) {
            // A second unbind lands here, because the first one nulled target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mPrice = null;
        target.mPoint = null;
        target.ly = null;
        target.root = null;
    }
}
