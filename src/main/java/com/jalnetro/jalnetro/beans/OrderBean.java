/*
 * Holds the data of a past order as plain private fields, filled one setter at a time. Only the
 * comment text, the comment flag and the category list can be read back, through
 * getCustomizeMassage, isCustomizeOrder and getCategories. Nothing is validated or derived here;
 * each setter stores its argument as given.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;

/**
 * A past order in the menu's own shape, built from models.Order for a reorder: its categories hold
 * the ordered items with their addons. customizeMassage is the comment, customizeOrder says there is
 * one.
 */
public class OrderBean {
    private long orderId;
    private String creationDate;
    private String pickupTime;
    private boolean isDelivery;
    private boolean isTakeAway;
    private boolean cancel;
    private int orderDelay;
    private String customizeMassage;
    private boolean customizeOrder;
    private long restaurantId;
    private double deliveryAmount;
    private double refund;
    private String promoCode;
    /**
     * Held as text, while specialofferDiscountPercent is an int, so the two percentages are set
     * from values of different types.
     */
    private String promoCodeDiscountPercent;
    private int specialOfferTypeId;
    /**
     * Whole percent only: a value such as 12.5 has to be cast to an int before
     * setSpecialofferDiscountPercent accepts it.
     */
    private int specialofferDiscountPercent;
    private double specialOfferDiscountAmount;
    private double paymentFee;
    private String paymentSubType;
    private double orderTotal;
    private int paymentType;
    /**
     * Stays null until setCategories is called, so getCategories returns null on a bean that was
     * filled only through the other setters.
     */
    private ArrayList<MenuCategoryBean> categories;

    public void setOrderId(long orderId) { this.orderId = orderId; }

    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }

    public void setPickupTime(String pickupTime) { this.pickupTime = pickupTime; }

    public void setIsDelivery(boolean isDelivery) { this.isDelivery = isDelivery; }

    public void setIsTakeAway(boolean isTakeAway) { this.isTakeAway = isTakeAway; }

    public void setCancel(boolean cancel) { this.cancel = cancel; }

    public void setOrderDelay(int orderDelay) { this.orderDelay = orderDelay; }

    public String getCustomizeMassage() { return customizeMassage; }

    public void setCustomizeMassage(String customizeMassage) { this.customizeMassage = customizeMassage; }

    public boolean isCustomizeOrder() { return customizeOrder; }

    public void setCustomizeOrder(boolean customizeOrder) { this.customizeOrder = customizeOrder; }

    public void setRestaurantId(long restaurantId) { this.restaurantId = restaurantId; }

    public void setDeliveryAmount(double deliveryAmount) { this.deliveryAmount = deliveryAmount; }

    public void setRefund(double refund) { this.refund = refund; }

    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }

    public void setPromoCodeDiscountPercent(String promoCodeDiscountPercent) { this.promoCodeDiscountPercent = promoCodeDiscountPercent; }

    public void setSpecialOfferTypeId(int specialOfferTypeId) { this.specialOfferTypeId = specialOfferTypeId; }

    public void setSpecialofferDiscountPercent(int specialofferDiscountPercent) { this.specialofferDiscountPercent = specialofferDiscountPercent; }

    public void setSpecialOfferDiscountAmount(double specialOfferDiscountAmount) { this.specialOfferDiscountAmount = specialOfferDiscountAmount; }

    public void setPaymentFee(double paymentFee) { this.paymentFee = paymentFee; }

    public void setPaymentSubType(String paymentSubType) { this.paymentSubType = paymentSubType; }

    public void setOrderTotal(double orderTotal) { this.orderTotal = orderTotal; }

    public void setPaymentType(int paymentType) { this.paymentType = paymentType; }

    /**
     * Returns the stored list itself, so items added or removed through it change this bean.
     */
    public ArrayList<MenuCategoryBean> getCategories() { return categories; }

    /**
     * Keeps the caller's list without copying it, so later changes to that list show through
     * getCategories.
     */
    public void setCategories(ArrayList<MenuCategoryBean> categories) { this.categories = categories; }
}
