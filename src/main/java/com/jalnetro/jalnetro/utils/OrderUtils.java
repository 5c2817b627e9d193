/*
 * Converts an Order model into the OrderBean form. It first copies the order, delivery, promotion
 * and payment fields one by one. It then rebuilds the category, item and addon tree as
 * MenuCategoryBean, MenuItemBean and addon item lists. getOldOrderModel is static and builds fresh
 * beans on each call.
 */
package com.jalnetro.jalnetro.utils;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.global.AppUtils;
import com.jalnetro.jalnetro.models.Addon;
import com.jalnetro.jalnetro.models.Category;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderUtils {

    @SuppressWarnings("unused")
    private static final String TAG = AppUtils.class.getSimpleName();

    public static OrderBean getOldOrderModel(Order iw3model) {
        OrderBean oldModel = new OrderBean();
        // One MenuAddonBean serves only as a factory for every addon item created below; it is
        // never attached to the result.
        MenuAddonBean addonModel = new MenuAddonBean();

        oldModel.setOrderId(iw3model.getOrderId());

        oldModel.setCreationDate(iw3model.getCreationDate());
        oldModel.setPickupTime(iw3model.getPickupTime());

        // Delivery, takeaway and cancel flags are copied straight across; setter names differ from
        // getter names, so match them by the getter.
        oldModel.setIsDelivery(iw3model.getIsDelivery());
        oldModel.setIsTakeAway(iw3model.getIsTakeaway());
        oldModel.setCancel(iw3model.getIsCanceled());
        oldModel.setOrderDelay(iw3model.getDelay());

        // The order's customization text and its boolean flag come from two different getters,
        // getCustomizeOrder and isCustomizeOrder.
        oldModel.setCustomizeMassage(iw3model.getCustomizeOrder());
        oldModel.setCustomizeOrder(iw3model.isCustomizeOrder());
        oldModel.setRestaurantId(iw3model.getRestaurantId());

        oldModel.setDeliveryAmount(iw3model.getDeliveryAmount());
        oldModel.setRefund(iw3model.getRefund());

        oldModel.setPromoCode(iw3model.getPromoCode());
        oldModel.setPromoCodeDiscountPercent(iw3model.getPromoCodeDiscountPercent());
        oldModel.setSpecialOfferTypeId(iw3model.getSpecialOfferTypeId());
        oldModel.setSpecialofferDiscountPercent(iw3model.getSpecialOfferDiscountPercent());
        oldModel.setSpecialOfferDiscountAmount(iw3model.getSpecialOfferDiscountAmount());
        oldModel.setPaymentFee(iw3model.getPaymentFee());
        oldModel.setPaymentSubType(iw3model.getPaymentSubType());

        // The bean's order total is taken from the model's total amount.
        oldModel.setOrderTotal(iw3model.getTotalAmount());

        oldModel.setPaymentType(iw3model.getPaymentType());

        ArrayList<MenuCategoryBean> categories = new ArrayList<>();
        MenuCategoryBean category;
        for (Category cat : iw3model.getCategories()) {
            category = new MenuCategoryBean();
            ArrayList<MenuItemBean> menuItems = new ArrayList<>();

            // The category id is narrowed with intValue for the bean.
            category.setId(cat.getId().intValue());
            category.setTitle(cat.getTitle());
            for (Item item : cat.getItems()) {
                MenuItemBean menuItem = new MenuItemBean();
                menuItem.setRestaurantMenuItemId(item.getId());
                menuItem.setTitle(item.getTitle());
                // Item price is cast to float, so values needing more precision are rounded.
                menuItem.setPrice((float) item.getPrice());

                List<MenuAddonBean.MenuAddonItem> addonItems = new ArrayList<>();
                // An item with a null addon list still gets an empty list, so addItemWithAddon
                // always receives a non-null list.
                if (item.getAddons() != null) {
                    for (Addon addon : item.getAddons()) {
                        MenuAddonBean.MenuAddonItem addonItem = addonModel
                                .newItemInstance(addon.getId(),
                                        addon.getTitle(), addon.getPrice());

                        addonItems.add(addonItem);
                    }
                }

                // The item quantity and its addons are recorded together through addItemWithAddon
                // rather than as separate fields.
                menuItem.addItemWithAddon(item.getQty(), addonItems);
                menuItems.add(menuItem);
            }
            category.setMenuItems(menuItems);
            categories.add(category);
        }

        oldModel.setCategories(categories);
        return oldModel;
    }

}
