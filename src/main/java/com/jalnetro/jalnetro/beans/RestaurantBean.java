/*
 * Holds one restaurant as Gson fills it from the JSON keys on its fields, plus client-side state
 * such as distance to the user, a loaded image and a calendar snapshot. Times of day are handled
 * as milliseconds after midnight, and a closing time after midnight is carried past 24 hours, so
 * 02:30 becomes 26.5 hours. isPickTimeValid and isDeliveryTimeValid read the weekly openTime table
 * through getDateByTimeAndType and checkOpenCloseRestaurant. Each returns null for an acceptable
 * time, or a localized message for the first rule broken. These two and getMinimumTime set the
 * shared mNeedCheckPrevDay flag while the previous day's shift still runs past midnight, and later
 * steps then use that shift's window. Static helpers fill in and sort distances over a list of
 * restaurants.
 */
package com.jalnetro.jalnetro.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.format.Time;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * Class that contains information about restaurant
 */
public class RestaurantBean implements Serializable {

    /**
     * Passed to getDateByTimeAndType and getOpenTypeIntDay to read the given day itself, with no
     * shift to a neighboring day.
     */
    public static final int TODAY_TYPE = 0;

    // Restaurant settings
    @SerializedName("restaurantId")
    @Expose
    private long mId;
    @SerializedName("name")
    @Expose
    private String                  mName;
    @SerializedName("address")
    @Expose
    private String                  mAddress;
    @SerializedName("logoPath")
    @Expose
    private String                  mLogoPath;
    @SerializedName("phone")
    @Expose
    private String                  mPhone;
    @SerializedName("latitude")
    @Expose
    private double                  mLatitude;
    @SerializedName("longitude")
    @Expose
    private double                  mLongitude;
    @SerializedName("umbrellaColor")
    @Expose
    private int                     mUmbrellaColor = 0;

    @SerializedName("deliveryPrices")
    @Expose
    private ArrayList<DeliveryPriceBean>    mDeliveryPrices = new ArrayList<>();
    @SerializedName("deliveryTimeTable")
    @Expose
    private List<DeliveryTimeTableBean>     deliveryTimeTable= new ArrayList<>();
    @SerializedName("deliveryFee")
    @Expose
    private double                  mDeliveryFee;
    @SerializedName("freeDeliveryAmount")
    @Expose
    private double                  mFreeDeliveryAmount;
    @SerializedName("deliveryMinAmount")
    @Expose
    private double                  mDeliveryMinAmount;
    @SerializedName("canDelivery")
    @Expose
    private boolean                 mCanDelivery;
    @SerializedName("canTakeaway")
    @Expose
    private boolean                 mCanTakeaway;

    @SerializedName("deliveryTime")
    @Expose
    private int                     mDeliveryTime;

    @SerializedName("takeAwayTime")
    @Expose
    private int                     mTakeAwayTime;

    /**
     * Looked up by the index from indexCurrentDay and indexPrevDay, so it needs seven entries
     * ordered Monday to Sunday; the dayOfWeek value inside an entry plays no part in the lookup.
     */
    @SerializedName("openTime")
    @Expose
    private OpenTime openTime[];

    @SerializedName("temporaryClosing")
    @Expose
    private TemporaryClosing temporaryClosing[];

    @SerializedName("canCardPayment")
    @Expose
    private boolean canCardPayment;

    @SerializedName("canCashPayment")
    @Expose
    private boolean canCashPayment;

    @SerializedName("canMobilePayPayment")
    @Expose
    private boolean canMobilePayPayment;

    @SerializedName("canPaypal")
    @Expose
    private boolean canPaypal;

    @SerializedName("canApplePay")
    @Expose
    private boolean canApplePay;

    @SerializedName("canAndroidPay")
    @Expose
    private boolean canAndroidPay;

    @SerializedName("zipCode")
    @Expose
    private String zipCode;

    @SerializedName("country")
    @Expose
    private CountryBean mCountry;

    /**
     * Raw time string from the server; getDeliveryTimeFrom parses it on every call.
     */
    @SerializedName("deliveryTimeFrom")
    @Expose
    private String mDeliveryTimeFromS;
    private int mDeliveryTimeFrom;

    @SerializedName("deliveryTimeTo")
    @Expose
    private String mDeliveryTimeToS;
    private int mDeliveryTimeTo;

    @SerializedName("maxDiscount")
    @Expose
    private int maxDiscount;

    @SerializedName("discountMessage")
    @Expose
    private String[] mDiscountMassages;

    @Expose
    @SerializedName("openHoursFrom")
    private String openHoursFrom;

    @Expose
    @SerializedName("openHoursTo")
    private String openHoursTo;

    @SerializedName("currency")
    @Expose
    private String mCurrency;

    @SerializedName("specialOffers")
    @Expose
    private ArrayList<SpecialOffer> specialOffers  = new ArrayList<>();

