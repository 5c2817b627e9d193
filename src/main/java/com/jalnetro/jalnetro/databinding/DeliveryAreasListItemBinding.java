/*
 * Holds the row's postcode and writes it into the row's TextView as soon as it changes, with no
 * deferred binding pass.
 */
package com.jalnetro.jalnetro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;

/**
 * Binding of delivery_areas_list_item, written by hand: the row shows its variable item, a
 * postcode.
 */
public class DeliveryAreasListItemBinding extends ViewDataBinding {

    private final TextView mItemTv;
    private String mItem;

    public DeliveryAreasListItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observable fields, which is why onFieldChange has nothing to react
        // to.
        super(bindingComponent, root, 0);
        mItemTv = (TextView) root.findViewById(R.id.delivery_areas_item_tv);
        // Stores this binding as the root view's tag, so DataBindingUtil.getBinding on the row
        // view finds it again.
        setRootTag(root);
    }

    public void setItem(String item) {
        mItem = item;
        executeBindings();
    }

    public String getItem() {
        return mItem;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.item) {
            setItem((String) variable);
            return true;
        }
        // Returning false tells the caller that this layout has no variable with that id.
        return false;
    }

    /**
     * Runs at once on every change, so no binding is ever left pending.
     */
    @Override
    protected void executeBindings() {
        mItemTv.setText(mItem);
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
