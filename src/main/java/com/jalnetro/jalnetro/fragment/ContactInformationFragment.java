/*
 * Collects contact and delivery details before an order is placed, using one of two layouts chosen
 * by the restaurant's delivery price mode. In the zone-base layout the chosen address is checked
 * against delivery zones by its coordinates; in the postcode layout the server checks the
 * postcode. onCreateView binds the views, picks the layout, adds guest rows and prefills fields
 * from the stored profile, the address history and values held on the application object. The
 * validate button runs fieldsValidated and then routes to the zone check, the postcode check or
 * guest creation, which end by saving the data or creating the guest account and opening the order
 * screen. Network calls are RxJava subscriptions kept in the shared subscriptions container, and
 * their callbacks update views and application state on the main thread.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.CheckZipCodeBean;
import com.jalnetro.jalnetro.beans.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.GeocodeBean;
import com.jalnetro.jalnetro.beans.GuestUserBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.beans.UserBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.DeliveryAddressesHistory;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the back-button listener so that leaving this screen resets guest state and returns
 * to the order screen (see onBackButtonPressed).
 */
public class ContactInformationFragment extends BaseFragment implements OnBackButtonPressedListener {
    private static final String TAG = "ContactInfoFragment";
    Unbinder unbinder;
    private View mInflaterView;

    @BindView(R.id.telephone_warning_tv)
    TextView mTelephoneWarningTv;
    @BindView(R.id.delivery_address_address_et)
    TextView mDeliveryZoneAddressEt;
    @BindView(R.id.delivery_address_telephone_et)
    AutoCompleteTextView mDeliveryAddressTelephoneEt;
    @BindView(R.id.address_warning_tv)
    TextView mAddressWarningTv;
    @BindView(R.id.delivery_address_telephone_tv)
    TextView mDeliveryAddressTelephoneLabelTv;
    @BindView(R.id.delivery_address_floor_tv)
    TextView mDeliveryAddressFloorLabelTv;
    @BindView(R.id.delivery_address_address_tv)
    TextView mDeliveryAddressAddressTv;
    @BindView(R.id.delivery_address_progress_bar)
    ProgressBar mDeliveryAddressProgressBar;
    @BindView(R.id.delivery_address_checked_icon)
    ImageView mDeliveryAddressCheckedIcon;
    @BindView(R.id.delivery_address_name_et)
    EditText mDeliveryAddressNameEt;
    @BindView(R.id.delivery_address_name_tv)
    TextView mDeliveryAddressNameTv;
    @BindView(R.id.name_warning_tv)
    TextView mNameWarningTv;
    @BindView(R.id.distanceInfoLL)
    LinearLayout mDistanceInfoLL;
    @BindView(R.id.address_far_away_warning)
    TextView mAddressFarAwayWarning;
    @BindView(R.id.warning_message_open_close)
    ImageView mWarningMessageOpenClose;
    @BindView(R.id.delivery_address_your_distance)
    TextView mDeliveryAddressYourDistance;
    @BindView(R.id.delivery_address_maximum_distance)
    TextView mDeliveryAddressMaximumDistance;
    @BindView(R.id.warningLl)
    LinearLayout mWarningLl;
    @BindView(R.id.zoneBaseLl)
    LinearLayout mZoneBaseLl;
    //postcode basement views
    @BindView(R.id.postcodeBaseLl)
    LinearLayout mPostcodeBaseLl;
    @BindView(R.id.delivery_address_floor_et)
    EditText mDeliveryAddressFloorEt;
    @BindView(R.id.addressPostcodeModeLl)
    LinearLayout mAddressPostcodeModeLl;
    @BindView(R.id.delivery_address_postcode_et)
    EditText mDeliveryAddressPostcodeEt;
    @BindView(R.id.delivery_address_postcode_tv)
    TextView mDeliveryAddressPostcodeTv;
    @BindView(R.id.delivery_address_title_tv)
    TextView mDeliveryAddressTitleTv;
    @BindView(R.id.delivery_address_validate_tv)
    Button mDeliveryAddressValidateTv;
    @BindView(R.id.delivery_address_address_postcode_mode_et)
    AutoCompleteTextView mDeliveryAddressPostcodeModeEt;
    @BindView(R.id.delivery_address_address_postcode_mode_tv)
    TextView mDeliveryAddressAddressPostcodeModeTv;
    @BindView(R.id.delivery_address_telephone_postcode_mode_tv)
    TextView mDeliveryAddressTelephonePostcodeModeTv;
    @BindView(R.id.delivery_address_telephone_postcode_mode_et)
    AutoCompleteTextView mDeliveryAddressTelephonePostcodeModeEt;
    @BindView(R.id.delivery_address_surname_tv)
    TextView mDeliveryAddressSurnameTv;
    @BindView(R.id.surname_warning_tv)
    TextView mSurnameWarningTv;
    @BindView(R.id.delivery_address_surname_et)
    EditText mDeliveryAddressSurnameEt;
    @BindView(R.id.phone_et)
    EditText mPhoneEt;
    @BindView(R.id.phone_tv)
    TextView mPhoneTv;
    @BindView(R.id.phone_warning_tv)
    TextView mPhoneWarningTv;
    @BindView(R.id.email_et)
    EditText mEmailEt;
    @BindView(R.id.email_tv)
    TextView mEmailTv;
    @BindView(R.id.email_warning_tv)
    TextView mEmailWarningTv;
    @BindView(R.id.phoneLl)
    LinearLayout mPhoneLl;
    @BindView(R.id.emailLl)
    LinearLayout mEmailLl;
    @BindView(R.id.surnameLl)
    LinearLayout mSurnameLl;
    /**
     * Loaded from file in onCreateView. It supplies the autocomplete suggestions and receives each
     * address and phone saved by saveUserData, which writes it back to file.
     */
    private DeliveryAddressesHistory mHistoryHelper;
    /**
     * Set only by onDeliveryZonesDataReceived: true after the zone check accepts the address,
     * false after it rejects it, and false by default until a check finishes. fieldsValidated,
     * checkAddresses and checkInvalidFields read it to decide whether a zone-base address may be
     * used.
     */
    private boolean isAddressReadyForUse;
    /**
     * Delivery price mode id, read once from the restaurant in onCreateView. Every zone-base
     * versus postcode branch in this class passes it to DeliveryUtils.isZoneBaseDeliveryMode.
     */
    private int deliveryMode;
    /**
     * Tracks whether the distance panel is expanded. The arrow icon and the warning text both
     * toggle this one flag through openCloseViewWithAnim, so they stay in step.
     */
    private boolean isWarningMessageOpen;

