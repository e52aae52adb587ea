// Stand-in for the ByteDance (Pangle/TouTiao) ad SDK com.bytedance.sdk.openadsdk, which no registry serves:
// its ads. No network: every load answers at once with placeholder ads, each a solid view with the word
// "Ad"; their shown / clicked / closed / reward events reach the listeners when the view is shown and the
// user taps it (the ad) or its close mark ("x").
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every ad object here and the views behind them are built in this class. Each load posts its
 * answer to the main looper, so the listener runs after the load call has returned, even when that
 * call was made on the main thread. The listener only ever gets ads and never onError, unlike the
 * SDK, where a load can fail.
 */
public final class PlaceholderAds {

    /** Tag of the close mark of a full-screen placeholder (a dialog). */
    public static final String CLOSE_TAG = "placeholder_ad_close";

    /** How long a placeholder video "plays". */
    public static final long VIDEO_MILLIS = 15000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAds() {
    }

    /** A solid view with the word "Ad". */
    public static TextView makeView(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setMinimumHeight(120);
        return view;
    }

    /** Runs onShown once the view is on screen (at once when it already is). */
    public static void whenShown(final View view, final Runnable onShown) {
        if (view.isAttachedToWindow()) {
            onShown.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * Shows a full-screen placeholder over the activity: the ad (a tap is a click) and its close mark
     * (a tap closes it, as the back key does).
     */
    public static Dialog showFullScreen(Activity activity, int color, final View.OnClickListener onAdClick,
                                        final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView ad = makeView(activity, color);
        ad.setOnClickListener(onAdClick);
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("x");
        close.setTag(CLOSE_TAG);
        close.setTextColor(Color.WHITE);
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The loader: answers each load with placeholder ads, on the main thread. */
    static final class Native implements TTAdNative {
        private final Context context;

        Native(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        private int count(AdSlot slot) {
            // A missing slot or an ad count of 0 or less still gives one ad, so a feed or express
            // load never answers with an empty list.
            return Math.max(1, slot == null ? 1 : slot.getAdCount());
        }

        @Override
        public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
            final List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < count(slot); i++) {
                FeedAd ad = new FeedAd(context, Color.rgb(0x33, 0x66, 0x99));
                // A banner-shaped image (3:1 or wider) is asked for: the ad comes with a small image.
                if (slot != null && slot.getImgAcceptedHeight() > 0
                        && slot.getImgAcceptedWidth() >= 3 * slot.getImgAcceptedHeight()) {
                    ad.imageMode = TTAdConstant.IMAGE_MODE_SMALL_IMG;
                }
                ads.add(ad);
            }
            post(() -> listener.onFeedAdLoad(ads));
        }

        @Override
        public void loadDrawFeedAd(AdSlot slot, final DrawFeedAdListener listener) {
            final List<TTDrawFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < count(slot); i++) {
                ads.add(new DrawFeedAd(context));
            }
            post(() -> listener.onDrawFeedAdLoad(ads));
        }

        @Override
        public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadExpress(slot, listener, Color.rgb(0x99, 0x66, 0x33));
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadExpress(slot, listener, Color.rgb(0x33, 0x99, 0x66));
        }

        @Override
        public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadExpress(slot, listener, Color.rgb(0x99, 0x33, 0x66));
        }

