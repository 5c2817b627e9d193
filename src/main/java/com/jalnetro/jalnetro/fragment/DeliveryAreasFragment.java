/*
 * Lets the user search delivery postcodes for the restaurant's country and choose one.
 * onCreateView inflates a data-bound layout, and onStart hides the action bar and sets up the list
 * and search field each time the screen starts. Typing triggers a debounced lookup through
 * NetworkService.getZipCodes off the main thread. The results fill the observable postCodes list
 * that LastAdapter binds to the RecyclerView. An empty query or an empty result shows the saved
 * postcode history instead. Tapping a row or pressing back saves the history, stores any chosen
 * postcode in the application and returns to the previous fragment.
 */
package com.jalnetro.jalnetro.fragment;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.nitrico.lastadapter.BaseType;
import com.github.nitrico.lastadapter.Holder;
import com.github.nitrico.lastadapter.ItemType;
import com.github.nitrico.lastadapter.LastAdapter;
import com.github.nitrico.lastadapter.TypeHandler;
import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.databinding.DeliveryAreasListItemBinding;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.DeliveryHistoryHelper;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.RxSearch;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DeliveryAreasFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "DeliveryAreasFragment";

    private RecyclerView postCodeList;
    private EditText postcode;

    private ImageButton clearPostCode;
    private ProgressBar progressBar;

    /**
     * Bound to the RecyclerView through LastAdapter, so clearing or adding here updates the rows
     * on screen; every change in this class happens on the main thread.
     */
    private ObservableList<String> postCodes = new ObservableArrayList<>();
    private ViewDataBinding dataBinding;
    /**
     * Set in init from the restaurant and passed with each postcode query.
     */
    private String countryId;
    /**
     * Loaded from DeliveryHistoryHelper in init and shown whenever there is no query or no result.
     */
    private ArrayList<String> postCodesHistory;

    public DeliveryAreasFragment() {

    }

    @SuppressWarnings("unused")
    public static DeliveryAreasFragment newInstance() {
        DeliveryAreasFragment fragment = new DeliveryAreasFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without the restaurant the country and hint can't be read, so the activity is recreated
        // and no view is returned; init then sees a null view.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("DeliveryAreasFragment RESTAURANT BEEN WAS NULL");
            return null;
        }

        sendCrashliticLog("DeliveryAreasFragment onCreateView called");

        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_delivery_areas, container, false);
        // Holds the active search subscription; afterTextChanged clears it on every edit.
        subscriptions = new CompositeSubscription();

        return dataBinding.getRoot();
    }

    /**
     * init runs on each start rather than once per view, so the history and country are read again
     * after returning to this screen.
     */
    @Override public void onStart() {
        super.onStart();
        if (getMainActivity().getSupportActionBar() != null) {
            getMainActivity().getSupportActionBar().hide();
        }
        init(getView());
    }

    /**
     * Restores the action bar that onStart hid.
     */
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
        sendCrashliticLog("DeliveryAreasFragment onDestroyView called");
    }

    private void init(View view) {
        // History is loaded even when there is no view, so postCodesHistory is never left unset
        // after onStart.
        postCodesHistory = DeliveryHistoryHelper.getPostodes(getActivity());

        if (view != null) {
            countryId = Integer.toString(getApplication().getRestaurantBean().getCountryId());
            progressBar = (ProgressBar) view.findViewById(R.id.delivery_areas_progress_bar);
            initRecyclerView(view);
            initSearchField(view);
        }
    }

    private void initRecyclerView(View view) {
        postCodeList = (RecyclerView) view.findViewById(R.id.delivery_areas_list);
        postCodeList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Every row gets a click listener that returns the tapped postcode to the previous screen.
        final ItemType<DeliveryAreasListItemBinding> itemType = new ItemType<DeliveryAreasListItemBinding>(R.layout.delivery_areas_list_item) {
            @Override
            public void onCreate(final Holder<DeliveryAreasListItemBinding> holder) {
                super.onCreate(holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBackToPreviousScreen(holder.getBinding().getItem());
                    }
                });
            }
        };

        // Scrolling hides the keyboard only when there are rows to scroll.
        postCodeList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!postCodes.isEmpty()) {
                    Util.hideKeyboard(getActivity(), postcode);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The view outlives a stop, so the divider is added only on the first start.
        if (postCodeList.getItemDecorationCount() == 0) {
            postCodeList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

        // Each String is bound to the layout's item variable; the handler returns the same
        // itemType for every entry, so each row gets the click listener above.
        new LastAdapter(postCodes, BR.item)
                .handler(new TypeHandler() {
                    @Nullable
                    @Override
                    public BaseType getItemType(Object o, int i) {
                        return itemType;
                    }
                })
                .map(String.class, R.layout.delivery_areas_list_item)
                .into(postCodeList);

    }

    private void initSearchField(View view) {
        clearPostCode = (ImageButton) view.findViewById(R.id.deliavery_areas_clear_postcode_button);
        postcode = (EditText) view.findViewById(R.id.delivery_areas_postcode);
        postcode.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        // The hint depends on the restaurant, through DeliveryUtils.getHint.
        postcode.setHint(DeliveryUtils.getHint(getApplication().getRestaurantBean()));
        clearPostCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postcode != null) {
                    // Clearing the text fires afterTextChanged, which then shows the history list.
                    postcode.setText("");
                }
            }
        });

        postcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The progress bar shows and the old rows are cleared before any lookup;
                // isPostcodeEmpty drives bound views in the layout.
                progressBar.setVisibility(View.VISIBLE);
                postCodes.clear();
                dataBinding.setVariable(BR.isPostcodeEmpty, s.toString().isEmpty());
                // A new RxSearch subscription is created on every change and the one before is
                // dropped. The query used is the Editable's current text, not the debounced value.
                subscriptions.clear();
                if (!s.toString().isEmpty()) {
                    subscriptions.add(RxSearch.fromSearchView(postcode)
                            .observeOn(Schedulers.io())
                            .debounce(350, TimeUnit.MILLISECONDS)
                            .switchMap(new Func1<String, Observable<List<String>>>() {
                                @Override
                                public Observable<List<String>> call(String query) {
                                    // findZipCodes blocks on the network, so it runs here on a
                                    // background thread and never on the main thread.
                                    return Observable.just(findZipCodes(s.toString(), countryId));
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<List<String>>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Failures only hide the progress bar; the rows stay empty.
                                    Log.d("ERROR", "onError: ");
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onNext(List<String> codes) {

                                    progressBar.setVisibility(View.GONE);

                                    // findZipCodes also returns an empty list on a network
                                    // failure, so that case looks the same as no matches: the
                                    // history is shown.
                                    if (codes.isEmpty()) {
                                        addPostCodesHistory();
                                        // The toast needs at least four characters, e.g. "12" with
                                        // no matches shows the history silently, while "1234" also
                                        // shows the no-results toast.
                                        if (!s.toString().isEmpty() && s.length() >= 4) {
                                            Toast error = Toast.makeText(
                                                    getActivity(), R.string.delivery_areas_no_results_found_error, Toast.LENGTH_SHORT
                                            );
                                            error.setGravity(Gravity.CENTER, 0, 0);
                                            error.show();
                                        }
                                    } else {
                                        // Cleared again so rows added since the edit, such as the
                                        // history, are replaced by the results.
                                        postCodes.clear();
                                        postCodes.addAll(codes);
                                    }
                                }
                            }));
                } else {
                    // An empty field needs no lookup, so the history is shown at once.
                    addPostCodesHistory();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Restores the last chosen postcode; this must come after addTextChangedListener, because
        // setText fires the watcher and starts a search for that value.
        String value = getApplication().getDeliveryAreasPostCode();
        postcode.setText(TextUtils.isEmpty(value) ? "" : value);
        // Puts the cursor at the end of the restored text.
        postcode.setSelection(postcode.getText().length());
        Util.showKeyboardAndFocusOnView(getActivity(), postcode);
    }

    private void addPostCodesHistory() {
        postCodes.clear();
        postCodes.addAll(postCodesHistory);
    }

    /**
     * This is a blocking network call, so it must run off the main thread. It returns an empty
     * list on IOException, and on an HTTP error, whose body is null.
     */
    private List<String> findZipCodes(String zipCode, String countryId) {
        // Starts empty so a failed call still returns a list rather than null.
        List<String> zipCodes = new ArrayList<>();

        try {
            Response<ArrayList<String>> response = NetworkService.getInstance(getContext())
                    .getZipCodes(zipCode, countryId).execute();
            if (response.body() != null) {
                zipCodes = response.body();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return zipCodes;
    }

    /**
     * Called with a tapped postcode or with null from back; the history is saved either way, but
     * the application's postcode only changes for a non-null value.
     */
    private void getBackToPreviousScreen(String value) {
        Util.hideKeyboard(getActivity(), postcode);
        DeliveryHistoryHelper.savePostcodes(getActivity(), postCodesHistory, value);
        if (value != null) {
            getApplication().setDeliveryAreasPostCode(value);
        }

        // Returns to whichever screen opened this one, as tracked by the main activity.
        getMainActivity().selectFragment(getMainActivity().getRealPreviousFragmentId());
    }

    @Override
    public void onBackButtonPressed() {
        // Back leaves without a choice, so the stored postcode is kept.
        getBackToPreviousScreen(null);
    }
}
