// Stand-in for the maker's flow.frame library (not served by any registry): helper that starts the maker's statistics SDK for a host that asks for it.
package flow.frame.lib;

import android.content.Context;

public class StatisticHelper {
    private static volatile StatisticHelper instance;
    private volatile Env env;

    public static StatisticHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticHelper.class) {
                if (instance == null) {
                    instance = new StatisticHelper();
                }
            }
        }
        return instance;
    }

    /** Whether the statistics SDK has been started (by the host or by autoInit). */
    public boolean isAvailable(Context context) {
        return env != null;
    }

    public void autoInit(Env env) {
        this.env = env;
    }
}
