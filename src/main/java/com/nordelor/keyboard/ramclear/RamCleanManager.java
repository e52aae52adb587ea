/*
 * Controls the RAM warning bar shown above the keyboard's candidate area and the launch of the
 * clean page. Building the singleton starts ad loading in RamClearAdManager and starts a timer
 * that, once a minute, removes the bar if no interact ad remains. setKeyboardListener stores the
 * keyboard callback and shows the bar when the banner chain is available. showBar inserts a new
 * warn bar and pushes the transparent view down 36dp, and restoreBar or hideBar undo this and
 * clear barShown. Tapping the bar either shows a permission dialog or launches RamCleanActivity.
 */
package com.nordelor.keyboard.ramclear;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.FrameLayout;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.ramclearflow.RamClearAdManager;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.ramclear.ui.RamWarnBarB;
import com.nordelor.keyboard.ui.TransparentView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.xiaomiguide.PermissionGuideHelper;

import java.util.Random;

public class RamCleanManager extends AdLoadListener {

    private static RamCleanManager instance;
    /**
     * Read once when the class is initialised, so later changes to the debug setting have no
     * effect here.
     */
    public final static boolean DEBUG = DebugLog.isDebugEnabled();

    private RamClearCallback keyboardListener;
    /**
     * True from a successful showBar until restoreBar or hideBar. It gates both the timer check
     * and the first-show statistic.
     */
    private boolean barShown = false;
    private long hideDelay = 3000;

    RefreshTimer refreshTimer;

    /**
     * CountDownTimer adds its total time to the current elapsed time; using half of Long.MAX_VALUE
     * keeps that sum from overflowing. onFinish is therefore practically never reached, and onTick
     * runs every 60000 ms.
     */
    class RefreshTimer extends CountDownTimer {

