package com.jalnetro.jalnetro.other;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parsed reply of an IWaiterRequest. The request hands the reply to the parse method of its
 * JSON kind; a failed request or a reply of an unexpected kind counts as an error.
 */
public abstract class ServerResponse {

    /**
     * Set by the request when the status is not a success, and by subclasses on a reply they
     * cannot use. Never cleared.
     */
    protected boolean mHasError;

    public abstract void parse(String string);

    public abstract void parse(JSONArray jsonArray);

    public abstract void parse(JSONObject jsonObject);

    public boolean hasError() {
        return mHasError;
    }
}
