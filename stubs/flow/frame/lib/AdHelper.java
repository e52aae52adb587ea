// Stands in for flow.frame.lib.AdHelper (the ad SDK's initialiser); a plain stand-in that keeps its settings of the maker's flow.frame library, which no registry serves.
package flow.frame.lib;

import android.content.Context;

/** Initialises the ad SDK for the host: keeps the test-server switch and the host's Env. */
public class AdHelper {

    private static final AdHelper INSTANCE = new AdHelper();

    private boolean mTestServer;
    private Env mEnv;

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setTestServer(boolean testServer) {
        mTestServer = testServer;
    }

    public synchronized void autoInit(Context context, Env env) {
        mEnv = env;
    }
}
