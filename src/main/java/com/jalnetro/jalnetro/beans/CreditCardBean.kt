package com.jalnetro.jalnetro.beans

/**
 * The user's saved card: masked number, expiry, type (spelled like PaymentMethod.SubType) and the
 * vaulted token, with the result fields of the card calls. With no card, maskedNumber is absent and
 * error reads "No credit card was found".
 */
data class CreditCardBean(var maskedNumber: String,
                          var expDate: String,
                          var cardType: String,
                          var token: String,
                          var imageUrl: String,
                          var result: Boolean,
                          var error: String,
                          var errors: Array<String>,
                          var errorCode: Int)
