/*
 * Shows the payment methods the server offers for a pending order and starts the payment the user
 * picks from that list. onCreateView builds the list and asks the server to calculate fees; the
 * response fills the list, resizes the animated panel and is stored on the application object. A
 * tap stores the chosen PaymentMethod on the application and dispatches by its paid-by type: card
 * goes through a saved-card lookup to a CVV or add-card screen, cash creates the order at once,
 * and MobilePay hands off to the MobilePay app and finishes in onActivityResult. A PayPal path
 * fetches a Braintree client token, creates a BraintreeFragment and receives its callbacks through
 * the listener interfaces this class implements. Orders that succeed end in onOrderWasCreated;
 * network calls share one CompositeSubscription and show or hide the activity's progress bar.
 */
package com.jalnetro.jalnetro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.PaymentMethodsListAdapter;
import com.jalnetro.jalnetro.beans.CreateOrderBean;
import com.jalnetro.jalnetro.beans.CreditCardBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.PaymentMethodsListener;
import com.jalnetro.jalnetro.listeners.RecyclerTouchListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import dk.danskebank.mobilepay.sdk.MobilePay;
import dk.danskebank.mobilepay.sdk.ResultCallback;
import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SelectPaymentMethodFragment extends BaseFragment implements OnBackButtonPressedListener, PaymentMethodNonceCreatedListener,
        BraintreeErrorListener, BraintreeCancelListener {

    /**
     * Bundle key under which newInstance(NewOrderInfo) stores the order and onCreateView reads it
     * back.
     */
    private static final String ORDER_TAG = "OrderTag";
    /**
     * Read from the arguments in onCreateView and sent as the input of the fee calculation
     * request.
     */
    private NewOrderInfo mNewOrderInfo;

    private static final String TAG = "SelectPaymentFragment";
    private RecyclerView recyclerView;
    private PaymentMethodsListAdapter mAdapter;

    private TextView mTotalTv;
    private TextView mTotalSum;

    /**
     * Created for each PayPal attempt in setBraintreeFragment and cleared again in
     * removeBraintreeListeners.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * Last Braintree client token received, kept by onClientTokenReceived.
     */
    private String clientToken;

    /**
     * Static, so one map is shared by every instance; it maps a payment subtype string to a
     * localized label used only as an analytics event value, and is refilled on each onCreateView.
     */
    private static final HashMap<String, String> paymentMethodNames = new HashMap<>();
    /**
     * Starts empty for the adapter and is replaced by the server list in
     * handleCalculatePaymentFeesResponse; click positions index into it.
     */
    private ArrayList<PaymentMethod> mPaymentMethodList = new ArrayList<>();
    /**
     * Notified when payment data loads and when the cancel animation ends; it must be set through
     * setPaymentMethodsListener before the fee response arrives, because that onNext calls
     * onDataLoaded on it directly.
     */
    private PaymentMethodsListener mlistener;
    /**
     * Request code passed to startActivityForResult for the MobilePay intent and matched again in
     * onActivityResult.
     */
    private static final int MOBILE_PAY_PAYMENT_REQUEST_CODE = 111;
    private ProgressBar paymentMethodProgressBar;
    /**
     * Container whose height is animated: up to 400 px when the screen opens, to a size based on
     * the method count once fees load, and down to 0 on cancel.
     */
    private LinearLayout paymentMethodView;
    private TextView tvCancelAction;

    public SelectPaymentMethodFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with an empty argument bundle, so onCreateView reads a null NewOrderInfo
     * and the fee request is sent with that null.
     */
    public static SelectPaymentMethodFragment newInstance() {
        SelectPaymentMethodFragment fragment = new SelectPaymentMethodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order goes into the arguments bundle, which the framework keeps when it re-creates the
     * fragment, unlike a field set on the instance.
     */
    public static SelectPaymentMethodFragment newInstance(NewOrderInfo newOrderInfo) {
        SelectPaymentMethodFragment fragment = new SelectPaymentMethodFragment();
        Bundle args = new Bundle();

        args.putSerializable(ORDER_TAG, newOrderInfo);
        fragment.setArguments(args);

        return fragment;
    }

    public void setPaymentMethodsListener(PaymentMethodsListener listener) {
        mlistener = listener; }

    /**
     * When no restaurant is loaded and the fragment is attached, it recreates the activity and
     * returns a null view; otherwise it inflates the layout, wires the list and the cancel button,
     * then starts the fee request and the opening animation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = null;
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("SelectPaymentFragment RESTAURANT BEEN WAS NULL");
        } else {
            mNewOrderInfo = (NewOrderInfo) getArguments().getSerializable(ORDER_TAG);
            sendCrashliticLog("SelectPaymentFragment onCreateView called");

            // Created here before any network call, because calculatePaymentFees and every pay
            // method add their subscriptions to it.
            subscriptions = new CompositeSubscription();
            v = inflater.inflate(R.layout.fragment_select_payment_method, container, false);

            paymentMethodView = (LinearLayout) v.findViewById(R.id.payment_methods_view);
            paymentMethodProgressBar = (ProgressBar) v.findViewById(R.id.payment_method_progressBar);
            tvCancelAction = (TextView) v.findViewById(R.id.tv_cancel_action);

            // Filled before any click can happen, so the analytics lookup by subtype in the click
            // handler finds its labels.
            initPaymentMethodNames();

            recyclerView = (RecyclerView) v.findViewById(R.id.payment_methods_rc);
            // The adapter gets the still-empty list; showPaymentMethods later passes the server
            // list in through updatePaymentMethodsList.
            mAdapter = new PaymentMethodsListAdapter(mPaymentMethodList, getActivity(),
                    getApplication().getRestaurantBean().getCurrency());
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // position indexes mPaymentMethodList, which after the fee response holds the
                    // filtered server list.
                    PaymentMethod paymentMethod = mPaymentMethodList.get(position);
                    // Stored first because payByCard, payByCash and payByMobilePay read the chosen
                    // method back from the application object, for example its fee and subtype.
                    getApplication().setMethod(paymentMethod);

                    // A paid-by value that matches none of the three cases starts no payment, yet
                    // the analytics event below is still logged.
                    switch (paymentMethod.getPaidBy()) {
                        case Util.CARD_PAYMENT_METHOD_TYPE:
                            payByCard();
                            break;
                        case Util.CASH_PAYMENT_METHOD_TYPE:
                            payByCash();
                            break;
                        case Util.MOBILEPAY_PAYMENT_METHOD_TYPE:
                            payByMobilePay();
                            break;
                    }

                    // The label comes from the static name map; a subtype with no entry there is
                    // logged as null.
                    AnalyticsHelper.getInstance(getMainActivity()).logEvent("Payment Screen", "Payment Type", paymentMethodNames.get(paymentMethod.getSubtype()));
                }
                @Override
                public void onLongClick(View view, int position) { }
            }));

            // Both start together: the panel grows to 400 px while fees load, and the fee response
            // then animates it again to the size its method count needs.
            calculatePaymentFees();
            animateContainerView();
            AnalyticsHelper.getInstance(getActivity()).sendScreenName("Payment options");

            tvCancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses the panel from its current measured height to 0 over 300 ms before
                    // leaving the screen.
                    ValueAnimator anim = ValueAnimator.ofInt( paymentMethodView.getMeasuredHeight(),  0);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = paymentMethodView.getLayoutParams();
                            layoutParams.height = val;
                            paymentMethodView.setLayoutParams(layoutParams);
                        }
                    });
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The animation can end after the fragment is detached, so navigation
                            // and the cancel callback run only while it is still added.
                            if (isAdded()) {
                                getMainActivity().setCurrentFragmentIndex(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                                if (mlistener != null) {
                                    mlistener.onCancelClicked();
                                }
                            }
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                }
            });
        }

        return v;
    }

    /**
     * Keys match the subtype strings looked up in the click handler; put overwrites, so calling
     * this on every onCreateView creates no duplicate entries.
     */
    private void initPaymentMethodNames() {
        paymentMethodNames.put("cash", getActivity().getString(R.string.payment_method_cash));
        paymentMethodNames.put("visa", getActivity().getString(R.string.payment_method_visa));
        paymentMethodNames.put("master-card", getActivity().getString(R.string.payment_method_master_card));
        paymentMethodNames.put("mobile-pay", getActivity().getString(R.string.payment_method_mobile_pay));
        paymentMethodNames.put("paypal", getActivity().getString(R.string.payment_method_paypal));
    }

    private void animateContainerView() {
        // Starts from the current measured height, which is 0 before the first layout pass, and
        // animates to 400; heights set on LayoutParams are in pixels.
        ValueAnimator anim = ValueAnimator.ofInt( paymentMethodView.getMeasuredHeight(),  400);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = paymentMethodView.getLayoutParams();
                layoutParams.height = val;
                paymentMethodView.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Shows an info dialog with a visible countdown and starts the PayPal flow once the countdown
     * ends.
     */
    private void showPayPalInfoDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final View dialogView = getMainActivity().getLayoutInflater().inflate(R.layout.paypal_layout_dialog, null);
        dialogBuilder.setView(dialogView);
        TextView paypalInfo = (TextView) dialogView.findViewById(R.id.paypal_dialog_info_tv);
        TextView takeawayPartner = (TextView) dialogView.findViewById(R.id.takeaway_partner_tv);
        final TextView redirecting = (TextView) dialogView.findViewById(R.id.redirected_in_tv);

        Typeface daxCompactMedium = IWaiterFonts.get(getMainActivity()).getDaxCompactMedium();
        paypalInfo.setTypeface(daxCompactMedium);
        takeawayPartner.setTypeface(daxCompactMedium);
        redirecting.setTypeface(daxCompactMedium);

        final AlertDialog alert = dialogBuilder.create();
        alert.show();

        // Ticks every second for four seconds; the label shows whole seconds left by integer
        // division, e.g. 2500 ms left shows 2. onFinish dismisses the dialog and then calls
        // payByPayPal.
        new CountDownTimer(4000, 1000) {

            public void onTick(long millisUntilFinished) {
                String count = getString(R.string.redirecting_in, String.valueOf(millisUntilFinished / 1000));
                redirecting.setText(count);
            }

            public void onFinish() {
                alert.dismiss();
                payByPayPal();
            }

        }.start();
    }

    /**
     * Writes the currency, a space and the value with two decimals in the default locale, e.g.
     * 12.5 becomes 12.50 after the currency, with the decimal mark following the locale.
     */
    private void setTotalSum(TextView totalTv, double value) {
        totalTv.setText(getApplication().getRestaurantBean().getCurrency() + " " + String.format("%.2f", value));
    }

    /**
     * Needs the chosen method already set on the application. When MobilePay is installed it
     * registers an order on the server under a fresh UUID and then opens the MobilePay payment
     * with the same id; otherwise it opens the MobilePay download intent and sends no order.
     */
    private void payByMobilePay() {
        boolean isMobilePayInstalled = MobilePay.getInstance().isMobilePayInstalled(getApplication());
        MobilePay.getInstance().setReturnSeconds(1);

        if (isMobilePayInstalled) {

            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Mobile pay");
            AnalyticsHelper.getInstance(getContext()).logEvent("Mobile pay", null);

            Payment payment = new Payment();
            // The charged amount is the order total with fees plus the chosen method's own fee,
            // e.g. 100.0 + 5.0 gives 105.0.
            payment.setProductPrice(new BigDecimal(getApplication().getTotalOrderSumWithFees() + getApplication().getMethod().getFee()));
            payment.setProductName(getString(R.string.payment_mobilepay_product_name));
            payment.setReceiptMessage(getString(R.string.payment_mobilepay_receipt_message));

            // One random id links this payment to the order created just below, since the same id
            // is passed to both.
            String orderId = UUID.randomUUID().toString();
            payment.setOrderId(orderId);

            // Built with only the order id and a zero amount, so createNewOrderBean can make the
            // order before MobilePay returns its own result.
            SuccessResult result = new SuccessResult("", orderId, "", new BigDecimal(0));
            NewOrderBean newOrderBean = OrderUtils.createNewOrderBean(getActivity(), null, getApplication(), getApplication().getMethod(), result);

            if (isAdded()) {
                getMainActivity().showProgressBar();
            }
            // This call's onNext does nothing and onCompleted leaves the progress bar shown; it is
            // hidden by onError or when MobilePay returns in onActivityResult.
            subscriptions.add(NetworkService.getInstance(getContext()).createOrder(newOrderBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CreateOrderBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                            }
                            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(CreateOrderBean createOrderBean) {
                        }
                    }));

            // Started right after subscribing, without waiting for the order request to finish.
            Intent paymentIntent = MobilePay.getInstance().createPaymentIntent(payment);
            startActivityForResult(paymentIntent, MOBILE_PAY_PAYMENT_REQUEST_CODE);
        } else {
            Intent intent = MobilePay.getInstance().createDownloadMobilePayIntent(getActivity().getApplicationContext());
            startActivity(intent);
        }
    }

    /**
     * Only MobilePay results are handled here; handleResult turns the result code and data into
     * one of the three callbacks below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MOBILE_PAY_PAYMENT_REQUEST_CODE) {
            // Back from MobilePay, the screen hidden by the progress bar shown for it comes back.
            getMainActivity().hideProgressBar();
            MobilePay.getInstance().handleResult(resultCode, data, new ResultCallback() {
                @Override
                public void onSuccess(SuccessResult result) {

                    // Builds the order from MobilePay's real result and posts it; the progress bar
                    // just hidden above is shown again for this request.
                    NewOrderBean newOrderBean = OrderUtils.createNewOrderBean(getActivity(), null, getApplication(), getApplication().getMethod(), result);

                    if (isAdded()) {
                        getMainActivity().showProgressBar();
                    }
                    subscriptions.add(NetworkService.getInstance(getContext()).createOrder(newOrderBean)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<CreateOrderBean>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (isAdded()) {
                                        getMainActivity().hideProgressBar();
                                    }
                                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(CreateOrderBean createOrderBean) {
                                    if (isAdded()) {
                                        getMainActivity().hideProgressBar();
                                    }
                                    // onOrderWasCreated still checks the bean's result flag, so an
                                    // order the server refuses shows a toast instead of the
                                    // thank-you screen.
                                    onOrderWasCreated(createOrderBean);
                                }
                            }));
                }

                @Override
                public void onFailure(FailureResult result) {
                    Toast.makeText(getActivity(), getString(R.string.payment_method_payment_failed) + " " + result.getErrorMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel() {
                    // A cancel in MobilePay offers a retry instead of silently returning to the
                    // list.
                    showInterruptionDialog();
                }
            });
        }
    }

    /**
     * Not cancelable by back or an outside touch, so the user must choose; yes runs payByMobilePay
     * again from the start, with a new order id and a new order request, and no just closes the
     * dialog.
     */
    private void showInterruptionDialog() {
        new AlertDialog.Builder(getMainActivity())
                .setCancelable(false)
                .setMessage(R.string.mobile_pay_interruption_dialog_message)
                .setPositiveButton(R.string.mobile_pay_interruption_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payByMobilePay();
                    }
                })
                .setNegativeButton(R.string.mobile_pay_interruption_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .show();
    }

    /**
     * Asks the server for the user's saved card; onCreditCardResponseReceived then decides between
     * the CVV screen and the add-card screen.
     */
    private void payByCard() {

        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Credit card");
        AnalyticsHelper.getInstance(getContext()).logEvent("Credit card", null);

        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(NetworkService.getInstance(getContext()).getCreditCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CreditCardBean creditCardBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onCreditCardResponseReceived(creditCardBean);
                    }
                }));
    }

    /**
     * Sends the order at once; the null last argument to createNewOrderBean means no MobilePay
     * result is attached. The analytics events below are logged as soon as the request starts,
     * before it completes.
     */
    private void payByCash() {

        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        NewOrderBean newOrderBean = OrderUtils.createNewOrderBean(getActivity(), null, getApplication(), getApplication().getMethod(), null);
        subscriptions.add(NetworkService.getInstance(getContext()).createOrder(newOrderBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreateOrderBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CreateOrderBean createOrderBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onOrderWasCreated(createOrderBean);
                    }
                }));

        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Cash");
        AnalyticsHelper.getInstance(getContext()).logEvent("Cash", null);
    }

    /**
     * The PayPal flow begins by fetching a client token for the current restaurant.
     */
    private void payByPayPal() {
        getBraintreeClientToken();
    }

    private void getBraintreeClientToken() {

        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        // onNext does not hide the progress bar; among the shown code only a failed token request
        // or the Braintree onError and onCancel callbacks hide it.
        subscriptions.add(
                NetworkService.getInstance(getApplication()).getBraintreeClientToken(getRestaurantId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BraintreeClientToken>() {
                            @Override
                            public void onCompleted() { }

                            @Override
                            public void onError(Throwable e) {
                                if (isAdded()) {
                                    getMainActivity().hideProgressBar();
                                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNext(BraintreeClientToken braintreeClientToken) {
                                onClientTokenReceived(braintreeClientToken.getClientToken());
                            }
                        })
        );
    }

    /**
     * Keeps the token in the field and builds the Braintree fragment from it.
     */
    private void onClientTokenReceived(String clientToken) {
        this.clientToken = clientToken;
        setBraintreeFragment(clientToken);
    }

    /**
     * Registers this fragment as listener before any PayPal call, so results reach
     * onPaymentMethodNonceCreated, onError and onCancel. An invalid token makes newInstance throw;
     * the exception is only printed and no PayPal request follows.
     */
    private void setBraintreeFragment(String clientToken) {
        try {
            braintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            braintreeFragment.addListener(this);
            PayPal.authorizeAccount(braintreeFragment);
            startBillingAgreement();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The amount is the order total with fees in its Java string form, e.g. 105.5 gives "105.5";
     * no per-method fee is added here. The null check covers a Braintree fragment already cleared
     * by removeBraintreeListeners.
     */
    private void startBillingAgreement() {
        String amount = String.valueOf(getApplication().getTotalOrderSumWithFees());
        PayPalRequest request = new PayPalRequest(amount)
                .currencyCode(getApplication().getRestaurantBean().getCurrency());

        if (braintreeFragment != null) {
            PayPal.requestOneTimePayment(braintreeFragment, request);
        }
    }

    /**
     * Falls back to 0 when the application or the restaurant is missing; the restaurant id is
     * narrowed with an int cast.
     */
    private int getRestaurantId() {
        return getApplication() != null &&
                getApplication().getRestaurantBean() != null ? (int) getApplication().getRestaurantBean().getId() : 0;
    }

    /**
     * Shared end point of the cash flow and the MobilePay success flow.
     */
    private void onOrderWasCreated(CreateOrderBean createOrderBean) {
        if (createOrderBean.getResult()) {
            // The payment label is MobilePay only for the MobilePay type, and any other type is
            // tracked as Cash; delivery or takeaway and ASAP or scheduled come from flags on the
            // application.
            MixpanelHelper.getInstance(getActivity()).trackConfirmOrderEvent(getApplication().getOrderedMenu().size(), getApplication().getTotalOrderSum(),
                    getApplication().isMyOrdersDishesSelected(), getApplication().isWantDelivery() ? "Delivery" : "Takeaway", getApplication().isUserPressAssapButton() ? "ASAP" : "Scheduled", getApplication().getMethod().getPaidBy() == Util.MOBILEPAY_PAYMENT_METHOD_TYPE ? "MobilePay" : "Cash", getApplication().getRestaurantBean());

            // The tracking call above reads the ordered menu and totals from the application
            // before orderWasCreatedClearData runs.
            OrderUtils.orderWasCreatedClearData(getApplication());
            getMainActivity().setCountDownEnabled(true);
            getMainActivity().selectFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);
        } else {
            // A false result shows the server's error text after the prefix string, and the user
            // stays on this screen to choose again.
            Toast.makeText(getActivity(), getString(R.string.cvv_error_msg_prefix) + ": " + createOrderBean.getError(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    /**
     * The card counts as saved only with a non-empty masked number, a brand equal to the chosen
     * method's subtype and a non-empty token; e.g. a stored card of one brand, with a different
     * brand chosen, still has its masked number saved but leads to the add-card screen.
     */
    private void onCreditCardResponseReceived(CreditCardBean creditCardBean) {
        boolean wasCardSaved = false;

        String maskedNumber = creditCardBean.getMaskedNumber();
        if (maskedNumber != null && !maskedNumber.isEmpty()) {
            // The masked number is stored even when the brand check below then fails.
            ProfileUtils.saveCreditCardToPreferences(getActivity(), maskedNumber);

            // Запоминаем сохраненный токен только если тип бренда карты совпадает с выбранным
            String cardType = creditCardBean.getCardType();
            if (cardType != null && cardType.equals(getApplication().getMethod().getSubtype())) {
                String token = creditCardBean.getToken();
                if (token != null && !token.isEmpty()) {
                    wasCardSaved = true;
                    getApplication().setPaymentMethodToken(token);
                }

            }
        }

        goToTheNextFragment(wasCardSaved);
    }

    /**
     * true opens the CVV screen and false the add-card screen, each with a matching analytics
     * event.
     */
    private void goToTheNextFragment(boolean wasCardSaved) {
        if (wasCardSaved) {
            getMainActivity().selectFragment(FragmentOptions.ID_CVV);
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Credit Card Payment", "Type", "CVV");
        } else {
            getMainActivity().selectFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Credit Card Payment", "Type", "No card");
        }
    }

    /**
     * Braintree error callback; the attachment check keeps getMainActivity and the toast from
     * running after the fragment is detached.
     */
    @Override
    public void onError(Exception error) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Braintree cancel callback; requestCode is not used, and only the progress bar from the token
     * request is hidden.
     */
    @Override
    public void onCancel(int requestCode) {
        Log.d(TAG, "onCancel: ");
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        paymentMethodNonce.getNonce();

        if (paymentMethodNonce instanceof PayPalAccountNonce) {
        }

    }

    /**
     * Detaches this fragment from Braintree callbacks and drops the reference; it does nothing
     * when no Braintree fragment was created.
     */
    private void removeBraintreeListeners() {
        if (braintreeFragment != null) {
            braintreeFragment.removeListener(this);
            braintreeFragment = null;
        }
    }

    /**
     * Braintree listeners are cleared together with the view, after the superclass teardown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeBraintreeListeners();
        sendCrashliticLog("SelectPaymentFragment onDestroyView called");
    }

    /**
     * A non-empty list goes to the adapter. An empty list is handled by the isBackNeed flag: when
     * false it is set true and the card flow starts directly; when true it is cleared and the user
     * goes back to the new-order screen, so with an empty list one pass opens card payment and the
     * next pass goes back.
     */
    private void showPaymentMethods() {

        if (mPaymentMethodList != null && mPaymentMethodList.size() != 0) {
            mAdapter.updatePaymentMethodsList(mPaymentMethodList);
        } else if (!getApplication().isBackNeed()) {
            getApplication().setIsBackNeed(true);
            payByCard();
        } else {
            getApplication().setIsBackNeed(false);
            onBackButtonPressed();
        }
    }

    /**
     * No subscribeOn is set, so the request runs on whatever scheduler the NetworkService
     * observable itself uses; results are delivered on the main thread.
     */
    private void calculatePaymentFees() {
        subscriptions.add(
                NetworkService.getInstance(getApplication()).calculatePaymentFees(mNewOrderInfo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<PaymentMethod>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the spinner is hidden but the panel keeps the height
                                // set by animateContainerView.
                                paymentMethodProgressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(ArrayList<PaymentMethod> paymentMethods) {
                                handleCalculatePaymentFeesResponse(paymentMethods);
                                mlistener.onDataLoaded();
                            }
                        }));
    }

    /**
     * mPaymentMethodList becomes the same list object as paymentMethods, so the removals below
     * shrink both, and the loop bound reads the new size on each pass.
     */
    private void handleCalculatePaymentFeesResponse(ArrayList<PaymentMethod> paymentMethods) {
        paymentMethodProgressBar.setVisibility(View.GONE);
        mPaymentMethodList = paymentMethods;
        // Methods paid by type 4 are not offered in this list
        for (int i = 0; i < paymentMethods.size(); i++) {
            // i-- keeps the index on the element that shifted into the removed slot; e.g. paid-by
            // values [1, 4, 4, 2] remove index 1, check index 1 again, remove again, and end as
            // [1, 2].
            if (mPaymentMethodList.get(i).getPaidBy() == 4) {
                mPaymentMethodList.remove(i);
                i--;
            }
        }

        // The filtered list is shown before it is stored on the application; with an empty list,
        // showPaymentMethods may already navigate away at this point.
        showPaymentMethods();
        getApplication().setPaymentMethods(mPaymentMethodList);

        // Animates from the current height to the size for the filtered count over 300 ms.
        ValueAnimator anim = ValueAnimator.ofInt( paymentMethodView.getMeasuredHeight(), getNewPaymentViewSize(mPaymentMethodList.size()));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = paymentMethodView.getLayoutParams();
                layoutParams.height = val;
                paymentMethodView.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    /**
     * 40 dp per method plus 42 dp, converted to pixels; e.g. 3 methods give 40 * 3 + 42 = 162 dp,
     * and 0 methods give 42 dp.
     */
    private int getNewPaymentViewSize(int paymentCount) {
        return (int) Util.convertDpToPixel((40 * paymentCount + 42), getActivity());
    }
}
