/*
 * Hosts subclass content under a shared title bar. The first setContentView or setTitle call
 * installs R.layout.preference_layout_old through the superclass method. Later content calls
 * replace the children of that layout's inner container. Title calls and title-change callbacks
 * all go to the title view from that layout.
 */
package com.nordelor.keyboard.preferences;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.preferences.view.PreferenceSettingPageTitleView;
import com.lezhuan.luckykeyboard.R;

/**
 * 带有标题栏的Preference
 */
public abstract class PreferenceOldActivity extends PreferenceBaseActivity {

    private boolean contentInflated;
    private ViewGroup contentContainer;
    protected PreferenceSettingPageTitleView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs at most once per instance. super.setContentView bypasses the overrides below, so the
     * frame itself becomes the window content instead of being placed inside its own container.
     */
    private void ensureContentView() {
        if (contentInflated) {
            return;
        }

        contentInflated = true;
        super.setContentView(R.layout.preference_layout_old);
        titleView = (PreferenceSettingPageTitleView) findViewById(R.id.main_title);
        contentContainer = (ViewGroup) findViewById(R.id.preferece_content);
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureContentView();

        // Previous content is cleared first, so each call replaces the earlier layout rather than
        // stacking on top of it.
        contentContainer.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentContainer);
    }

    @Override
    public void setContentView(View view) {
        ensureContentView();

        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureContentView();

        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
    }

    @Override
    public void setTitle(int resId) {
        ensureContentView();
        titleView.setTitle(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ensureContentView();
        titleView.setTitle(title);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Routes framework title changes into the custom title view; the color argument is not
        // applied.
        setTitle(title);
    }

}
