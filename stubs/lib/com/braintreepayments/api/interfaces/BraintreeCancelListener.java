package com.braintreepayments.api.interfaces;

/**
 * Stand-in for Braintree's listener for a payment flow the user left.
 */
public interface BraintreeCancelListener {

    void onCancel(int requestCode);
}
