// Stand-in for the maker's flow.frame library (not served by any registry): receives activity results; true when it handled the result.
package flow.frame.activity;

import android.content.Intent;

public interface OnActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
