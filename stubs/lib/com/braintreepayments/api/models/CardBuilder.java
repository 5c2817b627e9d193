package com.braintreepayments.api.models;

/**
 * Stand-in for Braintree's card data builder. Only the number is used (for the nonce's card type
 * and last digits); the CVV and expiry go unchecked, as with validate(false).
 */
public class CardBuilder {

    private String mNumber = "";

    public CardBuilder cardNumber(String number) {
        mNumber = number;
        return this;
    }

    /**
     * Ignored, unlike Braintree's builder.
     */
    public CardBuilder expirationDate(String expirationDate) {
        return this;
    }

    public CardBuilder cvv(String cvv) {
        return this;
    }

    public CardBuilder validate(boolean validate) {
        return this;
    }

    public String getNumber() {
        return mNumber;
    }
}
