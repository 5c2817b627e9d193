package com.jalnetro.jalnetro.beans

import java.io.Serializable

/**
 * The restaurant's country: its id (as in Util's country constants) and its ISO code, e.g. "IE".
 */
data class CountryBean(var countryId: Int,
                       var code: String) : Serializable
