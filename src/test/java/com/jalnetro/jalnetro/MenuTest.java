package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.other.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MenuTest extends AppHost {

    /**
     * + and - change the basket and the special offer's message; a dish's add-on choice
     * prices the toppings at the chosen size, and both reach the basket, which the basket opens.
     */
    @Test
    public void dishesWithAddOnsReachTheBasket() throws Exception {
        openMenu("Jalnetro Nyhavn");
        assertEquals("Order over 250 DKK and get free delivery", text(R.id.special_offer_message_tv));
        // With an empty basket the tap only shows a toast and the menu stays.
        click(R.id.select_dishes_basket_price_linear_layout);
        assertEquals("Your basket is empty", ShadowToast.getTextOfLatestToast());
        addDish("Cola");
        addDish("Cola");
        tap("Cola", R.id.menu_item_minus_btn);
        tap("Margherita", R.id.menu_item_plus_btn);
        // The topping's price only appears once a size is chosen.
        assertNull(find("DKK 15.00"));
        choose("Medium");
        assertNotNull(find("DKK 15.00"));
        choose("Extra cheese");
        click(R.id.menu_add_addons_btn);
        // One cola and one pizza: 132.00 is 107.00 (95 plus 12 for the cheese at medium) plus
        // 25.00.
        assertEquals("2", text(R.id.select_dishes_number_of_items));
        assertEquals("DKK 132.00", text(R.id.select_dishes_total_price));
        // 250 − 132 = 118.
        assertEquals("Order for 118 DKK more and get free delivery", text(R.id.special_offer_message_tv));
        openBasket();
        assertNotNull(find("Extra cheese"));
        assertNotNull(find("DKK 107.00"));
    }

    /**
     * Search by title or category name, clear, jump to a category; a dish's own add-ons
     * (one side, a sauce) are priced with its category's discount.
     */
    @Test
    public void searchJumpAndOwnAddOns() throws Exception {
        openMenu("Jalnetro Nyhavn");
        // Search ignores case and also matches category names: "drinks" finds Water.
        search("BURGER");
        assertNotNull(find("Veggie burger"));
        assertNull(find("Margherita"));
        search("drinks");
        assertNotNull(find("Water"));
        click(R.id.select_dishes_clear_button);
        assertNotNull(find("Margherita"));

        // Cola lies below the rows laid out until the jump brings its category up.
        assertNull(find("Cola"));
        click(R.id.jump_through_category_ll);
        ListView categories = (ListView) mActivity.findViewById(R.id.select_dishes_menu_category_lv);
        // Position 2 is the third category.
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        // Lets the posted scroll and the hiding of the category list run.
        ShadowLooper.idleMainLooper();
        assertFalse(categories.isShown());
        assertNotNull(find("Cola"));
        addDish("Classic burger", "Onion rings", "Chili mayo");
        // 93.60 is 104.00 less 10%.
        assertEquals("DKK 93.60", text(R.id.select_dishes_total_price));
    }

    /**
     * Add-on groups without items: a dish whose last group is empty still opens its choice,
     * an empty price-level group leaves the choice working, the default side is free, and rows of
     * empty groups show no spinner when scrolled into a spinner row's place.
     */
    @Test
    public void emptyAddOnGroupsAndTheDefaultSide() throws Exception {
        // The server hands out its live menu, so these edits must come before openMenu to reach
        // the app.
        JsonArray menu = sServer.menu("1");
        // An empty, non-select group on the first category.
        menu.get(0).getAsJsonObject().getAsJsonArray("restaurantMenuAddons").add(new JsonParser().parse(
                "{restaurantMenuCategoryAddonId: 5, title: Dips, orderBy: 3, isSelectOne: false, isPriceLevelOne: false}"));
        JsonObject burger = menu.get(1).getAsJsonObject().getAsJsonArray("restaurantMenuItems").get(0).getAsJsonObject();
        // An empty select-one, price-level group on the burger itself.
        burger.getAsJsonArray("addons").add(new JsonParser().parse(
                "{restaurantMenuCategoryAddonId: 6, title: Size, orderBy: 3, isSelectOne: true, isPriceLevelOne: true}"));
        // The default side gets a price here, which the total must not charge.
        burger.getAsJsonArray("addons").get(0).getAsJsonObject().getAsJsonArray("restaurantMenuAddonItems")
                .get(0).getAsJsonObject().addProperty("price", 5);
        JsonArray drinks = menu.get(2).getAsJsonObject().getAsJsonArray("restaurantMenuAddons");
        // Eight pairs of groups, one with a single free item and one empty, interleaved by orderBy
        // 2 to 17, so that while scrolling, rows of empty groups are recycled into the places of
        // spinner rows.
        for (int k = 1; k <= 8; k++) {
            drinks.add(new JsonParser().parse("{restaurantMenuCategoryAddonId: " + (10 + 2 * k) + ", title: Glass" + k + ", orderBy: "
                    + 2 * k + ", isSelectOne: true, isPriceLevelOne: false, restaurantMenuAddonItems: [{restaurantMenuAddonItemId: "
                    + (100 + k) + ", title: Ice" + k + ", price: 0, orderBy: 1}]}"));
            drinks.add(new JsonParser().parse("{restaurantMenuCategoryAddonId: " + (11 + 2 * k) + ", title: None" + k + ", orderBy: "
                    + (2 * k + 1) + ", isSelectOne: false, isPriceLevelOne: false}"));
        }
        openMenu("Jalnetro Nyhavn");
        addDish("Margherita", "Medium");
        addDish("Classic burger", "Fries");
        assertEquals("DKK 175.10", text(R.id.select_dishes_total_price));

        tap("Cola", R.id.menu_item_plus_btn);
        RecyclerView choice = (RecyclerView) mActivity.findViewById(R.id.menu_addons_lv);
        // 60 steps of 10 px; idling after each lets recycled rows rebind before they are checked.
        for (int step = 0; step < 60; step++) {
            choice.scrollBy(0, 10);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < choice.getChildCount(); i++) {
                // A spinner row always shows its group's header.
                View row = choice.getChildAt(i);
                assertFalse(row.findViewById(R.id.addon_spinner).getVisibility() == View.VISIBLE
                        && row.findViewById(R.id.addon_header_tv).getVisibility() != View.VISIBLE);
            }
        }
    }

    /**
     * A percentage offer tells what is missing and is taken off once reached; a restaurant
     * without an offer shows its discount messages, once also when the menu is left and opened
     * again before the server answers.
     */
    @Test
    public void specialOffersAndDiscountMessages() throws Exception {
        // The offers are emptied before any menu loads, so the restaurant opened later in this
        // test has no offer and shows its discount messages.
        sServer.restaurant("1").add("specialOffers", new JsonArray());
        openMenu("Jalnetro Frederiksberg");
        assertEquals("Order over 200 DKK and get 10% off", text(R.id.special_offer_message_tv));
        addDish("Salmon nigiri");
        addDish("Salmon nigiri");
        // 200 − 2 × 79 = 42.
        assertEquals("Order for 42 DKK more and get 10% off", text(R.id.special_offer_message_tv));
        addDish("Salmon nigiri");
        assertFalse(mActivity.findViewById(R.id.select_dishes_special_offers_layout).isShown());
        // 3 × 79 = 237, less 10% is 213.30.
        assertEquals("DKK 213.30", text(R.id.select_dishes_total_price));

        back();
        shows("Jalnetro Nyhavn");
        click(find("Jalnetro Nyhavn"));
        shows("Free delivery on orders over 250 DKK");

        // The offers asked for by the view left behind no longer reach the menu.
        openFromDrawer("Settings");
        until(MySettingsFragment.class);
        // Holding the server's lock keeps it from answering, so the offer requests from both menu
        // views are still open when the second view takes over.
        synchronized (sServer) {
            openFromDrawer("Order now");
            openFromDrawer("Settings");
            openFromDrawer("Order now");
        }
        until(SelectDishesFragment.class);
        // The message sits once, in the first slot, even though two views asked for it.
        assertEquals("Free delivery on orders over 250 DKK", text(R.id.discount_massage1));
    }

    /**
     * Typing in the search field and clearing it while the menu is still on its way (the
     * server answers nothing while the test holds it) leaves the screen working.
     */
    @Test
    public void searchBeforeTheMenuComes() throws Exception {
        launch();
        until(SelectRestaurantFragment.class, "Jalnetro Nyhavn");
        synchronized (sServer) {
            click(find("Jalnetro Nyhavn"));
            search("pizza");
            search("");
        }
        until(SelectDishesFragment.class, "Margherita");
    }

    /**
     * A temporary closing shows its message; before today's opening the menu offers a pre-order; after closing, or on a closed day,
     * it names the next day open, and Opening hours shows the restaurant's info.
     */
    @Test
    public void closedRestaurantDialogs() throws Exception {
        // DAY_OF_WEEK runs Sunday = 1 … Saturday = 7; this maps it to Monday = 0 … Sunday = 6
        // (Monday 2 → 0, Sunday 1 → 6).
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // (today + 1) % 7 wraps Sunday to Monday.
        String closed = "Sorry, we are closed. We open again on " + Util.daysOfWeek().get((today + 1) % 7) + ".";
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Dates in GMT, from today to 24 hours later (86400000 ms).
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
        // Removing the closing from the array the server holds lifts it for the next openMenu.
        closings.remove(0);

        JsonObject hours = sServer.restaurant("1").getAsJsonArray("openTime").get(today).getAsJsonObject();
        hours.addProperty("openHourFrom", "18:00");
        hours.addProperty("openHourTo", "22:00");
        openMenu("Jalnetro Nyhavn");
        assertEquals("We are open from 18:00 to 22:00. You can pre-order now.", dialogMessage());
        hours.addProperty("openHourFrom", "08:00");
        hours.addProperty("openHourTo", "10:00");
        openMenu("Jalnetro Nyhavn");
        assertEquals(closed, dialogMessage());
        hours.addProperty("isClosed", true);
        openMenu("Jalnetro Nyhavn");
        assertEquals(closed, dialogMessage());
        // The negative button, Opening hours, leads to the restaurant's info.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof RestaurantInfoFragment);

        // Closed from today to Sunday: from Thursday on the next day open is Monday, after the
        // week's end, and no second dialog follows; five closed days in a row say closed.
        JsonArray week = sServer.restaurant("1").getAsJsonArray("openTime");
        // Day indexes run to 6, Sunday, so this closes today through the week's end.
        for (int day = today; day < 7; day++) {
            week.get(day).getAsJsonObject().addProperty("isClosed", true);
        }
        openMenu("Jalnetro Nyhavn");
        // On Wednesday (2), days 2 to 6 make five closed days; from Thursday (3) Monday is named
        // instead.
        assertEquals(today > 2 ? "Sorry, we are closed. We open again on Monday." : "The restaurant is closed", dialogMessage());
    }

    /**
     * A signed-in user with an earlier order here is offered to re-order while the basket
     * is empty; it opens my orders.
     */
    @Test
    public void reorderOffer() throws Exception {
        // Signs in without the login screen, so the menu knows of an earlier order.
        signInDirectly();
        openMenu("Jalnetro Nyhavn");
        until(SelectDishesFragment.class, "Re-order");
        addDish("Cola");
        // The re-order offer hides as soon as the basket holds something.
        assertFalse(mActivity.findViewById(R.id.reorder_btn).isShown());
        tap("Cola", R.id.menu_item_minus_btn);
        click(R.id.reorder_btn);
        assertTrue(screen() instanceof MyOrdersFragment);
    }

    /**
     * Idling lets the filter triggered by the typed text run before the list is checked.
     */
    private void search(String text) {
        type(R.id.search_menu_et, text);
        ShadowLooper.idleMainLooper();
    }
}
