// Stand-in for the maker's library class com.cs.bd.receiver.BootBroadcastReceiver (no registry serves it):
// the base of the app's broadcast receivers; the app registers it itself and handles onReceive.
package com.cs.bd.receiver;

import android.content.BroadcastReceiver;

public abstract class BootBroadcastReceiver extends BroadcastReceiver {
}
