package com.braintreepayments.api.models;

/**
 * Stand-in for a Braintree payment nonce: the one-time string the server charges.
 */
public class PaymentMethodNonce {

    private final String mNonce;

    public PaymentMethodNonce(String nonce) {
        mNonce = nonce;
    }

    public String getNonce() {
        return mNonce;
    }
}
