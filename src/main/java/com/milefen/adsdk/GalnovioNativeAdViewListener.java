package com.milefen.adsdk;

/**
 * Callbacks of GalnovioNativeAdView; its callers use it only as a type.
 */
public interface GalnovioNativeAdViewListener {
}
