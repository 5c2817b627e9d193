package com.jalnetro.jalnetro.beans

/**
 * A restaurant of the family where the user has ordered before.
 */
data class ReorederBean(var restaurantId: Long)
