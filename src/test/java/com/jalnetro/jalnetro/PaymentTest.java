package com.jalnetro.jalnetro;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.beans.GuestUserBean;
import com.jalnetro.jalnetro.beans.LoginUserBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import dk.danskebank.mobilepay.sdk.MobilePay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment panel inside the order screen, cash and MobilePay orders, and the thank-you screen.
 * Its static steps (sign in, check out a dish, tap a row) serve CardTest too.
 */
public class PaymentTest extends AppHost {

    /**
     * Signs the seed user in as the login screen does: User/Login, then the app's profile save.
     */
    static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoBean user = NetworkService.getInstance(app).loginUser(new LoginUserBean("anna@example.com",
                "6fa90fc8cb81e49e464f9bf16d1eac30", "anna1234", "", 1)).toBlocking().first();
        user.setEmail("anna@example.com");
        ProfileUtils.saveUserByUserLogin2Response(app, user, false, false);
    }

    /**
     * Opens the restaurant's menu, adds one of the dish (one without add-ons), opens the basket,
     * picks collection and goes to payment; returns when the panel shows its methods.
     */
    static void checkout(AppHost host, String restaurant, String dish) throws Exception {
        host.openMenu(restaurant);
        RecyclerView menu = host.mActivity.findViewById(R.id.menu_categories_lv);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        shown(host, dish);
        host.click(((View) host.find(dish).getParent()).findViewById(R.id.menu_item_plus_btn));
        host.click(R.id.select_dishes_basket_price_linear_layout);
        host.click(host.find("Collection"));
        host.click(host.find("Continue"));
        shown(host, "Go to payment");
        host.click(host.find("Go to payment"));
        shown(host, "Cash");
    }

    static void shown(final AppHost host, final String text) throws Exception {
        host.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.find(text) != null;
            }
        });
    }

    /**
     * Taps the list row holding the view, as a finger does (the panel's rows take touches, not
     * clicks).
     */
    static void tap(View row) {
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View list = (View) row.getParent();
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private void payCash() throws Exception {
        tap(find("Cash"));
        waitFor("the thank-you screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof ThankYouForOrderFragment;
            }
        });
    }

    static JsonObject lastOrder() {
        return sServer.orders().get(sServer.orders().size() - 1).getAsJsonObject();
    }

    @Test
    public void cashOrderOpensThankYou() throws Exception {
        signIn();
        checkout(this, "Jalnetro Nyhavn", "Cola");
        assertNotNull(find("+ DKK 0.38"));
        assertNotNull(find("+ DKK 1.19"));
        payCash();
        assertEquals(2, sServer.orders().size());
        assertEquals("cash", lastOrder().get("paymentSubType").getAsString());
        assertEquals(25, lastOrder().get("totalAmount").getAsDouble(), 0);
        assertTrue(IWaiterApplication.getInstance().getOrderedMenu().isEmpty());
    }

    @Test
    public void refusedOrderStaysOnThePanelUntilCancel() throws Exception {
        signIn();
        checkout(this, "Jalnetro Nyhavn", "Cola");
        sServer.restaurant("1").addProperty("canCashPayment", false);
        tap(find("Cash"));
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Payment failed: The restaurant does not take this payment method".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, sServer.orders().size());
        assertFalse(IWaiterApplication.getInstance().getOrderedMenu().isEmpty());
        click(find("Cancel"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(find("Cash"));
        assertNotNull(find("Go to payment"));
    }

    /**
     * Comes back from MobilePay, once the order sent before it opened has reached the server.
     */
    private void payInMobilePay(final int orders, int resultCode) throws Exception {
        waitFor("the order sent before MobilePay", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sServer.orders().size() == orders;
            }
        });
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivity(), resultCode, null);
    }

    @Test
    public void mobilePayEndsUnpaidThenPaysOnce() throws Exception {
        signIn();
        checkout(this, "Jalnetro Nyhavn", "Cola");
        tap(find("MobilePay"));
        payInMobilePay(2, Activity.RESULT_OK);
        assertEquals("Payment failed: Payment declined", ShadowToast.getTextOfLatestToast());
        assertNotNull(find("MobilePay"));
        tap(find("MobilePay"));
        payInMobilePay(3, Activity.RESULT_CANCELED);
        MobilePay.setTestApproval(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        payInMobilePay(4, Activity.RESULT_OK);
        waitFor("the thank-you screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof ThankYouForOrderFragment;
            }
        });
        int paid = 0;
        for (JsonElement order : sServer.orders()) {
            paid += order.getAsJsonObject().get("paymentType").getAsInt() == 2 && !order.getAsJsonObject().get("pending").getAsBoolean() ? 1 : 0;
        }
        assertEquals(1, paid);
    }

    @Test
    public void thankYouShowsMyOrders() throws Exception {
        signIn();
        checkout(this, "Jalnetro Nyhavn", "Cola");
        payCash();
        click(find("Show my orders"));
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(screen() instanceof MyOrdersFragment);
    }

    @Test
    public void guestsOkEndsTheGuestVisit() throws Exception {
        // A guest, as the login screen's guest link and then the contact screen make one.
        Application app = RuntimeEnvironment.getApplication();
        IWaiterApplication.getInstance().setGuestWantsMakeOrder(true);
        ProfileUtils.saveGuestUser(app, NetworkService.getInstance(app).createGuestUserBean(new GuestUserBean("bo@example.com",
                "Bo", "Berg", "+45 11 22 33 44", "", "", "", true, "1")).toBlocking().first());
        checkout(this, "Jalnetro Nyhavn", "Cola");
        payCash();
        assertEquals("OK", ((TextView) mActivity.findViewById(R.id.thank_you_for_order_show_my_orders)).getText().toString());
        click(R.id.thank_you_for_order_show_my_orders);
        assertTrue(screen() instanceof SelectDishesFragment);
        assertEquals("", ProfileUtils.getProfileIWaiterToken(app));
        assertFalse(IWaiterApplication.getInstance().isGuestWantsMakeOrder());
    }

    @Test
    public void thankYouReturnsToTheMenuByItself() throws Exception {
        signIn();
        checkout(this, "Jalnetro Nyhavn", "Cola");
        payCash();
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertTrue(screen() instanceof ThankYouForOrderFragment);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen() instanceof SelectDishesFragment);
        assertEquals("0b6c1f4e-anna", ProfileUtils.getProfileIWaiterToken(mActivity));
    }
}
