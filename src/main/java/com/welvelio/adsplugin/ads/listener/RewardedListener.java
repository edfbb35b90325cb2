/*
 * Set with AdLoadManager.setRewardedListener; the test sees one call per rewarded show.
 */
package com.welvelio.adsplugin.ads.listener;

/**
 * Hears that the user earned the reward of a rewarded video.
 */
public interface RewardedListener {
    void onReward();
}
