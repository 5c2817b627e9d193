/*
 * Checks the order history and the favourites screens against a test server whose stored orders,
 * users and menu objects the tests edit in place before the app fetches them. Each test signs in
 * through the drawer, reads the rendered rows through the row and text helpers, and then taps
 * Re-order or Place order and checks what reaches the basket. Orders added with placeOrder sit
 * after the seeded order in the server's list, while the screen lists the newest first. Replacing
 * the user's token on the server makes the next load fail, which covers the error paths.
 */
package com.jalnetro.jalnetro;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * My orders (3) and favourites (4), reached from the drawer of Nyhavn's menu by anna, who signs in
 * on the login screen (2) that the drawer's login gate shows.
 */
@Config(qualifiers = "h1600dp")
public class HistoryTest extends AppHost {

    /**
     * getChildAt counts only the row views the RecyclerView has laid out, so position indexes
     * visible rows, not adapter items; a row that is not laid out gives null here and then a
     * NullPointerException.
     */
    private View row(int list, int position, int id) {
        return ((RecyclerView) mActivity.findViewById(list)).getChildAt(position).findViewById(id);
    }

    /**
     * Returns null for a view that is GONE or INVISIBLE, so assertNull means "hidden" rather than
     * "empty text"; the cast fails if id names a view that is not a TextView.
     */
    private String text(int list, int position, int id) {
        View view = row(list, position, id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void myOrdersShowTheHistoryAndReorder() throws Exception {
        // Signing in goes through the drawer, and the screen counts as ready once the seeded
        // order's number is shown.
        openSignedIn("My orders", MyOrdersFragment.class, "Order #1001");
        for (String shown : new String[]{"03.May 2024", "Collection", "18:45", "Pizza", "1x", "Margherita\n+ Medium\n+ Extra cheese",
                "Drinks", "2x", "Cola", "Paid", "155.00 DKK"}) {
            assertNotNull(shown, find(shown));
        }
        // The seeded order is not canceled until a test sets isCanceled on it.
        assertNull(find("Canceled"));
        click(find("Re-order"));
        // The dishes come back at the menu's prices of today: a medium pizza's extra cheese is 12.
        until(NewOrderFragment.class, "DKK 157.00");
        // In the basket the chosen size is indented with spaces and only the extra add-on keeps
        // its plus sign, unlike the history row.
        assertNotNull(find("Margherita\n   Medium\n+ Extra cheese"));
        // The first price is the line total, 95 plus 12 for the extra cheese, which gives 107.
        assertNotNull(find("DKK 107.00\nDKK 95.00\nDKK 12.00"));
        // Together with the 107.00 above, the 157.00 total leaves 50 for the two colas.
        assertNotNull(find("2x"));
    }

    /**
     * Places an order for anna through the server's own order call, as the app's cash payment does.
     */
    private void placeOrder(String order) throws Exception {
        // The body below is lenient JSON with unquoted keys and single quotes, so it only works if
        // the server's parser accepts that.
        HttpURLConnection call = (HttpURLConnection) new URL(sServer.url() + "Order/CreateOrderAndPayBill_Vzero").openConnection();
        call.setRequestMethod("POST");
        call.setDoOutput(true);
        // The token comes from the server's own user record, so the call succeeds without the
        // app's sign-in.
        call.setRequestProperty("Authorization-Token", sServer.user("anna@example.com").get("Token").getAsString());
        call.getOutputStream().write(order.getBytes("UTF-8"));
        // Only the first line of the response is compared, and it must be exactly this object.
        assertEquals("{\"result\":true}", new Scanner(call.getInputStream()).nextLine());
    }

    @Test
    public void newestOrderFirstWithItsDeliveryDiscountsFeeCommentAndStatus() throws Exception {
        placeOrder("{restaurantId: 1, isDelivery: true, deliveryAddress1: 'Nyhavn 17', deliveryAddress2: '1051', deliveryAmount: 0,"
                + " pickupTime: '19:30', customizeOrder: 'No onions', promoCodeId: 1, specialOfferId: 1, paymentSubType: 'cash',"
                + " paidBy: 1, amount: 160.38, paymentFee: 2.5, items: [{id: 201, qty: 2, price: 99, addons: [{id: 9, price: 10}]}]}");
        // Index 0 is the seeded order and index 1 is the one just placed. These are the server's
        // live objects, so the flags set here reach the app on its next fetch.
        JsonObject seeded = sServer.orders().get(0).getAsJsonObject();
        seeded.addProperty("isCanceled", true);
        seeded.addProperty("refund", 50);
        JsonObject placed = sServer.orders().get(1).getAsJsonObject();
        placed.addProperty("refund", 20);
        placed.addProperty("delay", 15);
        openSignedIn("My orders", MyOrdersFragment.class, "Order #1001");
        int list = R.id.orders_list_view;
        // Row 0 holds the newer order, 1002, so the list reverses the server's order.
        assertEquals("Order #1002", text(list, 0, R.id.my_orders_row_order_num));
        assertEquals("Delivery", text(list, 0, R.id.my_orders_delivery_type));
        assertEquals("19:30", text(list, 0, R.id.my_orders_row_order_table_num));
        assertEquals("Classic burger\n+ Onion rings", ((TextView) find("Classic burger")).getText().toString());
        assertEquals("No onions", text(list, 0, R.id.comments_tv));
        // promoCodeId 1 and specialOfferId 1 are resolved from the server's data into a code title
        // and discount, and an offer type.
        assertEquals("WELCOME10 -10%", text(list, 0, R.id.my_orders_row_promo_code_title) + " "
                + text(list, 0, R.id.my_orders_row_layout_promo_code_discount));
        assertEquals("free delivery", text(list, 0, R.id.my_orders_row_special_offer_type));
        // The total is the amount plus the payment fee: 160.38 + 2.50 = 162.88.
        assertEquals("160.38 DKK 2.50 DKK 162.88 DKK", text(list, 0, R.id.order_row_subtotal_amount) + " "
                + text(list, 0, R.id.order_row_payment_fee_amount) + " " + text(list, 0, R.id.my_orders_total));
        assertEquals("Refund 20.00DKK", text(list, 0, R.id.my_order_item_refund_status));
        // The order was given a delay of 15, and that makes the updated-time line visible.
        assertNotNull(text(list, 0, R.id.my_order_updated_time_tv));
        assertNull(text(list, 0, R.id.my_orders_canceled));
        // The seeded order, older, is canceled: no refund line, no fee, no discounts.
        assertEquals("Order #1001", text(list, 1, R.id.my_orders_row_order_num));
        assertEquals("Canceled", text(list, 1, R.id.my_orders_canceled));
        // The seeded order was given a refund of 50, but a canceled order hides the refund line.
        assertNull(text(list, 1, R.id.my_order_item_refund_status));
        assertNull(text(list, 1, R.id.order_row_payment_fee_amount));
        assertNull(text(list, 1, R.id.my_orders_row_promo_code_title));
        assertNull(text(list, 1, R.id.my_orders_row_special_offer_type));
        assertNull(text(list, 1, R.id.my_order_updated_time_tv));
        click(row(list, 0, R.id.my_orders_reorder));
        until(NewOrderFragment.class, "Classic burger");
        // The burgers come back with the menu's 10 % discount of today, and with the comment.
        assertNotNull(find("No onions"));
        // The reorder is priced from today's menu, not from the 99 and 10 stored on the placed
        // order.
        assertNotNull(find("DKK 178.20"));
    }

    @Test
    public void reorderOfAGoneDishAndAFailingHistory() throws Exception {
        // This walks from the seeded order's second category to its first item, the Cola. Giving
        // it an id the menu does not have makes it a dish that is gone.
        JsonObject cola = sServer.orders().get(0).getAsJsonObject().getAsJsonArray("categories").get(1).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject();
        cola.addProperty("id", 399);
        cola.addProperty("title", "Lemonade");
        openSignedIn("My orders", MyOrdersFragment.class, "Lemonade");
        click(find("Re-order"));
        until(NewOrderFragment.class, "Margherita");
        // The dishes that still exist are added, and the gone one is only named in the dialog.
        assertEquals("These items are no longer on the menu:\n- Lemonade\n", dialogMessage());
        assertNull(find("Lemonade"));
        // The dialog must be closed before the drawer is used again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The server no longer knows the token: the history cannot load and the app goes back to the menu.
        sServer.user("anna@example.com").addProperty("Token", "revoked");
        openFromDrawer("My orders");
        until(SelectDishesFragment.class, "Margherita");
    }

    @Test
    public void favouritesPlusMinusAndPlaceOrder() throws Exception {
        openSignedIn("Favourites", MyFavouritesFragment.class, "Cola");
        int list = R.id.my_favourites_list_view;
        View placeOrder = mActivity.findViewById(R.id.my_favourites_place_order);
        assertEquals("Margherita Tomato, mozzarella, basil\n+ Medium\n+ Extra cheese", text(list, 0, R.id.menu_item_tv));
        // Three price lines follow the three text lines of the row: the dish, its size and its
        // topping.
        assertEquals("DKK 95.00\nDKK 95.0\nDKK 10.0", text(list, 0, R.id.menu_item_price_tv));
        assertEquals("Cola 0.5 l", text(list, 1, R.id.menu_item_tv));
        // A favourite with a quantity of zero hides its quantity label.
        assertNull(text(list, 1, R.id.menu_item_quantity_tv));
        // Place order stays hidden while every favourite is at zero, and it reappears as soon as
        // any count goes above zero.
        assertEquals(View.GONE, placeOrder.getVisibility());
        click(row(list, 1, R.id.menu_item_plus_btn));
        assertEquals(View.VISIBLE, placeOrder.getVisibility());
        click(row(list, 1, R.id.menu_item_minus_btn));
        assertEquals(View.GONE, placeOrder.getVisibility());
        click(row(list, 1, R.id.menu_item_plus_btn));
        click(row(list, 1, R.id.menu_item_plus_btn));
        click(row(list, 0, R.id.menu_item_plus_btn));
        click(row(list, 1, R.id.menu_item_minus_btn));
        // Cola went to 2 and back to 1, and Margherita went to 1.
        assertEquals("1x 1x", text(list, 0, R.id.menu_item_quantity_tv) + " " + text(list, 1, R.id.menu_item_quantity_tv));
        click(placeOrder);
        // 130.00 is the one Margherita with its topping plus the one Cola.
        until(NewOrderFragment.class, "DKK 130.00");
        assertNotNull(find("Margherita\n   Medium\n+ Extra cheese"));
        assertNotNull(find("Cola"));
        // The server no longer knows the token: the favourites cannot load.
        sServer.user("anna@example.com").addProperty("Token", "revoked");
        openFromDrawer("Favourites");
        // A failed load keeps the favourites screen, which offers a way back to the menu, and
        // shows a toast.
        until(MyFavouritesFragment.class, "Back to menu");
        waitForToast("Could not load your favourites");
    }
}
