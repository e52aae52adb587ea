/*
 * Holds the SDK's setup values as a Gson bean that also implements Env, so one object serves as
 * both configuration and environment source. Setters return this for chaining, and fromJson
 * rebuilds an instance from JSON. Each field has an explicit SerializedName, so its JSON key stays
 * fixed even if the Java field is renamed. The plugin, upload and chest-animation values have no
 * setter in this class and can be filled through fromJson.
 */
package com.cs.bd.luckydog.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cs.bd.luckydog.core.util.SdkLogger;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;
import flow.frame.util.JsonUtil;
import flow.frame.lib.Env;

/**
 * 参数
 */

public class SdkParams extends BaseBean implements Env {

    @SerializedName("mApiKey")
    private String mApiKey;
    @SerializedName("mApiSecret")
    private String mApiSecret;

    @SerializedName("mCid")
    private String mCid;
    @SerializedName("mChannel")
    private String mChannel;
    @SerializedName("mDataChannel")
    private String mDataChannel;

    @SerializedName("m105StatisticsProductId")
    private int m105StatisticsProductId;

    @SerializedName("mBuyChannel")
    private String mBuyChannel;
    @SerializedName("mInstallTimestamp")
    private long mInstallTimestamp;

    /**
     * Boxed so that an unset value stays null and getUserFrom can report that nothing was given,
     * unlike the int and boolean fields, which default to 0 and false.
     */
    @SerializedName("mUserFrom")
    private Integer mUserFrom;

    @SerializedName("mTestServer")
    private boolean mTestServer;

    @SerializedName("mLogEnable")
    private boolean mLogEnable;

    @SerializedName("mIsBubbleDragon")
    private boolean mIsBubbleDragon;

    @SerializedName("mPluginPackage")
    private String mPluginPackage;
    @SerializedName("mPluginVersion")
    private int mPluginVersion;
    @SerializedName("mApiKeyForUpload")
    private String mApiKeyForUpload;
    @SerializedName("mApiSecretForUpload")
    private String mApiSecretForUpload;
    @SerializedName("mHelpInit")
    private boolean mHelpInit;
    @SerializedName("mDirectReward")
    private boolean mDirectReward;
    @SerializedName("mSkipChestAnimation")
    private boolean mSkipChestAnimation;

    /**
     * Returns null for null or empty input and for malformed JSON. Only JsonSyntaxException is
     * caught, so any other exception from JsonUtil reaches the caller.
     */
    @Nullable
    public static SdkParams fromJson(@Nullable String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonUtil.fromJson(json, SdkParams.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                SdkLogger.debugThrowable("Params", "from: ", e);
            }
        }
        return null;
    }


    public String getApiKey() {
        return mApiKey;
    }

    /**
     * Throws IllegalStateException on null or empty input instead of storing it; setApiSecret
     * applies the same rule, while the other setters accept any value.
     */
    public SdkParams setApiKey(String apiKey) {
        if (TextUtils.isEmpty(apiKey)) {
            throw new IllegalStateException("ApiKey 不能为空");
        }
        this.mApiKey = apiKey;
        return this;
    }

    public String getApiSecret() {
        return mApiSecret;
    }

    public SdkParams setApiSecret(String apiSecret) {
        if (TextUtils.isEmpty(apiSecret)) {
            throw new IllegalStateException("ApiSecret 不能为空");
        }
        this.mApiSecret = apiSecret;
        return this;
    }

    @Override
    public String getCID() {
        return mCid;
    }

    public SdkParams setCid(String cid) {
        this.mCid = cid;
        return this;
    }

    @Override
    public String getChannel() {
        return mChannel;
    }

    /**
     * Takes an int but stores its decimal string, so 12 becomes "12", which getChannel returns.
     */
    public SdkParams setChannel(int channel) {
        this.mChannel = String.valueOf(channel);
        return this;
    }

    @Override
    public String getDataChannel() {
        return mDataChannel;
    }

    public SdkParams setDataChannel(String dataChannel) {
        this.mDataChannel = dataChannel;
        return this;
    }

    @Override
    public int get105StatisticsProductId() {
        return m105StatisticsProductId;
    }

    /**
     * Stores into m105StatisticsProductId, which get105StatisticsProductId returns for Env.
     */
    public SdkParams setStatisticsProductId(int statisticsProductId) {
        this.m105StatisticsProductId = statisticsProductId;
        return this;
    }

    @Override
    public String getClientBuychannel() {
        return mBuyChannel;
    }


    public SdkParams setClientBuychannel(String clientBuychannel) {
        this.mBuyChannel = clientBuychannel;
        return this;
    }

    @Override
    public long getInstallTimestamp() {
        return mInstallTimestamp;
    }

    public SdkParams setInstallTimestamp(long installTimestamp) {
        this.mInstallTimestamp = installTimestamp;
        return this;
    }


    /**
     * Constant false, with no field behind it.
     */
    @Override
    public boolean isUpgradeUser() {
        return false;
    }

    @Override
    public Integer getUserFrom() {
        return mUserFrom;
    }

    public SdkParams setUserFrom(Integer userFrom) {
        this.mUserFrom = userFrom;
        return this;
    }

    @Override
    public boolean isTestServer() {
        return mTestServer;
    }

    public SdkParams setTestServer(boolean testServer) {
        this.mTestServer = testServer;
        return this;
    }

    /**
     * LuckyDogSdk2.setup reads this to switch SdkLogger debug output before anything else runs.
     */
    public boolean isLogEnable() {
        return mLogEnable;
    }

    public SdkParams setLogEnable(boolean logEnable) {
        mLogEnable = logEnable;
        return this;
    }

    @Override
    public String getPluginPackage() {
        return mPluginPackage;
    }

    /**
     * Plugin package and version have no setter here, so they are nonzero only when parsed JSON
     * supplies them.
     */
    @Override
    public int getPluginVersionCode() {
        return mPluginVersion;
    }

    public boolean isBubbleDragon() {
        return mIsBubbleDragon;
    }

    public SdkParams setBubbleDragon(boolean isBubbleDragon) {
        mIsBubbleDragon = isBubbleDragon;
        return this;
    }

    /**
     * The upload key and secret likewise have no setter and come only from parsed JSON or stay
     * null.
     */
    public String getApiKeyForUpload() {
        return mApiKeyForUpload;
    }

    public String getApiSecretForUpload() {
        return mApiSecretForUpload;
    }

    public boolean isHelpInit() {
        return mHelpInit;
    }

    public SdkParams setHelpInit(boolean helpInit) {
        mHelpInit = helpInit;
        return this;
    }

    @Override
    public boolean isPluginIntegration() {
        // True for any non-empty plugin package; a null or empty package means no plugin
        // integration.
        return !TextUtils.isEmpty(mPluginPackage);
    }

    @NonNull
    public static String getSdkName() {
        return "client_sdk";
    }

    /**
     * Whether slot awards are paid straight into the host's coins (the slot screen then shows the
     * coin icon and the score).
     */
    public boolean isDirectReward() {
        return mDirectReward;
    }

    public SdkParams setDirectReward(boolean directReward) {
        mDirectReward = directReward;
        return this;
    }

    /** Whether the slot reward dialog opens its chest at once. */
    public boolean isSkipChestAnimation() {
        // No setter exists in this class, so this is false unless fromJson sets it.
        return mSkipChestAnimation;
    }
}
