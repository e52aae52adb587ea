package com.nordelor.keyboard.preferences;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Keeps the settings screen last resumed (weakly), for the screens that ask which one is in front. */
public class ActivityHelper {

    private static WeakReference<Activity> resumed;

    public static void onActivityResume(Activity activity) {
        resumed = new WeakReference<Activity>(activity);
    }
}
