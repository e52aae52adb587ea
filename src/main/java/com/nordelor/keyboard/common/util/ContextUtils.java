package com.nordelor.keyboard.common.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

/** Context helpers: services and the base of wrapped contexts. */
public class ContextUtils {

    /** Starts a service; false when the system refused it. */
    public static boolean startService(Context context, Intent intent) {
        try {
            return context.startService(intent) != null;
        } catch (IllegalStateException | SecurityException e) {
            return false;
        }
    }

    /** Hands an app event (an intent for one of the app's services) to its service. */
    public static boolean onAppEvent(Context context, Intent intent) {
        return startService(context, intent);
    }

    /** The innermost base context of a chain of wrappers. */
    public static Context getBase(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper && ((ContextWrapper) current).getBaseContext() != null) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        return current;
    }
}
