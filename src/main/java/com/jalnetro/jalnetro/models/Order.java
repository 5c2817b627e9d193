/*
 * Holds one past order as read-only data: the fields have getters only and no code here assigns
 * them, so they are filled from outside the class and otherwise keep Java's defaults. Amounts are
 * doubles, except promoCodeDiscountPercent, which is a String, and the special offer percent,
 * which is an int. The order lines are grouped by menu category in categories.
 */
package com.jalnetro.jalnetro.models;

import java.util.List;

/**
 * A past order from the order history. customizeOrder is the comment text; isCustomizeOrder tells
 * whether there is one. creationDate is ISO, e.g. "2020-01-02T10:20:30.123Z".
 */
public class Order {
    private long orderId;
    private String creationDate;
    private String pickupTime;
    private boolean isDelivery;
    private boolean isTakeaway;
    private boolean isCanceled;
    private int delay;
    private String customizeOrder;
    private long restaurantId;
    private double deliveryAmount;
    private double refund;
    private String promoCode;
    private String promoCodeDiscountPercent;
    private int specialOfferTypeId;
    private int specialOfferDiscountPercent;
    private double specialOfferDiscountAmount;
    private double paymentFee;
    private String paymentSubType;
    private double totalAmount;
    private int paymentType;
    /**
     * Null unless filled from outside, so a caller that loops over it needs a null check.
     */
    private List<Category> categories;

    public long getOrderId() { return orderId; }

    public String getCreationDate() { return creationDate; }

    public String getPickupTime() { return pickupTime; }

    public boolean getIsDelivery() { return isDelivery; }

    public boolean getIsTakeaway() { return isTakeaway; }

    public boolean getIsCanceled() { return isCanceled; }

    public int getDelay() { return delay; }

    public String getCustomizeOrder() { return customizeOrder; }

    /**
     * True only for a non-null, non-empty comment: null and "" give false, while a single space
     * gives true because nothing is trimmed.
     */
    public boolean isCustomizeOrder() { return customizeOrder != null && !customizeOrder.isEmpty(); }

    public long getRestaurantId() { return restaurantId; }

    public double getDeliveryAmount() { return deliveryAmount; }

    public double getRefund() { return refund; }

    public String getPromoCode() { return promoCode; }

    public String getPromoCodeDiscountPercent() { return promoCodeDiscountPercent; }

    public int getSpecialOfferTypeId() { return specialOfferTypeId; }

    public int getSpecialOfferDiscountPercent() { return specialOfferDiscountPercent; }

    public double getSpecialOfferDiscountAmount() { return specialOfferDiscountAmount; }

    public double getPaymentFee() { return paymentFee; }

    public String getPaymentSubType() { return paymentSubType; }

    public double getTotalAmount() { return totalAmount; }

    public int getPaymentType() { return paymentType; }

    public List<Category> getCategories() { return categories; }
}
