/*
 * Loads, tracks and shows Google Mobile Ads banners, interstitials, rewarded videos and native ads
 * for the ad unit IDs in the helper's AdConfig. The constructor and reloadConfig flatten each
 * configured group of IDs into entry objects that carry a group index, an item index, load flags
 * and timestamps. The ready checks, view getters and show methods answer from that per-entry
 * state. Each load method does nothing until its enable setter has been called with true, skips
 * entries already loading or holding a usable ad, and updates the entry from SDK callbacks before
 * notifying the AdStateListener and logging an event. Native views handed out by the getters are
 * refreshed by runnables posted on the view, and full-screen native ads reach AdmobAdActivity
 * through that activity's static fields.
 */
package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.activity.AdmobAdActivity;
import com.welvelio.adsplugin.ads.entity.AdEntry;
import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.welvelio.adsplugin.ads.listener.RewardedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 管理各个ID的加载显示等
 */
public class AdLoadManager {
    /**
     * Used for every SDK object, each layout inflation, each helper lookup and the start of
     * AdmobAdActivity; it is set once in the constructor and never replaced.
     */
    private Context context;
    private boolean appInstallEnabled;
    /**
     * The enable flags all start false, so a load path does nothing until its setter is called
     * with true: nativeEnabled gates loadNativeSlotArray, bannerEnabled gates loadBanner,
     * interstitialEnabled gates loadInterstitialEntry, rewardedEnabled gates loadRewardedEntry,
     * nativeListEnabled gates loadNativeSlot and nativeContentEnabled gates loadNativeEntry.
     * Turning a flag off blocks new requests and retries, but ads already loaded stay readable and
     * showable, because the ready and show methods do not check the flags.
     */
    private boolean nativeEnabled;
    private boolean bannerEnabled;
    private boolean interstitialEnabled;
    private boolean rewardedEnabled;
    private boolean nativeListEnabled;
    private boolean nativeContentEnabled;
    /**
     * Has three states: -1 until the first interstitial request, then that request's time in
     * milliseconds, then -2 once the first successful interstitial load has logged the time
     * elapsed since that request. The request path writes it only while it is -1, so the report
     * happens at most once per manager.
     */
    private long firstRequestTime = -1;
    /**
     * Full-screen native entries flattened from config.nativeEntryGroups. They hold ad objects
     * only, with no views built here, and are shown by passing them to AdmobAdActivity.
     */
    private ArrayList<NativeEntry> nativeEntryList;
    /**
     * One banner per configured item, indexed by position in config.bannerConfig.items. It stays
     * null when the config has no banner items or construction failed, which is why every banner
     * method checks it first.
     */
    private BannerEntry[] bannerSlots;
    /**
     * Fixed-position native slots, loaded by loadNativeSlotArray into the 50 layout and read by
     * array index through isNativeSlotReady and getNativeSlotView. They are separate from
     * nativeSlotList, even though both collections hold NativeSlot objects.
     */
    private NativeSlot[] nativeSlots;
    private AdStateListener adStateListener;
    private RewardedListener rewardedListener;
    /**
     * Flattened interstitial entries in config order: all of group 0, then all of group 1, and so
     * on, each tagged with its group and item index. Every lookup by group or item scans this list
     * linearly.
     */
    private ArrayList<InterstitialEntry> interstitialEntries;
    /**
     * Grouped native slots from config.nativeGroups. getNativeView and getNativeViewAt build their
     * views in a caller-chosen layout size.
     */
    private ArrayList<NativeSlot> nativeSlotList;
    private ArrayList<RewardedEntry> rewardedEntries;
    /**
     * The loadAll methods iterate these group counts. The counts come from the size of each config
     * group list, so a group with no IDs still gets a pass that matches nothing.
     */
    private int nativeEntryGroupCount;
    private int interstitialGroupCount;
    /**
     * Placement of the most recent show call, read later by the open callback. There is one value
     * per ad kind rather than one per entry, so a second show before the first ad opens replaces
     * the value.
     */
    private String interstitialPlacement = "";
    private String rewardedPlacement = "";
    private int rewardedGroupCount;
    /**
     * Holds "" before any request and after a successful interstitial load, "AD_REQUEST" while an
     * interstitial request is pending, and the error-code name after a failure. Only interstitial
     * loads write it, and all entries share the one value.
     */
    private String requestStatus = "";

    /**
     * Builds every entry collection from the helper's current config. Any exception, such as one
     * from a missing config section, is swallowed, and every field not yet assigned stays null;
     * most methods therefore guard against null lists. Example: interstitial groups ["a","b"] and
     * ["c"] give entries (a,0,0), (b,0,1) and (c,1,0), with interstitialGroupCount 2.
     */
    public AdLoadManager(Context context) {
        this.context = context;
        try {

            AdConfig config = AdAppHelper.getInstance(context).getConfig();

            if (config.bannerConfig.count > 0 && config.bannerConfig.items != null) {
                bannerSlots = new BannerEntry[config.bannerConfig.count];
                // Each position gets a fresh BannerEntry so loadBanner can always dereference it;
                // the unit ID comes from the config item at the same index.
                for (int i = 0; i < bannerSlots.length; i++) {
                    bannerSlots[i] = new BannerEntry();
                    if (config.bannerConfig.count > 0 && config.bannerConfig != null && i < config.bannerConfig.count) {
                        bannerSlots[i].adUnitId = config.bannerConfig.items[i].adUnitId;
                    }
                }
            }
            // The native slot array is filled the same way, one slot per config.nativeSlotConfig
            // item.
            if (config.nativeSlotConfig.count > 0 && config.nativeSlotConfig.items != null) {
                nativeSlots = new NativeSlot[config.nativeSlotConfig.count];
                for (int i = 0; i < nativeSlots.length; i++) {
                    nativeSlots[i] = new NativeSlot();
                    if (config.nativeSlotConfig.count > 0 && config.nativeSlotConfig != null && i < config.nativeSlotConfig.count) {
                        nativeSlots[i].adUnitId = config.nativeSlotConfig.items[i].adUnitId;
                    }
                }
            }

            ArrayList<InterstitialEntry> configInterstitials = new ArrayList<>();
            // k is the group index and g counts positions inside the group, so itemIndex restarts
            // at 0 in every group.
            for (int k = 0; k < config.interstitialGroups.size(); k++) {
                int g = 0;
                for (String s : config.interstitialGroups.get(k).adUnitIds) {
                    InterstitialEntry entry = new InterstitialEntry();
                    entry.adUnitId = s;
                    entry.groupIndex = k;
                    entry.itemIndex = g;
                    configInterstitials.add(entry);
                    g++;
                }
            }
            interstitialEntries = configInterstitials;


            // Grouped native slots are flattened exactly like interstitials, from
            // config.nativeGroups.
            ArrayList<NativeSlot> configNativeSlots = new ArrayList<>();
            for (int k = 0; k < config.nativeGroups.size(); k++) {
                int g = 0;
                for (String s : config.nativeGroups.get(k).adUnitIds) {
                    NativeSlot entry = new NativeSlot();
                    entry.adUnitId = s;
                    entry.groupIndex = k;
                    entry.itemIndex = g;
                    configNativeSlots.add(entry);
                    g++;
                }
            }
            this.nativeSlotList = configNativeSlots;

            ArrayList<NativeEntry> configNativeEntries = new ArrayList<>();
            for (int k = 0; k < config.nativeEntryGroups.size(); k++) {
                int g = 0;
                for (String s : config.nativeEntryGroups.get(k).adUnitIds) {
                    NativeEntry entry = new NativeEntry();
                    entry.adUnitId = s;
                    entry.groupIndex = k;
                    entry.itemIndex = g;
                    configNativeEntries.add(entry);
                    g++;
                }
            }
            nativeEntryList = configNativeEntries;

            // Rewarded entries follow the same flattening; their group count later bounds
            // loadAllRewarded.
            ArrayList<RewardedEntry> configRewarded = new ArrayList<>();
            for (int k = 0; k < config.rewardedGroups.size(); k++) {
                int g = 0;
                for (String s : config.rewardedGroups.get(k).adUnitIds) {
                    RewardedEntry entry = new RewardedEntry();
                    entry.adUnitId = s;
                    entry.groupIndex = k;
                    entry.itemIndex = g;
                    configRewarded.add(entry);
                    g++;
                }
            }
            rewardedEntries = configRewarded;


            // The counts are assigned last, so they stay 0 if any earlier step threw.
            interstitialGroupCount = config.interstitialGroups.size();
            nativeEntryGroupCount = config.nativeEntryGroups.size();
            rewardedGroupCount = config.rewardedGroups.size();

        } catch (Exception ex) {

        }
    }

