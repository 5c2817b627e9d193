package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook access token: it stands for the signed-in profile it was given.
 */
public class AccessToken {

    final JSONObject mProfile;

    public AccessToken(JSONObject profile) {
        mProfile = profile;
    }
}
