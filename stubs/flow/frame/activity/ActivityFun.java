// Stands in for flow.frame.activity.ActivityFun of the maker's flow.frame library, which no registry serves.
package flow.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.List;

/**
 * One part of a {@link FunActivity}: follows the activity's lifecycle and reaches the other
 * parts by the type they implement.
 */
public class ActivityFun {

    private ActivityProxy mHost;
    private List<? extends ActivityFun> mSiblings;

    void attach(ActivityProxy host, List<? extends ActivityFun> siblings) {
        mHost = host;
        mSiblings = siblings;
    }

    public ActivityProxy getHost() {
        return mHost;
    }

    public Activity getActivity() {
        return mHost.getActivity();
    }

    public Context getContext() {
        return mHost.getContext();
    }

    public Resources getResources() {
        return mHost.getResources();
    }

    /** The part of the activity that implements the type (this one included), or null. */
    public <T> T getFun(Class<T> type) {
        if (mSiblings != null) {
            for (ActivityFun fun : mSiblings) {
                if (type.isInstance(fun)) {
                    return type.cast(fun);
                }
            }
        }
        return null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
