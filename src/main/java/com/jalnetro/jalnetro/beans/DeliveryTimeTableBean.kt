package com.jalnetro.jalnetro.beans

import java.io.Serializable

/**
 * An entry of the restaurant's delivery time table. The app reads none of its fields.
 */
class DeliveryTimeTableBean : Serializable
