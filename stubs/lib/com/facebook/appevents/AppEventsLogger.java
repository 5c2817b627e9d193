package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for Facebook's app event logger: no events are sent anywhere.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
