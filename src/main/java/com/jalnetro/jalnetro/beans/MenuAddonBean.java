/*
 * Models a group of menu add-ons, with its flags and ordering, and the items a customer can pick
 * from it. Each MenuAddonItem is an inner instance tied to the group that created it, and it reads
 * that group's list and flags. getDeltaPrice treats the group's first item as the default choice.
 * The price-level lookup falls back to the base price only when the group's isPriceLevelOne flag
 * is set. The copy constructor and getCopyOfMenuAddonItems build new item objects bound to the
 * copying group, so editing a copy leaves the source items untouched. Items compare equal by id
 * alone, which lets copies match originals in lists and hash keys.
 */
package com.jalnetro.jalnetro.beans;

import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuAddonBean implements Comparable {
    private Integer restaurantMenuCategoryAddonId;
    private String title;
    private Integer orderBy;
    private Integer restaurantMenuCategoryId;
    private boolean isSelectOne;
    /**
     * Starts as an empty list; getDeltaPrice still checks for null before reading its first
     * element.
     */
    private List<MenuAddonItem> restaurantMenuAddonItems = new ArrayList<>();
    /**
     * Boxed, so it may be null; compareTo and the item price lookup unbox it and then throw
     * NullPointerException.
     */
    private Boolean isPriceLevelOne;

    public MenuAddonBean() {
    }

    /**
     * Deep copy: scalar fields are copied, and every item is rebuilt with the item copy
     * constructor inside this new group, so the new items read this group's list and flags rather
     * than the source's.
     */
    public MenuAddonBean(MenuAddonBean addon) {
        this.restaurantMenuCategoryAddonId = addon.restaurantMenuCategoryAddonId;
        this.title = addon.title;
        this.orderBy = addon.orderBy;
        this.restaurantMenuCategoryId = addon.restaurantMenuCategoryId;
        this.isSelectOne = addon.isSelectOne;
        this.isPriceLevelOne = addon.isPriceLevelOne;
        for (MenuAddonItem item : addon.restaurantMenuAddonItems) {
            // Because this runs inside the new group's constructor, the inner-class creation binds
            // each copy to the group being built.
            this.restaurantMenuAddonItems.add(new MenuAddonItem(item));
        }
    }

    public Integer getRestaurantMenuCategoryAddonId() {
        return restaurantMenuCategoryAddonId;
    }

    public void setRestaurantMenuCategoryAddonId(Integer restaurantMenuCategoryAddonId) {
        this.restaurantMenuCategoryAddonId = restaurantMenuCategoryAddonId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getRestaurantMenuCategoryId() {
        return restaurantMenuCategoryId;
    }

    public void setRestaurantMenuCategoryId(Integer restaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = restaurantMenuCategoryId;
    }

    /**
     * When true, getDeltaPrice treats the group as a single choice whose first item is the
     * included default.
     */
    public boolean getIsSelectOne() {
        return isSelectOne;
    }

    /**
     * Returns the live list, so changes made through it alter this group.
     */
    public List<MenuAddonItem> getMenuAddonItems() {
        return restaurantMenuAddonItems;
    }


    /**
     * The created item belongs to this group, so its price lookups and getDeltaPrice read this
     * group's flags and items; it is not added to the list.
     */
    public MenuAddonItem newItemInstance(int orderMenuItemAddonId, String title, float price) {
        return new MenuAddonItem(orderMenuItemAddonId, title, price);
    }

    /**
     * Builds an item with an empty title and zero price; since item equality uses only the id, the
     * result matches any item with the same id in equals, List lookups and hash keys.
     */
    public MenuAddonItem newItemInstance(int addonID) {
        return new MenuAddonItem(addonID, "", 0);
    }

    /**
     * Each element is a fresh item made by the copy constructor and bound to this group, and the
     * returned list is independent of the group's own list; an empty group gives an empty list.
     */
    public Collection<? extends MenuAddonBean.MenuAddonItem> getCopyOfMenuAddonItems() {
        ArrayList<MenuAddonItem> itemsCopy = new ArrayList<>();
        for (MenuAddonItem item : restaurantMenuAddonItems) {
            itemsCopy.add(new MenuAddonItem(item));
        }
        return itemsCopy;
    }

    public boolean isRestaurantMenuAddonItemsEmpty() {
        return restaurantMenuAddonItems.isEmpty();
    }

    /**
     * Groups with isPriceLevelOne set sort before the others. Order by orderBy applies when both
     * sides have the flag or neither has. A null argument gives -1. Both Boolean and orderBy are
     * unboxed here, so a null value in either throws NullPointerException.
     */
    @Override
    public int compareTo(Object another) {
        // Casting null yields null, so the null branch below still works; an argument of any other
        // type throws ClassCastException.
        MenuAddonBean addon = (MenuAddonBean) another;
        // Stays -1 when the argument is null, or when only this group has the flag.
        int result = -1;
        if (addon != null) {
            if (addon.isPriceLevelOne) {
                // Example: both flagged with orderBy 2 and 5 gives -3; only the argument flagged
                // gives 1, so this group sorts after it.
                result = isPriceLevelOne ? orderBy - addon.orderBy : 1;
            } else if (!isPriceLevelOne) {
                result = orderBy - addon.orderBy;
            }
        }
        return result;
    }

    public Boolean isPriceLevelOne() {
        return isPriceLevelOne;
    }

    /**
     * Inner class, so every item carries a reference to its enclosing group and reads that group's
     * isSelectOne, isPriceLevelOne and item list.
     */
    public class MenuAddonItem implements Comparable {
        private Integer restaurantMenuAddonItemId;
        private String title;
        private float price;
        private float priceLevel1;
        private float priceLevel2;
        private float priceLevel3;
        private float priceLevel4;
        private float priceLevel5;
        /**
         * -1 means no price level was chosen; MenuItemBean branches on this value when pricing a
         * single-choice add-on.
         */
        private int mPricePosition = -1;
        private Integer orderBy;
        private Integer restaurantMenuCategoryAddonId;
        /**
         * Transient, so Java serialization and Gson with default settings leave it out; the copy
         * constructor still carries it over.
         */
        private transient boolean isChoosed = false;

        public MenuAddonItem() {
        }

        public MenuAddonItem(int orderMenuItemAddonId, String title, float price) {
            this.restaurantMenuAddonItemId = orderMenuItemAddonId;
            this.title = title;
            this.price = price;
        }

        /**
         * Copies every field, including the transient choice flag; the copy belongs to the group
         * whose code runs the constructor, which for copy() is this item's own group.
         */
        public MenuAddonItem(MenuAddonItem item) {
            this.restaurantMenuAddonItemId = item.restaurantMenuAddonItemId;
            this.title = item.title;
            this.price = item.price;
            this.priceLevel1 = item.priceLevel1;
            this.priceLevel2 = item.priceLevel2;
            this.priceLevel3 = item.priceLevel3;
            this.priceLevel4 = item.priceLevel4;
            this.priceLevel5 = item.priceLevel5;
            this.mPricePosition = item.mPricePosition;
            this.orderBy = item.orderBy;
            this.isChoosed = item.isChoosed;
            this.restaurantMenuCategoryAddonId = item.restaurantMenuCategoryAddonId;
        }

        public boolean isSelectOne() {
            return getIsSelectOne();
        }

        /**
         * Returns the extra cost this item adds when chosen. Example: in a single-choice group
         * with items of id 1 (price 0) and id 2 (price 1.5), item 2 gives 1.5 and item 1 gives 0.
         * With the flag off, or with an empty group, every item gives 0.
         */
        public float getDeltaPrice() {
            float deltaPrice = 0;
            if (isSelectOne()) {
                MenuAddonItem zeroItem = null;
                if (restaurantMenuAddonItems != null && !restaurantMenuAddonItems.isEmpty()) {
                    zeroItem = restaurantMenuAddonItems.get(0);
                }
                // Default is found by item id, so a copy made with getCopyOfMenuAddonItems or
                // copy() still counts as the default.
                if (zeroItem != null && !zeroItem.equals(this)) {
                    deltaPrice = price;
                }
            }
            return deltaPrice;
        }

        /**
         * Positions 0 to 4 read priceLevel1 to priceLevel5; any other value, such as -1, reads the
         * base price.
         */
        public float getPrice(int pricePosition) {
            return getPriceByPosition(pricePosition);
        }


        public void setPrice(float price) {
            setPrice(price, -1);
        }

        /**
         * Mirrors getPrice: 0 to 4 write the matching level, and every other position, including
         * the -1 used by setPrice(float), writes the base price; for example setPrice(2f, 7)
         * changes only the base price.
         */
        public void setPrice(float price, int position) {
            if (position == 0) {
                priceLevel1 = price;
            } else if (position == 1) {
                priceLevel2 = price;
            } else if (position == 2) {
                priceLevel3 = price;
            } else if (position == 3) {
                priceLevel4 = price;
            } else if (position == 4) {
                priceLevel5 = price;
            } else {
                this.price = price;
            }
        }

        public void setPricePosition(int pricePosition) {
            this.mPricePosition = pricePosition;
        }

        public int getPricePosition() {
            return mPricePosition;
        }

        private float getPriceByPosition(int position) {
            return position == 0 ? getPriceByPriceLevel(priceLevel1) :
                    position == 1 ? getPriceByPriceLevel(priceLevel2) :
                            position == 2 ? getPriceByPriceLevel(priceLevel3) :
                                    position == 3 ? getPriceByPriceLevel(priceLevel4) :
                                            position == 4 ? getPriceByPriceLevel(priceLevel5) :
                                                    price;
        }

        /**
         * Unboxes the group's flag. Example: with price 3 and priceLevel2 0, getPrice(1) returns 3
         * when the flag is true and 0 when it is false; a nonzero level is returned unchanged
         * either way.
         */
        private float getPriceByPriceLevel(float priceLevel) {
            return (isPriceLevelOne && priceLevel == 0) ? price : priceLevel;
        }

        /**
         * Equality uses only the item id, so two items with null ids are equal; the getClass check
         * rejects subclasses, and hashCode follows the same id.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MenuAddonItem that = (MenuAddonItem) o;
            return restaurantMenuAddonItemId != null ? restaurantMenuAddonItemId.equals(that.restaurantMenuAddonItemId) : that.restaurantMenuAddonItemId == null;
        }

        @Override
        public String toString() {
            return "MenuAddonItem{" +
                    "restaurantMenuAddonItemId=" + restaurantMenuAddonItemId +
                    ", title='" + title + '\'' +
                    ", price=" + price +
                    ", priceLevel1=" + priceLevel1 +
                    ", priceLevel2=" + priceLevel2 +
                    ", priceLevel3=" + priceLevel3 +
                    ", priceLevel4=" + priceLevel4 +
                    ", priceLevel5=" + priceLevel5 +
                    ", mPricePosition=" + mPricePosition +
                    ", orderBy=" + orderBy +
                    ", restaurantMenuCategoryAddonId=" + restaurantMenuCategoryAddonId +
                    ", isChoosed=" + isChoosed +
                    '}';
        }

        @Override
        public int hashCode() {
            return restaurantMenuAddonItemId != null ? restaurantMenuAddonItemId.hashCode() : 0;
        }

        public Integer getRestaurantMenuAddonItemId() {
            return restaurantMenuAddonItemId;
        }

        public void setRestaurantMenuAddonItemId(Integer restaurantMenuAddonItemId) {
            this.restaurantMenuAddonItemId = restaurantMenuAddonItemId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getOrderBy() {
            return orderBy;
        }

        public void setOrderBy(Integer orderBy) {
            this.orderBy = orderBy;
        }

        public Integer getRestaurantMenuCategoryAddonId() {
            return restaurantMenuCategoryAddonId;
        }

        public void setRestaurantMenuCategoryAddonId(Integer restaurantMenuCategoryAddonId) {
            this.restaurantMenuCategoryAddonId = restaurantMenuCategoryAddonId;
        }

        public boolean isChoosed() {
            return isChoosed;
        }

        public void setChoosed(boolean choosed) {
            isChoosed = choosed;
        }

        /**
         * The new item shares this item's group, because the inner-class creation here uses the
         * same enclosing instance.
         */
        public MenuAddonItem copy() {

            return new MenuAddonItem(this);
        }

        /**
         * Writes only the id and the base price formatted by Util.priceToString; title, level
         * prices and position are left out, and any JSONException from put propagates.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", restaurantMenuAddonItemId);
            json.put("price", Util.priceToString(price));
            return json;
        }

        @Override
        public int compareTo(Object another) {
            MenuAddonItem addon=(MenuAddonItem) another;
            // A null argument gives -1; otherwise the orderBy difference, with both values
            // unboxed, so a null orderBy throws NullPointerException.
            return addon==null ? -1 : orderBy - addon.orderBy;
        }
    }
}
