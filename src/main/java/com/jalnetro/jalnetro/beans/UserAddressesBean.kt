package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One address suggestion, in the shape of a Google place prediction. geocodeBean is attached once
 * the place is geocoded. Serializable, as the address history is written with ObjectOutputStream.
 */
data class UserAddressesBean(var description: String,
                             @SerializedName("place_id") var placeId: String,
                             var geocodeBean: GeocodeBean?) : Serializable
