package com.jalnetro.jalnetro.models

import com.google.gson.annotations.SerializedName

/**
 * Reply of the promo code check: whether the code is valid and, if so, the code.
 */
data class PromoCodeResponse(@SerializedName("result") var isResult: Boolean,
                             var promoCode: PromoCode?)
