/*
 * Shows the dishes of the first favourites category in a RecyclerView and lets the user order each
 * one with plus and minus buttons. At construction every favourite dish is matched against the
 * restaurant menu: its category and item are looked up, addon prices are set from the item's price
 * levels, and the favourite's stored addons are swapped for the menu's own addon objects. Binding
 * a row looks up the menu item again, shows its price and the quantity ordered for the favourite's
 * addon set, and wires buttons that change that quantity on the menu item. After each bind or
 * click, checkOrderedItems scans mMenu and tells the listener whether anything is ordered; item
 * lookup, by contrast, uses the application's restaurant menu.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MyFavouritesListAdapter extends RecyclerView.Adapter<MyFavouritesListAdapter.ViewHolder> {

    private static final String TAG = "MyFavouritesListAdapter";
    private Context mContext;
    private int mResource;
    /**
     * Replaced by the list passed to the constructor; only the items of its first category are
     * shown or counted.
     */
    private ArrayList<MenuCategoryBean> mFavDishes = new ArrayList<MenuCategoryBean>();
    /**
     * Handed to AdapterTools.showMinusAndQuantity on every bind and click; this class never reads
     * it itself.
     */
    private HashSet<Long> mOrderedIds = new HashSet<>();
    private OnDishOrderedListener listener;
    /**
     * Used for category lookup and for the ordered check, not for item lookup.
     */
    private final ArrayList<MenuCategoryBean> mMenu;

    /**
     * The context must be an Activity, since it is cast to one when inflating rows and when
     * reaching the application. The favourite beans are rewritten here, before any row is bound.
     */
    public MyFavouritesListAdapter(Context context, int resource, ArrayList<MenuCategoryBean> favourites, ArrayList<MenuCategoryBean> menu) {
        this.mContext = context;
        this.mResource = resource;
        this.mFavDishes = favourites;
        this.mMenu = menu;
        fixFavouritesAddons();
    }

    private MenuCategoryBean getOriginCategory(MenuItemBean favItemBean) {
        MenuCategoryBean bean;
        // Builds a bean that holds only the category id and relies on MenuCategoryBean equality to
        // find it; when no category matches, null is returned after logging.
        int originIdx = mMenu.indexOf(new MenuCategoryBean(favItemBean.getRestaurantMenuCategoryId()));
        if(originIdx<0){
            IWLogs.e(TAG, "Could not find category with id: " + favItemBean.getRestaurantMenuCategoryId());
            bean = null;
        }else{
            bean = mMenu.get(originIdx);
        }
        return bean;
    }

    private void fixFavouritesAddons(){
        // A dish whose category or menu item cannot be found is skipped and keeps its old addons
        // and ordered state.
        for(MenuCategoryBean categoryBean : mFavDishes){
            for(MenuItemBean itemBean : categoryBean.getMenuItems()){
                //получаем исходную категорию
                MenuCategoryBean originCategory = getOriginCategory(itemBean);
                if(originCategory == null){
                    continue;
                }
                //получаем исходный итем из меню ресторана
                MenuItemBean originItem= getOriginItem(itemBean);
                if(originItem == null){
                    IWLogs.e(TAG, "Could not find origin item: " + itemBean.toString());
                    continue;
                }

                //pick right prices
                updatePriceByMenuItem(getMenuAddonBeans(originItem, originCategory), originItem);

                List<MenuAddonBean.MenuAddonItem> originAddonsFromCategory = originCategory.getAllAddonItems();
                List<MenuAddonBean.MenuAddonItem> originAddonsFromItem = originItem.getAllAddonItems();
                // Category addons come first and item addons after; an id found in both lists is
                // taken from the category.
                List<MenuAddonBean.MenuAddonItem> allOriginAddonsForItem = new ArrayList<>();
                allOriginAddonsForItem.addAll(originAddonsFromCategory);
                allOriginAddonsForItem.addAll(originAddonsFromItem);
                //получаем адонсы из фейворитного блюда
                List<MenuAddonBean.MenuAddonItem> addonsIds = itemBean.getFirstAddons();
                List<MenuAddonBean.MenuAddonItem> newAddons = new ArrayList<>();
                //для каждого айди в адонсах берём исходный объект адонса (фейковый объект адонса нельзя использовать!)
                for(MenuAddonBean.MenuAddonItem addonID : addonsIds){
                    boolean itemFound = false;
                    // When the menu offers no addons for this dish, every stored addon id is
                    // dropped without a log.
                    if(!allOriginAddonsForItem.isEmpty()){
                        for(int i = 0; i < allOriginAddonsForItem.size(); i++){
                            if(addonID.getRestaurantMenuAddonItemId().equals(allOriginAddonsForItem.get(i).getRestaurantMenuAddonItemId())){
                                newAddons.add(allOriginAddonsForItem.get(i));
                                itemFound = true;
                                break;
                            }
                        }

                        if(!itemFound) IWLogs.e(TAG, "Could not find addon with id: " + addonID.getRestaurantMenuAddonItemId());
                    }
                }
                //здесь добавлять новые адонсы в адонсы
                itemBean.clearOrdered();
                itemBean.addItemWithAddon(1, newAddons);
            }
        }
    }

    private MenuItemBean getOriginItem(MenuItemBean orderItem) {
        MenuItemBean bean = null;
        // Linear search across every category; the labelled break stops at the first item with an
        // equal id, and null is returned when none matches.
        outerloop:
        for (MenuCategoryBean cat : getRestaurantMenu()) {
            for (MenuItemBean item : cat.getMenuItems()) {
                if (orderItem.getRestaurantMenuItemId() == item.getRestaurantMenuItemId()) {
                    bean = item;
                    break outerloop;
                }
            }
        }
        return bean;
    }

    private ArrayList<MenuCategoryBean> getRestaurantMenu() {
        // Throws ClassCastException unless the context is an Activity whose application is an
        // IWaiterApplication.
        return ((IWaiterApplication) ((Activity) mContext).getApplication()).getRestaurantMenu();
    }

    /**
     * For price-level addon groups, each addon's orderBy is 1-based, so orderBy 2 gives price
     * position 1: the item is marked as price-level and the addon gets the item's getPrice(1).
     * Addons in other groups get position -1. A null list does nothing.
     */
    private void updatePriceByMenuItem(List<MenuAddonBean> addons, MenuItemBean mMenuItem) {
        if(addons != null) {
            for (MenuAddonBean bean : addons) {
                List<MenuAddonBean.MenuAddonItem> list = bean.getMenuAddonItems();
                for(int i=0; i < list.size(); i++){
                    if(bean.isPriceLevelOne()){
                        MenuAddonBean.MenuAddonItem addonItem = list.get(i);
                        int pricePosition = addonItem.getOrderBy().intValue()-1;// minus 1
                        mMenuItem.setPriceLvl(true);
                        list.get(i).setPrice((float) mMenuItem.getPrice(pricePosition));
                        list.get(i).setPricePosition(pricePosition);
                    }else{
                        list.get(i).setPricePosition(-1);
                    }
                }
            }
        }
    }

    /**
     * The favourite supplies the addon set that identifies the ordered entry, while quantities are
     * changed on the menu item, which the quantity text also reads.
     */
    private void addPlusMinusBtnClickListeners(final MenuItemBean favMenuItem, final MenuItemBean originItem, final ImageView plusBtn, final ImageView minusBtn, final TextView quantityTv) {


        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d(TAG + ".Plus", String.valueOf(favMenuItem.getTitle()));
                originItem.addItemWithAddon(1, favMenuItem.getFirstAddons());
                // The plus button is hidden during the refresh and shown again right after, so it
                // stays visible once the click finishes.
                plusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(originItem, minusBtn, quantityTv, mOrderedIds, favMenuItem.getFirstAddons(), false);
                plusBtn.setVisibility(View.VISIBLE);
                // Rebinds every row so their quantity texts refresh; each rebind also calls
                // checkOrderedItems.
                notifyDataSetChanged();

                checkOrderedItems();
            }
        });

        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d(TAG + ".Minus", String.valueOf(favMenuItem.getTitle()));
                originItem.decreaseItemQuantity(favMenuItem.getFirstAddons());
                // The minus button is made invisible before being handed to
                // AdapterTools.showMinusAndQuantity along with the new quantity.
                minusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(originItem, minusBtn, quantityTv, mOrderedIds, favMenuItem.getFirstAddons(), false);
                notifyDataSetChanged();

                checkOrderedItems();

            }
        });


    }

    public void checkOrderedItems() {
        boolean isEmpty = true;

        // Any item in mMenu with quantity above zero counts, not just favourites; the break leaves
        // only the inner loop. An empty menu reports nothing ordered.
        for (MenuCategoryBean cat : mMenu) {
            for (MenuItemBean item : cat.getMenuItems()) {
                if (item.getQuantity() > 0) {
                    isEmpty = false;
                    break;
                }
            }
        }

        // Without a listener the scan result is discarded.
        if (listener != null) {
            if (!isEmpty) {
                listener.onIfAtLeastOneDishOrdered(mFavDishes);
            } else {
                listener.onNothingOrdered();
            }
        }
    }

    public void setListener(OnDishOrderedListener listener) {
        this.listener = listener;
        //на всякий случай проверяем уже выбранные элементы заказа
        checkOrderedItems();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View row = inflater.inflate(mResource, parent, false);

        ViewHolder holder = new ViewHolder(row);
        holder.itemQuantity = (TextView) row.findViewById(R.id.menu_item_quantity_tv);
        holder.itemDesc = (TextView) row.findViewById(R.id.menu_item_tv);
        holder.itemPrice = (TextView) row.findViewById(R.id.menu_item_price_tv);
        holder.itemPlus = (ImageView) row.findViewById(R.id.menu_item_plus_btn);
        holder.itemMinus = (ImageView) row.findViewById(R.id.menu_item_minus_btn);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Typeface mDaxCompactMedium = IWaiterFonts.get(mContext).getDaxCompactMedium();
        // Positions index the items of the first favourites category, matching getItemCount.
        final MenuItemBean item = mFavDishes.get(0).getMenuItems().get(position);
        final StringBuilder addonsStr = new StringBuilder("");
        // One price line per row entry: the item price, then, for each addon, a new line with the
        // currency and getPrice(-1); an item with two addons shows three lines.
        StringBuilder priceStr = new StringBuilder(IWaiterApplication.getInstance().getRestaurantBean().getCurrency() + " " + Util.priceToString(getOriginItemPrice(item)));
        for (MenuAddonBean.MenuAddonItem addon : item.getFirstAddons()) {
            addonsStr.append("<br>+ ").append(addon.getTitle());
            priceStr.append("\n").append(IWaiterApplication.getInstance().getRestaurantBean().getCurrency())
                    .append(" ").append(addon.getPrice(-1));
        }
        holder.itemMinus.setVisibility(View.VISIBLE);

        holder.itemQuantity.setTypeface(mDaxCompactMedium);
        holder.itemPrice.setText(priceStr.toString());
        holder.itemDesc.setTypeface(mDaxCompactMedium);
        holder.itemPrice.setTypeface(mDaxCompactMedium);

        holder.itemPlus.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.itemMinus.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));

        // Title in black, description in grey, then each addon on its own line after "<br>+ ", all
        // in bold.
        holder.itemDesc.setText(Html.fromHtml("<b><font color=#000000>" + item.getTitle() + "</font> <font color=#9A9A9A>"
                + item.getDescription() + "</font><font color=#000000>" +
                addonsStr.toString() + "</font></b>"));

        MenuItemBean originItem = getOriginItem(item);
        if (originItem != null) {
            // Shows how many of the menu item are ordered with exactly this addon set, as in "2x".
            holder.itemQuantity.setText(String.valueOf(originItem.getQuantityForOrderedAddons(item.getFirstAddons())) + "x");
            addPlusMinusBtnClickListeners(item, originItem, holder.itemPlus, holder.itemMinus, holder.itemQuantity);
            AdapterTools.showMinusAndQuantity(originItem, holder.itemMinus, holder.itemQuantity, mOrderedIds, item.getFirstAddons(), false);

            checkOrderedItems();
        } else {
            // Only the quantity text is cleared when the menu item is missing.
            holder.itemQuantity.setText("");
            IWLogs.e(TAG, "Could not find origin item for favorite's item: " + item.getRestaurantMenuItemId());
        }
    }

    /**
     * Recomputes price levels on every call. If the item is price-level and the favourite has
     * addons, the first addon's orderBy picks the price: orderBy 3 reads getPrice(2). Otherwise
     * getPrice(-1) is used, and 0 is returned when the menu item is missing.
     */
    private double getOriginItemPrice(MenuItemBean item) {
        MenuItemBean originItem = getOriginItem(item);
        MenuCategoryBean originCategory = getOriginCategory(item);
        updatePriceByMenuItem(getMenuAddonBeans(originItem, originCategory), originItem);
        int orderBy = -1;
        if(originItem != null && originItem.isPriceLvl() && item.getFirstAddons().size() > 0) {
            orderBy = item.getFirstAddons().get(0).getOrderBy().intValue() - 1;
        }
        return originItem != null ? originItem.getPrice(orderBy) : 0;
    }

    @Nullable
    private List<MenuAddonBean> getMenuAddonBeans(MenuItemBean originItem, MenuCategoryBean originCategory) {
        List<MenuAddonBean> addonBeen = null;
        if (originItem != null) {
            if(!originItem.getAddons().isEmpty()){
                addonBeen = originItem.getAddons();
            }else if(originCategory!=null) {
                addonBeen = originCategory.getMenuAddonBeans();
            }
        }
        return addonBeen;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when there is no favourites category at all.
        return mFavDishes.size() > 0 ? mFavDishes.get(0).getMenuItems().size() : 0;
    }

    /**
     * Receives the whole favourites list when at least one menu item is ordered, and a call with
     * no arguments when none is.
     */
    public interface OnDishOrderedListener {
        void onIfAtLeastOneDishOrdered(ArrayList<MenuCategoryBean> array);

        void onNothingOrdered();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView itemQuantity, itemDesc, itemPrice;
        private ImageView itemPlus, itemMinus;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
