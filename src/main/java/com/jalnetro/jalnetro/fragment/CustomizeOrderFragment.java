/*
 * Screen for a free-text note to the kitchen. Pressing send copies the typed text into the
 * application's additional-info value, clears the field and switches MainActivity to the new-order
 * screen. On resume, a stored non-empty note is put back into the field, and pressing back also
 * leads to the new-order screen. It keeps BaseFragment's defaults, so the drawer is locked and the
 * order-now button hidden.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

public class CustomizeOrderFragment extends BaseFragment implements OnBackButtonPressedListener {

    private TextView mSendMessageBtn;

    private EditText mCustomMessageEt;

    public static final String TAG = "CustomizeOrderFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // With no restaurant loaded and the fragment added, the activity is recreated and no view
        // is returned; when not added, the else branch still inflates.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("CustomizeOrderFragment RESTAURANT BEEN WAS NULL");
            v = null;
        } else {
            sendCrashliticLog("CustomizeOrderFragment onCreateView called");
            v = inflater.inflate(R.layout.customize_order_fragment_layout, container, false);
            mSendMessageBtn = (TextView) v.findViewById(R.id.customize_order_send_message_tv);
            mCustomMessageEt = (EditText) v.findViewById(R.id.customize_order_custom_message);
            mSendMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((IWaiterApplication) getActivity().getApplication()).setAdditionalInfo(mCustomMessageEt.getText().toString());
                    mCustomMessageEt.setText("");
                    ((MainActivity) getActivity()).selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                }
            });

            // Must run after both fields are assigned above, since it sets their typefaces.
            setTypeFace(v);
            AnalyticsHelper.getInstance(getActivity()).sendScreenName("Comments");
        }
        return v;
    }

    @Override
    public void onPause() {
        // Done before super.onPause while the EditText still exists and may hold focus.
        Util.hideKeyboard(getActivity(), mCustomMessageEt);
        super.onPause();
    }

    private void setTypeFace(View v) {
        Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        ((TextView) v.findViewById(R.id.customize_order_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) v.findViewById(R.id.customize_to_kitchen_tv)).setTypeface(mDaxCompactMedium);
        mCustomMessageEt.setTypeface(mDaxCompactRegular);
        mSendMessageBtn.setTypeface(mDaxCompactMedium);
    }

    public static CustomizeOrderFragment newInstance() {
        CustomizeOrderFragment f = new CustomizeOrderFragment();
        // An empty Bundle keeps getArguments non-null for this fragment.
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onBackButtonPressed() {
        // Unsent text is discarded only when nothing is stored. With a stored "", typed "extra
        // sauce" is cleared; with a stored "no onions", the edited field is left as is, but the
        // edit is not saved.
        if (((IWaiterApplication) getActivity()
                .getApplication()).getAdditionalInfo() == null || ((IWaiterApplication) getActivity()
                .getApplication()).getAdditionalInfo().equals("")) {
            mCustomMessageEt.setText("");
        }

        ((MainActivity) getActivity()).selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty stored note leaves the field unchanged rather than blanking it.
        if (!((IWaiterApplication) getActivity()
                .getApplication()).getAdditionalInfo().isEmpty()) {
            mCustomMessageEt.setText(((IWaiterApplication) getActivity()
                    .getApplication()).getAdditionalInfo());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("CustomizeOrderFragment onDestroyView called");
    }
}
