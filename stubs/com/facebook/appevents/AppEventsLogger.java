// Stand-in for Facebook's AppEventsLogger: events go to the log, tag "Facebook".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    /**
     * Only logs; the SDK sends an activation event to Facebook.
     */
    public static void activateApp(Application application) {
        Log.i("Facebook", "app activated: " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("Facebook", "event " + eventName + " " + parameters);
    }
}