        private void loadExpress(AdSlot slot, final NativeExpressAdListener listener, int color) {
            final List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < count(slot); i++) {
                ads.add(new ExpressAd(context, color));
            }
            post(() -> listener.onNativeExpressAdLoad(ads));
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
            // The slot is ignored, so there is one ad whatever count it asks for. The load and
            // cached callbacks run back to back in one posted task.
            final RewardVideoAd ad = new RewardVideoAd();
            post(() -> {
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
            });
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
            final FullScreenVideoAd ad = new FullScreenVideoAd();
            post(() -> {
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached();
            });
        }
    }

    /** A placeholder feed ad: "Ad" as title, no images to fetch. */
    public static class FeedAd implements TTFeedAd {
        final Context context;
        final int color;
        int imageMode = TTAdConstant.IMAGE_MODE_LARGE_IMG;
        private View adView;
        private VideoAdListener videoListener;
        private boolean videoStarted;

        public FeedAd(Context context, int color) {
            this.context = context;
            this.color = color;
        }

        @Override public String getTitle() { return "Ad"; }
        @Override public String getDescription() { return "Placeholder ad"; }
        @Override public String getButtonText() { return "Open"; }
        @Override public TTImage getIcon() { return new TTImage(0, 0, null); }
        @Override public List<TTImage> getImageList() { return Collections.singletonList(new TTImage(0, 0, null)); }
        @Override public int getImageMode() { return imageMode; }
        @Override public int getInteractionType() { return TTAdConstant.INTERACTION_TYPE_BROWSER; }
        @Override public Bitmap getAdLogo() { return null; }
        @Override public void setDownloadListener(TTAppDownloadListener listener) { }

        @Override
        public View getAdView() {
            if (adView == null) {
                adView = makeView(context, color);
            }
            return adView;
        }

        /**
         * A video placeholder "plays" once, for VIDEO_MILLIS from the moment its view is first on
         * screen, then completes (if still on screen) to the listener set last; other placeholders
         * have no video and never complete.
         */
        @Override
        public void setVideoAdListener(VideoAdListener listener) {
            videoListener = listener;
            if (getImageMode() != TTAdConstant.IMAGE_MODE_VIDEO || videoStarted) {
                return;
            }
            videoStarted = true;
            final View view = getAdView();
            whenShown(view, () -> MAIN.postDelayed(() -> {
                if (view.isAttachedToWindow() && videoListener != null) {
                    videoListener.onVideoAdComplete(FeedAd.this);
                }
            }, VIDEO_MILLIS));
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
            registerViewForInteraction(container, Collections.singletonList(clickView), null, listener);
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               final AdInteractionListener listener) {
            if (clickViews != null) {
                for (View view : clickViews) {
                    if (view != null) {
                        view.setOnClickListener(v -> listener.onAdClicked(v, FeedAd.this));
                    }
                }
            }
            if (creativeViews != null) {
                for (View view : creativeViews) {
                    if (view != null) {
                        view.setOnClickListener(v -> listener.onAdCreativeClick(v, FeedAd.this));
                    }
                }
            }
            whenShown(container, () -> listener.onAdShow(FeedAd.this));
        }
    }

    /** A placeholder draw feed ad: its view is the ad; a tap is a click. */
    public static class DrawFeedAd extends FeedAd implements TTDrawFeedAd {
        private DrawVideoListener drawVideoListener;

        DrawFeedAd(Context context) {
            super(context, Color.rgb(0x66, 0x33, 0x99));
        }

        @Override public int getImageMode() { return TTAdConstant.IMAGE_MODE_VIDEO; }
        @Override public void setCanInterruptVideoPlay(boolean canInterrupt) { }

        @Override
        public void setDrawVideoListener(DrawVideoListener listener) {
            drawVideoListener = listener;
            getAdView().setOnClickListener(v -> {
                if (drawVideoListener != null) {
                    drawVideoListener.onClick();
                }
            });
        }
    }

    /** A placeholder express ad: a banner or native view, or an interstitial dialog. */
    public static class ExpressAd implements TTNativeExpressAd {
        private final Context context;
        private final int color;
        private View view;
        private ExpressAdInteractionListener listener;
        private Dialog dialog;
        private boolean destroyed;

        ExpressAd(Context context, int color) {
            this.context = context;
            this.color = color;
        }

        @Override
        public View getExpressAdView() {
            if (view == null) {
                view = makeView(context, color);
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_BROWSER);
                    }
                });
                whenShown(view, () -> {
                    // Once showInteractionExpressAd has made the dialog, attaching this view
                    // reports no further show.
                    if (listener != null && dialog == null) {
                        listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_BROWSER);
                    }
                });
            }
            return view;
        }

        @Override
        public void render() {
            final View v = getExpressAdView();
            post(() -> {
                if (listener != null && !destroyed) {
                    // The size passed is the view's pixel size at that moment, which is 0 by 0 if
                    // it has not been laid out yet; the SDK reports the size it rendered.
                    listener.onRenderSuccess(v, v.getWidth(), v.getHeight());
                }
            });
        }

        @Override
        public void destroy() {
            destroyed = true;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public int getInteractionType() {
            return TTAdConstant.INTERACTION_TYPE_BROWSER;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void showInteractionExpressAd(Activity activity) {
            // Closing reaches only an AdInteractionListener, through onAdDismiss; a listener set
            // as a plain ExpressAdInteractionListener hears nothing when the dialog closes.
            dialog = showFullScreen(activity, color, v -> {
                if (listener != null) {
                    listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_BROWSER);
                }
            }, () -> {
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            });
            if (listener != null) {
                // The shown view is reported as null here.
                listener.onAdShow(null, TTAdConstant.INTERACTION_TYPE_BROWSER);
            }
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setExpressInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }
    }

    /**
     * A placeholder reward video: shown full screen; there is no video, so closing it is watching
     * it to the end: the video completes and the reward is verified before the close.
     */
    public static class RewardVideoAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            showFullScreen(activity, Color.rgb(0x99, 0x99, 0x33), v -> {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }, () -> {
                if (listener != null) {
                    listener.onVideoComplete();
                    // The reward is always verified with amount 1 and name "reward", however soon
                    // the user closes the ad, unlike the SDK, where the reward depends on the
                    // video being watched.
                    listener.onRewardVerify(true, 1, "reward");
                    listener.onAdClose();
                }
            });
            if (listener != null) {
                listener.onAdShow();
            }
        }
    }

    /** A placeholder full-screen video: shown full screen; closing it completes it. */
    public static class FullScreenVideoAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            showFullScreen(activity, Color.rgb(0x33, 0x99, 0x99), v -> {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }, () -> {
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onAdClose();
                }
            });
            if (listener != null) {
                listener.onAdShow();
            }
        }
    }
}
