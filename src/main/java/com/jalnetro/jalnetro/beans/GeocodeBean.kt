package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Geocode of a place, in the shape of a Google geocoding result: its address parts and its
 * position. Serializable, as it is kept with the address history.
 */
data class GeocodeBean(@SerializedName("address_components") var addressComponents: ArrayList<AddressComponent>,
                       var geometry: Geometry) : Serializable {

    /**
     * One part of the address, e.g. a route or postal_code, with its full name.
     */
    data class AddressComponent(@SerializedName("long_name") var longName: String,
                                var types: ArrayList<String>) : Serializable

    /**
     * Only the position of the geometry is read; lat and lng are in degrees, as in the geocoding
     * reply.
     */
    data class Geometry(var location: Location) : Serializable

    data class Location(var lat: Double,
                        var lng: Double) : Serializable
}
