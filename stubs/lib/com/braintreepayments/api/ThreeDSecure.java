package com.braintreepayments.api;

import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * Stand-in for Braintree's 3-D Secure check: it fails unless approved for a test, then it hands
 * back the verified nonce "3ds_" + the given nonce.
 */
public class ThreeDSecure {

    /**
     * The amount is ignored, unlike Braintree.
     */
    public static void performVerification(BraintreeFragment fragment, String nonce, String amount) {
        fragment.answer(new PaymentMethodNonce("3ds_" + nonce), "3-D Secure verification failed", 0);
    }
}
