/*
 * Declares the server's HTTP endpoints as a Retrofit interface, whose implementation Retrofit
 * generates at runtime by turning each method's annotations into a relative path, query string or
 * JSON body. Methods returning Call send nothing until the caller runs execute or enqueue, while
 * those returning Observable send the request on subscription. NetworkService builds the single
 * implementation, adds shared headers through its interceptor and wraps every method here, so
 * request details such as fixed limits or type conversions live there rather than in this
 * interface.
 */
package com.jalnetro.jalnetro.network;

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
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface NetworkAPI {

    /**
     * Each map entry becomes one query parameter; NetworkService fills zipcode, countryId and a
     * limit of 10.
     */
    @GET("Restaurant/GetZipCodes")
    Call<ArrayList<String>> getZipCodes(@QueryMap Map<String, String> map);

    /**
     * Same endpoint as getAddressesObservable, offered as a Call for code that runs the request
     * itself.
     */
    @GET("Family/AddressAutocomplete")
    Call<ArrayList<UserAddressesBean>> getAddresses(@Query("familyId") String familyId, @Query("term") String term);
    
    @GET("Family/AddressAutocomplete")
    Observable<ArrayList<UserAddressesBean>> getAddressesObservable(@Query("familyId") String familyId, @Query("term") String term);
            
    /**
     * A POST whose inputs travel in the query string, so the request has no body.
     */
    @POST("PromoCode/Check")
    Observable<PromoCodeResponse> checkPromoCode(@Query("code") String code, @Query("restaurantId") long restaurantId);

    /**
     * The order info is serialized to the JSON body by the Gson converter set up in
     * NetworkService.
     */
    @POST("Order/CalculatePaymentFees")
    Observable<ArrayList<PaymentMethod>> calculatePaymentFees(@Body NewOrderInfo newOrderInfo);

    /**
     * The {id} segment is replaced by restId, so 12 requests User/GetBraintreeClientToken/12.
     */
    @GET("User/GetBraintreeClientToken/{id}")
    Observable<BraintreeClientToken> getBraintreeClientToken(@Path("id") int restId);

    @GET("Restaurant/GetSpecialOffersByRestaurantId/{id}")
    Observable<ArrayList<SpecialOffer>> getSpecialOffers(@Path("id") int restId);

    @GET("Family/Geocode")
    Observable<GeocodeBean> getGeocodeDataByPlaceId(@Query("placeId") String placeId);

    /**
     * Takes a HashMap, not a Map; NetworkService puts restaurantId, lat, lng and, when present,
     * zipCode into it.
     */
    @GET("Restaurant/GetDeliveryPrice")
    Observable<DeliveryZoneRadiusBean> getZoneBaseDelivery(@QueryMap HashMap<String, String> param);

    /**
     * Unlike the other {id} paths, the id here is a String and is inserted as given.
     */
    @GET("Restaurant/GetFamilyById/{id}")
    Observable<FamilyBean> getRestaurantsById(@Path("id") String id);

    @POST("User/UpdateUserInfo")
    Observable<UpdateUserInfoResponse> updateUserInfo(@Body UserBean user);

    /**
     * Same path as getZipCodes, returned as an Observable instead of a Call.
     */
    @GET("Restaurant/GetZipCodes")
    Observable<ArrayList<String>> getZipCodesByCountry(@QueryMap Map<String, String> map);

    @GET("Restaurant/GetDeliveryZipCodes")
    Observable<ArrayList<DeliveryPriceBean>> getZipCodesByRestId(@QueryMap Map<String, String> map);

    /**
     * Takes no arguments; the user is identified only by the Authorization-Token header the
     * interceptor adds.
     */
    @GET("User/GetUserInfo")
    Observable<UserInfoBean> getUserInfo();

    @GET("Order/GetOrdersHistory/{id}")
    Observable<ArrayList<Order>> getUserOrders(@Path("id") long id);

    /**
     * The whole map is sent as one JSON object body.
     */
    @POST("User/UpdateBundleId")
    Call<String> updateBundle(@Body Map<String, String> map);

    @POST("User/CreateGuestUser")
    Observable<UserInfoBean> createGuestUser(@Body GuestUserBean guestUserBean);

    @GET("Restaurant/CheckZipCode")
    Observable<CheckZipCodeBean> getCheckZipCode(@Query("zipCode") String zipCode, @Query("restaurantId") long restaurantId);

    /**
     * familyId is sent as a number; NetworkService parses it from a String first.
     */
    @GET("Family/GetReorderRestaurantIds")
    Observable<ArrayList<ReorederBean>> getReorder(@Query("familyId") long familyId);
    
    @POST("User/Login")
    Observable<UserInfoBean> loginUser(@Body LoginUserBean loginUserBean);

    @GET("User/CheckVersion")
    Observable<NeedUpdateBean> checkUpdate(@QueryMap Map<String, String> map);

    /**
     * The map's entries become the fields of the JSON body.
     */
    @POST("User/UpdateCreditCard_Vzero")
    Observable<CreditCardBean> updateCreditCard(@Body Map<String, String> map);

    @GET("User/GetCreditCard")
    Observable<CreditCardBean> getCreditCard();

    /**
     * A POST with no body or parameters, so the target card is chosen from the request headers
     * alone.
     */
    @POST("User/DeleteCreditCard")
    Observable<RemoveCreditCardBean> removeCreditCard();

    @POST("Order/CreateOrderAndPayBill_Vzero")
    Observable<CreateOrderBean> createOrderAndPayBill(@Body NewOrderBean newOrderBean);
}
