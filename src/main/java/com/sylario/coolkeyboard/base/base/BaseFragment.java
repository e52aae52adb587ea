package com.sylario.coolkeyboard.base.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylario.coolkeyboard.base.mvp.BasePresenter;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A fragment with an optional presenter. The presenter is made in onCreate by
 * {@link #providePresenter()} (which by default asks {@link #onCreatePresenter()}, then
 * {@link #createBasePresenter()}, then {@link #createPresenter()}: a subclass overrides one of
 * them) and gets this fragment as its view. The content view comes from {@link #getLayoutId()}
 * and is bound; then the set-up hooks run in order: status bar, views, listeners, data.
 * Child fragments can be loaded into a container and shown one at a time.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment {

    protected P presenter;
    private View mContentView;
    private Unbinder mUnbinder;
    private Fragment[] mChildFragments;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = (P) providePresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        onPrepare();
    }

    protected BasePresenter providePresenter() {
        return onCreatePresenter();
    }

    protected BasePresenter onCreatePresenter() {
        return createBasePresenter();
    }

    protected BasePresenter createBasePresenter() {
        return createPresenter();
    }

    protected BasePresenter createPresenter() {
        return null;
    }

    /** Runs once the presenter is made, before the view exists. */
    protected void onPrepare() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        mContentView = inflater.inflate(layoutId, container, false);
        mUnbinder = ButterKnife.bind(this, mContentView);
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getLayoutId() == 0) {
            return;
        }
        fitStatusBar();
        initView();
        initViews();
        initListener();
        initListeners();
        initEvents();
        initData();
    }

    protected int getLayoutId() {
        return 0;
    }

    public View getContentView() {
        return mContentView;
    }

    protected void fitStatusBar() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void initEvents() {
    }

    protected void initData() {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void showError(String msg) {
    }

    /** Called on a back press that the host passes on; true when the fragment consumed it. */
    public boolean onBackPressed() {
        return false;
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** True while the fragment is resumed and not hidden. */
    public boolean isPageVisible() {
        return isResumed() && !isHidden();
    }

    /** Called each time the fragment becomes visible. */
    public void onPageVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onPageVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onPageVisible();
        }
    }

    /** Adds the fragments to the container and shows the one at showIndex. */
    protected void loadChildFragments(int containerId, int showIndex, Fragment... fragments) {
        mChildFragments = fragments;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = fragments[i];
            if (!f.isAdded()) {
                ft.add(containerId, f, f.getClass().getName());
            }
            if (i == showIndex) {
                ft.show(f);
            } else {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /** Shows the given loaded child fragment and hides the others. */
    protected void showChildFragment(Fragment fragment) {
        if (mChildFragments == null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (Fragment f : mChildFragments) {
            if (f == fragment) {
                ft.show(f);
            } else {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