    /**
     * Shared between calls: isPickTimeValid, isDeliveryTimeValid and getMinimumTime set it to true
     * when the current time lies before the end of a previous-day shift that closed after
     * midnight. Their later checks then measure against that shift instead of today's hours.
     */
    boolean mNeedCheckPrevDay = false;

    /**
     * Refreshed by indexCurrentDay and the validation methods; checkOpenCloseRestaurant reads it
     * without refreshing it itself.
     */
    private Calendar mCalendar;
    private Bitmap mImage;
    /**
     * Kilometers to the user; -1 until setDistanceToRestaurantList fills it, so unmeasured entries
     * sort ahead of measured ones.
     */
    private double mDistanceToUser = -1;
    private int deliveryPriceModeId;

    private double deliveryZoneMinAmount;
    /**
     * One closure period from the server; its from and to strings are parsed by
     * Util.parseClosingTime each time a getter is called.
     */
    public static class TemporaryClosing implements Serializable {

        @SerializedName("temporaryClosingId")
        private long temporaryClosingId;
        @SerializedName("restaurantId")
        private long restaurantId;
        @SerializedName("closedFrom")
        private String  closedFrom;
        @SerializedName("closedTo")
        private String  closedTo;
        @SerializedName("messageHeader")
        private String  messageHeader;
        @SerializedName("message")
        private String  message;

        public long getTemporaryClosingId() {
            return temporaryClosingId;
        }

        public long getRestaurantId() {
            return restaurantId;
        }

        public long getClosedFrom() {
            return Util.parseClosingTime(closedFrom);
        }

        public long getClosedTo() {
            return Util.parseClosingTime(closedTo);
        }

        public String getMessageHeader() {
            return messageHeader;
        }
        public String getMessage() {
            return message;
        }

    }

    /**
     * One day's opening hours; the int getters parse the stored strings with Util.parseTime on
     * each call into the milliseconds-after-midnight values the validation code compares.
     */
    public static class OpenTime implements Serializable {

        @SerializedName("dayOfWeek")
        private int dayOfWeek;
        @SerializedName("openHourFrom")
        private String  openHourFrom;
        @SerializedName("openHourTo")
        private String  openHourTo;
        @SerializedName("isClosed")
        private boolean isClosed;
        @Expose
        @SerializedName("openHourId")
        public long openHourId;

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public int getOpenHourFrom() {
            return Util.parseTime(openHourFrom);
        }

        public int getOpenHourTo() {
            return Util.parseTime(openHourTo);
        }

        public String getOpenHourFromString() {
            return openHourFrom;
        }

        public String getOpenHourToString() {
            return openHourTo;
        }

        public boolean isClosed() {
            return isClosed;
        }

        public long getOpenHourId() {
            return openHourId;
        }

    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public int getUmbrellaColor() {
        return mUmbrellaColor;
    }

