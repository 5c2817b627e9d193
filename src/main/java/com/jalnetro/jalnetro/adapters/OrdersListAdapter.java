/*
 * Shows a customer's past orders in a RecyclerView and lets one of them be placed again. Each
 * position gets its own view type, so onCreateViewHolder builds (through createSubList) category
 * headers and dish rows shaped to that exact order. onBindViewHolder then fills them by index
 * through fillSubList, along with totals, fees, refunds, offers, promo codes and dates. Tapping
 * reorder converts the order to an OrderBean and matches each dish and addon against the
 * restaurant menu held by IWaiterApplication. Matches are added to the menu items with recomputed
 * addon prices, unmatched ones are recorded for a dialog, and MainActivity switches to the
 * new-order fragment.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.models.Addon;
import com.jalnetro.jalnetro.models.Category;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.utils.OrderUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for orders list elements
 */
public class OrdersListAdapter extends RecyclerView.Adapter<OrdersListAdapter.ViewHolder>  {

    /**
     * Log tag for the reorder lookups; getFormattedDate logs under its own literal tag instead.
     */
    private static final String TAG = "OrdersListAdapter";
    /**
     * Holds the fixed widgets of one order row plus the per-category views created for that order,
     * so binding needs no further view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout orderContent;
        TextView orderNum;
        TextView tableNum;
        TextView orderDate;
        TextView orderTotal;
        TextView orderStatus;
        TextView orderDeliveryType;
        TextView orderStatusCanceled;
        TextView reorderBtn;
        TextView orderComment;
        TextView orderCommentTitle;
        TextView orderRefundStatus;
        TextView orderPromoCodeTitle;
        TextView orderPromoCodeDiscount;
        TextView orderSubtotal;
        TextView orderSubtotalAmount;
        TextView orderPaymentFee;
        TextView orderPaymentFeeAmount;
        TextView specialOfferTitle;
        TextView specialOfferType;
        TextView delayOrder;
        /**
         * One entry per order category, in the order createSubList added them; fillSubList reads
         * them back by index, so the count must match the bound order's categories.
         */
        List<DishCategory> categories = new ArrayList<>();

        ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Views of one category: its header and, for each dish, a name view and a count view
         * stored at the same index in the two lists.
         */
        static class DishCategory{
            TextView categoryName;
            List<TextView> dishNames = new ArrayList<>();
            List<TextView> dishCounts = new ArrayList<>();
        }
    }

    /**
     * Orders shown, indexed directly by adapter position; the caller's list is stored as given.
     */
    private ArrayList<Order> mOrders;
    /**
     * Top padding in pixels above each category header, read once in the constructor.
     */
    private int mSmallPadding;
    private Context mContext;
    private MainActivity mActivity;
    /**
     * Layout resource inflated for each order row.
     */
    private int mResource;

    /**
     * Addon items of the last price-level-one bean visited by updatePriceByMenuItem;
     * isAddonPriceLvl checks membership against this list.
     */
    private ArrayList<MenuAddonBean.MenuAddonItem> mAddonsPriceLvlOne;
    /**
     * Set true by updatePriceByMenuItem when an addon bean is price-level-one; once set it stays
     * true for later reorder lookups on this adapter.
     */
    private boolean mIsPriceLvlOne;

    private int mDelayedOrderID = -1; // contain delayed order id, if no delayed orders = -1

    public OrdersListAdapter(Context mContext, MainActivity mActivity, int resource, ArrayList<Order> mOrders) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mResource = resource;
        this.mOrders = mOrders;
        // getDimension returns a float pixel size; the cast drops the fraction.
        this.mSmallPadding = (int) mActivity.getResources().getDimension(R.dimen.small_padding);
    }

    /**
     * Returning the position gives every row its own view type, so a holder built by createSubList
     * for one order's categories and dishes is only reused for that same position, keeping the
     * index-based fill in fillSubList aligned with its views.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Creates, once per holder, a grey header for each category and an inflated dish row for each
     * item, appending them to orderContent and recording their text views in holder.categories in
     * the same order. An order with two categories of 3 and 1 items gets 2 headers and 4 dish
     * rows.
     */
    private void createSubList(ViewHolder holder, int position, ViewGroup parent, LayoutInflater inflater,
                               LinearLayout orderContent) {
        Order order = mOrders.get(position);

        for (Category category : order.getCategories()) {
            // Create category name
            ViewHolder.DishCategory dishCategory = new ViewHolder.DishCategory();
            TextView categoryName = new TextView(mActivity);
            categoryName.setTextColor(mActivity.getResources().getColor(R.color.iwaiter_grey));
            categoryName.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactRegular());
            categoryName.setPadding(0, mSmallPadding, 0, 0);
            orderContent.addView(categoryName, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dishCategory.categoryName = categoryName;
            // Added before its dishes are created, so the index of this entry equals the category
            // index used later in fillSubList.
            holder.categories.add(dishCategory);

            for (Item item : category.getItems()) {
                // Create dishes items
                 View dishRow = inflater.inflate(R.layout.my_orders_dish_item_with_quentity_layout, parent, false);
                TextView dishCount = (TextView) dishRow.findViewById(R.id.my_orders_item_dish_count);
                TextView dishName = (TextView) dishRow.findViewById(R.id.my_orders_item_dish_name);
                dishCount.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());
                dishName.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());
                dishName.setTextColor(mActivity.getResources().getColor(R.color.iwaiter_black));
                dishCount.setTextColor(mActivity.getResources().getColor(R.color.iwaiter_grey));

                dishCategory.dishNames.add(dishName);
                dishCategory.dishCounts.add(dishCount);
                orderContent.addView(dishRow);
            }
        }
    }

    /**
     * Writes text into the views made by createSubList, walking categories with i and dishes with
     * j; it relies on holder.categories having the same category and dish counts as the current
     * order, which the per-position view type provides.
     */
    private void fillSubList(final ViewHolder holder) {
        Order order = mOrders.get(holder.getPosition());

        for (int i = 0; i < order.getCategories().size(); i++) {
            // Setting dishes categories names
            ViewHolder.DishCategory dishCategory = holder.categories.get(i);
            Category category = order.getCategories().get(i);
            dishCategory.categoryName.setText(category.getTitle());

            for (int j = 0; j < category.getItems().size(); j++) {
                // Setting dishes names and counts
                Item dish = category.getItems().get(j);
                TextView dishCount = dishCategory.dishCounts.get(j);
                TextView dishName = dishCategory.dishNames.get(j);
                StringBuilder nameBuilder = new StringBuilder(dish.getTitle());

                // Each addon goes on its own line under the dish, e.g. a burger with cheese and
                // bacon shows "Burger", then "+ Cheese", then "+ Bacon".
                for (Addon addon : dish.getAddons()) {
                    nameBuilder.append("\n+ ");
                    nameBuilder.append(addon.getTitle());
                }
                // A quantity of 2 shows as "2x".
                dishCount.setText(dish.getQty() + "x");
                dishName.setText(nameBuilder.toString());
            }
        }
    }

    /**
     * Turns a server timestamp into day, dot, English short month and year; returns an empty
     * string for null input and for input neither pattern can parse, logging the latter.
     */
    private String getFormattedDate(String timestamp) {
        String DateString = "";
        if (timestamp == null) {
            return DateString;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        SimpleDateFormat anotherFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        Date creationDate;

        try {
            // The last character (such as a trailing Z) is dropped before parsing, and the pattern
            // with milliseconds is tried first; a timestamp without milliseconds fails here and
            // falls through to the seconds-only pattern.
            creationDate = formatter.parse(timestamp.substring(0,timestamp.length()-1));
        } catch (ParseException e) {
            try{
                creationDate = anotherFormatter.parse(timestamp.substring(0,timestamp.length()-1));
            } catch (ParseException e1) {
                IWLogs.e("OrdersAdapter", "Error while parsing Date = " + timestamp);
                return DateString;
            }
        }

        // Locale.ENGLISH keeps the month abbreviation in English whatever the device language;
        // onBindViewHolder upper-cases it on screen.
        final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd.MMM yyyy", Locale.ENGLISH);
        DateString = FORMATTER.format(creationDate);
        return DateString;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View row = inflater.inflate(mResource, parent , false);
        ViewHolder holder = new ViewHolder(row);

        holder.orderContent = (LinearLayout) row.findViewById(R.id.my_orders_item_content);
        holder.orderNum = (TextView) row.findViewById(R.id.my_orders_row_order_num);
        holder.tableNum = (TextView) row.findViewById(R.id.my_orders_row_order_table_num);
        holder.orderDate = (TextView) row.findViewById(R.id.my_orders_row_order_date);
        holder.orderTotal = (TextView) row.findViewById(R.id.my_orders_total);
        holder.orderStatus = (TextView) row.findViewById(R.id.order_row_bill_paid);
        holder.orderDeliveryType = (TextView) row.findViewById(R.id.my_orders_delivery_type);
        holder.orderStatusCanceled = (TextView) row.findViewById(R.id.my_orders_canceled);
        holder.reorderBtn = (TextView) row.findViewById(R.id.my_orders_reorder);
        holder.orderComment = (TextView) row.findViewById(R.id.comments_tv);
        holder.orderCommentTitle = (TextView) row.findViewById(R.id.comments_title);
        holder.orderRefundStatus = (TextView) row.findViewById(R.id.my_order_item_refund_status);
        holder.orderPromoCodeTitle = (TextView) row.findViewById(R.id.my_orders_row_promo_code_title);
        holder.orderPromoCodeDiscount = (TextView) row.findViewById(R.id.my_orders_row_layout_promo_code_discount);
        holder.orderSubtotal = (TextView) row.findViewById(R.id.order_row_subtotal);
        holder.orderSubtotalAmount = (TextView) row.findViewById(R.id.order_row_subtotal_amount);
        holder.orderPaymentFee = (TextView) row.findViewById(R.id.order_row_payment_fee);
        holder.orderPaymentFeeAmount = (TextView) row.findViewById(R.id.order_row_payment_fee_amount);
        holder.specialOfferTitle = (TextView) row.findViewById(R.id.my_orders_row_special_offer_title);
        holder.specialOfferType = (TextView) row.findViewById(R.id.my_orders_row_special_offer_type);
        holder.delayOrder = (TextView) row.findViewById(R.id.my_order_updated_time_tv);

        // viewType is used here as the order position.
        createSubList(holder, viewType, parent, inflater, holder.orderContent);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The currency comes from the restaurant held by the application and is appended after
        // each amount shown.
        final String currency = IWaiterApplication.getInstance().getRestaurantBean().getCurrency();
        final Order order = mOrders.get(position);
        holder.orderStatus.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());
        holder.orderDeliveryType.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());

        // Two fixed decimals and no grouping: 1234.5 prints as "1234.50"; the decimal separator
        // follows the default locale.
        DecimalFormat df = new DecimalFormat("##0.00");
        double paymentFee = order.getPaymentFee();
        // The displayed total includes the payment fee: a total of 20.00 with a fee of 1.50 prints
        // "21.50" followed by the currency.
        holder.orderTotal.setText(df.format(order.getTotalAmount()+paymentFee)+ " " + currency);

        // Subtotal and fee lines appear only when a fee applies; in the example above they show
        // "20.00" and "1.50". With a fee of zero the total already equals the subtotal, so all
        // four views are hidden.
        if ( paymentFee > 0){
            holder.orderPaymentFee.setVisibility(View.VISIBLE);
            holder.orderSubtotal.setVisibility(View.VISIBLE);
            holder.orderSubtotalAmount.setVisibility(View.VISIBLE);
            holder.orderPaymentFeeAmount.setVisibility(View.VISIBLE);
            holder.orderSubtotalAmount.setText(df.format(order.getTotalAmount()) + " " + currency);
            holder.orderPaymentFeeAmount.setText(df.format(order.getPaymentFee()) + " " + currency);
        } else {
            holder.orderPaymentFee.setVisibility(View.GONE);
            holder.orderSubtotal.setVisibility(View.GONE);
            holder.orderSubtotalAmount.setVisibility(View.GONE);
            holder.orderPaymentFeeAmount.setVisibility(View.GONE);
        }

        // Canceled orders show the canceled label instead of evaluating the refund line.
        if (order.getIsCanceled()) {
            holder.orderStatusCanceled.setText(mActivity.getString(R.string.my_orders_canceled));
            holder.orderStatusCanceled.setVisibility(View.VISIBLE);
        } else {
            holder.orderStatusCanceled.setVisibility(View.GONE);
            setRefundStatus(order.getRefund(), holder.orderRefundStatus, currency);
        }

        // Both -1 and 0 mean no delay, so the updated-time line appears only for other values; its
        // text is not set here.
        if (order.getDelay() == -1 || order.getDelay() == 0) {
            holder.delayOrder.setVisibility(View.GONE);
        } else {
            holder.delayOrder.setVisibility(View.VISIBLE);
        }


        // The offer type id selects a free-delivery line, a percentage-discount line, or no offer
        // line.
        setSpecialOffers(holder.specialOfferType,
                holder.specialOfferTitle,
                order.getSpecialOfferTypeId(),
                order.getSpecialOfferDiscountPercent());

        setPromoCode(holder.orderPromoCodeTitle, holder.orderPromoCodeDiscount,
                order.getPromoCode(), order.getPromoCodeDiscountPercent());

        holder.orderDeliveryType.setText(order.getIsDelivery() ?
                mActivity.getString(R.string.my_orders_row_delivery) : mActivity.getString(R.string.my_orders_row_collection));
        // An order id of 57 shows the order label followed by " #57".
        holder.orderNum.setText(mActivity.getString(R.string.orders_adapter_order) + " #" + order.getOrderId());

        // Get order date line
        String notFormattedDate = order.getCreationDate();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date creationDate = null;
        try {
            creationDate = format.parse(notFormattedDate);

            final SimpleDateFormat FORMATTER = new SimpleDateFormat("HH:mm");
            String strOutTime = FORMATTER.format(creationDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The table-number view displays the pickup time.
        holder.tableNum.setText(order.getPickupTime());

        // The comment text is set only for customized orders; otherwise only its title view is
        // hidden.
        if (order.isCustomizeOrder()) {
            holder.orderCommentTitle.setVisibility(View.VISIBLE);
            holder.orderComment.setText(order.getCustomizeOrder());
        } else {
            holder.orderCommentTitle.setVisibility(View.GONE);
        }

        // Setting fonts
        Typeface mDaxCompactBold = IWaiterFonts.get(mActivity).getDaxCompactBold();
        Typeface mDaxCompactMedium = IWaiterFonts.get(mActivity).getDaxCompactMedium();
        Typeface mDaxCompactRegular = IWaiterFonts.get(mActivity).getDaxCompactRegular();
        holder.orderNum.setTypeface(mDaxCompactBold);
        holder.tableNum.setTypeface(mDaxCompactMedium);
        holder.orderDate.setTypeface(mDaxCompactBold);
        holder.reorderBtn.setTypeface(mDaxCompactBold);
        holder.orderTotal.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());
        holder.orderCommentTitle.setTypeface(mDaxCompactMedium);
        holder.orderComment.setTypeface(mDaxCompactMedium);
        holder.orderPromoCodeTitle.setTypeface(mDaxCompactMedium);
        holder.orderPromoCodeDiscount.setTypeface(mDaxCompactMedium);

        holder.orderSubtotal.setTypeface(mDaxCompactRegular);
        holder.orderSubtotalAmount.setTypeface(mDaxCompactRegular);
        holder.orderPaymentFee.setTypeface(mDaxCompactRegular);
        holder.orderPaymentFeeAmount.setTypeface(mDaxCompactRegular);

        // Setting order date
        holder.orderDate.setText(getFormattedDate(order.getCreationDate()));
        // Upper-cases the English month abbreviation for display.
        holder.orderDate.setAllCaps(true);

        // Must run on a holder that createSubList built for this same position.
        fillSubList(holder);

        // The listener captures this bind's order, so a tap reorders the order bound at that
        // moment.
        holder.reorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReorder(OrderUtils.getOldOrderModel(order));
            }
        });
    }

    /**
     * Free delivery shows a fixed label; a discount shows the percent before the discount label,
     * e.g. 15 gives "-15% " and then the label; any other id hides both views.
     */
    private void setSpecialOffers(TextView specialOfferType, TextView specialOfferTitle,
                                  int specialOfferTypeId, int specialofferDiscountPercent) {
        if (specialOfferTypeId == Util.SPECIAL_OFFER_FREE_DELIVERY) {
            specialOfferTitle.setVisibility(View.VISIBLE);
            specialOfferType.setVisibility(View.VISIBLE);
            specialOfferType.setText(mContext.getString(R.string.select_dishes_free_delivery));
        } else if (specialOfferTypeId == Util.SPECIAL_OFFER_DISCOUNT) {
            specialOfferTitle.setVisibility(View.VISIBLE);
            specialOfferType.setVisibility(View.VISIBLE);
            specialOfferType.setText(String.format(Locale.getDefault(), "-%1$d%% %2$s", specialofferDiscountPercent,
                    mContext.getString(R.string.my_orders_discount)));
        } else {
            specialOfferTitle.setVisibility(View.GONE);
            specialOfferType.setVisibility(View.GONE);
        }
    }

    /**
     * A positive amount shows the refund label, a space, the amount with two decimals and the
     * currency with no space, e.g. 3.5 gives "3.50" directly followed by the currency; zero or
     * negative hides the view.
     */
    private void setRefundStatus( double refundAmount, TextView refundTextView, String currency){
        if (refundAmount > 0) {
            refundTextView.setVisibility(View.VISIBLE);
            refundTextView.setText(String.format(Locale.getDefault(),
                    "%s %.2f%s", mContext.getString(R.string.refund),
                    refundAmount, currency));
        } else {
            refundTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Both null and the literal text "null" count as no promo code; otherwise a percent of "10"
     * shows as "-10%" next to the code title.
     */
    private void setPromoCode(TextView promoCodeTitleTextView, TextView promoCodeDiscountPercentTextView,
                              String promoCodeTile, String promoCodeDiscountPercent) {
        if ( promoCodeDiscountPercent != null && !promoCodeDiscountPercent.equals("null")) {
            promoCodeDiscountPercentTextView.setText(String.format(Locale.getDefault(), "-%s%%",
                    promoCodeDiscountPercent));
            promoCodeTitleTextView.setText(promoCodeTile);
            promoCodeTitleTextView.setVisibility(View.VISIBLE);
            promoCodeDiscountPercentTextView.setVisibility(View.VISIBLE);
        } else {
            promoCodeTitleTextView.setVisibility(View.GONE);
            promoCodeDiscountPercentTextView.setVisibility(View.GONE);
        }
    }

    /**
     * For each dish of the old order, the menu item with the same id receives the ordered quantity
     * with its resolved addons; a dish with no match is queued in the application's missing-item
     * list and the missing-item dialog flag is raised. Afterwards it marks dishes as selected,
     * logs the event to both analytics helpers and opens the new-order screen.
     */
    private void onReorder(OrderBean order) {
        for (MenuCategoryBean cat : order.getCategories()){
            for (MenuItemBean item : cat.getMenuItems()) {
                MenuItemBean originItem = getOriginItem(item);
                if (originItem != null) {
                    List<MenuAddonBean.MenuAddonItem> originAddons = getOriginAddons(originItem, item.getFirstAddons());
                    originItem.addItemWithAddon(item.getQuantity(), originAddons);
                    // Runs once per matched dish and writes the same value each time; an order
                    // where no dish matches leaves the additional info untouched.
                    if (order.isCustomizeOrder()){
                        ((IWaiterApplication) mActivity.getApplication()).setAdditionalInfo(order.getCustomizeMassage());
                    } else {
                        ((IWaiterApplication) mActivity.getApplication()).setAdditionalInfo("");
                    }
                } else {
                    IWaiterApplication.getInstance().getMissingOrderedItem().add(item);
                    IWaiterApplication.getInstance().setNeedShowDialogMissingItem(true);
                    IWLogs.e(TAG, "Could not find origin item: " + item.toString());
                }
            }
        }
        ((IWaiterApplication) mActivity.getApplication()).setMyOrdersDishesSelected(true);
        AnalyticsHelper.getInstance(mContext).logEvent("Add reorder", null);
        MixpanelHelper.getInstance(mContext).logEventWithoutProps("Add reorder");
        // Runs last, after all quantities, missing lists and flags for the new-order screen have
        // been set.
        mActivity.selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    /**
     * Update the MenuAddonItem price, when the price is determining by MenuItemBean.
     */
    private void updatePriceByMenuItem(List<MenuAddonBean> addons, MenuItemBean mMenuItem) {
        // For a price-level-one bean, the addon at index i takes the menu item's price at index i
        // and price position 0, so the first addon gets getPrice(0) and the second getPrice(1);
        // addons of other beans get position -1.
        for (MenuAddonBean bean : addons) {
            List<MenuAddonBean.MenuAddonItem> list = bean.getMenuAddonItems();
            for (int i=0; i < list.size(); i++) {

                if (bean.isPriceLevelOne()) {
                    mIsPriceLvlOne = true;
                    // Rebuilt on every index, so the list ends up holding the items of the last
                    // price-level-one bean visited.
                    mAddonsPriceLvlOne = new ArrayList<>();
                    mAddonsPriceLvlOne.addAll(bean.getMenuAddonItems());
                    // Sets the MenuAddonItem price
                    list.get(i).setPrice((float) mMenuItem.getPrice(i));
                    list.get(i).setPricePosition(0);
                } else {
                    list.get(i).setPricePosition(-1);
                }
            }
        }
    }

    /**
     * Matches each ordered addon by id against the menu addons of the item and its category and
     * prices it. It returns null only when the item's category is absent from the menu; otherwise
     * it returns the matched entries in ordered sequence.
     */
    private List<MenuAddonBean.MenuAddonItem> getOriginAddons(MenuItemBean originItem, List<MenuAddonBean.MenuAddonItem> orderedAddons) {
        List<MenuAddonBean.MenuAddonItem> newAddons;
        MenuCategoryBean originCategory = getOriginCategory(originItem.getRestaurantMenuCategoryId());

        if (originCategory == null) {
            IWLogs.e(TAG, "Could not find category with id:" + originItem.getRestaurantMenuCategoryId());
            return null;
        }

        // If menu item hasn't addons use category addons.
        List<MenuAddonBean> addonBeen = new ArrayList<>();
        // Item-level addon beans take priority; the category's beans are used only when the item
        // has none.
        if (!originItem.getAddons().isEmpty()){
            addonBeen = originItem.getAddons();

        }else{
            addonBeen = originCategory.getMenuAddonBeans();
        }

        // Update price for menu item addons
        updatePriceByMenuItem(addonBeen, originItem);

        List<MenuAddonBean.MenuAddonItem> originAddonsFromCategory = originCategory.getAllAddonItems();
        List<MenuAddonBean.MenuAddonItem> originAddonsFromItem = originItem.getAllAddonItems();
        List<MenuAddonBean.MenuAddonItem> allOriginAddonsForItem = new ArrayList<>();
        // Category and item addons are searched together. An id present in both lists is taken
        // from the category.
        allOriginAddonsForItem.addAll(originAddonsFromCategory);
        allOriginAddonsForItem.addAll(originAddonsFromItem);
        newAddons = new ArrayList<>();
        // Carries the orderBy of the last price-level addon matched in this call to the addons
        // after it, so the order of orderedAddons matters; before any such match it is 0, which
        // gives getPrice(-1).
        int pricePosition = 0;

        for (MenuAddonBean.MenuAddonItem orderedAddonItem : orderedAddons){
            boolean itemFound = false;
            // With no menu addons for the item or its category, ordered addons are dropped without
            // being reported as missing.
            if(!allOriginAddonsForItem.isEmpty()){
                for (int i = 0; i < allOriginAddonsForItem.size(); i++) {
                    if (orderedAddonItem.getRestaurantMenuAddonItemId().equals(allOriginAddonsForItem.get(i).getRestaurantMenuAddonItemId())) {

                        MenuAddonBean.MenuAddonItem addonItemNew = allOriginAddonsForItem.get(i);

                        if (mIsPriceLvlOne) {

                            // A price-level addon with orderBy 2 gets the item's price at index 1,
                            // and pricePosition becomes 2, so later non-level addons in this call
                            // use their own getPrice(1).
                            if (isAddonPriceLvl(addonItemNew)) {
                                addonItemNew.setPrice(allOriginAddonsForItem.get(i).getPrice(-1));
                                pricePosition = addonItemNew.getOrderBy();
                                addonItemNew.setPrice((float) originItem.getPrice(addonItemNew.getOrderBy() - 1));

                            } else {
                                addonItemNew.setPrice(allOriginAddonsForItem.get(i).getPrice(pricePosition - 1));
                            }

                        } else {
                            // Outside price-level mode every match uses its own getPrice(-1).
                            addonItemNew.setPrice(allOriginAddonsForItem.get(i).getPrice(-1));
                        }

                        newAddons.add(addonItemNew);
                        itemFound = true;
                        break;
                    }
                }
                // Unmatched ordered addons are queued for the missing-addon dialog and left out of
                // the result.
                if (!itemFound) {
                    IWaiterApplication.getInstance().getMissingOrderedAddons().add(orderedAddonItem);
                    IWaiterApplication.getInstance().setNeedShowDialogMissingAddon(true);
                }
            }
        }
        return newAddons;
    }

    /**
     * Linear search of the application's menu by category id; returns null when no category has
     * that id.
     */
    private MenuCategoryBean getOriginCategory(long restaurantMenuCategoryId) {
        for (MenuCategoryBean bean : getRestaurantMenu()) {
            if (bean.getId() == restaurantMenuCategoryId) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Only called while mIsPriceLvlOne is true, and updatePriceByMenuItem fills the list whenever
     * it sets that flag. The check uses MenuAddonItem's equals.
     */
    private boolean isAddonPriceLvl(MenuAddonBean.MenuAddonItem item) {
        for (MenuAddonBean.MenuAddonItem addonItem : mAddonsPriceLvlOne) {
            if (addonItem.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The menu is read from the application on every call.
     */
    private ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return ((IWaiterApplication) mActivity.getApplication()).getRestaurantMenu();
    }

    /**
     * Returns the first menu item, across all categories, with the same menu item id as the
     * ordered dish, or null when none matches.
     */
    private MenuItemBean getOriginItem(MenuItemBean orderItem) {
        for (MenuCategoryBean cat : getRestaurantMenu()){
            for (MenuItemBean item : cat.getMenuItems()){
                if (orderItem.getRestaurantMenuItemId() == item.getRestaurantMenuItemId()) {
                    return item;
                }
            }
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    public void setDelayedOrderID(int delayedOrderID) {
        mDelayedOrderID = delayedOrderID;
    }
}
