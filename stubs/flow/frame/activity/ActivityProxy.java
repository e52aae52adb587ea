// Stands in for flow.frame.activity.ActivityProxy of the maker's flow.frame library, which no registry serves.
package flow.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands between an activity and its parts (funs, cells, dialogs): reaches the activity, and
 * passes back presses and activity results to the parts that listen.
 */
public class ActivityProxy {

    private final Activity mActivity;
    private BackPressedInterceptor mInterceptor;
    private final List<OnBackPressedListener> mBackListeners = new ArrayList<>();
    private final List<OnActivityResultListener> mResultListeners = new ArrayList<>();

    public ActivityProxy(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public Resources getResources() {
        return mActivity.getResources();
    }

    public Intent getIntent() {
        return mActivity.getIntent();
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    public void finish() {
        mActivity.finish();
    }

    public void close() {
        finish();
    }

    public void setBackPressedInterceptor(BackPressedInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public void addBackPressedListener(OnBackPressedListener listener) {
        mBackListeners.add(listener);
    }

    public void addActivityResultListener(OnActivityResultListener listener) {
        mResultListeners.add(listener);
    }

    /** True when the interceptor or a listener consumed the back press. */
    public boolean dispatchBackPressed() {
        if (mInterceptor != null && mInterceptor.onBackPressed()) {
            return true;
        }
        for (int i = mBackListeners.size() - 1; i >= 0; i--) {
            if (mBackListeners.get(i).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (OnActivityResultListener listener : new ArrayList<>(mResultListeners)) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }
}
