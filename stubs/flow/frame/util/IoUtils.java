// Stands in for flow.frame.util.IoUtils of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import java.io.Closeable;
import java.io.IOException;

/** Closing without throwing. */
public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
