// Stand-in for the maker's flow.frame library (not served by any registry): the main-thread handler.
package flow.frame.async;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtil {
    private static Handler mainHandler;

    private HandlerUtil() {
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
