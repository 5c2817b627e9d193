package com.jalnetro.jalnetro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;

/**
 * Binding of fragment_delivery_areas, written by hand: its variable isPostcodeEmpty hides the
 * clear button while the postcode field is empty.
 */
public class FragmentDeliveryAreasBinding extends ViewDataBinding {

    private final View mClearPostcodeButton;
    /**
     * False until set. The constructor binds nothing, so the button keeps its layout visibility
     * until the first set.
     */
    private boolean mIsPostcodeEmpty;

    public FragmentDeliveryAreasBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        mClearPostcodeButton = root.findViewById(R.id.deliavery_areas_clear_postcode_button);
        // Tags the root with this binding so DataBindingUtil can find it again from the view.
        setRootTag(root);
    }

    public void setIsPostcodeEmpty(boolean isPostcodeEmpty) {
        mIsPostcodeEmpty = isPostcodeEmpty;
        executeBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.isPostcodeEmpty) {
            // A null throws NullPointerException on unboxing, and any other type throws
            // ClassCastException.
            setIsPostcodeEmpty((Boolean) variable);
            return true;
        }
        return false;
    }

    /**
     * Runs at once on every change, so no binding is ever left pending.
     */
    @Override
    protected void executeBindings() {
        mClearPostcodeButton.setVisibility(mIsPostcodeEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void invalidateAll() {
        executeBindings();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
