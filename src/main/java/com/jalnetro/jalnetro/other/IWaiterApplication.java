/*
 * Keeps, in the one Application object of the process, the state the screens share during a
 * session: the chosen restaurant and its menu, the basket and its sums, delivery or collection
 * details and pick-up time, the payment choice, and flags for navigation and dialogs. Screens
 * reach it through the static getInstance and read and write fields through plain accessors. The
 * getters hand out the stored objects themselves, so a list changed by one screen is seen by all.
 * Beyond that, getTotalOrderSumWithFees adds the delivery fee unless a free-delivery offer
 * applies, isCurrentTimeLessOpenTime checks a flag against the clock, and setZeroQuantityInMenu
 * clears the ordered quantities of the cached menu.
 */
package com.jalnetro.jalnetro.other;

import android.app.Application;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.SpinnerSelected;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.response.GetMenuResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * The application object. It holds the session and order state that the screens share, from the
 * chosen restaurant and its menu to the basket, delivery data, pick-up time and payment method.
 */
public class IWaiterApplication extends Application {
    /**
     * Null until onCreate runs; the platform creates the Application and calls its onCreate before
     * any activity starts, so screens can rely on getInstance.
     */
    private static IWaiterApplication instance;

    // Restaurant and menu
    private ArrayList<RestaurantBean> restaurantList = new ArrayList<>();
    private RestaurantBean restaurantBean;
    private String familyName;
    private ArrayList<MenuCategoryBean> restaurantMenu;
    private GetMenuResponse getRestaurantMenuResponse;
    /**
     * Public and changed in place by callers, with no setter.
     */
    public ArrayList<SpinnerSelected> mSpinnerSelected = new ArrayList<>();
    private boolean priceLvlOneSpinnedShowed;

    // Order
    private ArrayList<MenuCategoryBean> orderedMenu = new ArrayList<>();
    /**
     * Menu item ids that have at least one ordered unit; AdapterTools.showMinusAndQuantity adds
     * and removes ids in this same set, which it gets through getOrderedIds.
     */
    private HashSet<Long> orderedIds = new HashSet<>();
    private ArrayList<MenuItemBean> missingOrderedItem = new ArrayList<>();
    private ArrayList<MenuAddonBean.MenuAddonItem> missingOrderedAddons = new ArrayList<>();
    private String additionalInfo;
    private double totalOrderSum;
    private int table;
    private long orderId;
    /**
     * Starts at -1; getTotalOrderSumWithFees matches it against each offer's id to find the offer
     * in use.
     */
    private long specialOfferId = -1;
    private PromoCodeResponse promoCodeResponse;
    private PaymentMethod method;
    private String paymentMethodToken;
    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();

    // Delivery or collection, and when
    private boolean wantDelivery;
    private boolean wantTakeaway;
    /**
     * ASAP starts selected and choosing a time starts unselected; the setters change each flag
     * separately, so keeping the two opposite is up to the caller.
     */
    private boolean userPressAssapButton = true;
    private boolean userPressChooseTimeButton;
    /**
     * Both start at -1 until a setter stores a time.
     */
    private int pickUpHour = -1;
    private int pickUpMinute = -1;
    private boolean nextDayOrder;
    private boolean currentTimeLessOpenTime;
    private String deliveryName;
    private String deliveryAddress;
    private String deliveryPostcode;
    private String deliveryAreasPostCode;
    private String deliveryTelephone;
    private double deliveryFee;
    private UserAddressesBean userAddressesBean;

    // Navigation and dialogs
    private int previousFragmentId;
    private int nextFragmentId;
    /**
     * needMakeUpdateRequest and the three need-show flags after needForceUpdate start true, so
     * their first check says yes; the other flags in this group start false.
     */
    private boolean needMakeUpdateRequest = true;
    private boolean needUpdate;
    private boolean needForceUpdate;
    private boolean needShowPopUp = true;
    private boolean needShowOverviewScreen = true;
    private boolean needShowOrderTimeError = true;
    private boolean needShowDialogMissingItem;
    private boolean needShowDialogMissingAddon;
    private boolean showRestInfoSolo;
    private boolean guestWantsMakeOrder;
    private boolean myOrdersDishesSelected;
    private boolean myFavouritesDishesSelected;
    private boolean isBackNeed;

