// Stand-in for the maker's flow.frame library (not served by any registry): context helpers.
package flow.frame.util;

import android.content.Context;
import android.content.ContextWrapper;

public final class ContextUtils {
    private ContextUtils() {
    }

    /** The innermost base context of a chain of wrappers. */
    public static Context getBase(Context context) {
        Context ctx = context;
        while (ctx instanceof ContextWrapper && ((ContextWrapper) ctx).getBaseContext() != null) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return ctx;
    }
}
