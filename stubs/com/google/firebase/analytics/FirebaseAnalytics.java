// Stand-in for the real Firebase Analytics SDK (not the vendor code): only what the app calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** Keeps every logged event in memory. */
public final class FirebaseAnalytics {
    /** Test hook: the logged events (name, parameters), oldest first. */
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Pair<>(name, params));
        }
    }
}
