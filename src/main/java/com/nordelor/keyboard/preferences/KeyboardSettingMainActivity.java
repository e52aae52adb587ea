/*
 * Runs the keyboard's main settings screen: it shows a list of setting rows, sends each tap to the
 * matching settings or store screen, and places banner and feed ads around the rows. onCreate sets
 * the layout, uploads entry statistics, registers a screen-state receiver and starts ad and
 * download prefetches, and initViews binds the rows, red-dot markers and click listeners. Ad
 * display is attached in onResume and detached in onPause, and the home-key receiver is registered
 * in onStart and removed in onStop. onDestroy releases the ads, the receivers and any pending
 * navigation. Taps go through onClick, which usually clears the row's red dot, sends a statistic
 * and opens the target screen 250 ms later through mainHandler.
 */
package com.nordelor.keyboard.preferences;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.open_screen_flow.OpenScreenFlowController;
import com.nordelor.keyboard.ad.setting_banner.SettingBannerAdManager;
import com.nordelor.keyboard.ad.setting_flow.SettingFlowAdManager;
import com.nordelor.keyboard.ad.theme_flow.FlowAdManager;
import com.nordelor.keyboard.ad.store.StoreInterstitialAdManager;
import com.nordelor.keyboard.avataremoji.portrait.AvatarSenceActivity;
import com.nordelor.keyboard.avataremoji.portrait.PortraitSelectActivity;
import com.nordelor.keyboard.avataremoji.zip.SceneZipManager;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.config.SwitchConfig;
import com.nordelor.keyboard.sylario.SylarioPhotoZipDownloadManager;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.helper.SettingHelper;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.keyboard.preferences.view.PreferenceItemMainBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.store.aging.AgingActivity;
import com.nordelor.keyboard.test.view.KeyboardSettingTestActivity;
import com.nordelor.keyboard.ui.RedPointController;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

/**
 * Every row uses this activity as its click listener, so one switch in onClick dispatches by view
 * id; isFastClick, uploadStatistic, uploadClickStatistic and doFinish are inherited.
 */
public class KeyboardSettingMainActivity extends PreferenceMainActivity implements OnClickListener {

    private PreferenceItemMainBaseView customBackgroundItem;
    private PreferenceItemMainBaseView languageItem;
    private PreferenceItemMainBaseView foreignSettingItem;
    private PreferenceItemMainBaseView chineseSettingItem;
    private PreferenceItemMainBaseView displaySettingItem;
    private PreferenceItemMainBaseView keyEffectItem;
    private PreferenceItemMainBaseView dictionaryItem;
    private PreferenceItemMainBaseView fontItem;
    private PreferenceItemMainBaseView avatarEmojiItem;
    private PreferenceItemMainBaseView emojiItem;
    private PreferenceItemMainBaseView padModeItem;
    private PreferenceItemMainBaseView pluginItem;
    private PreferenceItemMainBaseView themeSettingItem;
    private PreferenceItemMainBaseView feedbackItem;
    private PreferenceItemMainBaseView aboutItem;
    private PreferenceItemMainBaseView keytoneItem;
    private PreferenceItemMainBaseView stickerItem;
    private PreferenceItemMainBaseView agingItem;
    private LinearLayout testLayout;
    private PreferenceItemMainBaseView testUnit;
    /**
     * Set to this in onCreate, after initViews; the delayed runnables in onClick use it to build
     * intents, and they can only run after a tap, which follows onCreate.
     */
    private Context context;

    // banner广告场位
    private ViewGroup bannerAdContainer;
    // 信息流广告场位
    private ViewGroup flowAdContainer;

    private boolean bannerAdClosed = false; // 标记 Banner 广告关闭

    private SettingHelper settingHelper = null;

    /**
     * Created while the activity is constructed on the main thread, so the navigations that
     * onClick posts run on the UI thread; onDestroy drops every post still pending.
     */
    private Handler mainHandler = new Handler();

    /**
     * Set at the start of onCreate and subtracted from the clock in onDestroy, giving the screen's
     * lifetime in milliseconds.
     */
    private long startTime = 0;

