package com.jalnetro.jalnetro;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.braintreepayments.api.BraintreeFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Card payments: the saved card with its CVV (and 3-D Secure), and the credit card screen.
 */
public class CardTest extends AppHost {

    private void enterCvv(String cvv) {
        ((EditText) mActivity.findViewById(R.id.cvv_num_et1)).setText(cvv);
        click(R.id.cvv_num_continue_btn);
    }

    @Test
    public void savedCardPaysAfterThreeDSecure() throws Exception {
        PaymentTest.signIn();
        PaymentTest.checkout(this, "Jalnetro Frederiksberg", "Green tea");
        PaymentTest.tap(find("Visa"));
        waitFor("the CVV screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof CvvNumberFragment && find("1111") != null;
            }
        });
        enterCvv("12");
        assertEquals("Please enter the 3-digit CVV code", ShadowToast.getTextOfLatestToast());
        enterCvv("123");
        waitFor("the declined card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Card declined".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNotNull(find("1111"));
        BraintreeFragment.setTestApproval(true);
        enterCvv("123");
        waitFor("the thank-you screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof ThankYouForOrderFragment;
            }
        });
        assertEquals(2, sServer.orders().size());
        assertEquals("visa", PaymentTest.lastOrder().get("paymentSubType").getAsString());
    }

    @Test
    public void cardScreenRemovesAndAddsTheCard() throws Exception {
        PaymentTest.signIn();
        PaymentTest.checkout(this, "Jalnetro Nyhavn", "Cola");
        PaymentTest.tap(find("MasterCard"));
        PaymentTest.shown(this, "************1111");
        click(R.id.add_credit_card_remove_tv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the card removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.add_credit_card_saved_card_ll).getVisibility() == View.GONE;
            }
        });
        assertNull(sServer.user("anna@example.com").get("card"));
        ((EditText) mActivity.findViewById(R.id.add_credit_card_number_et)).setText("5555 5555 5555 4444");
        ((EditText) mActivity.findViewById(R.id.add_credit_card_expiration_date_et)).setText("12/30");
        ((EditText) mActivity.findViewById(R.id.add_credit_card_cvv_et)).setText("123");
        click(R.id.add_credit_card_save_btn);
        waitFor("the declined card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Card declined".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        BraintreeFragment.setTestApproval(true);
        ((EditText) mActivity.findViewById(R.id.add_credit_card_number_et)).setText("3782 822463 10005");
        click(R.id.add_credit_card_save_btn);
        waitFor("the refused card type", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The card was declined or its type is not accepted".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) mActivity.findViewById(R.id.add_credit_card_number_et)).setText("5555 5555 5555 4444");
        click(R.id.add_credit_card_save_btn);
        waitFor("the CVV screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof CvvNumberFragment && find("4444") != null;
            }
        });
        assertEquals("master-card", sServer.user("anna@example.com").getAsJsonObject("card").get("cardType").getAsString());
    }
}
