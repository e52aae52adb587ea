// Stand-in for the GDT (Tencent) ad SDK com.qq.e, which no registry serves: a banner. No network: it is a placeholder, a solid view with the word "Ad"; the listener hears
// it shown when it is on screen and clicked when the user taps it.
package com.qq.e.ads.banner2;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.PlaceholderAds;

public class UnifiedBannerView extends FrameLayout {

    public interface Listener {
        void onADExposure(UnifiedBannerView view);

        void onADClicked(UnifiedBannerView view);

        void onADClosed(UnifiedBannerView view);
    }

    private final Listener listener;
    private boolean destroyed;

    public UnifiedBannerView(Context context, String posId, Listener listener) {
        super(context);
        this.listener = listener;
        android.widget.TextView ad = PlaceholderAds.makeView(context, Color.rgb(0x66, 0x99, 0x33));
        ad.setOnClickListener(v -> {
            if (this.listener != null && !destroyed) {
                this.listener.onADClicked(this);
            }
        });
        addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        PlaceholderAds.whenShown(this, () -> {
            if (this.listener != null && !destroyed) {
                this.listener.onADExposure(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
