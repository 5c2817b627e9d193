package com.jalnetro.jalnetro.models

import java.io.Serializable

/**
 * A restaurant's special offer: type 1 is free delivery, type 2 takes discountPercent off. It
 * applies from minimumAmount, in whole currency units.
 */
data class SpecialOffer(var specialOfferId: Long,
                        var offerTypeId: Int,
                        var minimumAmount: Int,
                        var discountPercent: Int) : Serializable
