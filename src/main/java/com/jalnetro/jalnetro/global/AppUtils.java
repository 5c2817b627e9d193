package com.jalnetro.jalnetro.global;

/**
 * App-wide helpers. It has no members yet; utils/OrderUtils names its log tag after it.
 */
public class AppUtils {
}
