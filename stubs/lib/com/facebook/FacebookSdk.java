package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK set-up (sign-in service, not rebuilt): there is nothing to set up.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
