// Stand-in for the maker's flow.frame library (not served by any registry): sends broadcasts inside the app (across its processes unless local).
package flow.frame.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastSender {
    private final Context context;
    private final boolean local;

    private BroadcastSender(Context context, boolean local) {
        this.context = context.getApplicationContext();
        this.local = local;
    }

    public static BroadcastSender getInstance(Context context, boolean local) {
        return new BroadcastSender(context, local);
    }

    public void send(Intent intent) {
        if (local) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
