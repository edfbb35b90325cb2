/*
 * Each test gets a fresh application, whose helper was initialised at start-up. listen takes that
 * helper's manager by reflection and records every AdStateListener callback as a string of the
 * form "event type position [error]"; tests then count those strings. Ad callbacks arrive only
 * when the main looper runs, so idle(0) is where pending loads finish, while idle(n) and
 * ShadowSystemClock move time for refresh and expiry checks. requests counts request lines in the
 * analytics log. The @After step puts loads back to filling.
 */
package com.welvelio.adsplugin.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.activity.AdmobAdActivity;
import com.welvelio.adsplugin.ads.entity.AdEntry;
import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.welvelio.adsplugin.ads.listener.RewardedListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AdLoadManager's jobs on the manager that the application's AdAppHelper made, with the ads
 * stand-in answering on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance keeps the existing helper for the same application context, so this is the
     * helper the application initialised.
     */
    private final AdAppHelper helper = AdAppHelper.getInstance(app);
    private final List<String> events = new ArrayList<>();
    /**
     * The manager whose loads were started by init when the application was created.
     */
    private AdLoadManager manager;

    @Before
    public void listen() throws Exception {
        // adLoadManager is private and has no getter, so reflection is the only way to reach it.
        Field field = AdAppHelper.class.getDeclaredField("adLoadManager");
        field.setAccessible(true);
        manager = (AdLoadManager) field.get(helper);
        helper.setAdStateListener(new AdStateListener() {
            @Override
            public void onAdLoaded(AdType type, int position) {
                // For example, "loaded 1 0" is a banner (type 1) loaded in slot 0.
                events.add("loaded " + type.getType() + " " + position);
            }

            @Override
            public void onAdOpen(AdType type, int position) {
                events.add("open " + type.getType() + " " + position);
            }

            @Override
            public void onAdClosed(AdType type, int position) {
                events.add("closed " + type.getType() + " " + position);
            }

            @Override
            public void onAdClick(AdType type, int position) {
                events.add("click " + type.getType() + " " + position);
            }

            @Override
            public void onAdLoadFailed(AdType type, int position, String error) {
                // The error is the code's name, for example "failed 4 0 ERROR_CODE_NO_FILL".
                events.add("failed " + type.getType() + " " + position + " " + error);
            }
        });
    }

    @After
    public void fillAds() {
        // loadErrorCode is static and outlives a test, so it goes back to -1, under which loads
        // fill, as the tests that never set it expect.
        MobileAds.loadErrorCode = -1;
    }

    private static void idle(int seconds) {
        // idle(0) runs only tasks already due; a larger n also runs tasks delayed by up to n
        // seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int count(String event) {
        // Counts exact matches only, so the position and type must match too.
        return Collections.frequency(events, event);
    }

    private static int requests(String adUnitId) {
        int n = 0;
        // Ad unit ids reach the log through Firebase.validateKey, so requests for "native-0-0"
        // appear as "native_0_0".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            n += item.msg.endsWith(adUnitId + "=请求") ? 1 : 0;
        }
        return n;
    }

    /** Puts the view on an activity's window, where it is shown and its ad is seen. */
    private static void show(View view) {
        // A new activity for each call. Attaching the view to its window is what the manager
        // treats as the ad being seen, which raises the open event.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
    }

    private static void clickCallToAction(View adView) {
        // The call-to-action view is the one registered for ad clicks.
        adView.findViewById(R.id.ads_plugin_native_ad_call_to_action).performClick();
    }

    @Test
    public void bannersLoadShowAndReportClicks() {
        // Before the looper runs, the load started at init has not answered yet.
        assertFalse(manager.isBannerReady(0));
        assertNull(manager.getBannerView(0));
        idle(0);
        assertTrue(manager.isBannerReady(0));
        // The test config has no ready banner in slot 1.
        assertFalse(manager.isBannerReady(1));
        assertEquals(1, count("loaded 1 0"));
        View banner = manager.getBannerView(0);
        // The helper returns slot 0's own view, not a copy.
        assertSame(banner, helper.getBanner());
        // One click raises both open and click.
        banner.performClick();
        assertEquals(1, count("open 1 0"));
        assertEquals(1, count("click 1 0"));
    }

    @Test
    public void retriesStopAtMaxRetryCountAndNeverStartOffline() {
        // Every load from now on fails with no fill.
        MobileAds.loadErrorCode = AdRequest.ERROR_CODE_NO_FILL;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, each type fails once and no retry starts.
        network.setActiveNetworkInfo(null);
        idle(0);
        assertEquals(1, count("failed 1 0 ERROR_CODE_NO_FILL"));
        assertEquals(1, count("failed 4 0 ERROR_CODE_NO_FILL"));

        network.setActiveNetworkInfo(online);
        // Back online, explicit loads fail and retry. Type 1 and type 4 each reach 5 failures in
        // all: the earlier offline one plus four from this load and its retries, which stop at
        // maxRetryCount.
        manager.loadBanner(0);
        manager.loadInterstitialAt(0, 0);
        idle(0);
        assertEquals(5, count("failed 1 0 ERROR_CODE_NO_FILL"));
        assertEquals(5, count("failed 4 0 ERROR_CODE_NO_FILL"));
        // The status keeps the name of the last error.
        assertEquals("ERROR_CODE_NO_FILL", manager.getRequestStatus());
    }

    @Test
    public void nativeArraySlotLoadsShowsAndRefreshesAfterBeingSeen() {
        idle(0);
        assertTrue(manager.isNativeSlotReady(0));
        assertTrue(helper.isRecommendNativeLoaded());
        View first = manager.getNativeSlotView(0);
        // The title comes from the ad loaded for that unit.
        assertEquals("Ad native-slot-0", ((TextView) first.findViewById(R.id.ads_plugin_native_ad_title)).getText());
        // Being seen raises the open event for type 19.
        show(first);
        assertEquals(1, count("open 19 0"));
        // At 30 seconds there is still only the first load.
        idle(30);
        assertEquals(1, count("loaded 19 0"));
        // At 61 seconds in total, past NATIVE_REFRESH_TIME's 60 seconds, the seen slot has loaded
        // again.
        idle(31);
        assertEquals(2, count("loaded 19 0"));
        assertTrue(manager.isNativeSlotReady(0));
        // The refreshed slot returns a new view.
        assertNotSame(first, manager.getNativeSlotView(0));
    }

    @Test
    public void nativeListSlotsLoadByGroupShowPerStyleAndRefreshAfterBeingSeen() {
        idle(0);
        assertTrue(manager.hasNativeReady());
        assertTrue(manager.isNativeReady(3));
        // The third argument true also counts ads already seen; false counts only unseen ones.
        assertTrue(manager.isNativeReadyAt(3, 1, false));
        // Group 3 has no ready item 2, even counting seen ads.
        assertFalse(manager.isNativeReadyAt(3, 2, true));
        assertTrue(manager.getNativeAd(4) instanceof NativeAppInstallAd);
        // 9 is past the native entries, so the result is null.
        assertNull(manager.getNativeAd(9));

        // Height 250 for group 3, item 1.
        View seen = manager.getNativeViewAt(3, 1, 250);
        show(seen);
        assertEquals(1, count("open 15 3"));
        // Once seen, the ad no longer counts as unseen-ready, but still counts when seen ads are
        // included.
        assertFalse(manager.isNativeReadyAt(3, 1, false));
        assertTrue(manager.isNativeReadyAt(3, 1, true));
        // 61 seconds brings a fresh ad.
        idle(61);
        assertTrue(manager.isNativeReadyAt(3, 1, false));

        View fresh = manager.getNativeViewAt(3, 1, 250);
        assertNotSame(seen, fresh);
        // A different height gives a different view, while the same height returns the same view
        // again.
        View small = manager.getNativeViewAt(3, 1, 50);
        assertNotSame(fresh, small);
        assertSame(small, manager.getNativeViewAt(3, 1, 50));
        // The app-install layout at height 50 still has a media view.
        assertNotNull(small.findViewById(R.id.ads_plugin_native_ad_media));
    }

    @Test
    public void nativeListSlotRefreshesRightAfterAClick() {
        // Loads now give content ads; reset in finally so other tests get app-install ads.
        MobileAds.contentAds = true;
        try {
            idle(0);
            View view = manager.getNativeView(0, 80);
            // The content layout at height 80 has no media view.
            assertNull(view.findViewById(R.id.ads_plugin_native_ad_media));
            show(view);
            clickCallToAction(view);
            assertEquals(1, count("click 15 0"));
            // After a click the ad is not ready, even counting seen ads.
            assertFalse(manager.isNativeReadyAt(0, 0, true));
            // A new ad is ready within 31 seconds, sooner than the 60-second refresh of a seen ad.
            idle(31);
            assertTrue(manager.isNativeReady(0));
        } finally {
            MobileAds.contentAds = false;
        }
    }

    @Test
    public void aClickedListSlotIsRequestedOnceWhenNoFillArrives() {
        idle(0);
        View view = manager.getNativeView(0, 80);
        show(view);
        clickCallToAction(view);
        // Requests for this unit so far, taken before loads start failing.
        int before = requests("native_0_0");
        MobileAds.loadErrorCode = AdRequest.ERROR_CODE_NO_FILL;
        // Within 35 seconds exactly one more request goes out, and it fails once.
        idle(35);
        assertEquals(before + 1, requests("native_0_0"));
        assertEquals(1, count("failed 15 0 ERROR_CODE_NO_FILL"));
    }

    @Test
    public void clickablePercentDecidesWhetherAssetsAreClickable() {
        idle(0);
        // clickablePercent is read from the live config when a view is built, so no reload is
        // needed.
        helper.getConfig().adControl.clickablePercent = 0;
        // At 0 the call to action gets no click listener.
        assertFalse(manager.getNativeView(1, 80).findViewById(R.id.ads_plugin_native_ad_call_to_action).hasOnClickListeners());
        // At 100 with clickMode 1, only the call to action is made clickable, not the title.
        helper.getConfig().adControl.clickablePercent = 100;
        helper.getConfig().adControl.clickMode = 1;
        View view = manager.getNativeView(1, 150);
        assertTrue(view.findViewById(R.id.ads_plugin_native_ad_call_to_action).hasOnClickListeners());
        assertFalse(view.findViewById(R.id.ads_plugin_native_ad_title).hasOnClickListeners());
    }

    @Test
    public void getNativeMovesAViewThatAlreadyHasAParent() {
        idle(0);
        FrameLayout first = new FrameLayout(app);
        FrameLayout second = new FrameLayout(app);
        // Group 2 at height 50; the second call gets the same view and must move it.
        helper.getNative(2, 50, first, new FrameLayout.LayoutParams(-1, -2));
        View view = first.getChildAt(0);
        helper.getNative(2, 50, second, new FrameLayout.LayoutParams(-1, -2));
        assertEquals(0, first.getChildCount());
        assertSame(view, second.getChildAt(0));
    }

    @Test
    public void fullScreenNativeShowsInAdmobAdActivity() {
        idle(0);
        assertTrue(manager.hasNativeEntryReady());
        assertTrue(manager.isNativeEntryReady(0));
        assertTrue(manager.isNativeEntryReadyAt(0, 0));
        // Group 0 has no ready item 1.
        assertFalse(manager.isNativeEntryReadyAt(0, 1));
        // Showing an entry takes it, so nothing is ready afterwards.
        manager.showNativeGroupAt(0, 0, "menu");
        assertFalse(manager.hasNativeEntryReady());

        // The manager starts AdmobAdActivity with an intent, and fills its static fields first.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AdmobAdActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.ads_plugin_native_ad_title);
        assertEquals("Ad full-native-0-0", title.getText());
        // The open event is raised for type 18, group 0.
        assertEquals(1, count("open 18 0"));
        clickCallToAction(activity.getWindow().getDecorView());
        assertEquals(1, count("click 18 0"));

        // With the static ad cleared, a new AdmobAdActivity finishes in onCreate.
        AdmobAdActivity.appInstallAd = null;
        assertTrue(Robolectric.buildActivity(AdmobAdActivity.class).setup().get().isFinishing());
    }

    @Test
    public void interstitialsLoadShowCloseAndReload() {
        // The status reads "AD_REQUEST" while loads are pending and becomes "" once they have all
        // answered.
        assertEquals("AD_REQUEST", manager.getRequestStatus());
        idle(0);
        assertEquals("", manager.getRequestStatus());
        assertTrue(manager.isInterstitialReady(1));
        assertTrue(manager.isInterstitialReadyAt(1, 1));
        assertTrue(manager.isInterstitialLoaded(1));
        // Group 1 holds two ready interstitials.
        assertEquals(2, manager.getInterstitialCount(1));
        List<AdEntry> infos = manager.getInterstitialInfos();
        // The info list is flat in group order: index 0 is group 0's only unit, and indexes 1 and
        // 2 are group 1's two units.
        assertEquals("interstitial-1-1", infos.get(2).adUnitId);
        assertTrue(infos.get(2).loaded);

        manager.showInterstitialGroupAt(1, 1, "shop");
        assertEquals(1, count("open 4 1"));
        // Showing takes one ad out of group 1's ready count.
        assertEquals(1, manager.getInterstitialCount(1));
        assertFalse(manager.isInterstitialReadyAt(1, 1));
        // One second later the ad closes, and the close starts a reload: the second request for
        // interstitial_1_1.
        idle(1);
        assertEquals(1, count("closed 4 1"));
        assertEquals(2, requests("interstitial_1_1"));
        // The reload answers.
        idle(0);
        assertTrue(manager.isInterstitialReadyAt(1, 1));

        // With group 0's only ad just shown, showInterstitial takes the next ready one, which is
        // in group 1.
        manager.showInterstitialAt(0, "menu");
        manager.showInterstitial("level");
        assertEquals(1, count("open 4 0"));
        assertEquals(2, count("open 4 1"));
    }

    @Test
    public void adsOlderThanMaxAliveTimeAreNotReadyAndPendingRequestsBlockFor60Seconds() {
        manager.loadAllInterstitials();
        // The load started at init is still pending, so this call sends no new request.
        assertEquals(1, requests("interstitial_0_0"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        manager.loadAllInterstitials();
        // After 61 seconds the block has passed, and the same call sends a second request.
        assertEquals(2, requests("interstitial_0_0"));
        idle(0);
        assertTrue(manager.hasInterstitialReady());
        assertTrue(manager.hasNativeEntryReady());
        // One hour later the loaded ads are too old: they no longer count as ready but stay marked
        // loaded.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AdAppHelper.MAX_AD_ALIVE_TIME));
        assertFalse(manager.hasInterstitialReady());
        assertFalse(manager.isInterstitialReady(0));
        assertFalse(manager.hasNativeEntryReady());
        assertTrue(manager.isInterstitialLoaded(0));
        // The expired ad is requested again.
        manager.loadInterstitialGroup(0);
        assertEquals(3, requests("interstitial_0_0"));
    }

    @Test
    public void rewardedLoadsShowsRewardsAndReloads() {
        final List<String> rewards = new ArrayList<>();
        manager.setRewardedListener(new RewardedListener() {
            @Override
            public void onReward() {
                rewards.add("reward");
            }
        });
        // Nothing is ready until the looper lets the load answer.
        assertFalse(manager.hasRewardedReady());
        idle(0);
        assertTrue(manager.hasRewardedReady());
        assertTrue(manager.isRewardedReady(0));
        assertFalse(manager.isRewardedReady(1));
        manager.showRewardedAt(0, "shop");
        assertEquals(1, count("open 16 0"));
        // Showing takes the ad.
        assertFalse(manager.isRewardedReady(0));
        // One second later the reward is paid and the ad closes.
        idle(1);
        assertEquals(1, rewards.size());
        assertEquals(1, count("closed 16 0"));
        // The reload after closing answers.
        idle(0);
        assertTrue(manager.isRewardedReady(0));
        manager.showRewarded("menu");
        assertEquals(2, count("open 16 0"));
    }

    @Test
    public void rewardedEntriesTakeTurnsOnTheSharedAd() {
        idle(0);
        AdConfig.Group group = new AdConfig.Group();
        group.adUnitIds = Collections.singletonList("rewarded-1-0");
        // A second rewarded group is added to the live config, then the manager is rebuilt from
        // it.
        helper.getConfig().rewardedGroups.add(group);
        manager.reloadConfig();
        manager.loadAllRewarded();
        idle(0);
        assertTrue(manager.isRewardedReady(0));
        // While group 0 holds the rewarded ad, group 1 gets neither a ready ad nor a request.
        assertFalse(manager.isRewardedReady(1));
        assertEquals(0, requests("rewarded_1_0"));
    }

    @Test
    public void reloadConfigKeepsUnchangedIdsAndRebuildsResizedLists() {
        idle(0);
        AdConfig config = helper.getConfig();
        // One interstitial id changed in place; the list keeps its size.
        config.interstitialGroups.get(1).adUnitIds.set(1, "interstitial-new");
        AdConfig.Group group = new AdConfig.Group();
        group.adUnitIds = Collections.singletonList("native-4-0");
        // The native list grows from five groups to six.
        config.nativeGroups.add(group);
        manager.reloadConfig();

        List<AdEntry> interstitials = manager.getInterstitialInfos();
        // An entry whose id did not change keeps its loaded ad.
        assertTrue(interstitials.get(1).loaded);
        assertEquals("interstitial-new", interstitials.get(2).adUnitId);
        // The changed id starts unloaded.
        assertFalse(interstitials.get(2).loaded);
        List<AdEntry> natives = manager.getNativeInfos();
        assertEquals(6, natives.size());
        // A list whose size changed is rebuilt, so even unchanged native entries lose their ads.
        assertFalse(natives.get(0).loaded);
        // Lists that were not touched keep their ready ads.
        assertTrue(manager.isRewardedReady(0));
    }

    @Test
    public void nativeInfosCountLoadedAdsNotYetSeen() {
        assertFalse(manager.getNativeInfos().get(0).loaded);
        idle(0);
        List<AdEntry> infos = manager.getNativeInfos();
        assertEquals("native-3-1", infos.get(4).adUnitId);
        assertTrue(infos.get(4).loaded);
        // Showing list slot 0 marks it seen, so its info entry reads as not loaded while entry 1
        // still does.
        show(manager.getNativeView(0, -2));
        assertFalse(manager.getNativeInfos().get(0).loaded);
        assertTrue(manager.getNativeInfos().get(1).loaded);
    }

    @Test
    public void configWithoutPartsGivesEmptyListsAndAWorkingManager() throws Exception {
        // Only interstitialGroups is present, with one empty object.
        AdConfig config = new AdConfig(new JSONObject("{\"interstitialGroups\": [{}]}"));
        assertEquals(0, config.bannerConfig.count);
        assertEquals(0, config.nativeGroups.size());
        assertEquals(0, config.interstitialGroups.get(0).adUnitIds.size());
        assertEquals(0, config.adControl.maxRetryCount);
        assertTrue(config.customCtrl.isEmpty());
        // This reads the helper's own config, which is swapped only below; it lists no Admob test
        // devices.
        assertTrue(AdAppHelper.getTestDeviceIdList(AdNetwork.Admob).isEmpty());

        Field field = AdAppHelper.class.getDeclaredField("config");
        field.setAccessible(true);
        // The helper's config is swapped through reflection, since it has no setter.
        field.set(helper, config);
        // Built after the swap, the manager takes its lists from the empty config.
        AdLoadManager empty = new AdLoadManager(app);
        assertTrue(empty.getInterstitialInfos().isEmpty());
        assertTrue(empty.getNativeInfos().isEmpty());
        // With no customCtrl in the config, the default is returned.
        assertEquals("fallback", helper.getCustomCtrlValue("exitCtr", "fallback"));
    }
}
