/*
 * Spinner adapter over post code strings using the delivery price spinner item layout. Both the
 * closed view and the dropdown rows get the given typeface and text size on their
 * android.R.id.text1 view, if they have one. getIdxByPostcode turns a post code back into its
 * position, for example to preselect it.
 */
package com.jalnetro.jalnetro.adapters;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;

import java.util.ArrayList;

public class MyProfilePostCodesSpinnerAdaper extends ArrayAdapter<String> {

    private final Typeface mTypeface;
    private final int mTextSize;
    private ArrayList<String> mPostCodes;

    public MyProfilePostCodesSpinnerAdaper(MainActivity activity, ArrayList<String> postCodes, Typeface itemTypeface, int textSize) {
        // The same list is kept in mPostCodes, so lookup indexes match the positions shown.
        super(activity, R.layout.delivery_price_spinner_item, postCodes);
        mTypeface = itemTypeface;
        mPostCodes = postCodes;
        mTextSize = textSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View res = super.getView(position, convertView, parent);
        setSpinnerItemTypeFace(res);
        return res;
    }

    private void setSpinnerItemTypeFace(View res) {
        TextView tv = (TextView) res.findViewById(android.R.id.text1);
        if(tv!=null) {
            tv.setTypeface(mTypeface);
            // The int is passed to TextView.setTextSize(float), which reads it as scaled pixels.
            tv.setTextSize(mTextSize);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View res = super.getDropDownView(position, convertView, parent);
        setSpinnerItemTypeFace(res);
        return res;
    }

    /**
     * Returns the first position whose entry equals the code, or -1 for null or a missing code;
     * with ["A","B"], "B" gives 1.
     */
    public int getIdxByPostcode(String postcode){
        int i=0;
        while(i < mPostCodes.size() && (postcode == null || !postcode.equals(mPostCodes.get(i)))){
            i++;
        }

        if(i>=mPostCodes.size()){
            i=-1;
        }

        return i;
    }
}