    public void setUmbrellaColor(int umbrellaColor) {
        this.mUmbrellaColor = umbrellaColor;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getLogoPath() {
        return mLogoPath;
    }

    public void setLogoPath(String logoPath) {
        this.mLogoPath = logoPath;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        this.mImage = image;
    }

    public double getDistanceToUser() {
        return mDistanceToUser;
    }

    public void setDistanceToUser(double distanceToUser) {
        mDistanceToUser = distanceToUser;
    }

    /**
     * Delegates to mCountry, which must be set first or the call throws a NullPointerException;
     * setCountryId has the same requirement.
     */
    public int getCountryId() {
        return getCountry().getCountryId();
    }

    public void setCountryId(int countryId) {
        getCountry().setCountryId(countryId);
    }

    /**
     * Stores each restaurant's straight-line distance to userLocation in kilometers. A null list
     * is left untouched.
     */
    public static void setDistanceToRestaurantList(ArrayList<RestaurantBean> restaurants, Location userLocation) {
        if (restaurants != null) {
            for (RestaurantBean restaurant: restaurants) {
                // A blank provider name is enough here, since this Location only carries
                // coordinates for distanceTo.
                Location restaurantLocation = new Location("");
                restaurantLocation.setLongitude(restaurant.getLongitude());
                restaurantLocation.setLatitude(restaurant.getLatitude());
                // distanceTo gives meters, so 1234.5 m becomes 1.2345 km, and rounding half down
                // at scale 2 keeps 1.23.
                double distanceToUser = BigDecimal.valueOf(restaurantLocation.distanceTo(userLocation) / 1000f).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                restaurant.setDistanceToUser(distanceToUser);
            }
        }
    }

    /**
     * Sorts in place by ascending distance; run setDistanceToRestaurantList first, as unset
     * distances of -1 come first.
     */
    public static void sortRestaurantsByDistance(ArrayList<RestaurantBean> restaurants) {
        Collections.sort(restaurants, new RestaurantComparator());
    }

    public float getDeliveryFee() {
        return (float) mDeliveryFee;
    }

    public void setDeliveryFee(float deliveryFee) {
        mDeliveryFee = deliveryFee;
    }

    public float getFreeDeliveryAmount() {
        return (float) mFreeDeliveryAmount;
    }

    public void setFreeDeliveryAmount(double freeDeliveryAmount) {
        mFreeDeliveryAmount = freeDeliveryAmount;
    }

    public float getDeliveryMinAmount() {
        return (float) mDeliveryMinAmount;
    }

    public void setDeliveryMinAmount(double deliveryMinAmount) {
        mDeliveryMinAmount = deliveryMinAmount;
    }

    public boolean isCanDelivery() {
        return mCanDelivery;
    }

    public void setCanDelivery(boolean canDelivery) {
        this.mCanDelivery = canDelivery;
    }

    public boolean isCanTakeaway() {
        return mCanTakeaway;
    }

    public void setCanTakeaway(boolean canTakeaway) {
        this.mCanTakeaway = canTakeaway;
    }

    public int getDeliveryTime() {
        return mDeliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        this.mDeliveryTime = deliveryTime;
    }

    public int getTakeAwayTime() {
        return mTakeAwayTime;
    }

    public void setTakeAwayTime(int takeAwayTime) {
        this.mTakeAwayTime = takeAwayTime;
    }

    /**
     * Only isDelivery chooses the value: delivery minutes when true, otherwise takeaway minutes.
     */
    public int getPickupTimeDelta(boolean isTakeaway, boolean isDelivery) {
        return isDelivery ? mDeliveryTime : mTakeAwayTime;
    }

    public OpenTime[] getOpenTime() {
        return openTime;
    }

    public void setOpenTime(OpenTime[] openTime) {
        this.openTime = openTime;
    }

    public TemporaryClosing[] getTemporaryClosing() {
        return temporaryClosing;
    }

    public void setTemporaryClosing(TemporaryClosing[] temporaryClosing) {
        this.temporaryClosing = temporaryClosing;
    }

    public CountryBean getCountry() {
        return mCountry;
    }

    public void setCountry(CountryBean country) {
        this.mCountry = country;
    }

    public boolean isCanCardPayment() {
        return canCardPayment;
    }

    public void setCanCardPayment(boolean canCardPayment) {
        this.canCardPayment = canCardPayment;
    }

    public boolean isCanCashPayment() {
        return canCashPayment;
    }

    public void setCanCashPayment(boolean canCashPayment) {
        this.canCashPayment = canCashPayment;
    }

    public boolean isCanMobilePayPayment() {
        return canMobilePayPayment;
    }

    public void setCanMobilePayPayment(boolean canMobilePayPayment) {
        this.canMobilePayPayment = canMobilePayPayment;
    }

    public void setDeliveryFee(double deliveryFee) {
        mDeliveryFee = deliveryFee;
    }

    public List<DeliveryTimeTableBean> getDeliveryTimeTable() {
        return deliveryTimeTable;
    }

    public void setDeliveryTimeTable(List<DeliveryTimeTableBean> deliveryTimeTable) {
        this.deliveryTimeTable = deliveryTimeTable;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public boolean isCanPaypal() {
        return canPaypal;
    }

    public void setCanPaypal(boolean canPaypal) {
        this.canPaypal = canPaypal;
    }

    public boolean isCanApplePay() {
        return canApplePay;
    }

    public void setCanApplePay(boolean canApplePay) {
        this.canApplePay = canApplePay;
    }

    public boolean isCanAndroidPay() {
        return canAndroidPay;
    }

    public void setCanAndroidPay(boolean canAndroidPay) {
        this.canAndroidPay = canAndroidPay;
    }

    public int getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(int maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    /**
     * Converts Calendar's Sunday-first numbering to the openTime index with Monday as 0 and Sunday
     * as 6. Sunday gives 1 - 2 = -1, and adding 7 yields 6. It also refreshes mCalendar.
     */
    public int indexCurrentDay() {
        int dayIndex;
        mCalendar = Calendar.getInstance();

        // API : Sunday = 1, Monday = 2, Tuesday = 3, Wednesday = 4, Thursday = 5, Friday = 6, Saturday = 7
        int today = mCalendar.get(Calendar.DAY_OF_WEEK);
        dayIndex = today - 2;
        if (dayIndex < 0) {
            dayIndex = 7 + dayIndex;
        }
        return dayIndex;
    }

    /**
     * Index of the day before today, wrapping Monday (0) back to Sunday (6).
     */
    public int indexPrevDay() {
        int prevDay = indexCurrentDay() - 1;
        if (prevDay < 0) {
            prevDay = 6;
        }
        return prevDay;
    }

    /**
     * Yesterday's closing time on yesterday's clock; a value above 24 hours, such as 26.5 hours
     * for a 02:30 close, means that shift ran on after midnight into today.
     */
    public int yesterdayOpenHourToMillis() {
        return getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay());
    }

    /**
     * Returns null when pickupTimeMillis, in milliseconds after midnight, is acceptable for an
     * order, otherwise the message of the first check that fails. deltaTimeDIsplay loosens only
     * the minimum-time check.
     */
    public String isPickTimeValid(int pickupTimeMillis, boolean isDelivery, boolean isOwnTime, Context ctx, int deltaTimeDIsplay) {

        mCalendar = Calendar.getInstance();

        // Only the hour counts here, so 14:37 gives 14 hours; the next line adds the minutes for
        // the precise time.
        int currentTimeMillisHours = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        int currentTimeMillsNow = currentTimeMillisHours + (mCalendar.get(Calendar.MINUTE) * 60 * 1000);

        // Example: yesterday closes at 02:30, giving 26.5 hours; at 01:00 today, 1 hour is below
        // 2.5 hours, so the previous day's shift is still running.
        if (yesterdayOpenHourToMillis() > 24*60*60*1000) {
            if (currentTimeMillsNow < yesterdayOpenHourToMillis() - 24*60*60*1000) {
                mNeedCheckPrevDay = true;
            }
        }

        // A delivery window crossing midnight, such as 18:00 to 01:00, gets its end moved to 25
        // hours so that it compares above its start.
        int orderDeliveryTimeTo;
        if (getDeliveryTimeFrom() > getDeliveryTimeTo()){
            orderDeliveryTimeTo = getDeliveryTimeTo() + 24 * 60 * 60 * 1000;
        } else {
            orderDeliveryTimeTo = getDeliveryTimeTo();
        }

        int dayOpenFrom;
        int dayOpenTo;

        // During yesterday's shift the window runs from the current hour to yesterday's close
        // shifted back into today, and a pickup given past 24 hours is brought back into the same
        // day.
        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
            if (pickupTimeMillis >= 24 * 60 * 60 * 1000) {
                pickupTimeMillis = pickupTimeMillis - 24 * 60 * 60 * 1000;
            }

            dayOpenFrom = currentTimeMillisHours;
            dayOpenTo =  getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()) - (24 * 60 * 60 * 1000);
        } else {
            // Otherwise today's own hours apply, with a close after midnight already carried past
            // 24 hours.
            dayOpenFrom = getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());
            dayOpenTo =  getDateByTimeAndType(TODAY_TYPE, false, indexCurrentDay());
        }

