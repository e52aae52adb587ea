/*
 * Shows the About section of the settings: a software update entry summarised with the version
 * name, share, restore defaults, about us, and two policy entries that open web pages in the
 * browser. The first four clicks go through the inherited shouldIgnoreClick guard, clear the
 * item's new-badge flag where it has one, record a statistics event, and run their action 250 ms
 * later on the main handler. Restoring defaults asks for confirmation, then rewrites the default
 * shared preferences on a worker thread behind a non-cancellable progress dialog. A main-thread
 * handler then closes the dialog with a success toast.
 */
package com.nordelor.keyboard.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.preferences.dialog.ConfirmDialog;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.theme.ThemeConstants;
import com.nordelor.keyboard.theme.ThemeManager;
import com.nordelor.keyboard.theme.ThemeScale;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.lezhuan.luckykeyboard.R;
import com.tencent.bugly.beta.Beta;

/**
 * Page Preferences
 */
public class KeyboardSettingAboutActivity extends PreferenceNewActivity
        implements View.OnClickListener, PreferenceChangeListener {
    private PreferenceItemBaseView softwareUpdateItem;
    private PreferenceItemBaseView shareItem;
    /**
     * Kept as a field so onDestroy can dismiss it and onConfigurationChanged can relayout it while
     * it is showing.
     */
    protected ConfirmDialog restoreDialog;
    private PreferenceItemBaseView restoreItem;
    private PreferenceItemBaseView aboutUsItem;
    private Context context;
    /**
     * Created on the main thread when the activity is constructed, so the delayed click actions
     * run on the main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.resetDensity(this);
        setContentView(R.layout.preference_about_layout);
        bindViews();
        context = KeyboardSettingAboutActivity.this;

    }

    /**
     * Both item callbacks accept every change and click without acting on them.
     */
    @Override
    public boolean onItemChanged(PreferenceItemBaseView preferenceItem, Object newValue) {
        boolean update = true;
        return update;
    }

    @Override
    public boolean onItemClicked(PreferenceItemBaseView preferenceItem, Object newValue) {
        if (preferenceItem != null && newValue != null) {
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by the inherited guard do nothing at all, including the statistics
        // event.
        if (shouldIgnoreClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.preference_about_sofewareupdate:
                // Asks Bugly to check for an app upgrade.
                Beta.checkUpgrade();
                trackEvent("set_update");
                break;
            case R.id.preference_about_share:
                // autoFinish is cleared before leaving the page for the share chooser.
                // restoreDefaultSettings clears it as well.
                autoFinish = false;
                // The badge is hidden at once and its stored flag cleared, so it stays hidden on
                // later visits.
                shareItem.setNewImageVisibility(View.GONE);
                PreferenceHelper.clearNewIconFlag(this, "Share");
                // The text is read now, but sharing runs 250 ms later. The event is recorded
                // immediately, whether or not sharing completes.
                final String shareContent = getResources().getString(R.string.share_content);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.shareText(KeyboardSettingAboutActivity.this, shareContent, false);
                    }
                }, 250);
                trackEvent("set_share");
                break;
            case R.id.preference_about_restoredeafault:// restore deafault settings
                restoreItem.setNewImageVisibility(View.GONE);
                PreferenceHelper.clearNewIconFlag(this, "RestoreDeafault");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog if the page began finishing during the 250 ms delay.
                        if (isFinishing()) {
                            return;
                        }
                        restoreDefaultSettings();
                    }
                }, 250);
                trackEvent("set_init");
                break;
            case R.id.preference_about_aboutus:
                aboutUsItem.setNewImageVisibility(View.GONE);
                PreferenceHelper.clearNewIconFlag(this, "KEY_L2_More");
                final Intent aboutUsIntent = new Intent(this, KeyboardSettingAboutUsActivity.class);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(aboutUsIntent);
                    }
                }, 250);
                trackEvent("set_about_us");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog that is still showing is dismissed so it is not left attached to the destroyed
        // window.
        if (restoreDialog != null && restoreDialog.isShowing()) {
            restoreDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets an open dialog adapt its layout to the new configuration.
        if (restoreDialog != null && restoreDialog.isShowing()) {
            restoreDialog.refreshLayout();
        }

    }

    private void bindViews() {
        softwareUpdateItem = (PreferenceItemBaseView) findViewById(R.id.preference_about_sofewareupdate);
        softwareUpdateItem.setOnClickListener(this);
        // The update entry's summary shows the installed version name.
        String versionName = AppUtils.getVersionName(this);
        softwareUpdateItem.setSummary(versionName);
        shareItem = (PreferenceItemBaseView) findViewById(R.id.preference_about_share);
        shareItem.setOnClickListener(this);
        restoreItem = (PreferenceItemBaseView) findViewById(R.id.preference_about_restoredeafault);
        restoreItem.setOnClickListener(this);
        aboutUsItem = (PreferenceItemBaseView) findViewById(R.id.preference_about_aboutus);
        aboutUsItem.setOnClickListener(this);
        // The two policy entries open fixed web pages in the browser, without the click guard,
        // badge handling or delay.
        findViewById(R.id.preference_about_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.openInBrowser(KeyboardSettingAboutActivity.this, "http://docs.example/keyboard/statement.html");
            }
        });
        findViewById(R.id.preference_about_useragreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 服务协议
                NetworkUtils.openInBrowser(KeyboardSettingAboutActivity.this, "http://docs.example/keyboard/service.html");
            }
        });
    }

    /**
     * Restore settings
     */
    private void restoreDefaultSettings() {
        // Each call builds a new dialog and replaces the field. show() runs before the setters, so
        // the title, text and button are applied to a dialog that is already visible.
        autoFinish = false;
        restoreDialog = new ConfirmDialog(this);
        restoreDialog.show();
        restoreDialog.setTitle(R.string.L3_RestoreDeafault_Settings);
        restoreDialog.setContentText(R.string.dlg_RestoreDeafault_Settings_Message);
        restoreDialog.setPositiveButton(
                R.string.dlg_comfire,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The default language is resolved on the UI thread before the worker
                        // starts, and the worker captures it.
                        final String defaultLanguage = KeyboardTypeManager
                                .getDefaultLanguage(CoolKeyboardApplication
                                        .getAppContext());
                        final ProgressDialog progressDialog = new ProgressDialog(
                                KeyboardSettingAboutActivity.this);
                        progressDialog.setMessage(getResources().getString(
                                R.string.L3_RestoreDeafault_Settings));
                        progressDialog.setIndeterminate(false);
                        // Non-cancellable, so the user waits until the worker's message dismisses
                        // it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Created in the click handler on the main thread, so handleMessage runs
                        // there and can dismiss the dialog and show a toast. It does neither if
                        // the page is finishing.
                        final Handler h = new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                if (isFinishing()) {
                                    return false;
                                }
                                if (null != progressDialog && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                ToastUtil.showToast(getResources().getString(
                                        R.string.restore_settings_successfully));
                                return true;
                            }
                        });

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                // Runs off the main thread. It clears cached layouts, then
                                // rebuilds the default shared preferences.
                                ThemeScale.clearLayoutCache();
                                SharedPreferences.Editor editor = PreferenceManager
                                        .getDefaultSharedPreferences(
                                                KeyboardSettingAboutActivity.this).edit();
                                // These three values are read before the commit and written back
                                // afterwards, so a reset keeps the GA url, the rate-guide
                                // first-start time and the AppsFlyer flag.
                                String gaUrl = AppPreferences.getInstance().getGaUrl();
                                long first = AppPreferences.getInstance().getRateGuideFirstTimeStartServerTime();
                                boolean isFb = AppPreferences.getInstance().isAppsflyerIsFb();
                                // At commit, SharedPreferences applies clear() before the queued
                                // puts, so the values put after this call survive.
                                editor.clear();
                                // 设置回AppPreferences
                                editor.putBoolean("key_appsflyer_is_fb", isFb);
                                // An empty GA url is not written back, leaving the key absent.
                                if (!TextUtils.isEmpty(gaUrl)) {
                                    editor.putString("key_ga_url", gaUrl);
                                }
                                editor.putLong("key_rate_guide_first_time_start_keyboard_server_time", first);
                                // The pad layout mode default is written only when
                                // PreferenceHelper.isDisabledFlag() is true.
                                if (PreferenceHelper.isDisabledFlag()) {
                                    editor.putString("KeyboardLayoutMode",
                                            getString(R.string.KEY_DEFAULT_PadKeyboardMode));
                                }
                                editor.putBoolean(
                                        "NextPrediction",
                                        getResources().getBoolean(
                                                R.bool.KEY_DEFAULT_NextPrediction));
                                // default Theme
                                editor.putString("SkinPackName",
                                        ThemeConstants.DEFAULT_SKIN_PACK_NAME);
                                editor.putString("TypeFont",
                                        KeyboardSettingAboutActivity.this.getString(R.string.KEY_DEAFAULT_Typeface));
                                editor.putBoolean("key_safety_check", getResources().getBoolean(R.bool.safety_check_default_status));
                                // reset DefindSymbols
                                PreferenceHelper.deleteCustomSymbolFiles(KeyboardSettingAboutActivity.this);
                                // Both symbol keys get the same value built from the current time,
                                // so the stored value changes on every restore.
                                long time = System.currentTimeMillis();
                                editor.putString("DefindSymCh", "change" + time);
                                editor.putString("DefindSymNotCh", "change" + time);
                                // default language
                                editor.putString(
                                        "Keyboardfilename2",
                                        defaultLanguage);
                                // The first commit writes the cleared state and the defaults
                                // synchronously on this worker thread.
                                editor.commit();

                                // The pad screen layouts go into a second commit on the same
                                // editor, under the same flag as the layout mode.
                                if (PreferenceHelper.isDisabledFlag()) {
                                    editor.putString("PadLandScreen", getPadLandLayout());
                                    editor.putString("PadPortraitScreen", getPadPortraitLayout());
                                    editor.commit();
                                }

                                // Font packs are deleted, then the remaining defaults are put
                                // through the same editor.
                                PreferenceHelper.deleteTtfPacks(KeyboardSettingAboutActivity.this);

                                PreferenceHelper.putDefaultSettings(KeyboardSettingAboutActivity.this,
                                        editor);

                                ThemeManager.isStrokeColorEnabled(KeyboardSettingAboutActivity.this,
                                        ThemeConstants.DEFAULT_SKIN_PACK_NAME);
                                AvatarDataSource.clearCache();
                                // Sent last, after every reset step, so the progress dialog stays
                                // until the restore has run and the toast follows.
                                h.sendEmptyMessage(0);
                            }
                        };
                        thread.start();
                    }
                });
    }

    /**
     * Both layout getters read default pad layout strings through the application context, and the
     * restore worker calls them from its own thread.
     */
    public String getPadPortraitLayout() {
        Context context = CoolKeyboardApplication.getAppContext();
        return context.getString(R.string.KEY_DEFAULT_PADPORTRAITLAYOUT);
    }

    public String getPadLandLayout() {
        Context context = CoolKeyboardApplication.getAppContext();
        return context.getString(R.string.KEY_DEFAULT2_PADLANDLAYOUT);
    }
}
