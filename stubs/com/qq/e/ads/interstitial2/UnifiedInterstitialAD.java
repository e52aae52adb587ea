// Stand-in for the GDT (Tencent) ad SDK com.qq.e, which no registry serves: an interstitial. No network: shown, it is a full-screen placeholder with the word "Ad"; the
// listener hears it shown, clicked when the user taps it and closed when the user closes it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;

import com.bytedance.sdk.openadsdk.PlaceholderAds;

public class UnifiedInterstitialAD {

    public interface Listener {
        void onADExposure(UnifiedInterstitialAD ad);

        void onADClicked(UnifiedInterstitialAD ad);

        void onADClosed(UnifiedInterstitialAD ad);
    }

    private final Activity activity;
    private final Listener listener;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        show(activity);
    }

    public void show(Activity activity) {
        dialog = PlaceholderAds.showFullScreen(activity, Color.rgb(0x66, 0x33, 0x33), v -> {
            if (listener != null) {
                listener.onADClicked(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onADClosed(this);
            }
        });
        if (listener != null) {
            listener.onADExposure(this);
        }
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        close();
    }
}
