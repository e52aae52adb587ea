// Stands in for com.cs.statistic.StatisticsManager, the maker's statistics SDK, which no registry serves:
// a plain stand-in that keeps in memory (and logs) what it is given.
package com.cs.statistic;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps each upload as one text record, in order; nothing leaves the device. */
public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static StatisticsManager sInstance;
    private static String sProductPackage;
    private static String sChannel;

    private final Context mContext;
    private final List<String> mRecords = new ArrayList<>();
    private boolean mLog;
    private boolean mDebugMode;
    private boolean mJobSchedulerEnabled;

    private StatisticsManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager(context);
        }
        return sInstance;
    }

    public static synchronized void initBasicInfo(String productPackage, String channel) {
        sProductPackage = productPackage;
        sChannel = channel;
    }

    /** Page-start statistics of the given activities; the stand-in records nothing for them. */
    public static void enableApplicationStateStatistic(Application application, Object config, Class[] activities) {
    }

    public static String getGoogleAdID(Context context) {
        return "";
    }

    public static String getUserId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public void enableLog(boolean enable) {
        mLog = enable;
    }

    public void setDebugMode() {
        mDebugMode = true;
    }

    public void setJobSchedulerEnable(boolean enable) {
        mJobSchedulerEnabled = enable;
    }

    public void upLoadStaticData(String data) {
        keep(data);
    }

    public void uploadStaticData(int statisticId, int functionId, String data) {
        keep(statisticId + "||" + functionId + "||" + data);
    }

    public void uploadStaticData(int statisticId, int functionId, String time, String data) {
        keep(statisticId + "||" + functionId + "||" + time + "||" + data);
    }

    public void upLoadBasicInfoStaticData(String productId, String channel, boolean isPay, boolean hasGoogleAccount,
            String userType, boolean isNewUser, int versionCode, String versionName, String appName) {
        keep("basic||" + productId + "||" + channel + "||" + isPay + "||" + hasGoogleAccount + "||" + userType
                + "||" + isNewUser + "||" + versionCode + "||" + versionName + "||" + appName);
    }

    /** What was uploaded so far, oldest first. */
    public synchronized List<String> getRecords() {
        return Collections.unmodifiableList(new ArrayList<>(mRecords));
    }

    private synchronized void keep(String record) {
        mRecords.add(record);
        if (mLog || mDebugMode) {
            Log.d(TAG, record);
        }
    }
}
