/*
 * Decides whether a theme counts as purchased and records purchase results. isPurchased checks, in
 * order, the stored pay record for the package key, the unlock flag for the
 * "com.latininput.keyboard.vip" key, NoPayChecker, and the package's own unlock flag. onPayResult
 * dismisses any dialog and saves a successful result. When the result's key matches the current
 * PayItem's prefKey, it unlocks or saves that key and forwards the result to the listener.
 * ApplyBroadcastReceiver turns a "success" jar-response broadcast into onPayResult(1, ...) on its
 * outer instance.
 */
package com.nordelor.keyboard.theme.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.provider.PayInfoManager;
import com.nordelor.keyboard.theme.ThemeConstants;

public class PayProcessManager implements AdManager.PayResultListener {
    private AlertDialog dialog;
    /**
     * When true, onPayResult stops after the first save and neither unlocks nor notifies the
     * listener.
     */
    private boolean finished;
    /**
     * Bound to the main looper so dialog work in dismissDialog runs on the UI thread, whichever
     * thread reports the result.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AdManager.PayResultListener listener;
    private Context context;
    private PayItem payItem;

    public static boolean isPurchased(String str, boolean toNoReportdowload) {
        Context context = CoolKeyboardApplication.getAppContext();
        // When toNoReportdowload is true the stored pay record is skipped, so only the unlock
        // flags and NoPayChecker can grant ownership.
        if (toNoReportdowload) {
        } else if (PayInfoManager.getInstance(context).isPaid(str + ThemeConstants.PAY_KEY_SUFFIX)) {
            return true;
        }
        // An unlocked vip key counts as owning every theme.
        if (PayUtils.isUnlocked(context, "com.latininput.keyboard.vip")) {
            return true;
        }
        if (NoPayChecker.isPayDisabled(context)) {
            return true;
        }
        if (PayUtils.isUnlocked(context, str + ThemeConstants.PAY_KEY_SUFFIX)) {
            return true;
        }
        return false;
    }

    public void dismissDialog() {

        handler.post(new Runnable() {


            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Clearing the field inside the posted runnable keeps every read and write of
                // dialog on the main thread.
                dialog = null;
            }


        });
    }

    @Override
    public void onPayResult(int resultCode, String pkg) {
        dismissDialog();
        // only a purchase that went through (result code 1) is recorded
        if (resultCode == 1) {
            PayInfoManager payInfoManager
                    = PayInfoManager.getInstance(CoolKeyboardApplication.getAppContext());
            payInfoManager.savePay(pkg);
        }
        // Results for another key, or arriving before a context and item are set, are saved above
        // but are neither unlocked nor reported.
        if (finished || context == null || payItem == null
                || !TextUtils.equals(pkg, payItem.getPrefKey())) {
            return;
        }
        if (resultCode == 1) {
            if (TextUtils.equals(pkg, "com.latininput.keyboard.vip")) {
                PayUtils.setUnlocked(CoolKeyboardApplication.getAppContext(), pkg);
            }
            // Pay mode "5" stores an unlock flag through PayUtils; every other mode relies on the
            // PayInfoManager record.
            if ("5".equals(payItem.getPayMode())) {
                PayUtils.setUnlocked(context, pkg);
            } else {
                PayInfoManager payInfoManager
                        = PayInfoManager.getInstance(CoolKeyboardApplication.getAppContext());
                payInfoManager.savePay(pkg);
            }
        }
        if (listener != null) {
            // The listener gets the bare package name, not the suffixed key that pkg carries.
            listener.onPayResult(resultCode, payItem.getPackageName());
        }
    }

    public class ApplyBroadcastReceiver extends BroadcastReceiver {
        PayProcessManager processManager = PayProcessManager.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.nordelor.keyboard.action.getJarResponse".equals(intent.getAction())) {
                String state = intent.getStringExtra("state");
                String packageName = intent.getStringExtra("packageName");
                boolean isPayTheme = intent.getBooleanExtra("is_pay_theme", false);
                // Only a "success" state produces a result; other states and actions are ignored,
                // so no failure is ever forwarded from here.
                if ("success".equals(state)) {
                    // The suffix is appended so the key equals PayItem.getPrefKey for the same
                    // package and passes the match in onPayResult.
                    processManager.onPayResult(1,
                            packageName + ThemeConstants.PAY_KEY_SUFFIX);
                }
            }
        }
    }


}
