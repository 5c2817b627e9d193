/*
 * Holds a user's Gson-mapped profile: token, name, contact and address details, visitor id and
 * opt-in flag.
 */
package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the capitalized "Token" key exactly, fills floor from the "address2" key, and reads
 * visitorId as a Double.
 */
data class UserInfoBean(@SerializedName("Token") var token: String,
                        @SerializedName("name") var name: String,
                        @SerializedName("email") var email: String,
                        @SerializedName("firstName") var firstName: String,
                        @SerializedName("lastName") var lastName: String,
                        @SerializedName("zipCode") var zipCode: String,
                        @SerializedName("address") var address: String,
                        @SerializedName("address2") var floor: String,
                        @SerializedName("phone") var phone: String,
                        @SerializedName("visitorId") var visitorId: Double,
                        @SerializedName("optIn") var optIn: Boolean)
