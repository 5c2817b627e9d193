package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.os.Bundle;

/**
 * Analytics of screens and events. No analytics service is wired in: each call is written to the
 * app log.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";

    private static AnalyticsHelper mInstance;

    public static AnalyticsHelper getInstance(Context context) {
        // context is unused; the first call makes the one instance, and later calls return it.
        if (mInstance == null) {
            mInstance = new AnalyticsHelper();
        }
        return mInstance;
    }

    public void sendScreenName(String screenName) {
        IWLogs.i(TAG, "Screen: " + screenName);
    }

    public void logEvent(String category, String action, String label) {
        IWLogs.i(TAG, "Event: " + category + " / " + action + " / " + label);
    }

    /**
     * The only two-argument form, so callers can pass null for no parameters.
     */
    public void logEvent(String event, Bundle params) {
        // Null params logs the event name alone; otherwise the Bundle's text follows.
        IWLogs.i(TAG, "Event: " + event + (params != null ? " " + params : ""));
    }
}
