package com.jalnetro.jalnetro.other;

import com.crashlytics.android.Crashlytics;

/**
 * Sends an error, with the place it happened, to the Crashlytics log.
 */
public class CrashlyticsHelper {

    public static void logError(String where, String message) {
        // Crashlytics.log adds a line to the next crash report; it reports nothing on its own.
        Crashlytics.log("ERROR in " + where + ": " + message);
    }
}
