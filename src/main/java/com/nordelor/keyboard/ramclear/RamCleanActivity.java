/*
 * Shows the clean page after the user starts a RAM clean. It plays a clean animation whose length
 * comes from the launching intent, then reveals the result text and the close button. Next it
 * slides the banner container to the vertical centre, and only when that slide ends does it
 * register ad listeners with RamClearAdManager. start builds the intent that readIntent unpacks in
 * onCreate before the animation begins. onDestroy destroys any ads received and clears both
 * listeners.
 */
package com.nordelor.keyboard.ramclear;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nordelor.keyboard.ad.adsdk.AdCloseListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo;
import com.nordelor.keyboard.ad.ramclearflow.RamClearAdDialog;
import com.nordelor.keyboard.ad.ramclearflow.RamClearAdManager;
import com.nordelor.keyboard.ad.setting_banner.CustomBannerAdView;
import com.nordelor.keyboard.ramclear.ui.CleanAnimeView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.Random;

public class RamCleanActivity extends Activity implements View.OnClickListener {

    /**
     * 动画时长，毫秒
     */
    private long animateTime = 3000;
    private boolean animationNearDone;
    /**
     * Becomes true at the first onResume and is never reset. onUserLeaveHint only closes the page
     * after this is set.
     */
    private boolean resumed;

    @BindView(R.id.clean_banner_container)
    CustomBannerAdView mBannerAdContainer;

    @BindView(R.id.close)
    ImageView mIvClose;

    /**
     * 横幅广告开关
     */
    private boolean bannerSwitch;

    private AdSource bannerAd;

