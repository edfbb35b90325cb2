// Stand-in for Firebase Instance ID: the token is made once per process; no server is reached.
package com.google.firebase.iid;

import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; Firebase may give null until ready.
     */
    public String getToken() {
        Log.i("FirebaseInstanceId", "token " + token);
        return token;
    }
}
