/*
 * Drives the order screen through AppHost helpers and checks the amounts it shows. Each test fills
 * a basket, picks collection and submits promo codes. The totals show the special offer taken
 * first, then one promo code on what is left. The login gate shows only when the user is not
 * signed in, which the first two tests set up differently.
 */
package com.jalnetro.jalnetro;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Order overview and checkout (screen 5) for collection, and the totals, promo code, special offer
 * and login gate it rests on.
 */
public class OrderTest extends AppHost {

    @Test
    public void collectionCheckoutOpensThePaymentPanel() throws Exception {
        basket(1);
        assertEquals("1x", text(R.id.menu_item_quantity_tv));
        assertEquals("DKK 25.00", text(R.id.menu_item_price_tv));
        assertEquals("ASAP", text(R.id.choose_time_tv));
        assertEquals("DKK 25.00", text(R.id.new_order_total_sum_tv));
        assertEquals(View.GONE, mActivity.findViewById(R.id.new_order_table_ll).getVisibility());

        click(R.id.takeaway_rb);
        click(R.id.new_order_pay_bill_btn);
        // Paying while signed out leads to the login screen first. After sign-in the order screen
        // comes back with the button reading Go to payment.
        assertTrue(screen() instanceof UserLoginFragment);
        signIn("anna@example.com", "anna1234");
        until(NewOrderFragment.class, "Go to payment");
        assertEquals("Collection", text(R.id.new_order_type_order));
        assertEquals("ASAP", text(R.id.new_order_pickup_time));

        // An unknown code leaves the total at DKK 25.00. WELCOME10 then takes 10 %: 25.00 × 0.10 =
        // 2.50 off, leaving 22.50.
        promoCode("BOGUS", "Promo code is invalid");
        assertEquals("DKK 25.00", text(R.id.new_order_total_sum_tv));
        promoCode("WELCOME10", "Promo code accepted");
        assertEquals("-DKK 2.50", text(R.id.new_order_promo_code_discount_amount));
        assertEquals("DKK 25.00", text(R.id.new_order_subtotal_amount));
        assertEquals("DKK 22.50", text(R.id.new_order_total_sum_tv));

        click(R.id.new_order_pay_bill_btn);
        // The server works out the card fee (1.5 %) from the total the app sends.
        shows("Cash");
        // 1.5 % of 22.50 is 0.3375, shown as DKK 0.34, so the fee follows the discounted total.
        shows("+ DKK 0.34");
    }

    @Test
    public void offerThenPromoAndNoGateWhenSignedIn() throws Exception {
        // Turns restaurant 1's first special offer into 10 % off above DKK 30, edited in place on
        // the server before sign-in.
        JsonObject offer = sServer.restaurant("1").getAsJsonArray("specialOffers").get(0).getAsJsonObject();
        offer.addProperty("offerTypeId", 2);
        offer.addProperty("discountPercent", 10);
        offer.addProperty("minimumAmount", 30);
        signInDirectly();

        basket(1);
        // One item is DKK 25.00, under the 30 minimum, so the offer row stays hidden. Two items
        // make 50.00, which earns 5.00 off and a 45.00 total.
        assertEquals(View.GONE, mActivity.findViewById(R.id.new_order_special_offer).getVisibility());
        click(R.id.menu_item_plus_btn);
        assertEquals("2x", text(R.id.menu_item_quantity_tv));
        assertEquals("-DKK 5.00", text(R.id.new_order_special_offer_amount));
        assertEquals("DKK 45.00", text(R.id.new_order_total_sum_tv));

        click(R.id.takeaway_rb);
        click(R.id.new_order_pay_bill_btn);
        assertEquals("Go to payment", text(R.id.new_order_pay_bill_btn));
        // The promo percent is taken from the total after the offer; a lower code keeps the higher.
        promoCode("NYHAVN20", "Promo code accepted");
        // 20 % of the 45.00 left after the offer is 9.00, leaving 36.00; WELCOME10 would give only
        // 4.50.
        assertEquals("-DKK 9.00", text(R.id.new_order_promo_code_discount_amount));
        assertEquals("DKK 36.00", text(R.id.new_order_total_sum_tv));
        type(R.id.promo_code_edit_text, "WELCOME10");
        click(R.id.promo_code_submit_button);
        // The dropped code shows only as the result line vanishing, so the title and total must
        // still be those of NYHAVN20.
        waitFor("the lower code to be dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mActivity.findViewById(R.id.promo_code_submit_result_linear_layout).isShown();
            }
        });
        assertEquals("NYHAVN20", text(R.id.new_order_promo_code_title));
        assertEquals("DKK 36.00", text(R.id.new_order_total_sum_tv));
    }

    @Test
    public void rowDiscountAndBackToFavourites() throws Exception {
        // Burgers have 10 % off: each row takes it off its own burgers, those with fries or salad.
        openMenu("Jalnetro Nyhavn");
        addDish("Classic burger", "Fries");
        addDish("Classic burger", "Salad");
        openBasket();
        // The same burger with two different sides forms two rows, and inRow tells them apart by
        // the side's text.
        click(inRow("Fries", R.id.menu_item_plus_btn));
        assertEquals("2x", ((TextView) inRow("Fries", R.id.menu_item_quantity_tv)).getText().toString());
        assertEquals("- DKK 17.80", ((TextView) inRow("Fries", R.id.menu_item_discount_price_tv)).getText().toString());

        // A basket from the favourites goes back to them.
        openSignedIn("Favourites", MyFavouritesFragment.class, "Cola");
        click(inRow("Cola", R.id.menu_item_plus_btn));
        click(R.id.my_favourites_place_order);
        until(NewOrderFragment.class, "Cola");
        back();
        until(MyFavouritesFragment.class, "Cola");
    }

    /**
     * The view of that id in the list row that holds the text.
     */
    private View inRow(String text, int id) {
        // Climbs from the view showing the text through its parents until one holds a view of that
        // id, so the text must sit inside such a row.
        View row = find(text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    private void promoCode(String code, String result) throws Exception {
        type(R.id.promo_code_edit_text, code);
        click(R.id.promo_code_submit_button);
        shows(result);
    }
}
