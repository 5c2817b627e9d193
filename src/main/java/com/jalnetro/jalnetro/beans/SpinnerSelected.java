package com.jalnetro.jalnetro.beans;

import android.widget.Spinner;

/**
 * A price-level spinner of the addon screen, the row it stands on and whether the user has chosen in
 * it. The setters return this, so one can be built in a chain.
 */
public class SpinnerSelected {
    private Spinner mSpinner;
    /**
     * The row of the screen the spinner stands on, not the item chosen in the spinner.
     */
    private int mSpinnerPosition;
    private boolean mSelected;

    public Spinner getSpinner() {
        return mSpinner;
    }

    public SpinnerSelected setSpinner(Spinner spinner) {
        mSpinner = spinner;
        return this;
    }

    public int getSpinnerPosition() {
        return mSpinnerPosition;
    }

    public SpinnerSelected setSpinnerPosition(int spinnerPosition) {
        mSpinnerPosition = spinnerPosition;
        return this;
    }

    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Returns nothing, unlike the other setters, so it ends a chain.
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
