// Stand-in for Fabric's Unity initializer (no crash-reporting server is reached).
package io.fabric.unity.android;

import android.content.Context;
import android.util.Log;

public class FabricInitializer {

    public enum Caller { Unity, Android }

    public static void initializeFabric(Context context, Caller caller) {
        Log.i("Fabric", "initialized for " + context.getPackageName() + " by " + caller);
    }
}
