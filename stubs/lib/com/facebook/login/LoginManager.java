package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's LoginManager (sign-in service, not rebuilt). A login ends as cancelled,
 * unless a test has handed it a profile with setTestProfile: then it succeeds with a token for it.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();
    private static JSONObject sTestProfile;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * For tests: the profile a login signs in with; a null id brings back the cancelled login.
     */
    public static void setTestProfile(String id, String name, String firstName, String lastName, String email) {
        try {
            sTestProfile = id == null ? null : new JSONObject().put("id", id).put("name", name)
                    .put("first_name", firstName).put("last_name", lastName).put("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Called by the LoginButton; the result arrives on the main thread.
     */
    public void logIn(final FacebookCallback<LoginResult> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sTestProfile == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(sTestProfile)));
                }
            }
        });
    }

    /**
     * The stand-in keeps no session, so there is nothing to forget.
     */
    public void logOut() {
    }
}
