/*
 * Wraps FirebaseAnalytics for one application context, and is rebuilt when a different context is
 * passed. Every event, parameter and user-property name goes through validateKey, and every value
 * through cutStringIfNecessary, before it reaches Firebase. This lets ad unit ids and free text be
 * logged without breaking Firebase's naming and length limits.
 */
package com.zenbevio;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics through Firebase, with names made valid and values cut to Firebase's limits.
 */
public class Firebase {

    private static Firebase instance;

    private Context context;
    private FirebaseAnalytics firebaseAnalytics;

    private Firebase(Context context) {
        this.context = context;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /** One per application context. */
    public static synchronized Firebase getInstance(Context context) {
        // Same rule as AdAppHelper.getInstance: compared by identity, and replaced when the
        // application context differs.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new Firebase(appContext);
        }
        return instance;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * A valid event or parameter name: letters, digits and '_' (any other character becomes '_'),
     * starting with a letter ("a" is put before any other start), at most 40 characters.
     */
    public String validateKey(String key) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; key != null && i < key.length(); i++) {
            char c = key.charAt(i);
            // Only ASCII letters, digits and '_' pass, so "level-end!" becomes "level_end_".
            boolean valid = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
            name.append(valid ? c : '_');
        }
        // After the mapping every char is ASCII, so this is a check for an ASCII letter: "3d"
        // becomes "a3d", "_x" becomes "a_x", and an empty or null key becomes "a".
        if (name.length() == 0 || !Character.isLetter(name.charAt(0))) {
            name.insert(0, 'a');
        }
        // The cut comes after the prefix, so for a 45-character key starting with a digit, the 'a'
        // plus the key's first 39 characters are kept.
        return name.length() > 40 ? name.substring(0, 40) : name.toString();
    }

    /** At most 100 characters. */
    public String cutStringIfNecessary(String value) {
        // null passes through unchanged; a 150-character value keeps its first 100.
        return value != null && value.length() > 100 ? value.substring(0, 100) : value;
    }

    /** Event category with one parameter, "action". */
    public void logEvent(String category, String action) {
        Bundle params = new Bundle();
        // The parameter name is fixed, so only the value is shortened.
        params.putString("action", cutStringIfNecessary(action));
        firebaseAnalytics.logEvent(validateKey(category), params);
    }

    /** Event category with one parameter, named by action, valued label. */
    public void logEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        // Here action is the parameter name, so it is validated like the event name: an ad unit id
        // such as interstitial-1-1 arrives as interstitial_1_1.
        params.putString(validateKey(action), cutStringIfNecessary(label));
        firebaseAnalytics.logEvent(validateKey(category), params);
    }

    public void setUserProperty(String name, String value) {
        firebaseAnalytics.setUserProperty(validateKey(name), cutStringIfNecessary(value));
    }
}
