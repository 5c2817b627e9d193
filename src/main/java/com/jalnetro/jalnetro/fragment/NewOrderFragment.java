/*
 * Shows the cart and checkout screen for a restaurant order. It lists the ordered dishes with plus
 * and minus controls and works out the total from item prices, category discounts, the
 * restaurant's first special offer, a stored promo code and a delivery fee. It also lets the user
 * pick delivery or collection, checks a postcode or geocoded address against the server, and
 * checks the pickup time. The application-wide overview flag, read once in onCreateView, chooses
 * between cart mode (choose order type and time, then Continue) and checkout mode (back to menu,
 * then open the payment-method fragment). Most order state (pickup hour and minute, delivery or
 * takeaway wish, promo response, fee, addresses, totals) lives in the application object, which
 * these methods read and write. Network calls are Rx observables kept in subscriptions.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.CheckZipCodeBean;
import com.jalnetro.jalnetro.beans.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.GeocodeBean;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.beans.UserBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.PaymentMethodsListener;
import com.jalnetro.jalnetro.models.Addon;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.PromoCode;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NewOrderFragment extends BaseFragment implements OnBackButtonPressedListener{

    /**
     * Codes whose trimmed length is below this are marked invalid on the spot, without a request;
     * for example " ab " trims to 2 characters.
     */
    private static final int MIN_PROMO_CODE_LENGTH = 3;
    private static final String TAG = "NewOrderFragment";
    /**
     * Full menu taken from the application. createOrderedMenu keeps references to the same
     * category objects, so quantity changes made through the plus and minus buttons act on these
     * shared beans.
     */
    List<MenuCategoryBean> restaurantMenu;
    private Calendar mCalendar;
    private RestaurantBean mRestaurantBean;
    /**
     * Categories of restaurantMenu that held at least one item with quantity above zero when the
     * screen was built. Totals, the dish rows and the order items are all built from this list.
     */
    private ArrayList<MenuCategoryBean> mOrderedMenu;
    /**
     * Ids of menu items that got a row on this screen. The set is passed to
     * AdapterTools.showMinusAndQuantity whenever a row's quantity changes.
     */
    private HashSet<Long> mOrderedIds = new HashSet<>();
    /**
     * Maps a category id to the header title and separator drawn above its first row, so the minus
     * handler can hide the header once no item in that category is left.
     */
    private HashMap<Long, HeaderViewsContainer> headers = new HashMap<>();
    private TextView mOrderDate;
    private TextView mTotal;
    private TextView mAddCommentBtn;
    private Button mContinue;
    private TextView mCustomMessage;
    private TextView mTypeOrder;
    private TextView mPickUpTimeTv;
    private EditText mNewOrderTableET;
    private ProgressBar progressBar;
    private String mPhoneNumber = "";
    private String mUserName = "";
    private SpecialOffer specialOffer;
    private TextView backToMenu;
    private RelativeLayout promoCodeSubmitRelativeLayout;
    private RelativeLayout promoCodeDiscountRelativeLayout;
    private LinearLayout promoCodeSubmitResultLinearLayout;
    private EditText promoCodeEditText;
    private Button promoCodeSubmitButton;
    private TextView promoCodeSubmitResult;
    private TextView promoCodeDiscount;
    private TextView promoCodeDiscountAmount;
    private TextView promoCodeTitle;
    private ImageView promoCodeSubmitResultIcon;
    private RelativeLayout specialOfferLayout;
    private TextView specialOfferTextView;
    private TextView specialOfferType;
    private TextView specialOfferAmount;
    private boolean specialOfferFreeDelivery;
    private LinearLayout subtotalLayout;
    private TextView subtotalTextView;
    private TextView subtotalAmount;
    /**
     * Delivery fee in cents. It is set from the application fee in onCreateView and read again by
     * checkDeliveryPriceCent before each delivery total, because a postcode or zone check can
     * change the fee.
     */
    private float mDeliveryAmountCents;
    /**
     * Copied from the application in onCreateView. True means cart mode and false means checkout
     * mode. Later changes to the application flag only take effect once the view is rebuilt.
     */
    private boolean mNeedShowOverviewScreen;
    private boolean mIsTakeAway;
    private boolean mIsDelivery;
    /**
     * Running order total in cents after any special-offer and promo discounts, without the
     * delivery fee. setTotal adds the fee when one applies.
     */
    private float mTotalSumCents;
    /**
     * Whether the user chose "as soon as possible". When set, switching order type moves the
     * stored pickup time by the difference in preparation deltas, and the time label shows the
     * ASAP text.
     */
    private boolean isAsapOrder;
    private View mInflaterView;
    private LinearLayout mTypeCollectionLl;
    private View mTypeCollectionDivider;
    private LinearLayout backToMenuLl;
    private LinearLayout mDeliveryTitleLl;
    private LinearLayout mDeliverySumLl;
    private TextView mDeliveryTv;
    private TextView mDeliveryPrice;
    private TextView mDeliveryPostcode;
    private View dividerBelowSubtotal;
    private View dividerAboveSubtotal;
    private FrameLayout paymentMethodsContainer;
    private View backToMenuDivider;
    private LinearLayout deliveryViewsLl;
    private LinearLayout deliveryLl;
    private LinearLayout takeawayLl;
    private boolean isCanDelivery;
    private boolean isCanTakeaway;

    private RadioButton deliveryRb;
    private RadioButton takeawayRb;

    private LinearLayout warningLl;
    private LinearLayout deliveryAddressLl;
    private LinearLayout deliveryPostcodeLl;

    private TextView deliveryAddressTv;
    private TextView deliveryPostcodeTv;
    private ImageView checkedAddressIcon;
    private ImageView checkedPostcodeIcon;
    /**
     * Delivery price mode id of the restaurant. DeliveryUtils.isZoneBaseDeliveryMode chooses
     * between the address-and-zone flow and the postcode flow throughout this class.
     */
    private int deliveryMode;
    private TextView warningMessageTv;
    private TextView pleaseChooseTv;
    private LinearLayout distanceInfoLl;
    /**
     * Open or closed state of the distance detail panel. Only openCloseViewWithAnim flips it.
     */
    private boolean isWarningMessageOpen;
    private CustomTextView pleaseEnterDeliveryDataTv;
    private TextView maxDistanceTextView;
    private ImageView closeDistanceMessage;
    private TextView yourDistanceTextView;
    /**
     * True only after the server has accepted the current postcode or address. Adding the fee to
     * the total, the minimum-amount checks and the "order for more" text all depend on it.
     */
    private boolean isAddressReadyForUse;
    private TextView orderForTv;
    private TextView postcodeWarningLabelTv;
    private TextView whereDoDeliveryTv;
    private LinearLayout chooseTimeLl;
    private RelativeLayout chooseTimeRl;
    private TextView chooseTimeLabelTv;
    private TextView chooseTimeTv;

    /**
     * Leaving checkout mode for a collection order sets the overview flag and rebuilds this
     * fragment, so the screen is in cart mode the next time it is shown. Then the screen chosen by
     * getPreviousFragment is opened.
     */
    @Override
    public void onBackButtonPressed() {
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Checkout Back to menu");
        AnalyticsHelper.getInstance(getContext()).logEvent("Checkout Back to menu", null);

        if (!mNeedShowOverviewScreen && mIsTakeAway && !mIsDelivery) { // Scenario: Collection button -> Continue ->back to menu
            getApplication().setNeedShowOverviewScreen(true);
            recreateFragment();
        }

        getMainActivity().selectFragment(getPreviousFragment());
        getApplication().setMyFavouritesDishesSelected(false);
    }

    /**
     * In checkout mode the way back depends on the order type: delivery returns to contact
     * information and collection to the new-order screen. In cart mode it returns to favourites,
     * my orders or the dish list, whichever flag is set, checked in that order. The favourites and
     * orders flags are cleared here, so a second call can give a different answer.
     */
    private int getPreviousFragment() {
        int previousFragmentId;
        if (!mNeedShowOverviewScreen) {
            if (mIsDelivery) {
                previousFragmentId = FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT; // when Delivery is pressed
            } else {
                previousFragmentId = FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT; // when "Collection" - pickup
            }
        } else if (getApplication().isFavouritesDishesSelected()) {
            // from my favourites
            previousFragmentId = FragmentOptions.ID_MY_FAVOURITES_FRAGMENT;

            getApplication().setMyFavouritesDishesSelected(false);
        } else if (getApplication().isMyOrdersDishesSelected()) {
            // from my orders
            previousFragmentId = FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT;

            getApplication().setMyOrdersDishesSelected(false);
        } else {
            // from restaurant menu
            previousFragmentId = FragmentOptions.ID_SELECT_DISHES_FRAGMENT;

            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                    "Navigation", "Back to Menu");
        }
        return previousFragmentId;
    }

    /**
     * Uses an empty argument bundle. All inputs come from the application object when the view is
     * created.
     */
    public static NewOrderFragment newInstance() {
        NewOrderFragment fragment = new NewOrderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a restaurant bean the activity is recreated and no view is returned, so every view
     * field stays null. onResume checks for this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("NewOrderFragment RESTAURANT BEEN WAS NULL");
            return null;
        } else {
            sendCrashliticLog("NewOrderFragment onCreateView called");
            // A fresh CompositeSubscription for this view. Every network call below adds its
            // subscription to it.
            subscriptions = new CompositeSubscription();
            // Clears any special offer left from an earlier order. setSpecialOffer sets the id
            // again only when an offer actually applies, and createNewOrderInfo skips the value
            // -1.
            getApplication().setSpecialOfferId(-1L);
            deliveryMode = getApplication().getRestaurantBean().getDeliveryPriceModeId();
            mDeliveryAmountCents = Util.doubleToCents((float) getApplication().getDeliveryFee());
            mInflaterView = inflater.inflate(R.layout.new_order_layout, container, false);
            mPickUpTimeTv = (TextView) mInflaterView.findViewById(R.id.new_order_pickup_time);
            mNewOrderTableET = (EditText) mInflaterView.findViewById(R.id.new_order_table_et);
            // Read before initChooseTimeViews, because setupChooseTime inside it chooses the ASAP
            // text or a clock time from this flag.
            isAsapOrder = IWaiterApplication.getInstance().isUserPressAssapButton();
            backToMenuLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_back_to_menu_linearLayout);
            progressBar = (ProgressBar) mInflaterView.findViewById(R.id.delivery_address_progress_bar);
            backToMenuDivider = mInflaterView.findViewById(R.id.surfaceView3);
            // Must run before setPickupTime below, which writes into the time label bound here.
            initChooseTimeViews();
            // Both parts set (0 or above) means a pickup time was stored earlier and is shown as
            // is. Otherwise the time is now plus the restaurant's preparation delta for the
            // current order type.
            if (getApplication().getPickUpHour() >= 0 && getApplication().getPickUpMinute() >= 0) {
                setPickupTime(isAsapOrder);
            } else {

                mRestaurantBean = getApplication().getRestaurantBean();
                mCalendar = Calendar.getInstance();
                setShiftedPickupTime(mCalendar.get(Calendar.HOUR_OF_DAY),
                        mCalendar.get(Calendar.MINUTE), mRestaurantBean
                                .getPickupTimeDelta(getApplication()
                                        .isWantTakeaway(), getApplication()
                                        .isWantDelivery()));
            }

            // Read before logAnalyticsEvent and createViewsAndAddListeners, which both depend on
            // the mode.
            mNeedShowOverviewScreen = IWaiterApplication.getInstance().isNeedShowOverviewScreen();

            logAnalyticsEvent();

            createViewsAndAddListeners(inflater, container);
            // set typeface of views
            setTypeFace(mInflaterView);
            // Fee lines are shown only for delivery, when no free-delivery offer applies and the
            // item total reaches the delivery minimum. mIsDelivery and specialOfferFreeDelivery
            // are set by createViewsAndAddListeners above.
            if (mIsDelivery && !specialOfferFreeDelivery && !isTotalLessMinDeliveryAmount()) {
                setVisibilityDeliveryLl(View.VISIBLE);
            } else {
                setVisibilityDeliveryLl(View.GONE);
            }

            initOverviewScreenVisibility();

            mCustomMessage.setText(getApplication().getAdditionalInfo());

            AnalyticsHelper.getInstance(getActivity()).sendScreenName(mNeedShowOverviewScreen
                    ? "Cart" : "Checkout");

            // Bound last. goToNextScreen shows it and places the payment-method fragment inside
            // it.
            paymentMethodsContainer = (FrameLayout)mInflaterView.findViewById(R.id.payment_methods_container);
            return mInflaterView;
        }
    }

    /**
     * Cart mode hides the fixed order-type row and the back-to-menu link, and shows the delivery
     * or collection choice and the time chooser. Checkout mode does the opposite and relabels the
     * button for payment.
     */
    public void initOverviewScreenVisibility() {
        if (mNeedShowOverviewScreen) {
            mTypeCollectionLl.setVisibility(View.GONE);
            mTypeCollectionDivider.setVisibility(View.GONE);
            mContinue.setText(R.string.new_order_continue);
            deliveryViewsLl.setVisibility(View.VISIBLE);
            backToMenuLl.setVisibility(View.GONE);
            backToMenuDivider.setVisibility(View.GONE);
            chooseTimeLl.setVisibility(View.VISIBLE);
        } else {
            mTypeCollectionLl.setVisibility(View.VISIBLE);
            mTypeCollectionDivider.setVisibility(View.VISIBLE);
            mContinue.setText(R.string.new_order_go_to_payment);
            deliveryViewsLl.setVisibility(View.GONE);
            backToMenuLl.setVisibility(View.VISIBLE);
            backToMenuDivider.setVisibility(View.VISIBLE);
            chooseTimeLl.setVisibility(View.GONE);
        }
    }

    /**
     * Detaching and reattaching runs onCreateView again, so the screen is rebuilt from the current
     * application flags. This is how a change of the overview flag switches the mode in place.
     */
    private void recreateFragment() {
        getFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .detach(this)
                .attach(this)
                .commit();
    }

    /**
     * The screen type is based on mNeedShowOverviewScreen, so this must run after that field is
     * read.
     */
    private void logAnalyticsEvent() {
        Bundle b = new Bundle();
        b.putString("Navigation", "Opened");
        String screenType = mNeedShowOverviewScreen ? "Preview" : "Checkout";
        b.putString("Order Screen type", screenType);

        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen", b);
    }

    /**
     * Also refreshes the "order for more" text, whose visibility depends on the same delivery
     * state.
     */
    private void setVisibilityDeliveryLl(int visibility) {
        mDeliveryTitleLl.setVisibility(visibility);
        mDeliverySumLl.setVisibility(visibility);
        setupOrderForView();
    }

    /**
     * Works in minutes since midnight and wraps into one day. For example, 23:50 with delta 20
     * gives 1450, and modulo 1440 gives 10, which is 00:10. For 00:10 with delta -30 the result is
     * -20, and adding 1440 gives 1420, which is 23:40. The result goes to the application and is
     * then shown.
     */
    private void setShiftedPickupTime(int hour, int minute, int delta) {
        int curTimeMin = hour * 60 + minute + delta;
        if (curTimeMin < 0) {
            curTimeMin += 24 * 60;
        }
        curTimeMin %= 24 * 60;
        int newHour = curTimeMin / 60;
        int newMinute = curTimeMin % 60;

        if (newHour  ==  24) {
            getApplication().setPickUpHour(0);
        } else {
            getApplication().setPickUpHour(newHour);
        }
        getApplication().setPickUpMinute(newMinute);
        setPickupTime(isAsapOrder);
    }

    /**
     * Refreshes the choose-time label first, then writes either the ASAP text or the stored hour
     * and minute into the pickup label.
     */
    private void setPickupTime(boolean isAsap) {
        setupChooseTime();
        if (isAsap) {
            mPickUpTimeTv.setText(getString(R.string.new_order_asap));
        } else {
            mPickUpTimeTv
                    .setText(Util.getFormattedTime(getApplication().getPickUpHour(),
                            getApplication().getPickUpMinute()));
        }
    }

    /**
     * The order of steps matters. The ordered menu and base total come first, because the
     * subtotal, promo and offer code read them. The total, order type and delivery views are bound
     * before initDeliveryCollectionViews, because checking a radio button there already runs the
     * delivery or takeaway flow, which updates those views.
     */
    private void createViewsAndAddListeners(LayoutInflater inflater, ViewGroup container) {
        mIsTakeAway = getApplication().isWantTakeaway();
        mIsDelivery = getApplication().isWantDelivery();
        restaurantMenu = getApplication().getRestaurantMenu();
        mOrderedMenu = createOrderedMenu(restaurantMenu);
        mTotalSumCents = calculateTotalSumCents(mOrderedMenu);
        initSubtotalViews();
        initializePromoCodeUI();
        mOrderDate = (TextView) mInflaterView.findViewById(R.id.new_order_date_tv);

        mTotal = (TextView) mInflaterView.findViewById(R.id.new_order_total_sum_tv);
        // The date uses Danish month names only when the device locale is exactly da_DK. Any other
        // locale gets English month names, with the pattern of day, abbreviated month and year.
        if (String.valueOf(getResources().getConfiguration().locale).equals
                ("da_DK")) {
            mOrderDate.setText(new SimpleDateFormat("dd. MMM yyyy",
                    getResources().getConfiguration().locale).format(new Date()));
        } else {
            mOrderDate.setText(new SimpleDateFormat("dd. MMM yyyy",
                    Locale.ENGLISH).format(new Date()));
        }

        mAddCommentBtn = (TextView) mInflaterView.findViewById(R.id.new_order_add_comment_tv);

        backToMenu = (TextView) mInflaterView.findViewById(R.id.new_order_back_to_menu_tv);

        mDeliveryTv = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_title_tv);
        mDeliveryTitleLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_delivery_title_ll);
        mDeliverySumLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_delivery_sum_ll);

        mContinue = (Button) mInflaterView.findViewById(R.id.new_order_pay_bill_btn);

        mCustomMessage = (TextView) mInflaterView.findViewById(R.id.new_order_custom_message);

        mTypeCollectionDivider = mInflaterView.findViewById(R.id.surfaceView30);
        mTypeCollectionLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_type_collection_ll);
        mTypeOrder = (TextView) mInflaterView.findViewById(R.id.new_order_type_order);

        mDeliveryPostcode = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_postcode_tv);

        // Needs mDeliveryPostcode, bound just above. It shows the chosen address or postcode on
        // the delivery fee line.
        fillDeliveryDestinationInfo();

        mDeliveryPrice = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_price_tv);

        setTypeface(mDeliveryPostcode, mDeliveryPrice);
        // Must come before initSpecialOffer. hideSpecialOfferView and setVisibilityDeliveryLl use
        // orderForTv, which is bound inside this call.
        initDeliveryCollectionViews();

        // Restores a promo code accepted earlier. mTotalSumCents then includes its discount before
        // setTotal writes the total.
        setPromoCode(getApplication().getPromoCodeResponse());
        initSpecialOffer();
        setTotal();

        setListeners();

        // The table number row is shown only when the app resource flag asks for it. Otherwise the
        // table stays empty and is sent as 0.
        if (getResources().getBoolean(R.bool.is_table_need)) {
            mInflaterView.findViewById(R.id.new_order_table_ll).setVisibility(View.VISIBLE);
        }

        setOrderNumber(mInflaterView);

        LinearLayout mMenuLayout = (LinearLayout) mInflaterView.findViewById(R.id.new_order_ll);

        // Only one warning is shown per visit, and missing items take precedence over missing
        // addons. Each flag is cleared after its dialog so the warning does not repeat.
        if (getApplication().isNeedShowDialogMissingItem() && !getApplication().getMissingOrderedItem().isEmpty()) {
            StringBuilder missingItemString = createStringItemNotFound(getApplication().getMissingOrderedItem());
            createMissingItemOrAddonDialog(missingItemString);
            getApplication().setNeedShowDialogMissingItem(false);
        } else if (getApplication().isNeedShowDialogMissingAddon() && !getApplication().getMissingOrderedAddons().isEmpty()) {
            StringBuilder missingAddonString = createStringAddonNotFound(getApplication().getMissingOrderedAddons());
            createMissingItemOrAddonDialog(missingAddonString);
            getApplication().setNeedShowDialogMissingAddon(false);
        }

        addOrderedDishes(inflater, container, mMenuLayout);

        // Treats both null and an empty string as no comment, and labels the button "add" or
        // "edit" to match.
        if (getApplication().getAdditionalInfo() != null && !getApplication().getAdditionalInfo().equals("")) {
            mCustomMessage.setVisibility(View.VISIBLE);
            mCustomMessage.setText(getApplication().getAdditionalInfo());
            mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));
        } else {
            mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
        }
    }

    /**
     * Both cart and checkout use the time row. Tapping it logs the choice and opens the
     * pickup-time screen, which writes the chosen time back into the application.
     */
    private void initChooseTimeViews() {
        // bind views.
        chooseTimeLl = (LinearLayout) mInflaterView.findViewById(R.id.choose_time_ll);
        chooseTimeRl = (RelativeLayout) mInflaterView.findViewById(R.id.choose_time_rl);

        // apply click listener to open choose delivery time page.
        chooseTimeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen",
                        "Action", "Choose time selected");
                getMainActivity().selectFragment(FragmentOptions.ID_PICK_UP_TME_FRAGMENT);
            }
        });

        // bind choose time label
        chooseTimeLabelTv = (TextView) mInflaterView.findViewById(R.id.choose_time_label);
        chooseTimeTv = (TextView) mInflaterView.findViewById(R.id.choose_time_tv);

        setupChooseTimeTypeface();
        setupChooseTime();
    }

    /**
     * The ASAP text is used while isAsapOrder is set. Otherwise the label shows the stored pickup
     * time with its prefix.
     */
    private void setupChooseTime() {
        if (isAsapOrder) {
            chooseTimeTv.setText(getString(R.string.new_order_asap));
        } else {
            chooseTimeTv.setText(initChoosesUserTime());
        }
    }

    private void setupChooseTimeTypeface() {
        Typeface daxBold = IWaiterFonts.get(getActivity()).getDaxCompactBold();
        chooseTimeTv.setTypeface(daxBold);
        chooseTimeLabelTv.setTypeface(daxBold);

    }

    /**
     * Builds the localized label followed by the time that Util.getFormattedTime formats from the
     * stored hour and minute.
     */
    private String initChoosesUserTime() {
        String pickupTime =
                Util.getFormattedTime(getApplication().getPickUpHour(),
                        getApplication().getPickUpMinute());
        return getString(R.string.delivery_takeaway_fragment_label_time) + " " + pickupTime;
    }

    /**
     * setupWarningView binds pleaseChooseTv and the warning views before the listeners are
     * attached. The final step in initDeliveryCollectionListeners checks a radio button and so
     * runs the delivery or takeaway flow straight away.
     */
    private void initDeliveryCollectionViews() {
        isCanDelivery = getApplication().getRestaurantBean().isCanDelivery();
        isCanTakeaway = getApplication().getRestaurantBean().isCanTakeaway();

        deliveryViewsLl = (LinearLayout) mInflaterView.findViewById(R.id.deliveryViewsLl);
        deliveryLl = (LinearLayout) mInflaterView.findViewById(R.id.deliveryLl);
        takeawayLl = (LinearLayout) mInflaterView.findViewById(R.id.takeawayLl);

        deliveryRb= (RadioButton)mInflaterView.findViewById(R.id.delivery_rb);
        takeawayRb= (RadioButton)mInflaterView.findViewById(R.id.takeaway_rb);

        deliveryAddressLl = (LinearLayout) mInflaterView.findViewById(R.id.delivery_address_ll);
        deliveryPostcodeLl = (LinearLayout) mInflaterView.findViewById(R.id.delivery_postcode_ll);

        deliveryAddressTv = (TextView) mInflaterView.findViewById(R.id.delivery_address_et);
        deliveryPostcodeTv = (TextView) mInflaterView.findViewById(R.id.delivery_postcode_et);

        checkedAddressIcon = (ImageView) mInflaterView.findViewById(R.id.delivery_address_checked_icon);
        checkedPostcodeIcon = (ImageView) mInflaterView.findViewById(R.id.delivery_postcode_checked_icon);

        setupWarningView();
        setupDeliveryTypeface();
        setTakeAwayAndDeliveryButtonVisibility();
        initDeliveryCollectionListeners();
    }

    private void setupDeliveryTypeface() {
        Typeface daxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        deliveryAddressTv.setTypeface(daxCompactRegular);
        deliveryPostcodeTv.setTypeface(daxCompactRegular);
        deliveryRb.setTypeface(daxCompactRegular);
        takeawayRb.setTypeface(daxCompactRegular);
    }

    /**
     * Collection stays visible when the restaurant allows takeaway, and also when it allows
     * neither delivery nor takeaway, so at least one option always shows.
     */
    private void setTakeAwayAndDeliveryButtonVisibility() {
        deliveryLl.setVisibility(isCanDelivery ? View.VISIBLE : View.GONE);
        takeawayLl.setVisibility(isCanTakeaway || !isCanDelivery ? View.VISIBLE : View.GONE);
    }

    /**
     * Both listeners act only when a button becomes checked. The activation methods set both
     * buttons explicitly, and the change that unchecks the other button is ignored here, so those
     * calls do not loop.
     */
    private void initDeliveryCollectionListeners() {
        deliveryRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pleaseChooseTv.setVisibility(View.GONE);
                    setDeliveryIsActive();
                }
            }
        });

        takeawayRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pleaseChooseTv.setVisibility(View.GONE);
                    setTakeawayIsActive();
                }
            }
        });

        // Stops Android from restoring the checked state when the view hierarchy is restored. The
        // initial choice comes only from the application flags below.
        deliveryRb.setSaveEnabled(false);
        takeawayRb.setSaveEnabled(false);

        deliveryPostcodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDeliveryAreas();
            }
        });

        deliveryAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSearchAddressesScreen();
            }
        });

        // If the application wants neither delivery nor takeaway, both buttons stay unchecked.
        // Continue then shows the "please choose" prompt.
        if (getApplication().isWantDelivery()) {
            deliveryRb.setChecked(true);
            takeawayRb.setChecked(false);
        } else if (getApplication().isWantTakeaway()) {
            deliveryRb.setChecked(false);
            takeawayRb.setChecked(true);
        }
    }

    /**
     * Binds the out-of-range warning, the distance panel and the helper texts. The warning starts
     * hidden and is shown only after a zone check rejects an address.
     */
    private void setupWarningView() {
        warningMessageTv = (TextView) mInflaterView.findViewById(R.id.address_far_away_warning);
        warningLl = (LinearLayout) mInflaterView.findViewById(R.id.warningLl);
        warningLl.setVisibility(View.GONE);
        distanceInfoLl = (LinearLayout) mInflaterView.findViewById(R.id.distanceInfoLL);
        maxDistanceTextView = (TextView) mInflaterView.findViewById(R.id.delivery_address_maximum_distance);
        yourDistanceTextView = (TextView) mInflaterView.findViewById(R.id.delivery_address_your_distance);
        closeDistanceMessage = (ImageView) mInflaterView.findViewById(R.id.warning_message_open_close);
        pleaseChooseTv = (TextView) mInflaterView.findViewById(R.id.new_order_please_choose_tv);
        orderForTv = (TextView) mInflaterView.findViewById(R.id.order_for_delivery_tv);
        postcodeWarningLabelTv = (TextView) mInflaterView.findViewById(R.id.new_order_postcode_warning_tv);
        whereDoDeliveryTv = (TextView) mInflaterView.findViewById(R.id.new_order_where_we_delivery);

        pleaseEnterDeliveryDataTv = (CustomTextView) mInflaterView.findViewById(R.id.please_enter_tv);

        setupOrderForView();
        setupWarningFonts();

        // Both the close icon and the underlined warning text toggle the same distance panel.
        closeDistanceMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloseViewWithAnim(distanceInfoLl);
            }
        });

        warningMessageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloseViewWithAnim(distanceInfoLl);
            }
        });

        whereDoDeliveryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openWhereDoWeDeliveryDialog();
            }
        });
    }

    /**
     * Loads the restaurant's delivery postcodes and shows them in a dialog. The spinner is hidden
     * on success and on error. A null or empty list shows nothing, and errors are not shown to the
     * user.
     */
    private void openWhereDoWeDeliveryDialog() {
        progressBar.setVisibility(View.VISIBLE);

        subscriptions.add(NetworkService.getInstance(getContext())
                .getZipCodesByRestId(String.valueOf(getApplication().getRestaurantBean().getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<DeliveryPriceBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ArrayList<DeliveryPriceBean> deliveryPriceBeen) {
                        progressBar.setVisibility(View.GONE);
                        if (deliveryPriceBeen != null && !deliveryPriceBeen.isEmpty()) {
                            createWhereDoWeDeliveryDialog(deliveryPriceBeen);
                        }
                    }
                }));
    }

    /**
     * Postcodes are sorted as strings and joined with ", ". For example, the list 2100, 1000
     * becomes "1000, 2100", which is added after the "did you type correctly" text. The OK button
     * only closes the dialog.
     */
    private void createWhereDoWeDeliveryDialog(ArrayList<DeliveryPriceBean> deliveryPriceBeen) {
        ArrayList<String> postcodes = createListOfZipCodes(deliveryPriceBeen);
        Collections.sort(postcodes);
        String message = createDialogMessage(postcodes);
        Util.buildDialogWhereDoWeDeliver(getString(R.string.we_deliver), getString(R.string.did_you_type_correctly) + message, getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }, getString(R.string.dialog_btn_ok_cap), null, null);
    }

    private ArrayList<String> createListOfZipCodes(ArrayList<DeliveryPriceBean> deliveryPriceBeen) {
        ArrayList<String> postcodes = new ArrayList<>();
        for (int i = 0; i < deliveryPriceBeen.size(); i++) {
            postcodes.add(deliveryPriceBeen.get(i).getZipCode());
        }
        return postcodes;
    }

    /**
     * A separator goes only between entries, so an empty list gives an empty string.
     */
    private String createDialogMessage(ArrayList<String> strings) {
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(string);
        }
        return builder.toString();
    }

    /**
     * Tells the user how much more to order, but only for delivery to an accepted address while
     * the item total is below the minimum. For example, if the minimum is 15000 cents and the
     * items total 12000 cents, the text asks for 3000 cents more, in the restaurant's currency.
     */
    private void setupOrderForView() {
        if (mIsDelivery && isAddressReadyForUse && isTotalLessMinDeliveryAmount()) {
            float amountInCents = Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryMinAmount())
                    - calculateTotalSumCents(mOrderedMenu);
            String moreAmount = Util.priceInCentsToString(amountInCents);
            String warningMessage = getString(R.string.new_order_order_for,
                    moreAmount + " " + getApplication().getRestaurantBean().getCurrency());
            orderForTv.setText(warningMessage);
            orderForTv.setVisibility(View.VISIBLE);
        } else {
            orderForTv.setVisibility(View.GONE);
        }
    }


    /**
     * Both the distance warning and the "where do we deliver" link get an underline by adding the
     * underline flag to their existing paint flags.
     */
    private void setupWarningFonts() {
        Typeface daxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        warningMessageTv.setTypeface(daxCompactRegular);
        warningMessageTv.setPaintFlags(warningMessageTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        maxDistanceTextView.setTypeface(daxCompactRegular);
        yourDistanceTextView.setTypeface(daxCompactRegular);
        pleaseChooseTv.setTypeface(daxCompactRegular);
        orderForTv.setTypeface(daxCompactRegular);
        postcodeWarningLabelTv.setTypeface(daxCompactRegular);
        whereDoDeliveryTv.setTypeface(daxCompactRegular);
        whereDoDeliveryTv.setPaintFlags(whereDoDeliveryTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Flips isWarningMessageOpen on each call. Closing starts the slide-down animation and then
     * hides the view at once. Opening shows the view first so the slide-up animation is visible.
     */
    private void openCloseViewWithAnim(LinearLayout view) {
        if (isWarningMessageOpen) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
            view.setVisibility(View.GONE);
            isWarningMessageOpen = false;
        } else {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
            isWarningMessageOpen = true;
        }
    }

    /**
     * Stores the current postcode in the application before opening the delivery areas screen.
     * autoFillPostcode prefers that stored value when the user comes back.
     */
    private void goToDeliveryAreas() {
        getApplication().setDeliveryAreasPostCode(getPostcode());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_AREAS);
    }

    private void goToSearchAddressesScreen() {
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_ADDRESS);
    }

    /**
     * In zone mode the postcode comes from the saved profile. In postcode mode it is whatever the
     * postcode field shows.
     */
    private String getPostcode() {
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) ? ProfileUtils.getProfilePostcode(getActivity()) : deliveryPostcodeTv.getText().toString();
    }

    /**
     * Does nothing unless DeliveryUtils reports delivery as possible. A logged-in user who is not
     * ordering as a guest gets fresh profile data from the server before the address or postcode
     * is filled. Others use the locally saved profile. After that the order type changes, which
     * may shift an ASAP time, and the pickup time is checked for delivery.
     */
    private void setDeliveryIsActive() {
        if (DeliveryUtils.isDeliveryPossible(getApplication().getRestaurantBean())) {
            setAddressPostcodeVisibility();
            if (!Util.isNeedLogin(getContext()) && !getApplication().isGuestWantsMakeOrder()) {
                gettingUserInfoRequest();
            } else {
                setupUserDeliveryData();
            }
            setOrderType(false, true);
            takeawayRb.setChecked(false);
            deliveryRb.setChecked(true);
            setCorrectPickupTimeIfAsapPressed();
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen",
                    "Action", "Delivery selected");
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Delivery");
        }
    }

    /**
     * Shows the activity spinner only while attached. A failure just hides it again, leaving the
     * delivery fields empty.
     */
    private void gettingUserInfoRequest() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(NetworkService.getInstance(getContext()).getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                    }

                    @Override
                    public void onNext(UserInfoBean userInfo) {
                        onUserInfoDataReceived(userInfo);
                    }
                }));
    }

    /**
     * The received profile is saved locally first, because setupUserDeliveryData reads the address
     * or postcode from the saved profile.
     */
    private void onUserInfoDataReceived(UserInfoBean userInfo) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
        ProfileUtils.saveUser(getActivity(), userInfo);
        setupUserDeliveryData();
    }

    /**
     * Zone mode needs an address to geocode and check against zones. Postcode mode needs only a
     * postcode to validate.
     */
    private void setupUserDeliveryData() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            autoFillAddress(ProfileUtils.getProfileAddress(getActivity()));
        } else {
            autoFillPostcode(ProfileUtils.getProfilePostcode(getActivity()));
        }
    }

    /**
     * Exactly one of the address and postcode input rows is visible, depending on the delivery
     * mode.
     */
    private void setAddressPostcodeVisibility() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            deliveryAddressLl.setVisibility(View.VISIBLE);
            deliveryPostcodeLl.setVisibility(View.GONE);
        } else {
            deliveryPostcodeLl.setVisibility(View.VISIBLE);
            deliveryAddressLl.setVisibility(View.GONE);
        }
    }

    /**
     * If the restaurant is closed right now, a dialog shows the reason and the order type is not
     * changed. Otherwise the order switches to takeaway, any ASAP time moves by the delta
     * difference, and the totals are recomputed without a fee. The analytics events are logged
     * even when the restaurant does not allow takeaway.
     */
    private void setTakeawayIsActive() {

        if (getApplication().getRestaurantBean().isCanTakeaway()) {
            mRestaurantBean = getApplication().getRestaurantBean();

            deliveryRb.setChecked(false);
            takeawayRb.setChecked(true);

            deliveryPostcodeLl.setVisibility(View.GONE);
            deliveryAddressLl.setVisibility(View.GONE);
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);

            final String errStr = mRestaurantBean.checkOpenCloseRestaurant(getActivity(), getNowMillis());
            if (errStr != null) {
                Util.showRestInfoDialog(null, errStr, getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
            } else {
                setOrderType(true, false);
                setCorrectPickupTimeIfAsapPressed();
                checkingMinDeliveryAmount(false);
                calculateTotal();
            }
        }
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen",
                "Action", "Collection selected");
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Collection");
    }


    /**
     * Returns milliseconds since local midnight, ignoring seconds. For example, 14:30 gives 14 ×
     * 3,600,000 plus 30 × 60,000, which is 52,200,000. It fits in an int because a day has fewer
     * than 86,400,000 ms.
     */
    private int getNowMillis() {
        Time now = new Time();
        now.setToNow();

        return now.hour * 1000 * 60 * 60 + now.minute * 60
                * 1000;
    }

    /**
     * The preparation delta of the old order type must be read before mIsTakeAway and mIsDelivery
     * are overwritten. For example, switching from a 15-minute collection delta to a 45-minute
     * delivery delta moves an ASAP time 30 minutes later. The new type is then written to the
     * application.
     */
    private void setOrderType(boolean isTakeaway, boolean isDelivery) {
        mRestaurantBean = getApplication().getRestaurantBean();

        int prevDeltaTime = mRestaurantBean.getPickupTimeDelta(mIsTakeAway, mIsDelivery);
        int newDeltaTime = mRestaurantBean.getPickupTimeDelta(isTakeaway, isDelivery);

        setShiftedPickupTimeIfAsapPressed(getApplication().getPickUpHour(), getApplication().getPickUpMinute(), newDeltaTime - prevDeltaTime);

        mIsTakeAway = isTakeaway;
        mIsDelivery = isDelivery;
        getApplication().setWantDelivery(mIsDelivery);
        getApplication().setWantTakeaway(mIsTakeAway);
    }

    /**
     * Only ASAP times move with the order type. A time the user picked stays as chosen.
     */
    private void setShiftedPickupTimeIfAsapPressed(int hour, int minute, int delta) {
        if (isAsapOrder) {
            setShiftedPickupTime(hour, minute, delta);
        }
    }

    /**
     * ASAP is checked against the current clock without forcing a time display. A chosen time is
     * checked as stored, and needShowTime makes a time that is moved to the minimum show as a
     * clock time.
     */
    private void setCorrectPickupTimeIfAsapPressed() {
        if (isAsapOrder) {
            Calendar calendar = Calendar.getInstance();
            setAsapPickupTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        } else {
            setAsapPickupTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute(), true);
        }
    }

    /**
     * Converts the time to milliseconds since midnight. After opening time, hour 0 counts as past
     * midnight of the same business day. For example, 00:15 becomes (15 + 1440) × 60,000, which is
     * 87,300,000 ms, so it compares correctly with late closing times.
     */
    private void setAsapPickupTime(int hour, int minute, boolean needShowTime) {
        mRestaurantBean = getApplication().getRestaurantBean();

        int pickupTime;
        if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() && hour == 0) {
            pickupTime = (minute + 24 * 60) * 60 * 1000;
        } else {
            pickupTime = (hour * 60 + minute) * 60 * 1000;
        }

        checkErrorTime(needShowTime, pickupTime);
    }

    /**
     * isPickTimeValid returns null for a valid time and otherwise a message. A message other than
     * the minimum-time error is shown only in cart mode and only while the application allows time
     * error dialogs. Whatever the message, a time earlier than the restaurant's minimum is then
     * moved up to that minimum.
     */
    private void checkErrorTime(final boolean needShowTime, int pickupTime) {
        mRestaurantBean = getApplication().getRestaurantBean();

        final String error = mRestaurantBean.isPickTimeValid(pickupTime, mIsDelivery, mIsTakeAway, getActivity(), 60000);

        if (null != error) {
            if ( !error.contains(getResources().getString(R.string.new_order_dialog_pickuptime_min_time_err)) && mNeedShowOverviewScreen) {
                String positiveBtnText = getString(R.string.dialog_btn_ok_cap);
                DialogInterface.OnClickListener listener = null;
                String negativeText = null;
                // For a delivery pre-order message the dialog gets a pre-order button and an extra
                // collection button. The extra listener, which switches the order to takeaway, is
                // passed with the collection label.
                if (isDeliveryPreOrderError(error)) {
                    positiveBtnText = getString(R.string.main_menu_dialog_pre_order);
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setTakeawayIsActive();
                        }
                    };
                    negativeText = getString(R.string.delivery_takeaway_collection);
                }
                if (getApplication().isNeedShowOrderTimeError()) {
                    // The main button switches to collection when delivery is closed. For a
                    // pre-order message it turns off further time error dialogs, so the user can
                    // keep the later delivery time without being asked again.
                    Util.showRestInfoDialog(null, error, getActivity(), new DialogInterface.OnClickListener() { // show warning and then redirect to ordered sub tap
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (error.contains(getString(R.string.new_order_dialog_delivery_close))) {
                                setTakeawayIsActive();
                            } else if (isDeliveryPreOrderError(error)) {
                                getApplication().setNeedShowOrderTimeError(false);
                            }
                        }
                    }, positiveBtnText, listener, negativeText);
                }
            }

            // The minimum is in milliseconds since midnight; 24:00 or later can come back, which
            // maps to the next day's hour (24 to 0).
            int minTime = mRestaurantBean.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());

            // Example: a minimum of 88,200,000 ms is 1470 minutes, so minHour is 24, which wraps
            // to hour 0, and minMinute is 30, giving 00:30.
            if (minTime > pickupTime) {
                int minHour = minTime / 1000 / 60 / 60;
                int minMinute = (minTime / 1000 / 60) % 60;
                if (minHour  >=  24) {
                    getApplication().setPickUpHour(minHour - 24);
                } else {
                    getApplication().setPickUpHour(minHour);
                }
                getApplication().setPickUpMinute(minMinute);
                setPickupTime(isAsapOrder);
                // ASAP orders keep the ASAP text. A time the user picked on the time screen, or a
                // caller that asked for the time, sees the moved clock time.
                if (needShowTime || (!isAsapOrder && IWaiterApplication.getInstance().isUserPressChooseTimeButton())) {
                    setPickupTime(false);
                }
            }
        }
    }

    /**
     * Recognizes the pre-order case by whether the error contains the formatted "delivery from"
     * message, built from the restaurant's delivery start time.
     */
    private boolean isDeliveryPreOrderError(String error) {
        return error.contains(getString(R.string.new_order_dialog_pickuptime_delivery_from_msg, Util.millisTimeToStr(mRestaurantBean.getDeliveryTimeFrom())));
    }

    /**
     * A postcode chosen on the delivery areas screen wins over the profile postcode. Either one is
     * checked with the server at once. With neither, the field is cleared and the user must enter
     * one.
     */
    private void autoFillPostcode(String postcode) {
        if (!TextUtils.isEmpty(getApplication().getDeliveryAreasPostCode())) {
            setPostcode(getApplication().getDeliveryAreasPostCode());
            checkZipCode();
        } else if (!Util.isEmptyProfileString(postcode)) {
            setPostcode(postcode);
            checkZipCode();
        } else {
            deliveryPostcodeTv.setText("");
        }
    }

    private void setPostcode(String postcode) {
        deliveryPostcodeTv.setText(postcode);
    }

    /**
     * Sends the postcode from getPostcode, which in postcode mode is the text just put in the
     * field. Errors show the exception message as a toast.
     */
    private void checkZipCode() {
        progressBar.setVisibility(View.VISIBLE);
        subscriptions.add(NetworkService.getInstance(getContext())
                .checkZipCode(getPostcode(), getApplication().getRestaurantBean().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckZipCodeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CheckZipCodeBean checkZipCodeBean) {
                        progressBar.setVisibility(View.GONE);
                        onZipCodeChecked(checkZipCodeBean);
                    }
                }));
    }

    /**
     * Accepted: the address becomes usable, the fee from the response is stored, the phone,
     * address and postcode are saved in the application, the warnings are hidden and totals are
     * recomputed with the fee. Rejected: the stored postcode is cleared, so the destination line
     * is empty and the total leaves out the fee.
     */
    private void onZipCodeChecked(CheckZipCodeBean checkZipCodeBean) {
        if (checkZipCodeBean.isValid()) {
            isAddressReadyForUse = true;
            mIsDelivery = true;
            initZipCodeCheckedViews(true);
            saveUserData(getTelephone(), getAddress(), getPostcode());
            getApplication().setDeliveryFee(checkZipCodeBean.getPrice());
            getApplication().setWantDelivery(true);
            postcodeWarningLabelTv.setVisibility(View.GONE);
            whereDoDeliveryTv.setVisibility(View.GONE);
            getApplication().setDeliveryPostcode(getPostcode());
            fillDeliveryDestinationInfo();
            checkingMinDeliveryAmount(false);
            calculateTotal();
        } else {
            isAddressReadyForUse = false;
            initZipCodeCheckedViews(false);
            postcodeWarningLabelTv.setVisibility(View.VISIBLE);
            whereDoDeliveryTv.setVisibility(View.VISIBLE);
            getApplication().setDeliveryPostcode("");
            fillDeliveryDestinationInfo();
            checkingMinDeliveryAmount(false);
            calculateTotal();
        }
    }

    /**
     * In zone mode an address already chosen on the search screen goes straight to the zone check.
     * A profile address must first be searched and geocoded. With neither, the field is cleared.
     */
    private void autoFillAddress(String address) {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            if (getApplication().getUserAddressesBean() != null
                    && !TextUtils.isEmpty(getApplication().getUserAddressesBean().getDescription())) {
                deliveryAddressTv.setText(getApplication().getUserAddressesBean().getDescription());
                progressBar.setVisibility(View.VISIBLE);
                checkDeliveryZone(getApplication().getUserAddressesBean());
            } else if (!Util.isEmptyProfileString(address)) {
                progressBar.setVisibility(View.VISIBLE);
                checkExistingAddress(address);
            } else {
                deliveryAddressTv.setText("");
            }
        }
    }

    /**
     * Searches addresses by the app's family id resource and the profile address text. The result
     * goes to onCheckingAddressResponseReceived.
     */
    private void checkExistingAddress(String address) {
        subscriptions.add(NetworkService.getInstance(getApplication())
                .getAddressesSearchObservable(getString(R.string.family_id), address)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<UserAddressesBean>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), e.getLocalizedMessage(),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ArrayList<UserAddressesBean> userAddressesBeen) {

                        onCheckingAddressResponseReceived(userAddressesBeen);
                    }
                }));
    }

    /**
     * Only one exact match is used. No match or several matches stop the spinner and clear the
     * field, leaving the user to pick an address on the search screen.
     */
    private void onCheckingAddressResponseReceived(ArrayList<UserAddressesBean> userAddressesBeen) {
        if (userAddressesBeen.size() == 1) {
            getDetailedAddress(userAddressesBeen.get(0));
        } else {
            progressBar.setVisibility(View.GONE);
            deliveryAddressTv.setText("");
        }
    }

    /**
     * Geocodes the place id and puts the result on the bean. The bean becomes the application's
     * selected address before the zone check, so getDestinationAddress and createNewOrderInfo see
     * it. A null result only stops the spinner.
     */
    private void getDetailedAddress(final UserAddressesBean addressesBean) {
        subscriptions.add(NetworkService.getInstance(getContext()).getGeocodeDataByPlaceId(addressesBean.getPlaceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GeocodeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getMainActivity().hideProgressBar();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(GeocodeBean geocodeBean) {
                        if (geocodeBean != null) {
                            addressesBean.setGeocodeBean(geocodeBean);
                            getApplication().setUserAddressesBean(addressesBean);
                            deliveryAddressTv.setText(addressesBean.getDescription());
                            checkDeliveryZone(addressesBean);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    /**
     * The bean must carry geocode data, because the coordinates sent to the zone lookup are read
     * from it.
     */
    private void checkDeliveryZone(UserAddressesBean userAddressesBean) {
        double lat = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLat();
        double lng = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLng();

        subscriptions.add(
                NetworkService.getInstance(getApplication()).getDeliveryZones
                        (String.valueOf(getApplication().getRestaurantBean().getId()), lat, lng, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DeliveryZoneRadiusBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
                                progressBar.setVisibility(View.GONE);

                                onDeliveryZonesDataReceived(deliveryZoneRadiusBean);
                            }
                        }));
    }
    private void onDeliveryZonesDataReceived(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        // error codes 1000 and 2000 mean the address is outside the delivery zone
        if(deliveryZoneRadiusBean.getErrorCode() != 1000 &&
                deliveryZoneRadiusBean.getErrorCode() != 2000) {
            // Inside a zone the fee and minimum order amount come from the zone response, and the
            // restaurant bean's minimum is overwritten. All later minimum checks therefore use the
            // zone's value.
            getApplication().setDeliveryFee(deliveryZoneRadiusBean.getAddressResponse().getPrice());
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);
            double deliveryMinAmount = deliveryZoneRadiusBean.getAddressResponse().getDeliveryMinAmount();
            getApplication().getRestaurantBean().setDeliveryMinAmount(deliveryMinAmount);
            getApplication().getRestaurantBean().setDeliveryZoneMinAmount(deliveryMinAmount);
            checkedAddressIcon.setVisibility(View.VISIBLE);
            checkedAddressIcon.setImageResource(R.drawable.ic_check_address);
            isAddressReadyForUse = true;
            setNewViewBackground(deliveryAddressTv, R.drawable.delivery_zone_base_background_green);
            warningLl.setVisibility(View.GONE);
            ArrayList<String> destinationAddress = deliveryZoneRadiusBean.getAddressResponse()
                    .getDestinationAddress();
            // Only the first destination address line is stored. A null or empty list leaves the
            // stored delivery address unchanged.
            if(destinationAddress != null && !destinationAddress.isEmpty()){
                getApplication().setDeliveryAddress(destinationAddress.get(0));
            }
            fillDeliveryDestinationInfo();
            checkingMinDeliveryAmount(false);
            calculateTotal();
        } else {
            // Outside the zone the address is marked red, the maximum and actual distances go into
            // the warning panel, and the stored delivery address is cleared. Totals are
            // recomputed, which leaves out the fee because the address is not usable.
            Log.d(TAG, "onDeliveryZonesDataReceived: " + deliveryZoneRadiusBean.getAddressResponse().getDistance());
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);
            checkedAddressIcon.setVisibility(View.VISIBLE);
            checkedAddressIcon.setImageResource(R.drawable.ic_block_address);
            isAddressReadyForUse = false;
            setNewViewBackground(deliveryAddressTv, R.drawable.delivery_zone_base_background_red);
            setupWarningMessageData(deliveryZoneRadiusBean);
            warningLl.setVisibility(View.VISIBLE);
            getApplication().setDeliveryAddress("");
            fillDeliveryDestinationInfo();
            checkingMinDeliveryAmount(false);
            calculateTotal();
        }
    }

    /**
     * Setting a background resource can replace the view's padding with the drawable's padding, so
     * the four paddings are saved before the change and put back after it.
     */
    private void setNewViewBackground(View view, int newBackground) {
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingTop = view.getPaddingTop();
        view.setBackgroundResource(newBackground);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }


    /**
     * Both values are put into localized format strings as the response gives them.
     */
    private void setupWarningMessageData(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        maxDistanceTextView.setText(getString(R.string.delivery_address_maximum_distance_message,
                deliveryZoneRadiusBean.getAddressResponse().getMaximumDistance()));
        yourDistanceTextView.setText(getString(R.string.delivery_address_your_distance_message,
                deliveryZoneRadiusBean.getAddressResponse().getDisplayDistance()));
    }

    /**
     * Shows the chosen address or postcode next to the delivery fee. It is empty when none has
     * been confirmed.
     */
    private void fillDeliveryDestinationInfo() {
        String address = getDestinationAddress();
        mDeliveryPostcode.setText(address);
    }

    /**
     * In zone mode the description of the selected address is used. In postcode mode the stored
     * delivery postcode is used. A missing value in either mode gives an empty string.
     */
    private String getDestinationAddress() {
        String address = "";
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            if (getApplication().getUserAddressesBean() != null && !TextUtils.isEmpty(getApplication().getUserAddressesBean().getDescription())) {
                address = getApplication().getUserAddressesBean().getDescription();
            }
        } else {
            if (getApplication().getDeliveryPostcode() != null && !getApplication().getDeliveryPostcode().isEmpty()) {
                address = getApplication().getDeliveryPostcode();
            }
        }
        return address;
    }

    /**
     * The subtotal is the item total after category discounts, before special offer, promo code
     * and delivery fee. Both sum methods in this class add the same values.
     */
    private void initSubtotalViews() {
        String currency = IWaiterApplication.getInstance().getRestaurantBean().getCurrency();
        subtotalLayout = (LinearLayout) mInflaterView.findViewById(R.id.new_order_subtotal_layout);
        subtotalTextView = (TextView) mInflaterView.findViewById(R.id.new_order_subtotal_tv);
        subtotalAmount = (TextView) mInflaterView.findViewById(R.id.new_order_subtotal_amount);
        setupSubtotalTypeface();
        dividerAboveSubtotal = mInflaterView.findViewById(R.id.surfaceView_above_subtotal);
        dividerBelowSubtotal = mInflaterView.findViewById(R.id.surfaceView_below_subtotal);

        subtotalAmount.setText(currency + " " +
                Util.priceInCentsToString
                        (calculateSubTotalSumCents(mOrderedMenu)));

    }

    private void setupSubtotalTypeface() {
        Typeface typeface = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        subtotalTextView.setTypeface(typeface);
        subtotalAmount.setTypeface(typeface);
    }

    /**
     * removePromoCode only hides the result and discount rows here. setPromoCode shows them again
     * when a response from an earlier visit is stored.
     */
    private void initializePromoCodeUI() {
        initializePromoCodeViews();
        setPromoCodeViewsTypeFace();
        setPromoCodeListeners();
        removePromoCode();
    }

    private void initializePromoCodeViews() {
        promoCodeSubmitRelativeLayout = (RelativeLayout) mInflaterView.findViewById(R.id.promo_code_submit_relative_layout);
        promoCodeDiscountRelativeLayout = (RelativeLayout) mInflaterView.findViewById(R.id.promo_code_discount_relative_layout);
        promoCodeSubmitResultLinearLayout = (LinearLayout) mInflaterView.findViewById(R.id.promo_code_submit_result_linear_layout);
        promoCodeEditText = (EditText) mInflaterView.findViewById(R.id.promo_code_edit_text);
        promoCodeSubmitButton = (Button) mInflaterView.findViewById(R.id.promo_code_submit_button);
        promoCodeSubmitResult = (TextView) mInflaterView.findViewById(R.id.promo_code_submit_result_message);
        promoCodeTitle = (TextView) mInflaterView.findViewById(R.id.new_order_promo_code_title);
        promoCodeDiscount = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_promo_discount);
        promoCodeDiscountAmount = (TextView) mInflaterView.findViewById(R.id.new_order_promo_code_discount_amount);
        promoCodeSubmitResultIcon =
                (ImageView) mInflaterView.findViewById(R.id.promo_code_result_icon);
    }

    private void setPromoCodeViewsTypeFace() {
        promoCodeEditText.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeSubmitButton.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeSubmitResult.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeTitle.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeDiscount.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeDiscountAmount.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
    }

    private void setPromoCodeListeners() {
        promoCodeSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPromoCode();
            }
        });

        // The keyboard is hidden for any editor action, but only the Done action submits the code
        // and consumes the event.
        promoCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Util.hideKeyboard(getContext(), v);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPromoCode();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The length check uses the trimmed text, but the untrimmed text is sent. A failed request
     * shows the error as a toast and keeps the current code.
     */
    private void checkPromoCode() {
        Util.hideKeyboard(getContext(), promoCodeEditText);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Add promo code");
        AnalyticsHelper.getInstance(getContext()).logEvent("Add promo code", null);

        if (promoCodeEditText.getText().toString().trim().length() >= MIN_PROMO_CODE_LENGTH) {
            subscriptions.add(NetworkService.getInstance(getApplication())
                    .checkPromoCode(promoCodeEditText.getText().toString(),
                            getApplication().getRestaurantBean().getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PromoCodeResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(PromoCodeResponse promoCodeResponse) {
                            onPromoCodeSubmitted(promoCodeResponse);
                        }
                    }));
        } else {
            setPromoCodeIsInvalid();
        }
    }

    /**
     * A code that is saved updates the discount row and the total. An explicit rejection marks the
     * input invalid. Anything else, such as a valid code that is not better than the current one,
     * clears the input and hides the message, and the existing code stays in effect.
     */
    private void onPromoCodeSubmitted(PromoCodeResponse promoCodeResponse) {
        if (savePromoCodeResponse(promoCodeResponse)) {
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Promo code successful");
            AnalyticsHelper.getInstance(getContext()).logEvent("Promo code successful", null);
            setPromoCode(promoCodeResponse);
            setTotal();
        } else if (promoCodeResponse != null &&
                !promoCodeResponse.isResult()) {
            setPromoCodeIsInvalid();
        } else {
            promoCodeEditText.setText("");
            promoCodeSubmitResultLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only if the new response was stored in the application.
     */
    private boolean savePromoCodeResponse(PromoCodeResponse newPromoCodeResponse) {
        boolean isSaved = false;
        if (newPromoCodeResponse != null && isNeededToSavePromoCode(newPromoCodeResponse.getPromoCode())) {
            getApplication().setPromoCodeResponse(newPromoCodeResponse);
            isSaved = true;
        }
        return isSaved;
    }

    /**
     * Keeps the code with the larger percentage. If no response or no code is stored, any new
     * response is stored. Otherwise a stored 10% code is replaced by a new 15% one, but not by
     * another 10% or a 5% one.
     */
    private boolean isNeededToSavePromoCode(PromoCode promoCode) {
        boolean isNeeded = false;
        if (getApplication().getPromoCodeResponse() == null) {
            isNeeded = true;
        } else if (getApplication().getPromoCodeResponse().getPromoCode() == null) {
            isNeeded = true;
        } else if (promoCode != null &&
                promoCode.getDiscountPercent() > getApplication().getPromoCodeResponse().getPromoCode().getDiscountPercent()) {
            isNeeded = true;
        }
        return isNeeded;
    }

    /**
     * A null response changes nothing except hiding the input in cart mode. In cart mode the
     * discount row stays visible while the input and message are hidden.
     */
    private void setPromoCode(PromoCodeResponse response) {
        if (response != null) {
            setPromoCodeSubmitResult(response);
            applyPromoCodeDiscount(mTotalSumCents, response.getPromoCode());
        }
        showOrHidePromoCodeInputLayout();
    }

    private void showOrHidePromoCodeInputLayout() {
        if (mNeedShowOverviewScreen) {
            promoCodeSubmitRelativeLayout.setVisibility(View.GONE);
            promoCodeSubmitResultLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Accepted only when the server result is true and a code object is present. Any other
     * response is shown as invalid.
     */
    private void setPromoCodeSubmitResult(PromoCodeResponse response) {
        if (response.isResult()) {
            PromoCode promoCode = response.getPromoCode();
            if (promoCode != null) {
                setPromoCodeIsAccepted(promoCode.getCode());
                return;
            }
        }
        setPromoCodeIsInvalid();
    }

    private void setPromoCodeIsAccepted(String promoCodeName) {
        promoCodeEditText.setText("");
        promoCodeTitle.setText(promoCodeName);
        promoCodeSubmitResult.setText(getString(R.string.new_order_promo_code_is_accepted));
        promoCodeSubmitResult.setTextColor(getResources().getColor(R.color.iwaiter_green));
        promoCodeSubmitResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_promo_code));
        promoCodeSubmitResultLinearLayout.setVisibility(View.VISIBLE);
    }

    private void setPromoCodeIsInvalid() {
        promoCodeEditText.setText("");
        promoCodeSubmitResult.setText(getString(R.string.new_order_promo_code_is_invalid));
        promoCodeSubmitResult.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
        promoCodeSubmitResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.block_promo_code));
        promoCodeSubmitResultLinearLayout.setVisibility(View.VISIBLE);
    }

    private void removePromoCode() {
        promoCodeSubmitResultLinearLayout.setVisibility(View.GONE);
        promoCodeDiscountRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Recomputes mTotalSumCents with the special offer and the promo applied. The displayed
     * discount is the promo percentage of the total after the special offer. For example, 20000
     * cents with a 10% offer gives 18000, and a 15% promo then shows -2700, leaving 15300.
     */
    private void applyPromoCodeDiscount(float totalSumInCents, PromoCode promoCode) {
        if (promoCode != null) {
            int discount = promoCode.getDiscountPercent();

            mTotalSumCents = calculateTotalInCents(mOrderedMenu, true, true);
            float discountPriceCents = calculateTotalInCents(mOrderedMenu, true, false) * discount / 100;

            promoCodeDiscount.setText(String.format(Locale.getDefault(), "%d%%", discount));
            promoCodeDiscountAmount.setText("-" + getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(discountPriceCents));

            promoCodeDiscountRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first special offer of the restaurant is considered. Without offers, the offer row
     * is hidden and any free-delivery state is reset.
     */
    private void initSpecialOffer() {
        initSpecialOfferView();

        if (getApplication().getRestaurantBean() != null && getApplication().getRestaurantBean().getSpecialOffers() != null && !getApplication().getRestaurantBean().getSpecialOffers().isEmpty()) {
            specialOffer = getApplication().getRestaurantBean().getSpecialOffers().get(0);
            setSpecialOfferTypeface();
            setSpecialOffer();

        } else {
            specialOffer = null;
            hideSpecialOfferView();
        }
    }

    /**
     * Resets free delivery and the offer id to -1, so the order carries no offer, and shows the
     * fee lines again for delivery orders.
     */
    private void hideSpecialOfferView() {
        setSpecialOfferLayoutVisibility(View.GONE);
        specialOfferFreeDelivery = false;
        setVisibilityDeliveryLl(mIsDelivery ? View.VISIBLE : View.GONE);
        getApplication().setSpecialOfferId(-1L);
    }

    /**
     * The offer minimum is in whole currency units and is compared as minimum × 100 cents. For
     * example, a minimum of 100 needs an item total of at least 10000 cents. A discount offer then
     * shows its percentage and amount and recomputes the total.
     */
    private void setSpecialOffer() {
        if (specialOffer != null) {
            if (specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_DISCOUNT && calculateTotalSumCents(mOrderedMenu) >= specialOffer.getMinimumAmount() * 100) {
                String type = String.format(Locale.getDefault(), "%1$d%% %2$s", specialOffer.getDiscountPercent(), getString(R.string.my_orders_discount));
                String amount = String.format(Locale.getDefault(), "-%1$s %2$s", getApplication().getRestaurantBean().getCurrency(), Util.priceInCentsToString((calculateTotalSumCents(mOrderedMenu) * specialOffer.getDiscountPercent() / 100)));

                setSpecialOfferValue(getString(R.string.new_order_special_offer), type, amount, Util.priceInCentsToString(calculateSubTotalSumCents(mOrderedMenu)));

                mTotalSumCents = calculateTotalInCents(mOrderedMenu, true, true);
                getApplication().setSpecialOfferId(specialOffer.getSpecialOfferId());

                specialOfferFreeDelivery = false;

            } else if (specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_FREE_DELIVERY &&
                    calculateTotalSumCents(mOrderedMenu) >= specialOffer.getMinimumAmount() * 100
                    && mIsDelivery) {
                String amount = String.format(Locale.getDefault(), "%1$s %2$d", getApplication().getRestaurantBean().getCurrency(), 0);
                setSpecialOfferValue(getString(R.string.new_order_delivery),getDestinationAddress(), amount, Util.priceInCentsToString(mTotalSumCents));
                setVisibilityDeliveryLl(View.GONE);

                getApplication().setSpecialOfferId(specialOffer.getSpecialOfferId());
                specialOfferFreeDelivery = true;

            } else {
                hideSpecialOfferView();
            }
        }
    }

    /**
     * Fills the title, type and amount texts and shows the offer row. The subtotal argument is not
     * written to any view.
     */
    private void setSpecialOfferValue(String title, String specialOfferTypeValue, String specialOfferAmountValue, String subtotal) {
        specialOfferTextView.setText(title);
        specialOfferType.setText(specialOfferTypeValue);
        specialOfferAmount.setText(specialOfferAmountValue);
        setSpecialOfferLayoutVisibility(View.VISIBLE);
    }

    private void setSpecialOfferLayoutVisibility(int visibility) {
        specialOfferLayout.setVisibility(visibility);
    }

    private void setSubtotalVisibility(int visibility) {
        subtotalLayout.setVisibility(visibility);
        dividerAboveSubtotal.setVisibility(visibility);
        dividerBelowSubtotal.setVisibility(visibility);
    }

    private void initSpecialOfferView() {
        specialOfferLayout = (RelativeLayout) mInflaterView.findViewById(R.id.new_order_special_offer);
        specialOfferTextView = (TextView) mInflaterView.findViewById(R.id.new_order_special_offer_tv);
        specialOfferType = (TextView) mInflaterView.findViewById(R.id.new_order_special_offer_type);
        specialOfferAmount = (TextView) mInflaterView.findViewById(R.id.new_order_special_offer_amount);
    }

    private void setSpecialOfferTypeface() {
        Typeface typeface = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        specialOfferTextView.setTypeface(typeface);
        specialOfferType.setTypeface(typeface);
        specialOfferAmount.setTypeface(typeface);
    }

    /**
     * The fee is added only for delivery to an accepted address without a free-delivery offer. For
     * example, 15300 + 2500 cents shows 17800. Before the address is accepted, the delivery label
     * is shown with the total but no fee.
     */
    private void setTotal() {
        if (mIsDelivery && isAddressReadyForUse) {
            checkDeliveryPriceCent();
            setTotalPrice(specialOfferFreeDelivery ? mTotalSumCents : mTotalSumCents + mDeliveryAmountCents);
            setDeliveryPrice(mDeliveryPrice, mDeliveryAmountCents);
            mTypeOrder.setText(getResources().getString(R.string.my_orders_row_delivery));
        } else {
            setTotalPrice(mTotalSumCents);
            if (mIsDelivery) {
                mTypeOrder.setText(getResources().getString(R.string.my_orders_row_delivery));
            } else {
                mTypeOrder.setText(getResources().getString(R.string.delivery_takeaway_collection));
            }
        }
    }

    /**
     * A fee of zero or less turns the fee line green, and any other fee makes it grey.
     */
    private void setDeliveryPrice(TextView mDeliveryPrice, float deliveryPriceCent) {
        String deliveryPrice = getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(deliveryPriceCent);
        mDeliveryPrice.setText(deliveryPrice);
        setupDeliveryColors(deliveryPriceCent <= 0);
    }

    private void setupDeliveryColors(boolean isFreeDelivery) {
        if (isFreeDelivery) {
            mDeliveryPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_green));
            mDeliveryPostcode.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_green));
            mDeliveryTv.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_green));
        } else {
            mDeliveryPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_grey));
            mDeliveryPostcode.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_grey));
            mDeliveryTv.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_grey));
        }
    }

    private void setTypeface(TextView mDeliveryPostcode, TextView mDeliveryPrice) {
        mDeliveryPostcode.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mDeliveryPrice.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }

    /**
     * The displayed total is rounded to whole cents. The subtotal row appears whenever the total
     * differs from the plain item sum, for example after a discount or when a fee is added.
     */
    private void setTotalPrice(double totalPriceInCents) {
        mTotal.setText(getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(Math.round(totalPriceInCents)));

        if (totalPriceInCents != calculateSubTotalSumCents(mOrderedMenu)) {
            setSubtotalVisibility(View.VISIBLE);
        } else {
            setSubtotalVisibility(View.GONE);
        }
    }

    /**
     * Compares the item total after category discounts, but before offer and promo discounts and
     * without a fee, with the restaurant's minimum converted by Util.doubleToCents.
     */
    private boolean isTotalLessMinDeliveryAmount() {
        float totalSumCents = calculateTotalSumCents(mOrderedMenu);
        return totalSumCents < Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryMinAmount());
    }

    /**
     * Both branches reduce to the same test: delivery, no free-delivery offer and an accepted
     * address, in either delivery mode.
     */
    private boolean isNeedToShowDelivery() {
        return mIsDelivery && !DeliveryUtils.isZoneBaseDeliveryMode(getApplication().getRestaurantBean().getDeliveryPriceModeId()) && !specialOfferFreeDelivery && isAddressReadyForUse ||
                mIsDelivery && !specialOfferFreeDelivery && DeliveryUtils.isZoneBaseDeliveryMode(getApplication().getRestaurantBean().getDeliveryPriceModeId()) && isAddressReadyForUse;
    }

    /**
     * Shows how much is missing and the minimum amount. The collection button checks the takeaway
     * radio button, whose listener runs the takeaway flow. The other button returns to the dish
     * list.
     */
    private void showErrorDeliveryDialog() {
        String title = getString(R.string.new_order_dialog_title);
        float deliveryMinAmount = getApplication().getRestaurantBean().getDeliveryMinAmount();
        float amountInCents = Util.doubleToCents(deliveryMinAmount) - calculateTotalSumCents(mOrderedMenu);
        String moreAmount = Util.priceInCentsToString(amountInCents);
        String warningMessage1 = getString(R.string.new_order_order_for, moreAmount + " " + getApplication().getRestaurantBean().getCurrency());
        String warningMessage2 = getString(R.string.new_order_min_amount_delivery,deliveryMinAmount + " " + getApplication().getRestaurantBean().getCurrency());
        String message = warningMessage1 + "\n" + warningMessage2;
        Util.showDialog(title, message, getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                takeawayRb.setChecked(true);
            }
        }, getString(R.string.delivery_takeaway_collection), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
            }
        }, getString(R.string.new_order_back_to_menu));
    }

    /**
     * After OK, switches to collection only when the restaurant allows takeaway and the message is
     * the delivery-closed text.
     */
    private void showErrorDeliveryDialog(final String title, final String message) {
        Util.showDialog(title, message, getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isCanTakeaway && message.contains(getString(R.string.new_order_dialog_delivery_close))) {
                    setTakeawayIsActive();
                }
            }
        }, getString(R.string.dialog_btn_ok_cap), null, null);
    }

    /**
     * In cart mode Continue checks, in this order: an order type is chosen, the restaurant is
     * open, delivery data is entered, the total is stored, and then the flow moves on by order
     * type. In checkout mode it checks the delivery minimum once more and starts payment.
     */
    private void setListeners() {
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // In screen-grab mode all checks are skipped and the thank-you screen opens
                // directly.
                if (Util.isScreenGrab()) {
                    getMainActivity().selectFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);
                } else if (isUserDidntSelectOrderType()) {
                    pleaseChooseTv.setVisibility(View.VISIBLE);
                } else if (mNeedShowOverviewScreen) {
                    String errStr = getApplication().getRestaurantBean().checkOpenCloseRestaurant(getActivity(), getNowMillis());
                    if (errStr != null) {
                        Util.showRestInfoDialog(null, errStr, getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
                    } else if (mIsDelivery && !isAddressReadyForUse && isDeliveryDataEmpty()) {
                        showNeedToEnterDeliveryAddressError();
                    } else {
                        getApplication().setTotalOrderSum(Util.centsToDouble(Math.round(mTotalSumCents)));
                        if (mIsDelivery && isAddressReadyForUse) {
                            if (isTotalLessMinDeliveryAmount()) {
                                showErrorDeliveryDialog();
                            } else {
                                // Clearing the overview flag makes the next screens and the way
                                // back treat this order as past the cart stage.
                                IWaiterApplication.getInstance().setNeedShowOverviewScreen(false);
                                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                                        "Navigation", "Choose delivery type");
                                getMainActivity().selectFragment(FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT);
                            }
                        } else if (mIsTakeAway) {
                            IWaiterApplication.getInstance().setNeedShowOverviewScreen(false);
                            // A user who must log in goes to the new-order screen. Otherwise this
                            // fragment is rebuilt and opens in checkout mode, because the overview
                            // flag was just cleared.
                            if (Util.isNeedLogin(getContext())) {
                                getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                            } else {
                                recreateFragment();
                            }
                        }
                    }
                } else {
                    if (mIsDelivery && isTotalLessMinDeliveryAmount()) {
                        showErrorDeliveryDialog();
                    } else {
                        payOrder();
                        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                                "Navigation", "Choose payment type");
                    }
                }
            }
        });

        mAddCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().selectFragment(FragmentOptions.ID_CUSTOMIZE_ORDER_FRAGMENT);
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                        "Navigation", "Customize order");
            }
        });

        // A guest's saved profile data is deleted on the way back. The overview flag is set so
        // that this screen opens in cart mode next time.
        backToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getApplication().isGuestWantsMakeOrder()) {
                    ProfileUtils.deleteUserData(getContext());
                }
                getApplication().setNeedShowOverviewScreen(true);
                getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
            }
        });
    }

    /**
     * Checks the field that the current delivery mode uses: the address in zone mode, otherwise
     * the postcode.
     */
    private boolean isDeliveryDataEmpty() {
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) ?
                TextUtils.isEmpty(deliveryAddressTv.getText().toString()) : TextUtils.isEmpty(deliveryPostcodeTv.getText().toString());
    }

    /**
     * The prompt asks for an address or a postcode, matching the delivery mode.
     */
    private void showNeedToEnterDeliveryAddressError() {
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            pleaseEnterDeliveryDataTv.setText(getString(R.string.tell_us_address));
        } else {
            pleaseEnterDeliveryDataTv.setText(getString(R.string.tell_us_postcode));
        }
        pleaseEnterDeliveryDataTv.setVisibility(View.VISIBLE);
    }

    private boolean isUserDidntSelectOrderType() {
        return !deliveryRb.isChecked() && !takeawayRb.isChecked();
    }

    /**
     * Builds the order sent to the payment screen. Delivery orders get an address, phone and fee.
     * In zone mode the first address line is built from the selected address, with the profile
     * floor appended.
     */
    private NewOrderInfo createNewOrderInfo() {
        IWaiterApplication application = getApplication();
        NewOrderInfo newOrderInfo = new NewOrderInfo();
        if (mIsDelivery) {
            if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) && getApplication() != null) {
                newOrderInfo.setDeliveryAddress1(DeliveryUtils.createZoneBaseAddress1(getApplication().getUserAddressesBean()) + ProfileUtils.getProfileFloor(getActivity()));
                newOrderInfo.setDeliveryAddress2(DeliveryUtils.createZoneBaseAddress2(getApplication().getUserAddressesBean()));
            } else {
                newOrderInfo.setDeliveryAddress1(application.getDeliveryAddress());
                newOrderInfo.setDeliveryAddress2(application.getDeliveryPostcode());
            }
            newOrderInfo.setDeliveryPhone(application.getDeliveryTelephone());
            newOrderInfo.setDeliveryAmount(application.getDeliveryFee());
        }
        // The promo discount amount here is calculated from the item total before the special
        // offer, while the screen shows it after the offer.
        if (application.getPromoCodeResponse() != null) {
            PromoCode promoCode = application.getPromoCodeResponse().getPromoCode();
            if (promoCode != null) {
                newOrderInfo.setPromoCodeId(promoCode.getId());
                newOrderInfo.setPromoCodeDiscountAmount(OrderUtils.calculatePromoCodeDiscountAmount(calculateTotalSumCents(mOrderedMenu), promoCode.getDiscountPercent()));
            }
        }

        newOrderInfo.setAmount(Util.centsToDouble(Math.round(mTotalSumCents)));
        // An empty table field is sent as 0. Other text goes through Integer.parseInt, which
        // throws NumberFormatException for non-numeric input.
        String tableStr = mNewOrderTableET.getText().toString();
        newOrderInfo.setTable(TextUtils.isEmpty(tableStr) ? 0 : Integer.parseInt(tableStr));
        newOrderInfo.setRestaurantId(application.getRestaurantBean().getId());
        newOrderInfo.setOrderId(0);
        newOrderInfo.setType(0);
        newOrderInfo.setIsDelivery(mIsDelivery);
        newOrderInfo.setIsTakeaway(mIsTakeAway);
        newOrderInfo.setItems(getItems());
        newOrderInfo.setAsap(application.isUserPressAssapButton());
        // The time is formatted with two digits each, so hour 9 and minute 5 become "09:05". It is
        // sent even for ASAP orders, together with the ASAP flag.
        newOrderInfo.setPickupTime(String.format("%02d:%02d", application.getPickUpHour(), application.getPickUpMinute()));
        newOrderInfo.setCustomizeOrder(application.getAdditionalInfo());
        // -1 means no special offer applies, and the field is then left unset.
        if (application.getSpecialOfferId() != -1) {
            newOrderInfo.setSpecialOfferId(application.getSpecialOfferId());
        }

        return newOrderInfo;

    }

    /**
     * Makes one order item per menu item and distinct addon set, matching the rows on screen. The
     * unit price is the price with addons minus the category discount. For example, 1000 cents
     * with a 20% discount gives 800 cents, which is then converted to currency units.
     */
    private List<Item> getItems() {
        List<Item> items = new ArrayList<>();
        for (MenuCategoryBean categoryItem : mOrderedMenu) {
            for (MenuItemBean menuItem : categoryItem.getMenuItems()) {
                for (List<MenuAddonBean.MenuAddonItem> orderedAddons : menuItem.getOrderedAddonsSet()) {
                    int quantity = menuItem.getQuantityForOrderedAddons(orderedAddons);
                    Item item = new Item();
                    item.setId(menuItem.getRestaurantMenuItemId());
                    item.setQty(quantity);
                    double price = menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons);
                    item.setPrice(Util.centsToDouble(price - categoryItem.getDiscount() * price / 100.0));
                    List<Addon> addons = new ArrayList<>();
                    for (MenuAddonBean.MenuAddonItem addonBean : orderedAddons) {
                        Addon addon = new Addon();
                        addon.setId(addonBean.getRestaurantMenuAddonItemId());
                        // Each addon carries the price at its own price position.
                        addon.setPrice(addonBean.getPrice(addonBean.getPricePosition()));
                        addons.add(addon);
                    }
                    item.setAddons(addons);
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Order info is built now, so the payment fragment gets the totals and time as they stand.
     * Cancel hides the container. When the fragment has loaded its data, saveOrder stores the
     * order state in the application.
     */
    private void goToNextScreen() {
        AnalyticsHelper.getInstance(getContext()).logEvent("Confirm order", null);
        paymentMethodsContainer.setVisibility(View.VISIBLE);
        getMainActivity().setCurrentFragmentIndex(FragmentOptions.ID_SELECT_PAYMENT_METHOD);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SelectPaymentMethodFragment fragment = SelectPaymentMethodFragment.newInstance(createNewOrderInfo());
        fragment.setPaymentMethodsListener(new PaymentMethodsListener() {
            @Override
            public void onCancelClicked() {
                paymentMethodsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onDataLoaded() {
                saveOrder();
            }
        });
        ft.add(R.id.payment_methods_container, fragment);
        ft.commit();
    }

    /**
     * The minimum-amount check only shows a dialog and does not stop the save. The menu, takeaway
     * flag, rounded total and table number are stored in the application for the next steps.
     */
    private void saveOrder() {
        float deliveryMinAmount = Util.doubleToCents(getApplication()
                .getRestaurantBean().getDeliveryMinAmount());

        checkDeliveryMinAmount(deliveryMinAmount);

        getApplication().setOrderedMenu(mOrderedMenu);
        getApplication().setWantTakeaway(mIsTakeAway);
        getApplication().setTotalOrderSum(Util.centsToDouble(Math.round(mTotalSumCents)));

        String tableStr = mNewOrderTableET.getText().toString();
        if (TextUtils.isEmpty(tableStr)) {
            getApplication().setTable(0);
        } else {
            getApplication().setTable(Integer.parseInt(tableStr));
        }
    }

    /**
     * Goes on only if some item has quantity above zero and the pickup time passes
     * checkPickupTime. A missing phone or name first opens a dialog, and a successful profile
     * update calls this method again.
     */
    private void payOrder() {
        IWLogs.d(TAG, "onClick() called");

        if (isOrdered(mOrderedMenu)) {

            if (checkPickupTime()) {
                if (needEnterPhoneNumber() || needEnterName()) {
                    createPhoneNameDialog();
                } else {
                    goToNextScreen();
                }
            }
        } else {
            IWLogs.d(TAG, "onClick() the order is empty");
        }
    }

    /**
     * Compares the item total before offer and promo discounts with the minimum in cents. It only
     * informs the user and does not block.
     */
    private void checkDeliveryMinAmount(float deliveryMinAmount) {
        float totalSumCent = calculateTotalSumCents(mOrderedMenu);
        if (mIsDelivery && deliveryMinAmount > totalSumCent) {
            Util.showDialog(null,
                    getString(R.string.dilog_min_delivery_error_title)
                            + getApplication().getRestaurantBean().getCurrency()
                            + " "
                            + Util.priceInCentsToString(deliveryMinAmount),
                    getActivity(), null,
                    getString(R.string.dialog_btn_ok_cap), null, null);
        }
    }

    /**
     * Uses the same conversion to milliseconds since midnight as setAsapPickupTime, and moves a
     * too-early time up to the minimum. It returns true when the time is valid. With an error it
     * returns true only for the minimum-time error, either before opening time or for ASAP orders,
     * where the time has just been moved. Any other error shows a dialog and returns false.
     */
    private boolean checkPickupTime() {
        mRestaurantBean = getApplication().getRestaurantBean();

        int pickupTime;
        if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() && getApplication().getPickUpHour() == 0) {
            pickupTime = (getApplication().getPickUpMinute() + 24 * 60) * 60 * 1000;
        } else {
            pickupTime = (getApplication().getPickUpHour() * 60 + getApplication().getPickUpMinute()) * 60 * 1000;
        }

        String errStr = mRestaurantBean.isPickTimeValid(pickupTime, mIsDelivery, mIsTakeAway, getActivity(), 60000);

        if (null != errStr) {
            int minTime = mRestaurantBean.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());
            if (minTime > pickupTime) {
                int minHour = minTime / 1000 / 60 / 60;
                int minMinute = (minTime / 1000 / 60) % 60;
                if (minHour  >=  24) {
                    getApplication().setPickUpHour(minHour - 24);
                } else {
                    getApplication().setPickUpHour(minHour);
                }
                getApplication().setPickUpMinute(minMinute);
                setPickupTime(isAsapOrder);
            }
            if (IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() && !errStr.contains(getResources().getString(R.string.new_order_dialog_pickuptime_min_time_err))) {
                Util.showDialog(null, errStr, getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
            } else if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() && errStr.contains(getResources().getString(R.string.new_order_dialog_pickuptime_min_time_err)) && !isAsapOrder) {
                Util.showDialog(null, errStr, getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
            } else if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() && !errStr.contains(getResources().getString(R.string.new_order_dialog_pickuptime_min_time_err))) {
                Util.showDialog(null, errStr, getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Uses Util.isEmptyProfileString, so the profile's idea of an empty value decides whether the
     * dialog asks for a phone number.
     */
    private boolean needEnterPhoneNumber() {
        String profilePhone = ProfileUtils.getProfilePhone(getActivity());
        return Util.isEmptyProfileString(profilePhone);
    }

    private boolean needEnterName() {
        String profileName = ProfileUtils.getProfileName(getActivity());
        return Util.isEmptyProfileString(profileName);
    }

    /**
     * The values are kept in fields so that onUserInfoUpdated can save them to the profile once
     * the server accepts them. The update sends the whole profile with the new phone and name.
     */
    private void updatePhoneName(String phone, String name) {
        mPhoneNumber = phone;
        mUserName = name;
        Context ctx = getActivity();
        UserBean userBean = new UserBean(name, ProfileUtils.getProfilePostcode(ctx),
                ProfileUtils.getProfileAddress(ctx), ProfileUtils.getProfileFloor(ctx), phone,
                ProfileUtils.isDoNotWishToBeContacted(ctx));
        subscriptions.add(NetworkService.getInstance(getContext()).updateUserInfo(userBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateUserInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorUpdateUserDialog();
                    }

                    @Override
                    public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                        onUserInfoUpdated(updateUserInfoResponse);
                    }
                }));

    }

    /**
     * Only the missing fields are added. The OK button gets its own click handler once the dialog
     * is shown, which replaces the default close-on-click, so the dialog stays open until the
     * input passes the checks.
     */
    private void createPhoneNameDialog() {
        final Context ctx = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);

        TextView titleTv = new TextView(ctx);
        final EditText etTel = new EditText(ctx);
        final EditText etName = new EditText(ctx);

        titleTv.setText(getString(R.string.please_fill_phone_name));
        titleTv.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 15, 0, 15);
        titleTv.setTextSize(20);
        titleTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        dialogBuilder.setCustomTitle(titleTv);

        LinearLayout ll = new LinearLayout(ctx);
        ll.setPadding(25, 0, 25, 0);
        if (needEnterPhoneNumber() && needEnterName()) {
            fillPhoneEt(ctx, etTel, ll);
            fillNameEt(ctx, etName, ll);
        } else if (needEnterPhoneNumber()) {
            fillPhoneEt(ctx, etTel, ll);
        } else if (needEnterName()) {
            fillNameEt(ctx, etName, ll);
        }

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogBuilder.setView(ll);
        dialogBuilder.setPositiveButton(getString(R.string.dialog_btn_ok_cap), null);
        final AlertDialog alert = dialogBuilder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // android.R.id.button1 is the dialog's positive button. It exists only after show,
                // so styling happens in onShow.
                Button yesBtn = (Button) alert.findViewById(android.R.id.button1);
                yesBtn.setTypeface(IWaiterFonts.get(ctx).getDaxCompactMedium());
                yesBtn.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
                yesBtn.setTextSize(18);

                yesBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // One branch for each combination of missing fields. Each one checks only
                        // the fields shown, and the other value is taken from the profile.
                        if (needEnterPhoneNumber() && isTelNumberFilledCorrectly(etTel) &&
                                needEnterName() && isNameFilledCorrectly(etName)) {

                            updatePhoneName(etTel.getText().toString(), etName.getText().toString());
                            alert.dismiss();

                        } else if (needEnterPhoneNumber() && !needEnterName() && isTelNumberFilledCorrectly(etTel)) {
                            updatePhoneName(etTel.getText().toString(), ProfileUtils.getProfileName(ctx));
                            alert.dismiss();

                        } else if (needEnterName() && !needEnterPhoneNumber() && isNameFilledCorrectly(etName)) {
                            updatePhoneName(ProfileUtils.getProfilePhone(ctx), etName.getText().toString());
                            alert.dismiss();

                        }
                    }
                });
            }
        });
        alert.show();
    }

    private void fillNameEt(Context ctx, EditText etName, LinearLayout ll) {
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        etName.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        etName.setTextSize(24);
        etName.setHint(R.string.new_order_fragment_missing_name);
        etName.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT));
        ll.addView(etName);
    }

    private void fillPhoneEt(Context ctx, EditText etTel, LinearLayout ll) {
        etTel.setInputType(InputType.TYPE_CLASS_PHONE);
        etTel.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        etTel.setTextSize(24);
        etTel.setHint(R.string.new_order_fragment_missing_phone);
        etTel.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT));
        ll.addView(etTel);
    }

    /**
     * Accepts 4 to 15 characters inclusive. For example, "123" gets the minimum error, "1234"
     * passes, and 16 characters get the maximum error.
     */
    private boolean isTelNumberFilledCorrectly(EditText tel) {
        boolean isFilled = false;
        if (tel.getText().length() < 4) {
            tel.setError(getMainActivity().getResources().getString(R.string.new_order_fragment_enter_phone_min));
        } else if (tel.getText().length() > 15) {
            tel.setError(getMainActivity().getResources().getString(R.string.new_order_fragment_enter_phone_max));
        } else {
            isFilled = true;
        }
        return isFilled;
    }

    /**
     * Any non-empty text passes, including text made only of spaces.
     */
    private boolean isNameFilledCorrectly(EditText name) {
        boolean isFilled = true;
        if (name.getText().length()   ==   0) {
            isFilled = false;
            name.setError(getMainActivity().getResources().getString(R.string.new_order_fragment_enter_name));
        }
        return isFilled;
    }

    /**
     * An order id of 0 means no existing order, and the number row keeps its layout text.
     */
    private void setOrderNumber(View view) {
        if (getApplication().getOrderId() != 0) {

            TextView mOrderNumber = (TextView) view.findViewById(R.id.new_order_order_number_tv);
            mOrderNumber.setText(getString(R.string.new_order_order) + " #" + getApplication().getOrderId());
        }
    }

    /**
     * Adds one row per ordered item and addon set. The first row of each category also shows the
     * category header. Base price and addon prices are listed on separate lines under the item
     * name.
     */
    private void addOrderedDishes(LayoutInflater inflater, ViewGroup container, LinearLayout mMenuLayout) {

        for (MenuCategoryBean menuCategory : mOrderedMenu) {
            boolean isHeaderPrinted = false;
            for (final MenuItemBean menuItem : menuCategory.getMenuItems()) {

                for (final List<MenuAddonBean.MenuAddonItem> orderedAddons : menuItem.getOrderedAddonsSet()) {
                    final int quantity = menuItem.getQuantityForOrderedAddons(orderedAddons);
                    mOrderedIds.add(menuItem.getRestaurantMenuItemId());
                    View mMenuItemLayout = inflater.inflate(R.layout.menu_category_item_layout, container, false);
                    mMenuLayout.addView(mMenuItemLayout);
                    // printHeader always returns true, so only the first row of a category gets
                    // the visible header and an entry in headers.
                    if (!isHeaderPrinted) {
                        isHeaderPrinted = printHeader(menuCategory, mMenuItemLayout);
                    }

                    final ImageView plusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_plus_btn);
                    final ImageView minusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_minus_btn);
                    final TextView quantityTv = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_quantity_tv);
                    final TextView mMenuItemName = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_tv);
                    final TextView mMenuItemPrice = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_price_tv);

                    TextView mItemDiscount = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_dicount_tv);

                    TextView mItemDiscountPrice = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_discount_price_tv);
                    View mItemDiscountLt = mMenuItemLayout.findViewById(R.id.menu_item_discount_lt);
                    Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();

                    mMenuItemName.setTypeface(mDaxCompactMedium, Typeface.BOLD);

                    mItemDiscount.setTypeface(mDaxCompactMedium, Typeface.BOLD);
                    mMenuItemPrice.setTypeface(mDaxCompactMedium);
                    mItemDiscountPrice.setTypeface(mDaxCompactMedium);

                    StringBuilder nameStr = new StringBuilder(menuItem.getTitle());

                    StringBuilder priceStr = new StringBuilder(getApplication().getRestaurantBean().getCurrency()
                            + " " + Util.priceToString(Util.centsToDouble(menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons))));
                    for (MenuAddonBean.MenuAddonItem addon : orderedAddons) {
                        // An addon with price position -1 is shown with a "+" prefix. Others are
                        // only indented.
                        if (addon.getPricePosition() == -1) {
                            nameStr.append("\n+ ");
                        } else {
                            nameStr.append("\n   ");
                        }

                        nameStr.append(addon.getTitle());

                        priceStr.append("\n").append(getApplication().getRestaurantBean().getCurrency()).append(" ");
                        priceStr.append(Util.priceToString(addon.getPrice(-1)));
                    }
                    mMenuItemName.setText(nameStr.toString());
                    mMenuItemPrice.setText(priceStr.toString());
                    plusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setVisibility(View.VISIBLE);
                    quantityTv.setTypeface(mDaxCompactMedium);

                    quantityTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
                    quantityTv.setText(String.valueOf(quantity) + "x");

                    addPlusMinusBtnClickListeners(menuItem, menuCategory, plusBtn, minusBtn, quantityTv, mMenuItemName, mMenuItemPrice, orderedAddons, mItemDiscountLt, mItemDiscountPrice);
                    // The discount shown covers the whole row. For example, 1000 cents × 2 with a
                    // 10% category discount shows -200 cents.
                    if (menuCategory.getDiscount() > 0) {
                        mItemDiscountLt.setVisibility(View.VISIBLE);
                        mItemDiscount.setText(String.format("- %d%% %s", menuCategory.getDiscount(), getActivity().getString(R.string.new_order_discount)));
                        float discountPriceCents = (float) (menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons) * quantity * menuCategory.getDiscount() / 100.0);
                        mItemDiscountPrice.setText("- " + getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(discountPriceCents));
                    }
                }
            }
        }
    }

    /**
     * Starts with the localized heading and adds one "- title" line per missing item.
     */
    private StringBuilder createStringItemNotFound(ArrayList<MenuItemBean> missingItem) {
        StringBuilder missingMessage = new StringBuilder();
        missingMessage.append(getActivity().getString(R.string.my_orders_fragment_missing_item));

        for (int i = 0; i < missingItem.size(); i++) {
            missingMessage.append("- ").append(missingItem.get(i).getTitle()).append("\n");
        }
        return missingMessage;
    }

    /**
     * Same layout as the item list, filled with addon titles.
     */
    private StringBuilder createStringAddonNotFound(ArrayList<MenuAddonBean.MenuAddonItem> missingAddons) {
        StringBuilder missingMessage = new StringBuilder();
        missingMessage.append(getActivity().getString(R.string.my_orders_fragment_missing_addons));

        for (int i = 0; i < missingAddons.size(); i++) {
            missingMessage.append("- ").append(missingAddons.get(i).getTitle()).append("\n");
        }
        return missingMessage;
    }

    /**
     * Shows the message with a single OK button that only closes the dialog.
     */
    private void createMissingItemOrAddonDialog(StringBuilder missingMessage) {
        Util.showDialog(null, missingMessage.toString(), getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, getActivity().getString(R.string.dialog_btn_ok_cap), null, null);
    }

    /**
     * Needs the views bound in createViewsAndAddListeners and initChooseTimeViews, so it runs
     * after them in onCreateView.
     */
    private void setTypeFace(View view) {
        Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        Typeface daxCompactBold = IWaiterFonts.get(getActivity()).getDaxCompactBold();

        TextView mOrderNumber = (TextView) view.findViewById(R.id.new_order_order_number_tv);
        mOrderNumber.setTypeface(daxCompactBold);
        mOrderDate.setTypeface(daxCompactBold);
        mTotal.setTypeface(mDaxCompactMedium);
        ((TextView) view.findViewById(R.id.new_order_tot_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) view.findViewById(R.id.new_order_forgot_something)).setTypeface(mDaxCompactRegular);
        ((TextView) view.findViewById(R.id.new_order_customize)).setTypeface(mDaxCompactRegular);
        mDeliveryTv.setTypeface(mDaxCompactMedium);
        mPickUpTimeTv.setTypeface(mDaxCompactMedium);
        mNewOrderTableET.setTypeface(mDaxCompactRegular);
        backToMenu.setTypeface (mDaxCompactMedium);
        mAddCommentBtn.setTypeface(mDaxCompactMedium);
        ((TextView) view.findViewById(R.id.new_order_custom_message)).setTypeface(mDaxCompactMedium);
        ((TextView) view.findViewById(R.id.new_order_type_collection_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) view.findViewById(R.id.new_order_table_tv)).setTypeface(mDaxCompactRegular);
        mTypeOrder.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mContinue.setTypeface( IWaiterFonts.get (getActivity()).getDaxCompactMedium());
        chooseTimeLabelTv.setTypeface(mDaxCompactMedium);
        chooseTimeTv.setTypeface(daxCompactBold);
    }

    /**
     * Styles and shows the header inside the row layout and registers it with its separator under
     * the category id.
     */
    private boolean printHeader(MenuCategoryBean menuCategory, View mMenuItemLayout) {
        TextView mCategoryTitle = (TextView) mMenuItemLayout.findViewById(R.id.menu_category_header_tv);
        mCategoryTitle.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        Typeface daxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        mCategoryTitle.setTypeface(daxCompactRegular);
        mCategoryTitle.setVisibility(View.VISIBLE);
        mCategoryTitle.setText(menuCategory.getTitle());

        View separator = mMenuItemLayout.findViewById(R.id.grey_separator);
        headers.put(menuCategory.getId(), new HeaderViewsContainer(mCategoryTitle, separator));
        return  true;
    }

    /**
     * Discount rows use the quantity of the row's own addon set, as shown on the line.
     */
    private void addPlusMinusBtnClickListeners(final MenuItemBean menuItem, final MenuCategoryBean menuCategory, final ImageView plusBtn, final ImageView minusBtn, final TextView quantityTv, final TextView menuItemName, final TextView menuItemPrice, final List<MenuAddonBean.MenuAddonItem> orderedAddons, final View discountLt, final TextView menuItemDiscount) {
        // Adds one unit of this addon set and recomputes minimum and totals. The plus button is
        // hidden while AdapterTools updates the row and then shown again. The row's discount text
        // is refreshed and rounded to whole cents.
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d("NewOrderFragment.mPlus", String.valueOf(menuItem.getTitle()));
                menuItem.addItemWithAddon(1, orderedAddons);
                checkingMinDeliveryAmount(false);
                calculateTotal();
                plusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds, orderedAddons, false);
                plusBtn.setVisibility(View.VISIBLE);

                float discountPriceCents = Math.round(menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons) * menuItem.getQuantityForOrderedAddons(orderedAddons) * menuCategory.getDiscount() / 100.0);
                menuItemDiscount.setText("- " + getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(discountPriceCents));

                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                        "Item", menuItem.getTitle());
                MixpanelHelper.getInstance(getContext()).trackItemAddedToCartEvent(menuCategory.getTitle(),
                        menuItem.getTitle(), Util.priceInCentsToString(Math.round(menuItem.getMenuItemPriceInCents())));
            }

        });

        // Removes one unit of this addon set. The minimum-amount dialog is allowed only in
        // checkout mode, when the application overview flag is cleared.
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen",
                        "Item", menuItem.getTitle());
                MixpanelHelper.getInstance(getContext()).trackItemRemovedFromCartEvent(menuCategory.getTitle(),
                        menuItem.getTitle(), Util.priceInCentsToString(Math.round(menuItem.getMenuItemPriceInCents())));
                IWLogs.d("NewOrderFragment.mMinus", String.valueOf(menuItem.getTitle()));
                menuItem.decreaseItemQuantity(orderedAddons);
                minusBtn.setVisibility(View.GONE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds, orderedAddons, false);

                checkingMinDeliveryAmount(!getApplication().isNeedShowOverviewScreen());
                calculateTotal();

                double discountPriceCents = Math.round(menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons) * menuItem.getQuantityForOrderedAddons(orderedAddons) * menuCategory.getDiscount() / 100.0);
                menuItemDiscount.setText("- " + getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(discountPriceCents));

                // When this row reaches zero, all its views are hidden. The loop below then hides
                // the header of every category with no item left. Its variables shadow the
                // captured menuCategory and menuItem.
                if (menuItem.getQuantityForOrderedAddons(orderedAddons) == 0) {
                    menuItemPrice.setVisibility(View.GONE);
                    menuItemName.setVisibility(View.GONE);
                    minusBtn.setVisibility(View.GONE);
                    plusBtn.setVisibility(View.GONE);
                    quantityTv.setVisibility(View.GONE);
                    discountLt.setVisibility(View.GONE);
                    boolean backToMenu = true;
                    for (MenuCategoryBean menuCategory : mOrderedMenu) {
                        boolean eraseHeader = true;
                        for (MenuItemBean menuItem : menuCategory.getMenuItems()) {
                            if (menuItem.getQuantity() > 0) {
                                backToMenu = false;
                                eraseHeader = false;
                                break;
                            }
                        }

                        if (eraseHeader) {
                            final HeaderViewsContainer viewsContainer = headers.get(menuCategory.getId());
                            viewsContainer.mHeader.setVisibility(View.GONE);
                            viewsContainer.mSeparator.setVisibility(View.GONE);
                        }
                    }
                    // With nothing left in the order, the promo code and comment are dropped,
                    // Continue is hidden, the application's ordered ids are cleared, and a dialog
                    // leads back to the dish list with the delivery wish reset.
                    if (backToMenu) {
                        getApplication().setPromoCodeResponse(null);
                        removePromoCode();
                        getApplication().setAdditionalInfo(null);
                        Util.showDialog(getString(R.string.new_order_no_order_title),
                                getString(R.string.new_order_no_order_msg), getActivity(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
                                        getApplication().setWantDelivery(false);
                                    }
                                }, getString(R.string.new_order_back_to_menu), null, null);
                        mContinue.setVisibility(View.GONE);
                        getApplication().getOrderedIds().clear();
                    }

                }
            }
        });
    }

    /**
     * Works only for delivery to an accepted address. Below the minimum the fee lines and the
     * "order for" text show, and a dialog appears when asked. Otherwise the fee lines show when
     * isNeedToShowDelivery allows. Without an accepted delivery address they are hidden.
     */
    private void checkingMinDeliveryAmount(boolean isNeedToShowWarning) {
        if (mIsDelivery && isAddressReadyForUse) {
            setupOrderForView();
            if (isTotalLessMinDeliveryAmount()) {
                setVisibilityDeliveryLl(View.VISIBLE);

                if (isNeedToShowWarning) {
                    showErrorDeliveryDialog();
                }
            } else if (isNeedToShowDelivery()) {
                setVisibilityDeliveryLl(View.VISIBLE);
            }
        } else {
            setVisibilityDeliveryLl(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Refreshes the comment, which may have been changed on the customize screen. The views are
        // null when onCreateView took the recreate branch.
        if (mAddCommentBtn != null) {
            // Only the text and button label are updated here. The visibility of the comment view
            // is set in createViewsAndAddListeners.
            if (getApplication().getAdditionalInfo() != null && !getApplication().getAdditionalInfo().equals("")) {
                mCustomMessage.setText(getApplication().getAdditionalInfo());
                mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));
            } else {
                mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
            }
        }
        super.onResume();
    }

    /**
     * The break leaves only the inner loop, but result stays true once set, so one ordered item
     * anywhere is enough.
     */
    private boolean isOrdered(ArrayList<MenuCategoryBean> mOrderedMenu) {
        boolean result = false;

        for (MenuCategoryBean menuCategoryItem : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryItem.getMenuItems()) {
                if (menuItem.getQuantity() > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Adds getTotalPriceCents, with the category discount, for each item whose isOrdered is true.
     * It includes no special offer, promo or fee.
     */
    public static float calculateTotalSumCents(ArrayList<MenuCategoryBean> mOrderedMenu) {
        float totalSumCents = 0;

        for (MenuCategoryBean menuCategoryBean : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                if (menuItem.isOrdered()) {
                    totalSumCents += menuItem.getTotalPriceCents(menuCategoryBean.getDiscount());
                }
            }
        }
        return totalSumCents;
    }

    public static float calculateSubTotalSumCents(ArrayList<MenuCategoryBean> mOrderedMenu) {
        float totalSumCents = 0;

        for (MenuCategoryBean menuCategoryBean : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                if (menuItem.isOrdered()) {
                    totalSumCents += menuItem.getTotalPriceCents(menuCategoryBean.getDiscount());
                }
            }
        }
        return totalSumCents;
    }

    /**
     * Rounds the discount to whole cents before subtracting it. For example, 999 cents at 15% is
     * 149.85, rounded to 150, leaving 849.
     */
    public static float calculateTotalSumCentsWithPromoCodeDiscount(float totalSumCents, PromoCode promoCode) {
        if (promoCode != null) {
            return totalSumCents - Math.round(promoCode.getDiscountPercent() * totalSumCents / 100);
        } else {
            return totalSumCents;
        }
    }

    /**
     * The percentage is taken from the item total of mOrderedMenu, not from the argument. For
     * example, 20000 at 10% gives 18000.
     */
    public float calculateTotalSumCentsWithSpecialOfferDiscount(float totalSumCents, int speicalOfferDiscount) {
        return totalSumCents - Math.round(calculateTotalSumCents(mOrderedMenu) * speicalOfferDiscount / 100);
    }

    /**
     * Applies the first special offer, if it is a discount and the minimum is met, and then the
     * promo to the reduced total, each as the flags ask. A null menu gives 0.
     */
    private float calculateTotalInCents(ArrayList<MenuCategoryBean> orderedMenu,
                                        boolean isNeedIncludeSpecialOffer,
                                        boolean isNeedIncludePromocode) {
        float total = 0;
        if (orderedMenu != null) {
            total = NewOrderFragment.calculateTotalSumCents(orderedMenu);
            SpecialOffer specialOffer = null;
            ArrayList<SpecialOffer> specialOfferArray = getApplication().getRestaurantBean().getSpecialOffers();
            if (specialOfferArray != null && !specialOfferArray.isEmpty()) {
                specialOffer = specialOfferArray.get(0);
            }
            if (isNeedIncludeSpecialOffer && specialOffer != null && specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_DISCOUNT && total >= specialOffer.getMinimumAmount() * 100) {
                total = calculateTotalSumCentsWithSpecialOfferDiscount(total, specialOffer.getDiscountPercent());
            }
            if (isNeedIncludePromocode && getApplication().getPromoCodeResponse() != null) {
                PromoCode promoCode = getApplication().getPromoCodeResponse().getPromoCode();
                if (promoCode != null) {
                    total = calculateTotalSumCentsWithPromoCodeDiscount(total, promoCode);
                }
            }
        }
        return total;
    }

    /**
     * Keeps each category, in menu order, that has an item with quantity above zero. A null menu
     * gives an empty list.
     */
    public static ArrayList<MenuCategoryBean> createOrderedMenu(List<MenuCategoryBean> mRestaurantMenu) {
        ArrayList<MenuCategoryBean> mOrderedMenu = new ArrayList<>();
        if (mRestaurantMenu != null) {
            for (MenuCategoryBean menuCategory : mRestaurantMenu) {
                for (MenuItemBean menuItem : menuCategory.getMenuItems()) {
                    if (menuItem.getQuantity() > 0) {
                        mOrderedMenu.add(menuCategory);
                        break;
                    }
                }
            }
        }
        return mOrderedMenu;
    }

    /**
     * Order of steps: the base total, then the promo (which also applies a discount offer), then
     * storing the total in the application, then the special offer, the total text and the
     * subtotal. The value stored here is taken before setSpecialOffer runs. Continue and saveOrder
     * store mTotalSumCents again later.
     */
    public void calculateTotal() {
        mTotalSumCents = calculateTotalSumCents(mOrderedMenu);
        PromoCodeResponse response = getApplication()
                .getPromoCodeResponse();
        if (response != null) {
            if (response.getPromoCode() != null) {
                applyPromoCodeDiscount(mTotalSumCents, response.getPromoCode());
            }
        }

        getApplication().setTotalOrderSum(Util.centsToDouble(Math.round(mTotalSumCents)));

        setSpecialOffer();
        setTotal();
        updateSubtotalPrice();
    }

    /**
     * Falls back to an empty currency when the application or restaurant bean is missing.
     */
    private void updateSubtotalPrice() {
        String currency = "";
        if (getApplication() != null && getApplication().getRestaurantBean() != null) {
            currency = getApplication().getRestaurantBean().getCurrency();
        }
        subtotalAmount.setText(currency + " " + Util.priceInCentsToString
                (calculateSubTotalSumCents(mOrderedMenu)));
    }

    /**
     * Reads the fee again from the application, because postcode and zone checks overwrite it.
     */
    private void checkDeliveryPriceCent() {
        mDeliveryAmountCents = Util.doubleToCents((float) getApplication().getDeliveryFee());
    }

    /**
     * Both results hide the "please enter" prompt. Green with a check icon means accepted, and red
     * with a block icon means rejected.
     */
    private void initZipCodeCheckedViews(boolean isValid) {
        if (isValid) {
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);
            setNewViewBackground(deliveryPostcodeTv, R.drawable.delivery_zone_base_background_green);
            checkedPostcodeIcon.setImageResource(R.drawable.ic_check_address);
            checkedPostcodeIcon.setVisibility(View.VISIBLE);
        } else {
            pleaseEnterDeliveryDataTv.setVisibility(View.GONE);
            setNewViewBackground(deliveryPostcodeTv, R.drawable.delivery_zone_base_background_red);
            checkedPostcodeIcon.setImageResource(R.drawable.ic_block_address);
            checkedPostcodeIcon.setVisibility(View.VISIBLE);
        }
    }

    private String getTelephone() {
        return ProfileUtils.getProfilePhone(getActivity());
    }

    /**
     * In zone mode this is the address field text. In postcode mode it is the profile address.
     */
    private String getAddress() {
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)
                ? deliveryAddressTv.getText().toString() : ProfileUtils.getProfileAddress(getActivity());
    }

    private void saveUserData(String phone, String address, String code) {
        getApplication().setDeliveryPostcode(code);
        getApplication().setDeliveryAddress(address);
        getApplication().setDeliveryTelephone(phone);
    }

    /**
     * Only after the server accepts the update are the phone and name saved to the profile.
     * payOrder then runs again and finds both present.
     */
    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        if (response.isResultIsOK()) {
            ProfileUtils.saveProfilePhone(getActivity(), mPhoneNumber);
            ProfileUtils.saveProfileName(getActivity(), mUserName);
            payOrder();
        } else {
            showErrorUpdateUserDialog();
        }
    }

    /**
     * The OK button only closes the dialog. Util.RED picks the dialog's color style.
     */
    private void showErrorUpdateUserDialog() {
        Util.showDialog(getString(R.string.my_profile_dialog_title),
                getString(R.string.my_profile_dialog_updating_info_error),
                getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }, getString(R.string.dialog_btn_ok_cap), null, null, Util.RED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("NewOrderFragment onDestroyView called");
    }

    /**
     * Holds the header title and separator drawn with the first row of a category, so both can be
     * hidden together.
     */
    private class HeaderViewsContainer {
        private TextView mHeader;
        private View mSeparator;
        private HeaderViewsContainer(TextView header, View separator) {
            this.mHeader = header;
            this.mSeparator = separator;
        }
    }
}
