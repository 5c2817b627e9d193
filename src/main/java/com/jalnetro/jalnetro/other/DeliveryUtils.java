/*
 * Helpers for delivery screens: two display lines built from an address's geocode components, a
 * check of the delivery mode value, a choice of country-specific hint string resource and whether
 * a restaurant delivers. Each address line looks up components by type tag and joins their long
 * names with spaces. An empty string stands in for any missing part, so the lines are never null.
 */
package com.jalnetro.jalnetro.other;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.GeocodeBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;

import java.util.ArrayList;

public class DeliveryUtils {

    /**
     * Only this mode value counts as zone-based delivery; any other value is treated as not
     * zone-based.
     */
    private static final int ZONE_BASE_DELIVERY_MODE = 1;

    /**
     * Gives "route number " with a trailing space, e.g. "Main Street 5 "; a null bean or missing
     * parts leave blanks, down to two spaces.
     */
    public static String createZoneBaseAddress1(UserAddressesBean addressesBean) {
        String route = "";
        String streetNumber = "";
        if (addressesBean != null) {
            route = getZoneBaseDeliveryAddressesInfo(addressesBean, "route");
            streetNumber = getZoneBaseDeliveryAddressesInfo(addressesBean, "street_number");
        }
        return route + " " + streetNumber + " ";
    }

    /**
     * Sublocality is preferred and locality used only when no component is tagged sublocality; a
     * null bean gives a single space.
     */
    public static String createZoneBaseAddress2(UserAddressesBean addressesBean) {
        String postalCode = "";
        String locality = "";
        if (addressesBean != null) {
            postalCode = getZoneBaseDeliveryAddressesInfo(addressesBean, "postal_code");
            locality = getZoneBaseDeliveryAddressesInfo(addressesBean, "sublocality");
            if (locality.isEmpty()) {
                locality = getZoneBaseDeliveryAddressesInfo(addressesBean, "locality");
            }
        }
        return postalCode + " " + locality;
    }

    /**
     * Every component and every type is scanned without stopping, so when several components carry
     * the type the last one's long name wins; returns "" if there is no geocode bean or nothing
     * matches.
     */
    private static String getZoneBaseDeliveryAddressesInfo(UserAddressesBean userAddressBean,
                                                           String type) {
        String component = "";
        if (userAddressBean.getGeocodeBean() != null) {
            ArrayList<GeocodeBean.AddressComponent> listOfComponents =
                    userAddressBean.getGeocodeBean().getAddressComponents();
            for (int i = 0; i < listOfComponents.size(); i++) {
                ArrayList<String> types = listOfComponents.get(i).getTypes();
                for (int j = 0; j < types.size(); j++) {
                    if (types.get(j).equals(type)) {
                        component = listOfComponents.get(i).getLongName();
                    }
                }
            }
        }
        return component;
    }

    public static boolean isZoneBaseDeliveryMode(int deliveryMode) {
        return deliveryMode == ZONE_BASE_DELIVERY_MODE;
    }

    /**
     * Any country code not listed keeps the default resource set before the switch. A String
     * switch matches with equals, so codes must be these exact upper-case values.
     */
    public static int getHint(RestaurantBean restaurantBean) {
        int resId = R.string.delivery_areas_danish_hint;
        switch (restaurantBean.getCountry().getCode()) {
            case "AT":
                resId = R.string.delivery_areas_austrian_hint;
                break;
            case "DE":
                resId = R.string.delivery_areas_denmark_hint;
                break;
            case "FR":
                resId = R.string.delivery_areas_france_hint;
                break;
            case "IE":
                resId = R.string.delivery_areas_ireland_hint;
                break;
            case "SE":
                resId = R.string.delivery_areas_sweden_hint;
                break;
            case "GB":
                resId = R.string.delivery_areas_great_britain_hint;
                break;
        }
        return resId;
    }

    public static boolean isDeliveryPossible(RestaurantBean restaurantBean) {
        return restaurantBean.isCanDelivery();
    }
}
