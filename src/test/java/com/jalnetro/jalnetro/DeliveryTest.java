package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliverySearchAddressesFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.ZipCodeNoMatchFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * Delivery by postcode (search 21, check, not matched 19, examples 20) and by address (search 22,
 * geocode, zone check), reached from the basket as a user does.
 */
public class DeliveryTest extends DeliverySteps {

    /**
     * Job 1: 21 finds postcodes, the accepted one sets the fee; on the contact screen a refused one
     * opens 19; 21 offers the recent postcodes for an empty field or no match.
     */
    @Test
    public void postcodeSearchAndCheck() throws Exception {
        basket(4);
        click(R.id.delivery_rb);
        click(R.id.delivery_postcode_et);
        pick(R.id.delivery_areas_postcode, "11", "1100", NewOrderFragment.class);
        shows("DKK 35.00");
        click(R.id.new_order_pay_bill_btn);
        signIn();
        until(ContactInformationFragment.class);
        assertEquals("1100", text(R.id.delivery_address_postcode_et));
        click(R.id.delivery_address_postcode_et);
        pick(R.id.delivery_areas_postcode, "22", "2200", ContactInformationFragment.class);
        click(R.id.delivery_address_validate_tv);
        until(ZipCodeNoMatchFragment.class);
        click(R.id.zip_code_no_match_back_btn);
        until(ContactInformationFragment.class);
        click(R.id.delivery_address_postcode_et);
        until(DeliveryAreasFragment.class);
        shows("2200");
        click(R.id.deliavery_areas_clear_postcode_button);
        Thread.sleep(1000);
        shows("1100");
        shows("2200");
        type(R.id.delivery_areas_postcode, "9999");
        waitFor("no results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "No results found".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        shows("1100");
    }

    /**
     * Job 1: nothing in the app opens 20; selected as the app selects screens, it shows the
     * examples of the restaurant's country and goes back.
     */
    @Test
    public void partlyMatchedShowsCountryExamples() throws Exception {
        openMenu("Jalnetro Nyhavn");
        mActivity.selectFragment(20);
        shows("2100, 8000, 5000");
        click(R.id.zip_code_partial_match_back_btn);
        until(SelectDishesFragment.class);
    }

    /**
     * Job 2: 22 finds and geocodes the address, the zone check accepts it (fee) or refuses it with
     * the distance panel; 22 offers the recent addresses.
     */
    @Test
    public void addressSearchAndZoneCheck() throws Exception {
        sServer.family("1").addProperty("deliveryPriceModeId", 1);
        basket(4);
        click(R.id.delivery_rb);
        click(R.id.delivery_address_et);
        pick(R.id.delivery_areas_addresses, "Nyhavn", "Nyhavn 17, 1051 Copenhagen K, Denmark", NewOrderFragment.class);
        shows("DKK 29.00");
        click(R.id.new_order_pay_bill_btn);
        signIn();
        until(ContactInformationFragment.class);
        click(R.id.delivery_address_address_et);
        until(DeliverySearchAddressesFragment.class);
        click(R.id.deliavery_areas_clear_addresses_button);
        shows("Nyhavn 17, 1051 Copenhagen K, Denmark");
        pick(R.id.delivery_areas_addresses, "Algade", "Algade 1, 4000 Roskilde, Denmark", ContactInformationFragment.class);
        click(R.id.address_far_away_warning);
        shows("Maximum delivery distance: 6.0 km");
        shows("Your distance: 32.3 km");
        click(R.id.delivery_address_validate_tv);
        until(ContactInformationFragment.class);
        assertEquals("Nyhavn 17", sServer.user("anna@example.com").get("address").getAsString());
    }

    /**
     * Job 2: an address without a street number asks for it; continue takes it as it is.
     */
    @Test
    public void addressWithoutStreetNumber() throws Exception {
        sServer.family("1").addProperty("deliveryPriceModeId", 1);
        basket(4);
        click(R.id.delivery_rb);
        click(R.id.delivery_address_et);
        pick(R.id.delivery_areas_addresses, "Stroget", "Stroget, 1160 Copenhagen K, Denmark", DeliverySearchAddressesFragment.class);
        shows("Please add your street number");
        assertEquals(7, ((EditText) mActivity.findViewById(R.id.delivery_areas_addresses)).getSelectionStart());
        click(R.id.delivery_addresses_continue_tv);
        until(NewOrderFragment.class);
        assertEquals("Stroget, 1160 Copenhagen K, Denmark", text(R.id.delivery_address_et));
        shows("DKK 29.00");
    }
}

/**
 * Steps of the delivery and contact tests: a basket of Cola, the search screens, signing in.
 */
abstract class DeliverySteps extends AppHost {

    /**
     * Opens the menu, puts that many Cola (found with the menu's search) in the basket and opens
     * the basket (5).
     */
    void basket(int colas) throws Exception {
        openMenu("Jalnetro Nyhavn");
        type(R.id.search_menu_et, "Cola");
        shows("Cola");
        View row = find("Cola");
        while (row.findViewById(R.id.menu_item_plus_btn) == null) {
            row = (View) row.getParent();
        }
        for (int i = 0; i < colas; i++) {
            click(row.findViewById(R.id.menu_item_plus_btn));
        }
        click(R.id.select_dishes_basket_price_linear_layout);
        until(NewOrderFragment.class);
    }

    /**
     * On the search screen (21 or 22): types the text, taps the result and waits for that screen.
     */
    void pick(int field, String typed, String result, Class<? extends Fragment> then) throws Exception {
        until(field == R.id.delivery_areas_postcode ? DeliveryAreasFragment.class : DeliverySearchAddressesFragment.class);
        type(field, typed);
        shows(result);
        click(find(result));
        until(then);
    }

    /**
     * On the login screen (2): "I already have an account", Anna's e-mail and password, sign in.
     */
    void signIn() {
        click(R.id.user_login_fragment_create_acc_tv);
        type(R.id.user_login_fragment_email_et, "anna@example.com");
        type(R.id.user_login_fragment_password_et, "anna1234");
        click(R.id.user_login_button);
    }

    /**
     * Replaces the field's text the way a keyboard does, in its own Editable.
     */
    void type(int id, String text) {
        Editable typed = ((EditText) mActivity.findViewById(id)).getText();
        typed.replace(0, typed.length(), text);
    }

    String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Waits for that screen, its requests answered (no progress bar shown).
     */
    void until(final Class<? extends Fragment> screen) throws Exception {
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View progress = mActivity.findViewById(R.id.delivery_address_progress_bar);
                return screen.isInstance(screen()) && screen().getView() != null
                        && mActivity.findViewById(R.id.main_activity_pb).getVisibility() != View.VISIBLE
                        && (progress == null || !progress.isShown());
            }
        });
    }

    /**
     * Waits for the app's dialog with that message and taps its button (positive or negative).
     */
    void answer(final String message, int button) throws Exception {
        waitFor(message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && message.equals(
                        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            }
        });
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    /**
     * Waits until the window shows the text, letting frames be drawn (lists lay out their rows).
     */
    void shows(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                return find(text) != null;
            }
        });
    }
}
