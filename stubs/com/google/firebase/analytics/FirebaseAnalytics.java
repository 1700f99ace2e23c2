// Stand-in for Firebase Analytics (not served here): no analytics server is reachable, so events
// are only written to the log, and only while collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) Log.d("FirebaseAnalytics", "event " + name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Held in memory only; the real setting persists across app launches.
        collectionEnabled = enabled;
    }
}
