/*
 * Runs the app's code on Robolectric and checks what it leaves behind: log lines per SDK tag,
 * views in the window, shared preferences and started intents. The ads stubs answer loads through
 * tasks posted on the main looper, so a test calls idle before it expects a filled ad or a closed
 * interstitial. MobileAds.loadErrorCode is static and outlives a test, hence the reset after each
 * one.
 */
package com.zenbevio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.firebase.messaging.RemoteMessage;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.receiver.InstallMyMultipleReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

/** The app's jobs, with Robolectric as the device and the manifest's application. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Robolectric has already run this application's start-up when a test begins, so start-up logs
     * are there to read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Puts loads back to filling, since a failure code set by one test would otherwise fail the
     * next tests' ads.
     */
    @After
    public void fillAds() {
        MobileAds.loadErrorCode = -1;
    }

    /**
     * Advances the main looper's clock and runs every task due by then: idle(0) runs only what is
     * due now, such as a load answer, while the interstitial close, due 1000 ms after show, needs
     * idle(1).
     */
    static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Whether a log line of the tag holds the text. */
    static boolean logged(String tag, String text) {
        // Matches by substring, so "app activated" finds the stub's line "app activated:
        // com.zenbevio".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The first view of the type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first, the root before its children and children in index order; a root
        // that is neither the type nor a ViewGroup gives null, as the loop condition fails at
        // once.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Idles two seconds after setup so the loads the activity starts have answered.
     */
    private MainActivity startGame() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2);
        return game;
    }

    @Test
    public void appStartInitialisesSdksAndStartsLoadingAds() {
        assertTrue(logged("Fabric", "initialized"));
        assertTrue(logged("Facebook", "app activated"));
        assertNotNull(AdAppHelper.FIREBASE);
        AdAppHelper helper = AdAppHelper.getInstance(app);
        assertEquals(2, helper.getConfig().interstitialGroups.size());
        // False until the looper idles, because the stub answers the load through a posted task.
        assertFalse(helper.isFullAdLoaded());
        idle(1);
        assertTrue(helper.isFullAdLoaded());
        assertTrue(helper.isNativeLoaded());
    }

    @Test
    public void gameScreenStartSendsExitAdsAndShowsNativeBanner() {
        // Built without startGame so the state before idling shows: the Unity exit-ads call
        // happens during setup, the native banner only after idling.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(logged("Unity", "AdSdk.setExitAds(1)"));
        assertNull(game._NativeBanner);
        idle(1);
        assertEquals(1, game._NativeBanner.getChildCount());
        assertTrue(game._NativeBanner.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void showNativeAddsAdAtTopMarginAndHideNativeHidesIt() {
        MainActivity game = startGame();
        game.showNative("menu", 120);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // showNative is expected to add its container as the decor view's last child, with 120 as
        // the ad's top margin.
        NativeAdView ad = find(decor.getChildAt(decor.getChildCount() - 1), NativeAdView.class);
        assertEquals(120, ((FrameLayout.LayoutParams) ad.getLayoutParams()).topMargin);
        assertTrue(ad.isShown());
        game.showNative("menu", 120);
        assertEquals(1, ((ViewGroup) ad.getParent()).getChildCount());
        game.hideNative();
        assertFalse(ad.isShown());
    }

    @Test
    public void bannerShowsAtTopOrBottomAndHides() {
        MainActivity game = startGame();
        game.showTopBanner();
        idle(1);
        AdView banner = find(game.getWindow().getDecorView(), AdView.class);
        // RelativeLayout stores a rule without an anchor as TRUE, which is -1, and an unset rule
        // as 0, so nonzero means pinned to the top.
        assertTrue(((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0);
        assertTrue(banner.isShown());
        game.hideBanner();
        assertFalse(banner.isShown());
        // The old reference is checked again, so the bottom banner must reuse the same AdView.
        game.showBottomBanner();
        idle(1);
        assertTrue(banner.isShown());
    }

    @Test
    public void fullScreenShowsInterstitialAndTellsUnity() {
        // Set before the activity starts, so every load it makes fails with no fill and the show
        // at "start" must take the not-full path.
        MobileAds.loadErrorCode = AdRequest.ERROR_CODE_NO_FILL;
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.showFullScreen("start");
        assertTrue(logged("Unity", "Startup.ServiceLog(ad is not full)"));
        assertTrue(logged("FirebaseAnalytics", "event ADS_not_full Show=start"));
        assertTrue(logged("FirebaseAnalytics", "event ADS Show=start"));
        // Loads fill again and the new interstitial answers within two idled seconds, ready for
        // "level_end".
        MobileAds.loadErrorCode = -1;
        AdAppHelper.getInstance(app).loadNewInterstitial();
        idle(2);
        game.showFullScreen("level_end");
        assertTrue(logged("FirebaseAnalytics", "event ADS_full Show=level_end"));
        // Checked without idling: the stub's show opens the ad synchronously, so these lines come
        // from showFullScreen itself.
        assertTrue(logged("Unity", "AdSdk.OnPlaySuccess(4)"));
        assertTrue(logged("FirebaseAnalytics", "event ADS_alreadyopen Show=level_end"));
        // Runs the stub's close, due 1000 ms after show, before the indexed show.
        idle(2);
        game.showFullScreen_index(1, "shop");
        assertTrue(logged("FirebaseAnalytics", "interstitial_1_0=打开"));
        assertTrue(logged("FirebaseAnalytics", "event ADS_alreadyopen Show=shop"));
    }

    @Test
    public void pullAdConfigSendsCustomValuesAndDefaults() {
        startGame().PullAdConfigString();
        // Compared as a substring of a Unity log line, so every value and separator must match in
        // order.
        assertTrue(logged("Unity", "RemoteConfig.OnUpdateAdConfig(2,1,0,-1,3;6,-1,8)"));
    }

    @Test
    public void logEventsGoToAnalyticsWithValidNames() {
        MainActivity game = startGame();
        // The name goes through validateKey, space to underscore, and the second argument splits
        // on commas into key:value pairs.
        game.logEvent("level end", "id:3,score:1200");
        assertTrue(logged("FirebaseAnalytics", "event level_end id=3 score=1200"));
        // Three arguments give one parameter, key then value, with the hyphen in the key replaced.
        game.logEvent("shop", "buy-item", "coins");
        assertTrue(logged("FirebaseAnalytics", "event shop buy_item=coins"));
        game.LogToUnity("ready");
        assertTrue(logged("Unity", "Startup.ServiceLog(ready)"));
        // A pair with no colon has no value part and throws instead of logging.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> game.logEvent("level", "id"));
    }

    @Test
    public void startGooglePlayOpensStorePageOfThisPackage() {
        MainActivity game = startGame();
        game.startGooglePlay();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zenbevio", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void pushMessagesWakeServiceAndPostNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        assertTrue(logged("FirebaseMessaging", "subscribed to topic Zenbevio"));

        // Data only, no notification body: the service must start, nothing is posted, and a
        // user_id event is logged.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("body", "hi"), null));
        // getNextStartedService pops the intent, so each check sees the service started by its own
        // message.
        assertEquals(NodieSevice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(logged("FirebaseAnalytics", "event user_id action="));

        // A notification body with no data: a notification with that body as its text is posted.
        service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(), "You have coins"));
        assertEquals(NodieSevice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Zenbevio", shadowOf(notification).getContentTitle());
        assertEquals("You have coins", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
    }

    /** Another referrer receiver of this package, to which the broadcast is handed. */
    public static class OtherReferrerReceiver extends android.content.BroadcastReceiver {
        /**
         * Static so the test can read it after delivery; never cleared between tests.
         */
        static Intent received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent;
        }
    }

    /**
     * The campaign the referrer receiver recorded, or null when nothing was recorded.
     */
    private String installSource() {
        return app.getSharedPreferences("ad_app_helper", 0).getString("install_source_campaign", null);
    }

    @Test
    public void installReferrerIsHandedOnAndRecorded() {
        ComponentName other = new ComponentName(app, OtherReferrerReceiver.class);
        ActivityInfo info = new ActivityInfo();
        info.packageName = other.getPackageName();
        info.name = other.getClassName();
        // Makes the package manager list this receiver for INSTALL_REFERRER, where the app's own
        // receiver is expected to pass the intent on.
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter("com.android.vending.INSTALL_REFERRER"));

        // An empty value and a value containing "=" must not stop the referrer passing on
        // unchanged or 42 being recorded.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "campaignid=42&x=&a=b=c"));
        // Runs the broadcast delivery, which is posted to the main looper.
        idle(0);
        assertEquals("campaignid=42&x=&a=b=c", OtherReferrerReceiver.received.getStringExtra("referrer"));
        assertEquals("42", installSource());
        assertTrue(logged("FirebaseAnalytics", "user property install_source=source=adwords;campaignId=42"));
        assertTrue(logged("FirebaseAnalytics", "event install referrer=campaignid=42&x=&a=b=c"));
    }

    @Test
    public void referrerBranchesRecordTheirSource() {
        InstallMyMultipleReceiver receiver = new InstallMyMultipleReceiver();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // One intent is reused, its referrer extra replaced on each call; with no referrer the
        // source is organic, and each later case overwrites it.
        receiver.onReceive(app, intent);
        assertEquals("organic", installSource());
        receiver.onReceive(app, intent.putExtra("referrer", "utm_source=(not%20set)&utm_medium=(not%20set)"));
        assertEquals("Facebook", installSource());
        receiver.onReceive(app, intent.putExtra("referrer", "http://a.com/game"));
        assertEquals("recommend", installSource());
        receiver.onReceive(app, intent.putExtra("referrer", "campaigntype=search&campaignid="));
        assertEquals("recommend", installSource());
        // The later campaignid wins.
        receiver.onReceive(app, intent.putExtra("referrer", "campaignid=7&campaignid=8"));
        assertEquals("8", installSource());
        // Another action is ignored, leaving 8 in place.
        receiver.onReceive(app, new Intent("other").putExtra("referrer", "campaignid=9"));
        assertEquals("8", installSource());
    }

    @Test
    public void firebaseNamesAreValidAndValuesCut() {
        Firebase firebase = Firebase.getInstance(app);
        assertEquals("level_end", firebase.validateKey("level end"));
        // A leading digit or underscore gets an a in front rather than being dropped, and null
        // becomes just a.
        assertEquals("a1st", firebase.validateKey("1st"));
        assertEquals("a_x", firebase.validateKey("_x"));
        assertEquals("a", firebase.validateKey(null));
        // Each of the two non-ASCII characters becomes one underscore.
        assertEquals("ADSDK___", firebase.validateKey("ADSDK_广告"));
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            longName.append("abcdefghij");
        }
        // 120 characters are cut to Firebase's limits, 40 for a name and 100 for a value; shorter
        // values and null pass through.
        assertEquals(longName.substring(0, 40), firebase.validateKey(longName.toString()));
        assertEquals(longName.substring(0, 100), firebase.cutStringIfNecessary(longName.toString()));
        assertEquals("short", firebase.cutStringIfNecessary("short"));
        assertNull(firebase.cutStringIfNecessary(null));
    }
}
