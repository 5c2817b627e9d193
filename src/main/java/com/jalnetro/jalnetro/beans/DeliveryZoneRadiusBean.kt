package com.jalnetro.jalnetro.beans

/**
 * Reply of the delivery zone check for a position. errorCode 1000 or 2000 means the position is
 * outside the zone; addressResponse comes in every case.
 */
data class DeliveryZoneRadiusBean(var errorCode: Int,
                                  var addressResponse: AddressResponse) {

    /**
     * Fee and minimum order at the position, its distance, the zone limit and the distance as shown
     * to the user, and the delivery address lines found for it.
     */
    data class AddressResponse(var price: Double,
                               var deliveryMinAmount: Double,
                               var distance: Double,
                               var maximumDistance: String,
                               var displayDistance: String,
                               var destinationAddress: ArrayList<String>?)
}
