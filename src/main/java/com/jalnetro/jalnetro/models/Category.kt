package com.jalnetro.jalnetro.models

/**
 * A menu category of a past order, with the lines ordered from it. The id is boxed.
 */
data class Category(var id: Long?,
                    var title: String,
                    var items: List<Item>)
