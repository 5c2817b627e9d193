package com.jalnetro.jalnetro.other;

import android.content.Context;

import com.jalnetro.jalnetro.beans.RestaurantBean;

/**
 * Mixpanel analytics of the app's events and user attributes. No analytics service is wired in:
 * each event is written to the app log at once.
 */
public class MixpanelHelper {

    private static final String TAG = "Mixpanel";

    private static MixpanelHelper mInstance;

    /**
     * The context is not used. The check is not synchronized.
     */
    public static MixpanelHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MixpanelHelper();
        }
        return mInstance;
    }

    /**
     * Logs the event followed by its properties, given as name and value pairs.
     */
    private void track(String event, Object... properties) {
        StringBuilder sb = new StringBuilder(event);
        // A trailing name with no value is skipped: track("X", "a", 1, "b") logs "X, a: 1".
        for (int i = 0; i + 1 < properties.length; i += 2) {
            sb.append(", ").append(properties[i]).append(": ").append(properties[i + 1]);
        }
        IWLogs.i(TAG, sb.toString());
    }

    /**
     * Events are written when tracked, so nothing is left to send.
     */
    public void flush() {
    }

    /**
     * The token itself stays out of the log.
     */
    public void identify(String token) {
        track("Identify user");
    }

    public void setUserAttribute(String key, String value) {
        track("User attribute", key, value);
    }

    public void logEventWithoutProps(String event) {
        track(event);
    }

    public void trackSignUpEvent(boolean viaFacebook, String phone, String name, String created, String extra, String email, String address) {
        track("Sign up", "Facebook", viaFacebook, "Phone", phone, "Name", name, "Created", created, "Extra", extra, "Email", email, "Address", address);
    }

    public void trackLogoutEvent() {
        track("Logout");
    }

    public void trackGuestEvent() {
        track("Guest");
    }

    public void trackSearchEvent() {
        track("Search");
    }

    public void trackReorderEvent() {
        track("Reorder");
    }

    /**
     * The restaurant must not be null, because getName is called on it.
     */
    public void trackRestaurantSelectedEvent(RestaurantBean restaurant) {
        track("Restaurant selected", "Restaurant", restaurant.getName());
    }

    public void logAddonChoiceEvent(String addonTitle) {
        track("Addon choice", "Addon", addonTitle);
    }

    public void trackItemAddedToCartEvent(String category, String item, String price) {
        track("Item added to cart", "Category", category, "Item", item, "Price", price);
    }

    public void trackItemRemovedFromCartEvent(String category, String item, String price) {
        track("Item removed from cart", "Category", category, "Item", item, "Price", price);
    }

    /**
     * The restaurant must not be null. The total is logged in Double's string form, so 125.5 shows
     * as "125.5" and 100 as "100.0".
     */
    public void trackConfirmOrderEvent(int categoriesCount, double total, boolean fromMyOrders, String deliveryType, String timeType, String paymentType, RestaurantBean restaurant) {
        track("Confirm order", "Categories", categoriesCount, "Total", total, "Reorder", fromMyOrders,
                "Delivery type", deliveryType, "Time", timeType, "Payment", paymentType, "Restaurant", restaurant.getName());
    }
}
