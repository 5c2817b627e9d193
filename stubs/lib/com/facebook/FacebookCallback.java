package com.facebook;

/**
 * Stand-in for Facebook's login result callback.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
