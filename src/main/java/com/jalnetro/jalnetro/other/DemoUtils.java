package com.jalnetro.jalnetro.other;

/**
 * Demo and screen-grab mode: the demo build logs in with a script user, and screen grabs put a
 * preset number of dishes in the basket. Demo mode is off in this release build.
 */
public class DemoUtils {

    public static final int SELECTED_DISHES_SCREENGRAB_MAX_NUMBER = 3;

    /**
     * Dishes put in the basket so far in screen-grab mode.
     */
    public static int SELECTED_DISHES_NUMBER = 0;

    /**
     * Hard-wired false, so demo-only paths never run in this build.
     */
    public static boolean isDemo() {
        return false;
    }
}
