package com.cs.bd.luckydog.core.activity.base;

import android.view.View;

import flow.frame.activity.ActivityFun;

/**
 * A part of a screen that owns views.
 */
public class ViewFun extends ActivityFun implements Fun {
    public View findView(int id) {
        return getActivity().findViewById(id);
    }
}
