/*
 * Handles the install-referrer broadcast in two stages: it forwards the intent to this app's other
 * receivers for the same action, then works out the install source. Forwarding asks the
 * PackageManager for matching receivers, builds each by reflection through its no-arg constructor
 * and calls its onReceive directly. Classification reads the referrer extra and picks one of the
 * Facebook, recommend, adwords-campaign or organic cases. When a case applies, it stores a value
 * under install_source_campaign in the ad_app_helper preferences and reports the same source as an
 * AdAppHelper Firebase event and user property.
 */
package com.welvelio.adsplugin.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.welvelio.adsplugin.ads.AdAppHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多个referrrer接接收器的分发器
 */
public class InstallMyMultipleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PackageManager pm = context.getPackageManager();
        // The query intent carries only the action, so the result covers receivers from every
        // installed package; the package check below keeps only this app's own.
        List<ResolveInfo> list = pm.queryBroadcastReceivers(
                new Intent("com.android.vending.INSTALL_REFERRER"), 0);
        for (ResolveInfo info : list) {
            if (info.activityInfo.packageName.equals(context.getPackageName())) {
                // Skipping this class by name stops the forwarding from calling back into itself,
                // and the action check means other broadcasts are never forwarded.
                if (("com.android.vending.INSTALL_REFERRER").equals(action)
                        && !(getClass().getName()).equals(info.activityInfo.name)) {
                    // A failure to load, build or run one forwarded receiver is swallowed, so the
                    // remaining receivers and the classification below still run.
                    try {
                        Class<?> cls = Class.forName(info.activityInfo.name);
                        BroadcastReceiver receiver = (BroadcastReceiver) cls.newInstance();
                        receiver.onReceive(context, intent);
                    } catch (Throwable e) {
                    }
                }
            }
        }

        if (("com.android.vending.INSTALL_REFERRER").equals(action)) {
            String referrer = intent.getStringExtra("referrer");
            if(referrer != null && !referrer.isEmpty()) {
                // An exact match on this referrer string is recorded as a Facebook install.
                if ("utm_source=(not%20set)&utm_medium=(not%20set)".equals(referrer)) {
                    context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE).edit().putString("install_source_campaign", "Facebook").commit();
                    AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=facebook");
                    AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=facebook");
                } else if (referrer.startsWith("http://a.com")) {
                    context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE).edit().putString("install_source_campaign", "recommend").commit();
                    AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=recommend");
                    AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=recommend");
                } else {
                    Map<String, String> paramMap = new HashMap<>();
                    // Splits the referrer into key=value pairs joined by '&', without
                    // URL-decoding. Example: "campaigntype=a&campaignid=123&x" yields
                    // {campaigntype=a, campaignid=123}. "x", "k=", "=v" and "a=b=c" are all
                    // dropped, because they give a part count other than 2 or an empty side.
                    String pairs[] = referrer.split("&");
                    if (pairs != null && pairs.length > 0) {
                        for (int i = 0; i < pairs.length; i++) {
                            final String keyValue[] = pairs[i].split("=");
                            if (keyValue != null && keyValue.length == 2) {
                                final String key = keyValue[0];
                                final String value = keyValue[1];
                                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                                    continue;
                                }
                                paramMap.put(key, value);
                            }
                        }
                    }
                    String campaignType = paramMap.get("campaigntype");
                    String campaignId = paramMap.get("campaignid");
                    // Without a non-empty campaignid, nothing is stored and no source is reported,
                    // though the raw referrer is still logged below.
                    if (!TextUtils.isEmpty(campaignId)) {
                        context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE).edit().putString("install_source_campaign", campaignId).commit();
                        AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=adwords;" + "campaignId=" + campaignId);
                        AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=adwords;" + "campaignId=" + campaignId);
                    }
                }
                // Runs for every non-empty referrer, whichever source branch ran above.
                AdAppHelper.getInstance(context).logEvent("install", "referrer", referrer);
            } else {
                // A referrer extra that is missing or empty is treated as an organic install.
                context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE).edit().putString("install_source_campaign", "organic").commit();
                AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=organic");
                AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=organic");
            }
        }
    }
}
