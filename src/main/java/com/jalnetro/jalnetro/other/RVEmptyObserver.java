package com.jalnetro.jalnetro.other;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Shows the empty view instead of the list while the list's adapter has no items, and the list
 * again once it has some. It checks on every change of the adapter's data.
 */
public class RVEmptyObserver extends RecyclerView.AdapterDataObserver {

    private final RecyclerView mRecyclerView;
    private final View mEmptyView;

    /**
     * Nothing is checked when the observer is built. The views are set by the first change the
     * adapter reports.
     */
    public RVEmptyObserver(RecyclerView recyclerView, View emptyView) {
        mRecyclerView = recyclerView;
        mEmptyView = emptyView;
    }

    private void checkIfEmpty() {
        // The adapter must already be set on the list when a change arrives, or getAdapter()
        // returns null here.
        boolean isEmpty = mRecyclerView.getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Range changes and moves are not overridden, as they leave the item count as it was.
     */
    @Override
    public void onChanged() {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        checkIfEmpty();
    }
}
