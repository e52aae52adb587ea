// Stand-in for the maker's flow.frame library (not served by any registry): what the parts of a screen may do with their activity.
package flow.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class ActivityProxy {
    private final Activity activity;
    private final List<OnBackPressedListener> backListeners = new ArrayList<>();
    private final List<Runnable> destroyListeners = new ArrayList<>();
    private final List<OnActivityResultListener> resultListeners = new ArrayList<>();
    private BackPressedInterceptor interceptor;

    public ActivityProxy(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public Intent getIntent() {
        return activity.getIntent();
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void finish() {
        activity.finish();
    }

    public void close() {
        activity.finish();
    }

    public boolean isFinishing() {
        return activity.isFinishing();
    }

    public void addBackPressedListener(OnBackPressedListener listener) {
        backListeners.add(listener);
    }

    public void setBackPressedInterceptor(BackPressedInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void addActivityResultListener(OnActivityResultListener listener) {
        resultListeners.add(listener);
    }

    /** True when a listener handled the result. */
    boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (OnActivityResultListener listener : new ArrayList<>(resultListeners)) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    /** Runs when the activity is destroyed. */
    public void addOnDestroyListener(Runnable r) {
        destroyListeners.add(r);
    }

    /** True when the back press is consumed (the activity stays). */
    boolean dispatchBackPressed() {
        if (interceptor != null && !interceptor.onBackPressed()) {
            return true;
        }
        for (int i = backListeners.size() - 1; i >= 0; i--) {
            if (backListeners.get(i).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    void dispatchDestroy() {
        for (Runnable r : new ArrayList<>(destroyListeners)) {
            r.run();
        }
        destroyListeners.clear();
    }
}
