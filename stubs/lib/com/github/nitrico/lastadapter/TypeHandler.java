package com.github.nitrico.lastadapter;

/**
 * Stand-in for LastAdapter's per-item type choice; null falls back to the class mapping.
 */
public interface TypeHandler {

    BaseType getItemType(Object item, int position);
}
