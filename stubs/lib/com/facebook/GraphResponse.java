package com.facebook;

/**
 * Stand-in for a Facebook Graph API response; the app reads nothing from it.
 */
public class GraphResponse {
}
