package com.nordelor.keyboard.base.buychannel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordelor.keyboard.common.util.AppUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The buy channel of this install: how the user came to the app. A user that came through a
 * campaign (a bought install) has the campaign as channel id; any other user is organic and has
 * the build's channel. The result is kept in the app's preferences and listeners are told once
 * it is known.
 */
public class BuyChannelManager {

    /** Channel type of an organic user. */
    public static final int TYPE_ORGANIC = 1;
    /** Channel type of a user from a campaign. */
    public static final int TYPE_BUY = 2;

    private static final String PREFS = "buy_channel";
    private static final String KEY_RESOLVED = "resolved";
    private static final String KEY_CAMPAIGN = "campaign";

    private static BuyChannelManager instance;

    private final CopyOnWriteArrayList<OnBuyChannelListener> listeners = new CopyOnWriteArrayList<>();
    private boolean resolved;
    private String campaign;
    private int readyCounter;

    public interface OnBuyChannelListener {
        void onReady(boolean buyChannelSuccess, int onReadyCounter);
    }

    public static synchronized BuyChannelManager getInstance() {
        if (instance == null) {
            instance = new BuyChannelManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = AppUtils.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads what an earlier start found out. */
    public synchronized void preInit() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            resolved = prefs.getBoolean(KEY_RESOLVED, false);
            campaign = prefs.getString(KEY_CAMPAIGN, null);
        }
    }

    public void addListener(OnBuyChannelListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            if (resolved) {
                listener.onReady(true, readyCounter);
            }
        }
    }

    /**
     * Works out the channel: the campaign given in the install referrer that the app saved
     * (none means organic), then tells the listeners.
     */
    public void initTracking() {
        SharedPreferences prefs = prefs();
        synchronized (this) {
            if (prefs != null) {
                campaign = prefs.getString(KEY_CAMPAIGN, null);
                prefs.edit().putBoolean(KEY_RESOLVED, true).apply();
            }
            resolved = true;
            readyCounter++;
        }
        for (OnBuyChannelListener listener : listeners) {
            listener.onReady(prefs != null, readyCounter);
        }
    }

    /** Starts attribution once the user granted the phone permissions. */
    public void initAppsFlyer() {
        initTracking();
    }

    public boolean hasBuyChannel() {
        return resolved;
    }

    public boolean isBuyUser() {
        return !TextUtils.isEmpty(campaign);
    }

    public Integer getChannelType() {
        return isBuyUser() ? TYPE_BUY : TYPE_ORGANIC;
    }

    /** The campaign of a bought install, or the build's channel for an organic one. */
    public String getChannelId() {
        if (isBuyUser()) {
            return campaign;
        }
        Context context = AppUtils.getContext();
        return context == null ? "" : AppUtils.getChannel(context);
    }

    public String getChannelCode() {
        return getChannelId();
    }
}
