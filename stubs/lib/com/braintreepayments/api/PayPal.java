package com.braintreepayments.api;

import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;

import java.util.UUID;

/**
 * Stand-in for Braintree's PayPal flows: the buyer cancels unless approved for a test, then a
 * PayPalAccountNonce "paypal_<random>" comes back.
 */
public class PayPal {

    private static final int REQUEST_CODE = 1;

    public static void authorizeAccount(BraintreeFragment fragment) {
        fragment.answer(new PayPalAccountNonce("paypal_" + UUID.randomUUID()), null, REQUEST_CODE);
    }

    /**
     * The request is ignored; Braintree uses its amount.
     */
    public static void requestOneTimePayment(BraintreeFragment fragment, PayPalRequest request) {
        authorizeAccount(fragment);
    }
}
