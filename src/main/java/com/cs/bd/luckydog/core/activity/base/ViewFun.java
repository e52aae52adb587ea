package com.cs.bd.luckydog.core.activity.base;

import android.view.View;

import flow.frame.activity.ActivityCell;
import flow.frame.async.HandlerUtil;

import java.util.concurrent.Executor;

/**
 * A part of a screen that owns views.
 */
public class ViewFun extends ActivityCell implements Fun {
    public View findView(int id) {
        return getActivity().findViewById(id);
    }

    /** Runs work on the main (UI) thread. */
    public Executor getUiExecutor() {
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                HandlerUtil.getMainHandler().post(command);
            }
        };
    }
}
