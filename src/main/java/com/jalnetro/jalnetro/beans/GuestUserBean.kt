package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.SerializedName

/**
 * Body of the guest user creation, named like UserInfoBean where the two meet. Postcode, address and
 * floor are empty for takeaway.
 */
data class GuestUserBean(var email: String,
                         var name: String,
                         var surname: String,
                         var phone: String,
                         var zipCode: String,
                         var address: String,
                         @SerializedName("address2") var floor: String,
                         var isGuest: Boolean,
                         var familyId: String)
