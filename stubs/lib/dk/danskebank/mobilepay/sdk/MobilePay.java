package dk.danskebank.mobilepay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.util.UUID;

import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

/**
 * Stand-in for the MobilePay app switch SDK (payment service, not rebuilt). It plays an installed
 * MobilePay app whose payment, once the app's result comes back, ends as cancelled
 * (RESULT_CANCELED) or failed, unless a test calls setTestApproval(true): then a RESULT_OK pays
 * the last payment asked for.
 */
public class MobilePay {

    private static final MobilePay sInstance = new MobilePay();
    private static boolean sApproved;
    private Payment mPayment;

    public static MobilePay getInstance() {
        return sInstance;
    }

    /**
     * For tests: true makes a payment returned with RESULT_OK succeed; false (the default) fails it.
     */
    public static void setTestApproval(boolean approved) {
        sApproved = approved;
    }

    public boolean isMobilePayInstalled(Context context) {
        return true;
    }

    /**
     * No MobilePay app runs here, so there is nothing to return from after a delay.
     */
    public void setReturnSeconds(int seconds) {
    }

    public Intent createPaymentIntent(Payment payment) {
        mPayment = payment;
        return new Intent("dk.danskebank.mobilepay.PAYMENT").putExtra("orderId", payment.getOrderId());
    }

    public Intent createDownloadMobilePayIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.danskebank.mobilepay"));
    }

    /**
     * A success carries the payment's order id and price, a new transaction id and as signature
     * the Base64 of "orderId;transactionId;price".
     */
    public void handleResult(int resultCode, Intent data, ResultCallback callback) {
        // Unlike the real SDK, data is never read; after a success the payment is cleared, so a
        // repeat RESULT_OK fails.
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (!sApproved || mPayment == null) {
            callback.onFailure(new FailureResult("Payment declined"));
        } else {
            String transactionId = UUID.randomUUID().toString();
            String signed = mPayment.getOrderId() + ";" + transactionId + ";" + mPayment.getProductPrice();
            callback.onSuccess(new SuccessResult(Base64.encodeToString(signed.getBytes(), Base64.NO_WRAP),
                    mPayment.getOrderId(), transactionId, mPayment.getProductPrice()));
            mPayment = null;
        }
    }
}
