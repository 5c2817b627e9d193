/*
 * Builds one shared Retrofit client for NetworkAPI and exposes thin wrappers that add fixed query
 * values or convert argument types before delegating to it. Every request passes through an
 * interceptor that sets a JSON content type on POSTs, adds the stored user token when one exists,
 * a hash of the current UTC date and app and platform version headers, and deletes stored user
 * data when the server answers 401. Observables are subscribed on RxJava's io scheduler, so
 * results arrive off the main thread. The Context passed to the first getInstance call is the one
 * the interceptor keeps using afterwards.
 */
package com.jalnetro.jalnetro.network;

import android.content.Context;
import android.os.Build;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.beans.CheckZipCodeBean;
import com.jalnetro.jalnetro.beans.CreateOrderBean;
import com.jalnetro.jalnetro.beans.CreditCardBean;
import com.jalnetro.jalnetro.beans.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.FamilyBean;
import com.jalnetro.jalnetro.beans.GeocodeBean;
import com.jalnetro.jalnetro.beans.GuestUserBean;
import com.jalnetro.jalnetro.beans.LoginUserBean;
import com.jalnetro.jalnetro.beans.NeedUpdateBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.RemoveCreditCardBean;
import com.jalnetro.jalnetro.beans.ReorederBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.beans.UserBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

public class NetworkService {
    /**
     * Header names the interceptor attaches to every request.
     */
    private static final String BUILD_HEADER_FIELD_NAME = "build";
    private static final String VERSION_HEADER_FIELD_NAME = "version";
    private static final String PLATFORM_HEADER_FIELD_NAME = "platform";
    private static final String API_VERSION_HEADER_FIELD_NAME = "api_version";
    private static final String API_VERSION = "1.0";

    /**
     * Timeouts are in milliseconds: 15 seconds to connect and to read, 20 seconds to write a body.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int RESPONSE_TIMEOUT = 15000;
    private static final int WRITE_TIMEOUT = 20000;

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static NetworkService instance;

    /**
     * Generated once in the constructor; every public wrapper delegates to it.
     */
    private NetworkAPI service;

