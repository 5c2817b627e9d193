package com.jalnetro.jalnetro.models

/**
 * An accepted promo code and the percent it takes off the order.
 */
data class PromoCode(var id: Int,
                     var code: String,
                     var discountPercent: Int)
