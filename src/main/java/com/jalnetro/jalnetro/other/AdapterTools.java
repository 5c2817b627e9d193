package com.jalnetro.jalnetro.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;

import java.util.HashSet;
import java.util.List;

/**
 * Row helpers shared by the menu, cart and favourites lists.
 */
public class AdapterTools {

    /**
     * Shows a row's quantity, for example "2x", and its minus button while the quantity is above
     * zero, and hides both at zero. With totalQuantity the row counts the item with all its add-on
     * sets (menu rows); otherwise only the given add-on set (cart and favourites rows). The item's
     * id is kept in orderedIds while any unit of it is ordered.
     */
    public static void showMinusAndQuantity(MenuItemBean item, ImageView minusBtn, TextView quantityTv, HashSet<Long> orderedIds, List<MenuAddonBean.MenuAddonItem> addons, boolean totalQuantity) {
        int quantity = totalQuantity ? item.getQuantity() : item.getQuantityForOrderedAddons(addons);
        // INVISIBLE rather than GONE keeps the space, so the row does not shift as the quantity
        // changes.
        int visibility = quantity > 0 ? View.VISIBLE : View.INVISIBLE;
        quantityTv.setText(String.valueOf(quantity) + "x");
        quantityTv.setVisibility(visibility);
        minusBtn.setVisibility(visibility);

        // Always the total, even on a cart row: a row showing 0 for one add-on set keeps the id
        // when another set has 2.
        if (item.getQuantity() > 0) {
            orderedIds.add(item.getRestaurantMenuItemId());
        } else {
            orderedIds.remove(item.getRestaurantMenuItemId());
        }
    }
}
