package com.nordelor.keyboard.ad.adsdk.result;

/**
 * Ad object type held by {@link CustomAdSource}.
 */
public class AdSourcePlaceholder {
}
