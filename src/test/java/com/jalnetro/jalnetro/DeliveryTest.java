package com.jalnetro.jalnetro;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliverySearchAddressesFragment;
import com.jalnetro.jalnetro.fragment.DeliveryTakeawayFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.ZipCodeNoMatchFragment;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Delivery by postcode (search 21, check, not matched 19, examples 20) and by address (search 22,
 * geocode, zone check), reached from the basket as a user does.
 */
public class DeliveryTest extends AppHost {

    /**
     * Screen 21 finds postcodes, the accepted one sets the fee; on the contact screen a refused one
     * opens 19; 21 offers the recent postcodes for an empty field or no match.
     */
    @Test
    public void postcodeSearchAndCheck() throws Exception {
        // "11" lists 1100, which is accepted, and its fee shows in the basket.
        deliver(R.id.delivery_areas_postcode, "11", "1100", NewOrderFragment.class);
        shows("DKK 35.00");
        continueAndSignIn(ContactInformationFragment.class);
        assertEquals("1100", text(R.id.delivery_address_postcode_et));
        click(R.id.delivery_address_postcode_et);
        // 2200 can be picked on screen 21. It is refused only when screen 12 is validated.
        pick(R.id.delivery_areas_postcode, "22", "2200", ContactInformationFragment.class);
        click(R.id.delivery_address_validate_tv);
        until(ZipCodeNoMatchFragment.class);
        click(R.id.zip_code_no_match_back_btn);
        until(ContactInformationFragment.class);
        click(R.id.delivery_address_postcode_et);
        until(DeliveryAreasFragment.class);
        shows("2200");
        click(R.id.deliavery_areas_clear_postcode_button);
        Thread.sleep(1000);
        // After the clear, both postcodes picked earlier in this test show as the recent ones.
        shows("1100");
        shows("2200");
        // A postcode with no match gives a toast and leaves the recent ones listed.
        type(R.id.delivery_areas_postcode, "9999");
        waitForToast("No results found");
        shows("1100");
        // A search the server refuses shows the recent postcodes and no spinner.
        sServer.postcodes().addProperty("1", "none");
        type(R.id.delivery_areas_postcode, "11");
        shows("1100");
        assertFalse(mActivity.findViewById(R.id.delivery_areas_progress_bar).isShown());
    }

    /**
     * Nothing in the app opens screen 20; selected as the app selects screens, it shows the
     * examples of the restaurant's country and goes back.
     */
    @Test
    public void partlyMatchedShowsCountryExamples() throws Exception {
        openMenu("Jalnetro Nyhavn");
        // No tap leads here, so the screen is selected the way the app selects screens.
        mActivity.selectFragment(FragmentOptions.ID_ZIP_CODE_PARTIAL_MATCH);
        shows("2100, 8000, 5000");
        click(R.id.zip_code_partial_match_back_btn);
        until(SelectDishesFragment.class);
    }

    /**
     * Nothing in the app opens 18 (delivery or collection); selected as the app selects screens,
     * delivery chosen after collection is the order's type, and a tap on "choose time" opens 11
     * once.
     */
    @Test
    public void deliveryOrCollectionScreen() throws Exception {
        signInDirectly();
        basket(4);
        mActivity.selectFragment(FragmentOptions.ID_DELIVERY_TAKEAWAY_FRAGMENT);
        until(DeliveryTakeawayFragment.class);
        click(R.id.takeaway_iv);
        click(R.id.pay_btn);
        until(NewOrderFragment.class);
        mActivity.selectFragment(FragmentOptions.ID_DELIVERY_TAKEAWAY_FRAGMENT);
        until(DeliveryTakeawayFragment.class);
        click(R.id.delivery_iv);
        assertTrue(IWaiterApplication.getInstance().isWantDelivery());

        // ShadowLog keeps earlier events of this test, so only the difference is checked.
        int logged = chooseTimeEvents();
        View chooseTime = mActivity.findViewById(R.id.choose_time_btn);
        long now = SystemClock.uptimeMillis();
        // A DOWN and UP pair at (1, 1) in the button's own coordinates goes through the touch
        // path, unlike performClick. The count checks one event for the whole tap, not one per
        // touch event.
        chooseTime.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        chooseTime.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        until(PickUpTimeFragment.class);
        assertEquals(logged + 1, chooseTimeEvents());
    }

    private int chooseTimeEvents() {
        int events = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Only exact messages are counted.
            events += item.msg.equals("Event: Delivery Screen / Action / Choose time selected") ? 1 : 0;
        }
        return events;
    }

    /**
     * Screen 22 finds and geocodes the address, the zone check accepts it (fee) or refuses it with
     * the distance panel; 22 offers the recent addresses.
     */
    @Test
    public void addressSearchAndZoneCheck() throws Exception {
        // Set before the basket is built, as in the other address tests. reset() puts it back.
        sServer.family("1").addProperty("deliveryPriceModeId", 1);
        deliver(R.id.delivery_areas_addresses, "Nyhavn", "Nyhavn 17, 1051 Copenhagen K, Denmark", NewOrderFragment.class);
        shows("DKK 29.00");
        continueAndSignIn(ContactInformationFragment.class);
        click(R.id.delivery_address_address_et);
        until(DeliverySearchAddressesFragment.class);
        click(R.id.deliavery_areas_clear_addresses_button);
        shows("Nyhavn 17, 1051 Copenhagen K, Denmark");
        // Roskilde lies 32.3 km away against a 6.0 km maximum, so the zone check refuses it.
        pick(R.id.delivery_areas_addresses, "Algade", "Algade 1, 4000 Roskilde, Denmark", ContactInformationFragment.class);
        click(R.id.address_far_away_warning);
        shows("Maximum delivery distance: 6.0 km");
        shows("Your distance: 32.3 km");
        click(R.id.delivery_address_validate_tv);
        until(ContactInformationFragment.class);
        // The refused address is not saved. Anna keeps the one from the first pick.
        assertEquals("Nyhavn 17", sServer.user("anna@example.com").get("address").getAsString());
        // A search the server refuses says it finds nothing, with no spinner left.
        click(R.id.delivery_address_address_et);
        until(DeliverySearchAddressesFragment.class);
        // A different family id on the server makes the next address search fail.
        sServer.family("1").addProperty("familyId", 9);
        type(R.id.delivery_areas_addresses, "Vesterbrogade");
        shows("We can't find this address");
        assertFalse(mActivity.findViewById(R.id.delivery_areas_progress_bar).isShown());
    }

    /**
     * An address without a street number asks for it; continue takes it as it is.
     */
    @Test
    public void addressWithoutStreetNumber() throws Exception {
        sServer.family("1").addProperty("deliveryPriceModeId", 1);
        deliver(R.id.delivery_areas_addresses, "Stroget", "Stroget, 1160 Copenhagen K, Denmark", DeliverySearchAddressesFragment.class);
        shows("Please add your street number");
        // 7 is the length of "Stroget": the cursor sits after the street name, where the number
        // goes.
        assertEquals(7, ((EditText) mActivity.findViewById(R.id.delivery_areas_addresses)).getSelectionStart());
        click(R.id.delivery_addresses_continue_tv);
        until(NewOrderFragment.class);
        // Continue keeps the address without a number, and the fee is still set.
        assertEquals("Stroget, 1160 Copenhagen K, Denmark", text(R.id.delivery_address_et));
        shows("DKK 29.00");
    }
}
