/*
 * Binds a list of restaurants to RecyclerView rows built from a layout the caller chooses, and
 * reports taps through OnRestaurantSelectedListener. The click listener is attached once per
 * ViewHolder in onCreateViewHolder and looks up the restaurant at tap time, while onBindViewHolder
 * only refills the texts and starts the logo load. The list is held by reference, and no method
 * here calls a notify method, so the caller must report changes to it.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the restaurant list: logo, name, address and, once known, the distance to the user. A
 * tapped row is handed to the listener.
 */
public class RestaurantsListAdapter extends RecyclerView.Adapter<RestaurantsListAdapter.ViewHolder> {

    /**
     * Told which restaurant the user picked.
     */
    public interface OnRestaurantSelectedListener {
        void onRestaurantSelectedListener(RestaurantBean restaurant);
    }

    private Context mContext;
    /**
     * Any layout passed here must contain the four view ids that the ViewHolder looks up;
     * otherwise the setTypeface calls there get null views.
     */
    private int mRowLayout;
    private ArrayList<RestaurantBean> mRestaurants;
    private OnRestaurantSelectedListener mListener;

    public RestaurantsListAdapter(Context context, int rowLayout, ArrayList<RestaurantBean> restaurants, OnRestaurantSelectedListener listener) {
        mContext = context;
        mRowLayout = rowLayout;
        mRestaurants = restaurants;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mRowLayout, parent, false);
        // The holder is final so that the anonymous listener can reach it and read its position
        // when the row is tapped.
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 while the row is being laid out or removed; such taps are ignored.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The position is read at tap time rather than captured at bind time, so a row
                    // that has moved since it was bound still reports the restaurant it now shows.
                    mListener.onRestaurantSelectedListener(mRestaurants.get(holder.getAdapterPosition()));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RestaurantBean restaurant = mRestaurants.get(position);
        holder.mName.setText(restaurant.getName());
        holder.mAddress.setText(restaurant.getAddress());
        // The distance is in km, and negative until a location fix has set it.
        holder.mDistance.setText(restaurant.getDistanceToUser() >= 0 ? restaurant.getDistanceToUser() + " km" : "");
        // The placeholder covers both an empty logo path and a failed load; the display options
        // are built again on every bind.
        ImageLoader.getInstance().displayImage(restaurant.getLogoPath(), holder.mLogo, new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).build());
    }

    @Override
    public int getItemCount() {
        return mRestaurants.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mLogo;
        TextView mName;
        TextView mAddress;
        TextView mDistance;

        public ViewHolder(View itemView) {
            super(itemView);
            mLogo = (ImageView) itemView.findViewById(R.id.restaurant_row_logo_iv);
            mName = (TextView) itemView.findViewById(R.id.restaurant_row_name_tv);
            mAddress = (TextView) itemView.findViewById(R.id.restaurant_row_address_tv);
            mDistance = (TextView) itemView.findViewById(R.id.restaurant_row_distance_tv);
            // Fonts are applied once, when the holder is made, and recycled rows keep their
            // typefaces across binds.
            mName.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
            mAddress.setTypeface(IWaiterFonts.get(mContext).getDaxCompactRegular());
            mDistance.setTypeface(IWaiterFonts.get(mContext).getDaxCompactRegular());
        }
    }
}
