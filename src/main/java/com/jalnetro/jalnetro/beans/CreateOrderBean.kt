package com.jalnetro.jalnetro.beans

/**
 * Reply of the order creation. errorCode is boxed, so it stays null when absent; 4010 asks for a
 * 3-D Secure check of the nonce in nonceFor3Ds.
 */
data class CreateOrderBean(var result: Boolean,
                           var error: String?,
                           var errorCode: Int?,
                           var nonceFor3Ds: String?)
