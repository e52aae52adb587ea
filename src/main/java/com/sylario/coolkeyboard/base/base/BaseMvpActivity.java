package com.sylario.coolkeyboard.base.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sylario.coolkeyboard.base.mvp.BasePresenter;

/**
 * An activity with a presenter: the presenter is made before the set-up hooks by
 * {@link #createBasePresenter()}, which by default asks {@link #createPresenter()}, and gets
 * this activity as its view; it is detached when the activity is destroyed. The fragments and
 * ads of the screen are set up once the views are.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    protected P presenter;
    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = (P) createBasePresenter();
        mPresenter = presenter;
        if (presenter != null) {
            presenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
        initFragment();
        initAds();
    }

    protected BasePresenter createBasePresenter() {
        return createPresenter();
    }

    protected BasePresenter createPresenter() {
        return null;
    }

    protected void initFragment() {
    }

    protected void initAds() {
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