    /**
     * The arguments bundle is empty, but attaching it means getArguments returns a non-null
     * bundle.
     */
    public static ContactInformationFragment newInstance() {
        ContactInformationFragment fragment = new ContactInformationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        // Nearly every later step reads the restaurant bean, so when it is missing the activity is
        // recreated and no view is returned.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL");
            return null;
        }
        sendCrashliticLog(TAG + " onCreateView called");
        mInflaterView = inflater.inflate(R.layout.delivery_address_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, mInflaterView);
        // The history must be loaded before setupAutoFill builds its suggestion adapters from it.
        mHistoryHelper = DeliveryAddressesHistory.loadFromFile(getActivity());
        // deliveryMode must be set before hideShowZoneBaseViews, setupAutoFill and the getters
        // run, because they all branch on it.
        deliveryMode = getApplication().getRestaurantBean().getDeliveryPriceModeId();
        // A new container is created each time the view is built, and every network request in
        // this fragment is added to it.
        subscriptions = new CompositeSubscription();

        initZoneBaseViews();
        // This picks the visible address block. initGuestViews runs after it so that, for guest
        // takeaway orders, it can hide both address blocks again.
        hideShowZoneBaseViews();
        mDeliveryAddressValidateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                onValidate();
            }
        });
        addCharFilters();
        // The surname row is hidden for registered users; initGuestViews shows it again when a
        // guest is ordering.
        mSurnameLl.setVisibility(View.GONE);
        if (isGuestWantsMakeOrder()) {
            initGuestViews();
        }
        // Besides fonts, setupFonts sets the postcode hint, the postcode label and the telephone
        // focus listeners.
        setupFonts(mInflaterView);
        // Autofill runs last because autoFillAddress may start the zone check, whose callbacks
        // touch the views set up above.
        setupAutoFill();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Address");
        return mInflaterView;
    }

    /**
     * Guests must give a surname and an email. For takeaway they also give a phone in a separate
     * row, and neither address block is shown.
     */
    private void initGuestViews() {
        mSurnameLl.setVisibility(View.VISIBLE);
        mEmailLl.setVisibility(View.VISIBLE);
        if (isWantTakeaway()) {
            mPhoneLl.setVisibility(View.VISIBLE);
            mZoneBaseLl.setVisibility(View.GONE);
            mPostcodeBaseLl.setVisibility(View.GONE);
        }
    }

    /**
     * Both address inputs act as buttons. The postcode field opens the delivery-areas screen and
     * the zone-base address field opens the address search screen. autoFillPostcode and
     * autoFillAddress read the resulting values back from the application object when this
     * fragment is rebuilt.
     */
    private void initZoneBaseViews() {
        mDeliveryAddressPostcodeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDeliveryAreas();
            }
        });
        mDeliveryZoneAddressEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSearchAddressesScreen();
            }
        });
        setupWarningView();
    }

    /**
     * hide or show zone of postcode fields depend form restaurant settings
     */
    private void hideShowZoneBaseViews() {
        // Exactly one of the two address blocks stays visible, matching the fields that
        // getAddress, getPostcode and getTelephone read in the current mode.
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            mZoneBaseLl.setVisibility(View.VISIBLE);
            mPostcodeBaseLl.setVisibility(View.GONE);
        } else {
            mZoneBaseLl.setVisibility(View.GONE);
            mPostcodeBaseLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The out-of-zone warning stays hidden until onDeliveryZonesDataReceived rejects an address.
     * Its arrow and its underlined text both toggle the distance panel.
     */
    private void setupWarningView() {
        mWarningLl.setVisibility(View.GONE);
        mWarningMessageOpenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloseViewWithAnim(mDistanceInfoLL);
            }
        });
        mAddressFarAwayWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistancesMessage();
            }
        });
    }

    private void showDistancesMessage() {
        openCloseViewWithAnim(mDistanceInfoLL);
    }

    /**
     * Closing plays slide_down and hides the view at once. Opening makes the view visible before
     * slide_up starts. The direction is decided by the flag, not by the view's current visibility.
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
     * The typed name is parked on the application so that autoFillName can restore it when this
     * fragment is rebuilt after the search screen.
     */
    private void goToSearchAddressesScreen() {
        getApplication().setDeliveryName(getName());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_ADDRESS);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after the framework restores field contents, so the name, address and
        // telephone warnings start hidden on a restored view.
        removeErrorsFields();
    }

    private void removeErrorsFields() {
        mAddressWarningTv.setVisibility(View.GONE);
        mNameWarningTv.setVisibility(View.GONE);
        mTelephoneWarningTv.setVisibility(View.GONE);
    }

    /**
     * Besides the name, the current postcode is handed over. autoFillPostcode prefers that value
     * over all others when the fragment is rebuilt.
     */
    private void goToDeliveryAreas() {
        getApplication().setDeliveryName(getName());
        getApplication().setDeliveryAreasPostCode(getPostcode());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_AREAS);
        AnalyticsHelper.getInstance(getContext()).logEvent("Contact change address", null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Contact change address");
    }

    private void setupFonts(View rootView) {
        Typeface font = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        mDeliveryAddressTelephoneEt.setTypeface(font);
        mDeliveryAddressTelephonePostcodeModeEt.setTypeface(font);
        mDeliveryZoneAddressEt.setTypeface(font);
        mDeliveryAddressPostcodeModeEt.setTypeface(font);
        mDeliveryAddressPostcodeEt.setTypeface(font);
        // With state saving off, the framework does not restore earlier text over the postcode
        // that autoFillPostcode sets during onCreateView.
        mDeliveryAddressPostcodeEt.setSaveEnabled(false);
        mDeliveryAddressPostcodeEt.setHint(DeliveryUtils.getHint(getApplication().getRestaurantBean()));

        mDeliveryAddressFloorEt.setTypeface(font);
        mAddressFarAwayWarning.setTypeface(font);
        // OR-ing keeps the existing paint flags and only adds underlining.
        mAddressFarAwayWarning.setPaintFlags(mAddressFarAwayWarning.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Both telephone autocomplete fields open their history suggestions on a focus change
        // while empty; see OnEditTextFocused.
        mDeliveryAddressTelephoneEt.setOnFocusChangeListener(new OnEditTextFocused());
        mDeliveryAddressTelephonePostcodeModeEt.setOnFocusChangeListener(new OnEditTextFocused());
        mAddressWarningTv.setTypeface(font);
        mTelephoneWarningTv.setTypeface(font);
        mDeliveryAddressNameEt.setTypeface(font);
        mDeliveryAddressNameTv.setTypeface(font);
        mNameWarningTv.setTypeface(font);

        mDeliveryAddressSurnameEt.setTypeface(font);
        mDeliveryAddressSurnameTv.setTypeface(font);
        mSurnameWarningTv.setTypeface(font);

        mPhoneEt.setTypeface(font);
        mPhoneTv.setTypeface(font);
        mPhoneWarningTv.setTypeface(font);

        mEmailEt.setTypeface(font);
        mEmailTv.setTypeface(font);
        mEmailWarningTv.setTypeface(font);

        mDeliveryAddressTelephoneLabelTv.setTypeface(font);
        mDeliveryAddressAddressTv.setTypeface(font);
        mDeliveryAddressFloorLabelTv.setTypeface(font);
        mDeliveryAddressAddressPostcodeModeTv.setTypeface(font);
        mDeliveryAddressTelephonePostcodeModeTv.setTypeface(font);

        setupPostcodeTitle(rootView);
        mDeliveryAddressTitleTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mDeliveryAddressValidateTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }

    /**
     * setup postcode title
     */
    private void setupPostcodeTitle(View v) {
        mDeliveryAddressPostcodeTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactRegular());
        // Restaurants whose country code is "IE" label this field as a town instead of a postcode.
        if (isIrelandRest()) {
            mDeliveryAddressPostcodeTv.setText(getText(R.string.delivery_town));
        } else {
            mDeliveryAddressPostcodeTv.setText(getText(R.string.delivery_address_postcode));
        }
    }

    private boolean isIrelandRest() {
        return getApplication().getRestaurantBean().getCountry().getCode().equals("IE");
    }

    private void setPostcode(String postcode) {
        mDeliveryAddressPostcodeEt.setText(postcode);
    }

    private String getPostcode() {
        // In zone-base mode this returns an empty string, so any check that requires a postcode
        // fails in that mode. Otherwise it returns the trimmed postcode text.
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) ? "" : mDeliveryAddressPostcodeEt.getText().toString().trim();
    }

    private String getTelephone() {
        // By ternary order, a guest takeaway reads the guest phone field, and every other case
        // reads the zone-base or postcode-mode telephone field according to deliveryMode. Example:
        // a guest ordering delivery in postcode mode gets the postcode-mode telephone, not the
        // guest phone.
        return isGuestWantsMakeOrder() && isWantTakeaway() ? mPhoneEt.getText().toString() : DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) ? mDeliveryAddressTelephoneEt.getText().toString() : mDeliveryAddressTelephonePostcodeModeEt.getText().toString();
    }

    private boolean isGuestWantsMakeOrder() {
        return getApplication().isGuestWantsMakeOrder();
    }

    private boolean isWantTakeaway() {
        return getApplication().isWantTakeaway();
    }

    private boolean isWantDelivery() {
        return getApplication().isWantDelivery();
    }

    private String getAddress() {
        // Zone-base mode reads the address picked on the search screen; postcode mode reads the
        // free-text autocomplete address.
        return DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) ? mDeliveryZoneAddressEt.getText().toString() : mDeliveryAddressPostcodeModeEt.getText().toString();
    }

    private String getName() {
        return mDeliveryAddressNameEt.getText().toString();
    }

    private String getSurname() {
        return mDeliveryAddressSurnameEt.getText().toString();
    }

    private String getGuestPhone() {
        return mPhoneEt.getText().toString();
    }

    private String getEmail() {
        return mEmailEt.getText().toString();
    }

    private String getFloor() {
        return mDeliveryAddressFloorEt.getText().toString();
    }

    /**
     * addCharFilters attaches this to the zone-base telephone and address fields. Returning ""
     * discards the inserted text, and returning null accepts it unchanged.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String blockCharacterSet = "\"~#^|$%*!@':;?{}=!$^'×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪";
            // The test is whether the whole inserted text occurs as one run inside the block set.
            // A single typed "#" is dropped, but a pasted "a#b" passes because that string does
            // not occur in the set.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };

    /**
     * Valid input goes to the step for the chosen order type. Invalid input is marked field by
     * field in zone-base mode and reported by a single dialog in postcode mode.
     */
    private void onValidate() {
        if (fieldsValidated()) {
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Contact continue");
            AnalyticsHelper.getInstance(getContext()).logEvent("Contact continue",null);
            // Delivery orders are checked first. Zone-base addresses go through checkAddresses,
            // which relies on the earlier zone check, and postcodes go to the server in
            // checkZipCode. Every other order goes straight to createGuestUser.
            if (isWantDelivery()) {
                if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
                    checkAddresses();
                } else {
                    checkZipCode();
                }
            } else {
                createGuestUser();
            }
        } else {
            if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
                checkInvalidFields();
            } else {
                Util.showDialog(
                        getString(R.string.dilog_error_title),
                        getString(R.string.delivery_address_verify_error_msg),
                        getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        getString(R.string.dialog_btn_ok_cap),
                        null,
                        null);
            }
        }
    }

    /**
     * Sends the guest's details to the server. Postcode, address and floor are sent only for
     * delivery and are empty strings otherwise. On success the returned user is saved as the guest
     * profile, and if it carries a token the order screen opens.
     */
    private void createGuestUser() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        String postcode = "";
        String address = "";
        String floor = "";
        if (isWantDelivery()) {
            postcode = getPostcode();
            address = getAddress();
            floor = getFloor();
        }
        GuestUserBean guestUserBean = new GuestUserBean(
                getEmail(),
                getName(),
                getSurname(),
                getTelephone(),
                postcode,
                address,
                floor,
                true,
                getString(R.string.family_id));
        // The progress bar shown above is hidden in both callbacks. Each call is guarded by
        // isAdded because the fragment may be detached by the time the response arrives.
        subscriptions.add(NetworkService.getInstance(getApplication()).createGuestUserBean(guestUserBean)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        handleGuestRequestError(e);
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        AnalyticsHelper.getInstance(getContext()).logEvent("Guest", null);
                        MixpanelHelper.getInstance(getContext()).trackGuestEvent();
                        ProfileUtils.saveGuestUser(getContext(), userInfoBean);
                        // If the token is reported empty, the guest is still saved but the screen
                        // does not change.
                        if (!Util.isEmptyProfileString(userInfoBean.getToken())) {
                            gotoNextScreen(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                        }
                    }
                }));
    }

    private void handleGuestRequestError(Throwable e) {
        // An HTTP 409 response from the guest endpoint opens the existing-email dialog. Any other
        // failure becomes a short toast showing the error text.
        if (e instanceof HttpException && ((HttpException) e).code() == 409) {
            showExistedEmailDialog();
        } else {
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showExistedEmailDialog() {
        Util.showDialog(
                getString(R.string.dilog_error_title),
                getString(R.string.contact_info_existed_email),
                getContext(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                getString(R.string.dialog_btn_ok_cap),
                null,
                null);
    }


    /**
     * show red borders for invalid fields
     */
    private void checkInvalidFields() {
        // Guest-only fields are checked first. The remaining checks cover only the zone-base name,
        // address and telephone fields.
        checkGuestsInvalidFields();
        if (mDeliveryAddressNameEt.getText().toString().isEmpty()) {
            showHideWarning(mDeliveryAddressNameEt, mNameWarningTv, true);
        } else {
            showHideWarning(mDeliveryAddressNameEt, mNameWarningTv, false);
        }
        // There are three address cases. Text that is present but not accepted by the zone check
        // gets a red border without the warning text. Empty text gets the red border and the
        // warning. An accepted address keeps its current border and only hides the warning.
        if (!isAddressReadyForUse && !mDeliveryZoneAddressEt.getText().toString().isEmpty()) {
            mAddressWarningTv.setVisibility(View.GONE);
            setNewViewBackground(mDeliveryZoneAddressEt, R.drawable.delivery_zone_base_background_red);
        } else if (mDeliveryZoneAddressEt.getText().toString().isEmpty()) {
            showHideWarning(mDeliveryZoneAddressEt, mAddressWarningTv, true);
        } else {
            mAddressWarningTv.setVisibility(View.GONE);
        }
        if (mDeliveryAddressTelephoneEt.getText().toString().isEmpty()) {
            showHideWarning(mDeliveryAddressTelephoneEt, mTelephoneWarningTv, true);
        } else {
            showHideWarning(mDeliveryAddressTelephoneEt, mTelephoneWarningTv, false);
        }
    }

    /**
     * Runs only for guests. The phone row is checked only for takeaway, matching the rows
     * initGuestViews shows.
     */
    private void checkGuestsInvalidFields() {
        if (isGuestWantsMakeOrder()) {
            if (getSurname().isEmpty()) {
                showHideWarning(mDeliveryAddressSurnameEt, mSurnameWarningTv, true);
            } else {
                showHideWarning(mDeliveryAddressSurnameEt, mSurnameWarningTv, false);
            }
            if (getEmail().isEmpty()) {
                showHideWarning(mEmailEt, mEmailWarningTv, true);
            } else {
                showHideWarning(mEmailEt, mEmailWarningTv, false);
            }
            if (isWantTakeaway()) {
                if (getGuestPhone().isEmpty()) {
                    showHideWarning(mPhoneEt, mPhoneWarningTv, true);
                } else {
                    showHideWarning(mPhoneEt, mPhoneWarningTv, false);
                }
            }
        }
    }

    /**
     * A missing field gets a red border and visible warning text; otherwise it gets a gray border
     * and the text is hidden.
     */
    private void showHideWarning(View field, TextView warningTv, boolean isNeedShow) {
        if (isNeedShow) {
            setNewViewBackground(field, R.drawable.delivery_zone_base_background_red);
            warningTv.setVisibility(View.VISIBLE);
        } else {
            setNewViewBackground(field, R.drawable.delivery_zone_base_background_gray);
            warningTv.setVisibility(View.GONE);
        }
    }

    /**
     * Used only for zone-base delivery. An accepted address still stops at the new-address dialog
     * when the basket is below the delivery minimum, which the zone response may have changed.
     * Otherwise delivery is confirmed and the guest or profile step runs.
     */
    private void checkAddresses() {
        if (isAddressReadyForUse) {
            if (isTotalLessMinDeliveryAmount()) {
                showNewAddressDialog();
            } else {
                getApplication().setWantDelivery(true);
                if (isGuestWantsMakeOrder()) {
                    createGuestUser();
                } else {
                    updateUserProfileAndMakeRequest();
                }
            }
        } else {
            checkInvalidFields();
        }
    }

    /**
     * Offers two ways out when the basket is below the minimum: switch the order to takeaway and
     * open the order screen, or go back to the dish menu.
     */
    private void showNewAddressDialog() {
        String title = getString(R.string.delivery_address_dialog_title);
        String message = getString(R.string.delivery_address_new_address);
        Util.showDialog(title, message, getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getApplication().setWantTakeaway(true);
                        getApplication().setWantDelivery(false);
                        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                    }
                },
                getString(R.string.delivery_takeaway_collection),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
                    }
                },
                getString(R.string.new_order_back_to_menu));
    }

    /**
     * Called from onDeliveryZonesDataReceived right after the restaurant's delivery minimum is
     * replaced with the one for the chosen address, so the comparisons here use that new minimum.
     */
    private void checkThatUserChangeAddress() {
        /*if zone delivery minimum is less than delivery minimum and total sum is less than delivery minimum, ask user what he wants to do*/
        boolean isDeliveryMinimumLess = getApplication().getRestaurantBean().getDeliveryZoneMinAmount() > 0 && getApplication().getRestaurantBean().getDeliveryZoneMinAmount() < getApplication().getRestaurantBean().getDeliveryMinAmount();
        // Example: a zone minimum of 5.00 and a restaurant minimum of 10.00 make the flag true,
        // and a basket below 10.00 then opens the dialog. A zone minimum of 0, or one at or above
        // 10.00, skips the dialog.
        if (isDeliveryMinimumLess) {
            if (isTotalLessMinDeliveryAmount()) {
                showNewAddressDialog();
            }
        }
    }

    private boolean isTotalLessMinDeliveryAmount() {
        // The basket total comes from the current restaurant menu through NewOrderFragment's
        // static helpers. It is compared with the delivery minimum after Util.doubleToCents has
        // converted it.
        float totalSumCents = NewOrderFragment.calculateTotalSumCents(NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu()));
        return totalSumCents < Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryMinAmount());
    }

    /**
     * request for addresses with full address string e.g. "London, PostCode .."
     *
     * @param address - full address string
     */
    private void checkExistingAddress(String address) {
        // First step of the chain for a stored profile address: search, then getDetailedAddress
        // for geocode data, then checkDeliveryZone. autoFillAddress shows the progress bar before
        // this, and the bar is hidden wherever the chain ends in a callback shown here.
        subscriptions.add(NetworkService.getInstance(getApplication()).getAddressesSearchObservable(getString(R.string.family_id), address)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<UserAddressesBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mDeliveryAddressProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ArrayList<UserAddressesBean> userAddressesBeen) {
                        onCheckingAddressResponseReceived(userAddressesBeen);
                    }
                }));
    }

    /**
     * uses the search result only if exactly one address was found, otherwise clears the address field
     *
     * @param userAddressesBeen found addresses
     */
    private void onCheckingAddressResponseReceived(ArrayList<UserAddressesBean> userAddressesBeen) {
        // Example: two matches clear the field just as zero matches do. Only a single match goes
        // on to the geocode lookup.
        if (userAddressesBeen.size() == 1) {
            getDetailedAddress(userAddressesBeen.get(0));
        } else {
            mDeliveryAddressProgressBar.setVisibility(View.GONE);
            mDeliveryZoneAddressEt.setText("");
        }
    }

    /**
     * receive detailed address data
     *
     * @param addressesBean - object with base address data
     */
    private void getDetailedAddress(final UserAddressesBean addressesBean) {
        // The place id from the search result is resolved into geocode data, which
        // checkDeliveryZone needs for latitude and longitude.
        subscriptions.add(NetworkService.getInstance(getContext()).getGeocodeDataByPlaceId(addressesBean.getPlaceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GeocodeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mDeliveryAddressProgressBar.setVisibility(View.GONE);
                        getMainActivity().hideProgressBar();
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(GeocodeBean geocodeBean) {
                        if (geocodeBean != null) {
                            // The bean is stored on the application with its geocode attached. On
                            // a later build, autoFillAddress then runs the zone check directly
                            // without repeating the search.
                            addressesBean.setGeocodeBean(geocodeBean);
                            getApplication().setUserAddressesBean(addressesBean);
                            mDeliveryZoneAddressEt.setText(addressesBean.getDescription());
                            checkDeliveryZone(addressesBean);
                        }
                    }
                }));
    }

    /**
     * Postcode mode only: asks the server whether the restaurant delivers to the entered postcode.
     * onZipCodeChecked handles the result.
     */
    private void checkZipCode() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(
                NetworkService.getInstance(getContext())
                        .checkZipCode(getPostcode(), getApplication().getRestaurantBean().getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CheckZipCodeBean>() {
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
                            public void onNext(CheckZipCodeBean checkZipCodeBean) {
                                if (isAdded()) {
                                    getMainActivity().hideProgressBar();
                                }
                                onZipCodeChecked(checkZipCodeBean);
                            }
                        }));
    }

    /**
     * Clearing the parked delivery name stops autoFillName from overriding the profile name the
     * next time this screen is built.
     */
    private void gotoNextScreen(int fragmentId) {
        getApplication().setDeliveryName(null);
        getMainActivity().selectFragment(fragmentId);
    }


    /**
     * Suggestion adapters come from the saved history. The fields are then filled from the stored
     * profile, and application values win where the individual autoFill methods prefer them.
     */
    private void setupAutoFill() {
        String name = ProfileUtils.getProfileName(getActivity());
        String address = ProfileUtils.getProfileAddress(getActivity());
        String floor = ProfileUtils.getProfileFloor(getActivity());
        String phone = ProfileUtils.getProfilePhone(getActivity());
        String postcode = ProfileUtils.getProfilePostcode(getActivity());

        // Only the postcode-mode address field and the two telephone fields get history
        // suggestions; the zone-base address is chosen through the search screen.
        mDeliveryAddressPostcodeModeEt.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mHistoryHelper.getAddresses()));
        mDeliveryAddressTelephoneEt.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mHistoryHelper.getPhones()));
        mDeliveryAddressTelephonePostcodeModeEt.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mHistoryHelper.getPhones()));

        autoFillName(name);
        autoFillPhone(phone);
        autoFillAddress(address);
        autoFillFloor(floor);
        autoFillPostcode(postcode);
    }

    private void autoFillName(String name) {
        // A profile name equal to the string "null" is treated as absent, and the parked delivery
        // name is used as it is.
        if (!name.equals("null")) {
            mDeliveryAddressNameEt.setText(name);
            // A name parked on the application by the navigation methods wins over the profile
            // name. Without one, the profile name is used, or the field is emptied.
            if (getApplication().getDeliveryName() != null && !getApplication().getDeliveryName().isEmpty()) {
                mDeliveryAddressNameEt.setText(getApplication().getDeliveryName());
            } else if (!name.isEmpty()) {
                mDeliveryAddressNameEt.setText(name);
            } else {
                mDeliveryAddressNameEt.setText("");
            }
        } else {
            mDeliveryAddressNameEt.setText(getApplication().getDeliveryName());
        }
    }

    private void autoFillPhone(String phone) {
        // Util.isEmptyProfileString decides whether the stored phone counts as set. If it does,
        // both telephone fields get it, so either layout shows it.
        if (!Util.isEmptyProfileString(phone)) {
            mDeliveryAddressTelephoneEt.setText(phone);
            mDeliveryAddressTelephonePostcodeModeEt.setText(phone);
        }
    }

    private void autoFillAddress(String address) {
        // Zone-base mode prefers an address already resolved on the application and starts the
        // zone check with it. Failing that, a stored profile address starts the search chain in
        // checkExistingAddress. Postcode mode copies the profile address into both text fields, or
        // clears them.
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            if (getApplication().getUserAddressesBean() != null && !TextUtils.isEmpty(getApplication().getUserAddressesBean().getDescription())) {
                mDeliveryZoneAddressEt.setText(getApplication().getUserAddressesBean().getDescription());
                mDeliveryAddressProgressBar.setVisibility(View.VISIBLE);
                checkDeliveryZone(getApplication().getUserAddressesBean());
            } else if (!Util.isEmptyProfileString(address)) {
                mDeliveryAddressProgressBar.setVisibility(View.VISIBLE);
                checkExistingAddress(address);
            }
        } else {
            if (!Util.isEmptyProfileString(address)) {
                mDeliveryZoneAddressEt.setText(address);
                mDeliveryAddressPostcodeModeEt.setText(address);
            } else {
                mDeliveryZoneAddressEt.setText("");
                mDeliveryAddressPostcodeModeEt.setText("");
            }
        }
    }

    private void autoFillFloor(String floor) {
        // As with the name, the string "null" counts as no floor and leaves the field empty.
        if (!floor.equals("null")) {
            mDeliveryAddressFloorEt.setText(floor);
        } else {
            mDeliveryAddressFloorEt.setText("");
        }
    }

    /**
     * Requires the bean to carry geocode data, which getDetailedAddress attaches. The request is
     * subscribed on the io scheduler and observed on the main thread, so the callbacks can update
     * views.
     */
    private void checkDeliveryZone(UserAddressesBean userAddressesBean) {
        double lat = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLat();
        double lng = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLng();
        subscriptions.add(
                NetworkService.getInstance(getApplication())
                        .getDeliveryZones(String.valueOf(getApplication().getRestaurantBean().getId()), lat, lng, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DeliveryZoneRadiusBean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                mDeliveryAddressProgressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
                                mDeliveryAddressProgressBar.setVisibility(View.GONE);
                                onDeliveryZonesDataReceived(deliveryZoneRadiusBean);
                            }
                        }));
    }

    /**
     * receive detail delivery zones data and mark the address as usable or not
     */
    private void onDeliveryZonesDataReceived(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        // Error codes 1000 and 2000 mark the address as unusable, and any other code counts as
        // correct. Example: a response with code 2000 sets isAddressReadyForUse to false, shows
        // the red border and block icon, and fills the distance warning.
        boolean isAddressCorrect = deliveryZoneRadiusBean.getErrorCode() != 1000 && deliveryZoneRadiusBean.getErrorCode() != 2000;
        if (isAddressCorrect) {
            isAddressReadyForUse = true;
            // update delivery fee and delivery minimum for the selected address
            getApplication().setDeliveryFee(deliveryZoneRadiusBean.getAddressResponse().getPrice());
            // The restaurant's delivery minimum is overwritten with the minimum for this address
            // before checkThatUserChangeAddress reads it, so this order of steps matters. The new
            // value stays on the shared restaurant bean.
            getApplication().getRestaurantBean().setDeliveryMinAmount(deliveryZoneRadiusBean.getAddressResponse().getDeliveryMinAmount());
            checkThatUserChangeAddress();
            mDeliveryAddressCheckedIcon.setVisibility(View.VISIBLE);
            mDeliveryAddressCheckedIcon.setImageResource(R.drawable.ic_check_address);
            setNewViewBackground(mDeliveryZoneAddressEt, R.drawable.delivery_zone_base_background_green);
            mWarningLl.setVisibility(View.GONE);
            AnalyticsHelper.getInstance(getContext()).logEvent("Basket address correct", null);
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Basket address correct");
        } else {
            isAddressReadyForUse = false;
            Log.d(TAG, "onDeliveryZonesDataReceived: " + deliveryZoneRadiusBean.getAddressResponse().getDistance());
            mDeliveryAddressCheckedIcon.setVisibility(View.VISIBLE);
            mDeliveryAddressCheckedIcon.setImageResource(R.drawable.ic_block_address);
            setNewViewBackground(mDeliveryZoneAddressEt, R.drawable.delivery_zone_base_background_red);
            setupWarningMessageData(deliveryZoneRadiusBean);
            mWarningLl.setVisibility(View.VISIBLE);
            AnalyticsHelper.getInstance(getContext()).logEvent("Basket address incorrect", null);
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Basket address incorrect");
        }
    }

    private void setupWarningMessageData(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        // Both texts come from the rejected response: its maximum distance and its display
        // distance, each formatted into a string resource.
        mDeliveryAddressMaximumDistance.setText(getString(R.string.delivery_address_maximum_distance_message, deliveryZoneRadiusBean.getAddressResponse().getMaximumDistance()));
        mDeliveryAddressYourDistance.setText(getString(R.string.delivery_address_your_distance_message, deliveryZoneRadiusBean.getAddressResponse().getDisplayDistance()));
    }

    private void setNewViewBackground(View v, int newBackground) {
        // Setting a background resource can replace the view's padding with the drawable's own
        // padding. All four paddings are saved first and restored afterwards, so the field keeps
        // its layout when its border colour changes.
        int paddingBottom = v.getPaddingBottom();
        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        int paddingTop = v.getPaddingTop();
        v.setBackgroundResource(newBackground);
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void autoFillPostcode(String postcode) {
        // Priority order: the postcode handed over for the delivery-areas screen, then the
        // postcode saved by saveUserData, then the profile postcode. Example: with no areas
        // postcode but a saved delivery postcode, the profile postcode is ignored.
        if (!TextUtils.isEmpty(getApplication().getDeliveryAreasPostCode())) {
            setPostcode(getApplication().getDeliveryAreasPostCode());
        } else if (!TextUtils.isEmpty(getApplication().getDeliveryPostcode())) {
            setPostcode(getApplication().getDeliveryPostcode());
        } else if (!Util.isEmptyProfileString(postcode)) {
            setPostcode(postcode);
        }
    }

    /**
     * Guests are checked with the guest rules. For registered users, an accepted zone-base address
     * needs a name, telephone and address, and every other case also needs a postcode.
     */
    private boolean fieldsValidated() {
        boolean isValid = true;
        if (isGuestWantsMakeOrder()) {
            if (getApplication().isWantDelivery()) {
                isValid = checkGuestDeliveryFields();
            } else {
                isValid = checkGuestBaseFields();
            }
        } else {
            if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) && isAddressReadyForUse) {
                if (getName().trim().isEmpty() || getTelephone().trim().isEmpty() || getAddress().trim().isEmpty()) {
                    isValid = false;
                }
            } else {
                // In zone-base mode getPostcode returns "", so a zone-base address that has not
                // passed the zone check always fails here, and onValidate then marks the fields.
                if (getName().trim().isEmpty() || getTelephone().trim().isEmpty() || getAddress().trim().isEmpty() || getPostcode().trim().isEmpty()) {
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    private boolean checkGuestBaseFields() {
        // getTelephone reads the guest phone field for takeaway and a delivery telephone field
        // otherwise, so this one check covers both guest order types.
        return !getName().trim().isEmpty() && !getSurname().trim().isEmpty() && !getEmail().trim().isEmpty() && !getTelephone().trim().isEmpty();
    }

    /**
     * Uses the same split as for registered users, with surname and email added through
     * checkGuestBaseFields.
     */
    private boolean checkGuestDeliveryFields() {
        boolean isValid = true;
        if (DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode) && isAddressReadyForUse) {
            if (!checkGuestBaseFields() || getAddress().trim().isEmpty()) {
                isValid = false;
            }
        } else {
            if (!checkGuestBaseFields() || getAddress().trim().isEmpty() || getPostcode().trim().isEmpty()) {
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    public void onBackButtonPressed() {
        // Returns to the order screen with the overview flagged to show. A guest's stored data is
        // deleted and the guest flag cleared, so the next visit does not start as a guest.
        getApplication().setNeedShowOverviewScreen(true);
        if (isGuestWantsMakeOrder()) {
            ProfileUtils.deleteUserData(getContext());
            getApplication().setGuestWantsMakeOrder(false);
        }
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);

    }

    /**
     * Casts the view to AutoCompleteTextView, so it must only be attached to such fields. On any
     * focus change while the text is empty, it opens the suggestion list. The text watcher methods
     * do nothing.
     */
    private static class OnEditTextFocused implements View.OnFocusChangeListener, TextWatcher {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            AutoCompleteTextView tv = (AutoCompleteTextView) v;
            if (tv.getText().length() == 0) {
                tv.showDropDown();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
        // The unbinder is set only after binding in onCreateView, so it is null if that method
        // returned early.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * A response with the OK flag moves on to the order screen; otherwise the connection error
     * dialog appears.
     */
    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        if (response.isResultIsOK()) {
            gotoNextScreen(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
        } else {
            showErrorUpdateUserDialog();
        }
    }

    /**
     * Shown both when the update request fails and when the server answers without the OK flag.
     */
    private void showErrorUpdateUserDialog() {
        Util.showDialog(
                getString(R.string.dilog_error_title),
                getString(R.string.dilog_connection_error_msg),
                getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                getString(R.string.dialog_btn_ok_cap),
                null,
                null,
                Util.RED);
    }

    /**
     * A valid postcode clears the handed-over areas postcode, so autoFillPostcode falls back to
     * the saved one next time. It then starts guest creation or the profile update and stores the
     * returned price as the delivery fee. An invalid postcode leads to the no-match screen.
     */
    private void onZipCodeChecked(CheckZipCodeBean checkZipCodeBean) {
        if (checkZipCodeBean.isValid()) {
            getApplication().setDeliveryAreasPostCode(null);
            if (isGuestWantsMakeOrder()) {
                createGuestUser();
            } else {
                updateUserProfileAndMakeRequest();
            }
            getApplication().setDeliveryFee(checkZipCodeBean.getPrice());
            getApplication().setWantDelivery(true);
        } else {
            gotoNextScreen(FragmentOptions.ID_ZIP_CODE_NO_MATCH);
        }
    }

    /**
     * update user data on server if needed, else go to the next screen
     */
    private void updateUserProfileAndMakeRequest() {
        String name = getName();
        String code = getPostcode();
        String address = getAddress();
        String phone = getTelephone();
        String floor = getFloor();
        // The value from isDoNotWishToBeContacted is passed to UserBean as optIn.
        boolean optIn = ProfileUtils.isDoNotWishToBeContacted(getContext());
        // The data is saved on the application and in the history before the server check, so it
        // is kept even when no update is sent or the update fails.
        saveUserData(phone, address, code);
        // ProfileUtils.needUpdateData decides whether the server needs the new values. If not, the
        // order screen opens without a request.
        if (ProfileUtils.needUpdateData(getApplication(), phone, address, code, floor)) {
            UserBean userBean = new UserBean(name, code, address, floor, phone, optIn);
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
        } else {
            gotoNextScreen(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
        }
    }

    /**
     * save user data to the application and the addresses history
     */
    private void saveUserData(String phone, String address, String code) {
        // Postcode, address and telephone go to the application, where autoFillPostcode later
        // reads the postcode. Address and phone are trimmed only for the history file.
        getApplication().setDeliveryPostcode(code);
        getApplication().setDeliveryAddress(address);
        getApplication().setDeliveryTelephone(phone);
        mHistoryHelper.addToHistory(address.trim(), phone.trim());
        mHistoryHelper.saveToFile(getActivity());
    }

    /**
     * Only the zone-base telephone and address fields get the character filter, and setFilters
     * replaces any filters those fields already had.
     */
    private void addCharFilters() {
        mDeliveryAddressTelephoneEt.setFilters(new InputFilter[]{filter});
        mDeliveryZoneAddressEt.setFilters(new InputFilter[]{filter});
    }
}
