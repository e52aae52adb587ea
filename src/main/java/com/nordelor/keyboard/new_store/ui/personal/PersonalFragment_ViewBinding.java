/*
 * Binds PersonalFragment's annotated fields to views found in the inflated layout and routes
 * clicks on the local button to onIconLocalClick. The constructor fills each field once. unbind
 * can run only once: it clears every field and the click listener so the fragment keeps no
 * reference to the views.
 */
package com.nordelor.keyboard.new_store.ui.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordelor.keyboard.new_store.widgets.KeyboardActivateTipsView;
import com.nordelor.keyboard.new_store.widgets.smarttablayout.SmartTabLayout;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.lezhuan.luckykeyboard.R;

public class PersonalFragment_ViewBinding implements Unbinder {
    private PersonalFragment target;

    /**
     * Kept apart from target.rlLocal so unbind can still remove the click listener after the
     * fragment's fields are cleared.
     */
    private View rlLocalView;

    @UiThread
    public PersonalFragment_ViewBinding(final PersonalFragment target, View source) {
        this.target = target;

        // Each lookup fails with the given description if the id is missing or the view has
        // another type, so a layout change shows up here rather than as a null field later.
        target.rootView = Utils.findRequiredView(source, R.id.home_container, "field 'rootView'");
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", PluginTitleBar.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", SmartTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
        View rlLocal = Utils.findRequiredView(source, R.id.rl_local, "field 'rlLocal' and method 'onIconLocalClick'");
        target.rlLocal = Utils.castView(rlLocal, R.id.rl_local, "field 'rlLocal'", RelativeLayout.class);
        rlLocalView = rlLocal;
        // The debouncing listener drops clicks that follow one another too quickly, so rapid
        // repeated taps do not each launch the local screen.
        rlLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIconLocalClick();
            }
        });
        target.tvLocalRedpoint = Utils.findRequiredViewAsType(source, R.id.tv_local_redpoint, "field 'tvLocalRedpoint'", TextView.class);
        target.mKeyboardActivateTipsView = Utils.findRequiredViewAsType(source, R.id.to_activate, "field 'mKeyboardActivateTipsView'", KeyboardActivateTipsView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.titleBar = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.appBar = null;
        target.rlLocal = null;
        target.tvLocalRedpoint = null;
        target.mKeyboardActivateTipsView = null;

        rlLocalView.setOnClickListener(null);
        rlLocalView = null;
    }
}
