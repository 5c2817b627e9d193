package com.jalnetro.jalnetro;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppHost {

    /**
     * Job 7: with a signed-in user each drawer item opens its screen, back goes to the menu from
     * each, and the order-now button opens the menu.
     */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        openMenu("Jalnetro Nyhavn");
        AccountTest.openFromDrawer(this, "Profile");
        AccountTest.signIn(this, "anna@example.com", "anna1234");
        shows(MyProfileFragment.class);
        String[] items = {"My orders", "Favourites", "Settings", "Profile"};
        Class<?>[] screens = {MyOrdersFragment.class, MyFavouritesFragment.class, MySettingsFragment.class, MyProfileFragment.class};
        for (int i = 0; i < items.length; i++) {
            AccountTest.openFromDrawer(this, items[i]);
            shows(screens[i]);
            back();
            shows(SelectDishesFragment.class);
        }
        AccountTest.openFromDrawer(this, "Settings");
        shows(MySettingsFragment.class);
        AccountTest.openFromDrawer(this, "Order now");
        shows(SelectDishesFragment.class);
        AccountTest.openFromDrawer(this, "Settings");
        click(R.id.order_now_fab);
        shows(SelectDishesFragment.class);
    }

    /**
     * Job 7: a signed-out user asking for the profile, orders, favourites or cards gets the login
     * screen, and back from it goes where the gate says (the menu, or settings for cards).
     */
    @Test
    public void loginGateSendsSignedOutUserToLogin() throws Exception {
        openMenu("Jalnetro Nyhavn");
        for (String item : new String[]{"Profile", "My orders", "Favourites"}) {
            AccountTest.openFromDrawer(this, item);
            shows(UserLoginFragment.class);
            back();
            shows(SelectDishesFragment.class);
        }
        AccountTest.openFromDrawer(this, "Settings");
        click(R.id.my_settings_my_credit_cards);
        shows(UserLoginFragment.class);
        back();
        shows(MySettingsFragment.class);
    }

    /**
     * Job 5: settings open restaurant info and credit cards (back returns to settings), the
     * feedback e-mail and terms; log out asks first, and only yes signs the user out.
     */
    @Test
    public void settingsRowsAndLogOut() throws Exception {
        openMenu("Jalnetro Nyhavn");
        AccountTest.openFromDrawer(this, "Settings");
        click(R.id.my_settings_my_credit_cards);
        AccountTest.signIn(this, "anna@example.com", "anna1234");
        shows(AddCreditCardFragment.class);
        back();
        shows(MySettingsFragment.class);
        click(R.id.my_settings_restaurant_info);
        shows(RestaurantInfoFragment.class);
        back();
        shows(MySettingsFragment.class);
        click(R.id.my_settings_send_us_feedback);
        Intent send = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"support@app.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click(R.id.my_settings_log_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotEquals("", ProfileUtils.getProfileIWaiterToken(mActivity));
        click(R.id.my_settings_log_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", ProfileUtils.getProfileIWaiterToken(mActivity));
        assertFalse(mActivity.findViewById(R.id.my_settings_logout_layout).isShown());
        click(R.id.my_settings_terms_and_conditions);
        shows(TermsAndConditionsFragment.class);
        back();
        shows(MySettingsFragment.class);
    }

    /**
     * Job 6: the terms screen's rows open the terms and the privacy pages in the browser.
     */
    @Test
    public void termsRowsOpenTheirPages() throws Exception {
        openMenu("Jalnetro Nyhavn");
        AccountTest.openFromDrawer(this, "Settings");
        click(R.id.my_settings_terms_and_conditions);
        shows(TermsAndConditionsFragment.class);
        click(R.id.terms_and_conditions_privacy_layout);
        Intent privacy = shadowOf(mActivity).getNextStartedActivity();
        click(R.id.terms_and_conditions_terms_layout);
        Intent terms = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://vendor.example/privacy", privacy.getDataString());
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://vendor.example/terms-and-conditions", terms.getDataString());
    }

    private void back() {
        mActivity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private void shows(final Class<?> screen) throws Exception {
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = screen();
                return screen.isInstance(shown) && shown.getView() != null
                        && mActivity.findViewById(R.id.main_activity_pb).getVisibility() != View.VISIBLE;
            }
        });
    }
}
