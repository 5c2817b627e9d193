package com.braintreepayments.api.models;

/**
 * Stand-in for Braintree's card nonce: it carries the card's type and last digits.
 */
public class CardNonce extends PaymentMethodNonce {

    private final String mCardType;
    private final String mLastFour;

    public CardNonce(String nonce, String cardType, String lastFour) {
        super(nonce);
        mCardType = cardType;
        mLastFour = lastFour;
    }

    public String getCardType() {
        return mCardType;
    }

    public String getLastFour() {
        return mLastFour;
    }

    public String getLastTwo() {
        return mLastFour.substring(Math.max(0, mLastFour.length() - 2));
    }
}
