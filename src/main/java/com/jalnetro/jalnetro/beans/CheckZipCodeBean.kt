package com.jalnetro.jalnetro.beans

/**
 * Reply of the postcode check: whether the restaurant delivers to the postcode, and the delivery fee
 * there.
 */
data class CheckZipCodeBean(var isValid: Boolean,
                            var price: Double)
