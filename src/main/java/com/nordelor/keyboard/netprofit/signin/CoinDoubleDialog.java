/*
 * Shows a full-screen, non-cancelable dialog announcing a coin amount, with a tip chosen by task
 * type, a double button and a CoinDoubleBannerAd banner in its ad container. showWithAmount fills
 * the texts and calls show. show displays an ad that is already available, or else registers
 * adListener and starts a load that renders when it arrives. It then reveals the animation at 1 s
 * and the close icon at 3 s. The double button reports the stored type to OnDoubleListener and
 * then dismisses. dismiss unregisters adListener and releases the ad held by the singleton.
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
import com.nordelor.keyboard.ad.coin_double_banner.CoinDoubleBannerAd;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.widget.BaseDialog;
import com.lezhuan.luckykeyboard.R;

import java.util.Locale;

public class CoinDoubleDialog extends BaseDialog {
    @BindView(R.id.coin_double_dlg_view_top)
    View mTopBg;
    @BindView(R.id.coin_double_dlg_ad_container)
    FrameLayout mAdContainer;
    @BindView(R.id.coin_double_dlg_iv_close)
    ImageView mIvClose;
    @BindView(R.id.coin_double_dlg_tv_tips)
    TextView mTvTips;
    @BindView(R.id.coin_double_dlg_tv_coin)
    TextView mTvCoin;
    @BindView(R.id.coin_double_animation_view)
    LottieAnimationView mAnimationView;

    private int taskId;
    private int coinAmount;
    /**
     * Holds the type passed to showWithAmount, where 1 selects the sign-in tip and any other value
     * the normal tip. It is handed back unchanged to onDoubleResult.
     */
    private int doubleType;
    private boolean doubled;
    private Handler handler = new Handler();
    private OnDoubleListener doubleListener;
    /**
     * When a load completes, the banner is drawn into this dialog's container. The loaded flag is
     * not checked.
     */
    private AdLifeCycle adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(int adType, AdSource adSource, boolean loaded, AdConfiguration config) {
            CoinDoubleBannerAd.getInstance().showAd(mAdContainer, null);
        }
    };

    public CoinDoubleDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.coin_double_dialog;
    }

    @Override
    protected void initView(View rootView) {
        // Binding must come first because initView and all later methods use the bound view
        // fields.
        ButterKnife.bind(this);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Back presses and outside touches are ignored, so the dialog closes only through the
        // close icon, the double button or an explicit dismiss.
        setCancelable(false);
    }

    @OnClick(R.id.coin_double_dlg_iv_close)
    public void onCloseClicked() {
        dismiss();
    }

    /**
     * Notifies the listener before dismissing, so the listener runs while the dialog is still
     * showing. With no listener set, the button only closes the dialog.
     */
    @OnClick(R.id.coin_double_dlg_btn_double)
    public void onDoubleClicked() {
        doubled = true;
        if (doubleListener != null) {
            doubleListener.onDoubleResult(doubleType);
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();

        // showAd reports whether an ad could be shown right away. Only when it could not is the
        // listener registered and a load started, so an ad that is already available is not
        // fetched again.
        if (!CoinDoubleBannerAd.getInstance().showAd(mAdContainer, null)) {
            CoinDoubleBannerAd.getInstance().addAdListener(adListener);
            // The owner activity is passed straight through. getOwnerActivity returns null when no
            // owner was set on the dialog.
            CoinDoubleBannerAd.getInstance().loadAd(getOwnerActivity());
        }

        // The animation starts after 1000 ms and the close icon appears after 3000 ms, so users
        // cannot close the dialog in its first three seconds.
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

    @Override
    public void dismiss() {
        // After the window closes, the listener is removed from the shared ad singleton, so a load
        // that finishes later no longer draws into this dialog's container. The ad is then
        // released.
        super.dismiss();

        CoinDoubleBannerAd.getInstance().removeAdListener(adListener);
        CoinDoubleBannerAd.getInstance().releaseAd();
    }

    /**
     * 弹出翻倍积分对话框
     *
     * @param taskId     任务ID
     * @param coinAmount 积分数量
     * @param type       1 签到任务，其他为普通任务
     */
    public void showWithAmount(int taskId, int coinAmount, int type) {
        // Stores the arguments first, then fills the texts, and only then calls show. For example,
        // type 1 with 30 coins shows the sign-in tip and "+30", while type 2 with 30 coins shows
        // the normal tip and "+30".
        this.taskId = taskId;
        this.coinAmount = coinAmount;
        this.doubleType = type;
        if (type == 1) {
            mTvTips.setText(getContext().getText(R.string.double_dlg_sign_in_tips));
        } else {
            mTvTips.setText(getContext().getText(R.string.double_dlg_normal_tips));
        }
        mTvCoin.setText(String.format(Locale.getDefault(), "+%d", coinAmount));
        show();
        DebugLog.logVerbose("NetProfit", "翻倍弹窗显示");
    }

    /**
     * Must be set before the double button is pressed to receive the result. Passing null stops
     * the notification.
     */
    public void setOnDoubleListener(OnDoubleListener doubleListener) {
        this.doubleListener = doubleListener;
    }

    /**
     * Receives the type given to showWithAmount when the user presses the double button.
     */
    public interface OnDoubleListener {
        void onDoubleResult(int taskType);
    }
}
