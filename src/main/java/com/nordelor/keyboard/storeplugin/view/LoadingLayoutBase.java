package com.nordelor.keyboard.storeplugin.view;

import android.view.View;

/**
 * The base of the pull-to-refresh headers: a new state is passed to onStateChanged, which calls
 * the header's step for it (reset, pull, release, refreshing). A pull that moves the header less
 * than minScrollDelta pixels is not redrawn.
 */
public abstract class LoadingLayoutBase implements ILoadingLayout {

    protected int minScrollDelta = 2;
    private State state = State.RESET;

    @Override
    public void setState(State state) {
        if (state != null && this.state != state) {
            this.state = state;
            onStateChanged(state);
        }
    }

    @Override
    public State getState() {
        return state;
    }

    protected void onStateChanged(State curState) {
        switch (curState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing();
                break;
        }
    }

    protected abstract void onReset();

    protected abstract void onPullToRefresh();

    protected abstract void onReleaseToRefresh();

    protected abstract void onRefreshing();

    /** The header's view, to add to its list. */
    public View getLoadingView() {
        return getContentView();
    }

    public View getContentView() {
        return null;
    }
}
