/*
 * Collects a three-digit CVV for the stored card and turns it into a placed order. Continue
 * (button or the keyboard's Done action) checks the CVV, fetches a Braintree client token from the
 * backend, builds a BraintreeFragment with this class as nonce and error listener, and tokenizes a
 * card holding only the CVV. The resulting nonce goes into a CreditCardOrder sent through
 * NetworkService.createOrder. If the server answers with error code 4010, a second
 * BraintreeFragment runs 3D Secure verification and the order is resent with the verified nonce.
 * The clientToken and mCvv saved in the first pass are reused by that second pass.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.CreateOrderBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.CreditCardOrder;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CvvNumberFragment extends BaseFragment implements OnBackButtonPressedListener,
        PaymentMethodNonceCreatedListener, BraintreeErrorListener{

    private static final String TAG = "CvvNumberFragment";
    private EditText mCvvNumEt;
    private TextView mContinueBtn;

    //Error codes
    private final static int OYPayment3DSRequired = 4010;

    /**
     * Saved when the token arrives so the 3D Secure pass in onOrderWasCreated can build its own
     * BraintreeFragment with the same token.
     */
    private String clientToken;
    /**
     * Set in setBraintreeFragment; null before the first token arrives, after a rejected token and
     * after removeBraintreeListeners.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * Held so removeBraintreeListeners can detach it together with this fragment's own listener.
     */
    private PaymentMethodNonceCreatedListener mThreeDSecureListener;
    /**
     * The CVV the user continued with. The field is cleared on pause, e.g. while the 3D Secure
     * screen is open, so the orders read this copy.
     */
    private String mCvv;


    public CvvNumberFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without the restaurant this screen can't work, so the activity is recreated and no view
        // is returned; the view fields then stay null, which the null checks in onResume and
        // onPause rely on.
        if(getApplication().getRestaurantBean() == null && isAdded()){
            getMainActivity().recreate();
            sendCrashliticLog("CvvNumberFragment RESTAURANT BEEN WAS NULL");
            return null;
        }

        sendCrashliticLog("CvvNumberFragment onCreateView called");
        subscriptions = new CompositeSubscription();
        View rootView = inflater.inflate(R.layout.cvv_code_fragment_layout, container, false);

        TextView cardNumber = (TextView) rootView.findViewById(R.id.cvv_card_number);
        String cardNumberFromPrefs = ProfileUtils.getProfileIWaiterCCNumber(getActivity());
        if (!Util.isEmptyProfileString(cardNumberFromPrefs)) {
            // Only the last four characters are shown, e.g. a stored 1234567812345678 gives "****
            // **** **** 5678"; the substring needs at least four characters.
            cardNumber.setText("**** **** **** " +
                    cardNumberFromPrefs.substring(
                            cardNumberFromPrefs.length() - 4, cardNumberFromPrefs.length()));
        } else {
            cardNumber.setText(getString(R.string.cvv_cant_get_card));
            IWLogs.e(TAG, "Can't get the card number");
        }

        mContinueBtn = (Button) rootView.findViewById(R.id.cvv_num_continue_btn);
        mCvvNumEt = (EditText) rootView.findViewById(R.id.cvv_num_et1);
        mCvvNumEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action continues; returning false for any other action leaves it
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onContinueClicked();
                    handled = true;
                }
                return handled;
            }
        });
        mCvvNumEt.setTypeface(Typeface.MONOSPACE);
        // Must run after mContinueBtn is assigned, because it also sets that button's font.
        seTypeFace(rootView);

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClicked();
            }
        });

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Card payment");
        
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The CVV is cleared on every resume and pause so it never stays in the field after the
        // screen leaves the foreground. The field is null when onCreateView took the recreate
        // branch.
        if (mCvvNumEt != null) {
            mCvvNumEt.setText("");
            mCvvNumEt.requestFocus();
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCvvNumEt != null) {
            mCvvNumEt.getText().clear();
            Util.hideKeyboard(getActivity(), mCvvNumEt);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("CvvNumberFragment onDestroyView called");
    }

    private void onContinueClicked() {

        Util.hideKeyboard(getActivity(), mCvvNumEt);
        PaymentMethod paymentMethod = getApplication().getMethod();
        // The CVV is copied before validation because the later asynchronous steps run after
        // onPause may already have cleared the field.
        mCvv = mCvvNumEt.getText().toString();

        // A wrong length is reported before a missing payment method, e.g. "12" with no method
        // shows the CVV message, and only "123" with no method shows the card-type error.
        if (getCvv().length() == 3 && paymentMethod != null) {
            getBraintreeClientToken();
        } else if (getCvv().length() != 3) {
            Toast.makeText(getActivity(), getString(R.string.cvv_enter_cvv), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.add_credit_card_screen_cc_type_error_message), Toast.LENGTH_LONG).show();
        }
    }

    private void tokenize() {
        // The builder carries only the CVV and skips client-side validation; the result comes back
        // through onPaymentMethodNonceCreated or onError, registered in setBraintreeFragment.
        Card.tokenize(braintreeFragment, new CardBuilder()
                .cvv(getCvv())
                .validate(false)
        );
    }

    public static CvvNumberFragment newInstance() {
        CvvNumberFragment f = new CvvNumberFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    /**
     * Sets fonts on the shown texts and on mContinueBtn, so it needs the button already found in
     * onCreateView.
     */
    private void seTypeFace (View v) {

        TextView typeInTv = (TextView) v.findViewById(R.id.cvv_type_in_text);
        Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        typeInTv.setTypeface(mDaxCompactRegular);

        TextView cardNumberTv = (TextView) v.findViewById(R.id.cvv_card_number);
        cardNumberTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mContinueBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        TextView mBackOfTheCardTv = (TextView) v.findViewById(R.id.cvv_back_of_the_card);
        mBackOfTheCardTv.setTypeface(mDaxCompactRegular);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the Braintree listeners so no nonce or error callback reaches this fragment
        // after it is destroyed.
        removeBraintreeListeners();
    }

    @Override public void onBackButtonPressed() {
        IWLogs.e(TAG, "onBackButtonPressed()");
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    /**
     * Handles the three server outcomes: success leads to the thank-you screen, error code 4010
     * starts 3D Secure, and anything else shows the server's error text.
     */
    private void onOrderWasCreated(CreateOrderBean createOrderBean){
        if(createOrderBean.getResult()){

            if(isAdded()){
                getMainActivity().hideProgressBar();
            }

            // Tracked before orderWasCreatedClearData, because the event reads the ordered menu
            // and totals that the clear step resets.
            MixpanelHelper.getInstance(getActivity()).trackConfirmOrderEvent(
                    getApplication().getOrderedMenu().size(),
                    getApplication().getTotalOrderSum(),
                    getApplication().isMyOrdersDishesSelected(),
                    getApplication().isWantDelivery()?"Delivery":"Takeaway",
                    getApplication().isUserPressAssapButton()?"ASAP":"Scheduled",
                    "CC", getApplication().getRestaurantBean());

            OrderUtils.orderWasCreatedClearData(getApplication());
            getMainActivity().setCountDownEnabled(true);
            getMainActivity().selectFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);

        }else if (createOrderBean.getErrorCode() != null && createOrderBean.getErrorCode() == OYPayment3DSRequired){
            // The 3D Secure nonce comes from the server response; once verified, the new nonce
            // resends the order with is3ds true, so it goes through onOrderWasCreated again.
            try {
                BraintreeFragment fragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
                fragment.addListener(mThreeDSecureListener =
                        new PaymentMethodNonceCreatedListener() {
                            @Override
                            public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                                sendNewOrderRequest(paymentMethodNonce.getNonce(), true);
                            }
                        }
                );

                // The amount verified is the order total with fees plus the payment method's own
                // fee, formatted by Util.priceToString.
                ThreeDSecure.performVerification(fragment, createOrderBean.getNonceFor3Ds(),
                        Util.priceToString(getApplication().getTotalOrderSumWithFees()
                                + getApplication().getMethod().getFee()));
            } catch (InvalidArgumentException e) {
                // A rejected client token stops the 3D Secure pass; the progress bar is hidden and
                // the exception text is shown.
                if (isAdded()) {
                    getMainActivity().hideProgressBar();
                }
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }else {
            // Covers a false result with any other error code or none; the message is the
            // localized prefix followed by the server's error.
            if(isAdded()){
                getMainActivity().hideProgressBar();
            }
            Toast.makeText(getActivity(), getString(R.string.cvv_error_msg_prefix) + ": " + createOrderBean.getError(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Nonce from the first, CVV-only tokenization; it is sent without the 3D Secure flag.
     */
    @Override public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        sendNewOrderRequest(paymentMethodNonce.getNonce(), false);
    }

    /**
     * Shows the progress bar, which stays until onOrderWasCreated or an error hides it.
     */
    private void sendNewOrderRequest(String paymentMethodNonce, boolean is3ds) {
        if(isAdded()){
            getMainActivity().showProgressBar();
        }

        // The order carries the saved CVV, the application's stored payment method token, the
        // nonce and the 3D Secure flag.
        NewOrderBean newOrderBean = OrderUtils
                .createNewOrderBean(getActivity(),
                        new CreditCardOrder(getCvv(), getApplication().getPaymentMethodToken(),
                                paymentMethodNonce, is3ds), getApplication(), getApplication().getMethod(), null);

        // The request runs on the IO scheduler and results arrive on the main thread; the
        // subscription goes into subscriptions, which onCreateView created.
        subscriptions.add(NetworkService.getInstance(getContext())
                .createOrder(newOrderBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreateOrderBean>() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                        if(isAdded()){
                            getMainActivity().hideProgressBar();
                        }

                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onNext(CreateOrderBean createOrderBean) {
                        onOrderWasCreated(createOrderBean);
                    }
                }));
    }

    /**
     * Braintree errors from tokenization or verification; the progress bar and toast are skipped
     * when the fragment is no longer attached.
     */
    @Override
    public void onError(Exception error) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private String getCvv() {
        return mCvv;
    }

    private int getRestaurantId() {
        // Falls back to the family_id string resource, parsed as an int, when there is no
        // application object.
        return (getApplication() != null) ? (int) getApplication().getRestaurantBean().getId() :
                Integer.parseInt(getString(R.string.family_id));
    }

    private void getBraintreeClientToken() {
        // The progress bar shown here stays up across the token fetch, tokenization and order
        // request until a result or an error hides it.
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getApplication())
                .getBraintreeClientToken(getRestaurantId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BraintreeClientToken>() {
                    @Override public void onCompleted() { }

                    @Override public void onError(Throwable e) {
                        getMainActivity().hideProgressBar();
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onNext(BraintreeClientToken braintreeClientToken) {
                        onClientTokenReceived(braintreeClientToken.getClientToken());
                    }
                }));
    }

    private void onClientTokenReceived(String clientToken) {
        this.clientToken = clientToken;
        // setBraintreeFragment leaves braintreeFragment null when the token is rejected, so the
        // check stops tokenization in that case.
        setBraintreeFragment(clientToken);
        if (braintreeFragment != null) {
            tokenize();
        }
    }

    /**
     * If the token is rejected, braintreeFragment is cleared, so nothing is tokenized, and the
     * error is shown.
     */
    private void setBraintreeFragment(String clientToken) {
        try {
            this.braintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            braintreeFragment.addListener(this);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            removeBraintreeListeners();
            getMainActivity().hideProgressBar();
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears braintreeFragment after detaching both listeners, so a second call does nothing.
     */
    private void removeBraintreeListeners() {
        if (this.braintreeFragment != null) {
            this.braintreeFragment.removeListener(this);
            this.braintreeFragment.removeListener(mThreeDSecureListener);
            this.braintreeFragment = null;
        }
    }
}
