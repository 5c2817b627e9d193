package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Braintree's BraintreeFragment (payment service, not rebuilt): one per activity,
 * holding one listener of each kind, to which Card, ThreeDSecure and PayPal answer on the main
 * thread. Nothing is approved unless a test calls setTestApproval(true).
 */
public class BraintreeFragment {

    private static final Map<Activity, BraintreeFragment> sFragments = new WeakHashMap<>();
    static boolean sApproved;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PaymentMethodNonceCreatedListener mNonceListener;
    private BraintreeErrorListener mErrorListener;
    private BraintreeCancelListener mCancelListener;

    /**
     * For tests: true makes tokenizing, 3-D Secure and PayPal approve; false (the default) declines.
     */
    public static void setTestApproval(boolean approved) {
        sApproved = approved;
    }

    /**
     * Only an empty token is refused here. Braintree also throws for a token it cannot parse.
     */
    public static BraintreeFragment newInstance(Activity activity, String clientToken) throws InvalidArgumentException {
        if (TextUtils.isEmpty(clientToken)) {
            throw new InvalidArgumentException("Braintree client token is empty");
        }
        // Kept in a weak map per activity, not added to its fragment manager as Braintree's
        // fragment is.
        BraintreeFragment fragment = sFragments.get(activity);
        if (fragment == null) {
            fragment = new BraintreeFragment();
            sFragments.put(activity, fragment);
        }
        return fragment;
    }

    /**
     * The listener takes the place of the one of its kind(s) added before.
     */
    public void addListener(Object listener) {
        if (listener instanceof PaymentMethodNonceCreatedListener) {
            mNonceListener = (PaymentMethodNonceCreatedListener) listener;
        }
        if (listener instanceof BraintreeErrorListener) {
            mErrorListener = (BraintreeErrorListener) listener;
        }
        if (listener instanceof BraintreeCancelListener) {
            mCancelListener = (BraintreeCancelListener) listener;
        }
    }

    public void removeListener(Object listener) {
        if (mNonceListener == listener) {
            mNonceListener = null;
        }
        if (mErrorListener == listener) {
            mErrorListener = null;
        }
        if (mCancelListener == listener) {
            mCancelListener = null;
        }
    }

    /**
     * Hands the nonce to the nonce listener if approved, else the error (or, with a null error,
     * a cancel) to the error or cancel listener.
     */
    void answer(final PaymentMethodNonce nonce, final String error, final int requestCode) {
        final boolean approved = sApproved;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (approved && mNonceListener != null) {
                    mNonceListener.onPaymentMethodNonceCreated(nonce);
                } else if (!approved && error != null && mErrorListener != null) {
                    mErrorListener.onError(new Exception(error));
                } else if (!approved && error == null && mCancelListener != null) {
                    mCancelListener.onCancel(requestCode);
                }
            }
        });
    }
}
