package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppHost {

    /**
     * The login gate opens the login screen for the profile; a new account (name, e-mail,
     * password) is made through User/Login and the app goes on to the profile.
     */
    @Test
    public void createAccountThenSignIn() throws Exception {
        openMenu("Jalnetro Nyhavn");
        openFromDrawer("Profile");
        type(R.id.user_login_fragment_name_et, "Bo Berg");
        type(R.id.user_login_fragment_email_et, "bo@example.com");
        type(R.id.user_login_fragment_password_et, "bo123");
        click(R.id.user_login_button);
        until(MyProfileFragment.class);
        assertEquals("Bo Berg", text(R.id.my_profile_name_et));
        assertEquals("bo@example.com", text(R.id.my_profile_email));
        // Checks that the server stored the name, not only that the screen shows it.
        assertEquals("Bo Berg", sServer.user("bo@example.com").get("name").getAsString());
        openFromDrawer("Settings");
        click(R.id.my_settings_log_out);
        // Confirms the log-out dialog.
        press(AlertDialog.BUTTON_POSITIVE);
        openFromDrawer("Profile");
        // When the login screen is opened from the drawer, the guest link is hidden. The checkout
        // path in guestGoesOnToContactScreen shows it.
        assertEquals(View.GONE, mActivity.findViewById(R.id.user_login_fragment_guest_user_tv).getVisibility());
        // The password is off by one character. The error dialog must show, and the screen must
        // stay on login.
        signIn("bo@example.com", "bo1234");
        assertEquals("Wrong e-mail or password", dialogMessage());
        assertTrue(screen() instanceof UserLoginFragment);
        signIn("bo@example.com", "bo123");
        until(MyProfileFragment.class);
        assertEquals("bo@example.com", text(R.id.my_profile_email));
    }

    /**
     * A Facebook login is cancelled unless a profile is handed over; a profile without an
     * e-mail is refused; one with it signs in through User/Login with its names.
     */
    @Test
    public void facebookLogin() throws Exception {
        openMenu("Jalnetro Nyhavn");
        openFromDrawer("Profile");
        click(R.id.authButton);
        // With no test profile handed over, the login is cancelled: the login screen stays and no
        // token is stored.
        assertTrue(screen() instanceof UserLoginFragment);
        assertEquals("", ProfileUtils.getProfileIWaiterToken(mActivity));
        // Only the last argument changes between this call and the next. Here it is empty, so the
        // profile has no e-mail.
        LoginManager.setTestProfile("4711", "Cy Dahl", "Cy", "Dahl", "");
        click(R.id.authButton);
        assertEquals("Your Facebook account has no e-mail address. Please sign up with e-mail.", dialogMessage());
        LoginManager.setTestProfile("4711", "Cy Dahl", "Cy", "Dahl", "cy@example.com");
        click(R.id.authButton);
        until(MyProfileFragment.class);
        assertEquals("Cy Dahl", text(R.id.my_profile_name_et));
        assertEquals("cy@example.com", text(R.id.my_profile_email));
        // The last name is stored on its own, apart from the full name.
        assertEquals("Dahl", sServer.user("cy@example.com").get("lastName").getAsString());
    }

    /**
     * Checking out signed out asks for a login that offers to go on as a guest, which opens
     * the contact screen.
     */
    @Test
    public void guestGoesOnToContactScreen() throws Exception {
        basket(1);
        click(R.id.takeaway_rb);
        // Paying while signed out leads to the login screen.
        click(R.id.new_order_pay_bill_btn);
        until(UserLoginFragment.class);
        click(R.id.user_login_fragment_guest_user_tv);
        until(ContactInformationFragment.class);
    }

    /**
     * The profile shows User/GetUserInfo; name, phone, floor, address (from 22), postcode
     * (from 21) and the checkbox are saved with User/UpdateUserInfo.
     */
    @Test
    public void profileLoadsEditsAndSaves() throws Exception {
        openSignedIn("Profile", MyProfileFragment.class);
        assertEquals("Anna Jensen", text(R.id.my_profile_name_et));
        assertEquals("+45 20 30 40 50", text(R.id.my_profile_phone_et));
        assertEquals("2. th", text(R.id.my_profile_address_floor_et));
        assertEquals("Nyhavn 17", text(R.id.my_profile_address_et));
        assertEquals("1051", text(R.id.my_profile_postcode_autocomplete));
        click(R.id.my_profile_address_et);
        pick(R.id.delivery_areas_addresses, "Osterbro", "Osterbrogade 50, 2100 Copenhagen O, Denmark", MyProfileFragment.class);
        click(R.id.my_profile_postcode_autocomplete);
        pick(R.id.delivery_areas_postcode, "210", "2100", MyProfileFragment.class);
        type(R.id.my_profile_name_et, "Anna Holm");
        type(R.id.my_profile_phone_et, "+45 11 22 33 44");
        type(R.id.my_profile_address_floor_et, "3. tv");
        click(R.id.my_profile_i_do_not_wish_checkbox);
        click(R.id.my_profile_save_btn);
        waitForToast("Profile information saved");
        JsonObject anna = sServer.user("anna@example.com");
        assertEquals("Anna Holm", anna.get("name").getAsString());
        assertEquals("+45 11 22 33 44", anna.get("phone").getAsString());
        // The floor field is stored as address2.
        assertEquals("3. tv", anna.get("address2").getAsString());
        assertEquals("Osterbrogade 50, 2100 Copenhagen O, Denmark", anna.get("address").getAsString());
        assertEquals("2100", anna.get("zipCode").getAsString());
        // One click on the checkbox must leave optIn true on the server.
        assertTrue(anna.get("optIn").getAsBoolean());
    }

    /**
     * A phone under 4 or over 15 characters is refused on the field (before the check of
     * empty fields) and nothing is sent.
     */
    @Test
    public void profileRefusesBadPhone() throws Exception {
        openSignedIn("Profile", MyProfileFragment.class);
        EditText phone = (EditText) mActivity.findViewById(R.id.my_profile_phone_et);
        // The name is emptied on purpose: the phone error must come before the check of empty
        // fields.
        type(R.id.my_profile_name_et, "");
        // One value for each side of the length rule: "123" has 3 characters and "+45 1234 5678
        // 90" has 16.
        for (String bad : new String[]{"123", "+45 1234 5678 90"}) {
            phone.setText(bad);
            // Clears the previous error, so each round has to raise its own.
            phone.setError(null);
            click(R.id.my_profile_save_btn);
            assertNotNull(phone.getError());
        }
        // A short wait, so a save sent anyway would have reached the server before it is read.
        Thread.sleep(300);
        // The server must still hold the old name and phone.
        assertEquals("Anna Jensen", sServer.user("anna@example.com").get("name").getAsString());
        assertEquals("+45 20 30 40 50", sServer.user("anna@example.com").get("phone").getAsString());
    }
}
