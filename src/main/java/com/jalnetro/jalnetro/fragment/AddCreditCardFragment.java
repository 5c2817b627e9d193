/*
 * Lets the user see and remove the card the server holds, and add a new one. On open it fetches
 * the saved card; removal goes through a yes/no dialog to removeCreditCard. Saving runs a chain:
 * getBraintreeClientToken asks the server for a client token, tokenize hands the form to a new
 * BraintreeFragment, onPaymentMethodNonceCreated sends the resulting nonce to the server, and
 * onCreditCardSaved stores the masked number and token before switching screen. Every request goes
 * into the shared subscriptions set, and any failure ends in onRequestFailed, which hides the
 * progress bar and shows a toast.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.CreditCardBean;
import com.jalnetro.jalnetro.beans.RemoveCreditCardBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import java.util.HashMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows the user's saved card with a remove action, and a card form. A new card is turned into a
 * Braintree nonce and saved on the server; the screen then goes on to the next screen id that
 * MainActivity recorded (10 when the card is for the payment in progress).
 */
public class AddCreditCardFragment extends BaseFragment implements OnBackButtonPressedListener,
        PaymentMethodNonceCreatedListener, BraintreeErrorListener {

    /**
     * Prefix of the crash log lines written in onCreateView.
     */
    private static final String TAG = "AddCreditCardFragment";

    /**
     * The saved-card row, shown or hidden by showSavedCard.
     */
    private View mSavedCardLl;
    private TextView mSavedCardTv;
    private EditText mCardNumberEt;
    private EditText mExpirationDateEt;
    private EditText mCvvEt;
    /**
     * Set only once a client token has arrived and a save is under way; it is null before that and
     * again after onDestroy.
     */
    private BraintreeFragment mBraintreeFragment;

    public AddCreditCardFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are an empty Bundle, because the screen takes its restaurant and navigation
     * ids from the application instead.
     */
    public static AddCreditCardFragment newInstance() {
        AddCreditCardFragment f = new AddCreditCardFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The client token is asked for the current restaurant, so without one the activity is
        // rebuilt and no view is returned.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL");
            return null;
        }

        sendCrashliticLog(TAG + " onCreateView called");
        // A fresh set for this view; every request made below is added to it.
        subscriptions = new CompositeSubscription();
        View v = inflater.inflate(R.layout.add_credit_card_fragment_layout, container, false);

        mSavedCardLl = v.findViewById(R.id.add_credit_card_saved_card_ll);
        mSavedCardTv = (TextView) v.findViewById(R.id.add_credit_card_saved_card_tv);
        mCardNumberEt = (EditText) v.findViewById(R.id.add_credit_card_number_et);
        mExpirationDateEt = (EditText) v.findViewById(R.id.add_credit_card_expiration_date_et);
        mCvvEt = (EditText) v.findViewById(R.id.add_credit_card_cvv_et);

        // Removal is offered only through the confirmation dialog, never on the first tap.
        v.findViewById(R.id.add_credit_card_remove_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveCardDialog();
            }
        });
        // Saving starts by fetching the client token, so nothing is sent to Braintree until the
        // server has answered.
        v.findViewById(R.id.add_credit_card_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBraintreeClientToken();
            }
        });

        // Starts the saved-card fetch at once, with the progress bar up until it answers.
        getCreditCard();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Add credit card");
        return v;
    }

    /**
     * The listener is dropped here so Braintree callbacks do not reach a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBraintreeFragment != null) {
            mBraintreeFragment.removeListener(this);
            mBraintreeFragment = null;
        }
    }

    @Override
    public void onBackButtonPressed() {
        // The payment panel (15) lives inside the order overview, so, as from the CVV screen, back
        // returns to the overview (5).
        int previousFragmentId = getApplication().getPreviousFragmentId();
        // For example, coming from the payment panel (15) goes to 5; coming from any other id,
        // back returns to that id.
        getMainActivity().selectFragment(previousFragmentId == FragmentOptions.ID_SELECT_PAYMENT_METHOD ? FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT : previousFragmentId);
    }

    private void getCreditCard() {
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getContext()).getCreditCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
                    @Override public void onCompleted() { }

                    // A failed fetch leaves the row as it is and shows the error text.
                    @Override public void onError(Throwable e) {
                        onRequestFailed(e.getLocalizedMessage());
                    }

                    @Override public void onNext(CreditCardBean creditCardBean) {
                        getMainActivity().hideProgressBar();
                        // Called with the reply's masked number even when the server holds no
                        // card; showSavedCard decides whether the row is shown.
                        showSavedCard(creditCardBean.getMaskedNumber());
                    }
                }));
    }

    /**
     * The saved card row is shown only while the server holds a card.
     */
    private void showSavedCard(String maskedNumber) {
        mSavedCardLl.setVisibility(Util.isEmptyProfileString(maskedNumber) ? View.GONE : View.VISIBLE);
        mSavedCardTv.setText(maskedNumber);
    }

    private void showRemoveCardDialog() {
        Util.showDialogForRemoveCard(getString(R.string.add_credit_card_remove_title),
                getString(R.string.add_credit_card_remove_message), getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeCreditCard();
                    }
                }, getString(R.string.dialog_btn_yes_cap), null, getString(R.string.dialog_btn_no_cap));
    }

    private void removeCreditCard() {
        // The progress bar stays up until the reply arrives, whatever its result.
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getContext()).removeCreditCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RemoveCreditCardBean>() {
                    @Override public void onCompleted() { }

                    @Override public void onError(Throwable e) {
                        onRequestFailed(e.getLocalizedMessage());
                    }

                    @Override public void onNext(RemoveCreditCardBean removeCreditCardBean) {
                        // A reply with result false keeps the row as it is and shows the server's
                        // error instead.
                        if (removeCreditCardBean.getResult()) {
                            getMainActivity().hideProgressBar();
                            // The stored number is the one the CVV screen shows, so it goes too.
                            ProfileUtils.saveCreditCardToPreferences(getActivity(), null);
                            showSavedCard(null);
                        } else {
                            onRequestFailed(removeCreditCardBean.getError());
                        }
                    }
                }));
    }

    private void getBraintreeClientToken() {
        Util.hideKeyboard(getActivity(), mCvvEt);
        // Shown here and kept up through tokenizing and the server save; only onCreditCardSaved or
        // onRequestFailed hides it.
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getContext())
                .getBraintreeClientToken((int) getApplication().getRestaurantBean().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BraintreeClientToken>() {
                    @Override public void onCompleted() { }

                    @Override public void onError(Throwable e) {
                        onRequestFailed(e.getLocalizedMessage());
                    }

                    @Override public void onNext(BraintreeClientToken braintreeClientToken) {
                        tokenize(braintreeClientToken.getClientToken());
                    }
                }));
    }

    /**
     * The card data goes to Braintree only; the nonce arrives in onPaymentMethodNonceCreated, a
     * failure in onError.
     */
    private void tokenize(String clientToken) {
        try {
            // A new BraintreeFragment is made on each save, bound to the activity and to the
            // client token just fetched; newInstance throws InvalidArgumentException when it
            // rejects the token.
            mBraintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            // The listener must be added before Card.tokenize, or the nonce or error callback
            // would reach nothing.
            mBraintreeFragment.addListener(this);
            // The fields are passed as typed, with no checks here; Braintree reports a bad card
            // through onError.
            Card.tokenize(mBraintreeFragment, new CardBuilder()
                    .cardNumber(mCardNumberEt.getText().toString())
                    .expirationDate(mExpirationDateEt.getText().toString())
                    .cvv(mCvvEt.getText().toString()));
        } catch (InvalidArgumentException e) {
            // A rejected client token takes the same path as a Braintree error and ends in a
            // toast.
            onError(e);
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        HashMap<String, String> params = new HashMap<>();
        // Only the nonce is sent, so the card number and CVV never reach the app's own server.
        params.put("paymentMethodNonce", paymentMethodNonce.getNonce());
        subscriptions.add(NetworkService.getInstance(getContext()).updateCreditCard(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
                    @Override public void onCompleted() { }

                    @Override public void onError(Throwable e) {
                        onRequestFailed(e.getLocalizedMessage());
                    }

                    @Override public void onNext(CreditCardBean creditCardBean) {
                        onCreditCardSaved(creditCardBean);
                    }
                }));
    }

    /**
     * Like the payment panel does for a saved card, the masked number and the token are kept for
     * the CVV screen before going on.
     */
    private void onCreditCardSaved(CreditCardBean creditCardBean) {
        if (creditCardBean.getResult()) {
            getMainActivity().hideProgressBar();
            ProfileUtils.saveCreditCardToPreferences(getActivity(), creditCardBean.getMaskedNumber());
            getApplication().setPaymentMethodToken(creditCardBean.getToken());
            // The screen switch comes only after both values are stored, so the next screen finds
            // them.
            getMainActivity().selectFragment(getApplication().getNextFragmentId());
        } else {
            // The server's error text becomes the toast, and the progress bar is hidden there.
            onRequestFailed(creditCardBean.getError());
        }
    }

    @Override
    public void onError(Exception error) {
        // Handles both Braintree's error callback and a client token rejected in tokenize.
        onRequestFailed(error.getMessage());
    }

    /**
     * Callbacks can arrive after the fragment is detached, so the UI is touched only while added.
     */
    private void onRequestFailed(String message) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
            // A short toast with the given message; no retry is offered, so the user taps save
            // again.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
