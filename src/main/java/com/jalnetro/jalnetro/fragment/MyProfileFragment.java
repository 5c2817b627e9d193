/*
 * Shows and edits the signed-in user's profile in an Android fragment. onCreateView binds the
 * views and sets fonts, then asks NetworkService for the user info; the reply is saved through
 * ProfileUtils and fillProfile copies it into the fields. fillProfile prefers values held on the
 * application object (delivery name, delivery-areas postcode, selected address) over the saved
 * profile. Tapping the postcode or address field stores the typed name, and for postcode the typed
 * value, on the application before switching fragments, so they survive the round trip. Saving
 * checks the phone length, sends a UserBean, and on success stores the field values locally and
 * shows a toast.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.UserBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyProfileFragment extends BaseFragment implements OnBackButtonPressedListener {
    private static final String TAG = "MyProfileFragment";
    private TextView mEmail;
    private EditText mMyProfileNameEt;
    private TextView mMyProfileAddressEt;
    private EditText mProfilePostcodeTv;
    private EditText mMyProfilePhoneEt;
    private EditText mMyProfileFloor;

    /**
     * Set from the saved profile in fillProfile and sent as the last UserBean argument on save.
     */
    private CheckBox checkBox;
    /**
     * Kept between saves so showToast can cancel the previous toast before showing a new one.
     */
    private Toast toast;

    private View mMyProfilePostcodeLayout;
    /**
     * Read from the restaurant in onCreateView; initPostcodes hides the postcode row when this
     * mode is zone based.
     */
    private int deliveryMode;
    private View postcodeSeparator;


    public MyProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        // Without a restaurant bean the activity is recreated and no view is returned, so none of
        // the fields below are bound on that path.
        if(getApplication().getRestaurantBean()==null){
            if(isAdded()){
                getMainActivity().recreate();
                sendCrashliticLog("MyProfileFragment RESTAURANT BEEN WAS NULL");
                return null;
            }
        }

        sendCrashliticLog("MyProfileFragment onCreateView called");
        View v = inflater.inflate(R.layout.my_profile_fragment_layout, container, false);

        // Must exist before gettingUserInfoRequest and updateUserInfo add their subscriptions to
        // it.
        subscriptions = new CompositeSubscription();

        mEmail = (TextView) v.findViewById(R.id.my_profile_email);
        deliveryMode = getApplication().getRestaurantBean().getDeliveryPriceModeId();
        Button saveButton = (Button) v.findViewById(R.id.my_profile_save_btn);
        checkBox = (CheckBox) v.findViewById(R.id.my_profile_i_do_not_wish_checkbox);

        mEmail.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        mMyProfileNameEt = (EditText) v.findViewById(R.id.my_profile_name_et);
        mMyProfileNameEt.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mMyProfileAddressEt = (TextView) v.findViewById(R.id.my_profile_address_et);
        mMyProfileAddressEt.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mMyProfilePhoneEt = (EditText) v.findViewById(R.id.my_profile_phone_et);
        mMyProfilePhoneEt.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        mProfilePostcodeTv = (EditText) v.findViewById(R.id.my_profile_postcode_autocomplete);
        // Turning off state saving stops Android restoring the old postcode text when the view is
        // recreated, so the value shown always comes from fillProfile.
        mProfilePostcodeTv.setSaveEnabled(false);
        mMyProfileFloor = (EditText) v.findViewById(R.id.my_profile_address_floor_et);
        mMyProfileFloor.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mProfilePostcodeTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mMyProfilePostcodeLayout = v.findViewById(R.id.my_profile_postcode_ll);
        postcodeSeparator = v.findViewById(R.id.postcode_separator);

        saveButton.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        setupPostcodeTitle(v);
        ((TextView) v.findViewById(R.id.my_profile_name_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        ((TextView) v.findViewById(R.id.my_profile_address_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        ((TextView) v.findViewById(R.id.my_profile_phone_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        ((TextView) v.findViewById(R.id.my_profile_email_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        ((TextView) v.findViewById(R.id.my_profile_address_floor_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                // Only the phone is checked here; the empty name, address and phone case is
                // handled inside updateUserInfo.
                if (isTelNumberFilledCorrectly(mMyProfilePhoneEt)) {
                    updateUserInfo(mMyProfileNameEt.getText().toString(),
                            mMyProfileAddressEt.getText().toString(),
                            mMyProfileFloor.getText().toString(),
                            mMyProfilePhoneEt.getText().toString(),
                            mProfilePostcodeTv.getText().toString(),
                            checkBox.isChecked());
                }
            }
        });

        // The request runs on the io scheduler and delivers on the main thread after onCreateView
        // returns, so the views bound above are ready when fillProfile runs.
        gettingUserInfoRequest();
        initPostcodes();
        initAddressField();

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("My Profile");
        MixpanelHelper.getInstance(getActivity()).logEventWithoutProps("Profile");

        return v;
    }

    /**
     * Shows the progress bar, then fetches the user info; onNext saves and fills the fields,
     * onError only hides the bar and fills from local data.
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
                        // On failure the fields show the profile saved on the phone.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        fillProfile();
                    }

                    @Override
                    public void onNext(UserInfoBean userInfo) {
                        onUserInfoDataReceived(userInfo);
                    }
                }));
    }

    /**
     * The profile is saved before fillProfile because fillProfile reads its values back through
     * the ProfileUtils getters rather than from userInfo.
     */
    private void onUserInfoDataReceived(UserInfoBean userInfo) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
        ProfileUtils.saveUser(getActivity(), userInfo);
        fillProfile();
    }


    // Initialize postcode area
    private void setupPostcodeTitle(View v) {
        TextView mPostcodeTitle = ((TextView) v.findViewById(R.id.my_profile_postcode_tv));
        mPostcodeTitle.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        // Restaurants whose country code is "IE" label this field as a town instead of a postcode.
        if (isIrelandRest()) {
            mPostcodeTitle.setText(getText(R.string.delivery_town));
        } else {
            mPostcodeTitle.setText(getText(R.string.delivery_address_postcode));
        }
    }

    private boolean isIrelandRest() {
        return getApplication().getRestaurantBean().getCountry().getCode().equals("IE");
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_profile);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_PROFILE;
    }

    @Override
    protected boolean isOrderNowFabVisible() {
        return true;
    }

    private void initPostcodes() {
        // The postcode row is shown only when delivery is possible and the price mode is not zone
        // based; the field then acts as a button that opens the delivery areas screen, and the
        // attached TextWatcher does nothing.
        if (DeliveryUtils.isDeliveryPossible(getApplication().getRestaurantBean()) && !DeliveryUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            mMyProfilePostcodeLayout.setVisibility(View.VISIBLE);
            postcodeSeparator.setVisibility(View.VISIBLE);
            mProfilePostcodeTv.setHint(DeliveryUtils.getHint(getApplication().getRestaurantBean()));
            mProfilePostcodeTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mProfilePostcodeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToDeliveryAreas();
                }
            });

        } else {
            mMyProfilePostcodeLayout.setVisibility(View.GONE);
            postcodeSeparator.setVisibility(View.GONE);
        }
    }

    private void initAddressField() {
        // The address field is not edited in place; a tap opens the address screen.
        mMyProfileAddressEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAddressesFragment();

            }
        });
    }

    /**
     * Stores the typed name and postcode on the application so that fillProfile, when this
     * fragment is shown again, prefers them over the saved profile.
     */
    private void goToDeliveryAreas() {

        getApplication().setDeliveryName(mMyProfileNameEt.getText().toString());
        getApplication().setDeliveryAreasPostCode(getPostcode());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_AREAS);
    }

    /**
     * Only the name is stored here; fillProfile shows the application's UserAddressesBean
     * description instead of the saved address when that description is non-empty.
     */
    private void goToAddressesFragment() {
        getApplication().setDeliveryName(mMyProfileNameEt.getText().toString());
        getMainActivity().selectFragment(FragmentOptions.ID_DELIVERY_ADDRESS);
    }

    private String getPostcode() {

        return mProfilePostcodeTv.getText().toString();
    }

    /**
     * The arguments bundle is empty; the fragment reads its data from the application and
     * ProfileUtils instead.
     */
    public static MyProfileFragment newInstance() {
        MyProfileFragment f = new MyProfileFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    /**
     * Chooses each field's source, sets the text or clears it, counts filled fields and returns a
     * percent string. For example, with delivery name "Ann" on the application and "Bob" saved,
     * the name field shows "Ann".
     */
    private String fillProfile() {


        // Email is always taken from the saved profile and is not counted in the percentage.
        mEmail.setText(ProfileUtils.getProfileEmail(getActivity()));

        String name;
        if (getApplication().getDeliveryName() != null && !getApplication().getDeliveryName().isEmpty()) {
            name = getApplication().getDeliveryName();
        } else {
            name = ProfileUtils.getProfileName(getActivity());
        }

        // This already prefers a non-empty delivery-areas postcode, so the check further down
        // repeats the same choice.
        String postcode;
        if (getApplication().getDeliveryAreasPostCode() != null && !getApplication().getDeliveryAreasPostCode().isEmpty()) {
            postcode = getApplication().getDeliveryAreasPostCode();
        } else {
            postcode = ProfileUtils.getProfilePostcode(getActivity());
        }
        String address = ProfileUtils.getProfileAddress(getActivity());
        String floor = ProfileUtils.getProfileFloor(getActivity());
        String phone = ProfileUtils.getProfilePhone(getActivity());
        IWLogs.d(getClass().toString(), name + " " + address + " " + phone);


        // The checkbox state is restored from the saved profile, not from the server reply
        // directly.
        checkBox.setChecked(ProfileUtils.isDoNotWishToBeContacted(getActivity()));

        int filledValues = 1;

        // Util.isEmptyProfileString decides emptiness here, while the application values above are
        // only tested with isEmpty.
        if (!Util.isEmptyProfileString(name)) {
            filledValues++;
            mMyProfileNameEt.setText(name);
        } else {
            mMyProfileNameEt.setText("");
        }

        // A selected address on the application wins over the saved address, and either one counts
        // once toward filledValues.
        if (getApplication().getUserAddressesBean() != null && !getApplication().getUserAddressesBean().getDescription().isEmpty()) {
            mMyProfileAddressEt.setText(getApplication().getUserAddressesBean().getDescription());
            filledValues++;
        } else {
            if (!Util.isEmptyProfileString(address)) {
                filledValues++;
                mMyProfileAddressEt.setText(address);
            } else {
                mMyProfileAddressEt.setText("");
            }
        }

        if (!Util.isEmptyProfileString(phone)) {
            filledValues++;
            mMyProfilePhoneEt.setText(phone);
        } else {
            mMyProfilePhoneEt.setText("");
        }
        if (!Util.isEmptyProfileString(floor)) {
            filledValues++;
            mMyProfileFloor.setText(floor);
        } else {
            mMyProfileFloor.setText("");
        }
        // Counts postcode as filled whenever delivery is possible, even if it is empty. A non-empty
        // delivery-areas postcode wins over the saved profile postcode here.
        if (DeliveryUtils.isDeliveryPossible(getApplication().getRestaurantBean())) {
            filledValues++;
            if (getApplication().getDeliveryAreasPostCode() != null && !getApplication().getDeliveryAreasPostCode().isEmpty()) {
                mProfilePostcodeTv.setText(getApplication().getDeliveryAreasPostCode());
            } else {
                mProfilePostcodeTv.setText(postcode);
            }
        } else {
            mProfilePostcodeTv.setText("");
        }
        int countOfParams;
        // Without delivery the postcode is neither shown nor counted, so the divisor drops from 5
        // to 4.
        if (DeliveryUtils.isDeliveryPossible(getApplication().getRestaurantBean())) {
            countOfParams = 5;
        } else {
            countOfParams = 4;
        }
        // Returns the share of filled fields as a percent string; filledValues starts at 1, so with
        // delivery possible and name, address and phone set it is 4 * 100 / 5 = "80%". The count
        // can exceed countOfParams, for example 6 * 100 / 5 = "120%" when every field is filled,
        // and callers here ignore the result.
        return filledValues * 100 / countOfParams + "%";
    }

    /**
     * Counts characters, not digits: "12 3" has length 4 and passes, "123" fails with the minimum
     * message, and any text over 15 characters fails with the maximum message. The error is shown
     * on the field itself and false is returned.
     */
    private boolean isTelNumberFilledCorrectly(EditText tel) {
        boolean ok = false;
        if (tel.getText().length() < 4) {
            tel.setError("Please enter a valid phone number (minimum of 4 digits)");
        } else if (tel.getText().length() > 15) {
            tel.setError("Please enter a valid phone number (maximum of 15 digits)");
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Only logs; the pause itself is handled by the superclass.
     */
    @Override
    public void onPause() {
        IWLogs.d(TAG, "onPause() called");
        super.onPause();
    }

    /**
     * Shows an empty-fields dialog only when name, address and phone are all empty; otherwise logs
     * the submit event to both analytics helpers and posts the update.
     */
    private void updateUserInfo(String name, String address, String floor, String phone, String postcode, boolean checked) {
        if (name.isEmpty() && address.isEmpty() && phone.isEmpty()) {
            Util.showDialog(getString(R.string.my_profile_dialog_title),
                    getString(R.string.my_profile_epty_fields_msg), getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null);
        } else {

            AnalyticsHelper.getInstance(getContext()).logEvent("Profile submit", null);
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Profile submit");
            // UserBean takes postcode second, ahead of address, unlike this method's parameter
            // order.
            UserBean userBean = new UserBean (name, postcode, address, floor, phone, checked);
            subscriptions.add(NetworkService.getInstance(getContext())
                    .updateUserInfo(userBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UpdateUserInfoResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        // A network failure and a response that is not OK both lead to the same
                        // red error dialog.
                        @Override
                        public void onError(Throwable e) {
                            showErrorUpdateDialog();
                        }

                        @Override
                        public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                            onUserInfoUpdated(updateUserInfoResponse);
                        }
                    }));
        }

    }

    /**
     * Clears the shared name and postcode so the next visit to this screen shows the saved
     * profile, then returns to the dish selection screen.
     */
    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");
        getApplication().setDeliveryAreasPostCode(null);
        getApplication().setDeliveryName(null);
        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
    }

    /**
     * On success the delivery name is cleared but the delivery-areas postcode is kept; the values
     * saved locally are read from the fields when the response arrives, not from the UserBean that
     * was sent.
     */
    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        if (response.isResultIsOK()) {
            getApplication().setDeliveryName(null);
            ProfileUtils.saveUser(getActivity(),
                    mMyProfileNameEt.getText().toString(),
                    mMyProfileAddressEt.getText().toString(),
                    mMyProfileFloor.getText().toString(),
                    mMyProfilePhoneEt.getText().toString(),
                    getPostcode(),
                    checkBox.isChecked());
            showToast();
        } else {
            showErrorUpdateDialog();
        }
    }

    /**
     * The OK listener is empty, so the dialog only closes and the fields keep the user's edits for
     * another try.
     */
    private void showErrorUpdateDialog() {
        Util.showDialog(getString(R.string.my_profile_dialog_title),
                getString(R.string.my_profile_dialog_updating_info_error), getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.dialog_btn_ok_cap), null, null,

                Util.RED);
    }

    /**
     * Cancelling the earlier toast keeps repeated saves from queuing several messages one after
     * another.
     */
    private void showToast() {
        if (toast != null)
            toast.cancel();

        toast = Toast.makeText(getActivity(), getString(R.string.add_credit_card_profile_information_saved),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Only logs after the superclass tears down the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("MyProfileFragment onDestroyView called");
    }


}
