/*
 * Stores the user's profile in one private SharedPreferences file and reads it back with "" or
 * false defaults. The profile holds the auth token, email, name, address, floor, phone, postcode,
 * a card number string and a do-not-contact flag. Savers take data from a login response, a
 * UserInfoBean or form fields. They turn null or empty strings into "" via getFormattedString,
 * write with apply(), and mirror name, address and phone to Mixpanel, adding email and a creation
 * date on sign-up tracking. needUpdateData compares form input with stored values and writes each
 * field that differs. saveGuestUser clears the file first, so nothing from an earlier account,
 * such as email or card number, survives.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.response.UserLoginResponse;

import java.util.Date;

public class ProfileUtils {
    public static final String PROFILE_NAME_KEY = "name";
    public static final String PROFILE_SHARED_PREFERENCE_NAME = "profile_settings";
    public static final String PROFILE_PHONE_KEY = "phone";
    public static final String PROFILE_ADDRESS_KEY = "address";
    private static final String PROFILE_EMAIL_KEY = "email";
    private static final String PROFILE_FLOOR_KEY = "floor";
    private static final String PROFILE_POSTCODE_KEY = "postcode";
    private static final String PROFILE_IWAITER_TOKEN_KEY = "IWaiterToken";
    private static final String PROFILE_IWAITER_CC_NUMBER_KEY = "IWaiterCreditCardNumber";
    private static final String PROFILE_DO_NOT_WISH_TO_BE_CONTACTED = "DoNotWishToBeContacted";

    /**
     * Every reader and writer goes through this one file name in MODE_PRIVATE, so all methods
     * share the same key space.
     */
    private static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(PROFILE_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each getter returns "" when its key is absent, which lets callers such as needUpdateData
     * call equals on the result without a null check.
     */
    public static String getProfileName(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_NAME_KEY, "");
    }

    public static String getProfileEmail(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_EMAIL_KEY, "");
    }

    public static String getProfileAddress(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_ADDRESS_KEY, "");
    }

    public static String getProfileFloor(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_FLOOR_KEY, "");
    }

    public static String getProfilePhone(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_PHONE_KEY, "");
    }

    public static String getProfilePostcode(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_POSTCODE_KEY, "");
    }

    public static String getProfileIWaiterToken(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_IWAITER_TOKEN_KEY, "");
    }

    public static String getProfileIWaiterCCNumber(Context ctx) {
        return getSharedPreferences(ctx).getString(PROFILE_IWAITER_CC_NUMBER_KEY, "");
    }

    public static boolean isDoNotWishToBeContacted(Context context) {
        return getSharedPreferences(context).getBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, false);
    }

    /**
     * apply() queues the write asynchronously, but the new value is visible to later reads in this
     * process.
     */
    public static void setDoNotWishToBeContaced(Context context, boolean isDoNotWishToBeContacted) {
        getSharedPreferences(context).edit().putBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, isDoNotWishToBeContacted).apply();
    }

    /**
     * Despite its query-like name, this writes every field that differs and reports whether any
     * did. The stored value is compared with the raw input, so stored "" and a null phone compare
     * unequal; "" is then saved and true is returned.
     */
    public static boolean needUpdateData(Context context, String phone, String address, String code, String floor) {
        boolean needUpdate = false;
        if (!getProfilePhone(context).equals(phone)) {
            ProfileUtils.saveProfilePhone(context, phone);
            needUpdate = true;
        }
        if (!getProfileAddress(context).equals(address)) {
            ProfileUtils.saveProfileAddress(context, address);
            needUpdate = true;
        }
        if (!getProfilePostcode(context).equals(code)) {
            ProfileUtils.saveProfilePostcode(context, code);
            needUpdate = true;
        }
        if (!getProfileFloor(context).equals(floor)) {
            ProfileUtils.saveProfileFloor(context, floor);
            needUpdate = true;
        }
        return needUpdate;
    }

    /**
     * The token is written unconditionally, and email only when non-null, so a null email keeps
     * any previously stored one. Mixpanel identify runs before the preferences are written.
     */
    public static void saveUserByUserLoginResponse(Context ctx, UserLoginResponse serverResponse, String email, boolean signUpUsingFacebook, boolean needMixpanelTrack) {
        SharedPreferences.Editor ed = getSharedPreferences(ctx).edit();
        MixpanelHelper.getInstance(ctx).identify(serverResponse.getAuthToken());
        ed.putString(PROFILE_IWAITER_TOKEN_KEY, serverResponse.getAuthToken());

        if (email != null) {
            ed.putString(PROFILE_EMAIL_KEY, email);
        }

        IWLogs.d(ctx.toString(), serverResponse.getName() + " " + serverResponse.getAddress() + " " + serverResponse.getPhone());
        // Each profile string is normalised, so a null name from the server is stored as "".
        ed.putString(PROFILE_NAME_KEY, getFormattedString(serverResponse.getName()));
        ed.putString(PROFILE_ADDRESS_KEY, getFormattedString(serverResponse.getAddress()));
        ed.putString(PROFILE_FLOOR_KEY, getFormattedString(serverResponse.getFloor()));
        ed.putString(PROFILE_PHONE_KEY, getFormattedString(serverResponse.getPhone()));
        ed.putString(PROFILE_POSTCODE_KEY, getFormattedString(serverResponse.getZipCode()));
        ed.apply();

        //mixpanel
        if (needMixpanelTrack) {
            // The sign-up tracking sets Mixpanel attributes, including "Created" as today's date
            // in MM/dd/yy. It sends a sign-up event and logs an analytics event. Address is
            // skipped only when null.
            MixpanelHelper.getInstance(ctx).identify(serverResponse.getAuthToken());
            MixpanelHelper.getInstance(ctx).setUserAttribute("$email", email);
            MixpanelHelper.getInstance(ctx).setUserAttribute("$name", serverResponse.getName());
            if (serverResponse.getAddress() != null) {
                MixpanelHelper.getInstance(ctx).setUserAttribute("Address", serverResponse.getAddress());
            }
            MixpanelHelper.getInstance(ctx).setUserAttribute("$phone", serverResponse.getPhone());
            MixpanelHelper.getInstance(ctx).setUserAttribute("Created", DateFormat.format("MM/dd/yy", new Date()).toString());
            MixpanelHelper.getInstance(ctx).trackSignUpEvent(signUpUsingFacebook, serverResponse.getPhone(), serverResponse.getName(), DateFormat.format("MM/dd/yy", new Date()).toString(), null, email, serverResponse.getAddress());
            AnalyticsHelper.getInstance(ctx).logEvent("Sign up", null);
        }
    }

    /**
     * Unlike the login-response variant, email and token are written as returned without
     * normalising. The bean's getOptIn() value is stored under the do-not-contact key, so
     * isDoNotWishToBeContacted returns it directly.
     */
    public static void saveUserByUserLogin2Response(Context ctx, UserInfoBean userInfoBean, boolean signUpUsingFacebook, boolean needMixpanelTrack) {
        SharedPreferences.Editor ed = getSharedPreferences(ctx).edit();
        String token = userInfoBean.getToken();
        String email = userInfoBean.getEmail();
        String name = userInfoBean.getName();
        String phone = userInfoBean.getPhone();
        String address = userInfoBean.getAddress();
        MixpanelHelper.getInstance(ctx).identify(token);

        ed.putString(PROFILE_EMAIL_KEY, email);
        ed.putString(PROFILE_IWAITER_TOKEN_KEY, token);
        ed.putString(PROFILE_NAME_KEY, getFormattedString(name));
        ed.putString(PROFILE_ADDRESS_KEY, getFormattedString(address));
        ed.putString(PROFILE_FLOOR_KEY, getFormattedString(userInfoBean.getFloor()));
        ed.putString(PROFILE_PHONE_KEY, getFormattedString(phone));
        ed.putString(PROFILE_POSTCODE_KEY, getFormattedString(userInfoBean.getZipCode()));
        ed.putBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, userInfoBean.getOptIn());
        ed.apply();

        //mixpanel
        if (needMixpanelTrack) {
            MixpanelHelper.getInstance(ctx).identify(token);
            MixpanelHelper.getInstance(ctx).setUserAttribute("$email", email);
            MixpanelHelper.getInstance(ctx).setUserAttribute("$name", name);
            // Here the Address attribute is skipped according to Util.isEmptyProfileString rather
            // than a null check, and no analytics "Sign up" event is logged.
            if (!Util.isEmptyProfileString(address)) {
                MixpanelHelper.getInstance(ctx).setUserAttribute("Address", address);
            }
            MixpanelHelper.getInstance(ctx).setUserAttribute("$phone", phone);
            MixpanelHelper.getInstance(ctx).setUserAttribute("Created", DateFormat.format("MM/dd/yy", new Date()).toString());
            MixpanelHelper.getInstance(ctx).trackSignUpEvent(signUpUsingFacebook, phone, name, DateFormat.format("MM/dd/yy", new Date()).toString(), null, email, address);
        }
    }

    /**
     * Saves edited profile fields without touching the token or email. Mixpanel receives the raw
     * arguments, not the normalised values that were stored.
     */
    public static void saveUser(Context ctx, String name, String address, String floor, String phone, String postcode, boolean isDoNotWishBeContacted) {
        SharedPreferences.Editor ed = getSharedPreferences(ctx).edit();
        ed.putString(PROFILE_NAME_KEY, getFormattedString(name));
        ed.putString(PROFILE_ADDRESS_KEY, getFormattedString(address));
        ed.putString(PROFILE_FLOOR_KEY, getFormattedString(floor));
        ed.putString(PROFILE_PHONE_KEY, getFormattedString(phone));
        ed.putString(PROFILE_POSTCODE_KEY, getFormattedString(postcode));
        ed.putBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, isDoNotWishBeContacted);
        ed.apply();

        //mixpanel
        MixpanelHelper.getInstance(ctx).setUserAttribute("$name", name);
        MixpanelHelper.getInstance(ctx).setUserAttribute("Address", address);
        MixpanelHelper.getInstance(ctx).setUserAttribute("$phone", phone);
    }

    /**
     * Updates only the profile fields and flag, so the stored token and email stay as they were.
     */
    public static void saveUser(Context ctx, UserInfoBean userInfoBean) {
        SharedPreferences.Editor ed = getSharedPreferences(ctx).edit();
        String name = userInfoBean.getName();
        String phone = userInfoBean.getPhone();
        String address = userInfoBean.getAddress();

        ed.putString(PROFILE_NAME_KEY, getFormattedString(name));
        ed.putString(PROFILE_ADDRESS_KEY, getFormattedString(address));
        ed.putString(PROFILE_FLOOR_KEY, getFormattedString(userInfoBean.getFloor()));
        ed.putString(PROFILE_PHONE_KEY, getFormattedString(phone));
        ed.putString(PROFILE_POSTCODE_KEY, getFormattedString(userInfoBean.getZipCode()));
        ed.putBoolean(PROFILE_DO_NOT_WISH_TO_BE_CONTACTED, userInfoBean.getOptIn());
        ed.apply();

        //mixpanel
        MixpanelHelper.getInstance(ctx).setUserAttribute("$name", name);
        MixpanelHelper.getInstance(ctx).setUserAttribute("Address", address);
        MixpanelHelper.getInstance(ctx).setUserAttribute("$phone", phone);
    }

    /**
     * The clear runs first and is applied before the new editor is created, so the guest record
     * holds only token, name, address, floor, phone and postcode. No email, card number or
     * do-not-contact flag remains.
     */
    public static void saveGuestUser(Context ctx, UserInfoBean userInfoBean) {
        deleteUserData(ctx);
        SharedPreferences.Editor ed = getSharedPreferences(ctx).edit();

        String token = userInfoBean.getToken();
        String name = userInfoBean.getName();
        String phone = userInfoBean.getPhone();
        String address = userInfoBean.getAddress();
        String floor = userInfoBean.getFloor();

        ed.putString(PROFILE_IWAITER_TOKEN_KEY, token);
        ed.putString(PROFILE_NAME_KEY, getFormattedString(name));
        ed.putString(PROFILE_ADDRESS_KEY, getFormattedString(address));
        ed.putString(PROFILE_FLOOR_KEY, getFormattedString(floor));
        ed.putString(PROFILE_FLOOR_KEY, getFormattedString(userInfoBean.getFloor()));
        ed.putString(PROFILE_PHONE_KEY, getFormattedString(phone));
        ed.putString(PROFILE_POSTCODE_KEY, getFormattedString(userInfoBean.getZipCode()));
        ed.apply();

        //mixpanel
        MixpanelHelper.getInstance(ctx).setUserAttribute("$name", name);
        MixpanelHelper.getInstance(ctx).setUserAttribute("Address", address);
        MixpanelHelper.getInstance(ctx).setUserAttribute("$phone", phone);
    }

    /**
     * Each single-field saver opens its own editor and applies immediately, so calling several in
     * a row, as needUpdateData does, queues one write per field.
     */
    public static void saveProfileName(Context ctx, String name) {
        getSharedPreferences(ctx).edit().putString(PROFILE_NAME_KEY, getFormattedString(name)).apply();
    }

    public static void saveProfilePhone(Context ctx, String phone) {
        getSharedPreferences(ctx).edit().putString(PROFILE_PHONE_KEY, getFormattedString(phone)).apply();
    }

    public static void saveProfileAddress(Context ctx, String address) {
        getSharedPreferences(ctx).edit().putString(PROFILE_ADDRESS_KEY, getFormattedString(address)).apply();
    }

    public static void saveProfileFloor(Context ctx, String floor) {
        getSharedPreferences(ctx).edit().putString(PROFILE_FLOOR_KEY, getFormattedString(floor)).apply();
    }

    public static void saveProfilePostcode(Context ctx, String postcode) {
        getSharedPreferences(ctx).edit().putString(PROFILE_POSTCODE_KEY, getFormattedString(postcode)).apply();
    }

    /**
     * The card string is stored as given, with only null mapped to "".
     */
    public static void saveCreditCardToPreferences(Context ctx, String card) {
        SharedPreferences.Editor ed = getSharedPreferences(ctx).edit();
        ed.putString(PROFILE_IWAITER_CC_NUMBER_KEY, getFormattedString(card));
        ed.apply();
    }

    /**
     * Removes every key in the profile file, including the token and the do-not-contact flag, so
     * getters fall back to their defaults.
     */
    public static void deleteUserData(Context ctx) {
        SharedPreferences.Editor ed = getSharedPreferences(ctx).edit();
        ed.clear();
        ed.apply();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both become "" and any other string is
     * returned unchanged, whitespace included.
     */
    private static String getFormattedString(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }
}
