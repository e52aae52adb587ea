// Stands in for flow.frame.util.FrameLog of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

/** The frame's log tag and debug switch. */
public final class FrameLog {

    private static String sTag = "FlowFrame";
    private static boolean sDebug;

    private FrameLog() {
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
