/*
 * Android screen where the user picks delivery or collection and an ASAP or chosen pickup time,
 * then continues to the next ordering step. Order type, pickup hour and minute, and which time
 * button was last used live on the application object, so they survive leaving and re-entering
 * this screen. onCreateView reads that state, builds the views and computes a pickup time; taps
 * then flow through setDeliveryIsActive or setTakeawayIsActive into setOrderType, which shifts the
 * stored time. The pressed state of the ASAP and choose-time buttons doubles as state that the
 * time methods branch on, so views must exist before any of them run.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Back presses from the hosting activity arrive through onBackButtonPressed and return to the
 * new-order screen.
 */
public class DeliveryTakeawayFragment extends BaseFragment implements OnBackButtonPressedListener {

    private LinearLayout chooseTimeLinearLayout;
    private ImageView mCurrentPositionInStack, mCurrentPositionTick, mDeliveryButtonIv, mTakeawayButtonIv;
    private LinearLayout mDeliveryLl, mTakeawayLl;
    private TextView mMenuNavigationStack, mTimeNavigationStack, mPlaceNavigationStack, mCheckoutNavigationStack, mDeliveryText, mCollectionText, mChooseDeliveryTakeawayText, mTimeTv, mLabelTime;
    private Button mAsapButton, mChooseTimeButton, mContinue;
    private View mInflaterView;
    /**
     * Which option the continue button acts on; written only through
     * setYesNoDeliveryTakeawayButton and the error-dialog fallback.
     */
    private boolean mDeliveryIsPressed, mTakeawayIsPressed;
    private RestaurantBean mRestaurantBean;
    private Calendar mCalendar;
    /**
     * Order type currently applied to the pickup time; setOrderType reads these as the previous
     * type to compute the time shift, so they must change only after that shift.
     */
    private boolean mIsTakeAway, mIsDelivery;
    /**
     * Restaurant capabilities read once in onCreateView; they decide row visibility and the
     * error-dialog fallback.
     */
    private boolean isCanDelivery, isCanTakeaway;

    /**
     * Arguments bundle is empty; all input comes from the application object.
     */
    public static DeliveryTakeawayFragment newInstance() {
        DeliveryTakeawayFragment f = new DeliveryTakeawayFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    private static final String TAG = "DeliveryTakeawayFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        IWLogs.d(TAG, "onCreateView called");

        // Without a restaurant the screen cannot be built, so an attached fragment restarts the
        // activity and returns no view.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("DeliveryTakeawayFragment RESTAURANT BEEN WAS NULL");
            return null;
        }

        sendCrashliticLog("DeliveryTakeawayFragment onCreateView called");

        mInflaterView = inflater.inflate(R.layout.delivery_takeway_fragment_layout, container, false);
        mIsTakeAway = getApplication().isWantTakeaway();
        mIsDelivery = getApplication().isWantDelivery();
        isCanDelivery = getApplication().getRestaurantBean().isCanDelivery();
        isCanTakeaway = getApplication().getRestaurantBean().isCanTakeaway();
        mRestaurantBean = getApplication().getRestaurantBean();

        createStackNavigationMenu();
        createViewAndButtons();

        // Runs after createViewAndButtons because it reads the ASAP button's pressed state
        // restored there.
        setCorrectPickupTimeIfAsapPressed();

