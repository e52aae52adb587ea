// Stands in for flow.frame.receiver.BroadcastSender of the maker's flow.frame library, which no registry serves.
package flow.frame.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/** Sends broadcasts app-locally (LocalBroadcastManager) or system-wide. */
public class BroadcastSender {

    private final Context mContext;
    private final boolean mLocal;

    private BroadcastSender(Context context, boolean local) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocal = local;
    }

    public static BroadcastSender getInstance(Context context, boolean local) {
        return new BroadcastSender(context, local);
    }

    public void send(Intent intent) {
        if (mLocal) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            mContext.sendBroadcast(intent);
        }
    }
}
