// Stands in for flow.frame.util.ContextUtils of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import android.content.Context;
import android.content.ContextWrapper;

/** The innermost base context of a context wrapper. */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static Context getBase(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper && ((ContextWrapper) current).getBaseContext() != null) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        return current;
    }
}
