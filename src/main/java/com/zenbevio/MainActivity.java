/*
 * Unity game activity that also places ads through AdAppHelper and reports analytics events to
 * Firebase. onCreate starts banner and interstitial loads, registers an ad-state listener,
 * schedules a native banner and sends the exit-ad setting to Unity. Ads are shown in overlay
 * layouts added to the window's decor view; each is created on first use and then only shown or
 * hidden. The view-touching methods either run on the UI thread or post to the decor view after 1
 * s. _adOpen is written by the listener and read by the full-screen methods when choosing which
 * event to log.
 */
package com.zenbevio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.AdType;
import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{


    /**
     * These containers are added to the decor view once, on first use, and are afterwards only
     * shown or hidden, never removed.
     */
    private RelativeLayout mBannerLayout;
    private FrameLayout mNativeLayout;

    RelativeLayout _NativeBanner;
    /**
     * True between onAdOpen and onAdClosed for ad types 4, 7, 8 and 13; the full-screen methods
     * use it only to choose an event name.
     */
    boolean _adOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdAppHelper.getInstance(getApplicationContext()).loadNewBanner();
        AdAppHelper.getInstance(getApplicationContext()).loadNewInterstitial();
        AdAppHelper.getInstance(getApplicationContext()).setAdStateListener(new AdStateListener() {
            @Override
            public void onAdOpen(AdType type, int position) {
                // Only these type codes notify Unity and change _adOpen; all other ad types are
                // ignored by both callbacks.
                if (type.getType() == 4 || type.getType() == 7 || type.getType() == 8 || type.getType() == 13) {

                    UnityPlayer.UnitySendMessage("AdSdk", "OnPlaySuccess", "" + type.getType());
                    logEvent("ADS_success", "Show", "");
                    _adOpen = true;
                }
            }

            @Override
            public void onAdClosed(AdType type, int position) {
                if (type.getType() == 4 || type.getType() == 7 || type.getType() == 8 || type.getType() == 13) {
                    _adOpen = false;
                }
            }
        });
        // Both calls come after the listener is set; _showNativeBanner waits a further 1 s before
        // touching any layout.
        _showNativeBanner();

        getExitAdShow();

    }

    public void getExitAdShow() {
        //定义退出广告是否要展示
        String exitAdCtr = AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("exitCtr", "0");
        try {
            UnityPlayer.UnitySendMessage("AdSdk", "setExitAds", exitAdCtr);
        } catch (Exception e) {
        }
    }


    public void showNative(final String adwhere,final int pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeLayout == null) {
                    mNativeLayout = new FrameLayout(MainActivity.this);
                    ViewGroup view = (ViewGroup) MainActivity.this.getWindow().getDecorView();
                    view.addView(mNativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                else
                {
                    mNativeLayout.setVisibility(View.VISIBLE);
                }
                // pos becomes the top margin, in pixels, of the native ad inside the full-window
                // FrameLayout.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = pos;
                // If no native ad is loaded, a load is started, but getNative still runs straight
                // away in the same call.
                if (!AdAppHelper.getInstance(getApplicationContext()).isNativeLoaded()) {
                    AdAppHelper.getInstance(getApplicationContext()).loadNewNative();
                }
                // Earlier native views are cleared so that repeated calls do not stack them.
                mNativeLayout.removeAllViews();
                AdAppHelper.getInstance(getApplicationContext()).getNative(3, 50, mNativeLayout, layoutParams);
            }
        });
    }

    public void PullAdConfigString() {
        String adVersion = AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("adVersion", "1");
        String bannerAdActive = AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("bannerAdActive", "1");
        String nativeAdActive = AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("nativeAdActive", "1");
        String fbAds = AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("adSpace", "-1");
        String rAds = AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("autoAdSpace", "-1");
        String fullAds = AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("fullAdPoints", "");
        String overSpace = AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("overAdSpace", "8");

        // The fields go in a fixed order: version, banner flag, native flag, adSpace,
        // fullAdPoints, autoAdSpace, overAdSpace. With all defaults the string is
        // "1,1,1,-1,,-1,8".
        String Configstr = adVersion + "," + bannerAdActive + "," + nativeAdActive + "," + fbAds + "," + fullAds + "," + rAds + "," + overSpace;
        UnityPlayer.UnitySendMessage("RemoteConfig", "OnUpdateAdConfig", Configstr);
    }


    public void hideNative() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeLayout != null) {
                    mNativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showFullScreen(String place) {
        // The event logged here reflects the load state before showFullAd runs; showFullAd is
        // called in both cases.
        if (AdAppHelper.getInstance(getApplicationContext()).isFullAdLoaded()) {

            LogToUnity("ad is full");
            logEvent("ADS_full", "Show", place);
        } else {

            LogToUnity("ad is not full");
            logEvent("ADS_not_full", "Show", place);
        }
        AdAppHelper.getInstance(getApplicationContext()).showFullAd(place);

        // _adOpen holds whatever the listener last set, so it may describe an ad that was open
        // before this call.
        if (!_adOpen) {
            logEvent("ADS", "Show", place);
        } else {
            logEvent("ADS_alreadyopen", "Show", place);
        }
    }
    public void showFullScreen_index(int index,String place) {
        if (AdAppHelper.getInstance(getApplicationContext()).isFullAdLoaded()) {

            LogToUnity("ad is full");
            logEvent("ADS_full", "Show", place);
        } else {

            LogToUnity("ad is not full");
            logEvent("ADS_not_full", "Show", place);
        }
        // Same flow as showFullScreen, but uses the showFullAd overload that also takes an index.
        AdAppHelper.getInstance(getApplicationContext()).showFullAd(index,place);

        if (!_adOpen) {
            logEvent("ADS", "Show", place);
        } else {
            logEvent("ADS_alreadyopen", "Show", place);
        }

    }
    public void showBottomBanner() {
        _showBannerImplment(false);
    }
    public void showTopBanner() {
        _showBannerImplment(true);
    }

    void _showBannerImplment(final boolean top) {
        // Posted through the decor view with a 1000 ms delay, so the body runs on the UI thread
        // whatever thread called it.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBannerLayout == null) {
                    mBannerLayout = new RelativeLayout(MainActivity.this);
                    ViewGroup view = (ViewGroup) MainActivity.this.getWindow().getDecorView();
                    view.addView(mBannerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                mBannerLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if(top)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                else
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Any exception from getBanner or addView is swallowed, for example when the
                // banner view already has a parent; the layout then stays as it was.
                try {
                    mBannerLayout.addView(AdAppHelper.getInstance(getApplicationContext()).getBanner(),layoutParams);
                }catch (Exception e){}

            }
        }, 1000);
    }

    void _showNativeBanner(){
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_NativeBanner == null) {
                    _NativeBanner = new RelativeLayout(MainActivity.this);
                    ViewGroup view = (ViewGroup) MainActivity.this.getWindow().getDecorView();
                    view.addView(_NativeBanner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                _NativeBanner.setVisibility(View.VISIBLE);
                _NativeBanner.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                try {
                    // The native banner is requested only if a regular or recommended native ad is
                    // already loaded when the 1 s delay ends; otherwise the container stays empty
                    // and nothing here tries again.
                    if(AdAppHelper.getInstance(getApplicationContext()).isNativeLoaded() || AdAppHelper.getInstance(getApplicationContext()).isRecommendNativeLoaded()) {
                        AdAppHelper.getInstance(getApplicationContext()).getNative(0, 50, _NativeBanner, layoutParams,"nativeBanner");
                    }
                }catch (Exception e){}

            }
        }, 1000);
    }

    public void hideBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //隐藏banner广告
                if (mBannerLayout != null) {
                    mBannerLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {

        // Exceptions thrown by super.onDestroy are swallowed.
        try {
            super.onDestroy();
        } catch (Exception e) {

        }
    }
    @Override
    protected void onPause() {
        // AdAppHelper is paused before the activity's own onPause and resumed before its onResume.
        AdAppHelper.getInstance(this).onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AdAppHelper.getInstance(this).onResume();
        super.onResume();
    }


    public void startGooglePlay() {
        // Targets the store listing for this package in the Play Store app only; if that app is
        // missing, startActivity throws and the exception is swallowed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationInfo().packageName));
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void quitSelf()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    public void logEvent(String category , String actionLabel)
    {
        FirebaseAnalytics mFirebaseAnalytics = Firebase.getInstance(this).getFirebaseAnalytics();
        Bundle params = new Bundle();
		// actionLabel is a comma-separated list of key:value pairs. Example: "level:3,mode:easy"
		// gives params level=3 and mode=easy. A pair without a value after ':' makes pair[1] throw
		// ArrayIndexOutOfBoundsException, and "a:b:c" keeps only "b".
		String[] act = actionLabel.split(",");
		for(int index = 0; index < act.length; index++) {
			String[] pair = act[index].split(":");
			params.putString(Firebase.getInstance(this).validateKey(pair[0]), Firebase.getInstance(this).cutStringIfNecessary(pair[1]));
		}
        mFirebaseAnalytics.logEvent(Firebase.getInstance(this).validateKey(category), params);
    }

    public void logEvent(String category , String action , String label)
    {
        FirebaseAnalytics mFirebaseAnalytics = Firebase.getInstance(this).getFirebaseAnalytics();
        Bundle params = new Bundle();
        // Logs a single parameter, named by action, with label as its value.
        params.putString(Firebase.getInstance(this).validateKey(action), Firebase.getInstance(this).cutStringIfNecessary(label));
        mFirebaseAnalytics.logEvent(Firebase.getInstance(this).validateKey(category), params);
    }

    public void LogToUnity(String content){
        // Sends content to the ServiceLog method of the Unity object "Startup".
        UnityPlayer.UnitySendMessage("Startup", "ServiceLog", content);
    }
}
