package com.github.nitrico.lastadapter;

import android.databinding.ViewDataBinding;

/**
 * Stand-in for LastAdapter's item type with hooks for new and bound holders.
 */
public class ItemType<B extends ViewDataBinding> extends BaseType {

    public ItemType(int layout) {
        super(layout);
    }

    public void onCreate(Holder<B> holder) {
    }

    public void onBind(Holder<B> holder) {
    }
}
