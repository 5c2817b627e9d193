/*
 * Shows a list of user addresses in a RecyclerView, bolding the words of the current search string
 * in each address, and passes the tapped address to an OnAddressesSelectedListener. A click is
 * traced back to its list entry through the view holder stored as the row view's tag. A divider
 * decoration is included for drawing a line below each visible row.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;

public class AddressesRecycleViewAdapter extends RecyclerView.Adapter<AddressesRecycleViewAdapter.AddressesViewHolder> {

    private Context context;
    private OnAddressesSelectedListener listener;
    private int resource;
    private ArrayList<UserAddressesBean> addresses = new ArrayList<>();
    private String searchString;

    /**
     * The list is kept by reference, so later changes to it appear once the adapter is notified;
     * resource is the row layout and must contain addresses_name_row.
     */
    public AddressesRecycleViewAdapter(Context context, OnAddressesSelectedListener listener, int resource, ArrayList<UserAddressesBean> addresses) {
        super();
        this.context = context;
        this.listener = listener;
        this.resource = resource;
        this.addresses = addresses;
    }

    @Override
    public AddressesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cast to Activity, so the adapter must be built with an Activity or this
        // throws ClassCastException.
        LayoutInflater inflater = ( (Activity)context ).getLayoutInflater();
        AddressesViewHolder addressesViewHolder = null;
        View view = inflater.inflate(resource, parent, false);

        addressesViewHolder = new AddressesViewHolder(view);

        addressesViewHolder.addressesName = (TextView)view.findViewById(R.id.addresses_name_row);

        // The holder is stored as the tag so the click handler can find the row's position at the
        // time of the tap.
        view.setTag(addressesViewHolder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddressesSelected(v);
            }
        });

        return addressesViewHolder;
    }

    private void onAddressesSelected(View v) {
        AddressesViewHolder addressesViewHolder = (AddressesViewHolder) v.getTag();
        // The position is read at click time; NO_POSITION, returned for instance while the item is
        // being removed, makes the tap do nothing, as does a missing listener.
        if(addressesViewHolder != null && listener != null && addressesViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onAddressesSelected(addresses.get(addressesViewHolder.getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(AddressesViewHolder holder, int position) {
        holder.addressesName.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());
        UserAddressesBean address = addresses.get(position);
        if (address!=null) {
            String addressesName = address.getDescription();

            // The search is split on single spaces, e.g. "main st" bolds "main" and "st"; a null
            // or empty search shows the plain description.
            if ( searchString != null && !searchString.isEmpty() ) {
                String[] highlightString = searchString.split(" ");

                SpannableStringBuilder spannableAddressesName = Util.makeSectionOfTextBold(addressesName, highlightString);

                holder.addressesName.setText(spannableAddressesName);
            }
            else {
                holder.addressesName.setText(addressesName);
            }
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class AddressesViewHolder extends RecyclerView.ViewHolder {
        TextView addressesName;

        public AddressesViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Draws a line_devider strip under every visible child, spanning from the left padding to the
     * right padding edge.
     */
    public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(final Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_devider);
        }

        @Override
        public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // Each strip starts at the child's bottom plus its bottom margin and is as tall as
                // the drawable's intrinsic height; onDrawOver paints it on top of the rows.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Affects only rows bound after the call; nothing here triggers a rebind.
     */
    public void setSearchString(String searchString){
        this.searchString = searchString;
    }
}
