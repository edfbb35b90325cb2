/*
 * Indexes are the group and the item inside it; AdAppHelper's implementation only writes them to
 * the debug log.
 */
package com.welvelio.adsplugin.ads.listener;

import com.welvelio.adsplugin.ads.AdType;

/**
 * The library's own hearing of full-screen ad events, by group and item.
 */
public interface AdInnerListener {
    void onAdLoaded(AdType type, int groupIndex, int itemIndex);

    void onAdLoadFailed(AdType type, int groupIndex, int itemIndex);

    void onAdClosed(AdType type, int groupIndex, int itemIndex);
}
