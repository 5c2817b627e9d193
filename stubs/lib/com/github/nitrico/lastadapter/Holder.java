package com.github.nitrico.lastadapter;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for LastAdapter's view holder: it keeps the item's binding.
 */
public class Holder<B extends ViewDataBinding> extends RecyclerView.ViewHolder {

    private final B mBinding;

    public Holder(B binding) {
        super(binding.getRoot());
        mBinding = binding;
    }

    public B getBinding() {
        return mBinding;
    }
}
