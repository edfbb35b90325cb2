/*
 * Reads its ad from static fields that must be filled before the activity starts, so only one
 * full-screen native can be pending at a time. onCreate inflates the layout for the ad's format
 * and fills in the headline, body, call to action and first image. It then registers the
 * call-to-action view and binds the ad to the view. The test taps the call to action and sees a
 * click event for type 18.
 */
package com.welvelio.adsplugin.ads.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelio.adsplugin.R;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * 全屏原生广告: shows the native ad that AdLoadManager put in the static fields, full screen.
 * Finishes at once when it holds none.
 */
public class AdmobAdActivity extends Activity {

    /**
     * Checked before contentAd, so when both are set the content ad is ignored.
     */
    public static NativeAppInstallAd appInstallAd;
    public static NativeContentAd contentAd;
    public static String adUnitId;
    public static int groupIndex;
    public static int itemIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (appInstallAd != null) {
            // Inflated without a parent, then made the whole content view.
            NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.adsplugin_native_match_parent_ad_layout_admob_appinstall, null);
            showTexts(adView, appInstallAd.getHeadline(), appInstallAd.getBody(), appInstallAd.getCallToAction(), appInstallAd.getImages());
            // Registering the call-to-action view is what makes taps on it count as ad clicks. It
            // comes before setNativeAd, which binds the ad to the views registered so far.
            adView.setCallToActionView(adView.findViewById(R.id.ads_plugin_native_ad_call_to_action));
            adView.setNativeAd(appInstallAd);
            setContentView(adView);
        } else if (contentAd != null) {
            NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.adsplugin_native_match_parent_ad_layout_admob, null);
            showTexts(adView, contentAd.getHeadline(), contentAd.getBody(), contentAd.getCallToAction(), contentAd.getImages());
            adView.setCallToActionView(adView.findViewById(R.id.ads_plugin_native_ad_call_to_action));
            adView.setNativeAd(contentAd);
            setContentView(adView);
        } else {
            // With no ad to show, the activity closes itself in onCreate; the test checks this
            // with isFinishing.
            finish();
        }
    }

    /**
     * Both layouts must contain TextViews with these ids, or the casts throw.
     */
    private void showTexts(View adView, CharSequence headline, CharSequence body, CharSequence callToAction, List<NativeAd.Image> images) {
        ((TextView) adView.findViewById(R.id.ads_plugin_native_ad_title)).setText(headline);
        ((TextView) adView.findViewById(R.id.ads_plugin_native_ad_body)).setText(body);
        ((TextView) adView.findViewById(R.id.ads_plugin_native_ad_call_to_action)).setText(callToAction);
        // Only the first image is used; when there is none, the layout's own image stays.
        if (images != null && images.size() > 0) {
            ((ImageView) adView.findViewById(R.id.ads_plugin_native_main_image)).setImageDrawable(images.get(0).getDrawable());
        }
    }
}
