// Stand-in for the maker's flow.frame library (not served by any registry): helper that starts the maker's ad SDK for a host that asks for it.
// No ad SDK is bundled with this app, so autoInit only records the parameters.
package flow.frame.lib;

import android.content.Context;

public class AdHelper {
    private static final AdHelper INSTANCE = new AdHelper();
    private volatile boolean testServer;
    private volatile Env env;

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    public void setTestServer(boolean testServer) {
        this.testServer = testServer;
    }

    public boolean isTestServer() {
        return testServer;
    }

    public void autoInit(Context context, Env env) {
        this.env = env;
    }

    public boolean isInitialized() {
        return env != null;
    }
}
