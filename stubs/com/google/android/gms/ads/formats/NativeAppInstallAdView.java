// Stand-in for Google Mobile Ads' app-install ad view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Icon and media views here only become click targets.
 */
public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        registerAssetView(view);
    }

    public void setMediaView(MediaView view) {
        registerAssetView(view);
    }
}
