// Stand-in for the maker's flow.frame library (not served by any registry): a broadcast receiver for a fixed set of actions that registers itself.
package flow.frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BaseReceiver extends BroadcastReceiver {
    protected final String tag;
    private final String[] actions;
    private Context registeredContext;

    public BaseReceiver(String tag, String... actions) {
        this.tag = tag;
        this.actions = actions;
    }

    public BaseReceiver register(Context context) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        registeredContext = context.getApplicationContext();
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registeredContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registeredContext.registerReceiver(this, filter);
        }
        return this;
    }

    public void unregister() {
        if (registeredContext != null) {
            registeredContext.unregisterReceiver(this);
            registeredContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "onReceive: " + (intent != null ? intent.getAction() : null));
    }
}
