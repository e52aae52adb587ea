// Stand-in for the maker's xmate library (core.xmate, not served by any registry): its log switch.
package core.xmate.util;

public final class LogUtil {
    private static volatile boolean debug;

    private LogUtil() {
    }

    public static void setDebug(boolean d) {
        debug = d;
    }

    public static boolean isDebug() {
        return debug;
    }
}
