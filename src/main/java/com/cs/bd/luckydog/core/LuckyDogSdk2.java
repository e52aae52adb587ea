/*
 * Gives host code a process-wide singleton that reaches LuckyDogService through an AIDL binder
 * rather than calling it in-process. getInstance resolves the Application once, setup or prepare
 * binds and starts the service, and the ServiceConnection callback stores the binder proxy in a
 * volatile field. Every query method copies that field into a local before using it. Until the
 * connection arrives, launchEvent reports a failed result and the other queries pass null data to
 * their JSON parsers. Call setup first so the service receives the host's params.
 */
package com.cs.bd.luckydog.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.luckydog.core.helper.ActivityLifeReceiver;
import com.cs.bd.luckydog.core.helper.launch.LaunchResult;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.http.bean.RedeemRecord;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;
import com.cs.bd.luckydog.core.service.ILuckyDogService;
import com.cs.bd.luckydog.core.service.LuckyDogService;
import com.cs.bd.luckydog.core.util.ActivityLifeHelper;
import com.cs.bd.luckydog.core.util.CommonUtils;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.util.ContextUtils;
import flow.frame.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * <pre>
 * :Description: 改用Service进程通信方式提供的SDK外层Api
 * </pre>
 */
public class LuckyDogSdk2 {
    private static final String TAG = "LuckyDogSdk";
    private static volatile LuckyDogSdk2 instance;
    final Context context;
    final Application application;
    private volatile ActivityLifeHelper activityHelper;
    private volatile ILuckyDogService service;
    /**
     * Binding is asynchronous, so service stays null until onServiceConnected runs; clearing it on
     * disconnect makes the next prepareService call bind again.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            SdkLogger.debug(TAG, "onServiceConnected: ");
            LuckyDogSdk2.this.service = ILuckyDogService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            SdkLogger.debug(TAG, "onServiceDisconnected: ");
            LuckyDogSdk2.this.service = null;
        }
    };


    /**
     * Uses double-checked locking on the volatile instance, so only the first call looks up the
     * Application, and the context argument is ignored once the instance exists. It throws
     * IllegalStateException when the base context's application context is not an Application.
     */
    public static LuckyDogSdk2 getInstance(Context context) {
        if (instance == null) {
            synchronized (LuckyDogSdk2.class) {
                if (instance == null) {
                    Context applicationContext = context.getApplicationContext();
                    Context baseContext = ContextUtils.getBase(applicationContext);
                    Application app = null;
                    if (baseContext != null) {
                        Context base = baseContext.getApplicationContext();
                        if (base instanceof Application) {
                            app = (Application) base;
                        }
                    }
                    if (app == null) {
                        throw new IllegalStateException("Unable to get Application from " + applicationContext);
                    }
                    //防止Dpi造成的不等比缩放，需继承给子进程
                    DrawUtils.resetDensity(applicationContext);
                    instance = new LuckyDogSdk2(app, applicationContext);
                }
            }
        }
        return instance;
    }

    private LuckyDogSdk2(Application application, Context context) {
        this.application = application;
        this.context = context;
    }

    /**
     * Binds only while no binder proxy is held, but starts the service on every call, passing
     * type, params and possibility. A failed bind is logged and does not stop the start call. With
     * null params it uses the setup params held by LuckyDogSdk.
     */
    private void prepareService(int type, @Nullable SdkParams params, @Nullable SlotPossibility possibility) {
        params = params != null ? params : LuckyDogSdk.getInstance().getSetupParams();
        if (service == null) {
            Intent intent = LuckyDogService.createIntent(context, type, params, null);
            try {
                application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                SdkLogger.debugThrowable(TAG, "prepareService: ", throwable);
            }
        }
        LuckyDogService.start(context, type, params, possibility);
    }

    /**
     * Synchronized so that two concurrent calls cannot both see activityHelper as null and
     * register twice.
     */
    public synchronized void setup(@NonNull SdkParams params) {
        SdkLogger.setDebug(params.isLogEnable());
        SdkLogger.debug(TAG, "setup: 初始化参数：", params);
        prepareService(0, params, null);
        // The Activity listener is registered only in the process whose name equals the package
        // name, and at most once per instance; other processes of the app skip this step.
        String part = CommonUtils.getCurrentProcessName(context);
        String host = context.getPackageName();
        if (activityHelper == null
                && host != null && host.equals(part)) {
            SdkLogger.debug(TAG, "setup: 主进程注册Activity监听");
            activityHelper = ActivityLifeReceiver.register(application, true);
        }
    }

