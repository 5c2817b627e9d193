/*
 * Drives the basket's order options and checks both the screens and the order that the server
 * stores after a cash payment. Each test changes the test server's restaurant data (hours,
 * address, take-away time) before opening the menu or the basket. The tests then move between the
 * basket, the comment editor, the restaurant info and the pick-up time picker. The pick helper
 * sets the time dial, and orderByCash pays in cash and returns the stored order, so the test can
 * check that a value survives from the screen into the request.
 */
package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order options reached from the basket: the comment to the kitchen (6), the restaurant's
 * information (16) and the pick-up time (11).
 */
public class OrderOptionsTest extends AppHost {

    @Test
    public void commentIsKeptOnTheOrder() throws Exception {
        // The quotes check that the comment survives being sent in the order request unchanged.
        String comment = "No ice, \"please\"";
        basket(1);
        click(R.id.new_order_add_comment_tv);
        type(R.id.customize_order_custom_message, "Draft");
        // Going back without sending drops the draft, so the editor opens empty again.
        back();
        assertEquals("Add comment", text(R.id.new_order_add_comment_tv));
        assertFalse(mActivity.findViewById(R.id.new_order_custom_message).isShown());
        click(R.id.new_order_add_comment_tv);
        assertEquals("", text(R.id.customize_order_custom_message));

        type(R.id.customize_order_custom_message, comment);
        click(R.id.customize_order_send_message_tv);
        assertEquals("Edit comment", text(R.id.new_order_add_comment_tv));
        assertEquals(comment, text(R.id.new_order_custom_message));
        click(R.id.new_order_add_comment_tv);
        assertEquals(comment, text(R.id.customize_order_custom_message));
        // Sending the unchanged text again keeps the comment as it was.
        click(R.id.customize_order_send_message_tv);

        click(R.id.takeaway_rb);
        continueAndSignIn(NewOrderFragment.class, "Go to payment");
        // The comment is stored in the order's customizeOrder field.
        assertEquals(comment, orderByCash().get("customizeOrder").getAsString());
    }

