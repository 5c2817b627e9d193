package com.jalnetro.jalnetro;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppHost {

    /**
     * With a signed-in user each drawer item opens its screen, back goes to the menu from
     * each, and the order-now button opens the menu.
     */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // Opening the profile first signs in through the login gate.
        openSignedIn("Profile", MyProfileFragment.class);
        String[] items = {"My orders", "Favourites", "Settings", "Profile"};
        Class<?>[] screens = {MyOrdersFragment.class, MyFavouritesFragment.class, MySettingsFragment.class, MyProfileFragment.class};
        // Items and screens pair up by index.
        for (int i = 0; i < items.length; i++) {
            openFromDrawer(items[i]);
            until(screens[i]);
            back();
            until(SelectDishesFragment.class);
        }
        openFromDrawer("Settings");
        until(MySettingsFragment.class);
        openFromDrawer("Order now");
        until(SelectDishesFragment.class);
        openFromDrawer("Settings");
        // The floating button on settings also leads back to the menu.
        click(R.id.order_now_fab);
        until(SelectDishesFragment.class);
    }

    /**
     * A signed-out user asking for the profile, orders, favourites or cards gets the login
     * screen, and back from it goes where the gate says (the menu, or settings for cards).
     */
    @Test
    public void loginGateSendsSignedOutUserToLogin() throws Exception {
        openMenu("Jalnetro Nyhavn");
        // Settings is left out here because it opens without signing in.
        for (String item : new String[]{"Profile", "My orders", "Favourites"}) {
            openFromDrawer(item);
            until(UserLoginFragment.class);
            back();
            until(SelectDishesFragment.class);
        }
        openFromDrawer("Settings");
        // The credit cards gate sends back to settings, not to the menu.
        click(R.id.my_settings_my_credit_cards);
        until(UserLoginFragment.class);
        back();
        until(MySettingsFragment.class);
    }

    /**
     * Settings open restaurant info and credit cards (back returns to settings), the
     * feedback e-mail and terms; log out asks first, and only yes signs the user out.
     */
    @Test
    public void settingsRowsAndLogOut() throws Exception {
        openMenu("Jalnetro Nyhavn");
        openFromDrawer("Settings");
        click(R.id.my_settings_my_credit_cards);
        // Signing in from the gate goes on to the screen that was asked for.
        signIn("anna@example.com", "anna1234");
        until(AddCreditCardFragment.class);
        back();
        until(MySettingsFragment.class);
        click(R.id.my_settings_restaurant_info);
        until(RestaurantInfoFragment.class);
        back();
        until(MySettingsFragment.class);
        click(R.id.my_settings_send_us_feedback);
        // The feedback mail goes through a chooser: the started intent carries the ACTION_SEND in
        // EXTRA_INTENT.
        Intent send = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"support@app.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click(R.id.my_settings_log_out);
        // No keeps the stored token.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotEquals("", ProfileUtils.getProfileIWaiterToken(mActivity));
        click(R.id.my_settings_log_out);
        press(DialogInterface.BUTTON_POSITIVE);
        // Only yes clears the stored token, and the log-out row hides.
        assertEquals("", ProfileUtils.getProfileIWaiterToken(mActivity));
        assertFalse(mActivity.findViewById(R.id.my_settings_logout_layout).isShown());
        click(R.id.my_settings_terms_and_conditions);
        until(TermsAndConditionsFragment.class);
        back();
        until(MySettingsFragment.class);
    }

    /**
     * The terms screen's rows open the terms and the privacy pages in the browser.
     */
    @Test
    public void termsRowsOpenTheirPages() throws Exception {
        openMenu("Jalnetro Nyhavn");
        openFromDrawer("Settings");
        click(R.id.my_settings_terms_and_conditions);
        until(TermsAndConditionsFragment.class);
        click(R.id.terms_and_conditions_privacy_layout);
        // Each click's intent is taken right after it; getNextStartedActivity removes the intents
        // in the order they were started.
        Intent privacy = shadowOf(mActivity).getNextStartedActivity();
        click(R.id.terms_and_conditions_terms_layout);
        Intent terms = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://vendor.example/privacy", privacy.getDataString());
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://vendor.example/terms-and-conditions", terms.getDataString());
    }
}
