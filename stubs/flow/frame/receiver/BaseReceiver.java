// Stands in for flow.frame.receiver.BaseReceiver of the maker's flow.frame library, which no registry serves.
package flow.frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Base of the frame's receivers; a subclass handles the broadcast after calling super. */
public class BaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
