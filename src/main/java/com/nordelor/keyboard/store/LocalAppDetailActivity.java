/*
 * Hosts the store and plugin pages: a ShopFragmentNavigator shows the page chosen by the launching
 * intent's shop type. The activity also owns the title bar, the settings banner ad container and
 * the store statistics. handleIntent runs from onCreate and again from onNewIntent, recording an
 * entrance code that reportStoreQuit later sends together with the time since startTime. Back
 * presses and the title bar's back icon try to pop a page before closing, onStart and onStop pair
 * the home-key and banner-closed receivers, and onDestroy releases store managers and views.
 */
package com.nordelor.keyboard.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.setting_banner.SettingBannerAdManager;
import com.nordelor.keyboard.base.DensityUtils;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.common.util.WindowFlagUtil;
import com.nordelor.keyboard.gif.GlideHelper;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.shop.KeyToneManager;
import com.nordelor.keyboard.shop.ShopFragmentNavigator;
import com.nordelor.keyboard.shop.custombackground.CustomBackgroundHomeFragment;
import com.nordelor.keyboard.shop.sticker.FontSettingFragment;
import com.nordelor.keyboard.shop.sticker.KeyToneFragment;
import com.nordelor.keyboard.shop.sticker.PluginFragment;
import com.nordelor.keyboard.shop.sticker.PluginHomeFragment;
import com.nordelor.keyboard.shop.sticker.PluginLocalFragment;
import com.nordelor.keyboard.shop.sticker.ShopCallback;
import com.nordelor.keyboard.shop.sticker.StickerShopFragment;
import com.nordelor.keyboard.shop.sticker.ThemeDetailFragment;
import com.nordelor.keyboard.shop.sticker.ThemeShopFragment;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.util.ClickThrottle;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StickerInfoBean;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.storeplugin.imageload.ImageLoaderManager;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.theme.ThemeLayout;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalAppDetailActivity extends LocalAppDetailBaseActivity implements
        View.OnClickListener, ShopCallback, PluginTitleBar.BackListener {

    private ShopFragmentNavigator shopController;
    private PluginTitleBar titleBar;
    private ViewGroup bannerContainer; //横幅广告容器
    /**
     * Clears and hides the banner when the ad manager announces it was closed; it is registered in
     * onStart and unregistered in onStop.
     */
    private BroadcastReceiver bannerClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_setting_banner_ad_closed".equals(intent.getAction())) {
                bannerContainer.removeAllViews();
                bannerContainer.setVisibility(View.GONE);
            }
        }
    };
    private Object theme;
    /**
     * Read from the "entrances_id" extra and passed to the code page and to the g001 report.
     */
    private int entranceId = 0;
    private final String FROM_THEME_KEY = "from_theme";
    public static final boolean isNotProduction = !DebugLog.isProduction();
    /**
     * Public flag that onDestroy clears.
     */
    public static AtomicBoolean sActive = new AtomicBoolean(false);

    /**
     * Extra key for the int shop type that handleIntent switches on.
     */
    public static String EXTRA_SHOP_TYPE = "shoptype";
    /**
     * An intent with this action is treated as shop type 7, whatever its extra says.
     */
    private static String LOCAL_FRAGMENT_ACTION = "com.nordelor.keyboard.store.LocalFragmentActivity";

    /**
     * Start of the visit measured by reportStoreQuit; set at the end of onCreate and by
     * resetStartTime.
     */
    private long startTime = 0;
    /**
     * reportQuitBack and reportQuitHome parse this with Integer.valueOf, so it must hold an
     * integer string; the default "-1" parses to -1.
     */
    private String sourceCode = "-1";
    /**
     * Set by handleIntent for each shop type and parsed as an int by reportStoreQuit; types 13,
     * 30, 101, 102 and 103 leave the previous value.
     */
    private String entranceCode = "-1";

    private ClickThrottle clickThrottle = new ClickThrottle(500);

    /**
     * Starts this activity with the shop type extra that handleIntent reads.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, LocalAppDetailActivity.class);
        intent.putExtra(EXTRA_SHOP_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        WindowFlagUtil.applyWindowFlags(this);
        ScreenUtil.initScreen(this);
        shopController = getShopController();
        // A restored instance clears the navigator's pages, so the page is rebuilt from the intent
        // further down instead of being kept from before.
        if (savedInstanceState != null) {
            shopController.clearFragments();
        }
        FileUtil.makeDirs(SoundStorePaths.Dirs.STORE_DIR);
        setContentView(R.layout.plugin_content_frame);
        // initTitleBar and the banner lookup use findViewById, so both must come after
        // setContentView.
        initTitleBar();
        bannerContainer = (ViewGroup) findViewById(R.id.setting_banner_ad_container);
        SettingBannerAdManager.getInstance().requestAd(this);

        handleIntent("oncreate");

        ThemeLayout.resetMetrics();

        LayoutModeManager.loadLayoutMode(this.getApplicationContext());

        // The store visit is timed from here for reportStoreQuit.
        startTime = System.currentTimeMillis();

    }


    @Override
    public void onBackPressed() {
        // Pops the top store page first; the activity closes only when there is nothing left to
        // pop.
        if (shopController.popFragment()) {
            return;
        }
        super.onBackPressed();
    }

    public void initTitleBar() {
        if (titleBar == null) {
            titleBar = (PluginTitleBar) findViewById(R.id.home_title_bar);
            titleBar.setBackListener(this);
        }
    }

    private void handleIntent(String from) {
        Intent intent = getIntent();
        // With no intent there is no page to show, so the activity closes.
        if (intent == null) {
            finish();
            return;
        }
        entranceId = intent.getIntExtra("entrances_id", 0);

        int shopType = intent.getIntExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, -1);
        // The LOCAL_FRAGMENT_ACTION action overrides the extra and forces shop type 7.
        boolean gotoPersPsdPage = TextUtils.equals(intent.getAction(), LOCAL_FRAGMENT_ACTION);
        if (gotoPersPsdPage) {
            shopType = 7;
        }

        // Each case picks the page and, for most types, the entrance code that reportStoreQuit
        // later sends; for example, launch(context, 6) sets entrance code "2" and calls
        // showPageTwo. Unknown types, including the -1 used when the extra is missing, fall to the
        // default branch, which opens a theme detail page or the main page from the intent.
        switch (shopType) {
        /**
         * 首页
         */
            case 0:
                entranceCode = "1";
                shopController.showMainPage();
                break;

            case 1:
                entranceCode = "6";
                shopController.showCodePage(entranceId);
                break;

            case 6:
                entranceCode = "2";
                shopController.showPageTwo();
                break;

            case 7: {
                entranceCode ="6";
                shopController.showPageSix(true);
            }
            break;

        case 8: {
            entranceCode = "5";
            shopController.showPageFive();
        }
        break;

        case 9:{
            entranceCode = "1";
            int appId = intent.getIntExtra("message_center_appid", 0);
            shopController.showPageByTag("", appId, false);
            break;
        }

        /**
         * 根据通知id显示对应的页面
         */
            case 3: {
                entranceCode = "1";
                int adId = intent.getIntExtra("message_center_appid", 0);
                shopController.showPageByIndex(adId, true);
            }
            break;

        /**
         * 主题详情
         */
            case 100: {
                entranceCode = "1";
                AppInfoBean appInfo = (AppInfoBean) intent
                        .getSerializableExtra("theme_detail_app_info_bean_key");
                int itemPosition = intent
                        .getIntExtra("theme_detail_item_position",
                                -1);
                shopController.showAppPage(appInfo, itemPosition);
            }
            break;

            case 11:{
                entranceCode = "3";
                shopController.showBackgroundPage(true);
            }
                break;

            case 13:
                shopController.showPageNine();
                break;
            case 30:
                shopController.showDetailPage("com.coolkeyboard.theme.ztclownfish", true);
                break;
            case 101: {
                shopController.showStorePage(null, true, 1);
            }break;
            case 102: {
                StickerInfoBean stickerInfoBean = (StickerInfoBean) getIntent().getSerializableExtra("extra_sticker_detail_info_bean");
                shopController.showStickerDetail(stickerInfoBean, true);
            }break;
            case 103:
                shopController.showPageNineWith(true);
                break;
            default:
                entranceCode = "1";
                applyIntentTheme(intent);
                break;
        }

        // Every intent handled past the null check is reported as g001, with the shop type and
        // whether it came from onCreate or onNewIntent.
        StatisticsReporter.report("g001", "-1", entranceId, "-1", String.valueOf(shopType), from);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent and applyIntentTheme read getIntent(), so the new intent must be stored
        // first or the old one would be handled again.
        setIntent(intent);
        handleIntent("onnewintent");
    }

    public void updateBannerVisibility(Fragment fragment) {
        // The banner area is used only on the theme, background and sticker shop pages, and it
        // stays hidden when showAd returns false.
        if (fragment instanceof ThemeShopFragment || fragment instanceof CustomBackgroundHomeFragment || fragment instanceof StickerShopFragment) {
            bannerContainer.setVisibility(View.VISIBLE);
            boolean adVisible = SettingBannerAdManager.getInstance().showAd(bannerContainer, null);
            if (!adVisible) {
                bannerContainer.setVisibility(View.GONE);
            } else {
                bannerContainer.setVisibility(View.VISIBLE);
            }
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public ShopFragmentNavigator getShopController() {
        // Created lazily because onCreate calls this before the field is set.
        if (shopController == null) {
            shopController = new ShopFragmentNavigator(this);
        }
        return shopController;
    }

    @Override
    public PluginTitleBar getTitleBar() {
        return titleBar;
    }

    public void onBackAction() {
        // Reported before popping, so the statistic names the page being left.
        reportBackIcon();
        if (!shopController.popFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence titleScene) {
        // The store pages' titles go to the title bar (once the bar is made).
        if (titleBar != null) titleBar.setTitle(titleScene == null ? null : titleScene.toString());
    }


    @Override
    public void onClick(View v) {
        if (clickThrottle.isFastClick()) {
            return;
        }
    }




    public void quit(boolean forceQuit) {
        // Sends the store_quit report, clears the stat page and source held by StorePluginManager,
        // then closes.
        reportStoreQuit();
        StorePluginManager.getInstance().setStatPage(null);
        StorePluginManager.getInstance().setStatSource(null);
        finish();
    }

    @Override
    public void onBackClick() {
        onBackAction();
    }

    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A system-dialog close whose reason is "homekey" counts as leaving the store with the
            // home key.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    reportQuitHome();
                }
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // A failed registration is ignored, and onStop unregisters under the same guard; the
        // banner-closed receiver is paired the same way through the ad manager.
        try {
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, homeFilter);
        } catch (Exception e) {
        }

        SettingBannerAdManager.getInstance().registerAdClosedReceiver(bannerClosedReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (homeKeyReceiver != null) {
            // Android throws when unregistering a receiver that is not registered, so the call is
            // wrapped.
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {

            }
        }
        SettingBannerAdManager.getInstance().unregisterAdClosedReceiver(bannerClosedReceiver);
    }

    @Override
    protected void onDestroy() {
        // Releases the store-wide managers and detaches listeners and views before
        // super.onDestroy; the banner receiver is nulled here after onStop has already
        // unregistered it.
        StorePluginManager.getInstance().clear();
        KeyToneManager.release();
        ImageLoaderManager.getInstance().clear();
        titleBar.setBackListener(null);
        titleBar.setActionListener(null);
        bannerContainer.removeAllViews();
        bannerContainer = null;
        bannerClosedReceiver = null;
        shopController.detachActivity();

        // Only tablets drop Glide's memory cache on exit.
        if (DeviceUtils.isTablet()) {
            GlideHelper.getGlide(CoolKeyboardApplication.getAppContext()).clearMemory();
        }
        sActive.set(false);
        super.onDestroy();
    }

    /**
     * Without the super call, no view or fragment state is written to outState; a recreated
     * activity rebuilds its page from the intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Small screens skip the transition; otherwise, intents with no action slide in from the
        // right unless they carry show_animation set to false.
        if (DensityUtils.isSmallScreen()){
            return;
        }
        if (intent.getAction() == null &&
                intent.getBooleanExtra("show_animation", true)) {
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_hold);
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition is called right after super.finish so that the closing slide
        // applies to this exit; small screens keep the default.
        super.finish();
        if (DensityUtils.isSmallScreen()){
            return;
        }
        overridePendingTransition(R.anim.activity_hold, R.anim.activity_left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // When the window has no explicit soft input mode, the keyboard is kept hidden on
            // entering the store.
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A KeyboardThemeBean in the "data" extra supplies a package name, but when the from_theme
     * flag is set the "packageName" extra replaces it. A non-empty package opens its detail page;
     * otherwise the main page is shown.
     */
    private void applyIntentTheme(Intent intent) {
        String themePackage = null;
        Serializable s = intent.getSerializableExtra("data");
        if (s != null && s instanceof KeyboardThemeBean) {
            theme = s;
            themePackage = ((KeyboardThemeBean) theme).getPackageName();
        }
        if (getIntent().getBooleanExtra(FROM_THEME_KEY, false)) {
            themePackage = getIntent().getStringExtra("packageName");
        }


        if (!TextUtils.isEmpty(themePackage)) {
            shopController.showDetailPage(themePackage, true);
        } else {
            shopController.showMainPage();
        }
    }

    private void reportBackIcon() {
        // Each page type maps to a page code. The theme pages and the plugin home prefer
        // StorePluginManager's stat page and fall back to "27" and "29". Other page types, or no
        // current page, send nothing.
        Fragment fragment = shopController.currentFragment();
        if (fragment != null) {
            if (fragment instanceof PluginLocalFragment) {
                //本地页面
                StatisticsReporter.report("back_icon", "-1", "29");
            } else if (fragment instanceof ThemeShopFragment
                    || fragment instanceof PluginFragment
                    || fragment instanceof ThemeDetailFragment) {
                String statPage = StorePluginManager.getInstance().getStatPage();
                StatisticsReporter.report("title_icon_back", "-1", statPage == null ? "27" : statPage);
            } else if (fragment instanceof PluginHomeFragment) {
                String statPage = StorePluginManager.getInstance().getStatPage();
                StatisticsReporter.report("title_icon_back", "-1", statPage == null ? "29" : statPage);
            } else if (fragment instanceof FontSettingFragment) {
                StatisticsReporter.report("title_icon_back", "-1", "28");
            } else if(fragment instanceof KeyToneFragment){
                StatisticsReporter.report("title_icon_back", "-1", "30");
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The status bar height is measured once, on the first focus gain, as the top of the
            // visible display frame; a negative value means it is not known yet.
            if (ScreenUtil.statusBarHeight < 0) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                ScreenUtil.statusBarHeight = rect.top;
            }
        }
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    /**
     * Restarts the timing used by reportStoreQuit.
     */
    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Sends the entrance code as an int, the source code and the milliseconds since startTime; a
     * visit started at 1000 and quit at 6000 reports 5000.
     */
    public void reportStoreQuit() {
        StatisticsReporter.report("store_quit", Integer.valueOf(entranceCode), sourceCode, System.currentTimeMillis() - startTime);
    }

    public void reportQuitBack() {
        StatisticsReporter.report("quit_back", Integer.valueOf(sourceCode), StorePluginManager.getInstance().getStatSource(), -1);
    }

    public void reportQuitHome() {
        StatisticsReporter.report("quit_home", Integer.valueOf(sourceCode), StorePluginManager.getInstance().getStatSource(), -1);
    }

    /**
     * The page code "27" is fixed here, and only the caller's page number varies.
     */
    public void reportThemeStoreLocal(int page) {
        StatisticsReporter.report("theme_store_local_f000", page, "27", -1);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}
