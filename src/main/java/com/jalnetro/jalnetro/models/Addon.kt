package com.jalnetro.jalnetro.models

import java.io.Serializable

/**
 * An addon chosen for an order line: its menu addon item id, title and price. Serializable, as it
 * travels in a Bundle with the order info.
 */
class Addon : Serializable {
    /**
     * id and price stay 0 and title null until they are set one by one.
     */
    var id = 0
    var title: String? = null
    var price = 0f
}
