// Stand-in for the Facebook SDK (no Facebook server is reached).
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    /**
     * Only logs, unlike the SDK, which initialises itself.
     */
    public static void sdkInitialize(Context context) {
        Log.i("Facebook", "sdk initialized for " + context.getPackageName());
    }
}
