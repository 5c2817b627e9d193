package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Facebook Graph API "me" request: it answers on the main thread with the fields
 * asked for ("fields" parameter) of the token's signed-in profile.
 */
public class GraphRequest {

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Unlike Facebook's executeAsync, which sends an HTTP request and returns a
     * GraphRequestAsyncTask, this one returns nothing and answers from the token's stored profile.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String fields = mParameters != null ? mParameters.getString("fields") : null;
                JSONObject me;
                try {
                    me = fields == null ? mToken.mProfile : new JSONObject(mToken.mProfile, fields.split(","));
                } catch (JSONException e) {
                    me = null;
                }
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
