package com.github.nitrico.lastadapter;

/**
 * Stand-in for LastAdapter's item type (not served): the layout an item is shown with.
 */
public class BaseType {

    final int mLayout;

    public BaseType(int layout) {
        mLayout = layout;
    }
}
