/*
 * Drives the screen where the user picks dishes from the current restaurant's menu: it loads the
 * menu (cached in the application or requested from the server), flattens its categories into one
 * item list for the dish RecyclerView, and filters that list as the user types a search. Once the
 * menu is ready, initUIWithOnMenuReceived fetches special offers and past orders over Rx
 * subscriptions, works out the Monday-based weekday index, and uses it to decide which
 * opening-hours or closing dialogs to show. The basket badge, special-offer banner and discount
 * banner are recomputed from the ordered items held by the application. Add-ons for a dish are
 * picked in an in-screen panel, whose chosen holder and item are kept in fields until the add
 * button is pressed.
 */
package com.jalnetro.jalnetro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.AddonsAdapter;
import com.jalnetro.jalnetro.adapters.CategoriesListAdapter;
import com.jalnetro.jalnetro.beans.DiscountMassageBean;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.ReorederBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.models.PromoCode;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.CrashlyticsHelper;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.RVEmptyObserver;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.GetMenuResponse;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment that responsible for selecting dishes from restaurant menu.
 */

public class SelectDishesFragment extends BaseFragment implements OnFragmentReceivedResponseListener, OnBackButtonPressedListener {

    /**
     * Log tag passed to IWLogs for every debug and error line written by this fragment.
     */
    private static final String TAG = "SelectDishesFragment";
    /**
     * Type argument handed to RestaurantBean.getDateByTimeAndType when reading opening and closing
     * times for the week-day index.
     */
    private static final int TODAY_TYPE = 0;

    @BindView(R.id.menu_categories_lv)
    RecyclerView mMenuCategoriesRv;

    @BindView(R.id.select_dishes_menu_category_lv)
    ListView mSelectDishesMenuCategoryLv;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    @BindView(R.id.menu_fm_menu_tv)
    CustomTextView mMenuTv;
    @BindView(R.id.reorder_btn)
    CustomButton mReorderBtn;
    @BindView(R.id.search_menu_et)
    EditText searchItemEt;
    @BindView(R.id.select_dishes_clear_button)
    ImageButton clearSearchField;

    @BindView(R.id.discount_massage1)
    CustomTextView discountMassages1;
    @BindView(R.id.special_offer_message_tv)
    CustomTextView specialOfferMessageTextView;
    @BindView(R.id.surface_view_select_dishes_fragment)
    View dividerView;
    @BindView(R.id.select_dishes_special_offers_layout)
    RelativeLayout specialOfferRelativeLayout;
    @BindView(R.id.bottom_category_list_view_divider)
    View mBottomCategoryListViewDivider;
    @BindView(R.id.jump_through_category_ll)
    LinearLayout mJumpThroughCategoryLl;
    @BindView(R.id.select_dishes_jump_to_category)
    ImageButton mJumpToCategory;
    @BindView(R.id.select_dishes_shopping_basket_fab)
    FloatingActionButton shoppingBasketFAB;
    @BindView(R.id.menu_addons_lv)
    RecyclerView mMenuAddonsLv;
    @BindView(R.id.menu_add_addons_btn)
    CustomButton mAddToOrderBtn;
    @BindView(R.id.select_dishes_addons_lt)
    LinearLayout mSelectDishesAddonsLl;
    @BindView(R.id.basket_layout)
    RelativeLayout mBasketLayout;
    @BindView(R.id.select_dishes_shop_basket)
    ImageButton mBasketIv;
    @BindView(R.id.select_dishes_number_of_items)
    TextView mNumberOfItems;
    @BindView(R.id.select_dishes_total_price)
    TextView mTotalPrice;
    @BindView(R.id.select_dishes_frame_layout)
    FrameLayout mSelectDishesFrameLayout;
    @BindView(R.id.discount_special_offers_layout)
    FrameLayout mDiscountSpecialOffersLayout;
    @BindView(R.id.special_offer_special_offer_tv)
    CustomTextView mSpecialOfferSpecialOfferTv;
    @BindView(R.id.restaurant_menu_discount_message)
    RelativeLayout mDiscountMassageRl;

    /**
     * Root view inflated in onCreateView; initBasketViews finds the basket price row through it,
     * so it must be set first.
     */
    private View view;
    private Context context;
    /**
     * Every menu item of every category in category order, as built by adaptMenuListForAdapter;
     * search filtering hands a separate list to the adapter, so positions here stay those of the
     * full menu for jumping to a category.
     */
    private ArrayList<MenuItemBean> mAdaptedMenu;
    /**
     * Categories of the current menu, from the application cache or the server response; the
     * category list, the search by category name and the flat item list are all built from it.
     */
    private ArrayList<MenuCategoryBean> mMenuCategoryBean;
    private RestaurantBean mRestaurantBean;
    private CategoriesListAdapter mCategoriesAdapter;
    private AddonsAdapter mAddonsAdapter;
    /**
     * Row holder and item whose add-ons panel is open; kept so mAddonFeedBack can rebuild the
     * panel when the price position changes.
     */
    private CategoriesListAdapter.ViewHolder mHolder;
    /**
     * Today's index with Monday as 0 and Sunday as 6, set by initCalendar; showWorkingTimeDialog
     * may push it one day forward to search for the next opening day.
     */
    private int mDayOfWeek;

    /**
     * Set only when a past order from this restaurant exists and the basket was empty;
     * showShoppingBasketButton reads it to bring the re-order button back when the basket empties.
     */
    private boolean mNeedShowReorderBtn = false;
    private Calendar mCalendar;
    private MenuItemBean mMenuItem;

    private SpecialOffer specialOffer;
    /**
     * True while the order subtotal is still below the special offer's minimum, so the offer
     * banner has something to show.
     */
    private boolean needShowSpecialOffer;
    /**
     * Starts true because the banner is laid out visible; the swipe handlers flip it as they
     * collapse or expand the banner.
     */
    private boolean isSpecialOfferVisible = true;
    /**
     * True only when the restaurant has at least one discount message and no special offer took
     * the banner slot.
     */
    private boolean mNeedShowDiscount;
    private boolean mDiscountVisible;
    /**
     * Lets the search analytics event fire once per fragment instance; sendSearchEvent clears it
     * after the first non-empty query.
     */
    private boolean needSendSearchEvent = true;
    Unbinder unbinder;

    /**
     * Called by the add-ons adapter when the user picks another price position; it rebuilds the
     * panel for the same item and holder with that position, so add-on prices are recomputed
     * through updatePriceByMenuItem.
     */
    private AddonsAdapter.AddonInterface mAddonFeedBack = new AddonsAdapter.AddonInterface() {
        @Override
        public void updateAddons(int pricePosition) {
            showAddonsSelectionDialog(mCategoriesAdapter, mMenuItem, mHolder, mAddonsAdapter.getAddons(), pricePosition);
        }
    };

