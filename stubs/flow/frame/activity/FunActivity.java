// Stands in for flow.frame.activity.FunActivity of the maker's flow.frame library, which no registry serves.
package flow.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An activity made of parts ({@link ActivityFun}): a subclass lists them in onCreateFuns (or
 * onCreateFun); each follows the activity's lifecycle in the listed order. Back presses and
 * results go to the parts through the {@link ActivityProxy} first.
 */
public class FunActivity extends FragmentActivity {

    private ActivityProxy mProxy;
    private final List<ActivityFun> mFuns = new ArrayList<>();

    public static Intent createIntent(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent newIntent(Context context, Class<? extends Activity> cls) {
        return createIntent(context, cls);
    }

    /** Starts the activity; false when no activity answers the intent. */
    public static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean launch(Context context, Intent intent) {
        return start(context, intent);
    }

    public static boolean startActivity(Context context, Intent intent) {
        return start(context, intent);
    }


    protected void onCreateFuns(@NonNull Activity activity, @NonNull Context context, List<ActivityFun> funs) {
        onCreateFun(activity, context, funs);
    }

    protected void onCreateFun(@NonNull Activity activity, @NonNull Context context, List<ActivityFun> funs) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProxy = new ActivityProxy(this);
        onCreateFuns(this, this, mFuns);
        List<ActivityFun> funs = Collections.unmodifiableList(mFuns);
        for (ActivityFun fun : mFuns) {
            fun.attach(mProxy, funs);
        }
        for (ActivityFun fun : mFuns) {
            fun.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        for (ActivityFun fun : mFuns) {
            fun.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityFun fun : mFuns) {
            fun.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityFun fun : mFuns) {
            fun.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (ActivityFun fun : mFuns) {
            fun.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (ActivityFun fun : mFuns) {
            fun.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (ActivityFun fun : mFuns) {
            fun.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mProxy == null || !mProxy.dispatchBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mProxy != null) {
            mProxy.dispatchActivityResult(requestCode, resultCode, data);
        }
    }
}