    @Test
    public void restaurantInfoShowsDataAndOpeningHours() throws Exception {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 maps Monday (2) to 0
        // and Sunday (1) to 6, which matches the Monday-first rows array.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        JsonObject restaurant = sServer.restaurant("1");
        // An empty address hides the address row, as the assert on rest_info_addr_tv shows.
        restaurant.addProperty("address", "");
        JsonArray days = restaurant.getAsJsonArray("openTime");
        days.get(today).getAsJsonObject().addProperty("openHourFrom", "18:00");
        days.get(today).getAsJsonObject().addProperty("openHourTo", "22:30");
        days.get((today + 1) % 7).getAsJsonObject().addProperty("isClosed", true);
        openMenu("Jalnetro Nyhavn");
        // Before opening time the menu offers a pre-order, and "See more" shows the information.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof RestaurantInfoFragment);
        assertEquals("Jalnetro Nyhavn", text(R.id.rest_info_name_tv));
        assertFalse(mActivity.findViewById(R.id.rest_info_addr_tv).isShown());
        int[] rows = {R.id.rest_info_monday_oh_tv, R.id.rest_info_tuesday_oh_tv, R.id.rest_info_wednesday_oh_tv,
                R.id.rest_info_thursday_oh_tv, R.id.rest_info_friday_oh_tv, R.id.rest_info_saturday_oh_tv, R.id.rest_info_sunday_oh_tv};
        assertEquals("18:00 - 22:30", text(rows[today]));
        assertEquals("Closed", text(rows[(today + 1) % 7]));
        // The day after tomorrow keeps the server's seeded hours, which are shown as 00:00 -
        // 00:00.
        assertEquals("00:00 - 00:00", text(rows[(today + 2) % 7]));
        click(R.id.rest_info_phone_tv);
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as the scheme-specific part of its data URI.
        assertEquals("+45 33 12 34 56", dial.getData().getSchemeSpecificPart());
        back();
        assertTrue(screen() instanceof SelectDishesFragment);

        // From the settings it goes back to the settings, also after a visit from the closed
        // dialog's "Opening hours" that was left through the drawer.
        days.get(today).getAsJsonObject().addProperty("openHourFrom", "08:00");
        days.get(today).getAsJsonObject().addProperty("openHourTo", "10:00");
        // Reopening the menu fetches the changed hours again.
        openMenu("Jalnetro Nyhavn");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof RestaurantInfoFragment);
        openFromDrawer("Settings");
        click(R.id.my_settings_restaurant_info);
        // Entered from settings, the info screen returns to settings even though its last visit
        // came from the closed dialog.
        assertTrue(screen() instanceof RestaurantInfoFragment);
        back();
        assertTrue(screen() instanceof MySettingsFragment);
    }

    @Test
    public void pickUpTimeIsCheckedAndKept() throws Exception {
        // With a take-away time of 30 minutes, a time only 10 minutes ahead is rejected below, and
        // the picker stays open.
        sServer.restaurant("1").addProperty("takeAwayTime", 30);
        basket(1);
        click(R.id.takeaway_rb);
        click(R.id.choose_time_rl);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, 10);
        pick(time);
        assertEquals("The chosen time is too early", dialogMessage());
        assertTrue(screen() instanceof PickUpTimeFragment);

        // Choosing ASAP and then Select sets the basket's time label to ASAP.
        click(R.id.choose_asap_time_ll);
        click(R.id.pick_up_time_select_tv);
        assertEquals("ASAP", text(R.id.choose_time_tv));

        click(R.id.choose_time_rl);
        // 10 + 50 puts the time 60 minutes ahead, past the 30-minute minimum, so it is accepted.
        time.add(Calendar.MINUTE, 50);
        pick(time);
        // Hours and minutes are zero-padded, so 9:05 gives "09:05", the form the label and the
        // stored pickupTime use.
        String chosen = String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        assertTrue(screen() instanceof NewOrderFragment);
        assertEquals("Time: " + chosen, text(R.id.choose_time_tv));
        continueAndSignIn(NewOrderFragment.class, "Go to payment");
        assertEquals(chosen, text(R.id.new_order_pickup_time));
        assertEquals(chosen, orderByCash().get("pickupTime").getAsString());
    }

    /**
     * Before today's opening a delivery time in the morning is answered with today's hours.
     */
    @Test
    public void timeBeforeOpeningNamesTheHours() throws Exception {
        // Same Monday-first index as in restaurantInfoShowsDataAndOpeningHours.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        JsonObject hours = sServer.restaurant("1").getAsJsonArray("openTime").get(today).getAsJsonObject();
        hours.addProperty("openHourFrom", "18:00");
        hours.addProperty("openHourTo", "22:00");
        basket(1);
        click(R.id.delivery_rb);
        click(R.id.choose_time_rl);
        Calendar time = Calendar.getInstance();
        // A delivery time one hour ahead gets a dialog that names today's 18:00 to 22:00 hours.
        time.add(Calendar.MINUTE, 60);
        pick(time);
        assertEquals("We are open from 18:00 to 22:00. You can pre-order now.", dialogMessage());
    }

    /**
     * Turns the pick-up time dial to that time and taps Select.
     */
    private void pick(Calendar time) {
        // A time moved to the earliest one sits in a new picker, so it is found by its place.
        TimePicker picker = (TimePicker) ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.pick_up_time_select_tv)
                .getParent()).getChildAt(2)).getChildAt(0);
        // The hour comes from the 24-hour HOUR_OF_DAY field.
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
        click(R.id.pick_up_time_select_tv);
    }

    /**
     * Goes to payment, taps Cash in the payment panel and returns the order the server stored.
     */
    private JsonObject orderByCash() throws Exception {
        // Going to payment opens the payment panel, and the test waits until its Cash option shows
        // before paying.
        click(R.id.new_order_pay_bill_btn);
        shows("Cash");
        payCash();
        // lastOrder reads the order from the server, so the assertions check what was sent, not
        // only what was shown.
        return lastOrder();
    }
}
