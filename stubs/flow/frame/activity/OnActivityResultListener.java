// Stands in for flow.frame.activity.OnActivityResultListener of the maker's flow.frame library, which no registry serves.
package flow.frame.activity;

import android.content.Intent;

/** Hears activity results; true when it handled one. */
public interface OnActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
