/*
 * Hosts the custom-background fragment under a plugin title bar, sending the activity's title
 * calls to that bar and its back button to the normal back handling. onCreate must run first,
 * because it assigns titleBar, which both setTitle overrides use. finish adds an exit animation
 * unless transitions are disabled.
 */
package com.nordelor.keyboard.shop.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nordelor.keyboard.base.DensityUtils;
import com.nordelor.keyboard.shop.custombackground.CustomBackgroundFragment3;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.lezhuan.luckykeyboard.R;

public class CustomBackgroundActivity extends FragmentActivity implements PluginTitleBar.BackListener {

    private PluginTitleBar titleBar;
    
    /**
     * Shows the title on the plugin bar instead of the window title, so it only works once
     * onCreate has assigned titleBar.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void setTitle(int titleId) {
        titleBar.setTitleRes(titleId);
    }
    
    @SuppressLint("MissingSuperCall")
    @Override
    public void setTitle(CharSequence title) {
        titleBar.setTitle(title.toString());
    }
    
    /**
     * The framework calls this whenever the activity title changes; routing it to
     * setTitle(CharSequence) keeps the bar in step.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        setTitle(title);
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.preference_layout_new);
        titleBar = (PluginTitleBar)findViewById(R.id.title_bar);
        titleBar.disableTitle();
        titleBar.setBackListener(this);
        // replace() swaps out whatever is already in the content container, so only one background
        // fragment is shown there.
        getSupportFragmentManager().beginTransaction().replace(R.id.preferece_content,
                CustomBackgroundFragment3.newInstance()).commit();
    }
    
    @Override
    public void onBackClick() {
        onBackPressed();
    }
    
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition is called after super.finish() so the hold/slide-out pair is
        // applied to this exit.
        if (!DensityUtils.isTransitionDisabled()) {
            overridePendingTransition(R.anim.activity_hold, R.anim.activity_left_out);
        }
    }
    
}
