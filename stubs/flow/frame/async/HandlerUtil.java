// Stands in for flow.frame.async.HandlerUtil of the maker's flow.frame library, which no registry serves.
package flow.frame.async;

import android.os.Handler;
import android.os.Looper;

/** The main thread's handler. */
public final class HandlerUtil {

    private static volatile Handler sMain;

    private HandlerUtil() {
    }

    public static Handler getMainHandler() {
        if (sMain == null) {
            synchronized (HandlerUtil.class) {
                if (sMain == null) {
                    sMain = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMain;
    }
}
