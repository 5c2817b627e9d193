package com.jalnetro.jalnetro.response;

/**
 * Reply of POST User/UpdateUserInfo (Gson): whether the server saved the change.
 */
public class UpdateUserInfoResponse {

    /**
     * Gson leaves the field at false when the key is missing from the reply.
     */
    private boolean resultIsOK;

    public boolean isResultIsOK() {
        return resultIsOK;
    }
}
