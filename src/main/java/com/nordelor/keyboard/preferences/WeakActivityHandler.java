package com.nordelor.keyboard.preferences;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its activity weakly; getActivity() is null once the activity
 * is gone or finishing.
 */
public class WeakActivityHandler<T extends Activity> extends Handler {

    private final WeakReference<T> activityRef;

    public WeakActivityHandler(T activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    public T getActivity() {
        T activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }
}