        public RefreshTimer() {
            super(Long.MAX_VALUE / 2, 1 * 60 * 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (barShown && !RamClearAdManager.getInstance().hasInteractAd()) {
                // bar is showing but no ad is available: hide it
                restoreBar();
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Runs on the first getInstance call, which is what starts both ad loading and the timer.
     */
    private RamCleanManager() {
        RamClearAdManager.getInstance().loadAll();
        refreshTimer = new RefreshTimer();
        refreshTimer.start();
    }

    public static synchronized RamCleanManager getInstance() {
        if (instance == null) {
            instance = new RamCleanManager();
        }
        return instance;
    }

    /**
     * The listener is stored even when the chain is unavailable, so restoreBar and hideBar can
     * still reach the keyboard later.
     */
    public void setKeyboardListener(RamClearCallback listener) {
        this.keyboardListener = listener;

        if (!RamClearAdManager.getInstance().createBannerChain().isAvailable()) {
            return;
        }
        showBar();
    }

    /**
     * Despite the name, this starts an ad preload. RamCleanActivity.onCreate calls it.
     */
    public void releaseAd() {
        RamClearAdManager.getInstance().preloadAds();
    }

    /**
     * All three parts must be present. Only hideBar uses this check.
     */
    private boolean hasListener() {
        if (keyboardListener == null || keyboardListener.getCandidateParent() == null || keyboardListener.getKeyboardController() == null) {
            if (DEBUG) {
                DebugLog.logDebug("RamClear", "KeyboardShowListener is null 不显示入口");
            }
            return false;
        }
        return true;
    }

    public void showBar() {
        // nextInt(11) gives 60 to 70. The same number is shown on the bar and passed on to the
        // clean page when the bar is tapped.
        int percent = new Random().nextInt(11) + 60;

        RamWarnBarB warnBar;

        // Without a listener nothing is shown and barShown keeps its old value.
        if (keyboardListener != null) {
            CandidateParent candidateParent;
            candidateParent = keyboardListener.getCandidateParent();
            if (candidateParent == null) {
                return;
            }

            // Every call builds a new bar instead of reusing the previous one.
            warnBar = createWarnBar(percent);

            candidateParent.showGreetings(warnBar);

            warnBar.setPercent(percent);

            RamCleanAbConfig ramCared = RamClearAdManager.getInstance().getClearHelper();
            if (null != ramCared) {
                warnBar.setCloseRatio(ramCared.getCleanBarClose());
            }

            // The statistic is sent only when the bar goes from hidden to shown, so calling
            // showBar again while the bar is up sends nothing.
            if (!barShown) {
                // 首次展示清理条
                RamCleanStats.sendBarShown();
            }
            barShown = true;

            KeyboardViewController controller = keyboardListener.getKeyboardController();
            if (controller != null) {
                TransparentView transparentView = controller.getTransparentView();
                if (transparentView != null) {
                    // 36dp matches the bar height set in createWarnBar, so the transparent view
                    // starts just below the bar.
                    transparentView.setTopOffset(ScreenUtil.dip2px(36.0F));
                    transparentView.requestLayout();
                }
            }
        }
    }

    /**
     * percent is captured so that a tap launches the clean page with the same figure the bar
     * displayed.
     */
    private RamWarnBarB createWarnBar(final int percent) {
        final RamWarnBarB warnBar = new RamWarnBarB(CoolKeyboardApplication.getAppContext());
        warnBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(36.0F)));
        // set visible duration to effectively infinite
        warnBar.setDuration(Integer.MAX_VALUE);
        warnBar.setListener(new RamWarnBarB.OnWarnBarListener() {
            @Override
            public void onClick() {
                RamCleanStats.sendBarClick();
                IBinder token = warnBar.getWindowToken();
                // When the permission helper returns a dialog, the dialog is handed to the
                // controller and the tap ends there. The bar stays up and no clean starts.
                Dialog dialog = PermissionGuideHelper.show(CoolKeyboardApplication.getAppContext(), token, 9);
                if (dialog != null && keyboardListener.getKeyboardController() != null) {
                    keyboardListener.getKeyboardController().setDialog(dialog, token);
                    return;
                }

                // 启动清理
                RamClearAdManager.getInstance().createBannerChain().onShown();
                // The bar is removed before the page starts, so the keyboard layout is already
                // back to normal when the user returns.
                restoreBar();
                launchRamClear(percent);
            }

            @Override
            public void onClose(boolean click) {
                // cancel
                RamCleanStats.sendBarClose();
                // Closing reports the chain as shown, just like a tap that starts the clean.
                RamClearAdManager.getInstance().createBannerChain().onShown();
                restoreBar();
            }
        });
        return warnBar;
    }

    /**
     * Converts the page time from seconds to milliseconds. For example, a value of "5" gives 5000
     * ms, and an unset value gives 3 seconds, or 3000 ms.
     */
    public static void launchRamClear(int memory) {
        boolean bannerSwitch = RamClearAdManager.getInstance().getClearHelper().isBannerSwitch();

        long animationTime = RamClearAdManager.getInstance().getClearHelper().getCleanPageTime() * 1000L;
        RamCleanActivity.start(CoolKeyboardApplication.getAppContext(), animationTime, bannerSwitch, memory);
    }

    /**
     * Undoes the layout change only when every part is present; in all cases it clears barShown.
     */
    public void restoreBar() {
        if (keyboardListener != null
                && keyboardListener.getKeyboardController() != null
                && keyboardListener.getKeyboardController().getTransparentView() != null
                && keyboardListener.getKeyboardController().getCandidateParent() != null) {
            keyboardListener.getKeyboardController().getTransparentView().setTopOffset(0);
            keyboardListener.getKeyboardController().getCandidateParent().hideGreetings();
            keyboardListener.getKeyboardController().getTransparentView().requestLayout();
        }
        barShown = false;
    }

    /**
     * Has the same effect as restoreBar, but checks the listener through hasListener first.
     */
    public void hideBar() {
        if (hasListener()) {

            KeyboardViewController controller = keyboardListener.getKeyboardController();
            if (controller == null) {
                return;
            }
            CandidateParent candidateParent = controller.getCandidateParent();
            if (candidateParent != null) {
                candidateParent.hideGreetings();
            }

            TransparentView transparentView = controller.getTransparentView();
            if (transparentView != null) {
                transparentView.setTopOffset(ScreenUtil.dip2px(0.0F));
                transparentView.requestLayout();
            }
        }

        barShown = false;
    }

    @Override
    public void onAdLoaded(int position, AdSource adInfo, boolean hasPlaceholder, AdConfiguration adConfiguration) {

    }
}
