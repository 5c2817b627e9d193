/*
 * Hosts every screen of the app in a single container view, with a toolbar, a side drawer and an
 * order-now button as shared controls. Screens are fragments held in a list filled by
 * FragmentOptions, and an integer id is both a screen's identity and its index into that list.
 * Drawer clicks, the button and outside callers switch screens through selectFragment.
 * selectFragment sends login-only screens to the login screen first and records the previous and
 * next ids on the application object. The back key goes to the drawer or to the current fragment.
 * After the activity has been stopped for more than two hours, resuming rebuilds it.
 */
package com.jalnetro.jalnetro.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.fragment.WorkerFragment;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity{
    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Drawer item identifiers; the click listener compares the clicked position against these same
     * values.
     */
    public static final int DRAWER_ITEM_NEW_ORDER = 1;
    public static final int DRAWER_ITEM_PROFILE = 2;
    public static final int DRAWER_ITEM_MY_ORDERS = 3;
    public static final int DRAWER_ITEM_MY_FAVOURITES = 4;
    public static final int DRAWER_ITEM_SETTINGS = 5;

    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, which is two hours of stopped time before onResume
     * recreates the activity.
     */
    private static final long HOUR_TO_RESTART = 1000 * 60 * 60 * 2;

    private Toolbar toolbar; // Toolbar object
    private FloatingActionButton orderNow; // Order now FAB
    private Drawer drawer;  //App drawer object
    /**
     * Indexed by FragmentOptions ids, so the order in which initFragmentsList adds fragments must
     * match those ids.
     */
    private List<Fragment> mFragments; // List of the fragments for our app.
    /**
     * Holds -1 while the start WorkerFragment is shown, because that fragment is not in
     * mFragments.
     */
    private int mCurrentFragmentIndex; // counter that stores current fragment index
    private boolean mCountDownEnabled;
    private MixpanelHelper mMixpanelHelper;
    private CallbackManager mCallbackManager;
    /**
     * Stays false until the first onStop, so the first onResume after creation never recreates.
     */
    private boolean mNeedToRestart;
    private long stopTime;
    /**
     * The index that was current before the last selectFragment call, which can be -1 if the
     * switch came from the start fragment.
     */
    private int mRealPreviousFragmentId;

    /**
     * The list is empty until onCreate fills it, so selectFragment must not run before onCreate.
     */
    public MainActivity() {
        mFragments = new ArrayList<>();
        mCountDownEnabled = false;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWLogs.d(TAG, "onCreate() called");
        FacebookSdk.sdkInitialize(getApplicationContext());
        mMixpanelHelper = MixpanelHelper.getInstance(this);

        mCallbackManager = CallbackManager.Factory.create();
        // The layout must be set before the toolbar, drawer and button are initialised, because
        // they are looked up with findViewById.
        setContentView(R.layout.main_fragment_activity_layout);
        initDrawerToolbarAndOrderNowFAB();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        // Fills the fragment list before any screen can be selected by id.
        FragmentOptions.initFragmentsList(mFragments);
        initStartFragment();
        printKeyHash();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so initStartFragment hands the new extras, not the old ones,
        // to the WorkerFragment.
        setIntent(intent);
        initStartFragment();
        IWLogs.i(TAG, "onNewIntent: " + intent.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getApplicationContext());
        long resumeTime = System.currentTimeMillis();
        // Example: stopped at t and resumed at t + 3 hours gives 10,800,000 > 7,200,000, so the
        // activity is rebuilt; resumed at t + 1 hour it is not.
        if (mNeedToRestart && (resumeTime - stopTime > HOUR_TO_RESTART)) {
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        // The buffered analytics events are flushed while the helper is still usable, before super
        // tears the activity down.
        mMixpanelHelper.flush();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the activity has been stopped at least once and stamps the time for the check
        // in onResume.
        mNeedToRestart = true;
        stopTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is never called, so back never finishes the activity from
        // here; it only closes the drawer or reaches the current fragment.
        onBackButtonPressed();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initDrawer() {
        drawer = new DrawerBuilder(this)
                .withToolbar(toolbar)
                .withHeader(R.layout.layour_drawer_header)
                .addDrawerItems(
                        initDrawerItems())
                .withOnDrawerItemClickListener(getOnDrawerItemClickListener())
                .build();
    }

    /**
     * The order matters: the drawer is built with the toolbar, so initToolbar must run first.
     */
    private void initDrawerToolbarAndOrderNowFAB() {
        initToolbar();
        initDrawer();
        initOrderNowFAB();
    }

    private void initOrderNowFAB() {
        orderNow = (FloatingActionButton) findViewById(R.id.order_now_fab);
        orderNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same path as the drawer's new-order item.
                MainActivity.this.selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
            }
        });
    }

    private IDrawerItem[] initDrawerItems() {
        PrimaryDrawerItem drawerItems[] = {
                initPrimaryDrawerItem(DRAWER_ITEM_NEW_ORDER,
                        R.string.navigation_drawer_order_now,
                        R.drawable.navigation_order_now,
                        R.drawable.navigation_order_now_green),
                initPrimaryDrawerItem(DRAWER_ITEM_PROFILE,
                        R.string.navigation_drawer_profile,
                        R.drawable.navigation_profile,
                        R.drawable.navigation_profile_green),
                initPrimaryDrawerItem(DRAWER_ITEM_MY_ORDERS,
                        R.string.navigation_drawer_my_orders,
                        R.drawable.navigation_my_orders,
                        R.drawable.navigation_my_orders_green),
                initPrimaryDrawerItem(DRAWER_ITEM_MY_FAVOURITES,
                        R.string.navigation_drawer_favourites,
                        R.drawable.navigation_favourites,
                        R.drawable.navigation_favourites_green),
                initPrimaryDrawerItem(DRAWER_ITEM_SETTINGS,
                        R.string.navigation_drawer_settings,
                        R.drawable.navigation_settings,
                        R.drawable.navigation_settings_green)
        };
        return drawerItems;
    }

    /**
     * Each item shows a different icon and the app's green text while selected, with the normal
     * drawer background as its selected colour.
     */
    private PrimaryDrawerItem initPrimaryDrawerItem(long id,int name, int icon, int selectedIcon) {
        PrimaryDrawerItem item = new PrimaryDrawerItem()
                .withIdentifier(id)
                .withName(name)
                .withIcon(icon)
                .withSelectedColorRes(R.color.material_drawer_background)
                .withSelectedTextColorRes(R.color.iwaiter_green);
        item.withSelectedIcon(selectedIcon);
        return item;
    }
    private Drawer.OnDrawerItemClickListener getOnDrawerItemClickListener() {
        Drawer.OnDrawerItemClickListener listener = new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // Drawer positions map to fragment indexes in mFragments
                switch (position) {
                    // Each drawer item routes through selectFragment, so the login redirect also
                    // applies to drawer navigation.
                    case DRAWER_ITEM_NEW_ORDER:
                        MainActivity.this.selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
                        break;
                    case DRAWER_ITEM_PROFILE:
                        MainActivity.this.selectFragment(FragmentOptions.ID_MY_PROFILE);
                        break;
                    case DRAWER_ITEM_MY_ORDERS:
                        MainActivity.this.selectFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
                        break;
                    case DRAWER_ITEM_MY_FAVOURITES:
                        MainActivity.this.selectFragment(FragmentOptions.ID_MY_FAVOURITES_FRAGMENT);
                        break;
                    case DRAWER_ITEM_SETTINGS:
                        MainActivity.this.selectFragment(FragmentOptions.ID_MY_SETTINGS);
                        break;
                }
                return false;
            }
        };
        return listener;
    }

    public Drawer getDrawer() {
        return drawer;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public FloatingActionButton getOrderNow() {
        return orderNow;
    }

    private IWaiterApplication getIWApplication() {
        return (IWaiterApplication) getApplication();
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of the named package. If the package or
     * the algorithm is missing, the exception is swallowed and nothing is logged.
     */
    private void printKeyHash() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo("com.jalnetro.jalnetro", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing newline to the logged hash.
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                IWLogs.d("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * INVISIBLE keeps the content's layout space, so the progress bar does not make the content
     * jump; hideProgressBar reverses both views.
     */
    public void showProgressBar() {
        findViewById(R.id.content_container).setVisibility(View.INVISIBLE);
        findViewById(R.id.main_activity_pb).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        findViewById(R.id.main_activity_pb).setVisibility(View.INVISIBLE);
        findViewById(R.id.content_container).setVisibility(View.VISIBLE);
    }

    /**
     * Shows a WorkerFragment built from the current intent's extras, and sets the index to -1
     * because that fragment has no slot in mFragments.
     */
    private void initStartFragment() {
        Fragment fr = new WorkerFragment();
        fr.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.content_container, fr);
        fragmentTransaction.commit();
        mCurrentFragmentIndex = -1;
    }

    /**
     * The requested id is rewritten to the login screen when Util.isNeedLogin is true and the
     * target needs a user. Contact information counts only if the guest is not ordering, and the
     * new-order screen counts only if the overview is not to be shown. Example: asking for my
     * profile while login is needed stores previous = select dishes and next = my profile, then
     * shows the login fragment and makes the login id current.
     */
    public void selectFragment(int fragmentId) {
        IWLogs.e(TAG, "fragment to switch= " + mCurrentFragmentIndex);
        // Screens that need a logged-in user are routed through fragment 2 first
        if (Util.isNeedLogin(this) &&
                (fragmentId == FragmentOptions.ID_MY_PROFILE
                        || fragmentId == FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT
                        || fragmentId == FragmentOptions.ID_MY_FAVOURITES_FRAGMENT
                        || fragmentId == FragmentOptions.ID_ADD_CREDIT_CARD
                        || (fragmentId == FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT && !(getIWApplication().isGuestWantsMakeOrder())
                        || (fragmentId == FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT && !(getIWApplication().isNeedShowOverviewScreen()))))) {

            // New order and contact information both set the new-order screen as the return point.
            // Adding a card returns to settings, and every other target returns to dish selection.
            if (fragmentId == FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT || fragmentId == FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT) {
                getIWApplication().setPreviousFragmentId(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
            } else {
                getIWApplication().setPreviousFragmentId(fragmentId == FragmentOptions.ID_ADD_CREDIT_CARD ? FragmentOptions.ID_MY_SETTINGS
                        : FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
            }
            getIWApplication().setNextFragmentId(fragmentId);
            fragmentId = FragmentOptions.ID_USER_LOGIN_FRAGMENT;
        } else if (fragmentId == FragmentOptions.ID_ADD_CREDIT_CARD) {
            getIWApplication().setPreviousFragmentId(mCurrentFragmentIndex == FragmentOptions.ID_SELECT_PAYMENT_METHOD ?
                    mCurrentFragmentIndex : FragmentOptions.ID_MY_SETTINGS);
            getIWApplication().setNextFragmentId(mCurrentFragmentIndex == FragmentOptions.ID_SELECT_PAYMENT_METHOD ?
                    FragmentOptions.ID_CVV : FragmentOptions.ID_MY_SETTINGS);
        }
        // The id is used directly as a list index, so an id outside the list's bounds throws here.
        replaceFragment(mFragments.get(fragmentId));
        // The previous index must be saved before mCurrentFragmentIndex is overwritten on the next
        // line.
        mRealPreviousFragmentId = mCurrentFragmentIndex;
        mCurrentFragmentIndex = fragmentId;
        IWLogs.d(TAG, "fragment changing = " + fragmentId);
    }

    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.content_container, fragment)
                .commit();
    }

    private void onBackButtonPressed() {
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            callOnBackButtonPressedActionInChild();
        }
    }

    /**
     * Back is passed to whichever fragment is at the current index. If it does not implement the
     * listener, or the index is -1, the exception is caught and only logged, so back does nothing.
     */
    private void callOnBackButtonPressedActionInChild() {
        try {
            ((OnBackButtonPressedListener) mFragments.get(mCurrentFragmentIndex)).onBackButtonPressed();
        } catch (Exception e) {
            IWLogs.e(TAG, "This fragment doesn't implemented OnBackButtonPressedListener interface");
            e.printStackTrace();
        }
    }

    public int getRealPreviousFragmentId() {
        return mRealPreviousFragmentId;
    }

    public boolean isCountDownEnabled() {
        return mCountDownEnabled;
    }

    public void setCountDownEnabled(boolean mCountDownEnabled) {
        this.mCountDownEnabled = mCountDownEnabled;
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }


    /**
     * Resets the order state on the application singleton. Lists and references are emptied or
     * nulled, delivery and takeaway are off, and "as soon as possible" is chosen again. The
     * pick-up hour and minute are set to -1.
     */
    public void clearAllDataFromApplication() {
        IWaiterApplication.getInstance().setOrderedMenu(null);
        IWaiterApplication.getInstance().getOrderedIds().clear();
        IWaiterApplication.getInstance().setAdditionalInfo(null);
        IWaiterApplication.getInstance().setZeroQuantityInMenu();

        IWaiterApplication.getInstance().setWantDelivery(false);
        IWaiterApplication.getInstance().setUserPressChooseTimeButton(false);
        IWaiterApplication.getInstance().setUserPressAssapButton(true);
        IWaiterApplication.getInstance().setWantTakeaway(false);
        IWaiterApplication.getInstance().setPickUpHour(-1);
        IWaiterApplication.getInstance().setPickUpMinute(-1);
        IWaiterApplication.getInstance().setRestaurantMenu(null);
        IWaiterApplication.getInstance().setGetRestaurantMenuResponse(null);
        IWaiterApplication.getInstance().setMethod(null);
        IWaiterApplication.getInstance().setPaymentMethodToken(null);
        IWaiterApplication.getInstance().setUserAddressesBean(null);
        IWaiterApplication.getInstance().setDeliveryName(null);
        IWaiterApplication.getInstance().setDeliveryAreasPostCode(null);
    }

    /**
     * Changes which fragment receives back presses without replacing the shown fragment, and does
     * not update mRealPreviousFragmentId.
     */
    public void setCurrentFragmentIndex(int currentFragmentIndex) {
        mCurrentFragmentIndex = currentFragmentIndex;
    }

    // Interfaces
    public interface onActionFinishedListener {
        /**
         * This method will be called after finished action in fragment
         * @param result code is return result
         */
        void onActionFinished(int result);
    }
}
