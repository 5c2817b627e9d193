package com.jalnetro.jalnetro;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Contact information 12: the signed-in user's details and profile update, the guest checkout,
 * the delivery minimum dialog.
 */
public class ContactTest extends AppHost {

    /**
     * Screen 12 shows the profile; the changed name, phone, floor and address are sent with the
     * accepted postcode and the app goes on to the checkout with its fee.
     */
    @Test
    public void signedInUserUpdatesProfile() throws Exception {
        // The postcode 2100 picked here is the one later stored as zipCode. Its fee shows after
        // the update.
        deliver(R.id.delivery_areas_postcode, "21", "2100", NewOrderFragment.class);
        // Screen 12 opens filled in from Anna's seed profile.
        continueAndSignIn(ContactInformationFragment.class);
        assertEquals("Anna Jensen", text(R.id.delivery_address_name_et));
        assertEquals("+45 20 30 40 50", text(R.id.delivery_address_telephone_postcode_mode_et));
        assertEquals("2. th", text(R.id.delivery_address_floor_et));
        assertEquals("Nyhavn 17", text(R.id.delivery_address_address_postcode_mode_et));
        type(R.id.delivery_address_name_et, "Anna Holm");
        type(R.id.delivery_address_telephone_postcode_mode_et, "+45 11 22 33 44");
        type(R.id.delivery_address_floor_et, "3. tv");
        type(R.id.delivery_address_address_postcode_mode_et, "Osterbrogade 50");
        click(R.id.delivery_address_validate_tv);
        until(NewOrderFragment.class);
        shows("DKK 49.00");
        JsonObject anna = sServer.user("anna@example.com");
        assertEquals("Anna Holm", anna.get("name").getAsString());
        assertEquals("+45 11 22 33 44", anna.get("phone").getAsString());
        assertEquals("3. tv", anna.get("address2").getAsString());
        assertEquals("Osterbrogade 50", anna.get("address").getAsString());
        // The postcode comes from the pick on screen 21, not from anything typed on this screen.
        assertEquals("2100", anna.get("zipCode").getAsString());
    }

    /**
     * "continue as guest" on the login screen; empty fields are refused, a taken e-mail
     * shows its error, another one creates the guest user and goes on to the checkout.
     */
    @Test
    public void guestCheckoutCreatesGuestUser() throws Exception {
        basket(1);
        click(R.id.takeaway_rb);
        click(R.id.new_order_pay_bill_btn);
        // Leaves the login screen without signing in.
        click(R.id.user_login_fragment_guest_user_tv);
        until(ContactInformationFragment.class);
        // Nothing is filled in yet, so the check refuses the form with a dialog.
        click(R.id.delivery_address_validate_tv);
        answer("Please fill in all fields", AlertDialog.BUTTON_POSITIVE);
        type(R.id.delivery_address_name_et, "Bo");
        type(R.id.delivery_address_surname_et, "Berg");
        type(R.id.email_et, "anna@example.com");
        type(R.id.phone_et, "+45 55 66 77 88");
        click(R.id.delivery_address_validate_tv);
        // Anna is a seed user, so her e-mail is taken.
        answer("An account with this e-mail already exists. Please sign in.", AlertDialog.BUTTON_POSITIVE);
        type(R.id.email_et, "bo@example.com");
        click(R.id.delivery_address_validate_tv);
        until(NewOrderFragment.class);
        JsonObject bo = sServer.user("bo@example.com");
        assertTrue(bo.get("isGuest").getAsBoolean());
        assertEquals("Berg", bo.get("lastName").getAsString());
        assertEquals("+45 55 66 77 88", bo.get("phone").getAsString());
    }

    /**
     * An address of a zone with a higher minimum than the basket offers collection.
     */
    @Test
    public void belowDeliveryMinimumOffersCollection() throws Exception {
        // Changed before the basket is built so it applies to the whole flow. reset() puts it back
        // for the next test.
        sServer.family("1").addProperty("deliveryPriceModeId", 1);
        deliver(R.id.delivery_areas_addresses, "Nyhavn", "Nyhavn 17, 1051 Copenhagen K, Denmark", NewOrderFragment.class);
        continueAndSignIn(ContactInformationFragment.class);
        click(R.id.delivery_address_address_et);
        pick(R.id.delivery_areas_addresses, "Vesterbro", "Vesterbrogade 120, 1620 Copenhagen V, Denmark", ContactInformationFragment.class);
        // The positive button chooses collection, which the asserts below check.
        answer("Your order is below the minimum for delivery to this address. Choose collection or add more from the menu.",
                AlertDialog.BUTTON_POSITIVE);
        until(NewOrderFragment.class);
        assertTrue(IWaiterApplication.getInstance().isWantTakeaway());
        shows("Collection");
    }

    /**
     * Waits for the app's dialog with that message and taps its button (positive or negative).
     */
    private void answer(final String message, int button) throws Exception {
        waitFor(message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // dialogMessage() idles the looper on each poll and gives null while no dialog
                // shows.
                return message.equals(dialogMessage());
            }
        });
        press(button);
    }
}
