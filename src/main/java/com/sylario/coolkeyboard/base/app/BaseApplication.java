package com.sylario.coolkeyboard.base.app;

import android.app.Application;
import android.content.Context;

/**
 * The application's parent: keeps the running application so that helpers without a context
 * (toasts) reach it.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication;

    public BaseApplication() {
        sApplication = this;
    }

    public static Context getAppContext() {
        if (sApplication == null) {
            return null;
        }
        Context context = sApplication.getApplicationContext();
        return context != null ? context : sApplication;
    }
}
