/*
 * Scans the running services reported by ActivityManager, asking for up to Integer.MAX_VALUE
 * entries. Each component's class name is compared with className by exact string equality, so a
 * fully qualified name is needed.
 */
package com.zenbevio;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Service checks for the app's wake-ups.
 */
public class BootReceiver {

    /** Whether a service of the class named className is running. */
    public static boolean isServiceWork(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        // A null list counts as no services running.
        for (int i = 0; services != null && i < services.size(); i++) {
            if (services.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
