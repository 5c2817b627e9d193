/*
 * Takes a signed-in user or guest to the payment panel, pays by cash or MobilePay, then checks the
 * orders stored on the server and the app's basket. Each attempt to pay posts its own order, so
 * the server's count rises by one per try from the one order there before paying. payInMobilePay
 * waits on that count before handing back MobilePay's result. The main looper is advanced by hand
 * to drive the thank-you screen's 20 s return.
 */
package com.jalnetro.jalnetro;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import com.google.gson.JsonElement;
import com.jalnetro.jalnetro.beans.GuestUserBean;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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
 */
public class PaymentTest extends AppHost {

    @Test
    public void cashOrderOpensThankYou() throws Exception {
        signInDirectly();
        checkout("Jalnetro Nyhavn", "Cola");
        // The card fee on the DKK 25.00 Cola order: 1.5 % gives 0.375, shown as 0.38.
        assertNotNull(find("+ DKK 0.38"));
        assertNotNull(find("+ DKK 1.19"));
        payCash();
        // The cash payment adds the second order, and the basket is emptied once it is placed.
        assertEquals(2, sServer.orders().size());
        assertEquals("cash", lastOrder().get("paymentSubType").getAsString());
        assertEquals(25, lastOrder().get("totalAmount").getAsDouble(), 0);
        assertTrue(IWaiterApplication.getInstance().getOrderedMenu().isEmpty());
        // The thank-you screen goes back to the menu by itself after 20 s, the user still signed in.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertTrue(screen() instanceof ThankYouForOrderFragment);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen() instanceof SelectDishesFragment);
        assertEquals("0b6c1f4e-anna", ProfileUtils.getProfileIWaiterToken(mActivity));
    }

    @Test
    public void refusedOrderStaysOnThePanelUntilCancel() throws Exception {
        signInDirectly();
        checkout("Jalnetro Nyhavn", "Cola");
        // Cash is switched off only after the panel offers it, so the server refuses. No order is
        // added and the basket stays full.
        sServer.restaurant("1").addProperty("canCashPayment", false);
        tap(find("Cash"));
        waitForToast("Payment failed: The restaurant does not take this payment method");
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
        // The app posts the order before MobilePay opens. Waiting for the count keeps the result
        // from arriving before the server holds that order.
        waitFor("the order sent before MobilePay", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sServer.orders().size() == orders;
            }
        });
        // Delivers the result to the activity as if from the last activity it started, with no
        // data intent.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivity(), resultCode, null);
    }

    @Test
    public void mobilePayEndsUnpaidThenPaysOnce() throws Exception {
        signInDirectly();
        checkout("Jalnetro Nyhavn", "Cola");
        tap(find("MobilePay"));
        // Before approval is switched on, even RESULT_OK ends declined and the panel offers
        // MobilePay again.
        payInMobilePay(2, Activity.RESULT_OK);
        assertEquals("Payment failed: Payment declined", ShadowToast.getTextOfLatestToast());
        assertNotNull(find("MobilePay"));
        tap(find("MobilePay"));
        payInMobilePay(3, Activity.RESULT_CANCELED);
        // After the cancel, approval is turned on and the dialog's positive button retries,
        // posting a fourth order.
        MobilePay.setTestApproval(true);
        press(DialogInterface.BUTTON_POSITIVE);
        payInMobilePay(4, Activity.RESULT_OK);
        until(ThankYouForOrderFragment.class);
        int paid = 0;
        // Counts orders of payment type 2 that are no longer pending; exactly one of the three
        // tries must end paid.
        for (JsonElement order : sServer.orders()) {
            paid += order.getAsJsonObject().get("paymentType").getAsInt() == 2 && !order.getAsJsonObject().get("pending").getAsBoolean() ? 1 : 0;
        }
        assertEquals(1, paid);
    }

    @Test
    public void thankYouShowsMyOrders() throws Exception {
        signInDirectly();
        checkout("Jalnetro Nyhavn", "Cola");
        payCash();
        click(find("Show my orders"));
        // Waiting past 20 s checks that My orders stays shown instead of the automatic return to
        // the menu.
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
        checkout("Jalnetro Nyhavn", "Cola");
        payCash();
        // For a guest the button reads OK and signs out: the saved token becomes empty and the
        // guest flag is cleared.
        assertEquals("OK", text(R.id.thank_you_for_order_show_my_orders));
        click(R.id.thank_you_for_order_show_my_orders);
        assertTrue(screen() instanceof SelectDishesFragment);
        assertEquals("", ProfileUtils.getProfileIWaiterToken(app));
        assertFalse(IWaiterApplication.getInstance().isGuestWantsMakeOrder());
    }
}