    /**
     * Applies a new config while keeping loaded ads where it can. The banner and native slot
     * arrays are rebuilt only when their item count changes; with an equal count, the old array
     * and its unit IDs stay. Each grouped list is compared by size. A different size replaces the
     * whole list and drops all load state. An equal size replaces only the positions whose unit ID
     * changed. Example: old [a,b] and new [a,c] keep a's entry with its loaded ad and put a fresh
     * entry in place of b.
     */
    public void reloadConfig() {
        try {

            AdConfig config = AdAppHelper.getInstance(context).getConfig();

            if (config.bannerConfig.count > 0 && config.bannerConfig.items != null) {
                // Skipping the rebuild on an equal count keeps each BannerEntry's AdView, loaded
                // flag and retry count.
                if (bannerSlots == null || bannerSlots.length != config.bannerConfig.count) {
                    bannerSlots = new BannerEntry[config.bannerConfig.count];
                    for (int i = 0; i < bannerSlots.length; i++) {
                        bannerSlots[i] = new BannerEntry();
                        if (config.bannerConfig.count > 0 && config.bannerConfig != null && i < config.bannerConfig.count) {
                            bannerSlots[i].adUnitId = config.bannerConfig.items[i].adUnitId;
                        }
                    }
                }
            }
            if (config.nativeSlotConfig.count > 0 && config.nativeSlotConfig.items != null) {
                if (nativeSlots == null || nativeSlots.length != config.nativeSlotConfig.count) {
                    nativeSlots = new NativeSlot[config.nativeSlotConfig.count];
                    for (int i = 0; i < nativeSlots.length; i++) {
                        nativeSlots[i] = new NativeSlot();
                        if (config.nativeSlotConfig.count > 0 && config.nativeSlotConfig != null && i < config.nativeSlotConfig.count) {
                            nativeSlots[i].adUnitId = config.nativeSlotConfig.items[i].adUnitId;
                        }
                    }
                }
            }

            ArrayList<InterstitialEntry> configInterstitials = new ArrayList<>();
            for (int k = 0; k < config.interstitialGroups.size(); k++) {
                int g = 0;
                for (String s : config.interstitialGroups.get(k).adUnitIds) {
                    InterstitialEntry entry = new InterstitialEntry();
                    entry.adUnitId = s;
                    entry.groupIndex = k;
                    entry.itemIndex = g;
                    configInterstitials.add(entry);
                    g++;
                }
            }
            // Needs the list built by the constructor. A null list makes size() throw, and the
            // catch then skips every later step, including the group counts.
            if (configInterstitials.size() != interstitialEntries.size()) {
                interstitialEntries = configInterstitials;
            } else {
                for (int i = 0; i < configInterstitials.size(); i++) {
                    InterstitialEntry entry = configInterstitials.get(i);
                    // Only the unit ID is compared, so an entry whose ID stays at the same
                    // position keeps its old group index, item index and load state.
                    if (!entry.adUnitId.equals(interstitialEntries.get(i).adUnitId)) {
                        interstitialEntries.set(i, entry);
                    }
                }
                // Clearing the scratch list does not touch interstitialEntries, which keeps the
                // retained and replaced entry objects.
                configInterstitials.clear();
            }

            ArrayList<NativeSlot> configNativeSlots = new ArrayList<>();
            for (int k = 0; k < config.nativeGroups.size(); k++) {
                int g = 0;
                for (String s : config.nativeGroups.get(k).adUnitIds) {
                    NativeSlot entry = new NativeSlot();
                    entry.adUnitId = s;
                    entry.groupIndex = k;
                    entry.itemIndex = g;
                    configNativeSlots.add(entry);
                    g++;
                }
            }
            // Same size-based merge as for interstitials, applied to grouped native slots.
            if (configNativeSlots.size() != nativeSlotList.size()) {
                nativeSlotList = configNativeSlots;
            } else {
                for (int i = 0; i < configNativeSlots.size(); i++) {
                    NativeSlot entry = configNativeSlots.get(i);
                    if (!entry.adUnitId.equals(nativeSlotList.get(i).adUnitId)) {
                        nativeSlotList.set(i, entry);
                    }
                }
                configNativeSlots.clear();
            }

            ArrayList<NativeEntry> configNativeEntries = new ArrayList<>();
            for (int k = 0; k < config.nativeEntryGroups.size(); k++) {
                int g = 0;
                for (String s : config.nativeEntryGroups.get(k).adUnitIds) {
                    NativeEntry entry = new NativeEntry();
                    entry.adUnitId = s;
                    entry.groupIndex = k;
                    entry.itemIndex = g;
                    configNativeEntries.add(entry);
                    g++;
                }
            }
            // Same merge for full-screen native entries.
            if (configNativeEntries.size() != nativeEntryList.size()) {
                nativeEntryList = configNativeEntries;
            } else {
                for (int i = 0; i < configNativeEntries.size(); i++) {
                    NativeEntry entry = configNativeEntries.get(i);
                    if (!entry.adUnitId.equals(nativeEntryList.get(i).adUnitId)) {
                        nativeEntryList.set(i, entry);
                    }
                }
                configNativeEntries.clear();
            }

            ArrayList<RewardedEntry> configRewarded = new ArrayList<>();
            for (int k = 0; k < config.rewardedGroups.size(); k++) {
                int g = 0;
                for (String s : config.rewardedGroups.get(k).adUnitIds) {
                    RewardedEntry entry = new RewardedEntry();
                    entry.adUnitId = s;
                    entry.groupIndex = k;
                    entry.itemIndex = g;
                    configRewarded.add(entry);
                    g++;
                }
            }
            // Same merge for rewarded entries.
            if (configRewarded.size() != rewardedEntries.size()) {
                rewardedEntries = configRewarded;
            } else {
                for (int i = 0; i < configRewarded.size(); i++) {
                    RewardedEntry entry = configRewarded.get(i);
                    if (!entry.adUnitId.equals(rewardedEntries.get(i).adUnitId)) {
                        rewardedEntries.set(i, entry);
                    }
                }
                configRewarded.clear();
            }

            // The counts always follow the new config, even for lists that kept their old entries.
            interstitialGroupCount = config.interstitialGroups.size();
            nativeEntryGroupCount = config.nativeEntryGroups.size();
            rewardedGroupCount = config.rewardedGroups.size();

        } catch (Exception ex) {

        }
    }

    /**
     * The listener is read when each callback fires, so a listener set after a load starts still
     * receives that load's events; null silences them.
     */
    public void setAdStateListener(AdStateListener adStateListener) {
        this.adStateListener = adStateListener;
    }

