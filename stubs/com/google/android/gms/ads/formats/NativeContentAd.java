// Stand-in for Google Mobile Ads' content native ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.AdListener;

/**
 * The logo is a fixed colour, not the ad's.
 */
public class NativeContentAd extends NativeAd {

    public NativeContentAd(String adUnitId, AdListener adListener) {
        super(adUnitId, adListener);
    }

    public Image getLogo() {
        return new Image(new ColorDrawable(0xFF4CAF50));
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
