// Stand-in for the maker's flow.frame library (not served by any registry): one part (function) of a FunActivity, with the activity's life cycle.
package flow.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ActivityFun {
    private FunActivity host;
    private ActivityProxy proxy;

    void attach(FunActivity host, ActivityProxy proxy) {
        this.host = host;
        this.proxy = proxy;
    }

    public ActivityProxy getProxy() {
        return proxy;
    }

    public Activity getActivity() {
        return host;
    }

    public ActivityProxy getHost() {
        return proxy;
    }

    public Context getContext() {
        return host;
    }

    /** The first part of the same activity that is a T. */
    public <T> T getFun(Class<T> cls) {
        return host.getFun(cls);
    }

    public void setContentView(int layout) {
        host.setContentView(layout);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) host.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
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

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
