// Stands in for flow.frame.util.ToastUtils of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import android.content.Context;
import android.widget.Toast;

/** Shows a short toast of a string resource. */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast show(Context context, int resId) {
        return ToastUtil.show(context, context.getText(resId));
    }
}
