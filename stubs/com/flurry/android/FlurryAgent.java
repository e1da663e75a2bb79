// Stand-in for the Flurry analytics library: no analytics service is reached,
// each call is written to the Android log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every method only writes one info line under the FlurryAgent tag, and onStartSession drops
 * apiKey, which the real agent needs to identify the app.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "logEvent " + event);
    }

    public static void logEvent(String event, boolean timed) {
        Log.i(TAG, "logEvent " + event + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, "logEvent " + event + " " + params);
    }

    public static void endTimedEvent(String event) {
        Log.i(TAG, "endTimedEvent " + event);
    }
}
