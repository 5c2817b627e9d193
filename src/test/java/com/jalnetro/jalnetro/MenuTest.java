package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppHost {

    /**
     * Job 4: + and - change the basket and the special offer's message; a dish's add-on choice
     * prices the toppings at the chosen size, and both reach the basket, which the basket opens.
     */
    @Test
    public void dishesWithAddOnsReachTheBasket() throws Exception {
        openMenu("Jalnetro Nyhavn");
        assertEquals("Order over 250 DKK and get free delivery", text(R.id.special_offer_message_tv));
        click(R.id.select_dishes_basket_price_linear_layout);
        assertEquals("Your basket is empty", ShadowToast.getTextOfLatestToast());
        addDish("Cola");
        addDish("Cola");
        tap("Cola", R.id.menu_item_minus_btn);
        tap("Margherita", R.id.menu_item_plus_btn);
        assertNull(find("DKK 15.00"));
        choose("Medium");
        assertNotNull(find("DKK 15.00"));
        choose("Extra cheese");
        click(R.id.menu_add_addons_btn);
        assertEquals("2", text(R.id.select_dishes_number_of_items));
        assertEquals("DKK 132.00", text(R.id.select_dishes_total_price));
        assertEquals("Order for 118 DKK more and get free delivery", text(R.id.special_offer_message_tv));
        openBasket();
        assertNotNull(find("Extra cheese"));
        assertNotNull(find("DKK 107.00"));
    }

    /**
     * Job 4: search by title or category name, clear, jump to a category; a dish's own add-ons
     * (one side, a sauce) are priced with its category's discount.
     */
    @Test
    public void searchJumpAndOwnAddOns() throws Exception {
        openMenu("Jalnetro Nyhavn");
        search("BURGER");
        assertNotNull(find("Veggie burger"));
        assertNull(find("Margherita"));
        search("drinks");
        assertNotNull(find("Water"));
        click(R.id.select_dishes_clear_button);
        assertNotNull(find("Margherita"));

        assertNull(find("Cola"));
        click(R.id.jump_through_category_ll);
        ListView categories = (ListView) mActivity.findViewById(R.id.select_dishes_menu_category_lv);
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(categories.isShown());
        assertNotNull(find("Cola"));
        addDish("Classic burger", "Onion rings", "Chili mayo");
        assertEquals("DKK 93.60", text(R.id.select_dishes_total_price));
    }

    /**
     * Job 4: a percentage offer tells what is missing and is taken off once reached; a restaurant
     * without an offer shows its discount messages.
     */
    @Test
    public void specialOffersAndDiscountMessages() throws Exception {
        sServer.restaurant("1").add("specialOffers", new JsonArray());
        openMenu("Jalnetro Frederiksberg");
        assertEquals("Order over 200 DKK and get 10% off", text(R.id.special_offer_message_tv));
        addDish("Salmon nigiri");
        addDish("Salmon nigiri");
        assertEquals("Order for 42 DKK more and get 10% off", text(R.id.special_offer_message_tv));
        addDish("Salmon nigiri");
        assertFalse(mActivity.findViewById(R.id.select_dishes_special_offers_layout).isShown());
        assertEquals("DKK 213.30", text(R.id.select_dishes_total_price));

        mActivity.onBackPressed();
        waitFor("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("Jalnetro Nyhavn") != null;
            }
        });
        click(find("Jalnetro Nyhavn"));
        waitFor("the discount message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("Free delivery on orders over 250 DKK") != null;
            }
        });
    }

    /**
     * Job 4: a temporary closing shows its message; before today's opening the menu offers a pre-order; after closing, or on a closed day,
     * it names the next day open, and Opening hours shows the restaurant's info.
     */
    @Test
    public void closedRestaurantDialogs() throws Exception {
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        String closed = "Sorry, we are closed. We open again on " + Util.daysOfWeek().get((today + 1) % 7) + ".";
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonObject closing = new JsonObject();
        closing.addProperty("closedFrom", date.format(new Date()));
        closing.addProperty("closedTo", date.format(new Date(System.currentTimeMillis() + 86400000)));
        closing.addProperty("messageHeader", "Closed for a private party");
        JsonArray closings = new JsonArray();
        closings.add(closing);
        sServer.restaurant("1").add("temporaryClosing", closings);
        openMenu("Jalnetro Nyhavn");
        assertEquals("Closed for a private party", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.temporary_closing_message_header)).getText().toString());
        closings.remove(0);

        JsonObject hours = sServer.restaurant("1").getAsJsonArray("openTime").get(today).getAsJsonObject();
        hours.addProperty("openHourFrom", "18:00");
        hours.addProperty("openHourTo", "22:00");
        openMenu("Jalnetro Nyhavn");
        assertEquals("We are open from 18:00 to 22:00. You can pre-order now.", dialog());
        hours.addProperty("openHourFrom", "08:00");
        hours.addProperty("openHourTo", "10:00");
        openMenu("Jalnetro Nyhavn");
        assertEquals(closed, dialog());
        hours.addProperty("isClosed", true);
        openMenu("Jalnetro Nyhavn");
        assertEquals(closed, dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen() instanceof RestaurantInfoFragment);
    }

    /**
     * Job 4: a signed-in user with an earlier order here is offered to re-order while the basket
     * is empty; it opens my orders.
     */
    @Test
    public void reorderOffer() throws Exception {
        ProfileUtils.saveUserByUserLogin2Response(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(sServer.user("anna@example.com"), UserInfoBean.class), false, false);
        openMenu("Jalnetro Nyhavn");
        assertTrue(mActivity.findViewById(R.id.reorder_btn).isShown());
        addDish("Cola");
        assertFalse(mActivity.findViewById(R.id.reorder_btn).isShown());
        tap("Cola", R.id.menu_item_minus_btn);
        click(R.id.reorder_btn);
        assertTrue(screen() instanceof MyOrdersFragment);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void search(String text) {
        ((EditText) mActivity.findViewById(R.id.search_menu_et)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the button (e.g. + or -) on the row of that dish or add-on, scrolling the menu to it.
     */
    protected void tap(String dish, int button) {
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.menu_categories_lv);
        for (int i = 0; find(dish) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        View row = find(dish);
        while (row.findViewById(button) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(button));
    }

    /**
     * Adds one of the dish with +; for a dish with add-ons, chooses those named, then "Add to
     * order".
     */
    protected void addDish(String dish, String... addons) {
        tap(dish, R.id.menu_item_plus_btn);
        for (String addon : addons) {
            choose(addon);
        }
        if (addons.length > 0) {
            click(R.id.menu_add_addons_btn);
        }
    }

    /**
     * In the open add-on choice, picks the add-on in the select-one list shown (the choice opens
     * each one by itself), or else turns its switch on.
     */
    protected void choose(String addon) {
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = list != null && list.isShowing() && list.getListView() != null ? list.getListView().getAdapter() : null;
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (addon.equals(((MenuAddonBean.MenuAddonItem) items.getItem(i)).getTitle())) {
                shadowOf(list).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        tap(addon, R.id.addon_name_switch);
    }

    /**
     * Opens the basket (the order overview, screen 5) from the menu.
     */
    protected void openBasket() throws Exception {
        click(R.id.select_dishes_basket_price_linear_layout);
        waitFor("the basket", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof NewOrderFragment && screen().getView() != null;
            }
        });
    }
}
