package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * Button set in the app's Dax Compact Medium typeface, for use in layouts.
 */
public class CustomButton extends Button {

    /**
     * Only the constructor that layout inflation uses exists, so building one in code needs an
     * AttributeSet.
     */
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
    }
}