    /**
     * true 表示正在跳转到其他页面
     */
    private boolean navigating = false;

    /**
     * Lets onResume ask for the open-screen flow ad only on the first resume of this instance;
     * later resumes, such as a return from a sub-screen, skip it.
     */
    private boolean firstResume = true;

    private boolean quitReportEnabled = true;

    /**
     * Sets the shared ScreenStateManager flag to true on any broadcast it receives; onCreate
     * resets the flag to false before registering it, and onDestroy resets it again before
     * unregistering.
     */
    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenStateManager.setFlag(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        // ScreenUtil is initialised here, before startSylarioLogoAnimation calls ScreenUtil.dp2px
        // from onResume.
        ScreenUtil.init(this);
        setContentView(com.lezhuan.luckykeyboard.R.layout.preference_main_layout);
        // initViews looks up rows in the layout just set, so it has to follow setContentView;
        // called earlier, findViewById would return null.
        initViews();
        context = this;
        LayoutModeManager.loadLayoutMode(getApplicationContext());

        // The resource holds a comma-separated list that is split into a static array on
        // KeyboardSettingSetMenuOpActivity; a value such as "a,b,c" yields three entries.
        KeyboardSettingSetMenuOpActivity.showMenuOp = getResources().getString(com.lezhuan.luckykeyboard.R.string.KEY_DEFAULT_MenuOp).split(",");

        PreferenceHelper.setFirstSettingMenuShown(this);
        PreferenceHelper.initFullKeyboardTypeWithTheme(this);
        // Stays 0 when the activity was started without an intent or without the "entrances_id"
        // extra; the same id is used by both entry statistics below.
        int entrancesId = 0;
        Intent intent = getIntent();
        if (intent != null) {
            entrancesId = intent.getIntExtra("entrances_id", 0);
        }
        uploadStatistic("enter_settings", entrancesId, "-1", "-1", "-1");
        StatisticsReporter.upload("g001_app", entrancesId, "-1", -1L);

        // The flag is cleared before the receiver is registered, so a true value can only come
        // from a broadcast received after this point, or from other code setting it.
        ScreenStateManager.setFlag(false);
        ScreenStateManager.register(screenStateReceiver, this);

        // The update checks and ad preloads start once per creation, so loading can begin before
        // onResume asks the ad managers to show anything.
        SceneZipManager.getInstance().checkAllUpdates();
        StoreInterstitialAdManager.getInstance().loadAd3(this);

        FlowAdManager.getInstance().loadAd();
        SettingBannerAdManager.getInstance().requestAd(this);

        // The key defaults to true, so the first creation that finds it unset runs the photo zip
        // download check and then writes false; later creations skip the check until the key is
        // set true again.
        boolean needReload = GeneralPreferences.getInstance().getBoolean(
                "key_is_check_download_photo_zip_when_launch", true);

        if (needReload) {
            SylarioPhotoZipDownloadManager.getInstance().checkAllDownloads();
            GeneralPreferences.getInstance().setBooleanSafe(
                    "key_is_check_download_photo_zip_when_launch", false);
        }
    }

    @Override
    public void onClick(View view) {

        // A tap that isFastClick reports as too close to the previous one is dropped before any
        // red dot, statistic or navigation is touched.
        if (isFastClick() == true) {
            return;
        }

        // Most branches follow one pattern: hide the row's red dot and clear its stored flag, post
        // the navigation on mainHandler with a 250 ms delay, and send the click statistic at once.
        // The statistic therefore goes out before the next screen opens, and it is still sent if
        // onDestroy cancels the post.
        switch (view.getId()) {
            case com.lezhuan.luckykeyboard.R.id.setting_theme_setting:
                // The stored flag is cleared and the click reported only when the tag is LOCAL,
                // which initViews sets when it shows the dot; with a null tag the dot is only
                // hidden.
                if (themeSettingItem.isNewImageVisible()) {
                    themeSettingItem.setNewImageVisibility(View.GONE);
                    Object tag = themeSettingItem.getTag();
                    if (tag != null && ((RedPointController.RedPointType) tag).equals(RedPointController.RedPointType.LOCAL)) {
                        PreferenceHelper.clearNewIconFlag(this, "ThemeSettings");
                        RedPointController.reportLocal("10", "click", "6");
                    }

                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // navigating is raised inside the runnable, as the screen switch starts
                        // rather than at tap time; onResume lowers it again when this screen
                        // returns to the front.
                        navigating = true;
                        PreferenceHelper.openLocalAppDetail(context);

                    }
                }, 250);
                ThemeStatistic.sendSettingAction(1);
                ThemeStatistic.sendThemeEnter(1);