    /**
     * Creates a new instance of this fragment
     */
    public static SelectDishesFragment newInstance() {
        SelectDishesFragment f = new SelectDishesFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    /**
     * The add-ons panel is treated as a layer over the menu: back first closes it, and only when
     * it is already hidden does back leave the screen.
     */
    @Override
    public void onBackButtonPressed() {
        if (mSelectDishesAddonsLl.getVisibility() == View.VISIBLE) {
            mSelectDishesAddonsLl.setVisibility(View.GONE);
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Addons Screen", "Navigation", "Back button");
        } else {
            goBackOrClose();
        }
    }

    /**
     * With only one restaurant in the list there is no restaurant picker to return to, so the user
     * is asked to confirm leaving the app; yes clears application data and finishes the task's
     * activities, no dismisses the dialog. With several restaurants the data is cleared and the
     * picker is shown without asking.
     */
    private void goBackOrClose() {
        if (getApplication().getRestaurantList().size() == 1) {
            Util.showDialog(null,
                    getString(R.string.select_restaurant_exit_dialog_message),
                    getMainActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (getMainActivity() != null) {
                                getMainActivity().clearAllDataFromApplication();
                                getMainActivity().finishAffinity();
                            }
                        }
                    },
                    getString(R.string.dialog_btn_yes_cap),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    },
                    getString(R.string.dialog_btn_no_cap));
        } else {
            getMainActivity().clearAllDataFromApplication();
            getMainActivity().selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
        }
    }

    /**
     * Builds the view, wires the jump-to-category, basket and search controls, then starts loading
     * the menu; everything that depends on the menu waits for initUIWithOnMenuReceived.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a selected restaurant nothing on this screen can be built, so the activity is
        // recreated and no view is returned.
        if ((getApplication().getRestaurantBean() == null) && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("SelectDishesFragment RESTAURANT BEEN WAS NULL");
            return null;
        }

        sendCrashliticLog("SelectDishesFragment onCreateView called");
        // A new container is made for each view, so the special-offer, re-order and registration
        // requests started from this view are all collected in it.
        subscriptions = new CompositeSubscription();
        trySendGCMRegistrationID();

        IWLogs.d(TAG, "onCreateView called");
        view = inflater.inflate(R.layout.select_dishes_fragment_layout, container, false);
        // Binding must precede initReorderButton, initBasketViews and the listener setup, which
        // all touch bound views.
        unbinder = ButterKnife.bind(this, view);
        trySendGCMRegistrationID();
        IWLogs.d(TAG, "onCreateView called");

        mMenuCategoriesRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDiscountMassageRl.setVisibility(View.GONE);
        mJumpThroughCategoryLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
                hideSearchKeyboard();
                showOrHideCategories();
            }
        });

        initReorderButton();
        initBasketViews();
        // Read after the restaurant check above, so it is non-null here; downloadRestaurantMenu
        // and the price formatting rely on it.
        mRestaurantBean = getApplication().getRestaurantBean();
        // Assigned before the menu is loaded because showRestaurantMenu passes it to the
        // categories adapter and getOrderedIds casts it to an Activity.
        context = getActivity();
        mJumpToCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
                hideSearchKeyboard();
                showOrHideCategories();
            }
        });
        shoppingBasketFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNewOrderFragment();
            }
        });

        initSearchItemViews();

        // When the menu is already cached this runs initUIWithOnMenuReceived at once; otherwise
        // the UI is finished later from onMenuReceived.
        downloadRestaurantMenu(mRestaurantBean);

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Menu");
        return view;
    }


    /**
     * The clear button empties the field and hides the keyboard; emptying the field goes through
     * afterTextChanged, which restores the full menu.
     */
    private void initSearchItemViews() {

        clearSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
                hideSearchKeyboard();
            }
        });

        searchItemEt.setTypeface(IWaiterFonts.get(getMainActivity()).getDaxCompactMedium());
        // State saving is off, so a restored query does not re-run the filter before the menu is
        // loaded.
        searchItemEt.setSaveEnabled(false);
        searchItemEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Newlines are stripped one at a time from the end; deleting from the Editable
                // triggers this callback again, so the method returns and the later pass, on the
                // cleaned text, does the filtering.
                for (int i = (s.length() - 1); i >= 0; i--) {
                    if (s.charAt(i) == '\n') {
                        s.delete(i, i + 1);
                        return;
                    }
                }

                String enteredText = s.toString();
                // Until the menu has come there is no list to filter.
                if (mCategoriesAdapter == null) {
                    return;
                }
                // A non-empty query filters the menu; an empty one rebuilds the full flat list and
                // hands it back to the adapter, which undoes any earlier filter.
                if (!enteredText.isEmpty()) {
                    sendSearchEvent();
                    searchItemFromMenu(s.toString().toLowerCase());
                } else {
                    mAdaptedMenu = adaptMenuListForAdapter(mMenuCategoryBean);
                    mCategoriesAdapter.swapData(mAdaptedMenu);
                }
            }
        });
    }

    /**
     * The analytics and Mixpanel search events are sent at most once while this fragment instance
     * lives, not once per keystroke.
     */
    private void sendSearchEvent() {
        if (needSendSearchEvent) {
            AnalyticsHelper.getInstance(getContext()).logEvent("Search", "Action", "User tried to search item");
            MixpanelHelper.getInstance(getContext()).trackSearchEvent();
            needSendSearchEvent = false;
        }
    }

    public void clearSearch() {
        searchItemEt.getText().clear();
    }

    public void hideSearchKeyboard() {
        Util.hideKeyboard(getApplication(), searchItemEt);
    }

    /**
     * Always filters a freshly rebuilt full list rather than the current adapter contents, so
     * deleting characters widens the results again. The query arrives lower-cased and every
     * compared field is lower-cased, so matching ignores case.
     */
    private void searchItemFromMenu(String s) {
        ArrayList<MenuItemBean> tempItemsList = new ArrayList<>();
        mAdaptedMenu = adaptMenuListForAdapter(mMenuCategoryBean);
        for (int i = 0; i < mAdaptedMenu.size(); i++) {
            MenuItemBean menuItemBean = mAdaptedMenu.get(i);
            // An item matches when the query occurs in its title, its description or its
            // category's title; for example "pas" keeps every dish of a category titled "Pasta"
            // even if the dish names lack it.
            if (menuItemBean.getTitle().toLowerCase().contains(s) || menuItemBean.getDescription()
                    .toLowerCase().contains(s) || getCategoryNameById(menuItemBean
                    .getRestaurantMenuCategoryId()).contains(s)) {
                tempItemsList.add(menuItemBean);
            }
        }
        mCategoriesAdapter.swapData(tempItemsList);
    }

    /**
     * Linear scan over the categories; an id with no category gives an empty string, which never
     * contains a non-empty query, so such items match only by title or description.
     */
    private String getCategoryNameById(long id) {
        for (MenuCategoryBean menuCategory : mMenuCategoryBean) {
            if (menuCategory.getId() == id) {
                return menuCategory.getTitle().toLowerCase();
            }
        }
        return "";
    }

    /**
     *If user is not logged - hide 're-order' button.
     *Sets listener that opens the re-order screen.
     */
    public void initReorderButton() {
        // Only the logged-out case is handled here; for logged-in users visibility is decided
        // later by trySendReorderRequest.
        if (Util.isNeedLogin(getContext())) {
            mReorderBtn.setVisibility(View.GONE);
            mNeedShowReorderBtn = false;
        }

        mReorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixpanelHelper.getInstance(getContext()).trackReorderEvent();
                AnalyticsHelper.getInstance(getContext()).logEvent("Reorder", "Action",
                        "User pressed re-order button");
                getMainActivity().selectFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
            }
        });
    }

    /**
     * Runs once the category list is known and builds the rest of the screen; the order matters,
     * because the calendar must be set before the day checks and checkPrevDay must run before the
     * dialog checks that read mNeedCheckPrevDay.
     */
    private void initUIWithOnMenuReceived() {

        // Starts an asynchronous request; its result is delivered on the main thread after this
        // method has finished, so the adapter created below already exists when banners and totals
        // are computed.
        gettingSpecialOffers();

        final CategoryNameListAdapter categoryNameListAdapter =
                new CategoryNameListAdapter(mMenuCategoryBean, getActivity());

        mSelectDishesMenuCategoryLv.setAdapter(categoryNameListAdapter);
        // Picking a category name scrolls the dish list to that category's first item in the full
        // flat list, hides the offer or discount banner and closes the category list.
        mSelectDishesMenuCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops at the first item whose category id matches; a category with no items
                // finds no position, and then nothing scrolls and the name list stays open.
                for (int i = 0; i < mAdaptedMenu.size(); i++) {
                    if (mMenuCategoryBean.get(position).getId() ==
                            mAdaptedMenu.get(i).getRestaurantMenuCategoryId()) {
                        hideDiscountLayout();
                        mMenuCategoriesRv.smoothScrollToPosition(i);
                        showOrHideCategories();
                        break;
                    }
                }
            }
        });

        // Its result also arrives later on the main thread, when mCategoriesAdapter, created by
        // showRestaurantMenu just below, is already set for the basket-empty check.
        trySendReorderRequest();

        // Creates mCategoriesAdapter; showButtons and the screen-grab branch below need it.
        showRestaurantMenu(mMenuCategoryBean);

        showButtons();

        mMenuAddonsLv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Swiping the dish list up collapses the offer or discount banner to give more room;
        // swiping down brings it back.
        mMenuCategoriesRv.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeTop() {
                hideDiscountLayout();
            }

            @Override
            public void onSwipeBottom() {
                showDiscountLayout();
            }
        });

        // Must come before checkPrevDay and the closing checks, which read mCalendar and
        // mDayOfWeek.
        initCalendar();

        checkPrevDay();

        // In screen-grab runs the opening-hours and temporary-closing dialogs are skipped, and
        // instead the adapter preselects dishes and the basket is drawn full.
        if(!Util.isScreenGrab()) {
            checkTemporaryClosing();
            checkWorkingTime();
        }

        if (Util.isScreenGrab()) {
            mCategoriesAdapter.selectDishes(DemoUtils.SELECTED_DISHES_SCREENGRAB_MAX_NUMBER);
            showShoppingBasketButton(true);
            showFullEmptyBasket(true);
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7; subtracting 2 gives Monday 0 through
     * Saturday 5, and Sunday becomes -1, which the wrap turns into 6. For example Wednesday is 4 -
     * 2 = 2.
     */
    private void initCalendar() {
        mCalendar = Calendar.getInstance();
        mDayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (mDayOfWeek < 0) {
            mDayOfWeek += 7;
        }
    }

    /**
     * Skipped when the previous day's opening still runs into the current time
     * (mNeedCheckPrevDay). Otherwise a fully closed today gets the closed dialog, and an open
     * today gets the opening-hours check.
     */
    private void checkWorkingTime() {
        if (getApplication().isNeedShowPopUp() && !mNeedCheckPrevDay) {
            showCloseDialog();
            // showCloseDialog only fires when today is closed, so this check stops both dialogs
            // from showing for the same day.
            if (!getApplication().getRestaurantBean().getOpenTime()[mDayOfWeek].isClosed()) {
                showWorkingTimeDialog();
            }
        }
    }

    /**
     * Set by checkPrevDay when the previous day's closing time is still ahead; it suppresses both
     * the temporary-closing and the opening-hours dialogs.
     */
    private boolean mNeedCheckPrevDay = false;
    private void checkTemporaryClosing() {
        RestaurantBean.TemporaryClosing[] temporaryClosing = getApplication().getRestaurantBean().
                getTemporaryClosing();
        // The temporary-closing dialogs need the pop-up flag still set and at least one closing
        // period on the restaurant.
        if (!mNeedCheckPrevDay
                && getApplication().isNeedShowPopUp()
                && temporaryClosing != null
                && temporaryClosing.length > 0) {
            showTemporaryClosingDialogIfNeeded(temporaryClosing);
        }
    }

    /**
     * Clears the offer held by this fragment and shows the progress bar while the request runs;
     * both success and error hide the bar again if the fragment is still attached.
     */
    private void gettingSpecialOffers() {
        specialOffer = null;
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        // Kept in subscriptions, which are cleared with the view, so an answer that comes after the
        // screen was left does not reach its unbound views.
        subscriptions.add(NetworkService.getInstance(getApplication()).getSpecialOffers(getRestaurantId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<SpecialOffer>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<SpecialOffer> specialOffers) {
                        onSpecialOffersReceived(specialOffers);
                    }
                }));
    }

    private void onSpecialOffersReceived(ArrayList<SpecialOffer> specialOffers) {
        // The offers are written to the application's restaurant bean, which calculateTotalInCents
        // reads, and to this fragment's copy, which initSpecialOfferOrDiscountMessage reads.
        if ((getApplication() != null) && isAdded()) {
            getMainActivity().hideProgressBar();
            getApplication().getRestaurantBean().setSpecialOffers(specialOffers);
            if (mRestaurantBean != null) {
                mRestaurantBean.setSpecialOffers(specialOffers);
            }
        }
        // Builds the banner and basket total from whatever offers the beans now hold.
        initSpecialOfferOrDiscountMessage();
    }

    /**
     * Returns current restaurant id, or the family id when application is not available.
     */
    private int getRestaurantId() {
        // The restaurant id is narrowed from long to int; the reorder comparison and the
        // special-offer request both use this value.
        return getApplication() != null ? (int)getApplication().getRestaurantBean().getId()
                : Integer.parseInt(getString(R.string.family_id));
    }

    /**
     * Check is basket is full. If the shopping basket is filled with the necessary ordered food of the
     * menu otherwise is emptiness. 
     */
    private void showButtons() {
        // The basket button and the full or empty basket look both follow whether the adapter
        // holds any ordered item; with no adapter yet both show empty.
        if (mCategoriesAdapter != null) {
            showShoppingBasketButton(!mCategoriesAdapter.isItemsListEmpty());
            showFullEmptyBasket(!mCategoriesAdapter.isItemsListEmpty());
        } else {
            showShoppingBasketButton(false);
            showFullEmptyBasket(false);
        }
    }

    /**
     * Sets toolbar title
     */
    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_order_now);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_NEW_ORDER;
    }

    private void showWorkingTimeDialog() {

        // Time of day in milliseconds from midnight, for comparison with the opening times; for
        // example 9:15 gives 9 * 3,600,000 + 15 * 60,000 = 33,300,000.
        int currentTime = (mCalendar.get(Calendar.HOUR_OF_DAY)) * 60 * 60 * 1000 +
                (mCalendar.get(Calendar.MINUTE)) * 60 * 1000;
        int todayOpenHourFrom = getApplication().getRestaurantBean().getDateByTimeAndType(TODAY_TYPE, true, mDayOfWeek);
        int todayOpenHourTo = getApplication().getRestaurantBean().todayOpenTo();

        // When the opening and closing values are equal no window is defined, so neither the
        // before-opening nor the after-closing dialog is shown.
        if (todayOpenHourFrom != todayOpenHourTo) {
            // Before opening, the application is flagged, and the dialog lets the user pre-order
            // or open the restaurant info; either button clears the pop-up flag, so the dialog is
            // not shown again.
            if (currentTime < todayOpenHourFrom) {
                getApplication().setCurrentTimeLessOpenTime(true);
                String time = getResources().getString(R.string.new_order_dialog_pickuptime_msg, Util.millisTimeToStr(todayOpenHourFrom), Util.millisTimeToStr(todayOpenHourTo));
                Util.showDialogWhenRestaurantClosed(null,
                        time,
                        getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean isGetActivityNull = getActivity() == null;
                                CrashlyticsHelper.logError("RestaurantMainMenuFragment Util.showDialogWhenRestaurantClosed onClick()", "isGetActivityNull = " + isGetActivityNull + ", isGetMainActivityNull = " + (getMainActivity() == null));
                                getApplication().setNeedShowPopUp(false);
                            }
                        },
                        getString(R.string.main_menu_dialog_pre_order),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getApplication().setShowRestInfoSolo(true);
                                getMainActivity().selectFragment(FragmentOptions.ID_REST_INFO);
                                getApplication().setNeedShowPopUp(false);
                            }
                        },
                        getString(R.string.main_menu_dialog_see_more));
            } else if (currentTime > todayOpenHourTo) { // process if restaurant closed
                // Moves the search start to tomorrow so restaurantClosedDialog names the next
                // opening day rather than today, which has already ended. This can make mDayOfWeek
                // equal 7 on Sunday; the wrap in restaurantClosedDialog starts its scan at 0 then,
                // before any index is read.
                mDayOfWeek += 1;

                restaurantClosedDialog();
            }
        }
    }

    /**
     * Show dialog that restaurant are close. Called when restaurant closed.
     */
    private void showCloseDialog() {
        // Looks only at today's entry; the next open day is then found by restaurantClosedDialog.
        if (getApplication().getRestaurantBean().getOpenTime()[mDayOfWeek].isClosed()) {
            restaurantClosedDialog();
        }
    }

    private void restaurantClosedDialog() {
        // Scans forward from mDayOfWeek for the next day that is not closed. When day + i would
        // pass 6 the scan restarts from index 0 with i reset, so the week wraps; checkedDays counts
        // days actually checked, and after five closed days in a row openSoonDialog is shown instead.
        // The scan runs on its own index, so mDayOfWeek still names today for checkWorkingTime.
        int day = mDayOfWeek;
        // Example: starting on Friday (4) with Friday and Saturday closed, i = 0 checks 4, i = 1
        // checks 5, i = 2 would be 6 (Sunday) and is checked too, and an open Sunday is named in
        // the dialog.
        for (int i = 0,  checkedDays = 0; i < 6; i++) {
            // Without this wrap the index day + i could reach 7 and go past the seven-entry
            // open-time array and the day-name list.
            if (day + i > 6){
                i = 0;
                day = 0;
            }
            // The count is tested before a day is read, so at most five days are looked at before
            // falling back to the generic closed message.
            if (checkedDays == 5) {
                openSoonDialog();
                break;
            } else if(!getApplication().getRestaurantBean().getOpenTime()[day + i].isClosed()) {
                String dayOpen = Util.daysOfWeek().get(day + i);
                Util.showDialogWhenRestaurantClosed(null,
                        getActivity().getResources().getString(R.string.restaurant_main_menu_fragment_sorry_we_closed, dayOpen),
                        getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getApplication().setNeedShowPopUp(false);
                            }
                        },
                        getString(R.string.main_menu_dialog_continue),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getApplication().setShowRestInfoSolo(true);
                                getMainActivity().selectFragment(FragmentOptions.ID_REST_INFO);
                                getApplication().setNeedShowPopUp(false);
                            }
                        },
                        getString(R.string.main_menu_dialog_opening_hours));
                break;
            }
            checkedDays++;
        }
    }

    /**
     * Fallback when no open day was found in the scan; it names no day, offers continue or opening
     * hours, and either button clears the pop-up flag.
     */
    private void openSoonDialog() {
        Util.showDialogWhenRestaurantClosed(null,
                getString(R.string.restaurant_are_closed),
                getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getApplication().setNeedShowPopUp(false);
                    }
                },
                getString(R.string.main_menu_dialog_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getApplication().setShowRestInfoSolo(true);
                        getMainActivity().selectFragment(FragmentOptions.ID_REST_INFO);
                        getApplication().setNeedShowPopUp(false);
                    }
                },
                getString(R.string.main_menu_dialog_see_more));
    }

    /**
     * A period is active when now is at or after its start and strictly before its end; each
     * active period shows its own dialog, and the pop-up flag is then cleared so later checks skip
     * their dialogs.
     */
    private void showTemporaryClosingDialogIfNeeded(RestaurantBean.TemporaryClosing[] temporaryClosing) {
        long currentTime = System.currentTimeMillis();
        for (RestaurantBean.TemporaryClosing item : temporaryClosing) {
            if (item.getClosedFrom() <= currentTime && currentTime < item.getClosedTo()) {
                Util.buildAndShowTemporaryClosingDialog(getMainActivity(), item.getMessageHeader(), item.getMessage());
                getApplication().setNeedShowPopUp(false);
            }
        }
    }

    /**
     * Looks at yesterday's closing value to see whether yesterday's opening still covers the
     * current time, typically after midnight.
     */
    private void checkPrevDay(){
        // On Monday (index 0) the previous-day index wraps to Sunday (6).
        int prevDayIndex = mDayOfWeek - 1;
        if (prevDayIndex < 0) {
            prevDayIndex = 6;
        }
        int closeTime = getApplication().getRestaurantBean().getDateByTimeAndType(TODAY_TYPE, false, prevDayIndex);
        // Same millisecond time of day as in showWorkingTimeDialog; for example 01:30 is (1 * 60 +
        // 30) * 60,000 = 5,400,000.
        int currentTime = (mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE)) * 60 * 1000;
        // Only a closing value above Util.DATE_LENGTH counts; the part above that constant is
        // compared with the current time of day, and while now is below it the flag is set.
        if (closeTime > Util.DATE_LENGTH) {
            if (currentTime < (closeTime - Util.DATE_LENGTH)) {
                mNeedCheckPrevDay = true;
            }
        }
    }

    /**
     * Does nothing with an empty basket; otherwise logs the event, opens the new-order screen and
     * asks the application to show its overview.
     */
    private void goToNewOrderFragment() {
        if (mCategoriesAdapter != null && !mCategoriesAdapter.isItemsListEmpty()) {
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Confirm basket", "Navigation", "Continue Tapped");
            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Confirm basket");
            getMainActivity().selectFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
                getApplication().setNeedShowOverviewScreen(true);
        }
    }

    /**
     * The adapter gets both the flat item list and the category list; the empty observer swaps in
     * mEmptyView whenever the adapter reports no items, for example when a search matches nothing.
     */
    private void showRestaurantMenu(ArrayList<MenuCategoryBean> menu) {
        mAdaptedMenu = adaptMenuListForAdapter(menu);
        mCategoriesAdapter = new CategoriesListAdapter(context, R.layout.menu_category_item_layout,
                mAdaptedMenu, menu, mRestaurantBean.getCurrency(), this);
        RVEmptyObserver observer = new RVEmptyObserver(mMenuCategoriesRv, mEmptyView);
        mCategoriesAdapter.registerAdapterDataObserver(observer);
        mMenuCategoriesRv.setAdapter(mCategoriesAdapter);
    }

    /**
     * Tapping the price area behaves like the basket button but shows a toast when the basket is
     * empty; the icon starts as the empty basket until showFullEmptyBasket changes it.
     */
    private void initBasketViews() {
        view.findViewById(R.id.select_dishes_basket_price_linear_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToBasket();
            }
        });
        mBasketIv.setImageDrawable(getResources().getDrawable(R.drawable.empty_basket));
    }

    private void clickToBasket() {
        if (mCategoriesAdapter == null || mCategoriesAdapter.isItemsListEmpty()) {
            Toast.makeText(getContext(), getString(R.string.select_dishes_fragment_empty_basket), Toast.LENGTH_LONG).show();
        } else {
            goToNewOrderFragment();
        }
    }

    /**
     * Check available of special offers or discount from restaurant, if has one - show it.
     */
    private void initSpecialOfferOrDiscountMessage() {
        // The basket total is refreshed first, so the offer banner and the badge agree on the
        // current order.
        updateTotalPrice();
        // Only the first offer in the list is shown; discount messages appear only when there is
        // no offer at all.
        if (mRestaurantBean.getSpecialOffers() != null &&
                !mRestaurantBean.getSpecialOffers().isEmpty()) {
            SpecialOffer specialOffer = mRestaurantBean.getSpecialOffers().get(0);
            initSpecialOffer(specialOffer);
        } else {
            setDiscountMassages();
        }
    }

    private void updateTotalPrice() {
        // The ordered subset of the cached menu; with nothing ordered the previous price text is
        // left as it is.
        ArrayList<MenuCategoryBean> orderedMenu = NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu());
        if (orderedMenu == null || orderedMenu.isEmpty()) {
            return;
        }
        setTotalPrice(calculateTotalInCents(orderedMenu, true, true));
    }

    /**
     * Shows restaurant discount messages, one per line.
     */
    private void setDiscountMassages() {
        // Shows the discount banner with each message on its own line and marks it visible for the
        // swipe handlers; with no messages the swipe handlers never expand it.
        ArrayList<DiscountMassageBean> discountMassages;
        discountMassages = mRestaurantBean.getDiscountMassages();
        if (discountMassages != null && !discountMassages.isEmpty()) {
            mDiscountMassageRl.setVisibility(View.VISIBLE);
            mNeedShowDiscount = true;
            mDiscountVisible = true;
            // hasPrevious is false only before the first element, so the first message has no
            // leading newline and each later one gets one; text is appended to whatever the view
            // already holds.
            for (ListIterator<DiscountMassageBean> iterator = discountMassages.listIterator(); iterator.hasNext();) {
                discountMassages1.append(iterator.hasPrevious() ? "\n" + iterator.next().getDiscountMassage() : iterator.next().getDiscountMassage());
            }
        } else {
            mNeedShowDiscount = false;
        }
    }

    private void initSpecialOffer(SpecialOffer specialOffer) {
        this.specialOffer = specialOffer;
        setSpecialOffer();
    }

    /**
     * Shows special offer message while the order total is below the offer's minimum amount.
     */
    public void setSpecialOffer() {
        // The total here ignores the offer discount and any promo code, so the minimum is checked
        // against the raw subtotal.
        if (specialOffer != null) {
            float total = calculateTotalInCents(NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu()),
                    false, false);
            // Minimum amounts are in whole currency units and totals in cents; for example a
            // minimum of 20 is 2000 cents, so a subtotal of 1250 cents keeps the banner shown.
            needShowSpecialOffer = specialOffer.getMinimumAmount() * 100 > total;

            if (needShowSpecialOffer) {
                specialOfferRelativeLayout.setVisibility(View.VISIBLE);
                String offerType;
                if (specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_FREE_DELIVERY) {
                    offerType = getString(R.string.select_dishes_free_delivery);
                } else {
                    offerType = specialOffer.getDiscountPercent() + "% " + getString(R.string.select_dishes_special_offer_off);
                }

                String message;
                // With items in the basket the message names the missing amount, for example 2000
                // - 1250 = 750 cents; with an empty basket it names the full minimum amount
                // instead.
                if (total > 0) {
                    String missingAmount = Util.priceInCentsToStringWithoutTrailingZeroes(specialOffer.getMinimumAmount() * 100 - total);
                    message = getString(R.string.select_dishes_order_for, missingAmount + " " + mRestaurantBean.getCurrency(), offerType);
                } else {
                    message = getString(R.string.select_dishes_order_over, specialOffer.getMinimumAmount() + " " + mRestaurantBean.getCurrency(), offerType);
                }
                specialOfferMessageTextView.setText(message);
            } else {
                specialOfferRelativeLayout.setVisibility(View.GONE);
                isSpecialOfferVisible = false;
            }
        }
    }

    /**
     * The special offer banner takes precedence; the discount banner is collapsed only when no
     * offer banner is due, which keeps the two from animating at once.
     */
    private void hideDiscountLayout() {
        if (isSpecialOfferVisible && needShowSpecialOffer) {
            isSpecialOfferVisible = false;
            collapse(specialOfferRelativeLayout);
        } else if (mDiscountVisible) {
            mDiscountVisible = false;
            collapse(mDiscountMassageRl);
        }
    }

    /**
     * Mirrors hideDiscountLayout: an offer banner due and hidden is expanded first, else a hidden
     * discount banner that has messages.
     */
    private void showDiscountLayout() {
        if (!isSpecialOfferVisible && needShowSpecialOffer) {
            isSpecialOfferVisible = true;
            expand(specialOfferRelativeLayout);
        } else if (!mDiscountVisible && mNeedShowDiscount) {
            mDiscountVisible = true;
            expand(mDiscountMassageRl);
        }
    }

    /**
     * Check is list of the categories is expand expanded or not, react in according of screen showing.
     */
    private void showOrHideCategories() {
        AnalyticsHelper.getInstance(getContext()).logEvent("Jump through categories", null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Jump through categories");

        // The category-name list's own visibility is the state, so each call toggles it along with
        // the two dividers.
        if (mSelectDishesMenuCategoryLv.getVisibility() == View.VISIBLE) {
            // menu names on
            hideCategories();
        } else {
            showCategories();
        }
    }

    private void showCategories() {
        dividerView.setVisibility(View.GONE);
        mSelectDishesMenuCategoryLv.setVisibility(View.VISIBLE);
        mBottomCategoryListViewDivider.setVisibility(View.VISIBLE);
    }

    private void hideCategories() {
        mBottomCategoryListViewDivider.setVisibility(View.GONE);
        mSelectDishesMenuCategoryLv.setVisibility(View.GONE);
        dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the view visible, measures its natural height without width or height limits, then
     * animates the layout height from 0 up to that height.
     */
    private void expand(final View v) {
        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);

        ValueAnimator mAnimator = slideAnimator(0, v.getMeasuredHeight(), v);
        mAnimator.start();
    }

    private void collapse(final View v) {
        // Animates from the current drawn height down to 0; the view stays VISIBLE at zero height,
        // so expand can grow it back.
        int finalHeight = v.getHeight();

        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, v);
        mAnimator.start();
    }

    /**
     * Each animation frame writes the animated integer into the view's layout height and
     * re-applies the params, which makes the layout resize as it goes.
     */
    private ValueAnimator slideAnimator(int start, int end, final View v) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onResume() {
        super.onResume();
        IWLogs.e(TAG, "onResume()");
        if (mMenuCategoriesRv != null) {
            // The dish list is scrolled back to the top whenever the screen resumes; the null
            // check covers a resume with no bound view.
            mMenuCategoriesRv.scrollToPosition(0);
        }
    }

    /**
     * Show or hide 'Shopping Basket' button; when hidden, the 're-order' button is shown if available.
     */
    public void showShoppingBasketButton(boolean isVisible) {
        // The re-order button is shown again only if a past order here was found earlier; hiding
        // the basket also clears the order's additional info in the application.
        if (shoppingBasketFAB != null){
            if (isVisible) {
                shoppingBasketFAB.show();
                mReorderBtn.setVisibility(View.GONE);
            } else {
                shoppingBasketFAB.hide();
                if (mNeedShowReorderBtn) {
                    mReorderBtn.setVisibility(View.VISIBLE);
                }
                getApplication().setAdditionalInfo(null);
            }
        }
    }

    /**
     * Callers may invoke this after the fragment has been detached, so it returns early then; the
     * view null check covers a view that is not bound.
     */
    public void showFullEmptyBasket(boolean isFull) {
        if (!isAdded()){
            return;
        }
        if (mBasketIv != null) {
            if (isFull) {
                // Count and price are set before the animation starts, so mTotalPrice has text
                // when it is measured at the end of the tilt.
                ArrayList<MenuCategoryBean> orderedMenu = NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu());
                mNumberOfItems.setText(String.valueOf(calculateTotalItems(orderedMenu)));
                setTotalPrice(calculateTotalInCents(orderedMenu, true, true));
                // Full-basket sequence: tilt the icon 30 degrees in 99 ms, slide the basket left
                // by the price text's width in 199 ms, then switch to the full icon, show count
                // and price, and tilt back.
                ObjectAnimator imageRotationObjectAnimator = ObjectAnimator.ofFloat(mBasketIv, "rotation", 0f, 30f);
                imageRotationObjectAnimator.setDuration(99);
                imageRotationObjectAnimator.start();
                imageRotationObjectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Animation callbacks can arrive after the fragment has been detached, so
                        // each stage re-checks isAdded before touching views or resources.
                        if (isAdded()) {
                            mTotalPrice.measure(0,0);
                            // Moving the basket left by exactly the measured price width gives the
                            // now-visible price text room.
                            Animator translationAnimator = ObjectAnimator.ofFloat(mBasketLayout, "translationX", -mTotalPrice.getMeasuredWidth());
                            translationAnimator.setDuration(199);
                            translationAnimator.start();
                            translationAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    if (isAdded()) {
                                        mBasketIv.setImageDrawable(getResources().getDrawable(R.drawable.full_basket));
                                        mTotalPrice.setVisibility(View.VISIBLE);
                                        mNumberOfItems.setVisibility(View.VISIBLE);
                                        Animator animator = ObjectAnimator.ofFloat(mBasketIv, "rotation", 30f, 0f);
                                        animator.setDuration(99);
                                        animator.start();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Empty basket: icon, count and price are reset at once and the basket slides back
                // to its rest position in 400 ms.
                mBasketIv.setImageDrawable(getResources().getDrawable(R.drawable.empty_basket));
                mTotalPrice.setVisibility(View.GONE);
                mNumberOfItems.setVisibility(View.GONE);
                Animator animation = ObjectAnimator.ofFloat(mBasketLayout, "translationX", 0f);
                animation.setDuration(400);
                animation.start();
                // The same reset is applied again when the slide ends, in case a full-basket
                // sequence started before it changed the views while this animation ran.
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isAdded()) {
                            mBasketIv.setImageDrawable(getResources().getDrawable(R.drawable.empty_basket));
                            mTotalPrice.setVisibility(View.GONE);
                            mNumberOfItems.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    private void setTotalPrice(double totalPriceInCents) {
        // Cents are rounded to a whole number before formatting, and the currency is read from the
        // application's restaurant bean.
        mTotalPrice.setText(getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(Math.round(totalPriceInCents)));
    }

    /**
     * Sums the ordered items in cents, then optionally applies the first special offer's discount
     * and then the promo code to the result; a null menu gives 0.
     */
    private float calculateTotalInCents(ArrayList<MenuCategoryBean> orderedMenu,
                                        boolean isNeedIncludeSpecialOffer,
                                        boolean isNeedIncludePromocode) {
        float total = 0;
        if (orderedMenu != null) {
            total = NewOrderFragment.calculateTotalSumCents(orderedMenu);

            SpecialOffer specialOffer = null;
            ArrayList<SpecialOffer> specialOfferArray = getApplication().getRestaurantBean().getSpecialOffers();
            if (specialOfferArray != null && !specialOfferArray.isEmpty()) {
                specialOffer = specialOfferArray.get(0);
            }

            // Only a discount-type offer changes the total, and only when the subtotal has reached
            // its minimum; for example a 10 percent offer with minimum 20 applies to 2500 cents
            // but not to 1900 cents.
            if (isNeedIncludeSpecialOffer && specialOffer != null && specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_DISCOUNT && total >= specialOffer.getMinimumAmount() * 100) {
                total = calculateTotalSumCentsWithSpecialOfferDiscount(total, specialOffer.getDiscountPercent());
            }

            // The promo code is applied after the special offer, so it works on the already
            // discounted total.
            if (isNeedIncludePromocode && getApplication().getPromoCodeResponse() != null) {
                PromoCode code = getApplication().getPromoCodeResponse().getPromoCode();
                if (code != null) {
                    total = NewOrderFragment.calculateTotalSumCentsWithPromoCodeDiscount(total, code);
                }
            }
        }
        return total;
    }

    public float calculateTotalSumCentsWithSpecialOfferDiscount(float totalSumCents, int speicalOfferDiscount) {
        // The discount is rounded to whole cents before subtracting; for example 10 percent of
        // 2345 is 234.5, rounded to 235, leaving 2110.
        return totalSumCents - Math.round(speicalOfferDiscount * totalSumCents / 100);
    }

    /**
     * Counts portions, not lines: an ordered item with quantity 2 and another with quantity 3 give
     * 5, and items with zero quantity are skipped.
     */
    private int calculateTotalItems(ArrayList<MenuCategoryBean> mOrderedMenu) {
        int totalNumberOfItems = 0;
        for (MenuCategoryBean menuCategoryBean : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                if (menuItem.isOrdered() && menuItem.getQuantity() > 0) {
                    totalNumberOfItems += menuItem.getQuantity();
                }
            }
        }
        return totalNumberOfItems;
    }

    /**
     * Concatenates the items of each category in category order; a null menu gives an empty list
     * and null categories are skipped, so the adapter always gets a list.
     */
    private ArrayList<MenuItemBean> adaptMenuListForAdapter(ArrayList<MenuCategoryBean> menu) {
        IWLogs.d(TAG, "adaptMenuListForAdapter() called");
        ArrayList<MenuItemBean> result = new ArrayList<>();
        if (menu != null) {
            for (MenuCategoryBean menuCategoryItem : menu) {
                if (menuCategoryItem != null) {
                    result.addAll(menuCategoryItem.getMenuItems());
                }
            }
        }
        return result;
    }

    public HashSet<Long> getOrderedIds() {
        // Relies on context being the hosting Activity, which onCreateView sets from getActivity.
        return ((IWaiterApplication) ((Activity)context).getApplication()).getOrderedIds();
    }

    /**
     * Opens the in-screen add-ons panel for one dish; the item and holder are stored in fields so
     * mAddonFeedBack can reopen the panel with another price position.
     */
    public void showAddonsSelectionDialog(final CategoriesListAdapter adapter, MenuItemBean menuItem,
                                          final CategoriesListAdapter.ViewHolder holder,
                                          List<MenuAddonBean> addons,
                                          int pricePosition) {
        // The search keyboard is hidden so it does not cover the panel.
        Util.hideKeyboard(getApplication(), searchItemEt);
        mSelectDishesAddonsLl.setVisibility(View.VISIBLE);
        mHolder = holder;
        mMenuItem = menuItem;
        // Runs before the adapter is created, so the adapter shows prices that already follow the
        // dish's price levels.
        updatePriceByMenuItem(addons, mMenuItem);
        mAddonsAdapter = new AddonsAdapter(getActivity(), addons, mAddonFeedBack, pricePosition);
        mMenuAddonsLv.setAdapter(mAddonsAdapter);
        // The listener is replaced each time the panel opens; it adds the dish with the current
        // selection through the calling adapter and closes the panel.
        mAddToOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.addMenuItemToOrder(mMenuItem, holder, mAddonsAdapter.getSelectedAddons());
                mSelectDishesAddonsLl.setVisibility(View.GONE);
            }
        });
        // In screen-grab runs the dish is added with the default selection straight away and the
        // panel closes, counting toward DemoUtils.SELECTED_DISHES_NUMBER.
        if (Util.isScreenGrab()) {
            mAddToOrderBtn.setEnabled(false);
            adapter.addMenuItemToOrder(mMenuItem, holder, mAddonsAdapter.getSelectedAddons());
            mSelectDishesAddonsLl.setVisibility(View.GONE);
            DemoUtils.SELECTED_DISHES_NUMBER++;
        }
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Add-on choice");
    }

    /**
     * Changes the add-on items in place: items of price-level add-ons take the dish's price at the
     * position given by their order, and all other items get price position -1.
     */
    private void updatePriceByMenuItem(List<MenuAddonBean> addons, MenuItemBean menuItem) {

        for (MenuAddonBean addonItem : addons) {
            List<MenuAddonBean.MenuAddonItem> menuAddonItems = addonItem.getMenuAddonItems();
            for (int i = 0; i < menuAddonItems.size(); i++) {
                if (addonItem.isPriceLevelOne()) {
                    MenuAddonBean.MenuAddonItem menuAddonItem = menuAddonItems.get(i);
                    // orderBy starts at 1 and the dish's price list at 0; for example an item with
                    // orderBy 2 takes the dish's price at position 1.
                    int pricePosition = menuAddonItem.getOrderBy() - 1;
                    menuAddonItems.get(i).setPrice((float) menuItem.getPrice(pricePosition));
                    menuAddonItems.get(i).setPricePosition(pricePosition);
                } else {
                    menuAddonItems.get(i).setPricePosition(-1);
                }
            }
        }
    }

    /**
     * Uses the cached menu if present, otherwise requests it from the server.
     */
    private void downloadRestaurantMenu(RestaurantBean restaurant) {
        // Without a restaurant there is nothing to request, so only an error is logged and the
        // screen stays without a menu.
        if (restaurant == null) {
            IWLogs.e(TAG, "Could not download menu. restaurant is null");
            return;
        }

        if (getMainActivity() != null) {
            // A cached menu in the application skips the network request entirely, which also
            // means a restaurant's menu is fetched once while the cache holds it.
            mMenuCategoryBean = getApplication().getRestaurantMenu();

            if (mMenuCategoryBean != null) {
                initUIWithOnMenuReceived();
            } else {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("restaurantId", restaurant.getId());
                // The answer comes back through onFragmentReceivedResponse, which passes a menu
                // response to onMenuReceived.
                new IWaiterRequest(1, params, this, getMainActivity()).makeRequest();
            }
        }
    }

    /**
     * Sends the push registration id to the server once per device; it needs a profile token that
     * is neither empty nor the text "null", a stored registration id, and no earlier success.
     */
    private void trySendGCMRegistrationID() {
        Settings settings = new Settings(getActivity());
        String profileIWaiterToken = ProfileUtils.getProfileIWaiterToken(getActivity());
        if (!profileIWaiterToken.equals("null") && !TextUtils.isEmpty(profileIWaiterToken)) {
            if (!TextUtils.isEmpty(settings.getGCMRegistrationID())) {
                if (!settings.isGCMRegistrationIDSended()) {
                    UserBean userBean = new UserBean(settings.getGCMRegistrationID());
                    subscriptions.add(NetworkService.getInstance(getContext()).updateUserInfo(userBean)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<UpdateUserInfoResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                // Errors are ignored and the sent flag stays false, so the next
                                // created view tries again.
                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                                    onUpdateUserInfoFinished(updateUserInfoResponse);
                                }
                            }));
                }
            }
        }
    }

    /**
     * Requests previous orders of the user and shows the 'Re-order' button when the basket is empty
     * and one of them was made in this restaurant.
     */
    private void trySendReorderRequest() {
        // The button starts hidden and the flag is reset, so nothing from a previous restaurant's
        // orders carries over.
        mReorderBtn.setVisibility(View.GONE);
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        mNeedShowReorderBtn = false;

        // Only logged-in users who are not ordering as guests have past orders to fetch.
        if (!Util.isNeedLogin(getContext()) && !getApplication().isGuestWantsMakeOrder()) {
            subscriptions.add(NetworkService.getInstance(getContext()).getReorder(getString(R.string.family_id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<ReorederBean>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                            }
                            mReorderBtn.setVisibility(View.GONE);
                            mNeedShowReorderBtn = false;
                        }

                        @Override
                        public void onNext(ArrayList<ReorederBean> orderList) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                            }
                            // The button is shown when the basket is empty and any past order
                            // belongs to this restaurant.
                            for (int i = 0; i < orderList.size(); i++) {
                               if (mCategoriesAdapter.isItemsListEmpty()) {
                                    if (orderList.get(i).getRestaurantId() == getRestaurantId()) {
                                        mReorderBtn.setVisibility(View.VISIBLE);
                                        mNeedShowReorderBtn = true;
                                    }
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Create and process responses of menu elements.
     */
    @Override
    public void onFragmentReceivedResponse(ServerResponse serverResponse) {
        // Only menu responses are handled; other response types are ignored here.
        if (serverResponse instanceof GetMenuResponse) {
            onMenuReceived((GetMenuResponse) serverResponse);
        }
    }

    /**
     * Drops the response if the fragment is no longer in an activity, and shows a toast instead of
     * building the screen when the request failed.
     */
    private void onMenuReceived(GetMenuResponse serverResponse) {
        if (getMainActivity() == null) {
            return;
        }
        if (serverResponse == null || serverResponse.hasError()) {
            Toast.makeText(context, getString(R.string.restaurant_main_menu_error_restaurant_menu), Toast.LENGTH_SHORT).show();
            return;
        }

        // The menu is stored both here and in the application, so the next view uses the cache and
        // the order totals read the same categories.
        mMenuCategoryBean = serverResponse.getmMenuCategories();
        getApplication().setGetRestaurantMenuResponse(serverResponse);
        getApplication().setRestaurantMenu(serverResponse.getmMenuCategories());
        // A new menu resets the chosen pick-up hour and minute to -1.
        getApplication().setPickUpHour(-1);
        getApplication().setPickUpMinute(-1);

        initUIWithOnMenuReceived();
    }

    /**
     * Marks the registration id as sent only when the server reports success, so
     * trySendGCMRegistrationID skips it afterwards.
     */
    private void onUpdateUserInfoFinished(UpdateUserInfoResponse serverResponse) {
        if (serverResponse.isResultIsOK()) {
            new Settings(getActivity()).setGCMRegistrationIDSended(true);
        }
    }

    /**
     * Removing the promo response makes calculateTotalInCents stop applying any promo discount.
     */
    public void clearPromocode() {
        getApplication().setPromoCodeResponse(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Unbinding drops the view references, and the fragment's state outlives the view.
            unbinder.unbind();
        }
        sendCrashliticLog("SelectDishesFragment onDestroyView called");
    }

    /**
     * Simple list of category titles for the jump-to-category overlay; position i in this list is
     * category i in mMenuCategoryBean, which the click handler relies on.
     */
    private class CategoryNameListAdapter extends BaseAdapter {

        private ArrayList<MenuCategoryBean> menuCategory;
        private Context context;

        CategoryNameListAdapter(ArrayList<MenuCategoryBean> menuCategory, Context context) {
            this.menuCategory = menuCategory;
            this.context = context;
        }

        @Override
        public int getCount() {
            return menuCategory.size();
        }

        @Override
        public Object getItem(int position) {
            return menuCategory.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryNameListViewHolder viewHolder;
            // Rows are reused: a new row gets its holder stored as the tag, and a recycled row
            // gets it back from the tag instead of looking the view up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_category, parent, false);
                viewHolder = new CategoryNameListViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryNameListViewHolder) convertView.getTag();
            }
            viewHolder.categoryName.setText(menuCategory.get(position).getTitle());
            return convertView;
        }
    }

    /**
     * Static holder caching the title view of one category row.
     */
    private static class CategoryNameListViewHolder {

        private TextView categoryName;

        CategoryNameListViewHolder(View view) {
            categoryName = (TextView) view.findViewById(R.id.category_name);
        }
    }
}
