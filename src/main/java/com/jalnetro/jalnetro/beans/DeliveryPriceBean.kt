package com.jalnetro.jalnetro.beans

import java.io.Serializable

/**
 * A postcode the restaurant delivers to, and whether its delivery price is in use.
 */
data class DeliveryPriceBean(var zipCode: String,
                             var isActive: Boolean) : Serializable
