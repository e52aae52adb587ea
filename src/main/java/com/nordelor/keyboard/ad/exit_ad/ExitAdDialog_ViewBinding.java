/*
 * Connects an ExitAdDialog to the views inside source. The constructor looks up each required id,
 * casts the view into the dialog's field and, for the three clickable views, installs a debouncing
 * listener that forwards to onViewClicked. unbind reverses this by clearing the dialog's fields
 * and detaching the kept click views' listeners. unbind may run only once: it nulls target, and a
 * second call throws.
 */
package com.nordelor.keyboard.ad.exit_ad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lezhuan.luckykeyboard.R;

public class ExitAdDialog_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind and so doubles as the already-unbound flag.
     */
    private ExitAdDialog target;

    private View viewIcClose;
    private View viewCancel;
    private View viewConfirm;

    @UiThread
    public ExitAdDialog_ViewBinding(final ExitAdDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source, and the description string
        // names the field and method in that error.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.ic_close, "field 'icClose' and method 'onViewClicked'");
        target.icClose = butterknife.internal.Utils.castView(view, R.id.ic_close, "field 'icClose'", ImageView.class);
        viewIcClose = view;
        // The debouncing listener drops further clicks until the current one has been handled, so
        // a fast double tap reaches onViewClicked once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The ad container has no click handler, so it is found and cast in one call and is not
        // kept for unbind.
        target.adContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", FrameLayout.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onViewClicked'");
        target.cancel = butterknife.internal.Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
        viewCancel = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'onViewClicked'");
        target.confirm = butterknife.internal.Utils.castView(view, R.id.confirm, "field 'confirm'", TextView.class);
        viewConfirm = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local so the field can be cleared before the rest of the teardown.
        ExitAdDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.icClose = null;
        target.adContainer = null;
        target.cancel = null;
        target.confirm = null;

        // Listeners are removed so the views no longer hold the anonymous listeners, which
        // reference the dialog.
        viewIcClose.setOnClickListener(null);
        viewIcClose = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
    }
}