    /**
     * Returns false, and calls prepare to bind and start the service, when no binder is held, the
     * remote call throws, or the service reports it is not set up. Polling this method therefore
     * keeps retrying the connection.
     */
    public boolean isSetup() {
        ILuckyDogService service = this.service;
        boolean ret = false;
        if (service != null) {
            try {
                ret = service.isSetup();
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "isSetup: ", e);
            }
        }
        if (!ret) {
            prepare();
        }
        return ret;
    }

    /**
     * The service is read before isSetup runs, so a connection made during that call is seen only
     * on the next call. Any remote exception is logged and yields false.
     */
    public boolean isReady() {
        ILuckyDogService service = this.service;
        boolean ret = false;
        try {
            if (isSetup()) {
                if (service != null) {
                    ret = service.isReady();
                }
            }
        } catch (Throwable e) {
            SdkLogger.debugThrowable(TAG, "isReady: ", e);
        }
        return ret;
    }

    public void prepare() {
        prepareService(0, null, null);
    }

    /**
     * A remote failure is logged and rethrown to the caller. With no connection the remote call is
     * skipped and CreditInfo.fromJson receives null.
     */
    public @NonNull
    CreditInfo getCredits() throws Exception {
        ILuckyDogService service = this.service;
        String data = null;
        if (service != null) {
            try {
                data = service.getCredits();
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "getCreditsSync: ", e);
                throw e;
            }
        }
        return CreditInfo.fromJson(data);
    }

    /**
     * Remote exceptions do not propagate. A remote exception, a null reply or no connection, and
     * JSON that LaunchResult cannot parse each become a LaunchResult holding resultEvent and a
     * message.
     */
    public LaunchResult launchEvent(int resultEvent) {
        ILuckyDogService service = this.service;
        String data = null;
        if (service != null) {
            try {
                data = service.launchEvent(resultEvent);
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "launchEvent: ", e);
                return new LaunchResult(resultEvent, "Something goes wrong while requiring data via AIDL", null);
            }
        }
        if (data == null) {
            return new LaunchResult(resultEvent, "LuckyDogSdk has not been setup", null);
        }
        LaunchResult result = LaunchResult.fromJson(data);
        if (result == null) {
            return new LaunchResult(resultEvent, "Unable to retrieve instance from json", null);
        }
        return result;
    }

    public @NonNull
    List<GoodsItem> getGoods(int tab) throws Exception {
        // The anonymous TypeToken subclass keeps the generic List<GoodsItem> type so Gson builds
        // GoodsItem elements instead of untyped maps.
        Type listType = new com.google.gson.reflect.TypeToken<List<GoodsItem>>() {
        }.getType();
        ILuckyDogService service = this.service;
        String goods = null;
        if (service != null) {
            try {
                goods = service.getGoods(tab);
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "getGoodsSync: ", e);
                throw e;
            }
        }
        return JsonUtil.fromJson(goods, listType);
    }

    /**
     * The params parcel is sent over AIDL and the JSON reply is parsed by RedeemResult.fromJson; a
     * remote failure is logged and rethrown.
     */
    public @NonNull
    RedeemResult redeem(RedeemParamsParcel params) throws Exception {
        ILuckyDogService service = this.service;
        String value = null;
        if (service != null) {
            try {
                value = service.redeem(params);
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "onRedeemSync: ", e);
                throw e;
            }
        }
        return RedeemResult.fromJson(value);
    }

    public @NonNull
    List<RedeemRecord> getRedeemRecords() throws Exception {
        // Same TypeToken approach as getGoods, here for RedeemRecord elements.
        Type listType = new com.google.gson.reflect.TypeToken<List<RedeemRecord>>() {
        }.getType();
        ILuckyDogService service = this.service;
        String goods = null;
        if (service != null) {
            try {
                goods = service.getRedeemRecords();
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "getRedeemRecordSync: ", e);
                throw e;
            }
        }
        return JsonUtil.fromJson(goods, listType);
    }
}
