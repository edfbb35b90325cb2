// Stand-in for Google Mobile Ads' native ad view: reports the held ad's impression once when on a
// window, and a click (onAdClicked, onAdOpened) when a registered asset view is clicked.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes an asset view clickable: its clicks are the ad's clicks. */
    void registerAssetView(View view) {
        if (view != null) {
            view.setOnClickListener(v -> {
                if (nativeAd != null) {
                    nativeAd.recordClick();
                }
            });
        }
    }

    public void setHeadlineView(View view) {
        registerAssetView(view);
    }

    public void setBodyView(View view) {
        registerAssetView(view);
    }

    public void setCallToActionView(View view) {
        registerAssetView(view);
    }

    public void setImageView(View view) {
        registerAssetView(view);
    }

    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        if (ad != null && getWindowToken() != null) {
            ad.recordImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.recordImpression();
        }
    }
}
