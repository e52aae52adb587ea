package com.nordelor.keyboard.ad.adsdk.config;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.bean.AdIntervalConfig;
import com.nordelor.keyboard.ad.virtualid.VirtualAdIdResolver;
import com.cs.bd.ad.params.AdSet;

/**
 * The ad kinds each placement accepts (ad source 64: ByteDance, 69: GDT; online types 1 banner,
 * 2 interstitial, 3 native, 4 draw feed, 5 reward video, 6 full-screen video, 7 native express)
 * and the virtual ids of the placements: the id the A/B config (VirtualAdIdResolver) gives for
 * the placement's module, else the placement's own id.
 */
public class AdConstants {

    public static final int SOURCE_TOUTIAO = 64;
    public static final int SOURCE_GDT = 69;

    /** Scratch card placements (module ids 1039 to 1043), by their own ids. */
    public static final int scratchBannerVirtualId = 8774;
    public static final int scratchDialogBannerVirtualId = 8772;
    /** The scratch card's double-reward video (module 1042). */
    public static final int virtualId = 8773;

    private static AdSet set(int source, int advType) {
        return new AdSet.Builder().add(new AdSet.AdType(source, advType)).build();
    }

    private static int resolve(int module, int backupId) {
        return VirtualAdIdResolver.getVirtualId("AdConstants", String.valueOf(module), backupId);
    }

    /** The virtual id of a module whose configuration already holds its own id. */
    public static int getVirtualId(AdConfiguration config) {
        return resolve(config.getAdPosition(), config.getVirtualId());
    }

    public static int getThemeBannerVirtualId() {
        return resolve(1013, 8458);
    }

    public static int getThemeFullScreenVideoVirtualId() {
        return resolve(1012, 8451);
    }

    public static int getRewardVideoVirtualId() {
        return resolve(1026, 8568);
    }

    public static int getSettingInterstitialVirtualId() {
        return resolve(1014, 8472);
    }

    public static int getBannerVirtualId() {
        return resolve(1010, 8471);
    }

    public static int getVideoVirtualId() {
        return resolve(1011, 8452);
    }

    public static int getRewardVideoId() {
        return resolve(1034, 8694);
    }

    public static int cardGameVirtualId() {
        return resolve(1047, 8773);
    }

    public static int agingVideoVirtualId() {
        return resolve(1009, 8460);
    }

    public static int agingBannerVirtualId() {
        return resolve(1008, 8459);
    }

    public static int getSettingBannerVirtualId() {
        return resolve(1016, 8474);
    }

    public static int getSettingFlowVirtualId() {
        return resolve(1015, 8473);
    }

    /** Banner params of the coin dialogs: no limits of their own. */
    public static AdIntervalConfig coinDoubleBannerParams() {
        return new AdIntervalConfig();
    }

    public static AdIntervalConfig coinReceiveBannerParams() {
        return new AdIntervalConfig();
    }

    /** The "look" draw feed keeps its loaded ads for later pages. */
    public static boolean getCacheOption() {
        return true;
    }

    public static AdSet getRewardAdSet() {
        return set(SOURCE_TOUTIAO, 5);
    }

    public static AdSet getFullScreenVideoAdSet() {
        return set(SOURCE_TOUTIAO, 6);
    }

    public static AdSet getDrawFeedAdSet() {
        return set(SOURCE_TOUTIAO, 4);
    }

    public static AdSet getBannerAdSet() {
        return set(SOURCE_TOUTIAO, 1);
    }

    public static AdSet getInteractAdSet() {
        return set(SOURCE_TOUTIAO, 2);
    }

    public static AdSet getStoreSupportAdSet() {
        return set(SOURCE_TOUTIAO, 2);
    }

    public static AdSet getStoreFilterAdSet() {
        return set(SOURCE_GDT, 0);
    }

    public static AdSet getOpenScreenFlowSupportAdSet() {
        return set(SOURCE_TOUTIAO, 3);
    }

    public static AdSet getPreloadSupportAdSet() {
        return set(SOURCE_TOUTIAO, 3);
    }

    public static AdSet defaultSupportAdSet() {
        return set(SOURCE_TOUTIAO, 1);
    }
}
