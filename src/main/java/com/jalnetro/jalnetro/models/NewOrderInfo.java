/*
 * Collects the order at checkout: the caller fills each field through its setter, and the filled
 * object is then serialized, since the class has no getters and no method here reads the fields.
 * Fields that are never set keep Java's defaults of 0, false or null.
 */
package com.jalnetro.jalnetro.models;

import java.io.Serializable;
import java.util.List;

/**
 * The order as it stands at checkout, sent to get the payment methods and their fees. Serializable,
 * as it is handed to the payment screen in a Bundle.
 */
public class NewOrderInfo implements Serializable {
    private String deliveryAddress1;
    private String deliveryAddress2;
    private String deliveryPhone;
    private double deliveryAmount;
    private int promoCodeId;
    /**
     * A float, while amount and deliveryAmount are doubles.
     */
    private float promoCodeDiscountAmount;
    private double amount;
    private int table;
    private long restaurantId;
    private int orderId;
    private int type;
    private boolean isDelivery;
    private boolean isTakeaway;
    /**
     * Java serialization of this object writes the list too, so it must be a serializable List
     * such as ArrayList; Item is already Serializable.
     */
    private List<Item> items;
    private boolean asap;
    private String pickupTime;
    private String customizeOrder;
    private long specialOfferId;

    public void setDeliveryAddress1(String deliveryAddress1) { this.deliveryAddress1 = deliveryAddress1; }

    public void setDeliveryAddress2(String deliveryAddress2) { this.deliveryAddress2 = deliveryAddress2; }

    public void setDeliveryPhone(String deliveryPhone) { this.deliveryPhone = deliveryPhone; }

    public void setDeliveryAmount(double deliveryAmount) { this.deliveryAmount = deliveryAmount; }

    public void setPromoCodeId(int promoCodeId) { this.promoCodeId = promoCodeId; }

    public void setPromoCodeDiscountAmount(float promoCodeDiscountAmount) { this.promoCodeDiscountAmount = promoCodeDiscountAmount; }

    public void setAmount(double amount) { this.amount = amount; }

    public void setTable(int table) { this.table = table; }

    public void setRestaurantId(long restaurantId) { this.restaurantId = restaurantId; }

    public void setOrderId(int orderId) { this.orderId = orderId; }

    public void setType(int type) { this.type = type; }

    public void setIsDelivery(boolean isDelivery) { this.isDelivery = isDelivery; }

    public void setIsTakeaway(boolean isTakeaway) { this.isTakeaway = isTakeaway; }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this object until
     * it is serialized.
     */
    public void setItems(List<Item> items) { this.items = items; }

    public void setAsap(boolean asap) { this.asap = asap; }

    public void setPickupTime(String pickupTime) { this.pickupTime = pickupTime; }

    public void setCustomizeOrder(String customizeOrder) { this.customizeOrder = customizeOrder; }

    public void setSpecialOfferId(long specialOfferId) { this.specialOfferId = specialOfferId; }
}
