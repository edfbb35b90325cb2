/*
 * Holds one helper per application context and, once init has read the JSON config asset, one
 * AdLoadManager that every load, ready check and show call is passed on to. init must run before
 * any ad method, because adLoadManager stays null until then. Calling getInstance with a different
 * application context replaces the helper, which drops the old manager and needs init again.
 * Analytics go through the static FIREBASE, which the application sets before logEvent is used.
 * getTestDeviceIdList reads the singleton's config statically, and the helper's AdInnerListener
 * only writes events to the debug log.
 */
package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welvelio.adsplugin.ads.listener.AdInnerListener;
import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.zenbevio.Firebase;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 广告入口: the app's calls on the one AdLoadManager of the application, and the analytics the
 * library logs.
 */
public class AdAppHelper {

    private static final String TAG = "AdAppHelper";

    /** An ad loaded longer ago than this is no longer shown: one hour. */
    public static final long MAX_AD_ALIVE_TIME = 60 * 60 * 1000;
    /** A native ad seen this long is replaced by a new one: 60 seconds. */
    public static final long NATIVE_REFRESH_TIME = 60 * 1000;
    /** Native ad background and text colours by position; null keeps the layout's own. */
    public static int[] NATIVE_BG_COLOR_LIST;
    public static int[] NATIVE_TEXT_COLOR_LIST;
    /** Set by the application before init. */
    public static Firebase FIREBASE;

    private static AdAppHelper instance;

    private Context context;
    /**
     * Starts as an empty config, so getConfig and getCustomCtrlValue work before init; init
     * replaces it.
     */
    private AdConfig config = new AdConfig(new JSONObject());
    private AdLoadManager adLoadManager;
    private Facebook facebook;
    /**
     * The library's own listener, handed out by getAdInnerListener. It only logs at debug level
     * and changes no state.
     */
    private AdInnerListener adInnerListener = new AdInnerListener() {
        @Override
        public void onAdLoaded(AdType type, int groupIndex, int itemIndex) {
            Log.d(TAG, "loaded type " + type.getType() + " at " + groupIndex + "/" + itemIndex);
        }

        @Override
        public void onAdLoadFailed(AdType type, int groupIndex, int itemIndex) {
            Log.d(TAG, "load failed type " + type.getType() + " at " + groupIndex + "/" + itemIndex);
        }

        @Override
        public void onAdClosed(AdType type, int groupIndex, int itemIndex) {
            Log.d(TAG, "closed type " + type.getType() + " at " + groupIndex + "/" + itemIndex);
        }
    };

    private AdAppHelper(Context context) {
        this.context = context;
        this.facebook = new Facebook(context);
    }

    /** One helper per application context. */
    public static synchronized AdAppHelper getInstance(Context context) {
        // The application context is kept when there is one, so an Activity passed in is not held
        // by the singleton; a context without an application context is kept as given.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity. Another application context builds a fresh helper
        // with an empty config and no manager, so init must run again.
        if (instance == null || instance.context != appContext) {
            instance = new AdAppHelper(appContext);
        }
        return instance;
    }

    /**
     * Reads the config from the asset packageName + ".json", then enables and starts loading every
     * kind of ad.
     */
    public void init(String packageName) {
        // The config is read first because AdLoadManager takes its lists from this helper's config
        // when it is built; the last test swaps the config, builds a manager and gets empty lists.
        config = readConfig(packageName + ".json");
        adLoadManager = new AdLoadManager(context);
        // Every kind of ad is switched on before the first loads are started.
        adLoadManager.setBannerEnabled(true);
        adLoadManager.setNativeEnabled(true);
        adLoadManager.setNativeListEnabled(true);
        adLoadManager.setNativeContentEnabled(true);
        adLoadManager.setAppInstallEnabled(true);
        adLoadManager.setInterstitialEnabled(true);
        adLoadManager.setRewardedEnabled(true);
        // Each loadAll call starts requests for every configured slot or group. Results arrive
        // later through the listeners, not as return values.
        adLoadManager.loadAllBanners();
        adLoadManager.loadAllNativeSlotArrays();
        adLoadManager.loadAllNativeSlots();
        adLoadManager.loadAllNativeEntries();
        adLoadManager.loadAllInterstitials();
        adLoadManager.loadAllRewarded();
    }