                break;
            case com.lezhuan.luckykeyboard.R.id.setting_custom_background:

                // The EXTRA_SHOP_TYPE value picks the tab inside LocalAppDetailActivity, and
                // "entrances_id" identifies this entry point for statistics.
                // "destroyLoadInterstailAd" is false for every entry opened from here.
                final Intent launchIntent = new Intent(this, LocalAppDetailActivity.class);
                launchIntent.putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 11);
                launchIntent.putExtra("entrances_id", 10);
                launchIntent.putExtra("destroyLoadInterstailAd", false);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigating = true;
                        startActivity(launchIntent);
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(2);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_avatar_emoji: {
                if (avatarEmojiItem.isNewImageVisible()) {
                    avatarEmojiItem.setNewImageVisibility(View.GONE);
                    PreferenceHelper.clearNewIconFlag(this, "AvatarSetting");
                }
                // Read at tap time and captured as final, so the branch taken 250 ms later follows
                // the state at the moment of the click: a non-empty saved name opens the scene
                // editor, and a null or empty name opens portrait selection.
                final boolean hasPortraitAvatar = !TextUtils.isEmpty(GeneralPreferences
                        .getInstance().getPortraitAvatarName());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Banner showing is switched off before either avatar screen opens; no
                        // other line in this class calls setShowEnabled.
                        SettingBannerAdManager.getInstance().setShowEnabled(false);
                        if (hasPortraitAvatar) {
                            // 已经初始化过了. 直接跳到编辑页
                            AvatarSenceActivity.start(context, 2);
                        } else {
                            // 首次点击入口, 跳转头像选择界面
                            PortraitSelectActivity.start(context, 2);
                        }
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(5);
            }
            break;
            case com.lezhuan.luckykeyboard.R.id.setting_aging:
                // Opens at once, without the delayed post or red-dot handling that most rows use.
                AgingActivity.launch(this, "2");
                ThemeStatistic.sendSettingAction(4);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_sticker:

                // A LOCAL tag exists here only when initViews found stickers supported,
                // notifications enabled and the stored flag set.
                if (stickerItem.isNewImageVisible()) {
                    stickerItem.setNewImageVisibility(View.GONE);
                    Object tag = stickerItem.getTag();
                    if (tag != null && ((RedPointController.RedPointType) tag).equals(RedPointController.RedPointType.LOCAL)) {
                        PreferenceHelper.clearNewIconFlag(this, "KEY_L2_STICKER");
                        RedPointController.reportLocal("22", "click", "6");
                    }
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigating = true;
                        // Uses the same extras scheme as the custom background row, with shop type
                        // 13 and entrance id 52.
                        startActivity(new Intent(context, LocalAppDetailActivity.class).putExtra(
                                LocalAppDetailActivity.EXTRA_SHOP_TYPE,
                                13).putExtra(
                                "entrances_id", 52).putExtra(
                                "destroyLoadInterstailAd", false));
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(3);
                ThemeStatistic.sendStickerEnter(1);
                break;
            // Opens right away, the same target as gotoSylarioGuidePage but with no statistic
            // reported.
            case com.lezhuan.luckykeyboard.R.id.setting_font:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_keytone:
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigating = true;
                        // Shop type 8 and entrance id 9, built inside the runnable rather than at
                        // tap time.
                        startActivity(new Intent(context, LocalAppDetailActivity.class).putExtra(
                                LocalAppDetailActivity.EXTRA_SHOP_TYPE,
                                8).putExtra(
                                "entrances_id",
                                9).putExtra(
                                "destroyLoadInterstailAd", false));

                    }
                }, 250);
                ThemeStatistic.sendSettingAction(7);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_emoji:
                // Unlike the theme and sticker rows, this branch does not check a tag: whenever
                // the dot is visible it clears the flag and reports a click.
                if (emojiItem.isNewImageVisible()) {
                    emojiItem.setNewImageVisibility(View.GONE);
                    PreferenceHelper.clearNewIconFlag(this, "isNewFirstClickEmoji");
                    RedPointController.reportLocal("21", "click", "6");
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runnable, and the settings-screen runnables after it, leave
                        // navigating unchanged.
                        startActivity(new Intent(context, KeyboardSettingEmojiStyleActivity.class));
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(8);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_language_selected:
                if (languageItem.isNewImageVisible()) {
                    languageItem.setNewImageVisibility(View.GONE);
                    PreferenceHelper.clearNewIconFlag(this, "InputLanguage");
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, KeyboardSettingLanguageActivity.class));
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(9);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_foreignsetting:
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, KeyboardSettingForeignLanguageActivity.class));
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(10);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_chinesesetting:
                if (chineseSettingItem.isNewImageVisible()) {
                    chineseSettingItem.setNewImageVisibility(View.GONE);
                    PreferenceHelper.clearNewIconFlag(this, "ChineseInput");
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, KeyboardSettingChineseActivity.class));
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(11);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_displayssetting:
                if (displaySettingItem.isNewImageVisible()) {
                    displaySettingItem.setNewImageVisibility(View.GONE);
                    PreferenceHelper.clearNewIconFlag(this, "DisplaySetting");
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, KeyboardSettingDisplayActivity.class));
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(12);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_keyeffect:
                if (keyEffectItem.isNewImageVisible()) {
                    keyEffectItem.setNewImageVisibility(View.GONE);
                    PreferenceHelper.clearNewIconFlag(this, "KeyEffect");
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, KeyboardSettingKeyEffectActivity.class));
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(13);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_dictionarymanag:
                if (dictionaryItem.isNewImageVisible()) {
                    dictionaryItem.setNewImageVisibility(View.GONE);
                    PreferenceHelper.clearNewIconFlag(this, "DictionaryManage");
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, KeyboardSettingDictionaryActivity.class));
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(14);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_padmode:
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, KeyboardSettingPadSetActivity.class));
                    }
                }, 250);
                // Reports through uploadClickStatistic with a string key, not a numeric
                // ThemeStatistic action.
                uploadClickStatistic("set_pad");
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_plugin:
                if (pluginItem.isNewImageVisible()) {
                    pluginItem.setNewImageVisibility(View.GONE);
                    PreferenceHelper.clearNewIconFlag(this, "PluginSetting");
                }
                // The intent is built at tap time and only started by the runnable; shop type 1
                // and entrance id 6. initViews hides this row, but it keeps its listener.
                final Intent launchIntent2 = new Intent(this, LocalAppDetailActivity.class);
                launchIntent2.putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE,
                        1);
                launchIntent2.putExtra("entrances_id", 6);
                launchIntent2.putExtra("destroyLoadInterstailAd",
                        false);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(launchIntent2);
                    }
                }, 250);
                uploadClickStatistic("set_plug");
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_feedback:
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // KeyboardSettingMainActivity.this is needed because inside the anonymous
                        // Runnable a plain this refers to the Runnable.
                        FeedBackActivity.start(KeyboardSettingMainActivity.this, 0);
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(15);
                break;
            case com.lezhuan.luckykeyboard.R.id.setting_about:
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, KeyboardSettingAboutActivity.class));
                    }
                }, 250);
                ThemeStatistic.sendSettingAction(16);
                break;
            case com.lezhuan.luckykeyboard.R.id.testUnit:
                // The test row sends no statistic.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, KeyboardSettingTestActivity.class));
                    }
                }, 250);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // notifyMode(0) runs first, then store_quit is uploaded with the lifetime; a screen closed
        // 90 s after onCreate reports 90000.
        LayoutModeManager.notifyMode(0);
        StatisticsReporter.upload("store_quit",
                Integer.valueOf("8"), "8",
                System.currentTimeMillis() - startTime);
        // Drops every delayed navigation still queued from onClick, so a tap made within 250 ms of
        // leaving cannot start a screen after this point.
        mainHandler.removeCallbacksAndMessages(null);
        ScreenStateManager.setFlag(false);
        ScreenStateManager.unregister(screenStateReceiver, this);

        // Each ad manager is emptied before it is torn down: pauseAd before release, and removeAd
        // before destroy.
        OpenScreenFlowController.getInstance().pauseAd();
        OpenScreenFlowController.getInstance().release();

        SettingBannerAdManager.getInstance().removeAd();
        SettingBannerAdManager.getInstance().destroy();

        SettingFlowAdManager.getInstance().removeAd();
        SettingFlowAdManager.getInstance().destroy();
        // onPause, which runs before onDestroy, has already passed this same reference to
        // unregisterAdClosedReceiver, so clearing it here comes after that pairing.
        bannerAdClosedReceiver = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any exception from registration is swallowed so the screen still starts; onStop pairs
        // this call with unregisterReceiver.
        try {
            IntentFilter closeDialogFilter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeDialogsReceiver, closeDialogFilter);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only an unspecified soft input state is replaced with hidden, so the settings list opens
        // without the soft keyboard; a state set explicitly elsewhere is kept.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Coming back to the front ends any navigation that a delayed runnable marked as started.
        navigating = false;

        // Rebuilt on every resume to pair with the cancel in onPause.
        startSylarioLogoAnimation();
        if (firstResume) {
            firstResume = false;
            OpenScreenFlowController.getInstance().showIfReady(this);
        }

        // 展示信息流广告
        SettingFlowAdManager.getInstance().addLifeCycle(flowAdListener);
        // addLifeCycle here and removeLifeCycle in onPause keep flowAdListener attached only
        // between resume and pause.
        SettingFlowAdManager.getInstance().getView(flowAdContainer, 0, 0);

        // 展示 banner 广告
        SettingBannerAdManager.getInstance().registerAdClosedReceiver(bannerAdClosedReceiver);
        // showAd reports whether a banner was placed. When nothing was shown the container is
        // hidden so no empty strip remains, and a later resume that does show one makes it visible
        // again.
        boolean isShown = SettingBannerAdManager.getInstance().showAd(bannerAdContainer, null);
        if (!isShown)
            bannerAdContainer.setVisibility(View.GONE);
        else
            bannerAdContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // The logo animation is cancelled on pause and recreated on resume, because
        // startSylarioLogoAnimation builds a new animator each time.
        stopSylarioLogoAnimation();
        super.onPause();
        // Detaches the banner receiver and the flow listener that onResume attached, in the
        // reverse order.
        SettingBannerAdManager.getInstance().unregisterAdClosedReceiver(bannerAdClosedReceiver);
        SettingFlowAdManager.getInstance().removeLifeCycle(flowAdListener);
    }

    @Override
    protected void onStop() {

        // The try absorbs the IllegalArgumentException that Android throws when a receiver that is
        // not registered, for example after registration failed in onStart, is unregistered.
        if (closeDialogsReceiver != null) {
            try {
                unregisterReceiver(closeDialogsReceiver);
            } catch (Exception ex) {
            }
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // quit_back and setting_quit are sent before super.onBackPressed; an exception thrown by
        // that call is caught and does not propagate.
        logQuitBack();
        reportSettingQuit();
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }

    }

    /**
     * 退出设置页时上报 setting_quit。
     */
    private void reportSettingQuit() {
        // Uploads "setting_quit" while quitReportEnabled is set. Both the back key and the Home
        // key route through this method.
        if (quitReportEnabled) {
            StatisticsManager2.getInstance().uploadEvent("setting_quit");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {

        // Each cast assumes the id resolves to a PreferenceItemMainBaseView in
        // preference_main_layout; a missing id leaves the field null, and the setOnClickListener
        // calls below depend on it.
        customBackgroundItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_custom_background);
        languageItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_language_selected);
        foreignSettingItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_foreignsetting);
        chineseSettingItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_chinesesetting);
        displaySettingItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_displayssetting);
        keyEffectItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_keyeffect);
        dictionaryItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_dictionarymanag);
        fontItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_font);
        avatarEmojiItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_avatar_emoji);
        emojiItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_emoji);
        keytoneItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_keytone);
        padModeItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_padmode);
        pluginItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_plugin);
        themeSettingItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_theme_setting);
        feedbackItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_feedback);
        aboutItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_about);
        stickerItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_sticker);
        // 屏蔽插件和中文设置
        pluginItem.setVisibility(View.GONE);
        // The rows hidden here still receive the click listener further down, but a GONE view gets
        // no taps.
        chineseSettingItem.setVisibility(View.GONE);

        // Showing the dot also reports a local "show" event and tags the row LOCAL, and onClick
        // checks that tag before it clears the stored flag.
        if (PreferenceHelper.getNewIconFlag(this, "ThemeSettings")) {
            themeSettingItem.setNewImageVisibility(View.VISIBLE);
            DebugLog.logDebug("hyf", "setupViews - redpoint");
            RedPointController.reportLocal("10", "show", "6");
            themeSettingItem.setTag(RedPointController.RedPointType.LOCAL);
        }
        // When stickers are unsupported the row is hidden and gets no click listener, unlike the
        // plugin and Chinese rows, which stay wired while hidden.
        if (FaceStickerDataManager.isStickerSupported()) {
            if (isNotiEnabled() && PreferenceHelper.getNewIconFlag(this, "KEY_L2_STICKER")) {
                stickerItem.setNewImageVisibility(View.VISIBLE);
                RedPointController.reportLocal("22", "show", "6");
                stickerItem.setTag(RedPointController.RedPointType.LOCAL);
            }
            stickerItem.setOnClickListener(this);
        } else {
            stickerItem.setVisibility(View.GONE);
        }
        if (PreferenceHelper.getNewIconFlag(this, "AvatarSetting")) {
            avatarEmojiItem.setNewImageVisibility(View.VISIBLE);
        }
        // The emoji dot needs both notifications enabled and its stored flag; the row is not
        // tagged, since its onClick branch clears the flag without checking a tag.
        if (isNotiEnabled() && PreferenceHelper.getNewIconFlag(this, "isNewFirstClickEmoji")) {
            emojiItem.setNewImageVisibility(View.VISIBLE);
            RedPointController.reportLocal("21", "show", "6");
        }

        testLayout = (LinearLayout) findViewById(com.lezhuan.luckykeyboard.R.id.testLayout);
        testUnit = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.testUnit);

        customBackgroundItem.setOnClickListener(this);
        languageItem.setOnClickListener(this);
        foreignSettingItem.setOnClickListener(this);
        chineseSettingItem.setOnClickListener(this);
        displaySettingItem.setOnClickListener(this);
        keyEffectItem.setOnClickListener(this);
        dictionaryItem.setOnClickListener(this);
        fontItem.setOnClickListener(this);
        avatarEmojiItem.setOnClickListener(this);
        emojiItem.setOnClickListener(this);
        keytoneItem.setOnClickListener(this);
        pluginItem.setOnClickListener(this);
        themeSettingItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        // The sticker, pad mode and aging rows are wired separately, each under its own condition.
        testUnit.setOnClickListener(this);

        // 根据开关决定是否显示“平板模式”
        if (PreferenceHelper.isDisabledFlag()) {
            padModeItem.setOnClickListener(this);
        } else
            padModeItem.setVisibility(View.GONE);

        agingItem = (PreferenceItemMainBaseView) findViewById(com.lezhuan.luckykeyboard.R.id.setting_aging);
        agingItem.setOnClickListener(this);
        // The aging row is always wired and made visible, whatever the layout sets.
        agingItem.setVisibility(View.VISIBLE);

        // Both ad containers are looked up last; onResume and the ad receiver and listener use
        // them, and all of these run after onCreate.
        bannerAdContainer = (ViewGroup) findViewById(R.id.setting_banner_ad_container);

        flowAdContainer = (ViewGroup) findViewById(R.id.setting_flow_ad_container);

    }

    /**
     * Acts only on the "action_setting_banner_ad_closed" action and ignores any other; it marks
     * the banner closed, then empties and hides its container so no blank space is left.
     */
    private BroadcastReceiver bannerAdClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_setting_banner_ad_closed".equals(intent.getAction())) {
                bannerAdClosed = true;
                bannerAdContainer.removeAllViews();
                bannerAdContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS and treats only the "homekey" value of the "reason"
     * extra as leaving by Home; other reasons, or no reason, are ignored.
     */
    private final BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    logQuitHome();
                    reportSettingQuit();
                    // The field is cleared after dismiss, so a second Home press does not dismiss
                    // it again.
                    if (homeKeyDialog != null && homeKeyDialog.isShowing()) {
                        homeKeyDialog.dismiss();
                        homeKeyDialog = null;
                    }
                }
            }
        }
    };


    @Override
    public void finish() {
        doFinish();
    }

    public void logQuitHome() {
        // Both quit logs send id 8 and value "35" and differ only in the event name.
        uploadStatistic("quit_home", Integer.valueOf("8"), "35", "-1",
                "-1");
    }

    public void logQuitBack() {
        uploadStatistic("quit_back", Integer.valueOf("8"), "35", "-1",
                "-1");
    }

    private Dialog homeKeyDialog;

    /**
     * Notifications count as enabled unless the "f_noti_off" switch is on; the sticker and emoji
     * red dots are shown only when this returns true.
     */
    private boolean isNotiEnabled() {
        return !SwitchConfig.getInstance(this).isOn("f_noti_off");
    }

    // 斗图 logo 左右晃动动画：时长 2s，延迟 4s 开始，无限重复
    ObjectAnimator sylarioLogoAnimator;

    /**
     * Any running animator is cancelled first, so two animators never drive the same view. The
     * offset is 6 dp converted to pixels. The five keyframes split each 2000 ms cycle into four
     * equal 500 ms steps: left by the offset, back, right by the offset, back. The 4000 ms start
     * delay applies once, before the first cycle, not between repeats.
     */
    private void startSylarioLogoAnimation() {
        stopSylarioLogoAnimation();
        View faceView = findViewById(R.id.sylario_logo_face);
        int offset = ScreenUtil.dp2px(6);
        sylarioLogoAnimator = ObjectAnimator.ofFloat(faceView, "translationX", 0, -offset, 0, offset, 0);
        sylarioLogoAnimator.setDuration(2000);
        sylarioLogoAnimator.setStartDelay(4000);
        sylarioLogoAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        sylarioLogoAnimator.start();
    }

    /**
     * Cancel keeps the reference, and the next start call replaces it.
     */
    private void stopSylarioLogoAnimation() {
        if (sylarioLogoAnimator != null) {
            sylarioLogoAnimator.cancel();
        }
    }

    /**
     * Takes a View so it matches the signature of a layout onClick handler; it opens the same
     * screen as the font row but also sends setting action 18.
     */
    public void gotoSylarioGuidePage(View view) {
        startActivity(new Intent(this, MainActivity.class));
        ThemeStatistic.sendSettingAction(18);
    }

    /**
     * Only onAdClosed is overridden, and it hides the whole feed container rather than removing
     * its child views.
     */
    private AdLoadListener flowAdListener = new AdLoadListener() {

        @Override
        public void onAdClosed(AdConfiguration config, AdSource adSource) {
            flowAdContainer.setVisibility(View.GONE);
        }
    };
}
