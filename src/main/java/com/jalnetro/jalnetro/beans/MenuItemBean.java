/*
 * Describes a menu item with base and level prices, add-on groups, and a running tally of what has
 * been ordered. addItemWithAddon records each add-on combination in a map from combination list to
 * count. It also appends one history entry per unit, so that decreaseItemQuantity(null) can undo
 * the latest unit. getPriceWithAddonWithoutDiscountCents prices one combination, and
 * getTotalPriceCents multiplies each by its count and applies a percentage discount. Combinations
 * are lists compared element by element with MenuAddonItem.equals, so the same ids in a different
 * order form a separate entry.
 */
package com.jalnetro.jalnetro.beans;

import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MenuItemBean implements Comparable {
    private static final String TAG = "MenuItemBean";
    private long restaurantMenuItemId;
    private String title;
    private String description;
    private float price;
    private float priceLevel1;
    private float priceLevel2;
    private float priceLevel3;
    private float priceLevel4;
    private float priceLevel5;
    private int orderBy;
    private boolean hasOwnAddons;
    /**
     * Key is the add-on combination and value the number of units ordered with it; transient, so
     * default serialization leaves the tally out.
     */
    private transient HashMap<List<MenuAddonBean.MenuAddonItem>, Integer> orderedAddons = new HashMap<>();
    /**
     * One entry per unit, in the order added; a single addItemWithAddon call appends the same list
     * object qty times.
     */
    private transient List<List<MenuAddonBean.MenuAddonItem>> orderedAddonsHistory = new ArrayList<>();
    private long restaurantMenuCategoryId;
    private boolean isPriceLvl;
    private List<MenuAddonBean> addons = new ArrayList<>();

    public long getRestaurantMenuItemId() {
        return restaurantMenuItemId;
    }

    public void setRestaurantMenuItemId(long mRestaurantMenuItemId) {
        this.restaurantMenuItemId = mRestaurantMenuItemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String nTitle) {
        this.title = nTitle;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    public double getPrice(int pricePosition) {
        return getPriceByPosition(pricePosition);
    }

    public boolean isHasOwnAddons() {
        return hasOwnAddons;
    }

    /**
     * Same position mapping as add-on items, but a zero level is returned as it is rather than
     * replaced by the base price; the float is widened to double.
     */
    private double getPriceByPosition(int position) {
        return position == 0 ? getPriceByPriceLevel(priceLevel1) :
                position == 1 ? getPriceByPriceLevel(priceLevel2) :
                        position == 2 ? getPriceByPriceLevel(priceLevel3) :
                                position == 3 ? getPriceByPriceLevel(priceLevel4) :
                                        position == 4 ? getPriceByPriceLevel(priceLevel5) :
                                                price;
    }

    private double getPriceByPriceLevel(double priceLevel) {
        return priceLevel;
    }


    public void setPrice(float mPrice) {
        this.price = mPrice;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int mOrderBy) {
        this.orderBy = mOrderBy;
    }

    /**
     * Sums the counts across all combinations; an empty tally gives 0.
     */
    public int getQuantity() {
        int quantity = 0;
        for (List<MenuAddonBean.MenuAddonItem> key : orderedAddons.keySet()) {
            quantity += orderedAddons.get(key);
        }
        return quantity;
    }

    /**
     * A null combination becomes a new empty list, which equals every other empty list, so items
     * without add-ons share one entry. Example: qty 2 with [A], then qty 1 with an equal [A],
     * leaves count 3 and three history entries. The list is stored as given and used as a map key,
     * so changing it afterwards alters its hash. A qty of 0 still creates an entry with count 0,
     * which makes isOrdered true.
     */
    public void addItemWithAddon(int qty, List<MenuAddonBean.MenuAddonItem> addons) {
        if (addons == null) {
            addons = new ArrayList<>();
        }
        for (int i = 0; i < qty; i++) {
            orderedAddonsHistory.add(addons);
        }
        Integer count = orderedAddons.get(addons);
        if (count == null) {
            orderedAddons.put(addons, qty);
        } else {
            orderedAddons.put(addons, count + qty);
        }
    }

    /**
     * With null, pops the latest history entry and takes one unit from that combination; with
     * empty history it throws IllegalArgumentException. With a given combination the history is
     * left unchanged. A count reaching zero removes the entry, and an unknown combination changes
     * nothing.
     */
    public void decreaseItemQuantity(List<MenuAddonBean.MenuAddonItem> addons) {
        if (addons == null) {
            if (!orderedAddonsHistory.isEmpty()) {
                addons = orderedAddonsHistory.get(orderedAddonsHistory.size() - 1);
                orderedAddonsHistory.remove(orderedAddonsHistory.size() - 1);
            } else {
                throw new IllegalArgumentException("Could not decreaseItemQuantity");
            }
        }
        Integer count = orderedAddons.get(addons);
        if (count != null) {
            if (count - 1 > 0) {
                orderedAddons.put(addons, count - 1);
            } else {
                orderedAddons.remove(addons);
            }
        }
    }

    public long getRestaurantMenuCategoryId() {
        return restaurantMenuCategoryId;
    }

    public void setRestaurantMenuCategoryId(long mRestaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = mRestaurantMenuCategoryId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MenuItemBean{");
        sb.append("restaurantMenuItemId=").append(restaurantMenuItemId);
        sb.append(", title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", price=").append(price);
        sb.append(", priceLevel1=").append(priceLevel1);
        sb.append(", priceLevel2=").append(priceLevel2);
        sb.append(", priceLevel3=").append(priceLevel3);
        sb.append(", priceLevel4=").append(priceLevel4);
        sb.append(", priceLevel5=").append(priceLevel5);
        sb.append(", orderBy=").append(orderBy);
        sb.append(", quantity=").append(getQuantity());
        sb.append(", restaurantMenuCategoryId=").append(restaurantMenuCategoryId);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(Object another) {
        return orderBy - ((MenuItemBean) another).getOrderBy();
    }

    public void clearOrdered() {
        orderedAddons.clear();
        orderedAddonsHistory.clear();
    }

    public boolean isOrdered() {
        return !orderedAddons.isEmpty();
    }


    /**
     * Starts from the base price. A single-choice add-on with a chosen level position replaces the
     * item's base price with the add-on's base price. Other single-choice add-ons add their delta,
     * and multi-choice add-ons add their base price. Example: price 10 and a level-chosen add-on
     * priced 12 gives 12; a further multi-choice add-on priced 1.5 gives 13.5. The sum then goes
     * through Util.doubleToCents, and the list must not be null.
     */
    public double getPriceWithAddonWithoutDiscountCents(List<MenuAddonBean.MenuAddonItem> addons) {
        float p = price;
        for (MenuAddonBean.MenuAddonItem addon : addons) {
            if (addon.isSelectOne()) {
                if(addon.getPricePosition()!=-1){
                    p = p - price + addon.getPrice(-1);
                }else{
                    p += addon.getDeltaPrice();
                }
            } else {
                p += addon.getPrice(-1);
            }
        }
        return Util.doubleToCents(p);
    }

    /**
     * Each combination's price is multiplied by its count before summing, and the float compound
     * assignment narrows each addition to float. Example: a total of 1000 with discount 15 gives
     * 1000 - round(150) = 850; discount 0 keeps the total.
     */
    public float getTotalPriceCents(int discount) {
        float totalPrice = 0;
        for (List<MenuAddonBean.MenuAddonItem> addons : orderedAddons.keySet()) {
            Integer count = orderedAddons.get(addons);
            totalPrice += count * getPriceWithAddonWithoutDiscountCents(addons);
        }
        return totalPrice - Math.round(discount * totalPrice / 100f);
    }


    /**
     * Prices the combination of the most recently added unit; with an empty history this throws
     * IndexOutOfBoundsException.
     */
    public double getMenuItemPriceInCents() {
        return getPriceWithAddonWithoutDiscountCents(orderedAddonsHistory.get(orderedAddonsHistory.size()-1));
    }

    /**
     * Live key view of the tally; removing from it drops the combination from the map but not from
     * the history.
     */
    public Set<List<MenuAddonBean.MenuAddonItem>> getOrderedAddonsSet() {
        return orderedAddons.keySet();
    }

    public int getQuantityForOrderedAddons(List<MenuAddonBean.MenuAddonItem> addons) {
        Integer c = orderedAddons.get(addons);
        return c != null ? c : 0;
    }

    /**
     * Follows HashMap iteration order, so the result is not necessarily the first combination
     * added; an empty tally gives a new empty list.
     */
    public List<MenuAddonBean.MenuAddonItem> getFirstAddons() {
        return !orderedAddons.isEmpty() ? orderedAddons.keySet().iterator().next() : new ArrayList<MenuAddonBean.MenuAddonItem>();
    }

    /**
     * Items are equal when their ids match, and hashCode hashes the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuItemBean that = (MenuItemBean) o;

        return restaurantMenuItemId == that.restaurantMenuItemId;

    }

    /**
     * Returns the live list with null entries removed in place; a null list is returned as null.
     */
    public List<MenuAddonBean> getAddons() {
        if(addons!=null && !addons.isEmpty()) {
            removeBadAddons();
        }
        return addons;
    }

    public void setAddons(List<MenuAddonBean> addons) {
        this.addons = addons;
    }

    private void removeBadAddons() {
        Iterator<MenuAddonBean> it = addons.iterator();
        while (it.hasNext()){
            MenuAddonBean addon = it.next();
            if(addon==null){
                it.remove();
            }
        }
    }

    /**
     * Copies of every item of every group, each bound to its own group; null entries are not
     * removed first, so a null group throws NullPointerException.
     */
    public List<MenuAddonBean.MenuAddonItem> getAllAddonItems() {
        List<MenuAddonBean.MenuAddonItem> items=new ArrayList<>();

        if(addons!=null && !addons.isEmpty()) {
            for (MenuAddonBean addon : addons) {
                items.addAll(addon.getCopyOfMenuAddonItems());
            }
        }
        return items;
    }

    @Override
    public int hashCode() {
        return (int) (restaurantMenuItemId ^ (restaurantMenuItemId >>> 32));
    }

    public boolean isPriceLvl() {
        return isPriceLvl;
    }

    public void setPriceLvl(boolean priceLvl) {
        isPriceLvl = priceLvl;
    }
}
