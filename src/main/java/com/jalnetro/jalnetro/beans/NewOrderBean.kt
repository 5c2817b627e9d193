package com.jalnetro.jalnetro.beans

import com.jalnetro.jalnetro.models.Item

/**
 * Body of the order creation: the ordered lines, delivery, time, comment, promo code, special offer
 * and payment (MobilePay result or card nonce, token, CVV and 3-D Secure flag). Unset numbers go as
 * 0 and unset strings are left out.
 */
class NewOrderBean(var items: ArrayList<Item>) {
    var deliveryPhone: String? = null
    var deliveryAmount = 0.0
    var deliveryAddress1: String? = null
    var deliveryAddress2: String? = null
    var promoCodeId = 0
    var promoCodeDiscountAmount = 0f
    /**
     * The order sum goes as text, while the delivery amount and payment fee are numbers.
     */
    var amount: String? = null
    var table = 0
    var restaurantId = 0L
    var isDelivery = false
    var isTakeaway = false
    var asap = false
    var pickupTime: String? = null
    var customizeOrder: String? = null
    var paidBy = 0
    var paymentSubType: String? = null
    var paymentFee = 0.0
    var paymentTypeId = 0
    var mobilePaySignature: String? = null
    var mobilePayOrderId: String? = null
    var mobilePayTransactionId: String? = null
    var paymentMethodNonce: String? = null
    var cvv: String? = null
    var paymentMethodToken: String? = null
    /**
     * A primitive, so it is always sent, as false when unset, unlike the nullable strings.
     */
    var threeDs = false
    var specialOfferId = 0L
}
