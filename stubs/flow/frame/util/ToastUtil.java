// Stands in for flow.frame.util.ToastUtil of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import android.content.Context;
import android.widget.Toast;

/** Shows a short toast and returns it, so the caller can adjust it. */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static Toast show(Context context, CharSequence msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
