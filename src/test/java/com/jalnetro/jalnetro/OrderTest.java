package com.jalnetro.jalnetro;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.beans.LoginUserBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Order overview and checkout (screen 5) for collection, and the totals, promo code, special offer
 * and login gate it rests on.
 */
public class OrderTest extends AppHost {

    @Test
    public void collectionCheckoutOpensThePaymentPanel() throws Exception {
        basket(this, "Cola");
        assertEquals("1x", text(this, R.id.menu_item_quantity_tv));
        assertEquals("DKK 25.00", text(this, R.id.menu_item_price_tv));
        assertEquals("ASAP", text(this, R.id.choose_time_tv));
        assertEquals("DKK 25.00", text(this, R.id.new_order_total_sum_tv));
        assertEquals(View.GONE, mActivity.findViewById(R.id.new_order_table_ll).getVisibility());

        click(R.id.takeaway_rb);
        click(R.id.new_order_pay_bill_btn);
        assertTrue(screen() instanceof UserLoginFragment);
        signIn(this);
        assertEquals("Collection", text(this, R.id.new_order_type_order));
        assertEquals("ASAP", text(this, R.id.new_order_pickup_time));

        promoCode(this, "BOGUS", "Promo code is invalid");
        assertEquals("DKK 25.00", text(this, R.id.new_order_total_sum_tv));
        promoCode(this, "WELCOME10", "Promo code accepted");
        assertEquals("-DKK 2.50", text(this, R.id.new_order_promo_code_discount_amount));
        assertEquals("DKK 25.00", text(this, R.id.new_order_subtotal_amount));
        assertEquals("DKK 22.50", text(this, R.id.new_order_total_sum_tv));

        click(R.id.new_order_pay_bill_btn);
        // The server works out the card fee (1.5 %) from the total the app sends.
        waitFor("the payment panel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("Cash") != null && find("+ DKK 0.34") != null;
            }
        });
    }

    @Test
    public void offerThenPromoAndNoGateWhenSignedIn() throws Exception {
        JsonObject offer = sServer.restaurant("1").getAsJsonArray("specialOffers").get(0).getAsJsonObject();
        offer.addProperty("offerTypeId", 2);
        offer.addProperty("discountPercent", 10);
        offer.addProperty("minimumAmount", 30);
        UserInfoBean user = NetworkService.getInstance(RuntimeEnvironment.getApplication()).loginUser(new LoginUserBean(
                "anna@example.com", "6fa90fc8cb81e49e464f9bf16d1eac30", "anna1234", "", 1)).toBlocking().first();
        user.setEmail("anna@example.com");
        ProfileUtils.saveUserByUserLogin2Response(RuntimeEnvironment.getApplication(), user, false, true);

        basket(this, "Cola");
        assertEquals(View.GONE, mActivity.findViewById(R.id.new_order_special_offer).getVisibility());
        click(R.id.menu_item_plus_btn);
        assertEquals("2x", text(this, R.id.menu_item_quantity_tv));
        assertEquals("-DKK 5.00", text(this, R.id.new_order_special_offer_amount));
        assertEquals("DKK 45.00", text(this, R.id.new_order_total_sum_tv));

        click(R.id.takeaway_rb);
        click(R.id.new_order_pay_bill_btn);
        assertEquals("Go to payment", text(this, R.id.new_order_pay_bill_btn));
        // The promo percent is taken from the total after the offer; a lower code keeps the higher.
        promoCode(this, "NYHAVN20", "Promo code accepted");
        assertEquals("-DKK 9.00", text(this, R.id.new_order_promo_code_discount_amount));
        assertEquals("DKK 36.00", text(this, R.id.new_order_total_sum_tv));
        ((TextView) mActivity.findViewById(R.id.promo_code_edit_text)).setText("WELCOME10");
        click(R.id.promo_code_submit_button);
        waitFor("the lower code to be dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mActivity.findViewById(R.id.promo_code_submit_result_linear_layout).isShown();
            }
        });
        assertEquals("NYHAVN20", text(this, R.id.new_order_promo_code_title));
        assertEquals("DKK 36.00", text(this, R.id.new_order_total_sum_tv));
    }

    /**
     * Opens the Nyhavn menu, taps + on a dish without add-ons and opens the basket (screen 5).
     */
    static void basket(final AppHost host, final String dish) throws Exception {
        host.openMenu("Jalnetro Nyhavn");
        RecyclerView menu = (RecyclerView) host.mActivity.findViewById(R.id.menu_categories_lv);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        host.waitFor(dish, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.find(dish) != null;
            }
        });
        host.click(((View) host.find(dish).getParent()).findViewById(R.id.menu_item_plus_btn));
        host.click(R.id.select_dishes_basket_price_linear_layout);
        assertTrue(host.screen() instanceof NewOrderFragment);
    }

    /**
     * Signs in as the seed user on the login screen the gate opened, and waits for the checkout.
     */
    static void signIn(final AppHost host) throws Exception {
        host.click(R.id.user_login_fragment_create_acc_tv);
        ((TextView) host.mActivity.findViewById(R.id.user_login_fragment_email_et)).setText("anna@example.com");
        ((TextView) host.mActivity.findViewById(R.id.user_login_fragment_password_et)).setText("anna1234");
        host.click(R.id.user_login_button);
        host.waitFor("the checkout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.screen() instanceof NewOrderFragment && host.screen().getView() != null
                        && "Go to payment".equals(text(host, R.id.new_order_pay_bill_btn));
            }
        });
    }

    static void promoCode(final AppHost host, String code, final String result) throws Exception {
        ((TextView) host.mActivity.findViewById(R.id.promo_code_edit_text)).setText(code);
        host.click(R.id.promo_code_submit_button);
        host.waitFor(result, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.find(result) != null;
            }
        });
    }

    static String text(AppHost host, int id) {
        TextView view = (TextView) host.mActivity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
