/*
 * Holds a menu category with its items, add-on groups, order and discount. Identity and hashing
 * rest only on the category id, and sorting rests on orderBy. Add-on groups read through
 * getMenuAddonBeans lose null entries in place, while getAllAddonItems flattens the items of every
 * group into copies.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuCategoryBean implements Comparable {
    private long restaurantMenuCategoryId;
    private String title;
    private int orderBy;
    private long restaurantId;
    /**
     * Not initialised, so getMenuItems returns null until setMenuItems is called.
     */
    private ArrayList<MenuItemBean> restaurantMenuItems;
    private List<MenuAddonBean> restaurantMenuAddons = new ArrayList<>();
    private int discount;

    public MenuCategoryBean() {

    }

    public MenuCategoryBean(long restaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = restaurantMenuCategoryId;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
    public long getId() {
        return restaurantMenuCategoryId;
    }

    public void setId(long mId) {
        this.restaurantMenuCategoryId = mId;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int mOrderBy) {
        this.orderBy = mOrderBy;
    }

    public ArrayList<MenuItemBean> getMenuItems() {
        return restaurantMenuItems;
    }

    public void setMenuItems(ArrayList<MenuItemBean> mMenuItem) {
        this.restaurantMenuItems = mMenuItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(long mRestaurantId) {
        this.restaurantId = mRestaurantId;
    }

    /**
     * Two categories are equal when their ids match; title, items and add-ons are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuCategoryBean that = (MenuCategoryBean) o;

        return restaurantMenuCategoryId == that.restaurantMenuCategoryId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so equal ids hash
        // alike.
        return (int) (restaurantMenuCategoryId ^ (restaurantMenuCategoryId >>> 32));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MenuCategoryBean{");
        sb.append("restaurantMenuCategoryId=").append(restaurantMenuCategoryId);
        sb.append(", title='").append(title).append('\'');
        sb.append(", orderBy=").append(orderBy);
        sb.append(", restaurantId=").append(restaurantId);
        sb.append(", restaurantMenuItems=").append(restaurantMenuItems);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(Object another) {
        // Negative when this category's orderBy is smaller; a null argument throws
        // NullPointerException and any other type throws ClassCastException.
        return orderBy - ((MenuCategoryBean) another).getOrderBy();
    }

    /**
     * The returned list is the live one with null entries removed in place, so any change to it
     * affects this category. A null list is returned as it is.
     */
    public List<MenuAddonBean> getMenuAddonBeans() {
        if (restaurantMenuAddons != null) {
            removeBadAddons();
        }
        return restaurantMenuAddons;
    }

    /**
     * Uses the iterator's remove so deleting while looping does not throw
     * ConcurrentModificationException; an unmodifiable list holding a null throws
     * UnsupportedOperationException here.
     */
    private void removeBadAddons() {
        Iterator<MenuAddonBean> it = restaurantMenuAddons.iterator();
        while (it.hasNext()){
            MenuAddonBean addon = it.next();
            if(addon==null){
                it.remove();
            }
        }
    }

    /**
     * Stores the reference as given, so later changes to the caller's list show here; null is
     * accepted.
     */
    public void setMenuAddonBeans(List<MenuAddonBean> menuAddonBeans) {
        restaurantMenuAddons = menuAddonBeans;
    }

    /**
     * Returns copies of every item of every group in list order, each bound to its own group; a
     * null or empty list gives an empty result. Null entries are not removed first, so a null
     * group throws NullPointerException.
     */
    public List<MenuAddonBean.MenuAddonItem> getAllAddonItems() {
        List<MenuAddonBean.MenuAddonItem> items=new ArrayList<>();
        if(restaurantMenuAddons!=null){
            for(MenuAddonBean addon: restaurantMenuAddons){
                items.addAll(addon.getCopyOfMenuAddonItems());
            }
        }
        return items;
    }
}