    private AdConfig readConfig(String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                // The "\\A" delimiter makes the Scanner return the whole stream as one token. An
                // empty asset makes next() throw, which leads to the empty config below.
                return new AdConfig(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
            } finally {
                // Closed in finally, so the asset stream is released even when the JSON does not
                // parse.
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "no ad config in " + assetName, e);
            return new AdConfig(new JSONObject());
        }
    }

    public AdConfig getConfig() {
        return config;
    }

    public String getCustomCtrlValue(String key, String defaultValue) {
        // A key that is absent, or a config with no customCtrl object, gives defaultValue.
        String value = config.customCtrl.get(key);
        return value != null ? value : defaultValue;
    }

    /** The test device ids the config lists for the network; empty when it lists none. */
    public static List<String> getTestDeviceIdList(AdNetwork network) {
        // Static, so it reads the current singleton's config. Before any getInstance call it
        // returns a new empty list.
        List<String> ids = instance == null ? null : instance.config.testDevices.get(network.name());
        return ids != null ? ids : new ArrayList<String>();
    }

    public void setAdStateListener(AdStateListener listener) {
        // Needs init first, since adLoadManager is null before it.
        adLoadManager.setAdStateListener(listener);
    }

    public void loadNewBanner() {
        adLoadManager.loadAllBanners();
    }

    /** Banner slot 0's view when loaded, else null; it is left in any parent it has. */
    public View getBanner() {
        // Only slot 0 is reachable from here; other banner slots are reached through the manager.
        return adLoadManager.getBannerView(0);
    }

    /** Interstitials and full-screen natives. */
    public void loadNewInterstitial() {
        adLoadManager.loadAllInterstitials();
        // Full-screen natives are reloaded together with interstitials because showFullAd falls
        // back to them.
        adLoadManager.loadAllNativeEntries();
    }

    public void loadNewInterstitial(int groupIndex, AdNetwork network) {
        // Loads the group with the same index in both the interstitial list and the full-screen
        // native list.
        adLoadManager.loadInterstitialGroup(groupIndex);
        adLoadManager.loadNativeEntryGroup(groupIndex);
    }

    /** An interstitial or a full-screen native is ready. */
    public boolean isFullAdLoaded() {
        return adLoadManager.hasInterstitialReady() || adLoadManager.hasNativeEntryReady();
    }

    /** Shows an interstitial, else a full-screen native. */
    public void showFullAd(String placement) {
        // The interstitial wins when both kinds are ready. When neither is ready, nothing is
        // shown.
        if (adLoadManager.hasInterstitialReady()) {
            adLoadManager.showInterstitial(placement);
        } else if (adLoadManager.hasNativeEntryReady()) {
            adLoadManager.showNative(placement);
        }
    }

    public void showFullAd(int groupIndex, String placement) {
        // Same preference as above, limited to one group index in both lists.
        if (adLoadManager.isInterstitialReady(groupIndex)) {
            adLoadManager.showInterstitialAt(groupIndex, placement);
        } else if (adLoadManager.isNativeEntryReady(groupIndex)) {
            adLoadManager.showNativeAt(groupIndex, placement);
        }
    }

    /** Native list slots and native array slots. */
    public void loadNewNative() {
        adLoadManager.loadAllNativeSlots();
        adLoadManager.loadAllNativeSlotArrays();
    }

    /** A native list slot is ready. */
    public boolean isNativeLoaded() {
        return adLoadManager.hasNativeReady();
    }

    /** A native array slot is ready. */
    public boolean isRecommendNativeLoaded() {
        // Checks slot indexes 0 to count - 1 of the native array config. A count of 0 gives false
        // without asking the manager.
        for (int i = 0; i < config.nativeSlotConfig.count; i++) {
            if (adLoadManager.isNativeSlotReady(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds to parent the view of native list group index at the given height, else the view of
     * native array slot index; a view still in an old parent is taken out of it first.
     */
    public void getNative(int index, int height, ViewGroup parent, ViewGroup.LayoutParams params) {
        // The list group comes first. Only when its view is null is the array slot with the same
        // index tried.
        View view = adLoadManager.getNativeView(index, height);
        if (view == null) {
            view = adLoadManager.getNativeSlotView(index);
        }
        if (view == null) {
            return;
        }
        // Android refuses to add a view that already has a parent, so the view is detached first.
        // The test moves one view between two FrameLayouts this way.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // When neither source had a view, nothing is added. params apply to the added view.
        parent.addView(view, params);
    }

    public void getNative(int index, int height, ViewGroup parent, ViewGroup.LayoutParams params, String placement) {
        getNative(index, height, parent, params);
    }

    public void loadNewRewardedVideoAd(int groupIndex) {
        adLoadManager.loadRewarded(groupIndex);
    }

    public void onPause() {
        adLoadManager.onPause();
    }

    public void onResume() {
        adLoadManager.onResume();
    }

    public void logEvent(String category, String action, String label) {
        // Throws NullPointerException if the application has not set FIREBASE.
        FIREBASE.logEvent(category, action, label);
    }

    public void logEvent(String category, String action, long value) {
        // The number becomes the label text, so 1200 is logged as "1200".
        FIREBASE.logEvent(category, action, String.valueOf(value));
    }

    public Firebase getFireBase() {
        return FIREBASE;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public AdInnerListener getAdInnerListener() {
        return adInnerListener;
    }

    public boolean isNetworkConnected(Context context) {
        // Uses the caller's context rather than the stored one. No active network gives false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isScreenOn() {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Reads the screen state through the stored application context.
        return manager.isScreenOn();
    }

    /** No background resource is set: -1. */
    public int getNativeBackgroundResourceId() {
        return -1;
    }
}
