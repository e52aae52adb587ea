// Stand-in for the maker's flow.frame library (not served by any registry): an activity built from parts (ActivityFun) that the subclass lists.
package flow.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FunActivity extends Activity {
    private final List<ActivityFun> funs = new ArrayList<>();
    private ActivityProxy proxy;

    public static Intent newIntent(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent createIntent(Context context, Class<? extends Activity> cls) {
        return newIntent(context, cls);
    }

    public static void launch(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /** Lists the parts of this screen, in the order they are created. */
    protected void onCreateFuns(@NonNull Activity activity, @NonNull Context context, List<ActivityFun> funs) {
    }

    public ActivityProxy getProxy() {
        return proxy;
    }

    @SuppressWarnings("unchecked")
    public <T> T getFun(Class<T> cls) {
        for (ActivityFun fun : funs) {
            if (cls.isInstance(fun)) {
                return (T) fun;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy = new ActivityProxy(this);
        onCreateFuns(this, this, funs);
        for (ActivityFun fun : funs) {
            fun.attach(this, proxy);
        }
        for (ActivityFun fun : funs) {
            fun.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityFun fun : funs) {
            fun.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityFun fun : funs) {
            fun.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (ActivityFun fun : funs) {
            fun.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (ActivityFun fun : funs) {
            fun.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (ActivityFun fun : funs) {
            fun.onDestroy();
        }
        proxy.dispatchDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (proxy.dispatchActivityResult(requestCode, resultCode, data)) {
            return;
        }
        for (ActivityFun fun : funs) {
            if (fun.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!proxy.dispatchBackPressed()) {
            super.onBackPressed();
        }
    }
}
