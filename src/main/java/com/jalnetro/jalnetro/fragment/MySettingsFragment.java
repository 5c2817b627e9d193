/*
 * Builds the settings screen, whose rows open a feedback email, restaurant info, saved credit
 * cards, terms and a logout confirmation; every row except feedback and logout navigates through
 * MainActivity.selectFragment. Logout runs from the dialog's positive button to
 * tryRunLogoutRequest. That method either tells the server to drop the stored push registration
 * token, deleting local data once a response arrives, or deletes local data at once when no token
 * is stored. deleteUserData then re-evaluates whether the logout row is shown. When the
 * application has no restaurant loaded, the activity is recreated and no view is built.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.UserBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MySettingsFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static final String FEEDBACK_EMAIL = "support@app.example";

    private static final String TAG = "MySettingsFragment";
    private FrameLayout logoutLayout;

    public MySettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        View v;
        // The activity is recreated and null is returned, so neither subscriptions nor
        // logoutLayout is set by this call; later code that touches them assumes the else branch
        // ran.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("MySettingsFragment RESTAURANT BEEN WAS NULL");
            v = null;
        } else {

            sendCrashliticLog("MySettingsFragment onCreateView called");

            // A fresh CompositeSubscription is made for each created view, and tryRunLogoutRequest
            // adds the logout request to it.
            subscriptions = new CompositeSubscription();
            v = inflater.inflate(R.layout.my_settings_fragment_layout, container, false);
            TextView restaurantInfoTv = (TextView) v.findViewById(R.id.my_settings_restaurant_info_tv);
            restaurantInfoTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
            TextView myCreditCardTv = (TextView) v.findViewById(R.id.my_settings_credit_card_tv);
            myCreditCardTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
            TextView logOutTv = (TextView) v.findViewById(R.id.my_settings_log_out_tv);
            logOutTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
            TextView sendFeedbackTv = (TextView) v.findViewById(R.id.my_profile_send_feedback_tv);
            TextView terms = (TextView) v.findViewById(R.id.my_profile_terms_and_conditions_tv);
            sendFeedbackTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
            terms.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

            FrameLayout mSendFeedbackFrame = (FrameLayout) v.findViewById(R.id.my_settings_send_us_feedback);
            FrameLayout mTermsAndConditions = (FrameLayout) v.findViewById(R.id.my_settings_terms_and_conditions);
            FrameLayout mRestInfoFrame = (FrameLayout) v.findViewById(R.id.my_settings_restaurant_info);
            FrameLayout mMyCreditCardsFrame = (FrameLayout) v.findViewById(R.id.my_settings_my_credit_cards);
            FrameLayout logOutFrame = (FrameLayout) v.findViewById(R.id.my_settings_log_out);
            // logoutLayout is kept in a field, not a local, because setLogoutLayoutVisibility runs
            // again from deleteUserData after the view is built.
            logoutLayout = (FrameLayout) v.findViewById(R.id.my_settings_logout_layout);

            mSendFeedbackFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The rfc822 type narrows the chooser to apps that handle email messages; when
                    // none can take the intent, startActivity throws ActivityNotFoundException and
                    // a short toast is shown instead.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_EMAIL});
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject));
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_feedback_text) + " ");

                    try {
                        startActivity(Intent.createChooser(i, getString(R.string.settings_email_chooser_title)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), getString(R.string.settings_no_email_clients), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            mRestInfoFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The solo flag is set to false in the application before switching, so the
                    // restaurant info screen reads it as opened from settings rather than on its
                    // own.
                    getApplication().setShowRestInfoSolo(false);
                    ((MainActivity) getActivity()).selectFragment(FragmentOptions.ID_REST_INFO);
                }
            });
            mMyCreditCardsFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().selectFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
                }
            });
            logOutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logOut();
                }
            });

            mTermsAndConditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).selectFragment(FragmentOptions.ID_TERMS_AND_CONDITIONS);

                }
            });

            // Sets the initial state of the logout row from the current login state, the same rule
            // deleteUserData reapplies after logout.
            setLogoutLayoutVisibility();

            AnalyticsHelper.getInstance(getActivity()).sendScreenName("My Settings");
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Settings");
        }
        return v;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_settings);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_SETTINGS;
    }

    @Override
    protected boolean isOrderNowFabVisible() {
        return true;
    }

    /**
     * The arguments bundle is empty; nothing in this fragment reads arguments.
     */
    public static MySettingsFragment newInstance() {
        MySettingsFragment f = new MySettingsFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    /**
     * Only asks for confirmation: the logout work starts solely from the "yes" button's listener,
     * while the "no" button is given a null listener.
     */
    private void logOut() {
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Logout Popup");
        Util.showDialog(getString(R.string.settings_logout), getString(R.string.settings_logout_msg), getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tryRunLogoutRequest();
            }
        }, getString(R.string.dialog_btn_yes_cap), null, getString(R.string.dialog_btn_no_cap));
    }

    private void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Clears stored profile data and the Facebook login session, then resets the push-registration
     * sent flag before clearing all settings. getMainActivity is null-checked here, unlike in the
     * click handlers, before the application data is cleared.
     */
    private void deleteUserData() {
        Settings settings = new Settings(getActivity());
        ProfileUtils.deleteUserData(getActivity());
        logoutFromFacebook();
        settings.setGCMRegistrationIDSended(false);
        settings.clear();
        if (getMainActivity() != null) getMainActivity().clearAllDataFromApplication();

        setLogoutLayoutVisibility();
    }

    /**
     * A non-empty push registration ID is sent as the logout device token in a UserBean; the
     * request runs on the IO scheduler and its response is handled on the main thread. Local data
     * is deleted only from onNext, so onError and onCompleted do nothing. Without an ID, data is
     * deleted immediately. The returned Settings is ignored by logOut.
     */
    private Settings tryRunLogoutRequest() {
        Settings settings = new Settings(getActivity());

        if (!TextUtils.isEmpty(settings.getGCMRegistrationID())) {
            UserBean userBean = new UserBean();
            userBean.setLogoutDeviceToken(settings.getGCMRegistrationID());
            // The request's subscription is kept in subscriptions together with the fragment's
            // other subscriptions.
            subscriptions.add(NetworkService.getInstance(getContext()).updateUserInfo(userBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UpdateUserInfoResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                            onUserInfoUpdated(updateUserInfoResponse);
                        }
                    }));
        } else {
            deleteUserData();
        }

        return settings;
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");
        ((MainActivity) getActivity()).selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
    }

    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        // Data is deleted before the result is checked, so the user is logged out locally whether
        // the server reports success or failure; only the analytics event and log level depend on
        // the result.
        deleteUserData();

        if (response.isResultIsOK()) {
            MixpanelHelper.getInstance(getActivity()).trackLogoutEvent();
            IWLogs.d(TAG, "Logut request SUCCESS");
        } else {
            IWLogs.w(TAG, "Logut request FAILED");
        }
    }

    private void setLogoutLayoutVisibility() {
        // The row is GONE while Util.isNeedLogin reports true, and VISIBLE otherwise.
        logoutLayout.setVisibility(Util.isNeedLogin(getActivity()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("MySettingsFragment onDestroyView called");
    }
}
