package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.Util;

/**
 * Shown for a postcode that is only partly right: lists example postcodes of the restaurant's
 * country; the button and back return to the screen the user came from.
 */
public class ZipCodePartialMatchFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "ZipCodePartialMatchFragment";

    public static ZipCodePartialMatchFragment newInstance() {
        // An empty Bundle is still set, so getArguments() is never null for this fragment.
        ZipCodePartialMatchFragment f = new ZipCodePartialMatchFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The examples depend on the restaurant's country, so without a restaurant the activity is
        // rebuilt and no view is returned.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            // recreate() only schedules the rebuild, so the log line below still runs and this
            // call returns no view.
            getMainActivity().recreate();
            sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL");
            return null;
        }

        sendCrashliticLog(TAG + " onCreateView called");
        View v = inflater.inflate(R.layout.zip_code_partial_match_fragment_layout, container, false);
        ((TextView) v.findViewById(R.id.zip_code_partial_match_examples_tv)).setText(Util.getExamplesZipCodes(getApplication()));
        v.findViewById(R.id.zip_code_partial_match_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonPressed();
            }
        });
        return v;
    }

    @Override
    public void onBackButtonPressed() {
        // Same exit as the button; back returns to MainActivity's real previous screen.
        getMainActivity().selectFragment(getMainActivity().getRealPreviousFragmentId());
    }
}
