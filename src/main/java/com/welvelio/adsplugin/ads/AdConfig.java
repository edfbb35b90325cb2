/*
 * Turns the config JSON into plain public fields in a single constructor pass. Every optional
 * getter falls back quietly, so a missing or mistyped part gives a zero count, an empty list or an
 * empty map, not an exception. The fields stay mutable after parsing. The tests edit groups and
 * adControl in place, and the change takes effect on AdLoadManager.reloadConfig or on the next
 * native view that is built.
 */
package com.welvelio.adsplugin.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 广告配置, read from the app's config asset; the JSON keys are the field names. A part the JSON
 * leaves out comes out empty, never null.
 */
public class AdConfig {

    public SlotConfig bannerConfig;
    public SlotConfig nativeSlotConfig;
    public List<Group> interstitialGroups;
    public List<Group> nativeGroups;
    public List<Group> nativeEntryGroups;
    public List<Group> rewardedGroups;
    public AdControl adControl;
    /**
     * Every value is stored as its string form from optString.
     */
    public Map<String, String> customCtrl = new HashMap<>();
    /** Test device ids by AdNetwork name. */
    public Map<String, List<String>> testDevices = new HashMap<>();

    public AdConfig(JSONObject json) {
        bannerConfig = new SlotConfig(json.optJSONObject("bannerConfig"));
        nativeSlotConfig = new SlotConfig(json.optJSONObject("nativeSlotConfig"));
        // Group lists keep the JSON order; a group's position in its list is the group index that
        // load and show calls take.
        interstitialGroups = groups(json.optJSONArray("interstitialGroups"));
        nativeGroups = groups(json.optJSONArray("nativeGroups"));
        nativeEntryGroups = groups(json.optJSONArray("nativeEntryGroups"));
        rewardedGroups = groups(json.optJSONArray("rewardedGroups"));
        adControl = new AdControl(json.optJSONObject("adControl"));

        JSONObject custom = json.optJSONObject("customCtrl");
        // keys stays null when the object is absent, so the loop body never runs.
        for (Iterator<String> keys = custom == null ? null : custom.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            customCtrl.put(key, custom.optString(key));
        }
        JSONObject devices = json.optJSONObject("testDevices");
        for (Iterator<String> keys = devices == null ? null : devices.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            // A key whose value is not an array gets an empty list.
            testDevices.put(key, strings(devices.optJSONArray(key)));
        }
    }

    private static List<Group> groups(JSONArray array) {
        List<Group> result = new ArrayList<>();
        // A null array gives an empty list. An element that is not an object still adds a group
        // with no ids, so indexes stay in line with the JSON: {"interstitialGroups": [{}]} gives
        // one group with zero ids.
        for (int i = 0; array != null && i < array.length(); i++) {
            Group group = new Group();
            JSONObject item = array.optJSONObject(i);
            group.adUnitIds = strings(item == null ? null : item.optJSONArray("adUnitIds"));
            result.add(group);
        }
        return result;
    }

    private static List<String> strings(JSONArray array) {
        List<String> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }

    /** count slots, each with the ad unit id of items[i]. */
    public static class SlotConfig {
        public int count;
        public Item[] items;

        SlotConfig(JSONObject json) {
            JSONArray array = json == null ? null : json.optJSONArray("items");
            // count and items are read separately and never checked against each other.
            count = json == null ? 0 : json.optInt("count");
            items = new Item[array == null ? 0 : array.length()];
            for (int i = 0; i < items.length; i++) {
                JSONObject item = array.optJSONObject(i);
                items[i] = new Item();
                // The null fallback means an item without adUnitId gets a null id.
                items[i].adUnitId = item == null ? null : item.optString("adUnitId", null);
            }
        }
    }

    public static class Item {
        public String adUnitId;
    }

    /** The ad unit ids of one group, in order. */
    public static class Group {
        public List<String> adUnitIds;
    }

    public static class AdControl {
        /** Retries after a failed load, while online. */
        public int maxRetryCount;
        /** Share of native ads, 0 to 100, whose views are made clickable. */
        public int clickablePercent;
        /** 1: only the call to action is clickable. */
        public int clickMode;

        AdControl(JSONObject json) {
            // Without an adControl object all three stay 0. With clickablePercent at 0, the test's
            // native views get no click listener.
            if (json != null) {
                maxRetryCount = json.optInt("maxRetryCount");
                clickablePercent = json.optInt("clickablePercent");
                clickMode = json.optInt("clickMode");
            }
        }
    }
}
