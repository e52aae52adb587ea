/*
 * Shows a full-screen, non-cancelable coin reward dialog with "+N" text and one or two action
 * buttons. After show, a Lottie animation appears at 1 s and a close icon at 3 s. Callers chain
 * setFirstButton, an optional setSecondButton and setCoinAmount, then call show. Those setters
 * write to view fields that ButterKnife fills in initView, so they rely on initView having run.
 * Both buttons report DialogInterface.BUTTON_NEUTRAL to their listener, so the `which` argument
 * cannot tell the two buttons apart.
 */
package com.nordelor.keyboard.netprofit.h5;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.sylario.coolkeyboard.base.widget.BaseDialog;
import com.lezhuan.luckykeyboard.R;

import java.util.Locale;

public class TurntableReceivedCoinDialog extends BaseDialog {

    @BindView(R.id.receive_coin_animation_view)
    LottieAnimationView mAnimationView;
    @BindView(R.id.receive_coin_dlg_view_top)
    View mTopBg;
    @BindView(R.id.receive_coin_dlg_tv_tips)
    TextView mTvTips;
    @BindView(R.id.receive_coin_dlg_tv_coin)
    TextView mTvCoin;
    @BindView(R.id.receive_coin_dlg_iv_close)
    ImageView mIvClose;
    @BindView(R.id.receive_coin_dlg_btn_1)
    Button mButton1;
    @BindView(R.id.receive_coin_dlg_btn2)
    Button mButton2;
    private String statusCode = "-1";
    /**
     * A no-argument Handler posts to the Looper of the thread that builds the dialog, so the
     * delayed reveals in show run on that thread.
     */
    private Handler handler = new Handler();
    private AdLifeCycle adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(int adType, AdSource adSource, boolean loaded, AdConfiguration config) {
        }
    };

    public TurntableReceivedCoinDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.turntable_receive_coin_dialog;
    }

    @Override
    protected void initView(View rootView) {
        // Binding to the dialog fills every @BindView field and the close-icon click, and must
        // come before any code that reads those fields.
        ButterKnife.bind(this);
        Window window = getWindow();
        // getWindow can return null, so the full-screen layout is applied only when a window
        // exists.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // With cancel disabled, the back key and outside touches do not close the dialog. Only the
        // close icon or a caller's dismiss can close it.
        setCancelable(false);
    }

    @OnClick(R.id.receive_coin_dlg_iv_close)
    public void onCloseClicked() {
        dismiss();
    }

    /**
     * Returns this so calls can be chained. Each call replaces the button's previous click
     * handler. A null listener leaves the button clickable but doing nothing.
     */
    public TurntableReceivedCoinDialog setFirstButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mButton1.setText(text);
        mButton1.setOnClickListener(view -> dispatchFirstClick(listener, view));
        return this;
    }

    /**
     * Passes the dialog itself as the DialogInterface and does not dismiss it, so closing after
     * the click is left to the listener.
     */
    private void dispatchFirstClick(DialogInterface.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        }
    }


    /**
     * Switches the top background to the two-button artwork, enlarges it to 334 dp and reveals the
     * second button, which the layout otherwise keeps out of view. Calling it again reapplies the
     * same values.
     */
    public TurntableReceivedCoinDialog setSecondButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mTopBg.setBackgroundResource(R.drawable.turntable_dialog_bg2);
        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText(text);
        mButton2.setOnClickListener(view -> dispatchSecondClick(listener, view));
        setTopBgHeight(334);
        return this;
    }

    /**
     * Behaves like dispatchFirstClick, including the same BUTTON_NEUTRAL value, so a listener
     * cannot tell the buttons apart by that argument.
     */
    private void dispatchSecondClick(DialogInterface.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        }
    }

    public TurntableReceivedCoinDialog setCoinAmount(int coins) {
        // Formats with the device locale and a leading plus sign, so 50 becomes "+50". The sign is
        // literal, so -5 would show as "+-5".
        mTvCoin.setText(String.format(Locale.getDefault(), "+%d", coins));
        return this;
    }

    /**
     * Takes a height in dp, converts it to pixels through ScreenUtil, and writes it back into the
     * existing LayoutParams. The view must already have layout params from its parent layout.
     */
    private void setTopBgHeight(int height) {
        ViewGroup.LayoutParams params = mTopBg.getLayoutParams();
        params.height = ScreenUtil.dpToPx(height);
        mTopBg.setLayoutParams(params);
    }


    @Override
    public void show() {
        // super.show runs first so the views are on screen before the delayed reveals are queued.
        super.show();
        // After 1000 ms the animation starts and becomes visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationView.playAnimation();
                mAnimationView.setVisibility(View.VISIBLE);
            }
        }, 1000);
        // The close icon appears only after 3000 ms, so the dialog cannot be closed by the user
        // before then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvClose.setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }
}
