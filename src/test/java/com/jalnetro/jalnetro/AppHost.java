package com.jalnetro.jalnetro;

import android.app.Application;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;

import com.braintreepayments.api.BraintreeFragment;
import com.facebook.login.LoginManager;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.server.OrderServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import dk.danskebank.mobilepay.sdk.MobilePay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would: the stand-in order server on 127.0.0.1 (one per JVM, put back to
 * its seed before each test), MainActivity under Robolectric, and the main looper idled until the
 * screen shows what is waited for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected static OrderServer sServer;
    protected MainActivity mActivity;

    @Before
    public void setUpHost() throws Exception {
        if (sServer == null) {
            sServer = OrderServer.start();
            System.setProperty("jalnetro.server", sServer.url());
        }
        sServer.reset();
        // Each test is a fresh start of the app, so no client is kept from an earlier one.
        Field instance = NetworkService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BraintreeFragment.setTestApproval(false);
        MobilePay.setTestApproval(false);
        LoginManager.setTestProfile(null, null, null, null, null);
        // The phone's clock: Android's clock reads the real time, and it is midday in the phone's
        // time zone, so a test's run does not hang on the hour.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (hour > 12 ? "+" : "-") + Math.abs(12 - hour)));
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // An installed app has a signing certificate.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a")};
    }

    protected MainActivity launch() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return mActivity;
    }

    /**
     * Starts the app, picks the restaurant of that name from the list and waits for its menu.
     */
    protected void openMenu(final String restaurant) throws Exception {
        launch();
        waitFor("the restaurant list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof SelectRestaurantFragment && find(restaurant) != null;
            }
        });
        click(find(restaurant));
        waitFor("the menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof SelectDishesFragment && IWaiterApplication.getInstance().getRestaurantMenu() != null
                        && mActivity.findViewById(R.id.main_activity_pb).getVisibility() != View.VISIBLE;
            }
        });
    }

    /**
     * The shown view whose text is that, or the row holding it, found in the whole window.
     */
    protected View find(String text) {
        ArrayList<View> found = new ArrayList<>();
        mActivity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Taps the view, or the nearest clickable view holding it, as a finger would.
     */
    protected void click(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void click(int id) {
        click(mActivity.findViewById(id));
    }

    protected Fragment screen() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    protected void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out waiting for " + what);
    }
}
