/*
 * Settings subpage with two tappable rows, for the privacy policy and for the terms and
 * conditions. Each row opens its page outside the app, and all three labels get the same medium
 * typeface. The navigation drawer stays enabled with the settings item marked as selected, and
 * back returns to the settings screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;

public class TermsAndConditionsFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "TermsAndConditionsFragment";

    public static TermsAndConditionsFragment newInstance() {
        TermsAndConditionsFragment f = new TermsAndConditionsFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCrashliticLog(TAG + " onCreateView called");
        View v = inflater.inflate(R.layout.terms_and_conditions_layout, container, false);

        LinearLayout privacyCondLinearLayout = (LinearLayout)v.findViewById(R.id.terms_and_conditions_privacy_layout);
        LinearLayout termsCondLinearLayout = (LinearLayout)v.findViewById(R.id.terms_and_conditions_terms_layout);
        TextView tvPrivayText = (TextView)v.findViewById(R.id.terms_and_conditions_privacy_tv);
        TextView tvTermsText = (TextView)v.findViewById(R.id.terms_and_conditions_terms_tv);
        TextView tvTitleText = (TextView)v.findViewById(R.id.terms_and_conditions_title_tv);

        // The typeface is looked up again for each label; all three get the same medium face.
        tvPrivayText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tvTermsText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tvTitleText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        // Each row opens its page in an external browser via ACTION_VIEW.
        privacyCondLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/privacy"));
                startActivity(browserIntent);
            }
        });

        termsCondLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/terms-and-conditions"));
                startActivity(browserIntent);
            }
        });

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("T&C");
        return v;
    }


    /**
     * Keeps the drawer usable on this screen.
     */
    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    /**
     * Marks settings as the selected drawer item, because this page is reached from settings.
     */
    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_SETTINGS;
    }

    /**
     * Back switches to the settings screen through selectFragment rather than popping a back
     * stack.
     */
    @Override
    public void onBackButtonPressed() {
        ((MainActivity)getActivity()).selectFragment(FragmentOptions.ID_MY_SETTINGS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
