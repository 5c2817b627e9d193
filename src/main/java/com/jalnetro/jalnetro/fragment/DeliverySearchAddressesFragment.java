/*
 * Lets the user search for a delivery street address as they type, select one from the results or
 * from saved history, and hand the choice back to the previous screen. Each text edit in the
 * search field starts a debounced search whose results replace the shared list the adapter shows;
 * an empty result or an empty field shows the saved history instead. Selecting a row geocodes its
 * place id, and the address is returned at once only if the geocode has a street number. Otherwise
 * a prompt asks for a street number and offers a continue link. Every exit goes through
 * getBackToPreviousScreen, which saves history and switches fragments.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.AddressesRecycleViewAdapter;
import com.jalnetro.jalnetro.adapters.OnAddressesSelectedListener;
import com.jalnetro.jalnetro.beans.GeocodeBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.DeliveryHistoryHelper;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.RxSearch;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * search street addresses
 * add choosed addresses to history
 * 
 */

public class DeliverySearchAddressesFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "DeliverySearchFragment";
    private EditText addressesEt;
    private ImageButton clearAddresses;
    private RecyclerView addressesList;
    private OnAddressesSelectedListener listener;
    private AddressesRecycleViewAdapter addressesAdapter;
    /**
     * The one list the adapter is built on; later updates clear and refill it in place and then
     * notify the adapter, so it must never be reassigned.
     */
    private ArrayList<UserAddressesBean> addressesArrayList = new ArrayList<>();
    /**
     * Saved addresses, loaded once when the view is created, shown when the field is empty or a
     * search finds nothing, and passed back to the helper on exit.
     */
    private ArrayList<UserAddressesBean> historyAddressesList = new ArrayList<>();
    private View inflaterView;
    private ProgressBar progressBar;
    private TextView warningTextView, cantFindTextView, noStreetNumberTv, continueTv;
    private LinearLayout noStreetNumberLl;
    /**
     * The geocoded address waiting for the continue link when its geocode has no street number; it
     * stays null until that branch runs.
     */
    private UserAddressesBean userAddressesBean;
    /**
     * The current debounced search, kept so the next edit can remove it from the subscriptions
     * container.
     */
    private Subscription mSearchSubscription;

    public static DeliverySearchAddressesFragment newInstance() {
        DeliverySearchAddressesFragment fragment = new DeliverySearchAddressesFragment();
        Bundle args = new Bundle();
        // The arguments bundle is always empty; the fragment reads nothing from it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar is hidden while this screen is visible; onStop shows it again.
        if (getMainActivity().getSupportActionBar() != null) {
            getMainActivity().getSupportActionBar().hide();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        // With no restaurant bean the activity is recreated and no view is returned, so init never
        // runs and none of the view fields are set.
        if ((getApplication().getRestaurantBean() == null) && (isAdded())) {
            getMainActivity().recreate();
            sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL");
            return null;
        }
        sendCrashliticLog(TAG + " onCreateView called");
        inflaterView = inflater.inflate(R.layout.delivery_search_adrresses_fragment, container, false);
        // The inherited subscriptions container is replaced with a new one for each created view,
        // before init adds anything to it.
        subscriptions = new CompositeSubscription();
        init(inflaterView);
        return inflaterView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getApplication() != null) {
            // Puts the last chosen address back into the field. The text watcher is already
            // attached by init, so this setText also starts a search for that text.
            if (getApplication().getUserAddressesBean() != null && !getApplication().getUserAddressesBean().getDescription().isEmpty()) {
                addressesEt.setText(getApplication().getUserAddressesBean().getDescription());
                addressesEt.setSelection(addressesEt.getText().length());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getMainActivity().getSupportActionBar() != null) {
            getMainActivity().getSupportActionBar().show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }

    private void init(View view) {

        // History must be loaded before initRecyclerView, which copies it into the displayed list.
        historyAddressesList = DeliveryHistoryHelper.getAddresses(getActivity());

        if (view != null) {
            progressBar = (ProgressBar) view.findViewById(R.id.delivery_areas_progress_bar);
            initSearchField(view);
            // The listener must exist before initRecyclerView, because the adapter receives it
            // when it is constructed; in the other order the adapter would get null.
            initListener();
            initRecyclerView(view);
        }
    }

    private void initSearchField(View view) {
        clearAddresses = (ImageButton) view.findViewById(R.id.deliavery_areas_clear_addresses_button);
        addressesEt = (EditText) view.findViewById(R.id.delivery_areas_addresses);
        warningTextView = (TextView) view.findViewById(R.id.delivery_addresses_warning);
        cantFindTextView = (TextView) view.findViewById(R.id.delivery_addresses_cant_find);
        warningTextView.setText(getText(R.string.delivery_street_find_street));
        warningTextView.setVisibility(View.VISIBLE);

        noStreetNumberLl = (LinearLayout) view.findViewById(R.id.no_street_number_ll);
        noStreetNumberLl.setVisibility(View.GONE);
        noStreetNumberTv = (TextView) view.findViewById(R.id.delivery_addresses_press_continue);
        continueTv = (TextView) view.findViewById(R.id.delivery_addresses_continue_tv);
        SpannableString content = new SpannableString(getString(R.string.warning_no_street_continue));
        // Underlines everything but the first and last characters: for a 10-character string the
        // span covers indices 1 to 8. A string shorter than two characters would give an invalid
        // span.
        content.setSpan(new UnderlineSpan(), 1, content.length() - 1, 0);
        continueTv.setText(content);

        addressesEt.setHint(getResources().getString(R.string.search_addresses_search));
        addressesEt.requestFocus();

        setTypefaces();

        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // Clearing the text fires the watcher's empty branch, which hides the spinner and shows
        // the history list.
        clearAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressesAdapter.setSearchString("");
                warningTextView.setVisibility(View.VISIBLE);
                noStreetNumberLl.setVisibility(View.GONE);
                warningTextView.setText(R.string.delivery_street_find_street);
                addressesEt.getText().clear();
            }
        });

        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is only made visible with the missing-street-number prompt, when
                // userAddressesBean has just been set. If the field was null,
                // getBackToPreviousScreen stores nothing on the application.
                getBackToPreviousScreen(userAddressesBean);
            }
        });

        addressesEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The spinner shows on every edit, including clearing the field, and is hidden by
                // a search result, a failed search or the empty-text branch.
                progressBar.setVisibility(View.VISIBLE);
                cantFindTextView.setVisibility(View.GONE);
                // Each text change drops the search subscription of the change before, so one
                // debounced search is alive at a time.
                subscriptions.remove(mSearchSubscription);
                // Non-empty text starts a search and hides the prompts; empty text shows the hint
                // and history with no network call.
                if (!s.toString().isEmpty()) {
                    warningTextView.setVisibility(View.GONE);
                    noStreetNumberLl.setVisibility(View.GONE);
                    // The request runs off the main thread. It sends the field's text as it is
                    // when the debounced call runs, which is the text after the last edit, and the
                    // result is delivered back on the main thread. A failed request reaches
                    // neither callback and simply yields an empty list, which findAddresses
                    // returns.
                    mSearchSubscription =
                            RxSearch.fromSearchView(addressesEt)
                                    .observeOn(Schedulers.io())
                                    .debounce(300, TimeUnit.MILLISECONDS)
                                    .switchMap(new Func1<String, Observable<ArrayList<UserAddressesBean>>>() {
                                        @Override
                                        public Observable<ArrayList<UserAddressesBean>> call(final String query) {
                                            // findAddresses blocks until the response arrives, so
                                            // this call must stay off the main thread.
                                            return Observable.just(findAddresses(getString(R.string.family_id), s.toString()));
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<ArrayList<UserAddressesBean>>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A stream error only hides the spinner; the list
                                            // keeps its last contents.
                                            Log.e("ERROR", "onError: ");
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onNext(ArrayList<UserAddressesBean> userAddressesBeen) {
                                            progressBar.setVisibility(View.GONE);
                                            // An empty result shows history. The "can't find" note
                                            // appears only if the field still holds text when the
                                            // result arrives.
                                            if (userAddressesBeen.isEmpty()) {
                                                addAddressesHistory();
                                                if (!s.toString().isEmpty()) {
                                                    cantFindTextView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                cantFindTextView.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.GONE);
                                                addressesList.setVisibility(View.VISIBLE);
                                                // The result list is copied into the adapter's own
                                                // list rather than handed to the adapter, keeping
                                                // the shared reference intact.
                                                addressesArrayList.clear();
                                                addressesArrayList.addAll(userAddressesBeen);
                                                addressesAdapter.setSearchString(s.toString());
                                                addressesAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                    subscriptions.add(mSearchSubscription);
                } else {
                    warningTextView.setText(getText(R.string.delivery_street_find_street));
                    warningTextView.setVisibility(View.VISIBLE);
                    noStreetNumberLl.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    addAddressesHistory();
                }
            }
        });
        Util.showKeyboardAndFocusOnView(getActivity(),addressesEt);
        addressesEt.setSelection(addressesEt.getText().length());
    }

    private void setTypefaces() {
        Typeface daxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        Typeface daxCompactBold = IWaiterFonts.get(getActivity()).getDaxCompactBold();
        warningTextView.setTypeface(daxCompactBold);
        cantFindTextView.setTypeface(daxCompactMedium);
        noStreetNumberTv.setTypeface(daxCompactMedium);
        continueTv.setTypeface(daxCompactMedium);
        addressesEt.setTypeface(daxCompactMedium);
    }

    /**
     * @return all search addresses for user input
     */
    private ArrayList<UserAddressesBean> findAddresses(String familyId, String s) {
        // Starts empty so every failure returns a usable, empty list rather than null.
        ArrayList<UserAddressesBean> addressesBeanArrayList = new ArrayList<>();
        try {
            Response<ArrayList<UserAddressesBean>> response;
            response = NetworkService.getInstance(getContext())
                    .getAddressesSearch(familyId, s)
                    .execute();
            // On a non-success HTTP response body() is null; that, like an IOException, leaves
            // the empty list, which shows history.
            if (response.body() != null) {
                addressesBeanArrayList = response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addressesBeanArrayList;
    }

    private void addAddressesHistory() {
        // Replaces whatever is shown with the saved history; if the history is empty the list is
        // left empty.
        addressesList.setVisibility(View.VISIBLE);
        addressesArrayList.clear();
        addressesArrayList.addAll(historyAddressesList);
        addressesAdapter.notifyDataSetChanged();
    }

    private void initListener() {
        listener = new OnAddressesSelectedListener() {
            @Override
            public void onAddressesSelected(final UserAddressesBean address) {
                Log.d(TAG, address.toString());
                // Setting the text fires the watcher, which shows the spinner and starts a search
                // for the description while the geocode request below runs.
                addressesEt.setText(address.getDescription());
                warningTextView.setVisibility(View.GONE);
                noStreetNumberLl.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The geocode request is kept in the same container as the search, so it shares
                // that container's lifetime.
                subscriptions.add(NetworkService.getInstance(getContext())
                        .getGeocodeDataByPlaceId(address.getPlaceId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GeocodeBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(GeocodeBean geocodeBean) {
                                cantFindTextView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                if (geocodeBean != null) {
                                    // Only an address whose geocode has a street_number component
                                    // is returned straight away; otherwise it is kept and the user
                                    // is asked to type a number or continue without one.
                                    if (isStreetNumberExisted(geocodeBean)) {
                                        address.setGeocodeBean(geocodeBean);
                                        getBackToPreviousScreen(address);
                                    } else {
                                        address.setGeocodeBean(geocodeBean);
                                        userAddressesBean = address;
                                        warningTextView.setText(getString(R.string.warning_enter_your_street_number));
                                        noStreetNumberLl.setVisibility(View.VISIBLE);
                                        warningTextView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A null geocode is treated like no match: the "can't find"
                                    // note shows and nothing is returned.
                                    cantFindTextView.setVisibility(View.VISIBLE);
                                }
                            }
                        }));
                // Runs right after subscribing, so the cursor is placed before the geocode result
                // arrives. For "Main St, Springfield" the cursor lands at index 7, just before the
                // comma, where a street number can be typed.
                findFirstCommaAndSetSelection(address);
            }
        };
    }

    /**
     * Checks every type of every address component and returns true on the first "street_number".
     * An empty component list, or components whose types never match, give false.
     */
    private boolean isStreetNumberExisted(GeocodeBean geocodeBean) {
        ArrayList<GeocodeBean.AddressComponent> listOfComponents = geocodeBean.getAddressComponents();
        for (int i = 0; i < listOfComponents.size(); i++) {
            ArrayList<String> types = listOfComponents.get(i).getTypes();
            for (int j = 0; j < types.size(); j++) {
                if (types.get(j).equals("street_number")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void findFirstCommaAndSetSelection(UserAddressesBean addressesBean) {
        if (addressesBean != null) {
            if (!addressesBean.getDescription().isEmpty()) {
                int commaIndex = addressesBean.getDescription().indexOf(",");
                // The comma index comes from the description, but it is applied to the field,
                // whose text was set to that same description just before; the length check skips
                // an empty field.
                if (commaIndex >= 0 && addressesEt.getText().length() != 0) {
                    addressesEt.setSelection(commaIndex);
                }
            }
        }
    }

    private void initRecyclerView(View view) {
        addressesList = (RecyclerView) view.findViewById(R.id.delivery_areas_list);
        addressesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With saved history the list starts out showing it; with none the list and its adapter
        // start empty.
        if (!historyAddressesList.isEmpty()) {
            addressesList.setVisibility(View.VISIBLE);
            addressesArrayList.clear();
            addressesArrayList.addAll(historyAddressesList);
        }
        addressesAdapter = new AddressesRecycleViewAdapter(getMainActivity(), listener, R.layout.delivery_addresses_item, addressesArrayList);
        addressesList.setAdapter(addressesAdapter);
        // The divider is added once, since this method runs once for each created view.
        addressesList.addItemDecoration(new AddressesRecycleViewAdapter.SimpleDividerItemDecoration(getContext()));
    }

    private void getBackToPreviousScreen(UserAddressesBean addressesBean) {
        // The keyboard is hidden before the fragment changes, because the screen was opened with
        // the keyboard forced up.
        Util.hideKeyboard(getActivity(), addressesEt);
        // History is saved on every exit, including the back button, which passes null.
        DeliveryHistoryHelper.saveAddresses(getContext(), historyAddressesList, addressesBean);
        // The chosen address is stored on the application only when one was chosen;
        // onViewStateRestored later reads it to fill the field.
        if (addressesBean != null && getApplication() != null) {
            getApplication().setUserAddressesBean(addressesBean);
        }
        // Navigation back always happens, whether or not an address was chosen.
        getMainActivity().selectFragment(getMainActivity().getRealPreviousFragmentId());
    }

    @Override
    public void onBackButtonPressed() {
        // Back means no address was chosen, so nothing is stored on the application, though
        // history is still saved.
        getBackToPreviousScreen(null);
    }


}
