package com.jalnetro.jalnetro.other;

import android.util.Log;

/**
 * App log: writes each message to the Android log under the given tag.
 */
public class IWLogs {

    /**
     * Each level goes straight to android.util.Log; nothing is filtered by build type here.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
