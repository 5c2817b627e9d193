package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.UpdateFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app: the update check, the restaurant list or the menu, and the offer of a
 * restaurant nearby.
 */
public class StartTest extends AppHost {

    /**
     * No update is due and the family has two restaurants, so the list opens; its
     * rows show the restaurants, and choosing one opens that restaurant's menu.
     */
    @Test
    public void severalRestaurantsOpenTheList() throws Exception {
        launch();
        until(SelectRestaurantFragment.class, "Jalnetro Nyhavn");
        // Each row shows its restaurant's address.
        assertNotNull(find("Nyhavn 1, 1051 Copenhagen K"));
        assertNotNull(find("Gammel Kongevej 100, 1850 Frederiksberg C"));
        click(find("Jalnetro Frederiksberg"));
        until(SelectDishesFragment.class, "Salmon nigiri");
        // Jalnetro Frederiksberg has id 2 on the server.
        assertEquals(2, IWaiterApplication.getInstance().getRestaurantBean().getId());
    }

    /**
     * A family with one restaurant opens its menu at once; a reply the app cannot read shows
     * the toast.
     */
    @Test
    public void oneRestaurantOpensItsMenuAndAnErrorShowsTheToast() throws Exception {
        // Drops the second restaurant, leaving the family with one.
        sServer.family("1").getAsJsonArray("restaurants").remove(1);
        launch();
        until(SelectDishesFragment.class, "Margherita");
        assertEquals(1, IWaiterApplication.getInstance().getRestaurantBean().getId());

        // A string stands where the list should be, so the reply cannot be read.
        sServer.family("1").addProperty("restaurants", "none");
        launch();
        waitForToast("Could not load the restaurants");
    }

    /**
     * A version check the server fails does not stop the start; the restaurants come.
     */
    @Test
    public void aFailedVersionCheckStillLoadsTheRestaurants() throws Exception {
        sServer.family("1").addProperty("currentVersion", "new");
        launch();
        until(SelectRestaurantFragment.class, "Jalnetro Nyhavn");
    }

    /**
     * An offered update opens screen 17, whose link opens the store and whose
     * continue goes on to the restaurants.
     */
    @Test
    public void anOfferedUpdateCanBeSkipped() throws Exception {
        // A currentVersion above the app's version offers the update without forcing it.
        sServer.family("1").addProperty("currentVersion", "5.10");
        launch();
        until(UpdateFragment.class, "Update now");
        click(find("Update now"));
        // The update link must start a view intent for Google Play.
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
        click(find("Continue without updating"));
        until(SelectRestaurantFragment.class, "Jalnetro Nyhavn");
    }

    /**
     * A forced update offers no way on, and back closes the app, to check again on
     * the next start.
     */
    @Test
    public void aForcedUpdateBlocks() throws Exception {
        sServer.family("1").addProperty("minVersion", "6.0");
        launch();
        until(UpdateFragment.class, "Update now");
        // A forced update has no continue link.
        assertNull(find("Continue without updating"));
        back();
        assertTrue(mActivity.isFinishing());
        // The flag stays set, so the next start checks again.
        assertTrue(IWaiterApplication.getInstance().isNeedMakeUpdateRequest());
    }

    /**
     * With a fresh location fix the list is sorted nearest first; a restaurant within 500 m
     * is offered, one 30 km away is not.
     */
    @Test
    public void theNearestRestaurantIsOffered() throws Exception {
        // This spot is about 29.5 km from the nearest restaurant, far past 500 m.
        locate(55.6415, 12.0803);
        launch();
        until(SelectRestaurantFragment.class, "Jalnetro Nyhavn");
        // Row 0 is the top of the list, so it holds the nearest restaurant.
        View first = ((RecyclerView) mActivity.findViewById(R.id.restaurantsListView)).getChildAt(0);
        assertEquals("Jalnetro Frederiksberg", ((TextView) first.findViewById(R.id.restaurant_row_name_tv)).getText().toString());
        assertEquals("29.5 km", ((TextView) first.findViewById(R.id.restaurant_row_distance_tv)).getText().toString());
        // No restaurant lies within 500 m, so no dialog opens.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This spot is within 500 m of Jalnetro Nyhavn, so that restaurant is offered.
        locate(55.6798, 12.5905);
        launch();
        until(SelectRestaurantFragment.class, "Jalnetro Nyhavn");
        assertEquals("Are you located at Jalnetro Nyhavn ?", dialogMessage());
        // Accepting opens the offered restaurant's menu.
        press(AlertDialog.BUTTON_POSITIVE);
        until(SelectDishesFragment.class, "Margherita");
        assertEquals(1, IWaiterApplication.getInstance().getRestaurantBean().getId());
    }

    private void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Both the wall time and the elapsed-realtime stamp are set to now, so the fix counts as
        // fresh.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
