package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;

/**
 * Tells the user that the restaurant does not deliver to the postcode given on the contact
 * screen; the button and back return to the screen the user came from.
 */
public class ZipCodeNoMatchFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "ZipCodeNoMatchFragment";

    public static ZipCodeNoMatchFragment newInstance() {
        ZipCodeNoMatchFragment f = new ZipCodeNoMatchFragment();
        // An empty Bundle is still set, so getArguments() is never null for this fragment.
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCrashliticLog(TAG + " onCreateView called");
        View v = inflater.inflate(R.layout.zip_code_no_match_fragment_layout, container, false);
        v.findViewById(R.id.zip_code_no_match_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonPressed();
            }
        });
        return v;
    }

    @Override
    public void onBackButtonPressed() {
        // The button and the back key share this path, so both land on the screen MainActivity
        // reports as the real previous one.
        getMainActivity().selectFragment(getMainActivity().getRealPreviousFragmentId());
    }
}
