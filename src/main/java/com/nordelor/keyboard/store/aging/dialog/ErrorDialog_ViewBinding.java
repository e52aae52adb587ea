/*
 * Links an ErrorDialog to views found by id under a root view, and sends clicks on the confirm
 * button through a DebouncingOnClickListener to onConfirmClick. unbind undoes this: it nulls the
 * dialog's three view fields, removes the click listener and drops its own references. A second
 * unbind call throws IllegalStateException because target is already null.
 */
package com.nordelor.keyboard.store.aging.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class ErrorDialog_ViewBinding implements Unbinder {
    private ErrorDialog target;

    private View confirmView;

    @UiThread
    public ErrorDialog_ViewBinding(final ErrorDialog target, View source) {
        this.target = target;

        View view;
        target.mImg = Utils.findRequiredViewAsType(source, R.id.img_content, "field 'mImg'", ImageView.class);
        target.mContentText = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'mContentText'", TextView.class);
        // findRequiredView throws if btn_confirm is absent; the view is kept in confirmView so
        // unbind can later remove its click listener.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mConfirmBtn' and method 'onConfirmClick'");
        target.mConfirmBtn = Utils.castView(view, R.id.btn_confirm, "field 'mConfirmBtn'", Button.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onConfirmClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ErrorDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any repeated unbind stop at the null check above.
        this.target = null;

        target.mImg = null;
        target.mContentText = null;
        target.mConfirmBtn = null;

        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
