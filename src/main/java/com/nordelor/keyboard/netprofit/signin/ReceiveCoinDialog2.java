/*
 * Shows a full-screen, non-cancelable coin dialog with "+N" text, a more-reward button and a
 * CoinReceiveBannerAd banner. showWithCoins stores a statistics source and shows the dialog. show
 * registers adListener and loads an ad, then reveals the animation at 1 s and the close icon at 3
 * s. The more-reward button calls OnMoreRewardListener, records the statistics source through
 * NetProfitStatistic, and dismisses. dismiss unregisters the listener and releases the ad.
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
import com.nordelor.keyboard.netprofit.NetProfitStatistic;
import com.sylario.coolkeyboard.base.widget.BaseDialog;
import com.lezhuan.luckykeyboard.R;

import java.util.Locale;

public class ReceiveCoinDialog2 extends BaseDialog {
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

    private Handler handler = new Handler();
    /**
     * Stays "-1" until showWithCoins replaces it. It is sent to NetProfitStatistic.sendInduce when
     * more-reward is pressed.
     */
    private String statsSource = "-1";
    private OnMoreRewardListener moreRewardListener;
    /**
     * Once a load completes, the banner is drawn into this dialog's ad container. The loaded flag
     * is not checked.
     */
    private AdLifeCycle adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(int adType, AdSource adSource, boolean loaded, AdConfiguration config) {
            CoinReceiveBannerAd.getInstance().showAd(mAdContainer, null);
        }
    };

    public ReceiveCoinDialog2(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.receive_coin_dialog2;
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
        // With cancel disabled, the close icon, the more-reward button or an explicit dismiss are
        // the only ways to close the dialog.
        setCancelable(false);
    }

    @OnClick(R.id.receive_coin_dlg_iv_close)
    public void onCloseClicked() {
        dismiss();
    }

    /**
     * The statistic is sent only when a listener is set, and only after the listener has run. The
     * dialog is dismissed either way.
     */
    @OnClick(R.id.receive_coin_dlg_btn_more_reward)
    public void onMoreRewardClicked() {
        if (moreRewardListener != null) {
            moreRewardListener.onMoreReward();
            NetProfitStatistic.sendInduce(statsSource);
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();

        // Each show registers the listener on the shared ad singleton and starts a load. dismiss
        // undoes the registration.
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
    public void showWithCoins(int coinAmount, String statsSource) {
        // The source is stored before show so a later more-reward click reports it. For example,
        // 20 coins with source "3" shows "+20", and "3" is sent on more-reward.
        this.statsSource = statsSource;
        mTvCoin.setText(String.format(Locale.getDefault(), "+%d", coinAmount));
        show();
    }

    /**
     * Must be set before the click to have any effect. Without a listener, the more-reward button
     * only closes the dialog and sends no statistic.
     */
    public void setMoreRewardListener(OnMoreRewardListener moreRewardListener) {
        this.moreRewardListener = moreRewardListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // After the window closes, the listener is removed so a load that finishes later no longer
        // draws into this dialog, and the ad is released.
        CoinReceiveBannerAd.getInstance().removeAdListener(adListener);
        CoinReceiveBannerAd.getInstance().releaseAd();
    }

    /**
     * Called before the dialog dismisses when the more-reward button is pressed.
     */
    public interface OnMoreRewardListener {
        /**
         * 点击更多
         */
        void onMoreReward();
    }
}
