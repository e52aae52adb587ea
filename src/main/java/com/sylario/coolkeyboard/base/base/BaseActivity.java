/*
 * Runs the activity's set-up in onCreate. A nonzero getLayoutId sets the content view and binds
 * the ButterKnife views; zero skips both. The hooks run either way, in the order initView,
 * initViews, setupViews, initListener, initListeners, initData. The binding is released in
 * onDestroy.
 */
package com.sylario.coolkeyboard.base.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Sets the content view from {@link #getLayoutId()}, binds the views, then runs the set-up
 * hooks in order: views, listeners, data. Back presses go through {@link #handleBackPressed()}.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            // Kept so onDestroy can release the bindings; it stays null when no layout was set.
            mUnbinder = ButterKnife.bind(this);
        }
        initView();
        initViews();
        setupViews();
        initListener();
        initListeners();
        initData();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    /** Shows fragment as the screen's content, in the container containerId. */
    protected void loadRootFragment(int containerId, Fragment fragment) {
        // Uses commit, not commitAllowingStateLoss, so calling this after the state is saved
        // throws IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void showError(String msg) {
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    public void handleBackPressed() {
        handleBack();
    }

    protected void handleBack() {
        // Goes to AppCompatActivity's back handling, past this class's onBackPressed, which would
        // loop back here.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }
}
