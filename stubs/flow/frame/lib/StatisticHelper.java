// Stands in for flow.frame.lib.StatisticHelper (the statistics SDK's initialiser) of the maker's flow.frame library, which no registry serves.
package flow.frame.lib;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

/** Initialises the statistics SDK (com.cs.statistic) with the host's product id and channel. */
public class StatisticHelper {

    private final Context mContext;

    private StatisticHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static StatisticHelper getInstance(Context context) {
        return new StatisticHelper(context);
    }

    /** True when the statistics SDK is on the class path. */
    public boolean isAvailable(Context context) {
        try {
            Class.forName("com.cs.statistic.StatisticsManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void autoInit(Env env) {
        StatisticsManager.initBasicInfo(mContext.getPackageName(), env.getChannel());
    }
}
