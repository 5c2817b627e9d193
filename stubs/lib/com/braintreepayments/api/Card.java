package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.CardNonce;

import java.util.UUID;

/**
 * Stand-in for Braintree card tokenizing: declined unless approved for a test, then a CardNonce
 * whose string is "tokencc_<type>_<last four>_<random>", e.g. "tokencc_Visa_1111_3f2a...". A CVV
 * alone (a saved card) gives type "Unknown" and no digits.
 */
public class Card {

    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        String number = cardBuilder.getNumber().replaceAll("\\D", "");
        String lastFour = number.substring(Math.max(0, number.length() - 4));
        String type = number.startsWith("4") ? "Visa"
                : number.matches("(5[1-5]|2[2-7]).*") ? "MasterCard" : "Unknown";
        // Unlike Braintree, this makes no gateway call: setTestApproval alone decides.
        fragment.answer(new CardNonce("tokencc_" + type + "_" + lastFour + "_" + UUID.randomUUID(), type, lastFour),
                "Card declined", 0);
    }
}
