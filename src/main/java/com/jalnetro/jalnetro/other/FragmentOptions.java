/*
 * Defines an integer ID for each app screen and fills a list with one new fragment instance per
 * screen. The IDs are list positions: each constant equals the index at which initFragmentsList
 * adds the matching fragment, so a lookup by ID relies on that order. Adding, removing or
 * reordering a screen means changing the constants and the add calls together.
 */
package com.jalnetro.jalnetro.other;

import android.support.v4.app.Fragment;

import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.CustomizeOrderFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliverySearchAddressesFragment;
import com.jalnetro.jalnetro.fragment.DeliveryTakeawayFragment;
import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.fragment.UpdateFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.fragment.ZipCodeNoMatchFragment;
import com.jalnetro.jalnetro.fragment.ZipCodePartialMatchFragment;

import java.util.List;

public class FragmentOptions {

    /**
     * IDs run from 0 to 22 without gaps, 23 in all, matching the 23 add calls below.
     */
    public static final int ID_SELECT_RESTAURANT_FRAGMENT = 0;
    public static final int ID_SELECT_DISHES_FRAGMENT = 1;
    public static final int ID_USER_LOGIN_FRAGMENT = 2;
    public static final int ID_SHOW_MY_ORDERS_FRAGMENT = 3;
    public static final int ID_MY_FAVOURITES_FRAGMENT = 4;
    public static final int ID_SHOW_NEW_ORDER_FRAGMENT = 5;
    public static final int ID_CUSTOMIZE_ORDER_FRAGMENT = 6;
    public static final int ID_MY_SETTINGS = 7;
    public static final int ID_ADD_CREDIT_CARD = 8;
    public static final int ID_MY_PROFILE = 9;
    public static final int ID_CVV = 10;
    public static final int ID_PICK_UP_TME_FRAGMENT = 11;
    public static final int ID_CONTACT_INFORMATION_FRAGMENT = 12;
    public static final int ID_THANK_YOU_FOR_ORDER_FRAGMENT = 13;
    public static final int ID_TERMS_AND_CONDITIONS = 14;
    public static final int ID_SELECT_PAYMENT_METHOD = 15;
    public static final int ID_REST_INFO = 16;
    public static final int ID_NEED_UPDATE = 17;
    public static final int ID_DELIVERY_TAKEAWAY_FRAGMENT = 18;
    public static final int ID_ZIP_CODE_NO_MATCH = 19;
    public static final int ID_ZIP_CODE_PARTIAL_MATCH = 20;
    public static final int ID_DELIVERY_AREAS = 21;
    /**
     * Highest ID; a new screen would take 23 and its add call would go after the last one.
     */
    public static final int ID_DELIVERY_ADDRESS = 22;

    /**
     * Each call creates fresh instances through newInstance and appends them, so the list must
     * start empty for indexes to match the IDs. For example, a list already holding one item would
     * put SelectRestaurantFragment at index 1, which ID_SELECT_DISHES_FRAGMENT would then select.
     */
    public static void initFragmentsList(List<Fragment> mFragments) {

        // Index 0, ID_SELECT_RESTAURANT_FRAGMENT.
        mFragments.add(SelectRestaurantFragment.newInstance());
        mFragments.add(SelectDishesFragment.newInstance());
        mFragments.add(UserLoginFragment.newInstance());
        mFragments.add(MyOrdersFragment.newInstance());
        mFragments.add(MyFavouritesFragment.newInstance());
        mFragments.add(NewOrderFragment.newInstance());
        mFragments.add(CustomizeOrderFragment.newInstance());
        mFragments.add(MySettingsFragment.newInstance());
        mFragments.add(AddCreditCardFragment.newInstance());
        mFragments.add(MyProfileFragment.newInstance());
        mFragments.add(CvvNumberFragment.newInstance());
        mFragments.add(PickUpTimeFragment.newInstance());
        mFragments.add(ContactInformationFragment.newInstance());
        mFragments.add(ThankYouForOrderFragment.newInstance());
        mFragments.add(TermsAndConditionsFragment.newInstance());
        mFragments.add(SelectPaymentMethodFragment.newInstance());
        mFragments.add(RestaurantInfoFragment.newInstance());
        // Index 17, ID_NEED_UPDATE.
        mFragments.add(UpdateFragment.newInstance());
        mFragments.add(DeliveryTakeawayFragment.newInstance());
        // Indexes 19 and 20 hold the no-match and partial-match screens, ID_ZIP_CODE_NO_MATCH and
        // ID_ZIP_CODE_PARTIAL_MATCH.
        mFragments.add(ZipCodeNoMatchFragment.newInstance());
        mFragments.add(ZipCodePartialMatchFragment.newInstance());
        mFragments.add(DeliveryAreasFragment.newInstance());
        // Index 22, so ID_DELIVERY_ADDRESS selects the address search fragment.
        mFragments.add(DeliverySearchAddressesFragment.newInstance());
    }
}
