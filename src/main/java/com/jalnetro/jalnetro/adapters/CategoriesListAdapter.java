/*
 * Binds a flat list of menu items to RecyclerView rows. Each row shows a black title with grey
 * description, a price, a category header where the category changes, and plus/minus buttons with
 * a quantity. Plus either passes the item and its addon list to the fragment's addon dialog or
 * adds one unit through addMenuItemToOrder. Minus removes one unit. After each change the
 * fragment's ordered-ids set, special offer and basket buttons are refreshed. Category data is
 * always found by a linear scan of mMenuCategories by id, and swapData refills the item list in
 * place.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {

    private static final String TAG = "CategoriesAdapter";

    private Context mContext;
    /**
     * Layout id inflated for every row; it must contain all the view ids looked up in
     * onCreateViewHolder.
     */
    private int mResource;
    /**
     * Display order of rows; a category header appears once per category only if items of the same
     * category are adjacent in this list.
     */
    private ArrayList<MenuItemBean> mRestaurantMenu;
    private ArrayList<MenuCategoryBean> mMenuCategories;
    private SelectDishesFragment mSelectDishesFragment;
    private final String currency;
    /**
     * Both spans are built once here and applied to each row's freshly built title string.
     */
    private final TextAppearanceSpan mTextAppearenceBlack;
    private TextAppearanceSpan mTextAppearenceGray;


    public CategoriesListAdapter(Context context, int resource,
                                 ArrayList<MenuItemBean> restaurantMenu,
                                 ArrayList<MenuCategoryBean> menuCategories,
                                 String currency,
                                 SelectDishesFragment selectDishesFragment) {

        mContext = context;
        mResource = resource;
        mRestaurantMenu = restaurantMenu;
        mMenuCategories = menuCategories;
        this.currency = currency;
        mSelectDishesFragment = selectDishesFragment;
        mTextAppearenceBlack = new TextAppearanceSpan(mContext, R.style.TextAppearanceBlack);
        mTextAppearenceGray = new TextAppearanceSpan(mContext, R.style.TextAppearanceGray);
        IWLogs.d(TAG, "constructed");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Requires the context to be an Activity, otherwise the cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View row = inflater.inflate(mResource, parent, false);

        ViewHolder holder = new ViewHolder(row);
        holder.mMenuCategoryTitleTv = (TextView) row.findViewById(R.id.menu_category_header_tv);
        holder.mMenuItemName = (TextView) row.findViewById(R.id.menu_item_tv);
        holder.mMenuItemPrice = (TextView) row.findViewById(R.id.menu_item_price_tv);
        holder.mPlusBtn = (ImageView) row.findViewById(R.id.menu_item_plus_btn);
        holder.mPlusBtn.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.mMinusBtn = (ImageView) row.findViewById(R.id.menu_item_minus_btn);
        holder.mMinusBtn.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.mQuantityTv = (TextView) row.findViewById(R.id.menu_item_quantity_tv);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MenuItemBean mMenuItem = mRestaurantMenu.get(position);
        List<MenuAddonBean> _addonsCategory = null;
        MenuCategoryBean category = null;
        // Stays null when no category has the item's category id, which leaves addonsCategory null
        // too.
        for (MenuCategoryBean c : mMenuCategories) {
            if (c.getId() == mMenuItem.getRestaurantMenuCategoryId()) {
                category = c;
                break;
            }
        }

        if (category != null) {
            _addonsCategory = category.getMenuAddonBeans();
        }
        final List<MenuAddonBean> addonsCategory = _addonsCategory;
        final List<MenuAddonBean> addonsItem = mMenuItem.getAddons();

        // price level comes from the first price-level-one addon that has items
        int orderBy = -1;
        // Own addons win when the flag is set; if the flag is set but the item's list is empty,
        // category addons are not consulted and orderBy stays -1. Example: first price-level-one
        // addon's first item has orderBy 3, so getPrice(2) is used.
        if (mMenuItem.isHasOwnAddons() && addonsItem != null && !addonsItem.isEmpty()) {
            for (int i = 0; i < addonsItem.size(); i++) {
                MenuAddonBean addonBean = addonsItem.get(i);
                List<MenuAddonBean.MenuAddonItem> items = addonBean.getMenuAddonItems();
                if (addonBean.isPriceLevelOne() && items != null && !items.isEmpty()) {
                    orderBy = items.get(0).getOrderBy() - 1;
                    break;
                }
            }
        }
        else if (!mMenuItem.isHasOwnAddons() && addonsCategory != null && !addonsCategory.isEmpty()) {
            for (int i = 0; i < addonsCategory.size(); i++) {
                MenuAddonBean addonBean = addonsCategory.get(i);
                List<MenuAddonBean.MenuAddonItem> items = addonBean.getMenuAddonItems();
                if (addonBean.isPriceLevelOne() && items != null && !items.isEmpty()) {
                    orderBy = items.get(0).getOrderBy() - 1;
                    break;
                }
            }
        }

        // Title and description are joined by one space. Title "Soup" with description "Hot" gives
        // "Soup Hot": the black span covers 0–4 and the grey span covers 4–8, including the space.
        SpannableString titleDescr = new SpannableString(mMenuItem.getTitle() + " " + mMenuItem.getDescription());
        titleDescr.setSpan(mTextAppearenceBlack, 0, mMenuItem.getTitle().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleDescr.setSpan(mTextAppearenceGray, mMenuItem.getTitle().length(), titleDescr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.mMenuItemName.setText(titleDescr);
        holder.mMenuItemPrice.setText(currency + " " + Util.priceToString(mMenuItem.getPrice(orderBy)));

        // Setting GONE in the else branch matters because rows are recycled and would otherwise
        // keep a stale header.
        if (isCategoryIdChanged(position)) {
            holder.mMenuCategoryTitleTv.setVisibility(View.VISIBLE);
            holder.mMenuCategoryTitleTv.setText(getCategoryNameById(mMenuItem.getRestaurantMenuCategoryId()));
        } else {
            holder.mMenuCategoryTitleTv.setVisibility(View.GONE);
        }

        AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn, holder.mQuantityTv, mSelectDishesFragment.getOrderedIds(), null, true);

        holder.mPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDishesFragment.hideSearchKeyboard();

                AnalyticsHelper.getInstance(mContext).logEvent("Menu Screen", "Item", mMenuItem.getTitle());
                IWLogs.d(TAG + ".mPlus", String.valueOf(mMenuItem.getTitle()));

                // Resets the application-wide spinner selection and price-level flag before a
                // dialog may open, so a new selection starts empty.
                IWaiterApplication.getInstance().mSpinnerSelected = new ArrayList<>();
                IWaiterApplication.getInstance().setPriceLvlOneSpinnedShowed(false);
                // A dialog opens only if the relevant list has at least one addon with items;
                // otherwise the item is added directly with no addons.
                if (mMenuItem.isHasOwnAddons() && !isAddonsListEmpty(addonsItem)) {
                    mSelectDishesFragment.showAddonsSelectionDialog(CategoriesListAdapter.this, mMenuItem, holder, addonsItem, -1);
                }
                else if (!mMenuItem.isHasOwnAddons() && !isAddonsListEmpty(addonsCategory)) {
                    mSelectDishesFragment.showAddonsSelectionDialog(CategoriesListAdapter.this, mMenuItem, holder, addonsCategory, -1);
                } else {
                    // A missing category is only logged; the item is still added.
                    if (addonsCategory == null) {
                        IWLogs.e(TAG, "could not find category for item" + mMenuItem.toString());
                    }
                    addMenuItemToOrder(mMenuItem, holder, null);
                }
            }
        });

        holder.mMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixpanelHelper.getInstance(mContext).trackItemRemovedFromCartEvent(
                        getCategoryTitleById(mMenuItem.getRestaurantMenuCategoryId()),
                        mMenuItem.getTitle(),
                        Util.priceInCentsToString(Math.round(mMenuItem.getMenuItemPriceInCents())));

                AnalyticsHelper.getInstance(mContext).logEvent("Menu Screen", "Item", mMenuItem.getTitle());
                IWLogs.d(TAG + ".Minus", String.valueOf(mMenuItem.getTitle()));

                // The minus button is hidden first and then re-evaluated by showMinusAndQuantity
                // from the new quantity.
                mMenuItem.decreaseItemQuantity(null);
                holder.mMinusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn, holder.mQuantityTv, mSelectDishesFragment.getOrderedIds(), null, true);
                setBtnVisibility();
                mSelectDishesFragment.setSpecialOffer();
            }
        });
    }

    /**
     * Falls back to the id as text, so analytics always receive a label. getCategoryNameById
     * returns null in the same case.
     */
    private String getCategoryTitleById(long id) {
        for (MenuCategoryBean mMenuCategory : mMenuCategories) {
            if (mMenuCategory.getId() == id) {
                return mMenuCategory.getTitle();
            }
        }

        return Long.toString(id);
    }

    /**
     * Adds one unit with the given addons (null means none). With a row holder, the row is
     * refreshed and the plus button is hidden and shown again around the refresh. Without a
     * holder, as when selectDishes opens a dialog, the ordered-ids set is updated directly.
     */
    public void addMenuItemToOrder(MenuItemBean mMenuItem, ViewHolder holder, List<MenuAddonBean.MenuAddonItem> addons) {
        // adding item with selected addons in it
        mMenuItem.addItemWithAddon(1, addons);

        if (holder != null) {
            holder.mPlusBtn.setVisibility(View.INVISIBLE);
            AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn, holder.mQuantityTv, mSelectDishesFragment.getOrderedIds(), addons, true);
            holder.mPlusBtn.setVisibility(View.VISIBLE);
        } else if (mSelectDishesFragment.getOrderedIds() != null) {
            // The id is added while quantity is above zero and removed otherwise.
            if (mMenuItem.getQuantity() > 0) {
                mSelectDishesFragment.getOrderedIds().add(mMenuItem.getRestaurantMenuItemId());
            } else {
                mSelectDishesFragment.getOrderedIds().remove(mMenuItem.getRestaurantMenuItemId());
            }
        }

        mSelectDishesFragment.setSpecialOffer();

        // Reports the item's base price in cents, rounded, not a price level chosen through
        // addons.
        MixpanelHelper.getInstance(mContext).trackItemAddedToCartEvent(getCategoryTitleById(mMenuItem.getRestaurantMenuCategoryId()),
                mMenuItem.getTitle(),
                Util.priceInCentsToString(Math.round(mMenuItem.getMenuItemPriceInCents())));

        setBtnVisibility();
    }

    /**
     * The list counts as empty only when none of its addons has items. A null or empty list
     * counts as empty.
     */
    private boolean isAddonsListEmpty(List<MenuAddonBean> addons) {
        boolean isEmpty = true;
        if (addons != null && !addons.isEmpty()) {
            for (MenuAddonBean menuAddonBean : addons) {
                isEmpty = isEmpty && menuAddonBean.isRestaurantMenuAddonItemsEmpty();
            }
        }

        return isEmpty;
    }

    @Override
    public int getItemCount() {
        return mRestaurantMenu.size();
    }

    /**
     * Clears the promo code once no ordered ids remain, then shows the basket buttons only if some
     * item has quantity above zero.
     */
    private void setBtnVisibility() {
        if (mSelectDishesFragment.getOrderedIds().isEmpty()) {
            mSelectDishesFragment.clearPromocode();
        }
        mSelectDishesFragment.showShoppingBasketButton(!isItemsListEmpty());
        mSelectDishesFragment.showFullEmptyBasket(!isItemsListEmpty());
    }

    /**
     * Scans the items held by the categories, not mRestaurantMenu, so only items reachable from a
     * category count. Returns true when mMenuCategories is null.
     */
    public boolean isItemsListEmpty() {
        if (mMenuCategories != null) {
            for (MenuCategoryBean cat : mMenuCategories) {
                for (MenuItemBean item : cat.getMenuItems()) {
                    if (item.getQuantity()>0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds one unit of each item in list order until DemoUtils.SELECTED_DISHES_NUMBER reaches
     * numberOfDishes. Items with addons open the dialog with a null holder and are not counted
     * here. Unlike onBindViewHolder, an item's own addons are used whenever the list is non-empty,
     * regardless of isHasOwnAddons. Example: target 2, counter 0, items A (no addons), B (addons),
     * C (no addons): A counts 1, B opens a dialog, C counts 2.
     */
    public void selectDishes(int numberOfDishes) {
        MenuCategoryBean category = null;
        for(int i = 0; i < mRestaurantMenu.size(); i++) {
            // The target is checked before each item, so a counter already at or above it adds
            // nothing and only refreshes.
            if (DemoUtils.SELECTED_DISHES_NUMBER >= numberOfDishes){
                notifyDataSetChanged();
                return;
            }

            final MenuItemBean mMenuItem = mRestaurantMenu.get(i);

            category = null;
            for(MenuCategoryBean c : mMenuCategories) {
                if(c.getId() == mMenuItem.getRestaurantMenuCategoryId()) {
                    category = c;
                    break;
                }
            }
            final List<MenuAddonBean> addonsCategory = category != null ? category.getMenuAddonBeans() : null;
            final List<MenuAddonBean> addonsItem = mMenuItem.getAddons();

            if (addonsItem != null && !addonsItem.isEmpty()){
                mSelectDishesFragment.showAddonsSelectionDialog(this, mMenuItem, null, addonsItem, -1);
                continue;
            }
            else if (category != null && addonsCategory != null && !addonsCategory.isEmpty()) {
                mSelectDishesFragment.showAddonsSelectionDialog(this, mMenuItem, null, addonsCategory, -1);
                continue;
            }
            else {
                mRestaurantMenu.get(i).addItemWithAddon(1, null);
                DemoUtils.SELECTED_DISHES_NUMBER++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Fields are filled in onCreateViewHolder, not in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mMenuCategoryTitleTv;
        TextView mMenuItemName;
        TextView mMenuItemPrice;
        ImageView mPlusBtn;
        ImageView mMinusBtn;
        TextView mQuantityTv;

        ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Returns null when no category matches, and that null becomes the header text.
     */
    private String getCategoryNameById(long id) {
        String result = null;
        for (MenuCategoryBean menuCategory : mMenuCategories) {
            if (menuCategory.getId() == id) {
                result = menuCategory.getTitle();
                break;
            }
        }
        return result;
    }

    /**
     * Discount 15 gives "15% " followed by the localized discount string; an empty string comes
     * back when the discount is not positive or no category matches.
     */
    private String getCategoryDiscount(long id) {
        String result = "";
        for (MenuCategoryBean menuCategory : mMenuCategories) {
            if (menuCategory.getId() == id) {
                int discount = menuCategory.getDiscount();
                if (discount > 0){
                    result = String.format(Locale.getDefault(), "%d%%", discount) + " "
                            + mSelectDishesFragment.getString(R.string.my_orders_discount);
                }
                break;
            }
        }
        return result;
    }

    private boolean isCategoryIdChanged(int position) {
        // Position 0 always starts a new category; every other row compares its category id with
        // the row above.
        return (position <= 0) || (mRestaurantMenu.get(position).getRestaurantMenuCategoryId()
                != mRestaurantMenu.get(position-1).getRestaurantMenuCategoryId());
    }

    /**
     * Copies into the existing list instead of replacing the reference, so the list given to the
     * constructor sees the new items. A null argument is ignored; a null current list still
     * triggers a refresh but nothing is copied.
     */
    public void swapData(ArrayList<MenuItemBean> menuItems) {
        if (menuItems != null) {
            if (mRestaurantMenu != null) {
                mRestaurantMenu.clear();
                mRestaurantMenu.addAll(menuItems);
            }
            notifyDataSetChanged();
        }
    }
}
