/*
 * Screen telling the user an app update is available. On creation it marks the pending update
 * request as handled. The link opens the app's store page, and the continue label is hidden when
 * the update is forced. Continue and back both go to restaurant selection, unless the update is
 * forced; then the update-request flag is set again and the activity finishes.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;

public class UpdateFragment extends BaseFragment implements OnBackButtonPressedListener{

    public static UpdateFragment newInstance() {
        UpdateFragment f = new UpdateFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared on entry so the request is not repeated; only the forced exit in
        // onBackButtonPressed sets it back to true.
        getApplication().setNeedMakeUpdateRequest(false);
        View v = inflater.inflate(R.layout.update_fragment_layout, container, false);
        final TextView tView = (TextView)v.findViewById(R.id.update_fragment_link_tv);
        TextView tvContinue = (TextView)v.findViewById(R.id.update_fragment_continue_tv);
        TextView tvTitle = (TextView)v.findViewById(R.id.update_fragment_text_title);
        TextView tvText = (TextView)v.findViewById(R.id.update_fragment_text);

        if(getApplication().isNeedForceUpdate()){
            // With a forced update, the only ways out are the store link and back, which closes
            // the activity.
            tvContinue.setVisibility(View.GONE);
        }

        setTypeface(tView,tvContinue,tvTitle,tvText);

        tView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlay();
            }
        });

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });
        return v;
    }

    private void setTypeface(TextView tView, TextView tvContinue, TextView tvTitle, TextView tvText) {
        tvContinue.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tView.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tvTitle.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tvText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }

    /**
     * An ACTION_VIEW intent on the store's web address; the system picks the app that handles it.
     */
    private void openGooglePlay(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID&hl=en"));
        startActivity(intent);
    }

    @Override
    public void onBackButtonPressed() {
        // Without a forced update the user may continue to restaurant selection; otherwise the
        // flag is re-armed so the update request runs again.
        if(!getApplication().isNeedForceUpdate()){
            getMainActivity().selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
        } else{
            getApplication().setNeedMakeUpdateRequest(true);
            if (getMainActivity() != null) {
                getMainActivity().finish();
            }
        }
    }
}
