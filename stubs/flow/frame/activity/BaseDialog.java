// Stands in for flow.frame.activity.BaseDialog of the maker's flow.frame library, which no registry serves.
package flow.frame.activity;

import android.app.Dialog;
import android.support.annotation.NonNull;

/** A dialog on the activity behind an {@link ActivityProxy}. */
public class BaseDialog extends Dialog {

    protected final ActivityProxy activityProxy;
    protected final ActivityProxy proxy;

    public BaseDialog(@NonNull ActivityProxy proxy, int themeResId) {
        super(proxy.getActivity(), themeResId);
        this.activityProxy = proxy;
        this.proxy = proxy;
    }
}