    public static IWaiterApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A static field, so the reference lives as long as the process.
        instance = this;
    }

    /**
     * Empties the basket: every item of the cached menu loses its ordered quantities.
     */
    public void setZeroQuantityInMenu() {
        // A null menu, as before one is loaded, leaves nothing to clear.
        if (restaurantMenu != null) {
            for (MenuCategoryBean category : restaurantMenu) {
                for (MenuItemBean item : category.getMenuItems()) {
                    // Each category must return a non-null item list, or the inner loop throws;
                    // orderedIds, orderedMenu and totalOrderSum are left as they are.
                    item.clearOrdered();
                }
            }
        }
    }

    /**
     * The order sum plus the delivery fee, which is left out for collection and when the special
     * offer in use gives free delivery. The payment method's own fee is not included.
     */
    public double getTotalOrderSumWithFees() {
        // Collection: totalOrderSum is returned as it is, and restaurantBean is not read.
        if (!wantDelivery) {
            return totalOrderSum;
        }
        // With delivery on, restaurantBean must be set, as its offers are read here; a null offer
        // list just skips the search.
        ArrayList<SpecialOffer> offers = restaurantBean.getSpecialOffers();
        if (offers != null) {
            for (SpecialOffer offer : offers) {
                // Only the offer whose id equals specialOfferId counts, and only if its type is
                // free delivery; a discount offer with that id still pays the fee.
                if (offer.getSpecialOfferId() == specialOfferId && offer.getOfferTypeId() == Util.SPECIAL_OFFER_FREE_DELIVERY) {
                    return totalOrderSum;
                }
            }
        }
        // Both amounts are cast to float before Util.doubleToCents converts them, so each is first
        // rounded to float precision; the two results are added and Util.centsToDouble turns the
        // sum back.
        return Util.centsToDouble(Util.doubleToCents((float) totalOrderSum) + Util.doubleToCents((float) deliveryFee));
    }

    /**
     * The menu screen records that it was opened before today's opening time; this holds only
     * until the restaurant opens.
     */
    public boolean isCurrentTimeLessOpenTime() {
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight times 60,000, with seconds ignored: at 10:30 this is (10 * 60 +
        // 30) * 60 * 1000 = 37,800,000 milliseconds.
        int now = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60 * 1000;
        // The flag is tested first, so when it is false restaurantBean is not read; otherwise the
        // time is compared with today's opening value from restaurantBean, which has to be in the
        // same milliseconds-since-midnight unit.
        return currentTimeLessOpenTime && now < restaurantBean.getDateByTimeAndType(RestaurantBean.TODAY_TYPE, true, restaurantBean.indexCurrentDay());
    }

    public void setCurrentTimeLessOpenTime(boolean currentTimeLessOpenTime) { this.currentTimeLessOpenTime = currentTimeLessOpenTime; }

    /**
     * Null clears the comment; it is then read as empty.
     */
    public String getAdditionalInfo() { return additionalInfo == null ? "" : additionalInfo; }
    public void setAdditionalInfo(String additionalInfo) { this.additionalInfo = additionalInfo; }

    // Restaurant and menu
    public ArrayList<RestaurantBean> getRestaurantList() { return restaurantList; }
    public void setRestaurantList(ArrayList<RestaurantBean> restaurantList) { this.restaurantList = restaurantList; }
    public RestaurantBean getRestaurantBean() { return restaurantBean; }
    /**
     * Several reads need this set: getTotalOrderSumWithFees with delivery on and
     * isCurrentTimeLessOpenTime with its flag on; ZipCodePartialMatchFragment recreates the
     * activity when it is null.
     */
    public void setRestaurantBean(RestaurantBean restaurantBean) { this.restaurantBean = restaurantBean; }
    public void setFamilyName(String familyName) { this.familyName = familyName; }
    public ArrayList<MenuCategoryBean> getRestaurantMenu() { return restaurantMenu; }
    /**
     * setZeroQuantityInMenu walks the list stored here; replacing the list leaves the quantities
     * on the old items untouched.
     */
    public void setRestaurantMenu(ArrayList<MenuCategoryBean> restaurantMenu) { this.restaurantMenu = restaurantMenu; }
    public GetMenuResponse getGetRestaurantMenuResponse() { return getRestaurantMenuResponse; }
    public void setGetRestaurantMenuResponse(GetMenuResponse response) { this.getRestaurantMenuResponse = response; }
    public boolean isPriceLvlOneSpinnedShowed() { return priceLvlOneSpinnedShowed; }
    public void setPriceLvlOneSpinnedShowed(boolean showed) { this.priceLvlOneSpinnedShowed = showed; }

    // Order
    public ArrayList<MenuCategoryBean> getOrderedMenu() { return orderedMenu; }
    /**
     * Replaces the list object; code still holding the old list from getOrderedMenu keeps seeing
     * the old one.
     */
    public void setOrderedMenu(ArrayList<MenuCategoryBean> orderedMenu) { this.orderedMenu = orderedMenu; }
    public HashSet<Long> getOrderedIds() { return orderedIds; }
    public ArrayList<MenuItemBean> getMissingOrderedItem() { return missingOrderedItem; }
    public ArrayList<MenuAddonBean.MenuAddonItem> getMissingOrderedAddons() { return missingOrderedAddons; }
    public double getTotalOrderSum() { return totalOrderSum; }
    /**
     * The stored sum is not recomputed from the menu here; getTotalOrderSumWithFees builds on
     * whatever value was set last.
     */
    public void setTotalOrderSum(double totalOrderSum) { this.totalOrderSum = totalOrderSum; }
    public int getTable() { return table; }
    public void setTable(int table) { this.table = table; }
    public long getOrderId() { return orderId; }
    public long getSpecialOfferId() { return specialOfferId; }
    /**
     * Any id that matches no offer, such as the starting -1, makes getTotalOrderSumWithFees charge
     * delivery as usual.
     */
    public void setSpecialOfferId(long specialOfferId) { this.specialOfferId = specialOfferId; }
    public PromoCodeResponse getPromoCodeResponse() { return promoCodeResponse; }
    public void setPromoCodeResponse(PromoCodeResponse promoCodeResponse) { this.promoCodeResponse = promoCodeResponse; }
    public PaymentMethod getMethod() { return method; }
    public void setMethod(PaymentMethod method) { this.method = method; }
    public String getPaymentMethodToken() { return paymentMethodToken; }
    public void setPaymentMethodToken(String paymentMethodToken) { this.paymentMethodToken = paymentMethodToken; }
    /**
     * Stored with no getter in this class.
     */
    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) { this.paymentMethods = paymentMethods; }

    // Delivery or collection, and when
    public boolean isWantDelivery() { return wantDelivery; }
    /**
     * Decides whether getTotalOrderSumWithFees considers deliveryFee at all.
     */
    public void setWantDelivery(boolean wantDelivery) { this.wantDelivery = wantDelivery; }
    public boolean isWantTakeaway() { return wantTakeaway; }
    public void setWantTakeaway(boolean wantTakeaway) { this.wantTakeaway = wantTakeaway; }
    public boolean isUserPressAssapButton() { return userPressAssapButton; }
    public void setUserPressAssapButton(boolean pressed) { this.userPressAssapButton = pressed; }
    public boolean isUserPressChooseTimeButton() { return userPressChooseTimeButton; }
    public void setUserPressChooseTimeButton(boolean pressed) { this.userPressChooseTimeButton = pressed; }
    public int getPickUpHour() { return pickUpHour; }
    public void setPickUpHour(int pickUpHour) { this.pickUpHour = pickUpHour; }
    public int getPickUpMinute() { return pickUpMinute; }
    public void setPickUpMinute(int pickUpMinute) { this.pickUpMinute = pickUpMinute; }
    public void setNextDayOrder(boolean nextDayOrder) { this.nextDayOrder = nextDayOrder; }
    public String getDeliveryName() { return deliveryName; }
    public void setDeliveryName(String deliveryName) { this.deliveryName = deliveryName; }
    public String getDeliveryAddress() { return deliveryAddress; }
    public void setDeliveryAddress(String deliveryAddress) { this.deliveryAddress = deliveryAddress; }
    public String getDeliveryPostcode() { return deliveryPostcode; }
    public void setDeliveryPostcode(String deliveryPostcode) { this.deliveryPostcode = deliveryPostcode; }
    public String getDeliveryAreasPostCode() { return deliveryAreasPostCode; }
    public void setDeliveryAreasPostCode(String deliveryAreasPostCode) { this.deliveryAreasPostCode = deliveryAreasPostCode; }
    public String getDeliveryTelephone() { return deliveryTelephone; }
    public void setDeliveryTelephone(String deliveryTelephone) { this.deliveryTelephone = deliveryTelephone; }
    public double getDeliveryFee() { return deliveryFee; }
    /**
     * Added to the total only while wantDelivery is on and no free-delivery offer is in use.
     */
    public void setDeliveryFee(double deliveryFee) { this.deliveryFee = deliveryFee; }
    public UserAddressesBean getUserAddressesBean() { return userAddressesBean; }
    public void setUserAddressesBean(UserAddressesBean userAddressesBean) { this.userAddressesBean = userAddressesBean; }

    // Navigation and dialogs
    public int getPreviousFragmentId() { return previousFragmentId; }
    public void setPreviousFragmentId(int previousFragmentId) { this.previousFragmentId = previousFragmentId; }
    public int getNextFragmentId() { return nextFragmentId; }
    public void setNextFragmentId(int nextFragmentId) { this.nextFragmentId = nextFragmentId; }
    public boolean isNeedMakeUpdateRequest() { return needMakeUpdateRequest; }
    public void setNeedMakeUpdateRequest(boolean need) { this.needMakeUpdateRequest = need; }
    public void setNeedUpdate(boolean needUpdate) { this.needUpdate = needUpdate; }
    public boolean isNeedForceUpdate() { return needForceUpdate; }
    public void setNeedForceUpdate(boolean needForceUpdate) { this.needForceUpdate = needForceUpdate; }
    public boolean isNeedShowPopUp() { return needShowPopUp; }
    public void setNeedShowPopUp(boolean needShowPopUp) { this.needShowPopUp = needShowPopUp; }
    public boolean isNeedShowOverviewScreen() { return needShowOverviewScreen; }
    public void setNeedShowOverviewScreen(boolean need) { this.needShowOverviewScreen = need; }
    public boolean isNeedShowOrderTimeError() { return needShowOrderTimeError; }
    public void setNeedShowOrderTimeError(boolean need) { this.needShowOrderTimeError = need; }
    public boolean isNeedShowDialogMissingItem() { return needShowDialogMissingItem; }
    public void setNeedShowDialogMissingItem(boolean need) { this.needShowDialogMissingItem = need; }
    public boolean isNeedShowDialogMissingAddon() { return needShowDialogMissingAddon; }
    public void setNeedShowDialogMissingAddon(boolean need) { this.needShowDialogMissingAddon = need; }
    public boolean isShowRestInfoSolo() { return showRestInfoSolo; }
    public void setShowRestInfoSolo(boolean showRestInfoSolo) { this.showRestInfoSolo = showRestInfoSolo; }
    public boolean isGuestWantsMakeOrder() { return guestWantsMakeOrder; }
    public void setGuestWantsMakeOrder(boolean guestWantsMakeOrder) { this.guestWantsMakeOrder = guestWantsMakeOrder; }
    public boolean isMyOrdersDishesSelected() { return myOrdersDishesSelected; }
    public void setMyOrdersDishesSelected(boolean selected) { this.myOrdersDishesSelected = selected; }
    /**
     * The getter is named isFavouritesDishesSelected and the setter setMyFavouritesDishesSelected,
     * both for the field myFavouritesDishesSelected, so search for both names when renaming.
     */
    public boolean isFavouritesDishesSelected() { return myFavouritesDishesSelected; }
    public void setMyFavouritesDishesSelected(boolean selected) { this.myFavouritesDishesSelected = selected; }
    public boolean isBackNeed() { return isBackNeed; }
    public void setIsBackNeed(boolean isBackNeed) { this.isBackNeed = isBackNeed; }
}