    /**
     * Receives onReward when a rewarded video grants its reward.
     */
    public void setRewardedListener(RewardedListener l) {
        this.rewardedListener = l;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void setRewardedEnabled(boolean rewardedEnabled) {
        this.rewardedEnabled = rewardedEnabled;
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public void setAppInstallEnabled(boolean appInstallEnabled) {
        this.appInstallEnabled = appInstallEnabled;
    }

    public void setNativeEnabled(boolean nativeEnabled) {
        this.nativeEnabled = nativeEnabled;
    }

    public void setNativeListEnabled(boolean nativeEnabled) {
        this.nativeListEnabled = nativeEnabled;
    }

    public void setInterstitialEnabled(boolean interstitialEnabled) {
        this.interstitialEnabled = interstitialEnabled;
    }

    public void setNativeContentEnabled(boolean nativeContentEnabled) {
        this.nativeContentEnabled = nativeContentEnabled;
    }

    /**
     * Unlike the interstitial checks, this has no age limit. The flag is cleared on show, on close
     * and on failure.
     */
    public boolean hasRewardedReady() {
        boolean result = false;
        for (int i = 0; rewardedEntries != null && i < rewardedEntries.size(); i++) {
            if (rewardedEntries.get(i).loaded) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True when any entry of the group has its loaded flag set. loadRewardedEntry refuses to start
     * while another entry is loaded or loading, so through that path at most one entry is loaded
     * at a time.
     */
    public boolean isRewardedReady(int groupIndex) {
        if (rewardedEntries != null)
            for (int i = 0; i < rewardedEntries.size(); i++) {
                if (rewardedEntries.get(i).groupIndex == groupIndex && rewardedEntries.get(i).loaded) {
                    return true;
                }
            }
        return false;
    }

    /**
     * A null array or an out-of-range index, including a negative one, gives false instead of
     * throwing.
     */
    public boolean isBannerReady(int itemIndex) {
        if (bannerSlots != null && itemIndex < bannerSlots.length && itemIndex >= 0) {
            return bannerSlots[itemIndex].loaded;
        }
        return false;
    }

    public boolean isNativeSlotReady(int itemIndex) {
        if (nativeSlots != null && itemIndex < nativeSlots.length && itemIndex >= 0) {
            return nativeSlots[itemIndex].loaded;
        }
        return false;
    }

    /**
     * A slot counts only if it is loaded and has been neither shown nor clicked. Once
     * onAdImpression sets impressed, the group stops being ready until a reload clears the flag.
     */
    public boolean isNativeReady(int groupIndex) {
        if (nativeSlotList != null)
            for (int i = 0; i < nativeSlotList.size(); i++) {
                if (nativeSlotList.get(i).groupIndex == groupIndex && !nativeSlotList.get(i).clicked && nativeSlotList.get(i).loaded && !nativeSlotList.get(i).impressed) {
                    return true;
                }
            }
        return false;
    }

    /**
     * With clear true, an already impressed slot still counts, so a shown but unclicked ad can be
     * reused; a clicked slot never counts.
     */
    public boolean isNativeReadyAt(int groupIndex, int itemIndex, boolean clear) {
        if (nativeSlotList != null)
            for (int i = 0; i < nativeSlotList.size(); i++) {
                if (nativeSlotList.get(i).groupIndex == groupIndex && nativeSlotList.get(i).itemIndex == itemIndex && !nativeSlotList.get(i).clicked && nativeSlotList.get(i).loaded && (clear || !nativeSlotList.get(i).impressed)) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Applies the isNativeReady test across all groups.
     */
    public boolean hasNativeReady() {
        if (nativeSlotList != null)
            for (int i = 0; i < nativeSlotList.size(); i++) {
                if (nativeSlotList.get(i).loaded && !nativeSlotList.get(i).clicked && !nativeSlotList.get(i).impressed) {
                    return true;
                }
            }
        return false;
    }

    /**
     * An interstitial counts only while it is younger than MAX_AD_ALIVE_TIME, measured from
     * onAdLoaded. An ad loaded at time t stops counting at t + MAX_AD_ALIVE_TIME even though
     * loaded stays true, and loadInterstitialEntry will then request it again.
     */
    public boolean hasInterstitialReady() {
        boolean result = false;
        for (int i = 0; interstitialEntries != null && i < interstitialEntries.size(); i++) {
            if (interstitialEntries.get(i).loaded && System.currentTimeMillis() - interstitialEntries.get(i).loadedTime < AdAppHelper.MAX_AD_ALIVE_TIME) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True when any entry of the group holds an ad younger than MAX_AD_ALIVE_TIME.
     */
    public boolean isInterstitialReady(int groupIndex) {
        if (interstitialEntries != null)
            for (int i = 0; i < interstitialEntries.size(); i++) {
                if (interstitialEntries.get(i).groupIndex == groupIndex && interstitialEntries.get(i).loaded && System.currentTimeMillis() - interstitialEntries.get(i).loadedTime < AdAppHelper.MAX_AD_ALIVE_TIME) {
                    return true;
                }
            }
        return false;
    }

    public boolean isInterstitialReadyAt(int groupIndex, int itemIndex) {
        if (interstitialEntries != null)
            for (int i = 0; i < interstitialEntries.size(); i++) {
                if (interstitialEntries.get(i).groupIndex == groupIndex && interstitialEntries.get(i).itemIndex == itemIndex && interstitialEntries.get(i).loaded && System.currentTimeMillis() - interstitialEntries.get(i).loadedTime < AdAppHelper.MAX_AD_ALIVE_TIME) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Native entries are aged from loadTime, which loadNativeEntry sets when the request starts.
     * The age limit therefore counts from the request, not from the load.
     */
    public boolean hasNativeEntryReady() {
        boolean result = false;
        for (int i = 0; nativeEntryList != null && i < nativeEntryList.size(); i++) {
            if (nativeEntryList.get(i).loaded && System.currentTimeMillis() - nativeEntryList.get(i).loadTime < AdAppHelper.MAX_AD_ALIVE_TIME) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isNativeEntryReady(int groupIndex) {
        if (nativeEntryList != null)
            for (int i = 0; i < nativeEntryList.size(); i++) {
                if (nativeEntryList.get(i).groupIndex == groupIndex && nativeEntryList.get(i).loaded && System.currentTimeMillis() - nativeEntryList.get(i).loadTime < AdAppHelper.MAX_AD_ALIVE_TIME) {
                    return true;
                }
            }
        return false;
    }

    public boolean isNativeEntryReadyAt(int groupIndex, int itemIndex) {
        if (nativeEntryList != null)
            for (int i = 0; i < nativeEntryList.size(); i++) {
                if (nativeEntryList.get(i).groupIndex == groupIndex && nativeEntryList.get(i).itemIndex == itemIndex && nativeEntryList.get(i).loaded && System.currentTimeMillis() - nativeEntryList.get(i).loadTime < AdAppHelper.MAX_AD_ALIVE_TIME) {
                    return true;
                }
            }
        return false;
    }


    /**
     * Works like indexing bannerSlots directly: it returns the AdView only after that slot has
     * loaded, and null otherwise. The same view object comes back on every call.
     */
    public View getBannerView(int itemId) {
        for (int i = 0; bannerSlots != null && i < bannerSlots.length; i++) {
            if (itemId == i && bannerSlots[i].loaded) {
                return bannerSlots[i].adView;
            }
        }
        return null;
    }

    /**
     * Returns the view of the first slot of the group in list order, loaded or not, so the result
     * is null while that slot has no view yet. layoutStyle picks the layout: -2 for match parent,
     * or one of 50, 80, 150, 180, 250 or 300, each with its own layout; any other value falls back
     * to match parent. Example: a slot loaded with -2 and asked for 80 is rebound into the 80
     * layout, and later calls with 80 reuse that view.
     */
    public View getNativeView(int groupId, int layoutStyle) {
        if (nativeSlotList != null) {
            for (int i = 0; i < nativeSlotList.size(); i++) {
                NativeSlot slot = nativeSlotList.get(i);
                if (slot.groupIndex != groupId) {
                    continue;
                }
                // re-inflate the view when a different size is requested
                if (slot.layoutStyle != layoutStyle) {
                    // If the slot holds no ad yet, inflateNativeSlot does nothing but the style is
                    // still recorded; the success callback of loadNativeSlot later resets it to
                    // -2, so the next call with another style inflates again.
                    inflateNativeSlot(slot, layoutStyle);
                    slot.layoutStyle = layoutStyle;
                }
                // The refresh check starts at most once per slot, and only after a view exists,
                // on the view that is returned. The first check runs after 30,000 ms.
                // refreshScheduled stays true while the 1-second check chain runs.
                if (!slot.refreshScheduled && slot.adView != null) {
                    slot.refreshScheduled = true;
                    slot.adView.postDelayed(new NativeSlotRefresher(slot, groupId), 1000 * 30);
                }
                return slot.adView;
            }
        }
        return null;
    }

    /**
     * Same as getNativeView, but picks the slot by group and item index, so each slot of a group
     * can be placed on its own.
     */
    public View getNativeViewAt(int groupId, int itemIndex, int layoutStyle) {
        if (nativeSlotList != null) {
            for (int i = 0; i < nativeSlotList.size(); i++) {
                NativeSlot slot = nativeSlotList.get(i);
                if (slot.groupIndex != groupId || slot.itemIndex != itemIndex) {
                    continue;
                }
                if (slot.layoutStyle != layoutStyle) {
                    inflateNativeSlot(slot, layoutStyle);
                    slot.layoutStyle = layoutStyle;
                }
                if (!slot.refreshScheduled && slot.adView != null) {
                    slot.refreshScheduled = true;
                    slot.adView.postDelayed(new NativeSlotRefresher(slot, groupId), 1000 * 30);
                }
                return slot.adView;
            }
        }
        return null;
    }

    /**
     * itemIndex here is the position in the flat nativeSlotList, not the item index inside a
     * group. Example: with groups [a,b] and [c], index 2 returns c's ad. The app install ad takes
     * precedence, although the loaders keep only one of the two non-null.
     */
    public NativeAd getNativeAd(int itemIndex) {
        for (int i = 0; nativeSlotList != null && i < nativeSlotList.size(); i++) {
            if (itemIndex == i) {
                if (nativeSlotList.get(i).appInstallAd != null) {
                    return nativeSlotList.get(i).appInstallAd;
                } else if (nativeSlotList.get(i).contentAd != null) {
                    return nativeSlotList.get(i).contentAd;
                }
            }
        }
        return null;
    }

    /**
     * Returns only loaded slots, so adView is already set when the refresher is posted. This chain
     * uses NativeSlotArrayRefresher, which reloads by array position.
     */
    public View getNativeSlotView(int itemId) {
        if (nativeSlots != null) {
            for (int i = 0; i < nativeSlots.length; i++) {
                if (itemId != i || !nativeSlots[i].loaded) {
                    continue;
                }
                NativeSlot slot = nativeSlots[i];
                if (!slot.refreshScheduled) {
                    slot.refreshScheduled = true;
                    slot.adView.postDelayed(new NativeSlotArrayRefresher(slot, i), 1000 * 30);
                }
                return slot.adView;
            }
        }
        return null;
    }


    /**
     * Picks the first entry whose SDK object reports isLoaded(), rather than the entry flag, so it
     * follows the SDK's own state.
     */
    public void showRewarded(String placement) {
        if (rewardedEntries != null)
            for (int i = 0; rewardedEntries != null && i < rewardedEntries.size(); i++) {
                RewardedEntry entry = rewardedEntries.get(i);
                if (entry.rewardedAd != null && entry.rewardedAd.isLoaded()) {
                    showRewardedEntry(entry, placement);
                    break;
                }
            }
    }

    /**
     * Restricts the choice to one group; the first entry of that group in list order that the SDK
     * reports as loaded is shown.
     */
    public void showRewardedAt(int groupIndex, String placement) {
        if (rewardedEntries != null)
            for (int i = 0; rewardedEntries != null && i < rewardedEntries.size(); i++) {
                RewardedEntry entry = rewardedEntries.get(i);
                if (entry.groupIndex == groupIndex && rewardedEntries.get(i).rewardedAd != null && rewardedEntries.get(i).rewardedAd.isLoaded()) {
                    showRewardedEntry(entry, placement);
                    break;
                }
            }
    }

    /**
     * Placement is stored before show() so onRewardedVideoAdOpened can read it. loaded is cleared
     * first so the ready checks fail once the ad is shown. A throw from show() is logged and
     * swallowed, and loaded stays false.
     */
    private void showRewardedEntry(RewardedEntry entry, String placement) {
        try {
            rewardedPlacement = placement;
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "打开");
            entry.loaded = false;
            entry.rewardedAd.show();
        } catch (Exception ex) {
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", "错误", ex.getMessage());
        }
    }

    /**
     * Takes the first SDK-loaded entry in list order, so lower groups, and lower items within a
     * group, win.
     */
    public void showInterstitial(String placement) {
        if (interstitialEntries != null)
            for (int i = 0; interstitialEntries != null && i < interstitialEntries.size(); i++) {
                InterstitialEntry entry = interstitialEntries.get(i);
                if (entry.interstitialAd != null && entry.interstitialAd.isLoaded()) {
                    showInterstitialEntry(entry, placement);
                    break;
                }
            }
    }

    public void showInterstitialAt(int groupIndex, String placement) {
        if (interstitialEntries != null)
            for (int i = 0; interstitialEntries != null && i < interstitialEntries.size(); i++) {
                InterstitialEntry entry = interstitialEntries.get(i);
                if (entry.groupIndex == groupIndex && interstitialEntries.get(i).interstitialAd != null && interstitialEntries.get(i).interstitialAd.isLoaded()) {
                    showInterstitialEntry(entry, placement);
                    break;
                }
            }
    }

    /**
     * Shows only the exact group and item; nothing happens if the SDK does not report that entry
     * as loaded.
     */
    public void showInterstitialGroupAt(int groupIndex, int itemIndex, String placement) {
        if (interstitialEntries != null)
            for (int i = 0; interstitialEntries != null && i < interstitialEntries.size(); i++) {
                InterstitialEntry entry = interstitialEntries.get(i);
                if (entry.groupIndex == groupIndex
                        && entry.itemIndex == itemIndex
                        && interstitialEntries.get(i).interstitialAd != null && interstitialEntries.get(i).interstitialAd.isLoaded()) {
                    showInterstitialEntry(entry, placement);
                    break;
                }
            }
    }

    /**
     * Same order as showRewardedEntry: placement first for onAdOpened, and loaded cleared so the
     * entry is not offered again.
     */
    private void showInterstitialEntry(InterstitialEntry entry, String placement) {
        try {
            interstitialPlacement = placement;
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "打开");
            entry.loaded = false;
            entry.interstitialAd.show();
        } catch (Exception ex) {
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", "错误", ex.getMessage());
        }
    }


    /**
     * Uses the entry flag without the age check of isNativeEntryReady, so an old loaded ad can
     * still be shown.
     */
    public void showNative(String placement) {
        if (nativeEntryList != null)
            for (int i = 0; i < nativeEntryList.size(); i++) {
                NativeEntry entry = nativeEntryList.get(i);
                if (entry.loaded) {
                    showNativeEntry(entry, placement);
                    break;
                }
            }
    }

    public void showNativeAt(int groupIndex, String placement) {
        if (nativeEntryList != null)
            for (int i = 0; i < nativeEntryList.size(); i++) {
                NativeEntry entry = nativeEntryList.get(i);
                if (entry.groupIndex == groupIndex && entry.loaded) {
                    showNativeEntry(entry, placement);
                    break;
                }
            }
    }

    public void showNativeGroupAt(int groupIndex, int itemIndex, String placement) {
        if (nativeEntryList != null)
            for (int i = 0; i < nativeEntryList.size(); i++) {
                NativeEntry entry = nativeEntryList.get(i);
                if (entry.groupIndex == groupIndex && entry.itemIndex == itemIndex && entry.loaded) {
                    showNativeEntry(entry, placement);
                    break;
                }
            }
    }

    /**
     * Clears loaded before the activity starts so the same entry is not shown twice. It also
     * stores the placement on the entry for that entry's onAdImpression callback.
     */
    public void showNativeEntry(NativeEntry entry, String placement) {
        try {
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "打开");
            entry.loaded = false;
            entry.placement = placement;
            // the full screen activity reads the ad to show from these static fields
            AdmobAdActivity.appInstallAd = entry.appInstallAd;
            AdmobAdActivity.contentAd = entry.contentAd;
            AdmobAdActivity.adUnitId = entry.adUnitId;
            AdmobAdActivity.groupIndex = entry.groupIndex;
            AdmobAdActivity.itemIndex = entry.itemIndex;

            Intent intent = new Intent(context, AdmobAdActivity.class);
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; with the flag set, any Context can be used here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", "错误", ex.getMessage());
        }
    }

    /**
     * Walks group indexes 0 to rewardedGroupCount-1. Each loadRewarded call loads every entry of that
     * group.
     */
    public void loadAllRewarded() {
        if (rewardedEntries != null)
            for (int i = 0; i < rewardedGroupCount; i++) {
                loadRewarded(i);
            }
    }

    /**
     * Tries every entry of the group in list order, but loadRewardedEntry refuses to start while
     * any entry is loaded or loading, so only the first eligible entry sends a request. Example:
     * group 0 holds r1 and r2; r1 starts loading and r2 returns at once.
     */
    public void loadRewarded(int groupIndex) {
        if (rewardedEntries != null)
            for (int i = 0; i < rewardedEntries.size(); i++) {
                RewardedEntry entry = rewardedEntries.get(i);
                if (entry.groupIndex == groupIndex) {
                    loadRewardedEntry(entry);
                }
            }

    }

    /**
     * Returns without a request when the entry is loaded or loading, when rewarded ads are
     * disabled, or when the unit ID is empty. The listener is set again on every load, so its
     * callbacks update the entry that asked last.
     */
    public void loadRewardedEntry(final RewardedEntry entry) {
        if (entry.loaded || entry.loading || !rewardedEnabled || TextUtils.isEmpty(entry.adUnitId))
            return;
        // The SDK's rewarded ad is one shared instance: one entry loads or holds it at a time.
        for (RewardedEntry other : rewardedEntries)
            if (other.loaded || other.loading)
                return;

        entry.loading = true;
        if (entry.rewardedAd == null) {
            // The SDK object is fetched on the first load and kept on the entry for later loads
            // and shows.
            entry.rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        }
        entry.rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            // Marks the entry usable and reports AdType code 16 with the entry's group index.
            @Override
            public void onRewardedVideoAdLoaded() {
                entry.loaded = true;
                entry.loading = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoaded(new AdType(16), entry.groupIndex);
                }
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "加载成功");
            }

            // Reads rewardedPlacement, which showRewardedEntry set just before show().
            @Override
            public void onRewardedVideoAdOpened() {
                if (adStateListener != null) {
                    adStateListener.onAdOpen(new AdType(16), entry.groupIndex, rewardedPlacement);
                }
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "显示_VIDEO");
                AdAppHelper.getInstance(context).getFacebook().logEvent("ADSDK_AD_POSISTION", entry.adUnitId, "显示_VIDEO");
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            // Clears the entry's state and asks the helper to load a new rewarded ad for the same
            // group; the listener is told only after that request has been made.
            @Override
            public void onRewardedVideoAdClosed() {
                entry.loaded = false;
                entry.loading = false;
                AdAppHelper.getInstance(context).loadNewRewardedVideoAd(entry.groupIndex);
                if (adStateListener != null) {
                    adStateListener.onAdClosed(new AdType(16), entry.groupIndex);
                }
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "关闭_VIDEO");
            }

            // The reward is forwarded without its type or amount.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (rewardedListener != null) {
                    rewardedListener.onReward();
                }
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "奖励_VIDEO");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "点击");
                if (adStateListener != null) {
                    adStateListener.onAdClick(new AdType(16), entry.groupIndex);
                }
            }

            // No retry is made here; the entry can load again on the next load call.
            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                entry.loaded = false;
                entry.loading = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoadFailed(new AdType(16), entry.groupIndex, errorCodeToString(i));
                }
            }

        });

        // Test device IDs from the helper are added to the request, as in every load method here.
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String id : AdAppHelper.getTestDeviceIdList(AdNetwork.Admob)) {
            builder.addTestDevice(id);
        }

        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "请求");
        entry.rewardedAd.loadAd(entry.adUnitId, builder.build());
    }

    /**
     * Loads every slot by index; each one still goes through loadBanner's early returns.
     */
    public void loadAllBanners() {
        for (int i = 0; bannerSlots != null && i < bannerSlots.length; i++) {
            loadBanner(i);
        }
    }

    /**
     * Loads one banner slot. An out-of-range index, an empty unit ID, a banner already loaded or
     * loading, or disabled banners each cause an early return. The AdView and its listener are
     * created on the first call and reused by every later load of the slot.
     */
    public void loadBanner(final int index) {
        if (bannerSlots == null || index < 0 || index >= bannerSlots.length) {
            return;
        }
        final BannerEntry bannerEntry = bannerSlots[index];
        if (TextUtils.isEmpty(bannerEntry.adUnitId) || bannerEntry.loaded || bannerEntry.loading || !bannerEnabled) {
            return;
        }

        bannerEntry.loading = true;
        bannerEntry.loadTime = System.currentTimeMillis();

        if (bannerEntry.adView == null) {
            bannerEntry.adView = new AdView(context);
            bannerEntry.adView.setAdUnitId(bannerEntry.adUnitId);
            bannerEntry.adView.setAdSize(AdSize.BANNER);
            bannerEntry.adView.setAdListener(new AdListener() {

                @Override
                public void onAdLeftApplication() {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", bannerEntry.adUnitId, "点击");
                    if (adStateListener != null) {
                        // Every banner callback reports index 0, whatever the slot's index.
                        adStateListener.onAdClick(new AdType(1), 0);
                    }
                }

                @Override
                public void onAdFailedToLoad(int reason) {
                    // loading must be cleared before the retry below, or loadBanner would stop at
                    // its loading check.
                    bannerEntry.loading = false;
                    bannerEntry.loaded = false;
                    if (adStateListener != null) {
                        adStateListener.onAdLoadFailed(new AdType(1), 0, errorCodeToString(reason));
                    }
                    // retry while online, up to the configured number of times
                    if (AdAppHelper.getInstance(context).isNetworkConnected(context)) {
                        AdConfig config = AdAppHelper.getInstance(context).getConfig();
                        // The post-increment compares the old count. With maxRetryCount 2, the
                        // first and second failures retry and the third stops, giving one request
                        // plus two retries. failCount resets to 0 on success.
                        if (bannerEntry.failCount++ < config.adControl.maxRetryCount) {
                            loadBanner(index);
                        }
                    }
                }

                @Override
                public void onAdLoaded() {
                    bannerEntry.loaded = true;
                    bannerEntry.loading = false;
                    bannerEntry.failCount = 0;
                    if (adStateListener != null) {
                        adStateListener.onAdLoaded(new AdType(1), 0);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", bannerEntry.adUnitId, "加载成功");
                }

                @Override
                public void onAdOpened() {
                    if (adStateListener != null) {
                        adStateListener.onAdOpen(new AdType(1), 0);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", bannerEntry.adUnitId, "显示_BANNER");
                    AdAppHelper.getInstance(context).getFacebook().logEvent("ADSDK_AD_POSISTION", bannerEntry.adUnitId, "显示_BANNER");
                }

            });
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        for (String id : AdAppHelper.getTestDeviceIdList(AdNetwork.Admob)) {
            builder.addTestDevice(id);
        }

        bannerEntry.adView.loadAd(builder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", bannerEntry.adUnitId, "请求");
    }

    /**
     * Loads every fixed-position slot; each one still goes through loadNativeSlotArray's early
     * returns.
     */
    public void loadAllNativeSlotArrays() {
        for (int i = 0; nativeSlots != null && i < nativeSlots.length; i++) {
            loadNativeSlotArray(i);
        }
    }


    /**
     * Loads one fixed-position native slot into the 50 layout. A slot stuck in loading may request
     * again once 60,000 ms have passed since its last request. impressed and clicked are reset
     * when the request starts, so the refresh checks start over for the new ad.
     */
    public void loadNativeSlotArray(final int index) {
        if (nativeSlots == null || index < 0 || index >= nativeSlots.length) {
            return;
        }
        final NativeSlot slot = nativeSlots[index];
        if (TextUtils.isEmpty(slot.adUnitId) ||
                slot.loaded ||
                (slot.loading && System.currentTimeMillis() - slot.loadTime < 1000 * 60) ||
                !nativeEnabled) {
            return;
        }
        slot.loading = true;
        slot.impressed = false;
        slot.loaded = false;
        slot.loadTime = System.currentTimeMillis();
        slot.clicked = false;

        AdLoader.Builder builder = new AdLoader.Builder(context, slot.adUnitId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                // The array index is passed to the binder, where it selects entries of the static
                // color lists.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.adsplugin_native_50_ad_layout_admob_appinstall, null);

                slot.loaded = true;
                slot.loading = false;
                slot.appInstallAd = appInstallAd;
                slot.contentAd = null;
                slot.adView = adView;
                try {
                    bindAppInstallAd(appInstallAd, adView, index);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "加载成功");
                    slot.loaded = true;
                    slot.loading = false;
                    if (adStateListener != null) {
                        adStateListener.onAdLoaded(new AdType(19), index);
                    }
                } catch (Exception ex) {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", "错误", ex.getMessage());
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {

                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.adsplugin_native_50_ad_layout_admob, null);

                slot.loaded = true;
                slot.loading = false;
                slot.contentAd = contentAd;
                slot.appInstallAd = null;
                slot.adView = adView;
                try {
                    bindContentAd(contentAd, adView, index);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "加载成功");
                    slot.loaded = true;
                    slot.loading = false;
                    if (adStateListener != null) {
                        adStateListener.onAdLoaded(new AdType(19), index);
                    }
                } catch (Exception ex) {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", "错误", ex.getMessage());
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setImageOrientation(2)
                .setVideoOptions(videoOptions)
                .build());


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            // Setting impressed lets NativeSlotArrayRefresher replace the ad once
            // NATIVE_REFRESH_TIME has passed.
            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (adStateListener != null) {
                    adStateListener.onAdOpen(new AdType(19), index);
                }
                slot.impressed = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "显示_NATIVE");
                AdAppHelper.getInstance(context).getFacebook().logEvent("ADSDK_AD_POSISTION", slot.adUnitId, "显示_NATIVE");
            }

            // Marking the slot clicked makes the next refresh check reload it at once.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                slot.clicked = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "点击");
                if (adStateListener != null) {
                    adStateListener.onAdClick(new AdType(19), index);
                }
            }

            // No retry is made; a later loadNativeSlotArray call or refresher run requests again.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                slot.loaded = false;
                slot.loading = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoadFailed(new AdType(19), index, errorCodeToString(errorCode));
                }
            }

        }).build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (String id : AdAppHelper.getTestDeviceIdList(AdNetwork.Admob)) {
            requestBuilder.addTestDevice(id);
        }

        adLoader.loadAd(requestBuilder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "请求");
    }

    /**
     * Walks group indexes 0 to nativeEntryGroupCount-1.
     */
    public void loadAllNativeEntries() {
        if (nativeEntryList != null)
            for (int i = 0; i < nativeEntryGroupCount; i++) {
                loadNativeEntryGroup(i);
            }
    }

    /**
     * Tries every slot of every group; each call still goes through loadNativeSlot's early
     * returns.
     */
    public void loadAllNativeSlots() {
        for (int i = 0; nativeSlotList != null && i < nativeSlotList.size(); i++) {
            loadNativeSlot(nativeSlotList.get(i));
        }
    }

    /**
     * NativeSlotRefresher calls this with the group index it holds as its position.
     */
    public void loadNativeSlotGroup(int groupIndex) {
        for (int i = 0; nativeSlotList != null && i < nativeSlotList.size(); i++) {
            NativeSlot slot = nativeSlotList.get(i);
            if (slot.groupIndex == groupIndex) {
                loadNativeSlot(slot);
            }
        }
    }

    /**
     * Serves as the retry path for interstitial failures; every entry with the same group and item
     * index is tried.
     */
    public void loadInterstitialAt(int groupIndex, int itemIndex) {
        if (interstitialEntries != null)
            for (int i = 0; i < interstitialEntries.size(); i++) {
                InterstitialEntry entry = interstitialEntries.get(i);
                if (entry.groupIndex == groupIndex && entry.itemIndex == itemIndex) {
                    loadInterstitialEntry(entry);
                }
            }
    }

    /**
     * Walks group indexes 0 to interstitialGroupCount-1.
     */
    public void loadAllInterstitials() {
        if (interstitialEntries != null)
            for (int i = 0; i < interstitialGroupCount; i++) {
                loadInterstitialGroup(i);
            }
    }

    /**
     * Requests every entry of the group. Unlike rewarded entries, they may load in parallel,
     * because loadInterstitialEntry checks only the entry's own state.
     */
    public void loadInterstitialGroup(int groupIndex) {
        if (interstitialEntries != null)
            for (int i = 0; i < interstitialEntries.size(); i++) {
                InterstitialEntry entry = interstitialEntries.get(i);
                if (entry.groupIndex == groupIndex) {
                    loadInterstitialEntry(entry);
                }
            }
    }

    /**
     * Requests one interstitial. It returns early when the unit ID is empty, when a loaded ad is
     * younger than MAX_AD_ALIVE_TIME, when a request started under 60,000 ms ago is still pending,
     * or when interstitials are disabled. So an expired ad is requested again, and a request with
     * no answer after 60 s may be sent again.
     */
    public void loadInterstitialEntry(final InterstitialEntry entry) {
        if (entry == null) {
            return;
        }
        // One timestamp serves both requestTime and the first-request marker, so the two values
        // match exactly.
        long currentTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(entry.adUnitId) ||
                (entry.loaded && System.currentTimeMillis() - entry.loadedTime < AdAppHelper.MAX_AD_ALIVE_TIME) ||
                (entry.loading && System.currentTimeMillis() - entry.requestTime < 1000 * 60) ||
                !interstitialEnabled) {
            return;
        }
        entry.loading = true;
        // A manager-wide status; requests for several entries share this one value.
        requestStatus = "AD_REQUEST";
        entry.requestTime = currentTime;
        if (firstRequestTime == -1) {
            firstRequestTime = currentTime;
        }
        // The InterstitialAd and its listener are built once per entry, and later loads reuse
        // them.
        if (entry.interstitialAd == null) {
            entry.interstitialAd = new InterstitialAd(context);
            entry.interstitialAd.setAdUnitId(entry.adUnitId);
            entry.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "点击");
                    if (adStateListener != null) {
                        adStateListener.onAdClick(new AdType(4), entry.groupIndex);
                    }
                }

                // failCount resets only here, not on a successful load, so failures across several
                // loads count toward the same retry limit until an ad is closed.
                @Override
                public void onAdClosed() {
                    entry.failCount = 0;
                    entry.loaded = false;
                    entry.loading = false;

                    // The helper, not this class, decides how to load the next interstitial for
                    // the group.
                    AdAppHelper.getInstance(context).loadNewInterstitial(entry.groupIndex, AdNetwork.Admob);
                    if (adStateListener != null) {
                        adStateListener.onAdClosed(new AdType(4), entry.groupIndex);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "关闭_FULL");

                    AdAppHelper.getInstance(context).getAdInnerListener().onAdClosed(new AdType(4), entry.groupIndex, entry.itemIndex);
                }

                @Override
                public void onAdFailedToLoad(int reason) {
                    // requestStatus holds only the latest failure; a success on any entry resets
                    // it to "".
                    requestStatus = errorCodeToString(reason);
                    entry.loaded = false;
                    // loading is cleared before the retry below so the pending check in
                    // loadInterstitialEntry lets the retry through.
                    entry.loading = false;

                    if (adStateListener != null) {
                        adStateListener.onAdLoadFailed(new AdType(4), entry.groupIndex, errorCodeToString(reason));
                    }

                    AdAppHelper.getInstance(context).getAdInnerListener().onAdLoadFailed(new AdType(4), entry.groupIndex, entry.itemIndex);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", entry.adUnitId, errorCodeToString(reason));
                    if (AdAppHelper.getInstance(context).isNetworkConnected(context)) {
                        AdConfig config = AdAppHelper.getInstance(context).getConfig();

                        // With maxRetryCount 3, the first three failures retry and the fourth
                        // stops; failures while offline never retry.
                        if (entry.failCount++ < config.adControl.maxRetryCount) {
                            loadInterstitialAt(entry.groupIndex, entry.itemIndex);
                        }


                    }
                }

                @Override
                public void onAdLoaded() {
                    requestStatus = "";
                    entry.loaded = true;
                    entry.loading = false;
                    entry.loadedTime = System.currentTimeMillis();
                    if (adStateListener != null) {
                        adStateListener.onAdLoaded(new AdType(4), entry.groupIndex);
                    }

                    // Whole seconds by integer division: a load answered after 3,700 ms logs 3.
                    long duration = (System.currentTimeMillis() - entry.requestTime) / 1000;
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告", "Admob全屏加载时间", duration);

                    // -2 marks that the first load time has already been reported
                    if (firstRequestTime != -2) {
                        AdAppHelper.getInstance(context).logEvent("ADSDK_广告", "AdMob第一个全屏", System.currentTimeMillis() - firstRequestTime);
                        firstRequestTime = -2;
                    }

                    // Unlike adStateListener, the inner listener also receives the item index.
                    AdAppHelper.getInstance(context).getAdInnerListener().onAdLoaded(new AdType(4), entry.groupIndex, entry.itemIndex);

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "加载成功");
                }

                @Override
                public void onAdOpened() {
                    if (adStateListener != null) {
                        adStateListener.onAdOpen(new AdType(4), entry.groupIndex, interstitialPlacement);
                    }

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "显示_FULL");
                    AdAppHelper.getInstance(context).getFacebook().logEvent("ADSDK_AD_POSISTION", entry.adUnitId, "显示_FULL");
                }

            });
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        for (String id : AdAppHelper.getTestDeviceIdList(AdNetwork.Admob)) {
            builder.addTestDevice(id);
        }
        entry.interstitialAd.loadAd(builder.build());

        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "请求");

    }


    /**
     * Loads every entry of the group; loadNativeEntry checks only the entry's own state, so these
     * may run in parallel.
     */
    public void loadNativeEntryGroup(int groupIndex) {
        if (nativeEntryList != null)
            for (int i = 0; i < nativeEntryList.size(); i++) {
                NativeEntry entry = nativeEntryList.get(i);
                if (entry.groupIndex == groupIndex) {
                    loadNativeEntry(entry);
                }
            }
    }

    /**
     * Loads an ad object for full-screen display without inflating any view. The ad stays on the
     * entry until showNativeEntry hands it to AdmobAdActivity. It uses the same 60,000 ms pending
     * window as the other native loaders.
     */
    private void loadNativeEntry(final NativeEntry entry) {
        if (entry == null
                || TextUtils.isEmpty(entry.adUnitId)
                || entry.loaded
                || (entry.loading && System.currentTimeMillis() - entry.loadTime < 1000 * 60)
                || !nativeContentEnabled) {
            return;
        }

        entry.loading = true;
        entry.impressed = false;
        entry.loaded = false;
        entry.loadTime = System.currentTimeMillis();
        entry.clicked = false;

        AdLoader.Builder builder = new AdLoader.Builder(context, entry.adUnitId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                entry.loaded = true;
                entry.loading = false;
                entry.appInstallAd = appInstallAd;
                entry.contentAd = null;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "加载成功");
                entry.loaded = true;
                entry.loading = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoaded(new AdType(18), entry.groupIndex);
                }

                AdAppHelper.getInstance(context).getAdInnerListener().onAdLoaded(new AdType(18), entry.groupIndex, entry.itemIndex);

            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                entry.loaded = true;
                entry.loading = false;
                entry.appInstallAd = null;
                entry.contentAd = contentAd;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "加载成功");
                entry.loaded = true;
                entry.loading = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoaded(new AdType(18), entry.groupIndex);
                }

                AdAppHelper.getInstance(context).getAdInnerListener().onAdLoaded(new AdType(18), entry.groupIndex, entry.itemIndex);

            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .setAdChoicesPlacement(2)
                .build());

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            // Passes entry.placement, which showNativeEntry set before starting the activity.
            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (adStateListener != null) {
                    adStateListener.onAdOpen(new AdType(18), entry.groupIndex, entry.placement);
                }
                entry.impressed = true;

                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "显示_FULL");
                AdAppHelper.getInstance(context).getFacebook().logEvent("ADSDK_AD_POSISTION", entry.adUnitId, "显示_FULL");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                entry.clicked = true;

                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "点击");

                if (adStateListener != null) {
                    adStateListener.onAdClick(new AdType(18), entry.groupIndex);
                }
            }

            // Both listeners are told of the failure; no retry is made here.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                entry.loaded = false;
                entry.loading = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoadFailed(new AdType(18), entry.groupIndex, errorCodeToString(errorCode));
                }

                AdAppHelper.getInstance(context).getAdInnerListener().onAdLoadFailed(new AdType(18), entry.groupIndex, entry.itemIndex);

            }

        }).build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (String id : AdAppHelper.getTestDeviceIdList(AdNetwork.Admob)) {
            requestBuilder.addTestDevice(id);
        }

        adLoader.loadAd(requestBuilder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adUnitId, "请求");
    }

    public void loadNativeSlot(final NativeSlot slot) {
        // reload only when no fresh, unused ad is held and no request is pending
        if (slot == null
                || TextUtils.isEmpty(slot.adUnitId)
                || (slot.loaded && !slot.impressed && !slot.clicked)
                || (slot.loading && System.currentTimeMillis() - slot.loadTime < 1000 * 60)
                || !nativeListEnabled) {
            return;
        }

        // Unlike loadNativeSlotArray, this does not reset impressed and clicked when the request
        // starts. The success callbacks reset them together with the new view, so the old ad stays
        // readable while the request runs.
        slot.loading = true;
        slot.loadTime = System.currentTimeMillis();

        AdLoader.Builder builder = new AdLoader.Builder(context, slot.adUnitId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.adsplugin_native_match_parent_ad_layout_admob_appinstall, null);
                slot.loaded = true;
                slot.loading = false;
                slot.appInstallAd = appInstallAd;
                slot.contentAd = null;
                slot.adView = adView;
                slot.clicked = false;
                slot.impressed = false;
                // Recording -2 makes getNativeView inflate again when a caller asks for any other
                // style.
                slot.layoutStyle = -2; //MATCH_PARENT
                try {
                    // The group index, not the item index, selects the color list entries, so all
                    // slots of a group share the same colors.
                    bindAppInstallAd(appInstallAd, adView, slot.groupIndex);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "加载成功");
                    slot.loaded = true;
                    slot.loading = false;
                    if (adStateListener != null) {
                        adStateListener.onAdLoaded(new AdType(15), slot.groupIndex);
                    }
                } catch (Exception ex) {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", "错误", ex.getMessage());
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.adsplugin_native_match_parent_ad_layout_admob, null);
                slot.loaded = true;
                slot.loading = false;
                slot.contentAd = contentAd;
                slot.appInstallAd = null;
                slot.adView = adView;
                slot.clicked = false;
                slot.impressed = false;
                slot.layoutStyle = -2; //MATCH_PARENT
                try {

                    bindContentAd(contentAd, adView, slot.groupIndex);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "加载成功");
                    slot.loaded = true;
                    slot.loading = false;
                    if (adStateListener != null) {
                        adStateListener.onAdLoaded(new AdType(15), slot.groupIndex);
                    }
                } catch (Exception ex) {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", "错误", ex.getMessage());
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setImageOrientation(2)
                .setVideoOptions(videoOptions)
                .build());


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

                if (adStateListener != null) {
                    adStateListener.onAdOpen(new AdType(15), slot.groupIndex);
                }
                slot.impressed = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "显示_NATIVE");
                AdAppHelper.getInstance(context).getFacebook().logEvent("ADSDK_AD_POSISTION", slot.adUnitId, "显示_NATIVE");

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                slot.clicked = true;

                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "点击");

                if (adStateListener != null) {
                    adStateListener.onAdClick(new AdType(15), slot.groupIndex);
                }
            }

            // Only loading is cleared, so a slot that held an impressed or clicked ad keeps that
            // ad, its view and its flags.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                slot.loading = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoadFailed(new AdType(15), slot.groupIndex, errorCodeToString(errorCode));
                }
            }

        }).build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (String id : AdAppHelper.getTestDeviceIdList(AdNetwork.Admob)) {
            requestBuilder.addTestDevice(id);
        }

        adLoader.loadAd(requestBuilder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.adUnitId, "请求");
    }

    /**
     * Binds the held ad into a new view for the requested style. A style not handled by the switch
     * keeps the match parent layout; for example, 100 gives match parent. A slot with neither ad
     * keeps its current view.
     */
    private void inflateNativeSlot(NativeSlot slot, int layoutStyle) {
        if (slot.appInstallAd != null) {
            int layoutRes = R.layout.adsplugin_native_match_parent_ad_layout_admob_appinstall;
            switch (layoutStyle) {
                case -2:
                    layoutRes = R.layout.adsplugin_native_match_parent_ad_layout_admob_appinstall;
                    break;
                case 50:
                    layoutRes = R.layout.adsplugin_native_50_ad_layout_admob_appinstall;
                    break;
                case 80:
                    layoutRes = R.layout.adsplugin_native_80_ad_layout_admob_appinstall;
                    break;
                case 150:
                    layoutRes = R.layout.adsplugin_native_150_ad_layout_admob_appinstall;
                    break;
                case 180:
                    layoutRes = R.layout.adsplugin_native_180_ad_layout_admob_appinstall;
                    break;
                case 250:
                    layoutRes = R.layout.adsplugin_native_250_ad_layout_admob_appinstall;
                    break;
                case 300:
                    layoutRes = R.layout.adsplugin_native_300_ad_layout_admob_appinstall;
                    break;
            }

            NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(layoutRes, null);
            bindAppInstallAd(slot.appInstallAd, adView, slot.groupIndex);
            slot.adView = adView;
        } else if (slot.contentAd != null) {
            int layoutRes = R.layout.adsplugin_native_match_parent_ad_layout_admob;
            switch (layoutStyle) {
                case -2:
                    layoutRes = R.layout.adsplugin_native_match_parent_ad_layout_admob;
                    break;
                case 50:
                    layoutRes = R.layout.adsplugin_native_50_ad_layout_admob;
                    break;
                case 80:
                    layoutRes = R.layout.adsplugin_native_80_ad_layout_admob;
                    break;
                case 150:
                    layoutRes = R.layout.adsplugin_native_150_ad_layout_admob;
                    break;
                case 180:
                    layoutRes = R.layout.adsplugin_native_180_ad_layout_admob;
                    break;
                case 250:
                    layoutRes = R.layout.adsplugin_native_250_ad_layout_admob;
                    break;
                case 300:
                    layoutRes = R.layout.adsplugin_native_300_ad_layout_admob;
                    break;
            }

            NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(layoutRes, null);
            bindContentAd(slot.contentAd, adView, slot.groupIndex);
            slot.adView = adView;
        }
    }

    /**
     * Wires one app install ad into its view. The title, body and call-to-action views are used
     * without null checks, so every layout must contain them; the media, main image and icon views
     * are optional. setNativeAd is called last, after the asset views are registered.
     */
    private void bindAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView, int itemIndex) {
        AdAppHelper helper = AdAppHelper.getInstance(context);
        AdConfig config = helper.getConfig();

        TextView headlineTextView = adView.findViewById(R.id.ads_plugin_native_ad_title);
        TextView bodyTextView = adView.findViewById(R.id.ads_plugin_native_ad_body);
        MediaView mainImageMediaView = adView.findViewById(R.id.ads_plugin_native_ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ads_plugin_native_main_image);
        TextView callToActionTextView = adView.findViewById(R.id.ads_plugin_native_ad_call_to_action);
        ImageView iconImageView = adView.findViewById(R.id.ads_plugin_native_ad_icon);
        View unitView = adView.findViewById(R.id.ads_plugin_native_ad_unit);

        VideoController vc = ad.getVideoController();

        // only a configured share of ads gets clickable views registered
        if (new Random().nextInt(100) < config.adControl.clickablePercent) {

            // Example: with clickablePercent 30, nextInt(100) returns 0 to 99 and only 0 to 29
            // pass, so about 30 in 100 ads bind here; 0 never passes and 100 or more always does.
            // clickMode 1 registers only the call-to-action view.
            adView.setCallToActionView(callToActionTextView);

            if (config.adControl.clickMode != 1) {
                if (vc.hasVideoContent() && mainImageMediaView != null) {
                    adView.setMediaView(mainImageMediaView);
                    if (mainImageView != null) {
                        mainImageView.setVisibility(View.GONE);
                    }
                } else {
                    if (mainImageView != null) {
                        adView.setImageView(mainImageView);
                    }
                }
                adView.setHeadlineView(headlineTextView);
                adView.setBodyView(bodyTextView);
                if (iconImageView != null) {
                    adView.setIconView(iconImageView);
                }
            }
        }

        // Runs whatever the click gate decided. Without video, the first image fills the image
        // view and the media view is hidden. With video, the media view is registered and the
        // image view hidden, so the video still plays.
        if (!vc.hasVideoContent() && mainImageView != null) {
            if (mainImageMediaView != null) {
                mainImageMediaView.setVisibility(View.GONE);
            }
            List<NativeAd.Image> images = ad.getImages();
            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            // Otherwise fall back to the video asset, if available.
            if (vc.hasVideoContent() && mainImageMediaView != null) {
                adView.setMediaView(mainImageMediaView);
                if (mainImageView != null) {
                    mainImageView.setVisibility(View.GONE);
                }
            }
        }
        // Text is set whether or not the views were registered; a missing icon image leaves the
        // icon view unchanged.
        headlineTextView.setText(ad.getHeadline());
        bodyTextView.setText(ad.getBody());
        callToActionTextView.setText(ad.getCallToAction());
        if (iconImageView != null && ad.getIcon() != null) {
            iconImageView.setImageDrawable(ad.getIcon().getDrawable());
        }

        // A color is applied only when the index falls inside the static list; an index outside it
        // keeps the layout's default.
        if (AdAppHelper.NATIVE_BG_COLOR_LIST != null && itemIndex < AdAppHelper.NATIVE_BG_COLOR_LIST.length) {
            unitView.setBackgroundColor(AdAppHelper.NATIVE_BG_COLOR_LIST[itemIndex]);
        }

        boolean needChangeColor = false;
        int textColor = Color.parseColor("#000000");
        if (AdAppHelper.NATIVE_TEXT_COLOR_LIST != null && itemIndex < AdAppHelper.NATIVE_TEXT_COLOR_LIST.length) {
            needChangeColor = true;
            textColor = AdAppHelper.NATIVE_TEXT_COLOR_LIST[itemIndex];
        }

        if (needChangeColor) {
            headlineTextView.setTextColor(textColor);
            bodyTextView.setTextColor(textColor);
        }

        // The background resource is set after the color, so it replaces any color chosen above; a
        // value of -1 skips it.
        int nativeBgResId = helper.getNativeBackgroundResourceId();
        if (nativeBgResId != -1) {
            if (unitView != null)
                unitView.setBackgroundResource(nativeBgResId);
        }

        adView.setNativeAd(ad);
    }

    /**
     * Same flow as bindAppInstallAd, for content ads. These show a logo in the icon view and have
     * no media view here.
     */
    private void bindContentAd(NativeContentAd ad, NativeContentAdView adView, int itemIndex) {
        AdAppHelper helper = AdAppHelper.getInstance(context);
        AdConfig config = helper.getConfig();

        TextView headlineTextView = adView.findViewById(R.id.ads_plugin_native_ad_title);
        TextView bodyTextView = adView.findViewById(R.id.ads_plugin_native_ad_body);
        ImageView mainImageView = adView.findViewById(R.id.ads_plugin_native_main_image);
        TextView callToActionTextView = adView.findViewById(R.id.ads_plugin_native_ad_call_to_action);
        ImageView iconImageView = adView.findViewById(R.id.ads_plugin_native_ad_icon);
        View unitView = adView.findViewById(R.id.ads_plugin_native_ad_unit);

        if (new Random().nextInt(100) < config.adControl.clickablePercent) {

            adView.setCallToActionView(callToActionTextView);

            if (config.adControl.clickMode != 1) {
                adView.setHeadlineView(headlineTextView);
                if (mainImageView != null) {
                    adView.setImageView(mainImageView);
                }
                adView.setBodyView(bodyTextView);
                if (iconImageView != null) {
                    adView.setLogoView(iconImageView);
                }
            }
        }

        headlineTextView.setText(ad.getHeadline());
        bodyTextView.setText(ad.getBody());
        callToActionTextView.setText(ad.getCallToAction());

        if (AdAppHelper.NATIVE_BG_COLOR_LIST != null && itemIndex < AdAppHelper.NATIVE_BG_COLOR_LIST.length) {
            unitView.setBackgroundColor(AdAppHelper.NATIVE_BG_COLOR_LIST[itemIndex]);
        }

        boolean needChangeColor = false;
        int textColor = Color.parseColor("#000000");
        if (AdAppHelper.NATIVE_TEXT_COLOR_LIST != null && itemIndex < AdAppHelper.NATIVE_TEXT_COLOR_LIST.length) {
            needChangeColor = true;
            textColor = AdAppHelper.NATIVE_TEXT_COLOR_LIST[itemIndex];
        }

        if (needChangeColor) {
            headlineTextView.setTextColor(textColor);
            bodyTextView.setTextColor(textColor);
        }

        List<NativeAd.Image> images = ad.getImages();

        if (images.size() > 0) {
            if (mainImageView != null) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        NativeAd.Image logoImage = ad.getLogo();

        // A missing logo hides the icon view with INVISIBLE, which keeps its space. When the icon
        // view itself is absent, the inner null check makes the else branch do nothing.
        if (logoImage == null && iconImageView != null) {
            iconImageView.setVisibility(View.INVISIBLE);
        } else {
            if (iconImageView != null) {
                iconImageView.setImageDrawable(logoImage.getDrawable());
                iconImageView.setVisibility(View.VISIBLE);
            }
        }

        int nativeBgResId = helper.getNativeBackgroundResourceId();
        if (nativeBgResId != -1) {
            if (unitView != null)
                unitView.setBackgroundResource(nativeBgResId);
        }

        adView.setNativeAd(ad);
    }

    /**
     * Counts the loaded entries of the group without the age check, so expired ads still count.
     */
    public int getInterstitialCount(int groupIndex) {
        int result = 0;
        if (interstitialEntries != null)
            for (int i = 0; i < interstitialEntries.size(); i++) {
                if (interstitialEntries.get(i).groupIndex == groupIndex) {
                    if (interstitialEntries.get(i).loaded) {
                        result++;
                    }
                }
            }
        return result;
    }

    /**
     * Looks only at item 0 of the group and its loaded flag, without any age check.
     */
    public boolean isInterstitialLoaded(int groupIndex) {
        if (interstitialEntries != null)
            for (int i = 0; i < interstitialEntries.size(); i++) {
                if (interstitialEntries.get(i).groupIndex == groupIndex && interstitialEntries.get(i).itemIndex == 0) {
                    return interstitialEntries.get(i).loaded;
                }
            }
        return false;
    }

    /**
     * State of one full-screen native ad. After a load, one of contentAd and appInstallAd is set
     * and the other is null.
     */
    private class NativeEntry {
        private String adUnitId;
        private boolean loaded;
        private NativeContentAd contentAd;
        private NativeAppInstallAd appInstallAd;
        private boolean impressed;
        private long loadTime;
        private int groupIndex;
        public int itemIndex;
        private boolean clicked;
        private boolean loading;
        /**
         * Set by showNativeEntry and read by the impression callback.
         */
        private String placement = "";

    }

    /**
     * Shared by both native slot collections. layoutStyle records which layout adView was inflated
     * from, and refreshScheduled keeps each slot to one refresh chain at a time.
     */
    private class NativeSlot {
        private String adUnitId;
        private boolean loading;
        private boolean loaded;
        private NativeContentAd contentAd;
        private NativeAppInstallAd appInstallAd;
        private NativeAdView adView;
        public int groupIndex;
        public int itemIndex;
        private boolean impressed;
        private boolean clicked;
        private long loadTime;
        /**
         * 0 for a new slot; loadNativeSlot sets it to -2, and getNativeView compares it with the
         * requested style.
         */
        public int layoutStyle;
        private boolean refreshScheduled;
    }

    /**
     * failCount drives the retry limit in the banner failure callback and resets on success.
     */
    private class BannerEntry {
        private int failCount;
        private String adUnitId;
        private boolean loading;
        private boolean loaded;
        private AdView adView;
        private long loadTime;

    }

    /**
     * requestTime drives the 60 s pending window, and loadedTime drives the MAX_AD_ALIVE_TIME
     * limit.
     */
    private class InterstitialEntry {
        public String adUnitId;
        public boolean loading;
        public boolean loaded;
        public InterstitialAd interstitialAd;
        public int groupIndex;
        public int itemIndex;
        public int failCount;
        public long loadedTime;//加载时间
        public long requestTime;


    }

    /**
     * rewardedAd is obtained from MobileAds.getRewardedVideoAdInstance on the first load.
     */
    private class RewardedEntry {
        public String adUnitId;
        public boolean loading;
        public boolean loaded;
        public RewardedVideoAd rewardedAd;
        public int groupIndex;
        public int itemIndex;

    }

    /**
     * Posted on the slot's view, first 30 s after getNativeSlotView and then every second. It
     * reloads by array position through loadNativeSlotArray.
     */
    private class NativeSlotArrayRefresher implements Runnable {

        private NativeSlot slot;
        private int position;

        public NativeSlotArrayRefresher(final NativeSlot slot, int position) {
            this.slot = slot;
            this.position = position;
        }

        @Override
        public void run() {
            if (slot.adView == null) {
                return;
            }
            // Refreshes when the screen is on, the view is shown, NATIVE_REFRESH_TIME has passed
            // since the last request and the ad was seen, or at once after a click. clicked is not
            // cleared here; loadNativeSlotArray clears it when it starts the new request.
            if ((AdAppHelper.getInstance(context).isScreenOn()
                    && slot.adView.isShown()
                    && System.currentTimeMillis() - slot.loadTime >= AdAppHelper.NATIVE_REFRESH_TIME
                    && slot.impressed)
                    || slot.clicked) {
                slot.loaded = false;
                slot.impressed = false;
                slot.loading = false;
                slot.refreshScheduled = false;
                loadNativeSlotArray(position);
                // After a refresh, refreshScheduled is false, so this follow-up check ends the
                // chain unless a refresh is due again. The next getNativeSlotView call then starts
                // a new chain 30 s later.
                slot.adView.postDelayed(new NativeSlotArrayRefresher(slot, position), 1000);
            } else {
                if (slot.refreshScheduled) {
                    // While no refresh is due, the chain reposts itself every 1,000 ms for as long
                    // as refreshScheduled stays true.
                    slot.adView.postDelayed(new NativeSlotArrayRefresher(slot, position), 1000);
                }
            }
        }
    }

    /**
     * Same chain for grouped slots. position holds the group index passed by getNativeView, and a
     * refresh reloads the whole group.
     */
    private class NativeSlotRefresher implements Runnable {

        private NativeSlot slot;
        private int position;

        public NativeSlotRefresher(final NativeSlot slot, int position) {
            this.slot = slot;
            this.position = position;
        }

        @Override
        public void run() {
            if (slot.adView == null) {
                return;
            }
            // refresh a visible ad once it was seen long enough, or right after a click
            if ((AdAppHelper.getInstance(context).isScreenOn()
                    && slot.adView.isShown()
                    && System.currentTimeMillis() - slot.loadTime >= AdAppHelper.NATIVE_REFRESH_TIME
                    && slot.impressed)
                    || slot.clicked) {
                // Clearing loaded, impressed, clicked and loading first lets loadNativeSlot pass its
                // skip checks for this slot, and a click reloads once, not on every later check.
                slot.loaded = false;
                slot.impressed = false;
                slot.clicked = false;
                slot.loading = false;
                slot.refreshScheduled = false;
                loadNativeSlotGroup(position);
                // The follow-up check sees refreshScheduled false and ends the chain unless a
                // refresh is due again; the next getNativeView call starts a new one.
                slot.adView.postDelayed(new NativeSlotRefresher(slot, position), 1000);
            } else {
                if (slot.refreshScheduled) {
                    slot.adView.postDelayed(new NativeSlotRefresher(slot, position), 1000);
                }
            }
        }
    }

    /**
     * Codes outside the four known constants map to the internal-error name.
     */
    private String errorCodeToString(int error) {
        String result = "ERROR_CODE_INTERNAL_ERROR";

        switch (error) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                result = "ERROR_CODE_INTERNAL_ERROR";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                result = "ERROR_CODE_INVALID_REQUEST";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                result = "ERROR_CODE_NETWORK_ERROR";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                result = "ERROR_CODE_NO_FILL";
                break;
        }
        return result;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    /**
     * Builds a fresh snapshot on each call, so changing the returned entries does not affect the
     * manager. It expects the constructor to have built interstitialEntries.
     */
    public List<AdEntry> getInterstitialInfos() {
        List<AdEntry> result = new ArrayList<>();

        for (int i = 0; i < interstitialEntries.size(); i++) {

            InterstitialEntry entry = interstitialEntries.get(i);

            AdEntry info = new AdEntry();
            info.adUnitId = entry.adUnitId;
            info.loaded = entry.loaded;
            result.add(info);
        }

        return result;
    }

    public List<AdEntry> getNativeInfos() {
        List<AdEntry> result = new ArrayList<>();
        for (int i = 0; i < nativeSlotList.size(); i++) {
            NativeSlot entry = nativeSlotList.get(i);
            AdEntry info = new AdEntry();
            info.adUnitId = entry.adUnitId;
            // An impressed ad is reported as not loaded, which matches the ready checks that skip
            // ads already shown.
            info.loaded = entry.loaded && !entry.impressed;
            result.add(info);
        }
        return result;
    }
}