    /**
     * Once the instance exists, the Context argument is ignored, so later callers cannot change
     * which Context the interceptor reads the token from.
     */
    public static NetworkService getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkService.class) {
                instance = new NetworkService(context);
            }
        }
        return instance;
    }

    private NetworkService(Context context) {
        service = getRetrofit(context).create(NetworkAPI.class);
    }

    /**
     * The Gson converter turns request bodies and responses into JSON and back; the Rx adapter
     * subscribes each Observable on Schedulers.io(), while Call methods bypass it.
     */
    private Retrofit getRetrofit(Context context) {

        return new Retrofit.Builder()
                .baseUrl(IWaiterRequest.SERVER_START_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(getOkHttpClient(context))
                .build();
    }

    /**
     * Application interceptors run in the order added, so the header interceptor finishes before
     * the logging one sees the request.
     */
    private OkHttpClient getOkHttpClient(Context context) {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(getInterceptor(context))
                .addInterceptor(getHttpLoggingInterceptor())
                .build();
    }

    private Interceptor getInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                Request.Builder builder = request.newBuilder();

                // Only POST requests get the JSON content type; GET requests carry no body.
                if (request.method().equals("POST")) {
                    builder.addHeader("Content-Type", "application/json; charset=utf-8");
                }
                // With a null Context no token lookup happens and the request goes out without
                // Authorization-Token.
                if (context != null) {
                    String token = ProfileUtils.getProfileIWaiterToken(context);
                    // An empty stored token, as judged by Util.isEmptyProfileString, leaves the
                    // header off rather than sending a blank value.
                    if (!Util.isEmptyProfileString(token)) {
                        builder.addHeader("Authorization-Token", token);
                    }
                }
                // The security token is recomputed for each request, so it changes when the UTC
                // date rolls over.
                builder
                        .addHeader("Security-Token", getSecurityToken())
                        .addHeader(VERSION_HEADER_FIELD_NAME, BuildConfig.VERSION_NAME)
                        .addHeader(BUILD_HEADER_FIELD_NAME, Integer.toString(BuildConfig.VERSION_CODE))
                        .addHeader(PLATFORM_HEADER_FIELD_NAME, "Android " + Build.VERSION.RELEASE)
                        .addHeader(API_VERSION_HEADER_FIELD_NAME, API_VERSION);

                request = builder.build();

                Response response = chain.proceed(request);

                // A 401 clears stored user data, but the response is still returned, so the caller
                // still receives the error.
                if (response.code() == 401) {
                    logout(context);
                }

                return response;
            }
        };
    }

    private void logout(Context context) {
        ProfileUtils.deleteUserData(context);
    }

    /**
     * Level NONE logs nothing; raising it would also print the token headers added above.
     */
    private Interceptor getHttpLoggingInterceptor() {
        return new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * Fixes the result size at 10 suggestions.
     */
    public Call<ArrayList<String>> getZipCodes(String zipcode, String countryId) {
        Map<String, String> params = new HashMap<>();
        params.put("zipcode", zipcode);
        params.put("countryId", countryId);
        params.put("limit", "10");
        return service.getZipCodes(params);
    }

    public Call<ArrayList<UserAddressesBean>> getAddressesSearch(String familyId, String searchTerm) {
        return service.getAddresses(familyId, searchTerm);
    }

    public Observable<ArrayList<UserAddressesBean>> getAddressesSearchObservable(String familyId, String searchTerm) {
        return service.getAddressesObservable(familyId, searchTerm);
    }

    public Observable<PromoCodeResponse> checkPromoCode(String promo, long restId) {
        return service.checkPromoCode(promo, restId);
    }

    public Observable<ArrayList<PaymentMethod>> calculatePaymentFees(NewOrderInfo newOrderInfo) {
        return service.calculatePaymentFees(newOrderInfo);
    }

    public Observable<BraintreeClientToken> getBraintreeClientToken(int restId) {
        return service.getBraintreeClientToken(restId);
    }

    public Observable<ArrayList<SpecialOffer>> getSpecialOffers(int restId) {
        return service.getSpecialOffers(restId);
    }

    public Observable<GeocodeBean> getGeocodeDataByPlaceId(String placeId) {
        return service.getGeocodeDataByPlaceId(placeId);
    }

    /**
     * lat and lng become decimal strings via String.valueOf, e.g. 40.5 becomes "40.5".
     */
    public Observable<DeliveryZoneRadiusBean> getDeliveryZones(String restaurantId, double lat, double lng, String zipCode) {
        HashMap<String, String> param = new HashMap<>();
        param.put("restaurantId", restaurantId);
        param.put("lat", String.valueOf(lat));
        param.put("lng", String.valueOf(lng));
        // A null or empty zipCode is left out of the query entirely instead of being sent blank.
        if (zipCode != null && !zipCode.isEmpty()) {
            param.put("zipCode", zipCode);
        }
        return service.getZoneBaseDelivery(param);
    }

    public Observable<FamilyBean> getRestaurantsById(String id) {
        return service.getRestaurantsById(id);
    }

    public Observable<UpdateUserInfoResponse> updateUserInfo(UserBean user) {
        return service.updateUserInfo(user);
    }

    /**
     * Same parameters as getZipCodes, limited to 10, but returned as an Observable.
     */
    public Observable<ArrayList<String>> getZipCodesForCountry(String zipcode, String countryId) {
        Map<String, String> params = new HashMap<>();
        params.put("zipcode", zipcode);
        params.put("countryId", countryId);
        params.put("limit", "10");
        return service.getZipCodesByCountry(params);
    }

    /**
     * Sends an empty zipcode with a limit of 1000 to ask for a restaurant's delivery zip codes in
     * one response.
     */
    public Observable<ArrayList<DeliveryPriceBean>> getZipCodesByRestId(String restaurantId) {
        Map<String, String> params = new HashMap<>();
        params.put("zipcode", "");
        params.put("restaurantId", restaurantId);
        params.put("limit", "1000");
        return service.getZipCodesByRestId(params);
    }

    public Observable<UserInfoBean> getUserInfo() {
        return service.getUserInfo();
    }

    /**
     * The Long is unboxed to long for the API, so a null id throws NullPointerException here.
     */
    public Observable<ArrayList<Order>> getUserOrders(Long id) {
        return service.getUserOrders(id);
    }

    public Call<String> updateBundleId(Map<String, String> map) {
        return service.updateBundle(map);
    }

    public Observable<UserInfoBean> createGuestUserBean(GuestUserBean bean) {
        return service.createGuestUser(bean);
    }

    public Observable<CheckZipCodeBean> checkZipCode(String zipCode, long restId) {
        return service.getCheckZipCode(zipCode, restId);
    }

    /**
     * Long.parseLong throws NumberFormatException when familyId is null or not a whole number,
     * before any request is made.
     */
    public Observable<ArrayList<ReorederBean>> getReorder(String familyId) {
        return service.getReorder(Long.parseLong(familyId));
    }

    public Observable<UserInfoBean> loginUser(LoginUserBean loginUserBean) {
        return service.loginUser(loginUserBean);
    }

    public Observable<NeedUpdateBean> checkUpdate(Map<String, String> params) {
        return service.checkUpdate(params);
    }

    public Observable<CreditCardBean> updateCreditCard(Map<String, String> map) {
        return service.updateCreditCard(map);
    }

    public Observable<CreditCardBean> getCreditCard() {
        return service.getCreditCard();
    }

    public Observable<RemoveCreditCardBean> removeCreditCard() {
        return service.removeCreditCard();
    }

    public Observable<CreateOrderBean> createOrder(NewOrderBean newOrderBean) {
        return service.createOrderAndPayBill(newOrderBean);
    }

    /**
     * Returns the lowercase hex of the MD5 digest of today's UTC date; on NoSuchAlgorithmException
     * it returns a fixed error string that is still sent as the header value.
     */
    private static String getSecurityToken() {
        StringBuilder result = new StringBuilder();
        try {
            // The dd/MM/yyyy pattern and the GMT zone fix the exact text being hashed, so a device
            // in any time zone produces the same token on the same UTC day.
            SimpleDateFormat dateFormatUtcForEncryption = new SimpleDateFormat("dd/MM/yyyy");
            dateFormatUtcForEncryption.setTimeZone(TimeZone.getTimeZone("GMT"));
            String currentUtcDateForEncryption = dateFormatUtcForEncryption.format(new Date());

            // MD5 yields 16 bytes, which become 32 hex characters below.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(currentUtcDateForEncryption.getBytes());

            byte[] digest = md.digest();

            // Masking with 0xff keeps negative bytes from sign-extending: byte -1 becomes 255 and
            // prints "ff", while byte 10 prints as "0a" because of the %02x padding.
            for (byte aDigest : digest) {
                result.append(String.format("%02x", aDigest & 0xff));
            }
            IWLogs.i("IWaiterRequest", "UTC Date = " + dateFormatUtcForEncryption.format(new Date()));
            IWLogs.i("IWaiterRequest", "md5(SecurityCode) = " + result.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "getSecurityCode() error";
        }
        return result.toString();
    }
}
