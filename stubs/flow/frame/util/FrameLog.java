// Stand-in for the maker's flow.frame library (not served by any registry): the library's log switch.
package flow.frame.util;

import android.util.Log;

public final class FrameLog {
    private static String tag = "FrameLog";
    private static boolean debug;

    private FrameLog() {
    }

    public static void setTag(String t) {
        tag = t;
    }

    public static void setDebug(boolean d) {
        debug = d;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
