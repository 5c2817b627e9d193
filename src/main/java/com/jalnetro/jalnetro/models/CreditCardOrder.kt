/*
 * Mutable data holder for a card order's cvv, token, nonce and isThreeDs flag.
 */
package com.jalnetro.jalnetro.models

/**
 * Any string may be null; equality compares all four fields.
 */
data class CreditCardOrder(var cvv: String?, var paymentMethodToken: String?, var paymentMethodNonce: String?, var isThreeDs: Boolean) {

}
