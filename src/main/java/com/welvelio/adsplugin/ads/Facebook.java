/*
 * Logs app events through the Facebook SDK's AppEventsLogger, one logger per instance. AdAppHelper
 * builds its instance from the application context.
 */
package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Facebook 事件统计: an event named by the category, with the action as the parameter name and
 * the label as its value.
 */
public class Facebook {

    private AppEventsLogger logger;

    public Facebook(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public void logEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        // A Bundle with one string entry, action as key and label as value. Unlike Firebase,
        // nothing here validates or shortens them.
        params.putString(action, label);
        logger.logEvent(category, params);
    }
}
