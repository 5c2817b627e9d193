package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.LoginUserBean;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliverySearchAddressesFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.server.OrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import dk.danskebank.mobilepay.sdk.MobilePay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would: the stand-in order server on 127.0.0.1 (one per JVM, put back to
 * its seed before each test), MainActivity under Robolectric, and the main looper idled until the
 * screen shows what is waited for. Its steps are those of a user: sign in, add dishes, check out,
 * tap, type, wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /**
     * Started by the first test and never stopped here, so all tests in the JVM share it. Only
     * reset() keeps them apart.
     */
    protected static OrderServer sServer;
    protected MainActivity mActivity;

    @Before
    public void setUpHost() throws Exception {
        // The URL goes into the jalnetro.server property only on this first start, so every later
        // test sees the same address.
        if (sServer == null) {
            sServer = OrderServer.start();
            System.setProperty("jalnetro.server", sServer.url());
        }
        // Puts users, orders and families back to their seed, so a count or a field asserted here
        // depends only on what this test did.
        sServer.reset();
        // Each test is a fresh start of the app, so no client is kept from an earlier one.
        Field instance = NetworkService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A test that turns approval on (CardTest does) would otherwise have it on in every later
        // test. Here payments decline and no Facebook profile is set.
        BraintreeFragment.setTestApproval(false);
        MobilePay.setTestApproval(false);
        LoginManager.setTestProfile(null, null, null, null, null);
        // The phone's clock: Android's clock reads the real time, and it is midday in the phone's
        // time zone, so a test's run does not hang on the hour.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Etc/GMT signs are inverted: Etc/GMT+3 is UTC-3. At 15 UTC this gives "Etc/GMT+3" and at
        // 9 UTC "Etc/GMT-3", both 12:xx locally. Offsets stay in -11..+12, which the Etc zones
        // cover.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (hour > 12 ? "+" : "-") + Math.abs(12 - hour)));
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // An installed app has a signing certificate.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a")};
    }

    /**
     * Lets the server answer every request of the test and the app take the replies, so that none
     * lands in the next test's fresh start (where it would act on that app's state): no request
     * open and the main looper idle for 10 polls in a row, as a request just begun reaches the
     * server a moment later.
     */
    @After
    public void settleHost() throws Exception {
        // settleHost runs after every test, so a test that fails midway still waits here, or times
        // out after the assertion error.
        waitFor("the replies", new Callable<Boolean>() {
            int mQuiet;

            @Override
            public Boolean call() {
                // Any busy poll sets the count back to 0, so the wait ends only after 11 quiet
                // polls in a row (more than 10).
                mQuiet = sServer.busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : mQuiet + 1;
                return mQuiet > 10;
            }
        });
    }

    protected MainActivity launch() {
        // setup() runs the activity through create, start and resume. Every launch replaces
        // mActivity, which all helpers read.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return mActivity;
    }

    /**
     * Starts the app, picks the restaurant of that name from the list and waits for its menu.
     */
    protected void openMenu(final String restaurant) throws Exception {
        launch();
        // Waiting for the name makes sure the list row has been laid out before find() looks for
        // it.
        until(SelectRestaurantFragment.class, restaurant);
        click(find(restaurant));
        waitFor("the menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen switches before the menu arrives, so the menu data and the hidden
                // progress bar are both checked.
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
        // Matching ignores case and takes any text that contains the one asked for, so "1111" also
        // finds "************1111".
        mActivity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Views hidden by a parent are found too. Only shown ones count, and the first in
            // window order wins. Returns null when none is shown.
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
        // Text views are rarely clickable themselves, so this climbs to the row or button that is.
        // There must be a clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs what the tap posted, such as fragment transactions, before the caller looks at the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    protected void click(int id) {
        click(mActivity.findViewById(id));
    }

    protected Fragment screen() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * Idles the main looper, 16 ms passing each time so that frames are drawn (lists lay out their
     * rows), until done.
     */
    protected void waitFor(String what, Callable<Boolean> done) throws Exception {
        // At most 1000 polls of 16 ms looper time plus a real 10 ms sleep, so at least 10 real
        // seconds before the test fails.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            // The real sleep gives the server's thread time to answer. Idling the looper alone
            // does not.
            Thread.sleep(10);
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * Waits until the window shows the text.
     */
    protected void shows(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(text) != null;
            }
        });
    }

    /**
     * Waits for that screen, its requests answered (no progress bar shown), showing the texts.
     */
    protected void until(final Class<?> screen, final String... texts) throws Exception {
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the address screens have this bar, so a missing one counts as hidden.
                View progress = mActivity.findViewById(R.id.delivery_address_progress_bar);
                // getView() is null until the fragment has built its views, and find() would miss
                // their texts before then.
                boolean shown = screen.isInstance(screen()) && screen().getView() != null
                        && mActivity.findViewById(R.id.main_activity_pb).getVisibility() != View.VISIBLE
                        && (progress == null || !progress.isShown());
                for (String text : texts) {
                    shown = shown && find(text) != null;
                }
                return shown;
            }
        });
    }

    /**
     * Waits for a toast with that text.
     */
    protected void waitForToast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a toast followed at once by another is
                // never matched.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The text of that view.
     */
    protected String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the field's text the way a keyboard does, in its own Editable (the search screens
     * read the Editable a change came with).
     */
    protected void type(int id, String text) {
        Editable typed = ((EditText) mActivity.findViewById(id)).getText();
        typed.replace(0, typed.length(), text);
    }

    /**
     * Taps the list row holding the view with a real touch (the payment panel's rows take touches,
     * not clicks).
     */
    protected void tap(View row) {
        // Climbs to the list's direct child. There must be a RecyclerView above the view.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View list = (View) row.getParent();
        long now = SystemClock.uptimeMillis();
        // getLeft() and getTop() are relative to the list, which is where the touch is dispatched,
        // so this is the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, well under the long-press timeout, so it
        // reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the phone's back button.
     */
    protected void back() {
        mActivity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The message of the dialog shown last, or null when it is closed.
     */
    protected String dialogMessage() {
        // Idling first lets a dialog that was just dismissed report itself as no longer showing.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * Taps that button (e.g. AlertDialog.BUTTON_POSITIVE) of the dialog shown last.
     */
    protected void press(int button) {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    /**
     * Opens the drawer and taps its item of that name.
     */
    protected void openFromDrawer(String item) {
        // animate=false opens the drawer at once, so its items are laid out without drawing
        // frames.
        mActivity.getDrawer().getDrawerLayout().openDrawer(Gravity.START, false);
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        mActivity.getDrawer().getSlider().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        // The first match is taken. The item must exist, or get(0) throws.
        click(found.get(0));
        // The drawer closes itself with an animation, which needs drawing; it is shut at once here.
        mActivity.getDrawer().getDrawerLayout().closeDrawer(Gravity.START, false);
    }

    /**
     * Signs in on the login screen (2), where a login gate has sent the app, as a user does: "I
     * already have an account", e-mail, password, sign in; waits for the server's reply.
     */
    protected void signIn(String email, String password) throws Exception {
        click(R.id.user_login_fragment_create_acc_tv);
        type(R.id.user_login_fragment_email_et, email);
        type(R.id.user_login_fragment_password_et, password);
        click(R.id.user_login_button);
        // Waits only for the main progress bar to hide. Callers then wait for the screen they
        // expect.
        waitFor("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.main_activity_pb).getVisibility() != View.VISIBLE;
            }
        });
    }

    /**
     * Opens Nyhavn's menu and the drawer's item, signs in as Anna on the login screen its gate
     * opens and waits for the item's screen.
     */
    protected void openSignedIn(String item, Class<?> screen, String... texts) throws Exception {
        openMenu("Jalnetro Nyhavn");
        openFromDrawer(item);
        until(UserLoginFragment.class, "I already have an account");
        signIn("anna@example.com", "anna1234");
        until(screen, texts);
    }

    /**
     * Taps the basket's continue button, signs in as Anna on the login screen it opens and waits
     * for that screen.
     */
    protected void continueAndSignIn(Class<?> then, String... texts) throws Exception {
        click(R.id.new_order_pay_bill_btn);
        signIn("anna@example.com", "anna1234");
        until(then, texts);
    }

    /**
     * Signs the seed user Anna in without the login screen, as the app does once it has the reply
     * of User/Login: the profile save.
     */
    protected void signInDirectly() {
        Application app = RuntimeEnvironment.getApplication();
        // toBlocking().first() blocks the test thread until the server replies. The main looper is
        // not needed for this.
        UserInfoBean user = NetworkService.getInstance(app).loginUser(new LoginUserBean("anna@example.com",
                "6fa90fc8cb81e49e464f9bf16d1eac30", "anna1234", "", 1)).toBlocking().first();
        user.setEmail("anna@example.com");
        ProfileUtils.saveUserByUserLogin2Response(app, user, false, false);
    }

    /**
     * Taps the button (e.g. + or -) on the menu's row of that dish or add-on, scrolling to it.
     */
    protected void tap(String dish, int button) {
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.menu_categories_lv);
        // Scrolls one position at a time, idling so rows are bound, until the dish shows or the
        // list ends.
        for (int i = 0; find(dish) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        View row = find(dish);
        // Climbs from the text to the ancestor row that holds the button.
        while (row.findViewById(button) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(button));
    }

    /**
     * Adds one of the dish with +; for a dish with add-ons, chooses those named, then "Add to
     * order".
     */
    protected void addDish(String dish, String... addons) {
        tap(dish, R.id.menu_item_plus_btn);
        for (String addon : addons) {
            choose(addon);
        }
        // "Add to order" is pressed only when add-ons are named, so a dish that has add-ons but is
        // called with none leaves the choice open.
        if (addons.length > 0) {
            click(R.id.menu_add_addons_btn);
        }
    }

    /**
     * In the open add-on choice, picks the add-on in the select-one list shown (the choice opens
     * each one by itself), or else turns its switch on.
     */
    protected void choose(String addon) {
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be an old, closed one, or one without a list. Either way it counts
        // as no list.
        ListAdapter items = list != null && list.isShowing() && list.getListView() != null ? list.getListView().getAdapter() : null;
        for (int i = 0; items != null && i < items.getCount(); i++) {
            // The list's items are taken to be MenuAddonItem. Matching is on the exact title.
            if (addon.equals(((MenuAddonBean.MenuAddonItem) items.getItem(i)).getTitle())) {
                shadowOf(list).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when no list holds the add-on. The add-on must then be a row with a switch on
        // the menu list.
        tap(addon, R.id.addon_name_switch);
    }

    /**
     * Opens the basket (the order overview, screen 5) from the menu.
     */
    protected void openBasket() throws Exception {
        click(R.id.select_dishes_basket_price_linear_layout);
        until(NewOrderFragment.class);
    }

    /**
     * Opens Nyhavn's menu, puts that many Cola in the basket and opens the basket.
     */
    protected void basket(int colas) throws Exception {
        openMenu("Jalnetro Nyhavn");
        for (int i = 0; i < colas; i++) {
            addDish("Cola");
        }
        openBasket();
    }

    /**
     * Puts 4 Cola in the basket for delivery and picks the postcode or address on the search
     * screen of the field (21 or 22); waits for that screen.
     */
    protected void deliver(int field, String typed, String result, Class<?> then) throws Exception {
        basket(4);
        click(R.id.delivery_rb);
        // The field's id decides which basket field is tapped, and so which search screen opens.
        click(field == R.id.delivery_areas_postcode ? R.id.delivery_postcode_et : R.id.delivery_address_et);
        pick(field, typed, result, then);
    }

    /**
     * Opens the restaurant's menu, adds one of the dish (one without add-ons), opens the basket,
     * picks collection and goes to payment; returns when the panel shows its methods.
     */
    protected void checkout(String restaurant, String dish) throws Exception {
        openMenu(restaurant);
        addDish(dish);
        openBasket();
        click(R.id.takeaway_rb);
        click(R.id.new_order_pay_bill_btn);
        // The same button is tapped twice. First it leads to the step showing "Go to payment",
        // then to the panel whose methods include Cash.
        shows("Go to payment");
        click(R.id.new_order_pay_bill_btn);
        shows("Cash");
    }

    /**
     * In the payment panel, pays in cash and waits for the thank-you screen.
     */
    protected void payCash() throws Exception {
        tap(find("Cash"));
        until(ThankYouForOrderFragment.class);
    }

    /**
     * The order the server stored last.
     */
    protected JsonObject lastOrder() {
        // Throws when the server holds no order.
        return sServer.orders().get(sServer.orders().size() - 1).getAsJsonObject();
    }

    /**
     * On the search screen of the field (postcodes 21 or addresses 22): types the text, taps the
     * result and waits for that screen.
     */
    protected void pick(int field, String typed, String result, Class<?> then) throws Exception {
        // The field's id picks the search screen to wait for, postcodes or addresses.
        until(field == R.id.delivery_areas_postcode ? DeliveryAreasFragment.class : DeliverySearchAddressesFragment.class);
        type(field, typed);
        // The search answers later, so the result row is waited for before it is clicked.
        shows(result);
        click(find(result));
        until(then);
    }
}
