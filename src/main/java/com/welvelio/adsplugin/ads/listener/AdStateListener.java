/*
 * Subclasses override only the callbacks they need.
 */
package com.welvelio.adsplugin.ads.listener;

import com.welvelio.adsplugin.ads.AdType;

/**
 * Ad events for the app; every method is empty until overridden. position is the group index, or
 * the slot index for banners and native array slots.
 */
public abstract class AdStateListener {

    public void onAdLoaded(AdType type, int position) {
    }

    public void onAdOpen(AdType type, int position) {
    }

    /**
     * The placement the ad was shown for; by default it is heard as onAdOpen(type, position).
     */
    public void onAdOpen(AdType type, int position, String placement) {
        // A subclass that overrides only the two-argument form still hears opens that carry a
        // placement, as the test's listener does.
        onAdOpen(type, position);
    }

    public void onAdClosed(AdType type, int position) {
    }

    public void onAdClick(AdType type, int position) {
    }

    public void onAdLoadFailed(AdType type, int position, String error) {
    }
}
