// Stand-in for the GDT (Tencent) ad SDK com.qq.e, which no registry serves: a native express ad view. No network: a placeholder, a solid view with the word "Ad"; the
// listener hears it rendered, shown when it is on screen and clicked when the user taps it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.PlaceholderAds;

public class NativeExpressADView extends FrameLayout {

    public interface Listener {
        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);
    }

    private final Listener listener;
    private boolean destroyed;

    public NativeExpressADView(Context context, String posId, Listener listener) {
        super(context);
        this.listener = listener;
        android.widget.TextView ad = PlaceholderAds.makeView(context, Color.rgb(0x33, 0x33, 0x66));
        ad.setOnClickListener(v -> {
            if (this.listener != null && !destroyed) {
                this.listener.onADClicked(this);
            }
        });
        addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PlaceholderAds.whenShown(this, () -> {
            if (this.listener != null && !destroyed) {
                this.listener.onADExposure(this);
            }
        });
    }

    public void render() {
        if (listener != null && !destroyed) {
            post(() -> listener.onRenderSuccess(this));
        }
    }

    public void destroy() {
        destroyed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
