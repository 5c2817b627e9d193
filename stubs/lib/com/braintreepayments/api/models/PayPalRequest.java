package com.braintreepayments.api.models;

/**
 * Stand-in for Braintree's PayPal payment request. The stand-in PayPal shows no payment sheet, so
 * the amount and currency are not used.
 */
public class PayPalRequest {

    public PayPalRequest(String amount) {
    }

    public PayPalRequest currencyCode(String currencyCode) {
        return this;
    }
}
