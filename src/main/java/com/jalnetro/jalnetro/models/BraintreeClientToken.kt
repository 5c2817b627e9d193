package com.jalnetro.jalnetro.models

/**
 * The Braintree client token for the restaurant's card payments.
 */
data class BraintreeClientToken(var clientToken: String)
