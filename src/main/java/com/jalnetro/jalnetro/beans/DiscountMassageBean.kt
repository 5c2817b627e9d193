package com.jalnetro.jalnetro.beans

/**
 * One discount message line of a restaurant, shown on the menu when it has no special offer.
 */
data class DiscountMassageBean(var discountMassage: String? = null)
