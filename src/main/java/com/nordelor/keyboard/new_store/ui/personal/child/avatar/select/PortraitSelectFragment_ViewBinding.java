/*
 * Wires PortraitSelectFragment's bound fields to views found by id in a root view, and routes
 * clicks on the male, female and retry views to onViewClicked. Views with click handlers are also
 * kept in fields here so that unbind can detach their listeners. unbind then nulls every bound
 * field and may run only once.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.select;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class PortraitSelectFragment_ViewBinding implements Unbinder {
    private PortraitSelectFragment target;

    /**
     * Kept only so that unbind can remove the click listener set here.
     */
    private View tvMaleView;
    private View tvFemaleView;
    private View btnRetryView;

    @UiThread
    public PortraitSelectFragment_ViewBinding(final PortraitSelectFragment target, View source) {
        this.target = target;

        // Reused for the three views that need both a typed field and a click listener.
        // findRequiredView throws with the given description if the id is absent from the layout.
        View view;
        view = Utils.findRequiredView(source, R.id.tvMale, "field 'tvMale' and method 'onViewClicked'");
        // castView checks that the found view is an ImageView and reports the field name on a
        // mismatch.
        target.tvMale = Utils.castView(view, R.id.tvMale, "field 'tvMale'", ImageView.class);
        tvMaleView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // first one, so a rapid double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvFemale, "field 'tvFemale' and method 'onViewClicked'");
        target.tvFemale = Utils.castView(view, R.id.tvFemale, "field 'tvFemale'", ImageView.class);
        tvFemaleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Fields without click methods are looked up and cast in one step.
        target.famousList = Utils.findRequiredViewAsType(source, R.id.famous_list, "field 'famousList'", RecyclerView.class);
        target.selectView = Utils.findRequiredViewAsType(source, R.id.select_view, "field 'selectView'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ImageView.class);
        target.dlText = Utils.findRequiredViewAsType(source, R.id.dl_text, "field 'dlText'", TextView.class);
        target.dlView = Utils.findRequiredViewAsType(source, R.id.dl_view, "field 'dlView'", FrameLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onViewClicked'");
        target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", TextView.class);
        btnRetryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.dlError = Utils.findRequiredViewAsType(source, R.id.dl_error, "field 'dlError'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PortraitSelectFragment target = this.target;
        // A second unbind finds target null and throws, so each binding is released once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.tvMale = null;
            target.tvFemale = null;
            target.famousList = null;
            target.selectView = null;
            target.progressBar = null;
            target.dlText = null;
            target.dlView = null;
            target.loadingView = null;
            target.btnRetry = null;
            target.dlError = null;

            // Listeners are cleared so the views no longer hold the anonymous listeners, which
            // reference the fragment.
            tvMaleView.setOnClickListener(null);
            tvMaleView = null;
            tvFemaleView.setOnClickListener(null);
            tvFemaleView = null;
            btnRetryView.setOnClickListener(null);
            btnRetryView = null;
        }
    }
}
