/*
 * Bootstraps every process of the keyboard app: onCreate first runs common setup (class
 * preloading, a block monitor outside release builds, an RxJava error handler, the keyboard
 * helper, a version-code check), then picks a branch by process name, and finally runs initModules
 * in every process. The main branch also prepares preferences, the frame manager, the buy-channel
 * listener and a foreground service. It sets the initialized flag, which initModules and initBugly
 * read to tell the main process apart. A static instance set in the constructor supplies the
 * application context to other code, and the class also reacts to package broadcasts and
 * buy-channel readiness.
 */
package com.nordelor.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.nordelor.common.base.install.InstallHandler;
import com.nordelor.keyboard.abtest.AbTestConstants;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.base.buychannel.BuyChannelManager;
import com.nordelor.keyboard.base.receiver.BaseReceiver;
import com.nordelor.keyboard.base.receiver.PackageReceiver;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.common.util.MemPrintService;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.foreground.ForegroundService;
import com.nordelor.keyboard.frame.FrameManager;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.helper.KeyboardHelper;
import com.nordelor.keyboard.helper.KeyboardHelperImpl;
import com.nordelor.keyboard.locker.charge.ChargeLockerMgr;
import com.nordelor.keyboard.netprofit.NetProfitManager;
import com.nordelor.keyboard.notification.NotificationChannels;
import com.nordelor.keyboard.notification.core.NotificationInitializer;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.res.ResourcePackage;
import com.nordelor.keyboard.statistic.StatisticManager;
import com.nordelor.keyboard.statistics.StatisticsManager3;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.permission.PermissionRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.ClientParams;
import com.sylario.coolkeyboard.base.app.BaseApplication;
import com.sylario.coolkeyboard.base.utils.LogUtils2;
import com.lezhuan.luckykeyboard.R;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * 安卓键盘应用
 */
public class CoolKeyboardApplication extends BaseApplication implements BuyChannelManager.OnBuyChannelListener, BaseReceiver.ReceiverCallback {

    /**
     * Assigned in the constructor, so it is non-null as soon as the platform creates the
     * application object, before onCreate runs.
     */
    private static CoolKeyboardApplication instance;
    /**
     * Static so callers can reach it without the instance; it stays null until onCreate builds it.
     */
    private static KeyboardHelper keyboardManager;
    /**
     * Created at most once, and only in the main process, by initPackageReceiver.
     */
    private PackageReceiver packageReceiver;
    /**
     * Only the main process builds this manager; in other processes it stays null.
     */
    private FrameManager frameManager;
    /**
     * Set from outside through setCoolKeyboard; this class never creates it.
     */
    private CoolKeyboard coolKeyboard;

    /**
     * True only in the main process and only once initMainProcess has run; initModules runs after
     * that, so its readers see the final value.
     */
    private boolean initialized = false;

