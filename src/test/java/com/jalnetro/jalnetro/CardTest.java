/*
 * Drives card payments through AppHost's user steps against the local order server. Braintree's
 * test approval is off at the start of each test, so the first card attempt in each test is
 * declined. Each test then turns approval on with BraintreeFragment.setTestApproval(true) so the
 * next attempt goes through, and checks what the server stored.
 */
package com.jalnetro.jalnetro;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braintreepayments.api.BraintreeFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Card payments: the saved card with its CVV (and 3-D Secure), and the credit card screen.
 */
public class CardTest extends AppHost {

    /**
     * Types the CVV and taps continue. The tap idles the main looper once, so a check the app
     * makes by itself shows at once, but a server reply must be waited for.
     */
    private void enterCvv(String cvv) {
        type(R.id.cvv_num_et1, cvv);
        click(R.id.cvv_num_continue_btn);
    }

    @Test
    public void savedCardPaysAfterThreeDSecure() throws Exception {
        signInDirectly();
        checkout("Jalnetro Frederiksberg", "Green tea");
        tap(find("Visa"));
        until(CvvNumberFragment.class, "1111");
        enterCvv("12");
        // A two-digit CVV is refused without any wait, so the toast is read directly rather than
        // through waitForToast.
        assertEquals("Please enter the 3-digit CVV code", ShadowToast.getTextOfLatestToast());
        enterCvv("123");
        waitForToast("Card declined");
        // After the decline, the CVV screen for the card ending 1111 is still shown.
        assertNotNull(find("1111"));
        BraintreeFragment.setTestApproval(true);
        enterCvv("123");
        // The app is left and taken up again while the payment goes on, as the 3-D Secure screen
        // does: the CVV field is cleared, and the CVV typed is still the one sent.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the activity stands in for leaving the app for the 3-D Secure
        // screen during the payment.
        instrumentation.callActivityOnPause(mActivity);
        instrumentation.callActivityOnResume(mActivity);
        until(ThankYouForOrderFragment.class);
        assertEquals(2, sServer.orders().size());
        assertEquals("visa", lastOrder().get("paymentSubType").getAsString());
    }

    @Test
    public void cardScreenRemovesAndAddsTheCard() throws Exception {
        signInDirectly();
        checkout("Jalnetro Nyhavn", "Cola");
        tap(find("MasterCard"));
        shows("************1111");
        click(R.id.add_credit_card_remove_tv);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the card removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.add_credit_card_saved_card_ll).getVisibility() == View.GONE;
            }
        });
        // The removal is stored on the server, not just hidden on screen.
        assertNull(sServer.user("anna@example.com").get("card"));
        type(R.id.add_credit_card_number_et, "5555 5555 5555 4444");
        type(R.id.add_credit_card_expiration_date_et, "12/30");
        type(R.id.add_credit_card_cvv_et, "123");
        click(R.id.add_credit_card_save_btn);
        waitForToast("Card declined");
        BraintreeFragment.setTestApproval(true);
        // With approval on, this number is still refused because of its card type.
        type(R.id.add_credit_card_number_et, "3782 822463 10005");
        click(R.id.add_credit_card_save_btn);
        waitForToast("The card was declined or its type is not accepted");
        type(R.id.add_credit_card_number_et, "5555 5555 5555 4444");
        click(R.id.add_credit_card_save_btn);
        // The accepted card leads to the CVV screen, which shows the new card's last four digits.
        until(CvvNumberFragment.class, "4444");
        assertEquals("master-card", sServer.user("anna@example.com").getAsJsonObject("card").get("cardType").getAsString());
    }
}
