/*
 * Shows the restaurants of one family and sends the user on to the dishes screen for the one they
 * pick. The list comes from the application cache, or from a network request when the cache is
 * null or empty; that result is stored in the application before it is routed. When a last-known
 * location fix is under 120 s old, the list is sorted by distance, and the user is asked once
 * whether they are at the first restaurant if it is under 500 m away. Location updates start with
 * the view and stop in onPause and onDestroyView; every callback of their listener is empty, so
 * fixes are only ever read through getLastKnownLocation.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.RestaurantsListAdapter;
import com.jalnetro.jalnetro.beans.FamilyBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SelectRestaurantFragment extends BaseFragment implements OnBackButtonPressedListener, RestaurantsListAdapter.OnRestaurantSelectedListener {

    private static final String TAG = "SelectRestaurant";

    private RestaurantsListAdapter      mRestaurantsListAdapter;
    /**
     * Static, so it outlives any one fragment instance; it is reassigned from the application
     * cache or from a network result before a list is built.
     */
    private static ArrayList<RestaurantBean> mRestaurants = null;
    private RecyclerView                    mIWaiterRestaurantsListView;


    private LocationManager mLm;
    private LocationListener mLl;
    private Location mLocation;

    /**
     * Set when the nearest-restaurant dialog is first shown and never reset, so one instance shows
     * that dialog at most once.
     */
    private boolean isNearstRestaurantDialogShown;
    private RestaurantBean mNearestRestaurant;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_restaurant_fragment_layout, container, false);
        sendCrashliticLog(TAG + " onCreateView called");

        // A fresh subscription container per view; the restaurant request below is added to it.
        subscriptions = new CompositeSubscription();

        mIWaiterRestaurantsListView = (RecyclerView) v.findViewById(R.id.restaurantsListView);
        mIWaiterRestaurantsListView.setLayoutManager(new LinearLayoutManager(getMainActivity()));

        // Started before the list is built, because buildRestaurantsList reads the providers'
        // last-known fixes through mLm.
        initLocationUpdates();

        // Entering this screen drops the chosen restaurant and the cached menu, so nothing from an
        // earlier pick remains in the application state.
        getApplication().setNeedShowPopUp(true);
        getApplication().setRestaurantBean(null);
        clearMenu();

        mRestaurants = getApplication().getRestaurantList();
        // A cached list skips both the request and the one-restaurant shortcut in
        // onRestaurantReceived; it is always shown as a list.
        if ((mRestaurants == null) || (mRestaurants.isEmpty()))
            requestAllRestaurants();
        else
            buildRestaurantsList(mRestaurants);

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Select restaurant");
        return v;
    }

    @Override
    public void onPause() {
        IWLogs.d(TAG, "onPause() called");
        // Stops updates and drops the fix; isLocationAccepted starts them again when mLm is found
        // null.
        if(mLm != null){
            mLm.removeUpdates(mLl);
            mLm = null;
            mLl = null;
            mLocation = null;
        }

        super.onPause();
    }

    public static SelectRestaurantFragment newInstance() {
        SelectRestaurantFragment f = new SelectRestaurantFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    private void requestAllRestaurants() {
        // The request is added to subscriptions, which are cleared with the view, so its callbacks
        // do not run on a fragment that was left.
        if(isAdded()) getMainActivity().showProgressBar();
        // The family id comes from a string resource, and observeOn moves the callbacks to the
        // main thread, where they touch views.
        subscriptions.add(NetworkService.getInstance(getApplication()).getRestaurantsById(
                    getResources().getString(R.string.family_id)
                ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<FamilyBean>() {
                    @Override
                    public void onCompleted() {
                        // no actions
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast and progress bar need an attached activity, so on a detached
                        // fragment an error is dropped silently.
                        if(isAdded()) {
                            getMainActivity().hideProgressBar();
                            Toast.makeText(
                                    getMainActivity(),
                                    getString(R.string.select_restaurant_getting_restaurant_list_error),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }

                    @Override
                    public void onNext(FamilyBean familyBean        ) {
                        // Only the progress bar waits for attachment; the result is processed in
                        // either case.
                        if(isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onRestaurantReceived(familyBean);
                    }
                }));
    }

    /**
     * Copies the family's delivery price mode onto each restaurant, then caches the list and the
     * family name before routing. Example: one restaurant goes straight to dishes; three are shown
     * as a list; zero match neither branch, so the list stays empty.
     */
    private void onRestaurantReceived(FamilyBean familyBean) {
        ArrayList<RestaurantBean> restaurants = familyBean.getRestaurants();

        for(int i = 0 ; i < restaurants.size() ; i++) {
            restaurants.get(i).setDeliveryPriceModeId(familyBean.getDeliveryPriceModeId());
        }

        // Cached here, so the next onCreateView reuses this list and makes no request.
        getApplication().setRestaurantList(restaurants);
        getApplication().setFamilyName(familyBean.getName());
        // && binds tighter than ||, so screen-grab mode jumps straight to the first restaurant,
        // when there is one.
        if (restaurants.size() == 1 && restaurants.get(0) != null || Util.isScreenGrab() && !restaurants.isEmpty()) {
            goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, restaurants.get(0));
        } else if (restaurants.size() > 1) {
            mRestaurants = restaurants;
            buildRestaurantsList(mRestaurants);
        }
    }

    /**
     * Unlike goToMenu, it sends no selection event; it is used only for the automatic jump.
     */
    private void goToNextFragment(int fragmentId, RestaurantBean restaurantBean) {
        getApplication().setRestaurantBean(restaurantBean);
        getMainActivity().selectFragment(fragmentId);
    }


    private void clearMenu() {
        getApplication().setGetRestaurantMenuResponse(null);
        getApplication().setRestaurantMenu(null);
    }

    /**
     * Reached from a tap in the list and from Yes in the nearest-restaurant dialog; the event is
     * tracked before the restaurant is stored and the screen switches.
     */
    private void goToMenu(RestaurantBean restaurant) {
        MixpanelHelper.getInstance(getActivity()).trackRestaurantSelectedEvent(restaurant);
        getApplication().setRestaurantBean(restaurant);
        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
    }

    /**
     * Relies on the list already being sorted by distance, so only index 0 is checked. A negative
     * distance counts as unknown. The distance is in km, the range in metres. Example: 0.32 with a
     * range of 500 returns that restaurant; 0.5 returns null.
     */
    private RestaurantBean getNearestRestaurant(ArrayList<RestaurantBean> restaurantsList, int metersRange) {
        return
                restaurantsList.size() > 0 &&
                        restaurantsList.get(0).getDistanceToUser() >= 0 &&
                        restaurantsList.get(0).getDistanceToUser() * 1000 < metersRange
                        ? restaurantsList.get(0)
                        : null
        ;
    }

    /**
     * A null mLm, as left by onPause, restarts updates first. Providers are tried in order (GPS,
     * then network, then passive), and the first non-null fix wins.
     */
    private boolean isLocationAccepted() {

        if(mLm == null) {
            initLocationUpdates();
        }


        mLocation = mLm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(mLocation == null){
            mLocation = mLm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if(mLocation == null){
            mLocation = mLm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        return mLocation != null;
    }

    /**
     * Example: a 90 s old fix is valid; a 130 s old one is not, and the list then stays in server
     * order.
     */
    private boolean isLocationTimeValid() {
        return (mLocation != null && getLocationAgeInSeconds() < 120);
    }

    /**
     * Below API 17 the age is wall clock minus the fix's UTC time; from API 17 it comes from
     * elapsed-realtime nanoseconds, which wall-clock changes do not affect. Integer division
     * truncates, so 119.9 s counts as 119.
     */
    private long getLocationAgeInSeconds() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                ? (System.currentTimeMillis() - mLocation.getTime()) / 1000
                : (SystemClock.elapsedRealtimeNanos() - mLocation.getElapsedRealtimeNanos()) / 1000000000;
    }

    /**
     * Every enabled provider is asked for updates with a 0 ms minimum time and a 0 m minimum
     * distance. Any exception, such as a SecurityException without location permission, is printed
     * and swallowed, and isLocationAccepted then finds no fix.
     */
    private void initLocationUpdates(){
        try{
            mLm = (LocationManager) getMainActivity().getSystemService(Context.LOCATION_SERVICE);
            mLl = new MyLocationListener();
            if(mLm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLl);
            }
            if(mLm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mLm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLl);
            }
            if(mLm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                mLm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mLl);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void buildRestaurantsList(ArrayList<RestaurantBean> restaurantList) {
        // An empty list builds no adapter and leaves the cache unchanged.
        if (!restaurantList.isEmpty()) {

            if (isLocationAccepted() && isLocationTimeValid()) {
                // Distances must be set before sorting, because the sort orders by them and
                // getNearestRestaurant checks only index 0. The list is sorted in place, so
                // mRestaurants changes order as well.
                RestaurantBean.setDistanceToRestaurantList(restaurantList, mLocation);
                RestaurantBean.sortRestaurantsByDistance(restaurantList);
            }

            mRestaurantsListAdapter = new RestaurantsListAdapter(
                    getMainActivity(),
                    R.layout.select_restaurants_list_row_layout,
                    restaurantList,
                    this
            );

            // The fragment itself is passed to the adapter as the listener, so taps arrive in
            // onRestaurantSelectedListener.
            mIWaiterRestaurantsListView.setAdapter(mRestaurantsListAdapter);
            mIWaiterRestaurantsListView.setEnabled(true);

            if (!isNearstRestaurantDialogShown && isLocationTimeValid()) {
                showNearestRestaurantMessage(restaurantList);
            }
            // The possibly re-sorted list is written back, so a later onCreateView starts from
            // this order.
            getApplication().setRestaurantList(restaurantList);
        }
    }

    private void showNearestRestaurantMessage(ArrayList<RestaurantBean> restaurantList) {
        IWLogs.e(TAG, "mRestaurantsListAdapter built");
        mNearestRestaurant = getNearestRestaurant(restaurantList, 500);
        // With a single restaurant no dialog is shown, even when it is within range.
        if ((mNearestRestaurant != null) && !isNearstRestaurantDialogShown && (restaurantList.size() > 1)) {
            showRestaurantConfirmMessage(mNearestRestaurant);
        }
    }

    private void showRestaurantConfirmMessage(RestaurantBean nearestRestaurant) {
        final RestaurantBean restaurant = nearestRestaurant;
        String message = getString(R.string.select_restaurant_are_you_located) + nearestRestaurant.getName() + " ?";

        // Set before the dialog appears, so a later rebuild never shows it again, whichever button
        // the user presses.
        isNearstRestaurantDialogShown = true;
        Util.showDialog(
                null,
                message,
                getMainActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        goToMenu(restaurant);
                    }
                },
                getString(R.string.dialog_btn_yes_cap),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //no action required
                    }
                },
                getString(R.string.dialog_btn_no_cap)

        );


    }

    @Override
    public void onBackButtonPressed() {
        // Yes clears the application data and finishes every activity in the task through
        // finishAffinity; No leaves the screen as it is.
        Util.showDialog(
                null,
                getString(R.string.select_restaurant_exit_dialog_message),
                getMainActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (getMainActivity() != null) {
                            getMainActivity().clearAllDataFromApplication();
                        }
                        getMainActivity().finishAffinity();
                    }
                },
                getString(R.string.dialog_btn_yes_cap),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //no action required
                    }
                },
                getString(R.string.dialog_btn_no_cap)

        );
    }

    /**
     * Static nested, so it holds no reference to the fragment; every callback is empty.
     */
    private static class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }


    @Override
    public void onRestaurantSelectedListener(RestaurantBean restaurant) {
         // A null selection is ignored; otherwise the menu opens and then the event is logged.
         if(restaurant != null){
             goToMenu(restaurant);
             AnalyticsHelper.getInstance(getMainActivity()).logEvent("Enter menu", null);
         }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Updates started again by a list built while paused end with the view.
        if(mLm != null){
            mLm.removeUpdates(mLl);
            mLm = null;
        }
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
