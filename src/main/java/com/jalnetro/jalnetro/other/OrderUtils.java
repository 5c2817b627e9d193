/*
 * Builds the NewOrderBean sent at checkout from the cart, delivery, promo and payment state held
 * in IWaiterApplication, and resets that state once an order has been created. createNewOrderBean
 * turns the ordered menu into line items through getOrderedItems. It then picks delivery address
 * fields according to the restaurant's delivery price mode and attaches promo, payment and card
 * data. orderWasCreatedClearData wipes many of the same application fields createNewOrderBean
 * reads, so the next order starts from an empty cart with ASAP timing.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.text.TextUtils;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.models.Addon;
import com.jalnetro.jalnetro.models.CreditCardOrder;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCode;

import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderUtils {
    /**
     * Reads everything from application; only creditCardOrderAdditionalData and mobilePayParams
     * are null-checked here, while bean and paymentMethod are dereferenced directly. Setters for
     * delivery, promo, MobilePay, PayPal, card and special-offer fields are called only when their
     * condition holds, so otherwise the bean keeps its own defaults.
     */
    public static NewOrderBean createNewOrderBean(Context context, CreditCardOrder creditCardOrderAdditionalData, IWaiterApplication application, PaymentMethod paymentMethod, SuccessResult mobilePayParams) {
        ArrayList<MenuCategoryBean> orderedMenu = application.getOrderedMenu();
        RestaurantBean bean = application.getRestaurantBean();
        NewOrderBean newOrderBean = new NewOrderBean(getOrderedItems(orderedMenu));
        if (application.isWantDelivery()) {
            newOrderBean.setDeliveryPhone(application.getDeliveryTelephone());
            newOrderBean.setDeliveryAmount(application.getDeliveryFee());
            if (DeliveryUtils.isZoneBaseDeliveryMode(bean.getDeliveryPriceModeId())) {
                UserAddressesBean currentUserAddress = application.getUserAddressesBean();
                newOrderBean.setDeliveryAddress1(DeliveryUtils.createZoneBaseAddress1(currentUserAddress) + ProfileUtils.getProfileFloor(context));
                newOrderBean.setDeliveryAddress2(DeliveryUtils.createZoneBaseAddress2(currentUserAddress));
            } else {
                newOrderBean.setDeliveryAddress1(application.getDeliveryAddress());
                newOrderBean.setDeliveryAddress2(application.getDeliveryPostcode());
            }
        }

        // Both the response and its PromoCode must be non-null before any promo field is set.
        if (application.getPromoCodeResponse() != null) { //if promo code is applied, else use standard value - 0
            PromoCode promoCode = application.getPromoCodeResponse().getPromoCode();
            if (promoCode != null) {
                newOrderBean.setPromoCodeId(promoCode.getId());
                // The discount is taken from the menu total in cents. For example, 12345 cents at
                // 10% gives 1234.5, which rounds to 1235 cents and is sent as 12.35.
                newOrderBean.setPromoCodeDiscountAmount(calculatePromoCodeDiscountAmount(NewOrderFragment.calculateTotalSumCents(orderedMenu), promoCode.getDiscountPercent()));
            }
        }

        // The total is sent as a string built by concatenation with "".
        newOrderBean.setAmount("" + application.getTotalOrderSum());
        newOrderBean.setTable(application.getTable());
        newOrderBean.setRestaurantId(bean.getId());
        newOrderBean.setDelivery(application.isWantDelivery());
        newOrderBean.setTakeaway(application.isWantTakeaway());
        newOrderBean.setAsap(application.isUserPressAssapButton());
        // Hour and minute are zero-padded to two digits, so 9 and 5 become "09:05".
        newOrderBean.setPickupTime(String.format(Locale.getDefault(), "%02d:%02d", application.getPickUpHour(), application.getPickUpMinute()));
        // replaceAll uses a regex replacement in which the doubled backslashes yield one literal
        // backslash, so each " becomes \" and a"b is sent as a\"b.
        newOrderBean.setCustomizeOrder(application.getAdditionalInfo().replaceAll("\"", "\\\\\""));//escape quotation marks
        newOrderBean.setPaidBy(paymentMethod.getPaidBy());
        newOrderBean.setPaymentSubType(paymentMethod.getSubtype());
        newOrderBean.setPaymentFee(paymentMethod.getFee());
        newOrderBean.setPaymentTypeId(paymentMethod.getPaymentTypeId());
        // MobilePay fields are copied only when the method type matches and a SuccessResult was
        // supplied. The PayPal nonce is set only when it is non-empty.
        if (paymentMethod.getPaidBy() == Util.MOBILEPAY_PAYMENT_METHOD_TYPE && mobilePayParams != null) {
            newOrderBean.setMobilePaySignature(mobilePayParams.getSignature());
            newOrderBean.setMobilePayOrderId(mobilePayParams.getOrderId());
            newOrderBean.setMobilePayTransactionId(mobilePayParams.getTransactionId());
        } else if (paymentMethod.getPaidBy() == Util.PAYPAL_PAYMENT_METHOD_TYPE) {
            String payPalNonce = application.getMethod().getPayPalNonce();
            if (!TextUtils.isEmpty(payPalNonce)) {
                newOrderBean.setPaymentMethodNonce(payPalNonce);
            }
        }

        // Card data is applied after the PayPal branch, so its nonce overwrites any PayPal nonce
        // set above.
        if (creditCardOrderAdditionalData != null) {
            newOrderBean.setCvv(creditCardOrderAdditionalData.getCvv());
            newOrderBean.setPaymentMethodNonce(creditCardOrderAdditionalData.getPaymentMethodNonce());
            newOrderBean.setPaymentMethodToken(creditCardOrderAdditionalData.getPaymentMethodToken());
            newOrderBean.setThreeDs(creditCardOrderAdditionalData.isThreeDs());
        }
        // -1 means no special offer, and the field is then left unset.
        if (application.getSpecialOfferId() != -1) {
            newOrderBean.setSpecialOfferId(application.getSpecialOfferId());
        }
        return newOrderBean;
    }

    /**
     * Produces one Item per distinct addon combination of each ordered menu item, in category,
     * item, then combination order. The same dish ordered with two different addon sets therefore
     * yields two Items, each with its own quantity and price.
     */
    private static ArrayList<Item> getOrderedItems(ArrayList<MenuCategoryBean> orderedMenu) {
        final ArrayList<Item> orderedItems = new ArrayList<>();
        for (MenuCategoryBean categoryItem : orderedMenu) {
            for (MenuItemBean menuItem : categoryItem.getMenuItems()) {
                for (List<MenuAddonBean.MenuAddonItem> currentItemOrderedAddonsList : menuItem.getOrderedAddonsSet()) {
                    Item item = new Item();
                    int quantity = menuItem.getQuantityForOrderedAddons(currentItemOrderedAddonsList);
                    item.setQty(quantity);
                    item.setId(menuItem.getRestaurantMenuItemId());
                    double priceCent = menuItem.getPriceWithAddonWithoutDiscountCents(currentItemOrderedAddonsList);
                    // The category discount is a percentage cut from the addon-inclusive cents
                    // price before conversion: 2000 cents at a discount of 25 gives 2000 - 500 =
                    // 1500 cents.
                    item.setPrice(Util.centsToDouble(priceCent - categoryItem.getDiscount() * priceCent / 100.0)); //use discount
                    ArrayList<Addon> orderedAddons = new ArrayList<>();
                    for (MenuAddonBean.MenuAddonItem addonItem : currentItemOrderedAddonsList) {
                        Addon addon = new Addon();
                        addon.setId(addonItem.getRestaurantMenuAddonItemId());
                        addon.setPrice(addonItem.getPrice(10));
                        addon.setTitle(addonItem.getTitle());
                        orderedAddons.add(addon);
                    }
                    item.setAddons(orderedAddons);
                    orderedItems.add(item);
                }
            }
        }
        return orderedItems;
    }

    /**
     * Empties the cart and ordered ids and zeroes menu quantities. It turns delivery, takeaway and
     * choose-time off, sets ASAP on and resets the pickup time to -1/-1. It also drops the cached
     * menu, promo response and payment method.
     */
    public static void orderWasCreatedClearData(final IWaiterApplication application) {
        application.getOrderedMenu().clear();
        application.getOrderedIds().clear();
        application.setAdditionalInfo(null);
        application.setZeroQuantityInMenu();
        application.setWantDelivery(false);
        application.setUserPressChooseTimeButton(false);
        application.setUserPressAssapButton(true);
        application.setWantTakeaway(false);
        application.setPickUpHour(-1);
        application.setPickUpMinute(-1);
        application.setRestaurantMenu(null);
        application.setGetRestaurantMenuResponse(null);
        application.setPromoCodeResponse(null);
        application.setMethod(null);
    }

    /**
     * Takes a percent of a cents total, rounds to whole cents with Math.round, then divides by 100
     * to return currency units as a float.
     */
    public static float calculatePromoCodeDiscountAmount(float totalSumCent, int promoCodeDiscountFromServer) {
        final float promoCodeCent = Math.round((promoCodeDiscountFromServer * totalSumCent) / 100);
        return (promoCodeCent / 100);
    }
}
