/*
 * Confirmation screen shown after an order is placed. Its button opens the user's orders, or for a
 * guest order acts as OK, clearing the guest data and returning to the dishes screen. When the
 * activity's countdown flag is on, a 20 s timer sends the user back to dishes as if back were
 * pressed. A profile without a phone number cancels that timer and shows a dialog: go to the
 * profile, or OK, which tries to restart it. onPause cancels the timer.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

public class ThankYouForOrderFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "ThankYouForOrderFragment";

    private CountDownTimer mGoToHomeScreenTimer;

    public static ThankYouForOrderFragment newInstance() {
        ThankYouForOrderFragment f = new ThankYouForOrderFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCrashliticLog(TAG + " onCreateView called");
        View v = inflater.inflate(R.layout.thank_you_for_order_layout, container, false);

        TextView showMyOrdersBtn = (TextView) v.findViewById(R.id.thank_you_for_order_show_my_orders);
        showMyOrdersBtn.setTypeface(IWaiterFonts.get(getMainActivity()).getDaxCompactMedium());
        // A guest order relabels the button as OK; showMyOrdersFragment checks the same flag to
        // choose its route.
        if (isGuestWantsMakeOrder()) {
            showMyOrdersBtn.setText(getText(R.string.dialog_btn_ok_cap));
        }
        showMyOrdersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMyOrdersFragment();
            }
        });
        // Started before the phone check, which may cancel it at once.
        startExitTimer();
        TextView tvForwardText = (TextView)v.findViewById(R.id.thank_you_for_order_forward_tv);
        TextView tvTitleText = (TextView)v.findViewById(R.id.thank_you_for_order_title_tv);
        tvForwardText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tvTitleText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        // Ask the user to fill in a phone number if the profile has none
        String phone = ProfileUtils.getProfilePhone(getActivity());
        // The literal "null" counts as missing, as does an empty string; screen-grab mode never
        // shows the dialog.
        if ((TextUtils.isEmpty(phone) || "null".equals(phone)) && !Util.isScreenGrab()) {
            disableExitTimer();
            Util.showDialog(null, getString(R.string.please_fill_phone_number), getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getMainActivity().selectFragment(FragmentOptions.ID_MY_PROFILE);
                }
            }, getString(R.string.goto_profile), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Restarts only if the countdown flag is still on; disableExitTimer above
                    // clears it whenever a timer existed.
                    startExitTimer();
                }
            }, getString(R.string.dialog_btn_ok_cap));
        }

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Order confirmed");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning from another app logs the screen again.
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Thanks Screen", "Navigation", "Showed");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the timer, so it cannot fire once the user has left.
        disableExitTimer();
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_NEW_ORDER;
    }


    /**
     * Does nothing unless the activity's countdown flag is on.
     */
    private void startExitTimer() {
        if (getMainActivity().isCountDownEnabled()) {
            if (mGoToHomeScreenTimer != null) {
                mGoToHomeScreenTimer.cancel();
            }
            // The timeout is 20,000 ms with 1 s ticks, and the ticks are ignored. Any earlier
            // timer is cancelled first so only one can fire.
            mGoToHomeScreenTimer = new CountDownTimer(20 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The timeout takes the same path as back, so guest data is cleared here too.
                    onBackButtonPressed();
                    AnalyticsHelper.getInstance(getMainActivity()).logEvent("Thanks Screen", "Navigation", "Auto Dismiss");
                }
            }.start();
        }
    }


    @Override
    public void onBackButtonPressed() {
        // Does nothing when the fragment is not attached, because getMainActivity would have no
        // activity to switch.
        if (isAdded()) {
            clearGuestData();

            getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
        }
    }

    /**
     * Only guest orders are affected: stored profile data is deleted and the guest flag is reset,
     * so the next order does not reuse them.
     */
    public void clearGuestData() {
        if(isGuestWantsMakeOrder()) {
            ProfileUtils.deleteUserData(getContext());
            getApplication().setGuestWantsMakeOrder(false);
        }
    }

    public boolean isGuestWantsMakeOrder() {
        return getApplication().isGuestWantsMakeOrder();
    }

    /**
     * Clearing the activity's countdown flag makes every later startExitTimer call a no-op until
     * the flag is set again; with no timer, the flag is left as it was.
     */
    private void disableExitTimer() {
        if (mGoToHomeScreenTimer != null) {
            mGoToHomeScreenTimer.cancel();
            getMainActivity().setCountDownEnabled(false);
        }
    }


    /**
     * A guest has no order history to show, so a guest goes back to dishes; a signed-in user's tap
     * is logged, then their orders open.
     */
    private void showMyOrdersFragment() {
        if (isGuestWantsMakeOrder()) {
            clearGuestData();
            getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
        } else {
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Thanks Screen", "Navigation", "Show My Order Tapped");
            getMainActivity().selectFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
