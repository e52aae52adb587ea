/*
 * Guides the user through enabling this app's keyboard. It shows SelectKeyboardView over a
 * translucent window. When the view reports the next step, it opens the system input method
 * settings and polls every 200 ms until this package appears in the enabled input method list. At
 * that point the page brings itself back to the front with its original extras, sets the static
 * relaunching flag that later reaches the view's refreshState, and reports the add event. The
 * ACTIVATE_FROM source code drives the view mode and the statistics. Storage and phone-state
 * permissions requested at creation decide whether AppsFlyer setup runs.
 */
package com.nordelor.keyboard.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.base.buychannel.BuyChannelManager;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.ui.PrivacyToastHelper;
import com.nordelor.permission.PermissionAction;
import com.nordelor.permission.PermissionDialogs;
import com.lezhuan.luckykeyboard.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;
import java.util.Locale;

/**
 * 引导开启键盘角色
 */
public class KeyboardEnableGKActivity extends ActiveKeyboardFragmentActivity implements
        SelectKeyboardView.StepListener {
    /**
     * Orientation and locale seen at creation. onConfigurationChanged compares against them to
     * decide whether to relayout or reset the view.
     */
    private int orientation;
    private Locale locale;
    private ActivateHandler activateHandler;
    private SelectKeyboardView selectKeyboardView;
    /**
     * Ensures the visible-frame height adjustment in onWindowFocusChanged runs only on the first
     * focus gain.
     */
    private boolean focusHandled = false;

    /**
     * 打开键盘启用引导页，并记录入口
     */
    public static void start(Context context, int from) {
        Intent intent = new Intent(context, KeyboardEnableGKActivity.class);
        intent.putExtra("ACTIVATE_FROM", from);
        // With SINGLE_TOP, an instance already on top receives this intent in onNewIntent instead
        // of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result for request 1237 closes the page. The settings screen opened here
        // uses request code 0, so it does not match.
        if (requestCode == 1237 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The source code defaults to 4 when the extra is missing, the same as the field's initial
        // value.
        activateFrom = getIntent().getIntExtra("ACTIVATE_FROM", 4);
        // The theme is set before setContentView so the inflated layout uses the translucent,
        // untitled window.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        ScreenUtil.resetDensity(this);
        setContentView(R.layout.select_keyboard_layout);
        delayActivateView = findViewById(R.id.delay_activate);
        delayActivateView.setOnClickListener(this::onDelayActivate);
        activateHandler = new ActivateHandler(this);
        orientation = getResources().getConfiguration().orientation;
        locale = getResources().getConfiguration().locale;

        selectKeyboardView = (SelectKeyboardView) this.findViewById(R.id.SelectKeyobardView);
        selectKeyboardView.setListener(this);
        selectKeyboardView.disableSteps();
        selectKeyboardView.setMode(activateFrom);
        reportEntrance();
        requestPermissions();
    }

    /**
     * Source code from the intent. It sets the view mode and is reported with statistics, and
     * source 0 also changes what postponing does.
     */
    int activateFrom = 4;
    View delayActivateView;

    private void onDelayActivate(View view) {
        ThemeStatistic.sendStartNext(activateFrom);
        // Only source 0 opens MainActivity before closing. For every other source, postponing just
        // finishes the page.
        if (activateFrom == 0) {
            MainActivity.start(this, 1, 0);
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when SINGLE_TOP or restartSelf delivers to the existing instance. The new source
        // replaces the old one and updates the view mode, falling back to 4 if the extra is
        // absent.
        activateFrom = intent.getIntExtra("ACTIVATE_FROM", 4);
        selectKeyboardView.setMode(activateFrom);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On an orientation change, density is reset on the application context and the view then
        // lays itself out for the new orientation.
        if (orientation != newConfig.orientation) {
            this.orientation = newConfig.orientation;
            ScreenUtil.resetDensity(CoolKeyboardApplication.getAppContext());
            if (selectKeyboardView != null) {
                selectKeyboardView.refreshLayout(orientation);
            }
        }
        // A changed locale resets the view.
        if (locale != newConfig.locale) {
            locale = newConfig.locale;
            if (selectKeyboardView != null) {
                selectKeyboardView.reset();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!focusHandled && hasFocus) {
            try {
                focusHandled = true;
                Rect r = new Rect();
                // Reads the area not covered by system decorations. Its bottom edge is then
                // compared with the stored screen height.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int visibleBottom = r.bottom;// 可见区域的底端
                int difference = ScreenUtil.screenHeight - visibleBottom;

                // Adopts the visible bottom only when the gap is moderate. With a 2340 px screen
                // the limit is 936, so a bottom of 2214 (gap 126) replaces screenHeight, while
                // 1200 (gap 1140), the full 2340, or 0 leave it unchanged. screenHeight is a
                // static field of ScreenUtil, so the new value also applies outside this page.
                if (difference <= (ScreenUtil.screenHeight * 2 / 5) && visibleBottom != ScreenUtil.screenHeight && visibleBottom != 0) {
                    // 可见区域略小于屏幕高度时，以可见区域高度为准重新计算
                    ScreenUtil.screenHeight = visibleBottom;
                    selectKeyboardView.computeSizes();
                    selectKeyboardView.requestLayout();
                }
            } catch (Exception e) {
            }
        }
        // Every focus gain, including a return from the settings screen, refreshes the view and
        // tells it whether restartSelf relaunched the page.
        if (hasFocus) {
            selectKeyboardView.refreshState(relaunching);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any guide the view is showing is dismissed when the page leaves the foreground, for
        // example when the settings screen opens.
        selectKeyboardView.dismissGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activateHandler != null) {
            // Coming back to the page stops polling, so checks run only while the user is away in
            // the settings screen.
            activateHandler.cancelCheck();
        }
        // Dismisses the privacy toast that was shown just before the settings screen opened.
        PrivacyToastHelper.dismissPrivacyToast();
    }

    @Override
    protected void onDestroy() {
        // Pending checks are removed so no message runs after destruction. The static relaunching
        // flag is reset for the next instance.
        if (activateHandler != null) {
            activateHandler.cancelCheck();
        }
        relaunching = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Exceptions from the default back handling are caught and dropped.
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }
    }

    /**
     * Main-looper handler used to delay opening the settings after the next-step signal.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    private void requestPermissions() {
        if (isFinishing()) {
            return;
        }
        // Requests storage and phone-state permissions at runtime, with PermissionAction supplying
        // the rationale. The granted path starts AppsFlyer setup, and the denied path handles each
        // denied permission below.
        AndPermission.with(this)
                .runtime()
                .permission(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE"
                )
                .rationale(new PermissionAction())
                .onGranted(new Action() {
                    @Override
                    public void onAction(Object o) {
                        grantedPermissions((List<String>) o);
                    }

                    public void grantedPermissions(List<String> permissions) {
                        BuyChannelManager.getInstance().initAppsFlyer();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull Object o) {
                        deniedPermissions((List<String>) o);
                    }

                    public void deniedPermissions(@NonNull List<String> permissions) {
                        if (isFinishing()) {
                            return;
                        }
                        // hasPermission becomes true only when READ_PHONE_STATE is among the
                        // denied permissions, and in that case AppsFlyer setup is skipped. For
                        // example, denying only storage still initialises it.
                        boolean hasPermission = false;
                        for (String p : permissions) {
                            if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(p)) {
                                // For storage, the rationale dialog appears only when the denial
                                // is permanent. Its button listener does nothing.
                                if (AndPermission.hasAlwaysDeniedPermission(KeyboardEnableGKActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    PermissionDialogs.showRationaleDialog(KeyboardEnableGKActivity.this, permissions, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                }
                            } else if ("android.permission.READ_PHONE_STATE".equals(p)) {
                                hasPermission = true;
                            }
                        }
                        if (!hasPermission) {
                            // 用户没有拒绝READ_PHONE_STATE的权限
                            BuyChannelManager.getInstance().initAppsFlyer();
                        }
                    }
                })
                .start();
    }

    /**
     * 判断IME是否已经开启
     */
    public static boolean isImeEnabled(Context context) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Compares the package of each enabled input method with this app's package. A null or
        // empty list returns false.
        String packageName = context.getApplicationInfo().packageName;
        List<InputMethodInfo> lmis = mInputMethodManager.getEnabledInputMethodList();

        if (lmis == null || lmis.size() <= 0) {
            return false;
        }

        for (int j = 0; j < lmis.size(); j++) {
            InputMethodInfo info = lmis.get(j);
            if (info != null && info.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断IME是否是默认输入法
     */
    public static boolean isDefaultIme(final Context context) {
        String defaultIme = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // A missing setting becomes an empty string. The setting holds a component id that starts
        // with its package name, so a prefix test on this package identifies this app.
        defaultIme = defaultIme == null ? "" : defaultIme;
        boolean isDefaultIme = defaultIme.startsWith(context.getPackageName());

        return isDefaultIme;
    }

    /**
     * 重新把本页面带到前台，并沿用原来的extra
     */
    void restartSelf() {
        Intent intent = new Intent();
        intent.setClass(this, KeyboardEnableGKActivity.class);
        // CLEAR_TOP together with SINGLE_TOP returns to the existing instance, removes activities
        // above it in this task, and delivers the intent through onNewIntent.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        // Set before starting so that the next focus gain passes true to refreshState. It stays
        // true until onDestroy clears it.
        relaunching = true;
        // 把extra传送过去
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    /**
     * Static, so it is shared by every instance and is not reset when a new instance is created.
     */
    static boolean relaunching = false;

    @Override
    public void onNextStep() {
        if (isFinishing() || activateHandler == null) {
            return;
        }
        // The settings screen opens 500 ms after the step signal, and the input method list is
        // queried just before.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imeManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                if (imeManager != null) {
                    imeManager.getInputMethodList();
                }
                openInputMethodSettings();
            }
        }, 500);
    }

    private void openInputMethodSettings() {
        try {
            hideKeyboardPanel();
            Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // Started for result with request code 0. If this throws, for example because nothing
            // handles the settings action, a not-found toast shows and polling is never scheduled.
            startActivityForResult(intent, 0);
            // Polling starts only after the settings screen has launched and while the page is
            // still alive.
            if (isFinishing() || activateHandler == null) {
                return;
            }
            activateHandler.scheduleCheck();
        } catch (Throwable t) {
            Toast.makeText(this, R.string.EnableGKActivity_NotFound, Toast.LENGTH_SHORT).show();
        }
    }

    private void reportEntrance() {
        ThemeStatistic.sendStartFunction(activateFrom);
    }

    private static final class ActivateHandler extends WeakActivityHandler<KeyboardEnableGKActivity> {
        public ActivateHandler(KeyboardEnableGKActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KeyboardEnableGKActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Message 0 is the only one handled. On success it relaunches the page and reports;
            // otherwise it reschedules itself, so polling continues until the keyboard is enabled
            // or cancelCheck runs.
            switch (msg.what) {
                case 0:
                    if (isImeEnabled(activity)) {
                        activity.restartSelf();
                        reportFirstAdd();
                    } else {
                        scheduleCheck();
                    }
                    break;
            }
        }

        // 每200ms检查一次输入法是否已启用
        public void scheduleCheck() {
            // Removing pending messages first keeps at most one check queued, so repeated calls do
            // not speed up polling.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), 200);
        }

        public void cancelCheck() {
            removeMessages(0);
        }
    }

    /**
     * Reports add_success with "1" the first time, when the stored flag is unset, and sets the
     * flag. Every later success reports "0".
     */
    private static void reportFirstAdd() {
        boolean hasReported = true;
        if (!AppPreferences.getInstance().getBooleanOrDefault("key_first_add_cool_keyboard", false)) {
            AppPreferences.getInstance().setBooleanSafe("key_first_add_cool_keyboard", true);
            hasReported = false;
        }
        StatisticsReporter.reportEvent("add_success", hasReported ? "0" : "1");
    }

    /**
     * Shows the privacy toast before the settings screen opens. onResume dismisses it.
     */
    private void hideKeyboardPanel() {
        PrivacyToastHelper.showPrivacyToast(this);
    }
}
