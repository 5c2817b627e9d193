package com.braintreepayments.api.models;

/**
 * Stand-in for Braintree's PayPal account nonce.
 */
public class PayPalAccountNonce extends PaymentMethodNonce {

    public PayPalAccountNonce(String nonce) {
        super(nonce);
    }
}
