/*
 * Shows a full-screen, non-cancelable dialog that displays "+N" coins and a CoinReceiveBannerAd
 * banner in its ad container. Every show registers adListener and starts a fresh load, rendering
 * the ad when it arrives, then reveals the animation at 1 s and the close icon at 3 s. dismiss
 * unregisters the listener, releases the ad and, when an OnResultListener is set, passes the
 * stored callbackValue to it. showCoinReward and showWithAmount are the entry points that set the
 * amount before showing.
 */
package com.nordelor.keyboard.netprofit.signin;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.coin_receive_ad.CoinReceiveBannerAd;
import com.sylario.coolkeyboard.base.widget.BaseDialog;
import com.lezhuan.luckykeyboard.R;

import java.util.Locale;

public class ReceiveCoinDialog extends BaseDialog {
    @BindView(R.id.receive_coin_dlg_view_top)
    View mTopBg;
    @BindView(R.id.receive_coin_dlg_ad_container)
    FrameLayout mAdContainer;
    @BindView(R.id.receive_coin_dlg_iv_close)
    ImageView mIvClose;
    @BindView(R.id.receive_coin_dlg_tv_tips)
    TextView mTvTips;
    @BindView(R.id.receive_coin_dlg_tv_coin)
    TextView mTvCoin;
    @BindView(R.id.receive_coin_animation_view)
    LottieAnimationView mAnimationView;

    private int taskId;
    private int coinAmount;
    /**
     * An int taken from showWithAmount and handed back unchanged through onResult when the dialog
     * is dismissed.
     */
    private int callbackValue;
    private Handler handler = new Handler();
    private OnResultListener resultListener;
    /**
     * Draws the banner into this dialog's container once a load completes, regardless of the
     * loaded flag.
     */
    private AdLifeCycle adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(int adType, AdSource adSource, boolean loaded, AdConfiguration config) {
            CoinReceiveBannerAd.getInstance().showAd(mAdContainer, null);
        }
    };

    public ReceiveCoinDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.receive_coin_dialog;
    }

    @Override
    protected void initView(View rootView) {
        // Binding must come first, because every later method uses the bound view fields.
        ButterKnife.bind(this);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // With cancel disabled, the close icon or an explicit dismiss is the only way to close the
        // dialog.
        setCancelable(false);
    }

    @OnClick(R.id.receive_coin_dlg_iv_close)
    public void onCloseClicked() {
        dismiss();
    }

    @Override
    public void show() {
        super.show();

        // Unlike CoinDoubleDialog, no ready ad is tried first. Each show registers and loads, and
        // dismiss must run to undo the registration.
        CoinReceiveBannerAd.getInstance().addAdListener(adListener);
        CoinReceiveBannerAd.getInstance().loadAd(getOwnerActivity());

        // The animation starts after 1000 ms and the close icon appears after 3000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationView.playAnimation();
                mAnimationView.setVisibility(View.VISIBLE);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvClose.setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    /**
     * @param coinAmount 积分数量
     */
    public void showCoinReward(int coinAmount) {
        // Shows with taskId -1 and callbackValue 0, so a result listener receives 0 when this
        // dialog closes.
        showWithAmount(-1, coinAmount, 0);
    }

    public void showWithAmount(int taskId, int coinAmount, int callbackValue) {
        // The fields are stored before show, so callbackValue is in place for the dismiss
        // callback. For example, 25 coins displays "+25".
        this.taskId = taskId;
        this.coinAmount = coinAmount;
        this.callbackValue = callbackValue;
        mTvCoin.setText(String.format(Locale.getDefault(), "+%d", coinAmount));
        show();
    }

    @Override
    public void dismiss() {
        // Order: close the window, unregister from the ad singleton, release the ad, then report.
        // The result callback fires on every dismiss, whichever control triggered it.
        super.dismiss();

        CoinReceiveBannerAd.getInstance().removeAdListener(adListener);
        CoinReceiveBannerAd.getInstance().releaseAd();

        if (resultListener != null) {
            resultListener.onResult(callbackValue);
        }
    }

    /**
     * Called from dismiss with the value passed to showWithAmount, or 0 when showCoinReward was
     * used.
     */
    public interface OnResultListener {
        /**
         * 对话框消失
         *
         * @param objectValue 回调对象
         */
        void onResult(int objectValue);
    }
}
