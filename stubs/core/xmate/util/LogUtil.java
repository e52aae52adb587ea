// Stands in for core.xmate.util.LogUtil of the maker's xmate library, which no registry serves.
package core.xmate.util;

/** The library's debug-log switch. */
public final class LogUtil {

    private static boolean sDebug;

    private LogUtil() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
