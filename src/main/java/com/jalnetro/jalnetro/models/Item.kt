package com.jalnetro.jalnetro.models

import java.io.Serializable

/**
 * An order line: the menu item id, title, quantity, unit price with addons and discount, and its
 * addons. Serializable, as it travels in a Bundle with the order info.
 */
class Item : Serializable {
    /**
     * The id is a Long here but an Int on Addon; both default to 0.
     */
    var id = 0L
    var title: String? = null
    var qty = 0
    var price = 0.0
    var addons: List<Addon>? = null
}
