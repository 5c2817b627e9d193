package com.braintreepayments.api.interfaces;

/**
 * Stand-in for Braintree's listener for failed payment steps.
 */
public interface BraintreeErrorListener {

    void onError(Exception error);
}
