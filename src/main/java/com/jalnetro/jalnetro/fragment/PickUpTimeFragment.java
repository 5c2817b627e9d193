/*
 * Lets the user choose a pickup or delivery time with a 24-hour TimePicker, as milliseconds since
 * midnight checked against the restaurant's rules. The picker starts from the pickup hour and
 * minute held by the application. The select button calls checkPickupTime, which sets the
 * application's next-day flag and fills the error and minTimeError fields, shows most errors and
 * may move the picker to the restaurant's minimum time. On success it stores the time and the
 * ASAP/choose-time flags and returns to the new order screen. The ASAP row jumps the picker to the
 * minimum time through setTimePickerCurrentTime, which replaces the picker view and stores that
 * time in the application.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;

import java.util.Calendar;

public class PickUpTimeFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "PickUpTimeFragment";
    /**
     * Set only when onCreateView takes the binding branch, which is why onDestroyView null-checks
     * it.
     */
    Unbinder unbinder;
    @BindView(R.id.choose_time_tv)
    TextView chooseTimeTv;
    @BindView(R.id.pick_up_time_title)
    TextView pickUpTimeTitle;
    @BindView(R.id.pick_up_time_select_tv)
    TextView pickUpTimeSelectTv;
    @BindView(R.id.pick_up_time_picker)
    TimePicker pickUpTimePicker;
    @BindView(R.id.choose_asap_time_ll)
    LinearLayout chooseTimeLl;
    /**
     * Both hold the outcome of the most recent checkPickupTime call; the select handler reads them
     * right after that call returns false.
     */
    private String error;
    private String minTimeError;

    public PickUpTimeFragment() {
    }

    public static PickUpTimeFragment newInstance() {
        PickUpTimeFragment f = new PickUpTimeFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pick_up_time_fragment_layout, container, false);

        // Unlike MySettingsFragment, the layout is inflated first and then discarded when the
        // restaurant is missing.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("PickUpTimeFragment RESTAURANT BEEN WAS NULL");
            rootView = null;
        } else {
            sendCrashliticLog("PickUpTimeFragment onCreateView called");

            unbinder = ButterKnife.bind(this, rootView);

            setupTypeface();

            pickUpTimePicker.setIs24HourView(true);

            // A 24-hour picker shows hours 0 to 23, so a stored hour of 24 is shown as 0, e.g.
            // 24:10 appears as 00:10.
            if (getApplication().getPickUpHour() == 24) {
                pickUpTimePicker.setCurrentHour(0);
            } else {
                pickUpTimePicker.setCurrentHour(getApplication().getPickUpHour());
            }

            pickUpTimePicker.setCurrentMinute(getApplication().getPickUpMinute());
            pickUpTimePicker.invalidate();
            pickUpTimeSelectTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
            pickUpTimeSelectTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only a valid time is saved and navigates on; otherwise the minimum-time
                    // message is preferred over the general error when one was produced. Other
                    // errors already got their dialog in checkPickupTime.
                    if (checkPickupTime()) {
                        // Records whether the accepted time equals the restaurant's minimum, so
                        // exactly one of the ASAP and choose-time flags is true.
                        setAsapAndChooseButtonState(checkIfTimeIsEqualsAsap());
                        setCurrentTimeToApplication();
                        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                    } else if (minTimeError != null || error.equals(getString(R.string.new_order_dialog_pickuptime_min_time_err))) {
                        Util.showDialog(null, minTimeError != null ? minTimeError : error, getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        }, getString(R.string.dialog_btn_ok_cap), null, null);
                    }
                }
        });

        chooseTimeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMinimumTime gives milliseconds since midnight, e.g. 45,000,000 ms is 750
                // minutes, which setTimePickerCurrentTime shows as 12:30.
                RestaurantBean rest = getApplication().getRestaurantBean();

                int minTime = rest.getMinimumTime(
                        getApplication().isWantDelivery(),
                        getApplication().isWantTakeaway());
                setTimePickerCurrentTime(minTime);
            }
        });

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Choose time");
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Choose time");
    }

    return rootView;
}

    private void setupTypeface() {
        Typeface daxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        Typeface daxCompactBold = IWaiterFonts.get(getActivity()).getDaxCompactBold();

        chooseTimeTv.setTypeface(daxCompactBold);
        pickUpTimeTitle.setTypeface(daxCompactRegular);

    }

    /**
     * Returns true only when isPickTimeValid returns null for the chosen time. It also sets the
     * next-day flag, leaves error and minTimeError for the caller, shows a dialog for every error
     * except the minimum-time one, and may move the picker to the minimum time.
     */
    private boolean checkPickupTime() {

        boolean result;

        RestaurantBean rest = getApplication().getRestaurantBean();

        int pickupTimeMillis;

        Log.d(TAG, "checkPickupTime: " + pickUpTimePicker.getCurrentHour());

        Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);

        // Milliseconds since midnight, e.g. 14:05 gives (840 + 5) * 60,000 = 50,700,000; the
        // largest value, 24:59 below, is 89,940,000, well inside int range.
        int currentTime = (currentHour * 60 + currentMinute) * 60 * 1000;

        // Midnight counts as the end of the day
        if (pickUpTimePicker.getCurrentHour() == 0) {
            // Example: 00:15 gives (15 + 1440) * 60,000 = 87,300,000, so it sorts after every time
            // earlier that day.
            pickupTimeMillis = (pickUpTimePicker.getCurrentMinute() + 24 * 60) * 60 * 1000;

        } else {
            pickupTimeMillis = (pickUpTimePicker.getCurrentMinute() +
                    pickUpTimePicker.getCurrentHour() * 60) * 60 * 1000;
        }

        // checkTime uses the raw hour, so 00:15 gives 900,000; it falls below the current time for
        // almost the whole day and sets the next-day flag.
        int checkTime = (pickUpTimePicker.getCurrentMinute() +
                pickUpTimePicker.getCurrentHour() * 60) * 60 * 1000;

        // The comparison is strict, so a time equal to the current minute counts as today.
        if (checkTime < currentTime) {
            getApplication().setNextDayOrder(true);
        } else {
            getApplication().setNextDayOrder(false);
        }

        error = rest.isPickTimeValid(
                pickupTimeMillis,
                getApplication().isWantDelivery(),
                getApplication().isWantTakeaway(),
                getActivity(),
                0);

        result = error == null;

        if (error != null) {
            // The minimum-time message is left for the select handler, which shows minTimeError in
            // its place when that was produced.
            if (!error.equals(getString(R.string.new_order_dialog_pickuptime_min_time_err))) {
                Util.showDialog(null, error, getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }, getString(R.string.dialog_btn_ok_cap), null, null);
            }


            int minTime = rest.getMinimumTime(
                    getApplication().isWantDelivery(),
                    getApplication().isWantTakeaway());

            // Reset on every call so a value from an earlier check is never shown for this one.
            minTimeError = null;
            // Only when the chosen time is before the restaurant's minimum is the minimum itself
            // validated; when it passes, the picker and the application's stored time jump to it.
            if (minTime > pickupTimeMillis) {
                minTimeError = rest.isPickTimeValid(
                        minTime,
                        getApplication().isWantDelivery(),
                        getApplication().isWantTakeaway(),
                        getActivity(),
                        0);

                if (minTimeError == null) {
                    setTimePickerCurrentTime(minTime);
                }
            }
        }

        return result;
    }

    /**
     * Splits milliseconds into hour and minute, e.g. 87,300,000 gives hour 24, minute 15, shown
     * and stored as 00:15. The old picker is removed and a new one is added at the end of the
     * parent with FrameLayout params, and the field now points to the new view, so later reads use
     * it.
     */
    private void setTimePickerCurrentTime(int timeInMillis) {
        int hour = timeInMillis / 1000 / 60 / 60;
        int minute = (timeInMillis / 1000 / 60) % 60;

        ViewGroup parent = (ViewGroup) pickUpTimePicker.getParent();

        parent.removeView(pickUpTimePicker);
        pickUpTimePicker = new TimePicker(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        pickUpTimePicker.setLayoutParams(params);
        pickUpTimePicker.setIs24HourView(true);

        if (hour >= 24) {
            pickUpTimePicker.setCurrentHour(hour - 24);
        } else {
            pickUpTimePicker.setCurrentHour(hour);
        }

        pickUpTimePicker.setCurrentMinute(minute);
        pickUpTimePicker.invalidate();

        parent.addView(pickUpTimePicker);

        // Unlike onCreateView, hour 24 is stored here as 0, and hours above 24 as the next day's
        // hour.
        if (hour >= 24)
            getApplication().setPickUpHour(hour - 24);
        else getApplication().setPickUpHour(hour);

        getApplication().setPickUpMinute(minute);

    }

    /**
     * Uses the raw picker hour, without the midnight-as-24 mapping of checkPickupTime, and
     * compares exact milliseconds with the minimum time.
     */
    private boolean checkIfTimeIsEqualsAsap() {
        RestaurantBean bean = getApplication().getRestaurantBean();
        int chooseHourTime;
        int chooseMinuteTime;
        int chosenTime;
        chooseHourTime = pickUpTimePicker.getCurrentHour() * 60;
        chooseMinuteTime = pickUpTimePicker.getCurrentMinute();
        chosenTime = (chooseHourTime + chooseMinuteTime) * 60 * 1000;
        return chosenTime == bean.getMinimumTime(
                getApplication().isWantDelivery(),
                getApplication().isWantTakeaway());
    }

    private void setAsapAndChooseButtonState(boolean state) {
        IWaiterApplication.getInstance().setUserPressAssapButton(state);
        IWaiterApplication.getInstance().setUserPressChooseTimeButton(!state);
    }

    /**
     * Stores the picker's values directly, so the saved hour is always between 0 and 23.
     */
    private void setCurrentTimeToApplication() {
        getApplication().setPickUpMinute(pickUpTimePicker.getCurrentMinute());
        getApplication().setPickUpHour(pickUpTimePicker.getCurrentHour());
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(getClass().toString(), "PickUpTimeFragment onBackButtonPressed");
        // Back returns to the new order screen without saving the picker's current value.
        getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored hour goes to the picker without the 24-to-0 mapping used in onCreateView.
        // The picker is null when onCreateView took the recreate branch.
        if (pickUpTimePicker != null) {
            pickUpTimePicker.setCurrentHour(getApplication().getPickUpHour());
            pickUpTimePicker.setCurrentMinute(getApplication().getPickUpMinute());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("PickUpTimeFragment onDestroyView called");
        // Releases the ButterKnife view bindings after the base class has handled view
        // destruction.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
