package com.sylario.coolkeyboard.base.mvp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds a screen's model and its attached view, and the subscriptions made for the view, which
 * are disposed when the view is detached. The model is made on first use by
 * {@link #onCreateModel()}, which by default asks {@link #provideModel()}, which asks
 * {@link #createModel()}: a subclass overrides one of them.
 *
 * @param <M> the model
 * @param <V> the view
 */
public abstract class BasePresenter<M, V> {

    private M mModel;
    private V mView;
    private CompositeDisposable mDisposables = new CompositeDisposable();

    protected IModel onCreateModel() {
        return provideModel();
    }

    protected IModel provideModel() {
        return createModel();
    }

    protected IModel createModel() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public M getModel() {
        if (mModel == null) {
            mModel = (M) onCreateModel();
        }
        return mModel;
    }

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
        mDisposables.clear();
    }

    /** Ends the presenter: its subscriptions are disposed and the model let go. */
    public void destroy() {
        mDisposables.dispose();
        mModel = null;
    }

    public V getView() {
        return mView;
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            mDisposables.add(disposable);
        }
    }

    public void attachDisposable(Disposable disposable) {
        addDisposable(disposable);
    }

    public void addRequest(Disposable request) {
        addDisposable(request);
    }
}
