/*
 * A started service whose onStartCommand returns START_STICKY, so the system restarts it after
 * killing it, possibly with a null intent. Binding gets a null IBinder.
 */
package com.zenbevio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that stays started, keeping the app's process awake after a push message.
 */
public class NodieSevice extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
