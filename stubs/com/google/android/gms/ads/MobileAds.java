// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): loads are answered on the main
// looper with a made-up fill, or with the error code a test sets. No ad server is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.function.IntConsumer;

public class MobileAds {

    /** Set only by a test: an AdRequest error code that every later load fails with; -1 fills. */
    public static int loadErrorCode = -1;

    /** Set only by a test: native loads deliver content ads instead of app-install ads. */
    public static boolean contentAds = false;

    private static RewardedVideoAd rewardedVideoAd;

    /** As in the SDK, one rewarded video ad is shared by every caller. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /** Posts on the main looper: after delayMillis, the task. */
    public static void post(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /** Answers a load on the main looper: fill, or fail with the error code a test set. */
    public static void answerLoad(final Runnable fill, final IntConsumer fail) {
        // Delay 0 still waits for the main looper, so an answer arrives only when a test idles it;
        // the SDK answers over the network.
        post(() -> {
            if (loadErrorCode >= 0) {
                fail.accept(loadErrorCode);
            } else {
                fill.run();
            }
        }, 0);
    }
}
