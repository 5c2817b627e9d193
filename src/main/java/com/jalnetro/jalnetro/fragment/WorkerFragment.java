/*
 * Runs the app's start-up sequence without a view of its own and decides which screen the main
 * activity shows next. Each resume picks one path. In demo mode it logs in a fixed user, saves the
 * profile, sends a bundle id and then loads restaurants. Otherwise it may first ask the server
 * whether an update is needed, then loads the family's restaurants. Rx requests go into the
 * subscriptions set created in onCreateView. The stored restaurant list, together with push extras
 * on the activity intent, then chooses between the dishes, orders and restaurant-selection
 * screens.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.FamilyBean;
import com.jalnetro.jalnetro.beans.LoginUserBean;
import com.jalnetro.jalnetro.beans.NeedUpdateBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WorkerFragment extends BaseFragment {

    /**
     * Used as the prefix of the crash log lines written in onCreateView and onDestroyView.
     */
    public static final String TAG = "Worker Fragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every request method adds to this set, so it must exist before onResume starts a
        // request; the fragment lifecycle runs onCreateView first.
        subscriptions = new CompositeSubscription();
        sendCrashliticLog(TAG + " onCreateView called");

        // Returning null gives the fragment no UI, so it only drives requests and navigation.
        return null;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back to this fragment restarts the whole chain. Demo
        // mode wins over the update check, and the check runs only while the application flag asks
        // for it; for example, with the flag false outside demo mode it goes straight to the
        // restaurant list.
        super.onResume();
        if (DemoUtils.isDemo()) {
            doScriptLogin();
        } else if (getApplication().isNeedMakeUpdateRequest()) {
            requestNeedUpdate();
        } else {
            requestAllRestaurants();
        }
    }

    private void doScriptLogin() {

        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        // The family id resource is parsed as an int, so a non-numeric value throws
        // NumberFormatException; the second argument is the MD5 hex of the string passed third.
        LoginUserBean loginUserBean = new LoginUserBean("demo.user@example.com",
                getMD5("PASSWORD_PLACEHOLDER"),
                "PASSWORD_PLACEHOLDER",
                "ruby_script",
                Integer.parseInt(getString(R.string.family_id)));

        subscriptions.add(NetworkService.getInstance(getContext())
                .loginUser(loginUserBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed login only hides the progress bar, and nothing else runs until
                        // the next resume.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onUserLoginResponseReceived(userInfoBean);
                    }
                }));
    }

    private void requestNeedUpdate() {

        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        // LinkedHashMap keeps the three keys in the order they are put.
        Map<String, String> options = new LinkedHashMap<>();
        String familyId = getResources().getString(R.string.family_id);
        String version = BuildConfig.VERSION_NAME;
        String platformId = "1";

        options.put("platformId", platformId);
        options.put("familyId", familyId);
        options.put("version", version);

        subscriptions.add(NetworkService.getInstance(getContext())
                .checkUpdate(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NeedUpdateBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed check does not stop the start: the restaurants are loaded, and
                        // the flag still asks for the check on the next start.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            requestAllRestaurants();
                        }
                    }

                    @Override
                    public void onNext(NeedUpdateBean needUpdateBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkNeedUpdate(needUpdateBean);
                    }
                }));
    }

    /**
     * Returns the lowercase hex MD5 digest of the input, or an empty string if the MD5 algorithm
     * is unavailable.
     */
    private String getMD5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the bytes hashed for non-ASCII input
            // depend on that charset.
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension: the byte -1 would give ffffffff, but
                // masked it gives ff. A value below 16, such as 0x0a, gives a and is padded to 0a,
                // so the 16-byte digest always yields 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends a fixed bundle id through a Retrofit callback rather than Rx, so this call is not held
     * in subscriptions, and its callbacks check isAdded themselves.
     */
    private void updateBundleId() {
        Map<String, String> options = new LinkedHashMap<>();

        String familyId = getResources().getString(R.string.family_id);
        String bundleId = "com.jalnetro.samplerestaurant";
        String platformId = "1";

        options.put("platformId", platformId);
        options.put("familyId", familyId);
        options.put("bundleId", bundleId);

        Call<String> updateBundleIdCall = NetworkService.getInstance(getContext()).updateBundleId(options);


        updateBundleIdCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only HTTP 500 stops the flow: the message is shown and the app closes after 3
                // seconds; any other code, or a network failure, still loads the restaurants. A
                // reply that comes after the fragment was detached is dropped.
                if (!isAdded()) {
                    return;
                }
                if (response.code() == 500) {
                    Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
                    // onTick does nothing, so only the final call matters; onFinish rechecks
                    // isAdded because the fragment can be detached during the 3 seconds.
                    new CountDownTimer(3000, 1000){
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                        @Override
                        public void onFinish() {
                            if (isAdded()) {
                                getMainActivity().finishAffinity();
                            }
                        }
                    }.start();
                } else {
                    requestAllRestaurants();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (isAdded()) {
                    requestAllRestaurants();
                }
            }
        });
    }

    private void onUserLoginResponseReceived(UserInfoBean userInfoBean) {
        // A null or empty token skips saving the user and the bundle update, leaving the flow
        // stopped.
        if (userInfoBean != null && !TextUtils.isEmpty(userInfoBean.getToken())) {
            // The user is saved before the bundle request starts.
            ProfileUtils.saveUserByUserLogin2Response(getActivity(), userInfoBean, false, false);
            updateBundleId();
        }
    }

    /**
     * A null response changes nothing and calls nothing, so the flow stops with the progress bar
     * already hidden. Otherwise the request flag is cleared so later resumes skip the check, and
     * either flag being true opens the update screen; for example, needUpdate true with
     * needForceUpdate false still goes there.
     */
    private void checkNeedUpdate(NeedUpdateBean response) {
        if (response != null) {
            boolean needUpdate = response.getNeedUpdate();
            boolean needForceUpdate = response.getNeedForceUpdate();

            getApplication().setNeedUpdate(needUpdate);
            getApplication().setNeedForceUpdate(needForceUpdate);
            getApplication().setNeedMakeUpdateRequest(false);

            if (!needUpdate && !needForceUpdate) {
                requestAllRestaurants();
            } else {
                getMainActivity().selectFragment(FragmentOptions.ID_NEED_UPDATE);
            }
        }
    }

    private void requestAllRestaurants() {

        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        // No subscribeOn; added to subscriptions, so it ends when the fragment's view is destroyed.
        subscriptions.add(NetworkService.getInstance(getApplication())
                .getRestaurantsById(getResources().getString(R.string.family_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FamilyBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed list load shows a message and stops; it is tried again only on
                        // the next resume.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            Toast.makeText(getMainActivity(), getString(R.string.select_restaurant_getting_restaurant_list_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(FamilyBean familyBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onRestaurantReceived(familyBean);
                    }
                }));
    }

    /**
     * Matches the restaurant whose id equals the single ORDERS_AT extra. A list with zero or
     * several ids, or no matching restaurant, gives null.
     */
    private RestaurantBean getPushCampaignRestaurant(ArrayList<RestaurantBean> restaurantBeanList) {
        int orderAt;
        RestaurantBean filteredRestaurantBean = null;

        Bundle extras = getActivity().getIntent().getExtras();
        if (Util.isBundleExtrasValid(extras)) {
            ArrayList<Integer> ordersATs = extras.getIntegerArrayList(Util.ORDERS_AT);
            if (ordersATs != null && ordersATs.size() == 1) {
                orderAt = ordersATs.get(0);
                for (RestaurantBean restaurantBean : restaurantBeanList) {
                    if (orderAt == restaurantBean.getId()) {
                        filteredRestaurantBean = restaurantBean;
                        break;
                    }
                }
            }
        }
        return filteredRestaurantBean;
    }

    private RestaurantBean getRegularPushRestaurant(ArrayList<RestaurantBean> restaurantBeanList) {
        int orderAt;
        RestaurantBean filteredRestaurantBean = null;

        Bundle extras = getActivity().getIntent().getExtras();
        if (Util.isBundleExtrasValid(extras)) {
            // Bundle.getInt reads a missing key as 0, so only a restaurant with id 0 would then
            // match.
            orderAt = extras.getInt(Util.EXTRA_DELAYED_RESTAURANT_ID);
            for (RestaurantBean restaurantBean : restaurantBeanList) {
                if (orderAt == restaurantBean.getId()) {
                    filteredRestaurantBean = restaurantBean;
                    break;
                }
            }
        }

        return filteredRestaurantBean;
    }

    private void onRestaurantReceived(FamilyBean familyBean) {
        // Before the list is stored, each restaurant gets the family's delivery price mode copied
        // onto it.
        ArrayList<RestaurantBean> restaurants = familyBean.getRestaurants();
        for (int i = 0; i < restaurants.size(); i++) {
            restaurants.get(i).setDeliveryPriceModeId(familyBean.getDeliveryPriceModeId());
        }
        getApplication().setRestaurantList(restaurants);
        getApplication().setFamilyName(familyBean.getName());

        // Both lookups read the same intent extras; a push-campaign match wins over a
        // delayed-order match.
        RestaurantBean restaurantWithPushOrder = getPushCampaignRestaurant(restaurants);
        RestaurantBean restaurantBeanWithDelayedOrder = getRegularPushRestaurant(restaurants);

        if (restaurantWithPushOrder != null) {
            goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, restaurantWithPushOrder);
        } else if (restaurantBeanWithDelayedOrder != null) {
            goToNextFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT, restaurantBeanWithDelayedOrder);
        } else if ((restaurants.size() == 1 && restaurants.get(0) != null) || (Util.isScreenGrab() && !restaurants.isEmpty())){
            goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, restaurants.get(0));
        } else if (restaurants.size() > 1) {
            getMainActivity().selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
        }
    }

    /**
     * Stores the restaurant on the application before switching, so it is already set when the
     * target fragment is selected.
     */
    private void goToNextFragment(int fragmentId, RestaurantBean restaurantBean) {
        // set restaurant
        getApplication().setRestaurantBean(restaurantBean);
        getMainActivity().selectFragment(fragmentId);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the onCreateView log so crash logs show each view creation and destruction.
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
