/*
 * Shows the current restaurant's name, address, phone and weekly opening hours, and sends the user
 * back when they tap OK or press back. All data comes from the restaurant bean held by the
 * application. The bean is read when the view is created, and read again when the phone number is
 * tapped. A shared "show rest info solo" flag on the application decides where back navigation
 * goes, and that flag is cleared on the way out. If no restaurant is loaded while the fragment is
 * attached, the host activity is recreated and no view is built.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;

import java.util.ArrayList;

/**
 * Also listens for the back button, so the OK button and the hardware back key leave the screen
 * through the same onBackButtonPressed path.
 */
public class RestaurantInfoFragment extends BaseFragment implements OnBackButtonPressedListener {
  /**
   * Prefix for the debug and crash-log messages written by this fragment.
   */
  private static final String                         TAG          = "MyProfileFragment";
  private              Button mOkBtn;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    IWLogs.d(TAG, "onCreateView() called");

    View v = null;
    // With no restaurant loaded, the activity is rebuilt and null is returned. isAdded() guards
    // getMainActivity(). If the bean is null but the fragment is not attached, the else branch
    // still runs, and the null checks below hide the text fields and mark every day closed.
    if (getApplication().getRestaurantBean() == null && isAdded()) {   //if is added means that can get parent activity
        getMainActivity().recreate();
        sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL");
    } else {

        sendCrashliticLog(TAG + " onCreateView called");
        v = inflater.inflate(R.layout.restaurant_info_fragment_layout, container, false);
        TextView titleTv = (TextView) v.findViewById(R.id.rest_info_title_tv);
        titleTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        TextView nameTv = (TextView) v.findViewById(R.id.rest_info_name_tv);
        TextView addrTv = (TextView) v.findViewById(R.id.rest_info_addr_tv);
        TextView telTv = (TextView) v.findViewById(R.id.rest_info_phone_tv);

        nameTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        addrTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        telTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());



        mOkBtn = (Button) v.findViewById(R.id.rest_info_ok_btn);
        mOkBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        // onBackButtonPressed runs first, so it still sees the solo flag's current value when it
        // picks a destination. The flag is cleared only afterwards.
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonPressed();
                getApplication().setShowRestInfoSolo(false);
            }
        });


        // Read again from the application instead of reusing the value checked above, so every
        // field below guards against null on its own.
        RestaurantBean rest = getApplication().getRestaurantBean();

        // A missing or empty value hides its row (GONE) rather than showing a blank line. The same
        // pattern follows for address and phone.
        if (rest == null || TextUtils.isEmpty(rest.getName())) {
            nameTv.setVisibility(View.GONE);
        } else {
            nameTv.setText(rest.getName());
        }

        if (rest == null || TextUtils.isEmpty(rest.getAddress())) {
            addrTv.setVisibility(View.GONE);
        } else {
            addrTv.setText(rest.getAddress());
        }

        if (rest == null || TextUtils.isEmpty(rest.getPhone())) {
            telTv.setVisibility(View.GONE);
        } else {
            telTv.setText(rest.getPhone());
        }

        // The listener is attached even when the phone row is hidden. The number is looked up
        // again from the bean at tap time, not taken from the TextView.
        telTv.setOnClickListener(new OnPhoneNumberClicked());
        setRestaurandOpenHours(v, rest);

        //Analytics
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Restaurant Info");
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Restaurant info");
    }
    return v;
  }

  /**
   * Fills the seven day rows, Monday to Sunday, in list order. List index i reads
   * rest.getOpenTime()[i], so the array must hold at least seven entries in the same Monday-first
   * order.
   */
  private void setRestaurandOpenHours(View v, RestaurantBean rest) {
    TextView mondayTV = (TextView) v.findViewById(R.id.rest_info_monday_oh_tv);
    TextView tuesdayTV = (TextView) v.findViewById(R.id.rest_info_tuesday_oh_tv);
    TextView wednesdayTV = (TextView) v.findViewById(R.id.rest_info_wednesday_oh_tv);
    TextView thursdayTV = (TextView) v.findViewById(R.id.rest_info_thursday_oh_tv);
    TextView fridayTV = (TextView) v.findViewById(R.id.rest_info_friday_oh_tv);
    TextView saturdayTV = (TextView) v.findViewById(R.id.rest_info_saturday_oh_tv);
    TextView sundayTV = (TextView) v.findViewById(R.id.rest_info_sunday_oh_tv);

    ArrayList<TextView> weekTVList = new ArrayList<>();
    weekTVList.add(mondayTV);
    weekTVList.add(tuesdayTV);
    weekTVList.add(wednesdayTV);
    weekTVList.add(thursdayTV);
    weekTVList.add(fridayTV);
    weekTVList.add(saturdayTV);
    weekTVList.add(sundayTV);

    // For example, i = 2 is the Wednesday row, which shows getOpenTime()[2] either as "from - to"
    // or in red as the closed string.
    for (int i = 0; i < weekTVList.size(); i++) {
      TextView textView = weekTVList.get(i);
      textView.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        if (rest != null) {
          RestaurantBean.OpenTime openTime = rest.getOpenTime()[i];
            // Only the closed branch sets a text colour, so open days keep the layout's default
            // colour.
            if (openTime.isClosed()) {
                textView.setText(getString(R.string.rest_info_closed));
                textView.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
            } else {
                textView.setText(openTime.getOpenHourFromString() + " - " + openTime.getOpenHourToString());
            }
        } else {
            textView.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
            textView.setText(getString(R.string.rest_info_closed));
        }
    }
  }

  /**
   * Opens the dialer with the number filled in, without placing the call. Uri.fromParts builds a
   * "tel:" URI and encodes the number.
   */
  private class OnPhoneNumberClicked implements View.OnClickListener {
      @Override
      public void onClick(View view) {
          String phone = getApplication().getRestaurantBean().getPhone();
          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
          startActivity(intent);
      }
  }

  @Override
  protected boolean isDrawerEnabled() {
    return true;
  }

  /**
   * Marks the settings entry as selected in the navigation drawer while this screen is visible.
   */
  @Override
  protected long getSelectedItem() {
    return MainActivity.DRAWER_ITEM_SETTINGS;
  }

  @Override
  protected boolean isOrderNowFabVisible() {
      return true;
  }

  /**
   * Creates the fragment with an empty argument bundle. The screen takes all its data from the
   * application, not from arguments.
   */
  public static RestaurantInfoFragment newInstance() {
    RestaurantInfoFragment f = new RestaurantInfoFragment();
    Bundle bdl = new Bundle();
    f.setArguments(bdl);
    return f;
  }

  @Override
  public void onBackButtonPressed() {
      IWLogs.d(TAG, "onBackButtonPressed() called");
      // When the fragment is no longer attached to an activity, the call does nothing. In solo
      // mode it clears the flag and goes to dish selection. Otherwise it returns to the settings
      // screen.
      if (getActivity() != null)

          if (getApplication().isShowRestInfoSolo()) {
              getApplication().setShowRestInfoSolo(false);
              ((MainActivity) getActivity()).selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
          } else {
              ((MainActivity) getActivity()).selectFragment(FragmentOptions.ID_MY_SETTINGS);
          }
  }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Writes a crash-log line when the view is torn down, matching the one written in
        // onCreateView.
        sendCrashliticLog(TAG + " onDestroyView called");
    }

}