    public CoolKeyboardApplication() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes kept in secondary dex files can be loaded by
        // everything that onCreate starts.
        MultiDex.install(this);
    }

    public static KeyboardHelper getKeyboardManager() {
        return keyboardManager;
    }

    /**
     * 当App被创建的时候初始化方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any SDK setup so the classes it loads are initialized on the thread running
        // onCreate.
        preloadClasses();
        if (!DebugLog.isReleaseBuild()) {
            // The block monitor is attached only when the build is not a release build.
            com.github.moduth.blockcanary.BlockCanary.install(this, new AppMonitorContext()).start();
        }
        // Without a global handler, RxJava 2 passes errors that no subscriber can receive to the
        // thread's uncaught-exception handler, which crashes the process; here they are only
        // logged.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils2.error("RxJavaError", throwable, "occcur exception in rxjava");
            }
        });
        ActivateController.init();
        // The helper is created and initialized in every process, before the process branch, so
        // getKeyboardManager returns it wherever onCreate has finished.
        keyboardManager = new KeyboardHelperImpl(this);
        ((KeyboardHelperImpl) keyboardManager).init();
        syncKeyboardSettings();
        AppUtils.init();
        AppUtils.setContext(getApplicationContext());
        // The process name picks the branch below: main, secondary, or any other process.
        String processName = AppUtil.getProcessName(this);
        final String channel = AppUtils.getChannel(this);
        // Pre-initialization runs in all processes, before initTracking, which only the main and
        // secondary branches call.
        BuyChannelManager.getInstance().preInit();
        if (AppUtil.isMainProcess(this, processName)) {
            // The main branch also covers secondary-process work, because initMainProcess calls
            // initSecondaryProcess and initNetProfit itself.
            initMainProcess(processName, channel);
            ChargeLockerMgr.Companion.getInstance().init(this);
        } else if (AppUtil.isSecondaryProcess(this, processName)) {
            // Only the secondary process asks for the storage permission group, with
            // PermissionRequest supplying the rationale.
            AndPermission.with(this).runtime().permission(Permission.Group.STORAGE).rationale(new PermissionRequest()).start();
            initSecondaryProcess(processName, channel);
            initNetProfit();
        } else {
            // Processes that are neither main nor secondary get statistics and the ad SDK, but no
            // buy-channel tracking and no NetProfitManager.
            initStatistics(channel);
            initAdSdk(processName, channel);
        }
        // Shared module setup runs last, so the initialized flag it reads already reflects whether
        // this is the main process.
        initModules();
    }

    private void initNetProfit() {
        NetProfitManager.getInstance().init(this);
    }

    private void initModules() {
        ScreenUtil.init(this);
        // Receives true only in the main process, because initialized was set by initMainProcess
        // earlier in onCreate.
        registerPackageReceiver(initialized);
        MemPrintService.start();
        placeholder();
        // The ad SDK config enables multi-process support because this call runs in every process.
        initTTAd();
        initUmeng();
        initBugly();
        NotificationChannels.create(this);
        NotificationInitializer.init();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 主进程的初始化
     *
     * @param processName 进程名
     * @param channel     渠道
     */
    private void initMainProcess(String processName, String channel) {
        // Set before anything else here so every later step of onCreate, initModules included,
        // sees the main-process state.
        initialized = true;
        initPackageReceiver();
        initSecondaryProcess(processName, channel);
        initNetProfit();
        StoreConfig.init(getApplicationContext());
        StatisticsManager3.getInstance(getApplicationContext()).start();
        // initialize preferences
        PreferenceHelper.init(this);
        // Must run after PreferenceHelper.init and before loadSettings, so the loaded settings
        // include any defaults or migrated values written here.
        migratePreferences();
        PreferenceHelper.loadSettings(this);
        this.frameManager = new FrameManager();
        this.frameManager.init(getApplicationContext());
        // Registers this object for onReady callbacks; only the main process does so.
        BuyChannelManager.getInstance().addListener(this);
        ForegroundService.start(this);
    }

    /**
     * Loads each class by name and runs its static initializers now; any failure, such as a class
     * missing on a device, is swallowed.
     */
    private void preloadClasses() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable throwable) {
            // do nothing
        }
        try {
            Class.forName("android.app.ANRManagerProxy");
        } catch (Throwable throwable) {
            // do nothing
        }
    }

    /**
     * Compares the installed version code with the stored one. For example, stored 10 and
     * installed 11 leads to setLastVersionCodeNew(10); equal codes write nothing.
     */
    private void syncKeyboardSettings() {
        PreferenceHelper.isT9CountSynced(this);
        int nowVersionCode = AppUtils.getVersionCode(getAppContext());
        int lastVersionCode = GeneralPreferences.getInstance().getLastVersionCode();
        if (nowVersionCode != lastVersionCode) {
            GeneralPreferences.getInstance().setLastVersionCodeNew(lastVersionCode);
        }

    }

    // Write default preferences on first launch, otherwise migrate the existing ones.
    private void migratePreferences() {
        // All changes go through one editor and are written together by a single apply, which
        // writes to disk asynchronously.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor;

        // A missing KEY_FIRST_INI_UI counts as true, so a fresh install takes this branch.
        if (sp.getBoolean("KEY_FIRST_INI_UI", true)) {
            // RingInput is filled from the KEY_DEFAULT_RingInput resource, while KeyVibration
            // below is written as a literal false.
            boolean KeyVibration = getResources().getBoolean(R.bool.KEY_DEFAULT_RingInput);
            String Split0 = getResources().getString(R.string.KEY_DEFAULT_Split0);
            String ComposingLocation = getResources().getString(R.string.KEY_DEFAULT_ComposingLocation);
            boolean SwipInput = getResources().getBoolean(R.bool.KEY_DEFAULT_SWIPINPUT);
            boolean RememberDic = getResources().getBoolean(R.bool.KEY_DEFAULT_RememberDic);
            boolean AssociateWithSymbol = getResources().getBoolean(R.bool.KEY_DEFAULT_AssociateWithSymbol);
            boolean DoubleEngine = getResources().getBoolean(R.bool.KEY_DEFAULT_DoubleEngine);
            String Laught = getResources().getString(R.string.KEY_DEFAULT_Laught);
            editor = sp.edit();
            editor
                    .putBoolean("KeyVibration", false)
                    .putBoolean("ImportContacts", false)
                    .putBoolean("RingInput", KeyVibration)
                    .putString("Split0", Split0)
                    .putBoolean("SwipInput", SwipInput)
                    .putBoolean("RememberDic", RememberDic)
                    .putBoolean("AssociateWithSymbol", AssociateWithSymbol)
                    .putBoolean("DoubleEngine", DoubleEngine)
                    .putString("Laught", Laught)
                    .putString("ComposingLocation", ComposingLocation)
                    .putString("KeyboardLayoutMode", (PreferenceHelper.isDisabledFlag()) ? getResources().getString(R.string.KEY_DEFAULT_PadKeyboardMode) : getResources().getString(R.string.KEY_DEFAULT_KeyboardMode))
                    .apply();
        } else {
            // Reading and writing back KeyVibration and ImportContacts makes both explicit: a
            // stored value is kept, a missing one becomes its default.
            boolean keyVibration = sp.getBoolean("KeyVibration", getResources().getBoolean(R.bool.KEY_DEFAULT_KeyVibration));
            boolean importContacts = sp.getBoolean("ImportContacts", true);
            String composingLocation = sp.getString("ComposingLocation", "");
            editor = sp.edit();
            String portraitBackground = sp.getString("PortraitBackground", "");
            boolean isNeedMigratePortrait = false;
            // The old pad_ key is consulted only when the main key is empty. For example,
            // PortraitBackground empty and pad_PortraitBackground "x" gives PortraitBackground "x"
            // and clears the pad_ key; if both are empty, nothing is written.
            if (TextUtils.isEmpty(portraitBackground)) {
                portraitBackground = sp.getString("pad_PortraitBackground", "");
                if (!TextUtils.isEmpty(portraitBackground)) {
                    isNeedMigratePortrait = true;
                }
            }

            String landscapeBackground = sp.getString("LandscapeBackground", "");
            boolean isNeedMigrateLandscape = false;
            if (TextUtils.isEmpty(landscapeBackground)) {
                landscapeBackground = sp.getString("pad_LandscapeBackground", "");
                if (!TextUtils.isEmpty(landscapeBackground)) {
                    isNeedMigrateLandscape = true;
                }
            }

            if (TextUtils.isEmpty(composingLocation)) {
                    // A missing or empty composing location is replaced by a fixed default label.
                    editor.putString("ComposingLocation", "显示在输入框中");
            }

            editor
                    .putBoolean("KeyVibration", keyVibration)
                    .putBoolean("ImportContacts", importContacts);

            if (isNeedMigratePortrait) {
                editor.putString("PortraitBackground", portraitBackground)
                        .putString("pad_PortraitBackground", "");
            }

            if (isNeedMigrateLandscape) {
                editor.putString("LandscapeBackground", landscapeBackground)
                        .putString("pad_LandscapeBackground", "");
            }

            // An existing non-empty KeyboardLayoutMode is kept; only a missing or empty one gets
            // the default layout mode.
            if (TextUtils.isEmpty(sp.getString("KeyboardLayoutMode", ""))) {
                editor.putString("KeyboardLayoutMode", (PreferenceHelper.isDisabledFlag()) ? getResources().getString(R.string.KEY_DEFAULT_PadKeyboardMode) : getResources().getString(R.string.KEY_DEFAULT_KeyboardMode));
            }

            // Uses contains, not the value, so an existing false or true is kept; only a
            // never-written key becomes false.
            if (!sp.contains("RememberDic")) {
                editor.putBoolean("RememberDic", false);
            }

            editor.apply();
        }

    }

    /**
     * The parameter is the initialized flag, so it is true only in the main process.
     */
    private void registerPackageReceiver(boolean isMainProcess) {
        KeyboardPackageManager keyboardPackageManager = KeyboardPackageManager.getInstance();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction("action_hi_zip_download");
        filter.addAction("action_hi_zip_delete");
        // With a data scheme on the filter, only intents whose data URI uses the package scheme
        // match, and that includes the two custom actions.
        filter.addDataScheme("package");
        registerReceiver(keyboardPackageManager, filter);

        // The receiver is registered before init is called, so both happen during onCreate in
        // every process.
        keyboardPackageManager.init(this, isMainProcess);
    }

    /**
     * 获取这个类本身的静态实例化
     */
    public static CoolKeyboardApplication getInstance() {
        return instance;
    }

    /**
     * 全局获取应用程序上下文
     */
    public static Context getAppContext() {
        // Relies on the instance set in the constructor; callers get the application context
        // rather than an activity context.
        return getInstance().getApplicationContext();
    }

    /**
     * 初始化seconde进程
     */
    private void initSecondaryProcess(final String processName, final String channel) {
        initStatistics(channel);
        // Buy-channel tracking starts between statistics and the ad SDK, so initAdSdk reads
        // channel code and type after tracking has begun.
        BuyChannelManager.getInstance().initTracking();
        initAdSdk(processName, channel);
    }

    /**
     * 注册广告SDK
     */
    private void initAdSdk(final String processName, String channel) {
        // The test server is chosen only when the build is not a release build and the test-server
        // flag is also on; logging is enabled for every non-release build.
        if (!DebugLog.isReleaseBuild()) {
            if (DebugLog.isTestServer()) {
                AdSdkApi.setTestServer(true);
            }
            AdSdkApi.setEnableLog(true);
        }
        ClientParams params = new ClientParams(BuyChannelManager.getInstance().getChannelCode(), AppUtils.getInstallTime(),
                !PreferenceHelper.isT9CountSynced(getAppContext()));
        // The integer channel type is turned into a string by concatenating it with an empty
        // string.
        params.setUseFrom(BuyChannelManager.getInstance().getChannelType() + "");
        AdSdkApi.initSDK(this, processName, AppUtils.getProductId(this), "UNABLE-TO-RETRIEVE", channel, params);
    }

    private void initBugly() {
        /* 设置sdk是否自动检查app的升级信息*/
        Beta.autoCheckUpgrade = true;
        /* 设置sdk是否在wifi网络下自动下载app升级包*/
        Beta.autoDownloadOnWifi = true;
        /* 初始化Bugly*/
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(this);
        // Uses the initialized flag, so upload is enabled only in the main process.
        userStrategy.setUploadProcess(isInitialized());
        userStrategy.setAppChannel("baidu");
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, userStrategy);
    }

    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "baidu", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Passes the package name of ResourcePackage to the push agent, which uses it when looking
        // up its resources.
        mPushAgent.setResourcePackageName(ResourcePackage.class.getPackage().getName());
        // 注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // Registration reports its result asynchronously; both outcomes are only logged,
                // and nothing else depends on them.
                DebugLog.debug("Umeng", "注册成功：deviceToken：-------->  " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                DebugLog.error("Umeng", "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
    }

    /**
     * 初始化统计SDK
     */
    private void initStatistics(String channel) {
        // The channel argument is not used; every caller gets the same initialization.
        StatisticManager.getInstance().init(this);
    }

    /**
     * 初始化包的接收器
     */
    private void initPackageReceiver() {
        // The guard keeps repeated calls from creating a second receiver.
        if (packageReceiver == null) {
            packageReceiver = new PackageReceiver(getApplicationContext(), this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            // Intents without an action are dropped before the data string is read.
            return;
        }
        // Package broadcasts carry data such as "package:com.example.app"; dropping the first
        // eight characters removes "package:" and leaves "com.example.app".
        String packageName = intent.getDataString().substring(8);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // A fresh install and a replacement both reach onPackageInstalled. An ADDED broadcast
        // flagged as replacing is skipped, so an update is handled once through REPLACED; removals
        // are ignored.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) && !isReplacing) {
            InstallHandler.onPackageInstalled(context, packageName);
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            InstallHandler.onPackageInstalled(context, packageName);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            // Starting an activity from the application context, which is not an activity, needs
            // FLAG_ACTIVITY_NEW_TASK; a null intent goes on to the superclass unchanged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivity(intent);
    }

    public void setCoolKeyboard(CoolKeyboard coolKeyboard) {
        this.coolKeyboard = coolKeyboard;
    }

    public CoolKeyboard getCoolKeyboard() {
        return this.coolKeyboard;
    }

    @Override
    public void onReady(boolean buyChannelSuccess, int onReadyCounter) {
        BuyChannelManager.getInstance().getChannelCode();
        BuyChannelManager.getInstance().getChannelType();
        AbTestManager.getInstance(this).request(AbTestConstants.SCENE_ID);
    }

    /**
     * 穿山甲sdk 初始化
     */
    private void initTTAd() {
        // The builder sets the app name from the ime_name string resource, and the config is
        // passed to TTAdSdk.init with the application context.
        TTAdConfig config = new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(false)
                .appName(getString(R.string.ime_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4, 5)
                .supportMultiProcess(true)
                .build();

        TTAdSdk.init(getAppContext(), config);
    }

    /**
     * do nothing 占位符
     */
    private void placeholder() {

    }
}
