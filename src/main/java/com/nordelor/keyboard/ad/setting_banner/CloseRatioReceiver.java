package com.nordelor.keyboard.ad.setting_banner;

/**
 * An ad view whose close button's clickable area the A/B config sizes: the ratio is the percent of
 * the close area that stays clickable.
 */
public interface CloseRatioReceiver {
    void setCloseRatio(int ratio);
}
