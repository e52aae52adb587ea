// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: the context a load runs in: the application's, with the activity that shows the ads.
package com.cs.bd.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class SdkAdContext extends ContextWrapper {
    private final Activity activity;

    public SdkAdContext(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    public Activity getActivity() { return activity; }

    public boolean needPassActivity2FbNativeAd() {
        return false;
    }
}
