/*
 * Application start-up initialises Fabric, the Facebook SDK and app-event activation, then stores
 * a Firebase instance in AdAppHelper.FIREBASE. After that it initialises AdAppHelper with the
 * package name. The FIREBASE field is assigned before AdAppHelper.getInstance(...).init is called.
 */
package com.zenbevio;

import android.app.Application;
import android.util.Log;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.unity.android.FabricInitializer;

public class BSapplication extends Application
{

    @Override
    public void onCreate() {
        super.onCreate();
        FabricInitializer.initializeFabric(this, FabricInitializer.Caller.Android);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdAppHelper.FIREBASE = Firebase.getInstance(getApplicationContext());
        String packageName = getPackageName();
        Log.d("Init","init ad helper by packageName::"+packageName);
        AdAppHelper.getInstance(getApplicationContext()).init(packageName);

    }
}
