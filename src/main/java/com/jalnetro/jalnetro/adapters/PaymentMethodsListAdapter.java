/*
 * Turns a list of payment methods into RecyclerView rows, one per method, each with a display name
 * and an optional fee. The list is held by reference and swapped whole through
 * updatePaymentMethodsList, which makes every row rebind. Each ViewHolder is an inner class, so it
 * can read the adapter's context for its fonts; these are set once when the row is created, and
 * binding then only fills the two texts.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;

/**
 * Rows of the payment panel: each method's name and, when it costs extra, its fee. Taps are caught
 * by the RecyclerTouchListener of the panel, not here.
 */
public class PaymentMethodsListAdapter extends RecyclerView.Adapter<PaymentMethodsListAdapter.ViewHolder> {

    /**
     * Read by position in onBindViewHolder and by size in getItemCount, so it must hold an element
     * for every index the RecyclerView asks for.
     */
    private ArrayList<PaymentMethod> mPaymentMethods;
    private Context mContext;
    /**
     * Placed between the plus sign and the price, so a fee reads "+ <currency> <price>".
     */
    private String mCurrency;

    public PaymentMethodsListAdapter(ArrayList<PaymentMethod> paymentMethods, Context context, String currency) {
        mPaymentMethods = paymentMethods;
        mContext = context;
        mCurrency = currency;
    }

    /**
     * The new list replaces the old one outright, and notifyDataSetChanged rebinds every visible
     * row because no finer change is reported.
     */
    public void updatePaymentMethodsList(ArrayList<PaymentMethod> paymentMethods) {
        mPaymentMethods = paymentMethods;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.payment_methods_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows are recycled, so both texts are set on every bind; the empty fee string clears
        // whatever a previous method left in that row.
        PaymentMethod paymentMethod = mPaymentMethods.get(position);
        holder.mName.setText(getName(paymentMethod.getSubtype()));
        // A free method shows no fee.
        holder.mFee.setText(paymentMethod.getFee() > 0
                ? "+ " + mCurrency + " " + Util.priceToString(paymentMethod.getFee()) : "");
    }

    /**
     * The label of each SubType the server sends; an unknown one is shown as it is.
     */
    private String getName(String subtype) {
        // Matching uses String equality and is case-sensitive, so "Visa" falls to the default and
        // is shown as "Visa", unchanged.
        switch (subtype) {
            case "cash":
                return mContext.getString(R.string.payment_method_cash);
            case "visa":
                return mContext.getString(R.string.payment_method_visa);
            case "master-card":
                return mContext.getString(R.string.payment_method_master_card);
            case "mobile-pay":
                return mContext.getString(R.string.payment_method_mobile_pay);
            case "paypal":
                return mContext.getString(R.string.payment_method_paypal);
            default:
                return subtype;
        }
    }

    @Override
    public int getItemCount() {
        return mPaymentMethods.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mFee;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.payment_method_name_tv);
            mFee = (TextView) itemView.findViewById(R.id.payment_method_fee_tv);
            mName.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
            mFee.setTypeface(IWaiterFonts.get(mContext).getDaxCompactRegular());
        }
    }
}
