/*
 * Lists the user's orders at the current restaurant, highest order id first, after making sure a
 * restaurant menu is loaded. onCreateView clears leftover missing items and addons, creates the
 * subscription holder and calls getMenuAndMyOrders. If no menu is stored yet, only updateMenu
 * runs, and onMenuReceived starts getMyOrders once a good menu arrives; if a menu is already
 * stored, both are started together. Orders arrive through an Rx observable observed on the main
 * thread and are sorted and bound in buildVisitorOrdersList. A failure at either step sends the
 * user back to dish selection.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.OrdersListAdapter;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.GetMenuResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MyOrdersFragment extends BaseFragment implements  OnBackButtonPressedListener,
        OnFragmentReceivedResponseListener {

    private static final String TAG = "MyOrdersFragment";

    /**
     * Assigned only in onCreateView; onResume checks it for null because onCreateView returns no
     * view when the restaurant bean is missing.
     */
    private RecyclerView mOrdersListView;

    @Override
    public void onBackButtonPressed() {
        // Guarded because this is also reached from network callbacks, onError and onMenuReceived,
        // that can arrive after the fragment is detached.
        if (isAdded()) {
            getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
        }
    }

    public static MyOrdersFragment newInstance(){
        MyOrdersFragment f = new MyOrdersFragment();

        Bundle bdl = new Bundle();
        f.setArguments(bdl);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IWLogs.d(TAG, "onCreateView called");

        View rootView = null;

        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL");
        } else {
            sendCrashliticLog(TAG + " onCreateView called");
            // Created before getMenuAndMyOrders, since getMyOrders adds its subscription to this
            // holder, possibly later from onMenuReceived.
            subscriptions = new CompositeSubscription();

            // Clear leftover missing ordered items and addons
            getApplication().getMissingOrderedItem().clear();
            getApplication().getMissingOrderedAddons().clear();

            IWaiterApplication.getInstance().setNeedShowOverviewScreen(true);

            rootView = inflater.inflate(R.layout.my_orders_fragment_layout, container, false);
            mOrdersListView = (RecyclerView) rootView.findViewById(R.id.orders_list_view);
            mOrdersListView.setLayoutManager(new LinearLayoutManager(getActivity()));

            getMenuAndMyOrders();

            AnalyticsHelper.getInstance(getActivity()).sendScreenName("My Orders");
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("My orders");
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets to the top whenever the screen resumes; a later orders reply can still move the
        // list to a delayed order.
        if (mOrdersListView != null) {
            mOrdersListView.scrollToPosition(0);
        }
    }



    //=============================================
    //  Overridden methods from Base Fragment
    //=============================================

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_my_orders);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_MY_ORDERS;
    }

    @Override
    protected boolean isOrderNowFabVisible() {
        return true;
    }

    //=============================================
    //  Inflate MyOrders Screen with Orders List
    //=============================================

    private void buildVisitorOrdersList(ArrayList<Order> orders) {
        // Sorts the caller's list in place, descending by order id. Example: ids 3, 9, 5 become 9,
        // 5, 3 before they reach the adapter.
        Collections.sort(orders, new OrdersComparator());

        OrdersListAdapter ordersListAdapter = new OrdersListAdapter(getActivity(), getMainActivity()
                , R.layout.my_orders_row_layout, orders);
        mOrdersListView.setAdapter(ordersListAdapter);

        // The delayed-order id is read from the hosting activity's intent extras, not from this
        // fragment's arguments.
        Bundle extras = getActivity().getIntent().getExtras();

        if (Util.isBundleExtrasValid(extras)) {
            // If the key is absent, Bundle.getInt yields 0, which then matches only an order whose
            // id is 0.
            int orderID = extras.getInt(Util.EXTRA_DELAYED_ORDER_ID);
            ordersListAdapter.setDelayedOrderID(orderID);
            // The loop does not stop at a match, so when ids repeat, the last matching position is
            // the one scrolled to.
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).getOrderId() == orderID) {
                    mOrdersListView.scrollToPosition(i);
                }
            }
        }
    }

    @Override
    public void onFragmentReceivedResponse(ServerResponse serverResponse) {
        // Only menu replies come through this listener; orders arrive through the Rx subscription
        // in getMyOrders instead.
        if (serverResponse instanceof GetMenuResponse) {
            onMenuReceived((GetMenuResponse) serverResponse);
        }
    }

    private void getMenuAndMyOrders() {

        // With no stored menu, loading orders is deferred to onMenuReceived; otherwise menu and
        // orders are requested side by side.
        if (getApplication().getRestaurantMenu() == null) {
            updateMenu();
        } else {
            updateMenu();
            getMyOrders();
        }
    }

    //=============================================
    //  Get Orders from server and display them
    //  on screen
    //=============================================

    private void getMyOrders() {
        // The returned subscription is kept in subscriptions, and results and errors are observed
        // on the main thread, where the list view is changed.
        subscriptions.add(NetworkService.getInstance(getContext()).getUserOrders
                (getApplication().getRestaurantBean().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Order>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any load error leaves the screen through the isAdded-guarded back
                        // navigation.
                        onBackButtonPressed();
                    }

                    @Override
                    public void onNext(ArrayList<Order> userOrders) {
                        // A null list is ignored, so any adapter set earlier stays in place.
                        if (userOrders != null) {
                            buildVisitorOrdersList(userOrders);
                        }
                    }
                }));
    }

    //=============================================
    //  Update Restaurant Menu
    //=============================================

    private void updateMenu(){
        // Skipped when a menu response is already stored on the application; then no reply is sent
        // back and onMenuReceived does not run.
        if (getApplication().getGetRestaurantMenuResponse() == null) {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("restaurantId",
                    getApplication().getRestaurantBean().getId());
            new IWaiterRequest(1, params, this, getActivity()).makeRequest();
        }
    }

    private void onMenuReceived(GetMenuResponse response) {

        if (response == null || response.hasError()) {
            // Orders waiting for the menu cannot load without it: as when they fail, the user
            // goes back to fragment 1.
            if (getApplication().getRestaurantMenu() == null) {
                onBackButtonPressed();
            }
        } else {
            // Checked before setRestaurantMenu because after that store the menu is never null.
            // Swapping the two steps would stop the deferred orders from ever loading.
            if (getApplication().getRestaurantMenu() == null) {
                getMyOrders();
            }
            getApplication().setRestaurantMenu(response.getmMenuCategories());
        }
    }

            @Override
            public void onDestroyView() {
                // Only adds a crash-log breadcrumb after the base teardown.
                super.onDestroyView();
                sendCrashliticLog(TAG + " onDestroyView called");
            }

            /**
             * Orders by descending id. Example: compare(7, 3) sees 3 < 7 and returns -1, so 7
             * comes first. Comparing instead of subtracting keeps extreme ids from overflowing.
             */
            private static class OrdersComparator implements Comparator<Order> {
                @Override
                public int compare(Order orderOne, Order orderTwo) {
                    return orderTwo.getOrderId() < orderOne.getOrderId() ? -1
                            : (orderTwo.getOrderId() == orderOne.getOrderId() ? 0
                            : 1);
                }
            }
        }