        // Negative hour or minute is treated as no stored time, so a fresh one is computed as now
        // plus the order type's delta, e.g. 18:50 with a 45 minute delta becomes 19:35.
        if (getApplication().getPickUpHour() >= 0 && getApplication().getPickUpMinute() >= 0) {
            setPickupTime();
        } else {
            mCalendar = Calendar.getInstance();
            setShiftedPickupTime(
                mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE),
                mRestaurantBean.getPickupTimeDelta(
                    getApplication().isWantTakeaway(),
                    getApplication().isWantDelivery()
                ));

        }

        // Syncs icons and pressed flags with the order type stored on the application.
        setYesNoDeliveryTakeawayButton(mIsDelivery, mIsTakeAway);

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Delivery method");

        return mInflaterView;
    }

    /**
     * Marks Time as the current step of the step bar: its label is green and bold, its tick is
     * shown and the position marker hidden.
     */
    private void createStackNavigationMenu() {

        mMenuNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_menu);
        mTimeNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_time);
        mPlaceNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_place);
        mCheckoutNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_checkout);

        setTypefaceNavigationMenu();

        mCurrentPositionInStack = (ImageView) mInflaterView.findViewById(R.id.iv_time_navigation_stack);
        mCurrentPositionTick = (ImageView) mInflaterView.findViewById(R.id.iv_tick_time);
        mCurrentPositionTick.setVisibility(View.VISIBLE);
        mCurrentPositionInStack.setVisibility(View.INVISIBLE);
    }

    private void setTypefaceNavigationMenu() {
        mMenuNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mTimeNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactBold());
        mTimeNavigationStack.setTextColor(getResources().getColor(R.color.iwaiter_green));
        mPlaceNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mCheckoutNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }

    /**
     * findViewById calls must come before the visibility, listener, font and pressed-state calls,
     * which all use these fields.
     */
    private void createViewAndButtons() {
        initializeChooseTimeLinearLayout();

        mAsapButton = (Button) mInflaterView.findViewById(R.id.asap_btn);
        mChooseTimeButton = (Button) mInflaterView.findViewById(R.id.choose_time_btn);
        mContinue = (Button) mInflaterView.findViewById(R.id.pay_btn);
        mDeliveryButtonIv = (ImageView) mInflaterView.findViewById(R.id.delivery_iv);
        mTakeawayButtonIv = (ImageView) mInflaterView.findViewById(R.id.takeaway_iv);
        mDeliveryText = (TextView) mInflaterView.findViewById(R.id.delivery_text);
        mCollectionText = (TextView) mInflaterView.findViewById(R.id.takeaway_text);
        mChooseDeliveryTakeawayText = (TextView) mInflaterView.findViewById(R.id.tv_choose_label);
        mTimeTv = (TextView) mInflaterView.findViewById(R.id.tv_order_time);
        mDeliveryLl = (LinearLayout) mInflaterView.findViewById(R.id.delivery_ll);
        mTakeawayLl = (LinearLayout) mInflaterView.findViewById(R.id.takeaway_ll);
        mLabelTime = (TextView) mInflaterView.findViewById(R.id.tv_label_time_asap);
        setTakeAwayAndDeliveryButtonVisibility();

        mDeliveryButtonIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeliveryIsActive();
            }
        });

        mTakeawayButtonIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTakeawayIsActive();
            }
        });

        setTypefaceAllView();

        // Restores which time button looks pressed from the application flags.
        setAsapOrChooseButtonPressed();

        // onTouch runs for every event of a gesture, such as down, move and up, so this block
        // acts only on the up that ends a tap. Returning true consumes the events, so no click
        // listener fires.
        mAsapButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down and move events are consumed without acting.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }

                mAsapButton.setPressed(true);

                mChooseTimeButton.setPressed(false);

                IWaiterApplication.getInstance().setUserPressChooseTimeButton(false);

                IWaiterApplication.getInstance().setUserPressAssapButton(true);

                Calendar calendar = Calendar.getInstance();

                // Re-validates the current clock time; needShowTime false keeps the ASAP text
                // shown.
                setAsapPickupTime(calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        false);

                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen", "Action", "Asap selected");

                return true;
            }
        });

        // The up that ends a tap opens the time chooser; returning true stops the default button
        // handling.
        mChooseTimeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    chooseTime();
                }
                return true;
            }
        });

        // Delivery must meet the minimum order amount before contact details; collection clears
        // the delivery wish and returns to the order screen; with neither chosen a dialog with a
        // no-op OK explains the problem.
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWaiterApplication.getInstance().setNeedShowOverviewScreen(false);

                if (mDeliveryIsPressed) {
                    if (isTotalLessMinDeliveryAmount()) {
                        // Message is the title string followed by currency, a space and the
                        // minimum amount.
                        showErrorDeliveryDialog(null, getString(R.string.dilog_min_delivery_error_title) + getApplication().getRestaurantBean().getCurrency() + " " + getApplication().getRestaurantBean().getDeliveryMinAmount());
                    } else {
                        getMainActivity().selectFragment(FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT);
                    }
                } else if (mTakeawayIsPressed) {
                    getApplication().setWantDelivery(false);
                    getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                } else {
                    Util.showDialog(null, getString(R.string.delivery_takeaway_no_collection_or_delivery_selected_error_message), getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null);
                }
            }
        });

    }

    /**
     * Collection row is also shown when delivery is not allowed, so at least one option row is
     * always visible.
     */
    private void setTakeAwayAndDeliveryButtonVisibility() {
        mDeliveryLl.setVisibility(isCanDelivery ? View.VISIBLE : View.GONE);
        mTakeawayLl.setVisibility(isCanTakeaway || !isCanDelivery ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the choose-time flag, sets both buttons and the time label to match, and rewrites the
     * ASAP flag as its opposite; an analytics event is logged on each call, including the one from
     * onCreateView.
     */
    private void setAsapOrChooseButtonPressed() {

        if (IWaiterApplication.getInstance().isUserPressChooseTimeButton()) {
            mChooseTimeButton.setPressed(true);
            mAsapButton.setPressed(false);
            mLabelTime.setVisibility(View.VISIBLE);
            mLabelTime.setText(R.string.delivery_takeaway_fragment_label_time);
            IWaiterApplication.getInstance().setUserPressAssapButton(false);
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen", "Action", "Choose time selected");
        } else {
            mAsapButton.setPressed(true);
            mChooseTimeButton.setPressed(false);
            mLabelTime.setVisibility(View.GONE);
            IWaiterApplication.getInstance().setUserPressAssapButton(true);
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen", "Action", "Asap selected");
        }
    }

    /**
     * Does nothing unless DeliveryUtils reports delivery possible for the restaurant.
     */
    private void setDeliveryIsActive() {

        setAsapOrChooseButtonPressed();

        if (DeliveryUtils.isDeliveryPossible(getApplication().getRestaurantBean())) {
            Time now = new Time();
            now.setToNow();
            // Milliseconds since midnight, seconds ignored: 14:30 gives 14*3,600,000 + 30*60,000 =
            // 52,200,000.
            int nowMillis = now.hour * 1000 * 60 * 60 + now.minute * 60 * 1000;
            String errStr = mRestaurantBean.isDeliveryTimeValid(nowMillis, getActivity());
            // Delivery stays selected even when a dialog follows; the dialog's OK handler may
            // switch to collection.
            mDeliveryIsPressed = true;
            mTakeawayIsPressed = false;

            // A delivery-hours error takes precedence, so at most one dialog is shown; the
            // minimum-amount check runs only when the time is valid.
            if (errStr != null) {
                showErrorDeliveryDialog(null, errStr);
            } else if (isTotalLessMinDeliveryAmount()) {
                showErrorDeliveryDialog(null, getString(R.string.dilog_min_delivery_error_title)
                        + getApplication().getRestaurantBean().getCurrency() + " "
                        + getApplication().getRestaurantBean().getDeliveryMinAmount());
            }

            // Runs whether or not an error was shown; argument order is takeaway first, then
            // delivery.
            setOrderType(false, true);
            setCorrectPickupTimeIfAsapPressed();

            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen", "Action", "Delivery selected");
        }

    }

    private void setTakeawayIsActive() {

        setAsapOrChooseButtonPressed();

        // Selection only changes when the restaurant allows collection, but the analytics event
        // below is logged either way.
        if (getApplication().getRestaurantBean().isCanTakeaway()) {
            mTakeawayIsPressed = true;
            mDeliveryIsPressed = false;
            setOrderType(true, false);
            setCorrectPickupTimeIfAsapPressed();
        }
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen", "Action", "Collection selected");
    }

    /**
     * With ASAP pressed the current clock time is checked; otherwise the stored chosen time is
     * re-checked against the new order type.
     */
    private void setCorrectPickupTimeIfAsapPressed() {
        if (mAsapButton.isPressed()) {
            Calendar calendar = Calendar.getInstance();
            setAsapPickupTime(calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false);
        } else {
            setAsapPickupTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute(), false);
        }
    }

    /**
     * OK falls back to collection when the restaurant offers it, then restores the time buttons'
     * pressed state.
     */
    private void showErrorDeliveryDialog(String title, String message) {
        Util.showDialog(title, message, getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isCanTakeaway) {
                    mDeliveryIsPressed = false;
                    mTakeawayIsPressed = true;
                    setTakeawayIsActive();
                }
                setAsapOrChooseButtonPressed();
            }
        }, getString(R.string.dialog_btn_ok_cap), null, null);
    }

    /**
     * Compares the ordered items' total in cents with the minimum converted to cents; a total
     * equal to the minimum passes.
     */
    private boolean isTotalLessMinDeliveryAmount() {
        ArrayList<MenuCategoryBean> orderedMenu = NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu());
        return NewOrderFragment.calculateTotalSumCents(orderedMenu) < Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryMinAmount());
    }

    /**
     * A chosen time is left as is; only an ASAP time follows the order type's delta.
     */
    private void setShiftedPickupTimeIfAsapPressed(int hour, int minute, int delta) {
        if (mAsapButton.isPressed()) {
            setShiftedPickupTime(hour, minute, delta);
        }
    }

    /**
     * Converts hour and minute to milliseconds since midnight and asks the restaurant whether that
     * is valid; a valid time, or an invalid one at or past the minimum, returns without changing
     * stored time or display.
     */
    private void setAsapPickupTime(int hour, int minute, boolean needShowTime) {
        mRestaurantBean = getApplication().getRestaurantBean();

        int pickupTime;

        // Past opening time, hour 0 is counted as after midnight of the same service day: 00:15
        // gives (15 + 1440) * 60,000 = 87,300,000, i.e. 24:15.
        if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() && hour == 0) {
            pickupTime = ((minute + 24 * 60) * 60 * 1000);
        } else {
            pickupTime = ((hour * 60 + minute) * 60 * 1000);
        }

        // The last argument is one minute in milliseconds.
        String errStr = mRestaurantBean.isPickTimeValid(pickupTime, mIsDelivery, mIsTakeAway, getActivity(), 60 * 1000);

        if (errStr != null) {
            int minTime = mRestaurantBean.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());
            if (minTime <= pickupTime) {
                return;
            }
            // Splits the minimum back into hour and minute: 87,300,000 gives hour 24 and minute
            // 15, stored below as 0:15 because hours of 24 or more drop 24.
            int minHour = minTime / 1000 / 60 / 60;
            int minMinute = minTime / 1000 / 60 % 60;

            if (minHour >= 24) {
                getApplication().setPickUpHour(minHour - 24);
            } else {
                getApplication().setPickUpHour(minHour);
            }
            getApplication().setPickUpMinute(minMinute);
        } else {
            return;
        }

        // Shows ASAP unless the user chose a time and ASAP is not pressed; every caller here
        // passes needShowTime false.
        if (!needShowTime && (mAsapButton.isPressed() || !IWaiterApplication.getInstance().isUserPressChooseTimeButton())) {
            mAsapButton.setPressed(true);
            mChooseTimeButton.setPressed(false);
            mTimeTv.setText(getString(R.string.new_order_asap));
            mLabelTime.setVisibility(View.GONE);
        } else {
            mAsapButton.setPressed(false);
            mChooseTimeButton.setPressed(true);
            mLabelTime.setVisibility(View.VISIBLE);
            setPickupTime();
        }
    }

    /**
     * Adds a delta in minutes to a clock time and stores the result wrapped into one day.
     */
    private void setShiftedPickupTime(int hour, int minute, int delta) {

        int curTimeMin = hour * 60 + minute;
        curTimeMin += delta;

        // One day is added to a negative total: 0:10 with delta -30 gives -20 + 1440 = 1420, i.e.
        // 23:40.
        if (curTimeMin < 0) {
            curTimeMin += 24 * 60;
        }

        // Wraps past midnight: 23:30 with delta 45 gives 1455 % 1440 = 15, i.e. 0:15.
        curTimeMin %= 24 * 60;

        int newHour = curTimeMin / 60;
        int newMinute = curTimeMin % 60;

        if (newHour == 24)
            getApplication().setPickUpHour(0);
        else
            getApplication().setPickUpHour(newHour);

        getApplication().setPickUpMinute(newMinute);

        if (mAsapButton.isPressed()) {
            mTimeTv.setText(getString(R.string.new_order_asap));
        } else {
            setPickupTime();
        }
    }

    /**
     * Displays either the ASAP text or the stored pickup hour and minute formatted by Util.
     */
    private void setPickupTime() {
        if (mAsapButton.isPressed()) {
            mTimeTv.setText(getString(R.string.new_order_asap));
        } else {
            mTimeTv.setText(Util.getFormattedTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute()));
        }
    }

    /**
     * Shifts an ASAP pickup time by the difference between the new and previous type deltas, e.g.
     * previous 20 and new 45 minutes moves 18:00 to 18:25, then records the new type on the
     * fragment and the application.
     */
    private void setOrderType(boolean isTakeaway, boolean isDelivery) {
        mRestaurantBean = getApplication().getRestaurantBean();

        // Must be read before mIsTakeAway and mIsDelivery are overwritten below.
        int prevDeltaTime = mRestaurantBean.getPickupTimeDelta(mIsTakeAway, mIsDelivery);
        int newDeltaTime = mRestaurantBean.getPickupTimeDelta(isTakeaway, isDelivery);

        setShiftedPickupTimeIfAsapPressed(getApplication().getPickUpHour(), getApplication().getPickUpMinute(), newDeltaTime - prevDeltaTime);

        mIsTakeAway = isTakeaway;
        mIsDelivery = isDelivery;
        getApplication().setWantDelivery(mIsDelivery);
        getApplication().setWantTakeaway(mIsTakeAway);
        setYesNoDeliveryTakeawayButton(isDelivery, isTakeaway);
    }

    /**
     * Green icon marks the active option and grey the inactive one; also sets the flags the
     * continue button checks.
     */
    private void setYesNoDeliveryTakeawayButton(boolean isDeliveryActive, boolean isTakeAwayActive) {
        mDeliveryIsPressed = isDeliveryActive;
        mDeliveryButtonIv.setImageResource(!isDeliveryActive ? R.drawable.ic_delivery_grey : R.drawable.ic_delivery_green);

        mTakeawayIsPressed = isTakeAwayActive;
        mTakeawayButtonIv.setImageResource(!isTakeAwayActive ? R.drawable.ic_takeaway_grey : R.drawable.ic_takeaway_green);

    }

    private void setTypefaceAllView() {
        mDeliveryText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mCollectionText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mChooseDeliveryTakeawayText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mTimeTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mAsapButton.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mChooseTimeButton.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mLabelTime.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mContinue.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }

    /**
     * Tapping anywhere on the time row opens the time chooser, like the choose-time button.
     */
    private void initializeChooseTimeLinearLayout() {
        chooseTimeLinearLayout = (LinearLayout)mInflaterView.findViewById(R.id.delivery_takeaway_fragment_choose_time_linear_layout);
        chooseTimeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTime();
            }
        });
    }

    /**
     * Marks choose-time pressed and moves to the pickup-time screen; the application's choose-time
     * flag is not written here.
     */
    private void chooseTime() {
        mChooseTimeButton.setPressed(true);
        mLabelTime.setText(R.string.delivery_takeaway_fragment_label_time);
        mAsapButton.setPressed(false);
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Delivery Screen", "Action", "Choose time selected");
        getMainActivity().selectFragment(FragmentOptions.ID_PICK_UP_TME_FRAGMENT);
    }

    @Override
    public void onBackButtonPressed() {
        showPrevious();
    }

    /**
     * Asks for the overview screen and clears only the collection wish, leaving the delivery wish
     * as stored, before returning to the new-order screen.
     */
    private void showPrevious() {
        IWaiterApplication.getInstance().setNeedShowOverviewScreen(true);
        getApplication().setWantTakeaway(false);
        ((MainActivity) getActivity()).selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Logged after the superclass has torn down the view.
        sendCrashliticLog("DeliveryTakeawayFragment onDestroyView called");
    }
}
