package com.nordelor.keyboard.new_store.widgets;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nordelor.keyboard.preferences.KeyboardEnableGKActivity;

/**
 * The bar "turn on the keyboard" that a page shows while this keyboard is not enabled or not the
 * current one; a tap opens the setup guide, which reports the page (the source) it came from.
 * Added as an observer of the page's lifecycle, it checks again each time the page resumes.
 */
public class KeyboardActivateTipsView extends TextView implements LifecycleObserver, View.OnClickListener {

    private int source;

    public KeyboardActivateTipsView(Context context) {
        this(context, null);
    }

    public KeyboardActivateTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        refresh();
    }

    public void setSource(int source) {
        this.source = source;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void refresh() {
        Context context = getContext();
        boolean ready = KeyboardEnableGKActivity.isImeEnabled(context)
                && KeyboardEnableGKActivity.isDefaultIme(context);
        setVisibility(ready ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        KeyboardEnableGKActivity.start(getContext(), source);
    }
}
