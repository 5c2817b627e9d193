/*
 * Shows the user's favourite dishes for the current restaurant and lets a selection from them be
 * carried into a new order. onCreateView sends a request carrying the restaurant id, and replies
 * come back through onFragmentReceivedResponse, which routes a GetMenuResponse to onMenuReceived
 * and a GetFavoritesResponse to onFavouritesReceived. The menu has to arrive first: onMenuReceived
 * stores it on the application and only then asks for favourites, and initFavoritesList passes
 * that stored menu to the adapter. The adapter's ordered and nothing-ordered callbacks show or
 * hide the place-order button. That button sets a favourites flag on the application, then
 * switches to the new-order screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.MyFavouritesListAdapter;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.response.GetFavoritesResponse;
import com.jalnetro.jalnetro.response.GetMenuResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements the response listener because both requests made here pass this fragment as their
 * callback, so every server reply for this screen lands in onFragmentReceivedResponse.
 */
public class MyFavouritesFragment extends BaseFragment implements  OnFragmentReceivedResponseListener,
        OnBackButtonPressedListener {

    private static final String TAG = "MyFavouritesFragment";

    /**
     * Assigned only in onCreateView; initFavoritesList sets its adapter, so favourites can only be
     * shown after the view has been created.
     */
    private RecyclerView mMyFavouritesListView;
    /**
     * Its visibility is driven by the adapter's callbacks set in initFavoritesList; until the
     * first callback it keeps whatever state the layout gives it.
     */
    private Button mPlaceOrderButton;

    //=============================================
    //  Methods from Superclass
    //=============================================

    @Override
    public void onBackButtonPressed() {
        // Back leaves favourites for the dish-selection screen, the same target as the
        // back-to-menu text in the layout.
        getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");

        View rootView = null;

        // Without a restaurant bean the screen cannot build its request, because updateMenu reads
        // the bean's id. So the activity is recreated and a null view is returned instead of
        // inflating the layout.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL");
        } else {
            sendCrashliticLog(TAG + " onCreateView called");
            rootView = inflater.inflate(R.layout.my_favourites_fragment_layout, container, false);

            mMyFavouritesListView = (RecyclerView) rootView.findViewById(R.id.my_favourites_list_view);
            mMyFavouritesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mPlaceOrderButton = (Button) rootView.findViewById(R.id.my_favourites_place_order);
            mPlaceOrderButton.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
            TextView backToMenuBtn = (TextView) rootView.findViewById(R.id.my_favourites_back_tv);

            mPlaceOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Favorites add item");
                    AnalyticsHelper.getInstance(getContext()).logEvent("Favorites add item", null);
                    // The flag is stored on the application before the screen switch, so it is
                    // already in place when the new-order fragment is selected.
                    getApplication().setMyFavouritesDishesSelected(true);
                    getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                }
            });
            backToMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
                }
            });

            // setTypeFace finds the back text again by id, so it must run after rootView is
            // inflated.
            setTypeFace(rootView);
            // Starts the menu-then-favourites chain; the list stays empty until both replies have
            // arrived and succeeded.
            updateMenu();
            AnalyticsHelper.getInstance(getActivity()).sendScreenName("Favourites");
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Favourites");
        }
        return rootView;
    }




    //=============================================
    //  Overridden methods from Base Fragment
    //=============================================

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_favourites);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_MY_FAVOURITES;
    }

    @Override
    protected boolean isOrderNowFabVisible() {
        return true;
    }

    //=============================================
    //  Instantiate new Fragment
    //=============================================

    public static MyFavouritesFragment newInstance(){
        MyFavouritesFragment f = new MyFavouritesFragment();

        // The arguments bundle is empty, and nothing in this class reads it.
        Bundle bdl = new Bundle();
        f.setArguments(bdl);

        return f;
    }

    //=============================================
    //  Initialize TextViews of selected Fonts
    //=============================================

    private void setTypeFace(View v) {
        Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();

        TextView backToMenuTv = (TextView) v.findViewById(R.id.my_favourites_back_tv);
        backToMenuTv.setTypeface(mDaxCompactMedium);
    }

    @Override
    public void onFragmentReceivedResponse(ServerResponse serverResponse) {
        // Dispatch is by the reply's runtime type; any other ServerResponse subclass is silently
        // ignored.
        if (serverResponse instanceof GetMenuResponse) {
            onMenuReceived((GetMenuResponse)serverResponse);
        } else if (serverResponse instanceof GetFavoritesResponse) {
            onFavouritesReceived((GetFavoritesResponse) serverResponse);
        }
    }

    private void onFavouritesReceived(GetFavoritesResponse serverResponse) {

        // A null or failed reply shows the same error text as a failed menu and leaves the current
        // list untouched.
        if (serverResponse == null || serverResponse.hasError()) {

            Toast.makeText(getActivity(), getString(R.string
                    .restaurant_main_menu_menu_error_favourite_dishes), Toast.LENGTH_SHORT).show();
        } else {
            initFavoritesList(serverResponse.getMyFavouritesDishesList());
        }

    }

    private void initFavoritesList(ArrayList<MenuCategoryBean> favourites) {
        // The adapter receives the menu stored by onMenuReceived, which is why favourites are only
        // requested after that menu has been saved.
        MyFavouritesListAdapter favouritesListAdapter
                = new MyFavouritesListAdapter(getActivity(), R.layout.menu_category_item_layout
                , favourites, getApplication().getRestaurantMenu());
        // Each call builds a new adapter and listener, so the button state follows the latest
        // favourites list rather than an older one.
        favouritesListAdapter.setListener(new MyFavouritesListAdapter.OnDishOrderedListener() {
            @Override
            public void onIfAtLeastOneDishOrdered(ArrayList<MenuCategoryBean> orderedList) {
                mPlaceOrderButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingOrdered() {
                mPlaceOrderButton.setVisibility(View.GONE);
            }
        });
        mMyFavouritesListView.setAdapter(favouritesListAdapter);
        // Called after the listener is attached and the adapter is set, so any callback it makes
        // can already reach the button.
        favouritesListAdapter.checkOrderedItems();
    }

    private void getFavourites(){
    // Passes no parameters and this fragment as callback, so the reply is delivered to
    // onFragmentReceivedResponse.
    new IWaiterRequest(8, null, this
                ,getActivity()).makeRequest();
    }

    //=============================================
    //  Update Restaurant Menu
    //=============================================

    private void updateMenu() {

        // LinkedHashMap keeps parameters in insertion order; here only restaurantId is added.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("restaurantId", getApplication().getRestaurantBean().getId());
        new IWaiterRequest(1, params, this, getActivity()).makeRequest();
    }

    private void onMenuReceived(GetMenuResponse response) {

        // On a failed menu response the favourites are never requested, so the list stays empty
        // and the favourites error is shown.
        if (response == null || response.hasError()) {
            Toast.makeText(getApplication(), R.string.restaurant_main_menu_menu_error_favourite_dishes,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The menu is saved before getFavourites runs because initFavoritesList later reads it
            // back from the application for the adapter.
            getApplication().setRestaurantMenu(response.getmMenuCategories());
            getFavourites();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only adds a crash-log breadcrumb after the base teardown; the view fields are not
        // cleared here.
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