        // A time earlier than the current hour is taken as tomorrow, so 08:00 chosen at 20:15
        // becomes 32 hours.
        if (!mNeedCheckPrevDay) {
            if (currentTimeMillisHours > pickupTimeMillis) {
                pickupTimeMillis = pickupTimeMillis + (24 * 60 * 60 * 1000);
            }
        }
        // A non-null result means today is marked closed, and it ends all further checks.
        String msg = checkOpenCloseRestaurant(ctx, pickupTimeMillis);

        if (msg == null) {
            // The delivery window checks apply only when its start and end differ; equal values
            // skip them.
            if (isDelivery && (getDeliveryTimeFrom() != getDeliveryTimeTo())) {
                if (!mNeedCheckPrevDay) {
                    if (pickupTimeMillis < getDeliveryTimeFrom()) {
                        msg = ctx.getString(R.string.new_order_dialog_pickuptime_delivery_from_msg,
                                Util.millisTimeToStr(getDeliveryTimeFrom()));
                        return msg;
                    }
                } else {
                    // In previous-day mode the lower bound is the current hour rather than the
                    // delivery start, though the message still names the delivery start.
                    if (pickupTimeMillis < currentTimeMillisHours) {
                        msg = ctx.getString(R.string.new_order_dialog_pickuptime_delivery_from_msg,
                                Util.millisTimeToStr(getDeliveryTimeFrom()));
                        return msg;
                    }
                }
                // Past the end of the delivery window, the message also tells whether takeaway is
                // still possible before dayOpenTo; in previous-day mode the end is moved back a
                // day to match the reduced pickup time.
                if (!mNeedCheckPrevDay) {
                    if (pickupTimeMillis > orderDeliveryTimeTo) {
                        msg = getErrorMsgIfCollectionUnavailable(ctx, pickupTimeMillis, dayOpenTo);
                        return msg;
                    }
                } else {
                    if (pickupTimeMillis > orderDeliveryTimeTo - (24 * 60 * 60 * 1000)) {
                        msg = getErrorMsgIfCollectionUnavailable(ctx, pickupTimeMillis, dayOpenTo);
                        return msg;
                    }
                }
            }

            // getMinimumTime gives the earliest pickup from now plus preparation minutes, so with
            // 18:00 as earliest and a 5 minute display margin, anything before 17:55 is rejected.
            int timeDelta = getMinimumTime(isDelivery, isOwnTime);
            if (timeDelta - deltaTimeDIsplay > pickupTimeMillis) {
                msg = ctx.getString(R.string.new_order_dialog_pickuptime_min_time_err);
            } else {
                if (dayOpenFrom != dayOpenTo) {  //if restaurant is not closed now
                    // Example: closing at 22:00, now 21:45 and 20 takeaway minutes gives 22:05,
                    // past the close, so ordering is refused; once the close has passed, the
                    // second condition stops this message.
                    if (currentTimeMillsNow + getTakeAwayTime() * 60 * 1000 > dayOpenTo &&
                            currentTimeMillsNow < dayOpenTo) {    //Restaurant close soon, you don't have enough time
                        return ctx.getString(R.string.new_order_dialog_dont_have_time);
                    }

                    // before opening hours, after yesterday's close measured from today
                    if (pickupTimeMillis > yesterdayOpenHourToMillis() - (24 * 60 * 60 * 1000) && pickupTimeMillis < dayOpenFrom) {
                        int time;
                        // While yesterday's shift runs, dayOpenFrom is the current hour, which is
                        // before yesterday's close, so this branch is not reached then: this inner
                        // test never holds and dayOpenFrom is always used.
                        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed() && pickupTimeMillis < yesterdayOpenHourToMillis()) {
                            time = getDateByTimeAndType(TODAY_TYPE, true, indexPrevDay());
                        } else {
                            time = dayOpenFrom;
                        }

                        msg = ctx.getString(R.string.new_order_dialog_pickuptime_msg,
                                Util.millisTimeToStr(time),
                                Util.millisTimeToStr(dayOpenTo));
                        return msg;
                    }

                    // after closing hours
                    if (pickupTimeMillis > dayOpenTo) {
                        return ctx.getString(R.string.restaurant_are_closed);
                    }

                    // remaining time is not enough for takeaway
                    if (pickupTimeMillis - getTakeAwayTime() * 60 * 1000 < dayOpenFrom) {
                        // A pickup closer to opening than the takeaway preparation time cannot be
                        // ready, e.g. an 11:00 opening with 15 minutes rejects 11:10.
                        return ctx.getString(R.string.new_order_dialog_pickuptime_min_time_err);
                    }

                    // remaining time is not enough for delivery
                    if (isDelivery && (pickupTimeMillis - getDeliveryTime() * 60 * 1000 < dayOpenFrom)) {
                        // The same rule with delivery minutes, applied only to delivery orders and
                        // after the takeaway test.
                        return ctx.getString(R.string.new_order_dialog_pickuptime_min_time_err);
                    }
                }
            }
        }
        return msg;
    }


    /**
     * Returns today's closing time in milliseconds after midnight, possibly past 24 hours, or
     * yesterday's close shifted back a day while yesterday's shift still runs. It uses a local
     * flag, so unlike the validation methods it leaves mNeedCheckPrevDay unchanged.
     */
    public int todayOpenTo() {
        boolean needCheckPrevDay = false;
        mCalendar = Calendar.getInstance();

        int currentTimeMillisHours = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        int currentTimeMillsNow = currentTimeMillisHours + (mCalendar.get(Calendar.MINUTE) * 60 * 1000);

        if (yesterdayOpenHourToMillis() > 24*60*60*1000) {
            if (currentTimeMillsNow < yesterdayOpenHourToMillis() - 24*60*60*1000) {
                needCheckPrevDay = true;
            }
        }

        int dayOpenTo;

        if (needCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
            dayOpenTo =  getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()) - (24 * 60 * 60 * 1000);
        } else {
            dayOpenTo =  getDateByTimeAndType(TODAY_TYPE, false, indexCurrentDay());
        }
        return dayOpenTo ;
    }

    /**
     * Returns null unless today's entry is marked closed and the pickup lies after the earlier
     * shift's end; then it returns a closed message, naming a later open day when one is found.
     */
    @Nullable
    public String checkOpenCloseRestaurant(Context ctx, int pickupTimeMillis) {
        String msg = null;

        // YESTERDAY_TYPE moves the reading onto today's clock: a shift ending before midnight
        // turns negative, 10:00 to 22:00 giving -2 hours, one ending after midnight keeps its end,
        // 02:00 giving 2 hours, and a closed entry drops by 48 hours.
        int yesterdayOpenTo =  getDateByTimeAndType(YESTERDAY_TYPE, false, indexPrevDay()); // open hour to of yesterday

        // if restaurant is closed today
        if (getOpenTime()[indexCurrentDay()].isClosed() && pickupTimeMillis > yesterdayOpenTo) {
            // mCalendar was just refreshed by the indexPrevDay call above, which goes through
            // indexCurrentDay. today - 2 + 1 is tomorrow's Monday-based index, so Sunday (1) gives
            // 0 and Saturday (7) gives 6.
            int today = mCalendar.get(Calendar.DAY_OF_WEEK);
            int nextDay = (today - 2) + 1;
            if (nextDay > 6) {
                nextDay = 0;
            }

            //get name of closest beginning of open hours
            String openDayName = null;

            // A day is searched for only when tomorrow is closed too; with tomorrow open,
            // openDayName stays null and the generic closed message is returned.
            if (getOpenTime()[nextDay].isClosed) {
                // The index restarts at 0 after 6, so the search continues through the start of
                // the week. If all seven days are closed no day is named.
                for (int i = 1, dayN = (today - 2); i < 7; i++) {
                    if (dayN + i > 6) {
                        dayN = 0;
                        i = 0;
                    }
                    if (!getOpenTime()[dayN + i].isClosed()) {
                        openDayName = Util.daysOfWeek().get(dayN + i);
                        break;
                    }
                }
            }


            msg = openDayName != null ? ctx.getString(R.string.rest_bean_closed_today) + " " + openDayName : ctx.getString(R.string.restaurant_are_closed);
        }

        return msg;
    }

    /**
     * Checks a delivery time against the delivery window and opening hours, returning null when
     * acceptable or a message otherwise. It repeats the setup of isPickTimeValid, but its
     * previous-day test compares against the current hour without minutes.
     */
    public String isDeliveryTimeValid(int pickupTimeMillis, Context ctx) {

        mCalendar = Calendar.getInstance();

        int currentTimeMillisHours = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;

        if (yesterdayOpenHourToMillis() > 24*60*60*1000) {
            if (currentTimeMillisHours < yesterdayOpenHourToMillis() - 24*60*60*1000) {
                mNeedCheckPrevDay = true;
            }
        }

        int orderDeliveryTimeTo;
        if (getDeliveryTimeFrom() > getDeliveryTimeTo()){
            orderDeliveryTimeTo = getDeliveryTimeTo() + 24 * 60 * 60 * 1000;
        } else {
            orderDeliveryTimeTo = getDeliveryTimeTo();
        }

        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
            if (pickupTimeMillis >= 24 * 60 * 60 * 1000) {
                pickupTimeMillis = pickupTimeMillis - 24 * 60 * 60 * 1000;
            }
        }

        if (!mNeedCheckPrevDay) {
            if (currentTimeMillisHours > pickupTimeMillis) {
                pickupTimeMillis = pickupTimeMillis + (24 * 60 * 60 * 1000);
            }
        }

        // The same shifted earlier-shift end as in checkOpenCloseRestaurant.
        int yesterdayOpenTo =  getDateByTimeAndType(YESTERDAY_TYPE, false, indexPrevDay()); // open hour to of yesterday
        // Set when the pickup falls where the restaurant is not open: today closed after the
        // earlier shift, between the earlier close and today's opening, or after today's close.
        boolean restIsCloseTillNow = false;
        int dayOpenFrom;
        int dayOpenTo;

        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
            dayOpenFrom = currentTimeMillisHours;
            dayOpenTo =  getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()) - (24 * 60 * 60 * 1000);
        } else {
            dayOpenFrom = getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());
            dayOpenTo =  getDateByTimeAndType(TODAY_TYPE, false, indexCurrentDay());
        }

        if (!mNeedCheckPrevDay && getOpenTime()[indexCurrentDay()].isClosed() && pickupTimeMillis > yesterdayOpenTo) {
            restIsCloseTillNow = true;
        }

        if ((pickupTimeMillis > yesterdayOpenHourToMillis() - (24 * 60 * 60 * 1000) && pickupTimeMillis < dayOpenFrom) || (pickupTimeMillis > dayOpenTo)) {
            restIsCloseTillNow = true;
        }

        String msg = checkOpenCloseRestaurant(ctx, pickupTimeMillis);

        if (msg == null) {
            if (getDeliveryTimeFrom() != getDeliveryTimeTo()) {
                // remaining time is not enough for delivery
                if (!mNeedCheckPrevDay) {
                    // Finishing the delivery after the window ends while the restaurant is not
                    // open at pickup gives the restaurant-closed delivery message ahead of the
                    // more general ones below.
                    if ((pickupTimeMillis + getDeliveryTime() * 60 * 1000 > orderDeliveryTimeTo) && restIsCloseTillNow) {
                        return ctx.getString(R.string.new_order_dialog_delivery_rest_close);
                    }
                } else {
                    if ((pickupTimeMillis + getDeliveryTime() * 60 * 1000 > orderDeliveryTimeTo - (24 * 60 * 60 * 1000)) && restIsCloseTillNow) {
                        return ctx.getString(R.string.new_order_dialog_delivery_rest_close);
                    }
                }

                // Otherwise a delivery ending past the window end gets the takeaway-aware message
                // outside previous-day mode and the plain delivery-closed one inside it.
                if (!mNeedCheckPrevDay) {
                    if (pickupTimeMillis + getDeliveryTime() * 60 * 1000 > orderDeliveryTimeTo) {
                        msg = getErrorMsgIfCollectionUnavailable(ctx, pickupTimeMillis, dayOpenTo);
                        return msg;
                    }
                } else {
                    if (pickupTimeMillis + getDeliveryTime() * 60 * 1000 > orderDeliveryTimeTo - (24 * 60 * 60 * 1000)) {
                        return ctx.getString(R.string.new_order_dialog_delivery_close);
                    }
                }
            }
        }

        return msg;
    }

    /**
     * Returns null when ctx is null. Takeaway is reported unavailable too when the restaurant
     * offers none or the pickup is at or after dayOpenTo; otherwise only delivery is said to be
     * closed.
     */
    private String getErrorMsgIfCollectionUnavailable(Context ctx, int pickupTimeMillis, int dayOpenTo) {
        String msg = null;
        if (ctx != null) {
            if (!mCanTakeaway || pickupTimeMillis >= dayOpenTo) {
                msg = ctx.getString(R.string.new_order_dialog_delivery_close_and_takeaway_unavailable);
            } else {
                msg = ctx.getString(R.string.new_order_dialog_delivery_close);
            }
        }
        return msg;
    }

    /**
     * Gives the opening (fromTime true) or closing time of a day in milliseconds after midnight,
     * adjusted for type. For TODAY_TYPE a close not after the open moves to the next day, so 12:00
     * to 02:30 yields 26.5 hours, and equal times mean a close 24 hours after opening.
     */
    public int getDateByTimeAndType(int type, boolean fromTime, int day) {
        int dateTime;

        int reqDay = getOpenTypeIntDay(type, day);
        OpenTime openTimeToDay = getOpenTime()[reqDay];

        int openHourFrom =  openTimeToDay.getOpenHourFrom();
        int openHourTo = openTimeToDay.getOpenHourTo();
        if (fromTime) {
            dateTime = openHourFrom;
        } else {
            dateTime = openHourTo;
        }
        // YESTERDAY_TYPE measures from today: a same-day shift loses 24 hours, and a closed day
        // loses 48, so any time today compares above it.
        if (type == YESTERDAY_TYPE) {
            if (openTimeToDay.isClosed()) {
                dateTime = dateTime - 2 * 24 * 60 * 60 * 1000;
            } else if (openHourTo > openHourFrom) {
                dateTime = dateTime - (24 * 60 * 60 * 1000);
            }//check if yesterday openTo is the next day. For example: OpenFrom 12:00 - OpenTo: 02:30
        } else if (type == TOMORROW_TYPE) {
            // TOMORROW_TYPE adds one day, and a second one when that day is closed.
            dateTime = dateTime + (24 * 60 * 60 * 1000);
            if (openTimeToDay.isClosed()) {
                dateTime = dateTime + (24 * 60 * 60 * 1000);
            }
        } else if (type == TODAY_TYPE && !fromTime && openHourTo <= openHourFrom) {
            dateTime = dateTime + (24 * 60 * 60 * 1000);
        }

        return dateTime;
    }

    /**
     * Maps day through type to a 0 to 6 index with wrap-around: yesterday of 0 is 6, tomorrow of 6
     * is 0, and any other type keeps day unchanged.
     */
    public int getOpenTypeIntDay(int type, int day) {
        int requiredDay = -1;
        if (type == YESTERDAY_TYPE) {
            if (day == 0) {
                requiredDay = 6;
            } else {
                requiredDay = day - 1;
            }
        } else if (type == TOMORROW_TYPE){
            if (day == 6) {
                requiredDay = 0;
            } else {
                requiredDay = day + 1;
            }
        } else {
            requiredDay = day;
        }

        return requiredDay;
    }


    /**
     * Earliest acceptable pickup in milliseconds after midnight: now plus delivery or takeaway
     * minutes. Outside previous-day mode, a takeaway before opening counts from the opening, so
     * now 09:00, opening 11:00 and 15 minutes give 11:15, and a delivery before the delivery
     * window counts from its start.
     */
    public int getMinimumTime(boolean isDelivery, boolean isOwnTime) {
        Time now = new Time();
        now.setToNow();
        int currentTimeMillsNow = now.hour * 1000 * 60 * 60  + now.minute * 60 * 1000;
        int timeDelta = currentTimeMillsNow;

        int yesterdayOpenTo =  getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()); // open hour to of yesterday
        if (yesterdayOpenTo > 24*60*60*1000) {
            if (currentTimeMillsNow < yesterdayOpenTo - 24*60*60*1000) {
                mNeedCheckPrevDay = true;
            }
        }

        mCalendar = Calendar.getInstance();

        int dayOpenFrom;

        // timeDelta still equals the current time at this point; while yesterday's shift runs, the
        // opening is treated as now.
        if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed() && timeDelta < yesterdayOpenTo) {
            dayOpenFrom = currentTimeMillsNow;
        } else {
            dayOpenFrom = getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());
        }

        if (isDelivery) {
            timeDelta += (getDeliveryTime() * 60 * 1000);
        } else {
            timeDelta += (getTakeAwayTime() * 60 * 1000);
        }

        if (!mNeedCheckPrevDay) {
            if (!isDelivery && (currentTimeMillsNow < dayOpenFrom)) {
                timeDelta = dayOpenFrom + getTakeAwayTime() * 60 * 1000;
            }

            if (isDelivery && (currentTimeMillsNow < getDeliveryTimeFrom())) {
                timeDelta = getDeliveryTimeFrom() + (getDeliveryTime() * 60 * 1000);
            }
        }

        return timeDelta;
    }

    /**
     * Parsed from the server string on each call, as is getDeliveryTimeTo.
     */
    public int getDeliveryTimeFrom() {
        return Util.parseTime(mDeliveryTimeFromS);
    }

    public void setDeliveryTimeFrom(int deliveryTimeFrom) {
        mDeliveryTimeFrom = deliveryTimeFrom;
    }

    public int getDeliveryTimeTo() {
        return Util.parseTime(mDeliveryTimeToS);
    }

    public void setDeliveryTimeTo(int deliveryTimeTo) {
        mDeliveryTimeTo = deliveryTimeTo;
    }

    /**
     * True as soon as any delivery price is active; an empty list gives false.
     */
    public boolean hasActiveDeliveryPrices() {
        for (DeliveryPriceBean price : mDeliveryPrices) {
            if (price.isActive()) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<DeliveryPriceBean> getDeliveryPrices() {
        return mDeliveryPrices;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }


    private static final int TOMORROW_TYPE = 1;
    private static final int YESTERDAY_TYPE = -1;

    /**
     * Orders by ascending distance with Double.compare and logs both names and distances on every
     * comparison.
     */
    private static class RestaurantComparator implements Comparator<RestaurantBean>, Serializable {

        @Override
        public int compare(RestaurantBean lhs, RestaurantBean rhs) {
            IWLogs.d(RestaurantBean.class.toString(), "R1 = " + lhs.getName() + " R2 = "  + rhs.getName() + " Distance: " +lhs.getDistanceToUser() + " "+ rhs.getDistanceToUser());
            return Double.compare(lhs.getDistanceToUser(), rhs.getDistanceToUser());
        }
    }

    public boolean isNeedCheckPrevDay() {
        return mNeedCheckPrevDay;
    }

    /**
     * Wraps each server discount string in a bean. The result is null when there are no strings,
     * and also when a JSONException is caught, after its stack trace is printed.
     */
    public ArrayList<DiscountMassageBean> getDiscountMassages() {

        ArrayList<DiscountMassageBean> discountMassageBeens = null;
        try {
            discountMassageBeens = parseDiscountMassage(mDiscountMassages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return discountMassageBeens;
    }

    public ArrayList<SpecialOffer> getSpecialOffers() {
        return specialOffers;
    }

    public void setSpecialOffers(ArrayList<SpecialOffer> specialOffers) {
        this.specialOffers = specialOffers;
    }

    /**
     * Builds a new list on every call, one bean per string, in order; a null or empty array gives
     * null rather than an empty list.
     */
    @Nullable
    private ArrayList<DiscountMassageBean> parseDiscountMassage(String[] mDiscountMassages) throws JSONException {
        ArrayList<DiscountMassageBean> discountMassageBeens = null;

        if (mDiscountMassages != null && mDiscountMassages.length != 0) {
            discountMassageBeens = new ArrayList<>();

            for (int i = 0; i < mDiscountMassages.length; i++) {
                String discountMassage = mDiscountMassages[i];
                DiscountMassageBean mDiscountMassage = new DiscountMassageBean();
                mDiscountMassage.setDiscountMassage(discountMassage);
                discountMassageBeens.add(mDiscountMassage);
            }
        }
        return discountMassageBeens;
    }

    public int getDeliveryPriceModeId() {
        return deliveryPriceModeId;
    }

    public void setDeliveryPriceModeId(int deliveryPriceModeId) {
        this.deliveryPriceModeId = deliveryPriceModeId;
    }

    public double getDeliveryZoneMinAmount() {
        return deliveryZoneMinAmount;
    }

    public void setDeliveryZoneMinAmount(double deliveryZoneMinAmount) {
        this.deliveryZoneMinAmount = deliveryZoneMinAmount;
    }
}