    private AdSource interstitialAd;
    /**
     * When the intent has no value, readIntent picks a random value from 60 to 70.
     */
    private int memory;//内存占用百分比

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This call preloads ads through RamClearAdManager before the layout is built, so ads can
        // load while the animation plays.
        RamCleanManager.getInstance().releaseAd();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_content_layout);
        // Binding has to happen before startAnimation and bindClick, because both use the bound
        // mIvClose and mBannerAdContainer fields.
        ButterKnife.bind(this);
        readIntent();
        startAnimation();
        bindClick();
    }

    private void bindClick() {
        mIvClose.setOnClickListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The defaults are a 3000 ms animation and the banner turned off when the extras are
            // missing.
            animateTime = intent.getLongExtra("animate_time", 3000);
            bannerSwitch = intent.getBooleanExtra("banner_ad_switch", false);

            // nextInt(11) returns 0 to 10, so the fallback is 60 to 70. start leaves out the
            // "menory" extra for negative values, which lets this default apply.
            memory = intent.getIntExtra("menory", new Random().nextInt(11) + 60);
        }

    }

    private void startAnimation() {
        final FrameLayout cotainer = (FrameLayout) findViewById(R.id.content_cotainer);
        CleanAnimeView animeView = new CleanAnimeView(getApplicationContext());
        animeView.setDuration(animateTime);
        animeView.init();
        animeView.attachTo(cotainer);
        animeView.startAnimation();
        animeView.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if ((Float) animation.getAnimatedValue() >= 0.8f && !animationNearDone) {
                    animationNearDone = true;
                }
            }
        });
        animeView.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //clean完成得动画状态
                mIvClose.setVisibility(View.VISIBLE);
                findViewById(R.id.clean_title).setVisibility(View.VISIBLE);
                findViewById(R.id.clean_percent).setVisibility(View.VISIBLE);
                TextView textView = (TextView) findViewById(R.id.clean_ram);

                // nowMemory ranges from 85 to 95, and the shown figure uses integer division. For
                // example, memory 65 and nowMemory 90 give 65*90/100 = 58, shown as "58%".
                int nowMemory = 100-(new Random().nextInt(11) + 5);
                textView.setText(memory*nowMemory/100+"%");

                ViewGroup parent = (ViewGroup) mBannerAdContainer.getParent();

                int viewHeight = mBannerAdContainer.getHeight();

                // The subtraction and the division by 2 are done in ints before the result becomes
                // a float. For example, a parent of 1000 px and a banner of 301 px give 699/2 =
                // 349.
                float centerY = (parent.getHeight() - viewHeight) /2;

                //移动广告
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBannerAdContainer, "Y", mBannerAdContainer.getY(), centerY);
                // The slide takes a fifth of the clean animation, for example 600 ms when
                // animateTime is 3000.
                animator.setDuration((long) (animateTime * 0.2f));
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The page may already be closing through the close button or Home during
                        // the slide; in that case no ad listeners are registered.
                        if (isFinishing()) {
                            return;
                        }
                        showInterstitial();
                        showBanner();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Registers through setBannerListener and keeps the delivered source so that onDestroy can
     * destroy it. Type 105 is shown as a BannerAdInfo and type 101 opens a RamClearAdDialog. Other
     * types, and any exception while showing, are silently ignored.
     */
    private void showInterstitial() {
        RamClearAdManager.getInstance().setBannerListener(new RamClearAdManager.OnAdReadyListener() {
            @Override
            public void onAdReady(AdSource adSource) {
                RamCleanActivity.this.interstitialAd = adSource;
                // A source that was already marked destroyed is stored but never shown.
                if (!interstitialAd.isDestroyed()) {
                    try {
                        if (adSource.getType() == 105) {
                            BannerAdInfo bannerAdInfo = (BannerAdInfo) interstitialAd;
                            bannerAdInfo.show(RamCleanActivity.this);
                        } else if (adSource.getType() == 101) {
                            new RamClearAdDialog(RamCleanActivity.this).showIfReady();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the intent turned the banner off. Otherwise it registers through
     * setInteractListener and accepts only type 105 sources.
     */
    private void showBanner() {
        if (!bannerSwitch) {
            return;
        }
        RamClearAdManager.getInstance().setInteractListener(new RamClearAdManager.OnAdReadyListener() {
            @Override
            public void onAdReady(final AdSource ad) {

                if (ad.getType() != 105) {
                    return;
                }
                bannerAd = ad;
                mBannerAdContainer.setVisibility(View.VISIBLE);
                // Tapping close notifies the ad and empties the container, but bannerAd stays set,
                // so onDestroy still destroys it.
                boolean added = mBannerAdContainer.showAd(ad, null, new AdCloseListener() {
                    @Override
                    public void onClickClose() {
                        DebugLog.logDebug("RamClearBanner", "点击了关闭按钮");
                        ad.notifyClosed();
                        mBannerAdContainer.clear();
                    }
                });
                // The close ratio is applied only when showAd reports that the ad was added. It
                // comes from getCleanBanner, which defaults to 100.
                if (added) {
                    RamCleanAbConfig helper = RamClearAdManager.getInstance().getClearHelper();
                    if (null != helper)
                        mBannerAdContainer.setCloseRatio(helper.getCleanBanner());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        //释放view
        mBannerAdContainer.removeAllViews();
        // Each ad is marked destroyed before destroy is called, so a pending callback that checks
        // isDestroyed skips it. Clearing both listeners afterwards stops RamClearAdManager from
        // calling into this finished page.
        if (null != bannerAd) {
            bannerAd.setDestroyed(true);
            bannerAd.destroy();
            bannerAd = null;
        }
        if (null != this.interstitialAd) {
            interstitialAd.setDestroyed(true);
            interstitialAd.destroy();
            interstitialAd = null;
        }
        RamClearAdManager.getInstance().clearBannerListener();
        RamClearAdManager.getInstance().clearInteractListener();
        RamClearAdManager.getInstance().releaseAds();

        super.onDestroy();
    }

    /**
     * NEW_TASK is needed because launchRamClear passes the application context, and starting an
     * activity from a non-activity context requires it.
     */
    public static void start(Context context, long animateTime, boolean bannerSwitch, int menory) {
        Intent intent = new Intent(context, RamCleanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("animate_time", animateTime);
        intent.putExtra("banner_ad_switch", bannerSwitch);
        // A negative value means that no memory figure is passed, and readIntent then picks a
        // random one.
        if (menory >= 0) {
            intent.putExtra("menory", menory);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        // 按Home键执行此回调
        if (resumed) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
        }
    }
}
