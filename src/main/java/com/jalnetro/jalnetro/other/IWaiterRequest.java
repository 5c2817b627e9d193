package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.response.GetFavoritesResponse;
import com.jalnetro.jalnetro.response.GetMenuResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request to the order server: type 1 gets the menu of the restaurant in params
 * ("restaurantId"), type 8 the signed-in user's favourite dishes. The reply is parsed into a
 * GetMenuResponse or GetFavoritesResponse and handed to the listener on the main thread. When the
 * server cannot be reached, the no-connection dialog is shown instead, and its Retry sends the
 * request again.
 */
public class IWaiterRequest {

    /**
     * Base URL of the order server, ending with "/". The "jalnetro.server" system property
     * points it elsewhere.
     */
    public static String SERVER_START_POINT = System.getProperty("jalnetro.server", BuildConfig.ServerStartPoint);

    private static final String TAG = "IWaiterRequest";
    /**
     * One client serves every request, so OkHttp pools its connections and threads across them.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final int mRequestType;
    private final Map<String, Object> mParams;
    private final OnFragmentReceivedResponseListener mListener;
    private final Context mContext;

    public IWaiterRequest(int requestType, Map<String, Object> params, OnFragmentReceivedResponseListener listener, Context context) {
        mRequestType = requestType;
        mParams = params;
        mListener = listener;
        mContext = context;
    }

    public void makeRequest() {
        final ServerResponse serverResponse;
        String path;
        // Any type other than 1 is sent as the favourites request, not only 8.
        if (mRequestType == 1) {
            serverResponse = new GetMenuResponse();
            // The restaurantId is appended as it stands. A missing key puts the text "null" into
            // the path.
            path = "Restaurant/GetMenu/" + mParams.get("restaurantId");
        } else {
            serverResponse = new GetFavoritesResponse();
            path = "User/GetFavorites";
        }

        // SERVER_START_POINT must end with "/", since the path is joined to it directly. A base
        // ending in "api/" gives "api/User/GetFavorites".
        Request.Builder builder = new Request.Builder().url(SERVER_START_POINT + path);
        // The same token header as the NetworkService requests carry.
        String token = ProfileUtils.getProfileIWaiterToken(mContext);
        // The header is left out when the stored token counts as empty, and the request goes
        // without it.
        if (!Util.isEmptyProfileString(token)) {
            builder.addHeader("Authorization-Token", token);
        }

        // OkHttp runs these callbacks on its own worker thread. The dialog and the listener have
        // to run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IWLogs.e(TAG, "Request " + call.request().url() + " failed: " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is not called for a failed call. The request object is
                        // passed so the dialog's Retry can send it again.
                        Util.showNoInternetConnectionDialog(mContext, IWaiterRequest.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked, so it is consumed and closed on
                // the error path too.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    parse(serverResponse, body);
                } else {
                    IWLogs.e(TAG, "Request " + call.request().url() + " answered " + response.code());
                    // A reply without a success status still reaches the listener, marked as an
                    // error, with its body not parsed.
                    serverResponse.mHasError = true;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFragmentReceivedResponse(serverResponse);
                    }
                });
            }
        });
    }

    /**
     * Dispatches on the kind of the body's first JSON value. Numbers, strings and bodies that fail
     * to tokenize, an empty body among them, go to parse(String).
     */
    private static void parse(ServerResponse serverResponse, String body) {
        try {
            Object json = new JSONTokener(body).nextValue();
            if (json instanceof JSONArray) {
                serverResponse.parse((JSONArray) json);
            } else if (json instanceof JSONObject) {
                serverResponse.parse((JSONObject) json);
            } else {
                serverResponse.parse(body);
            }
        } catch (JSONException e) {
            serverResponse.parse(body);
        }
    }
}
