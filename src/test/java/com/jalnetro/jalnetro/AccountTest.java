package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppHost {

    /**
     * Job 1: the login gate opens the login screen for the profile; a new account (name, e-mail,
     * password) is made through User/Login and the app goes on to the profile.
     */
    @Test
    public void createAccountThenSignIn() throws Exception {
        openMenu("Jalnetro Nyhavn");
        openFromDrawer(this, "Profile");
        type(R.id.user_login_fragment_name_et, "Bo Berg");
        type(R.id.user_login_fragment_email_et, "bo@example.com");
        type(R.id.user_login_fragment_password_et, "bo123");
        click(R.id.user_login_button);
        waitForProfile();
        assertEquals("Bo Berg", text(R.id.my_profile_name_et));
        assertEquals("bo@example.com", text(R.id.my_profile_email));
        assertEquals("Bo Berg", sServer.user("bo@example.com").get("name").getAsString());
        openFromDrawer(this, "Settings");
        click(R.id.my_settings_log_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        openFromDrawer(this, "Profile");
        assertEquals(View.GONE, mActivity.findViewById(R.id.user_login_fragment_guest_user_tv).getVisibility());
        signIn(this, "bo@example.com", "bo1234");
        assertEquals("Wrong e-mail or password", dialogMessage());
        assertTrue(screen() instanceof UserLoginFragment);
        signIn(this, "bo@example.com", "bo123");
        waitForProfile();
        assertEquals("bo@example.com", text(R.id.my_profile_email));
    }

    /**
     * Job 1: a Facebook login is cancelled unless a profile is handed over; a profile without an
     * e-mail is refused; one with it signs in through User/Login with its names.
     */
    @Test
    public void facebookLogin() throws Exception {
        openMenu("Jalnetro Nyhavn");
        openFromDrawer(this, "Profile");
        click(R.id.authButton);
        assertTrue(screen() instanceof UserLoginFragment);
        assertEquals("", ProfileUtils.getProfileIWaiterToken(mActivity));
        LoginManager.setTestProfile("4711", "Cy Dahl", "Cy", "Dahl", "");
        click(R.id.authButton);
        assertEquals("Your Facebook account has no e-mail address. Please sign up with e-mail.", dialogMessage());
        LoginManager.setTestProfile("4711", "Cy Dahl", "Cy", "Dahl", "cy@example.com");
        click(R.id.authButton);
        waitForProfile();
        assertEquals("Cy Dahl", text(R.id.my_profile_name_et));
        assertEquals("cy@example.com", text(R.id.my_profile_email));
        assertEquals("Dahl", sServer.user("cy@example.com").get("lastName").getAsString());
    }

    /**
     * Job 1: checking out signed out asks for a login that offers to go on as a guest, which opens
     * the contact screen.
     */
    @Test
    public void guestGoesOnToContactScreen() throws Exception {
        openMenu("Jalnetro Nyhavn");
        type(R.id.search_menu_et, "Cola");
        waitFor("Cola", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("Cola") != null;
            }
        });
        View row = find("Cola");
        while (row.findViewById(R.id.menu_item_plus_btn) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(R.id.menu_item_plus_btn));
        click(R.id.select_dishes_basket_price_linear_layout);
        waitFor("the basket", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof NewOrderFragment && screen().getView() != null;
            }
        });
        click(R.id.takeaway_rb);
        click(R.id.new_order_pay_bill_btn);
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof UserLoginFragment && screen().getView() != null;
            }
        });
        click(R.id.user_login_fragment_guest_user_tv);
        waitFor("the contact screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof ContactInformationFragment && screen().getView() != null;
            }
        });
    }

    /**
     * Job 2: the profile shows User/GetUserInfo; name, phone, floor, address (from 22), postcode
     * (from 21) and the checkbox are saved with User/UpdateUserInfo.
     */
    @Test
    public void profileLoadsEditsAndSaves() throws Exception {
        openMenu("Jalnetro Nyhavn");
        openFromDrawer(this, "Profile");
        signIn(this, "anna@example.com", "anna1234");
        waitForProfile();
        assertEquals("Anna Jensen", text(R.id.my_profile_name_et));
        assertEquals("+45 20 30 40 50", text(R.id.my_profile_phone_et));
        assertEquals("2. th", text(R.id.my_profile_address_floor_et));
        assertEquals("Nyhavn 17", text(R.id.my_profile_address_et));
        assertEquals("1051", text(R.id.my_profile_postcode_autocomplete));
        click(R.id.my_profile_address_et);
        pick(R.id.delivery_areas_addresses, "Osterbro", "Osterbrogade 50, 2100 Copenhagen O, Denmark");
        click(R.id.my_profile_postcode_autocomplete);
        pick(R.id.delivery_areas_postcode, "210", "2100");
        type(R.id.my_profile_name_et, "Anna Holm");
        type(R.id.my_profile_phone_et, "+45 11 22 33 44");
        type(R.id.my_profile_address_floor_et, "3. tv");
        click(R.id.my_profile_i_do_not_wish_checkbox);
        click(R.id.my_profile_save_btn);
        waitFor("the save", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Profile information saved".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JsonObject anna = sServer.user("anna@example.com");
        assertEquals("Anna Holm", anna.get("name").getAsString());
        assertEquals("+45 11 22 33 44", anna.get("phone").getAsString());
        assertEquals("3. tv", anna.get("address2").getAsString());
        assertEquals("Osterbrogade 50, 2100 Copenhagen O, Denmark", anna.get("address").getAsString());
        assertEquals("2100", anna.get("zipCode").getAsString());
        assertTrue(anna.get("optIn").getAsBoolean());
    }

    /**
     * Job 2: a phone under 4 or over 15 characters is refused on the field (before the check of
     * empty fields) and nothing is sent.
     */
    @Test
    public void profileRefusesBadPhone() throws Exception {
        openMenu("Jalnetro Nyhavn");
        openFromDrawer(this, "Profile");
        signIn(this, "anna@example.com", "anna1234");
        waitForProfile();
        EditText phone = (EditText) mActivity.findViewById(R.id.my_profile_phone_et);
        type(R.id.my_profile_name_et, "");
        for (String bad : new String[]{"123", "+45 1234 5678 90"}) {
            phone.setText(bad);
            phone.setError(null);
            click(R.id.my_profile_save_btn);
            assertNotNull(phone.getError());
        }
        Thread.sleep(300);
        assertEquals("Anna Jensen", sServer.user("anna@example.com").get("name").getAsString());
        assertEquals("+45 20 30 40 50", sServer.user("anna@example.com").get("phone").getAsString());
    }

    /**
     * On the search screen (21 or 22): types the text, taps the result and waits for the profile.
     */
    private void pick(final int field, String typed, final String result) throws Exception {
        waitFor("the search screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(field) != null;
            }
        });
        type(field, typed);
        waitFor(result, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(result) != null;
            }
        });
        click(find(result));
        waitForProfile();
    }

    /**
     * Signs in as that user on the login screen (2), where the login gate has sent the app: "I
     * already have an account", e-mail, password, sign in; waits for the server's reply.
     */
    static void signIn(AppHost host, String email, String password) throws Exception {
        host.click(R.id.user_login_fragment_create_acc_tv);
        ((EditText) host.mActivity.findViewById(R.id.user_login_fragment_email_et)).setText(email);
        ((EditText) host.mActivity.findViewById(R.id.user_login_fragment_password_et)).setText(password);
        host.click(R.id.user_login_button);
        final View progress = host.mActivity.findViewById(R.id.main_activity_pb);
        host.waitFor("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.getVisibility() != View.VISIBLE;
            }
        });
    }

    /**
     * Opens the drawer and taps its item of that name.
     */
    static void openFromDrawer(AppHost host, String item) {
        host.mActivity.getDrawer().getDrawerLayout().openDrawer(Gravity.START, false);
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        host.mActivity.getDrawer().getSlider().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        host.click(found.get(0));
        // The drawer closes itself with an animation, which needs drawing; it is shut at once here.
        host.mActivity.getDrawer().getDrawerLayout().closeDrawer(Gravity.START, false);
    }

    private void waitForProfile() throws Exception {
        waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof MyProfileFragment && screen().getView() != null
                        && mActivity.findViewById(R.id.main_activity_pb).getVisibility() != View.VISIBLE;
            }
        });
    }

    /**
     * Replaces the field's text the way a keyboard does, in its own Editable (the search screens
     * read the Editable a change came with).
     */
    private void type(int id, String text) {
        Editable typed = ((EditText) mActivity.findViewById(id)).getText();
        typed.replace(0, typed.length(), text);
    }

    private String dialogMessage() {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }
}
