package com.jalnetro.jalnetro.beans

/**
 * A restaurant family: its name, its restaurants and its delivery price mode (1 = zone based).
 */
data class FamilyBean(var name: String,
                      var deliveryPriceModeId: Int,
                      var restaurants: ArrayList<RestaurantBean>)
