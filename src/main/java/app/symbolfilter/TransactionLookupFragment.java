/*
 * Lets the user pick a transaction or security type as a filter for the history screen.
 * onCreateView creates items and starts fetchTransactionLookup, which gets the server time, stores
 * a signature built from it, and then calls fetchCashTransactions or fetchAllTransactions
 * depending on the "is_cash_tab" argument. Each fetch refreshes the stored auth token, rebuilds
 * items from the response, binds a new list adapter and feeds the same rows to the auto-complete
 * input. Tapping a row writes that SymbolDetail into a static HistoryFragment filter and navigates
 * back. The static keyboardShown flag is shared with the nested text view, which uses it to
 * consume one back key.
 */
package app.symbolfilter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.lookup.LookupTransactionAdapter;
import app.lookup.SymbolSearchAdapter;
import app.position.detail.DividerItemDecoration;
import app.response.TimeResponse;
import app.search.model.SymbolDetail;
import app.search.model.request.AuthTokenRequest;
import app.search.model.request.SessionTokenRequest;
import app.search.model.response.SecurityRecord;
import app.search.model.response.SecuritiesResponse;
import app.search.model.response.TransactionRecord;
import app.search.model.response.TransactionsResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import history.HistoryFragment;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class TransactionLookupFragment extends BaseFragment {

    /**
     * Shared by every instance and by CustomAutoCompleteTextView. The focus and layout listeners
     * set it, and onKeyPreIme clears it. While it is true, the next key seen before the input
     * method is consumed if it is a back key.
     */
    public static boolean keyboardShown = false;
    /**
     * List of lookup rows. onResume gives it a vertical LinearLayoutManager and onViewCreated
     * gives it a divider; its adapter is set only when a fetch succeeds.
     */
    @InjectView(R.id.rv_securities_lookup)
    public RecyclerView securitiesList;
    /**
     * items holds the rows shown in the list, and the row click handlers index it by position, so
     * it must match the bound adapter. filteredItems holds per-row copies made for the suggestion
     * adapter.
     */
    public ArrayList<SymbolDetail> items, filteredItems;
    public SymbolSearchAdapter suggestionAdapter;
    /**
     * Replaced with a new instance on every successful fetch, always wrapping the same items list.
     */
    public LookupTransactionAdapter searchAdapter;
    @InjectView(R.id.ll_parent_autocomplete)
    public LinearLayout autocompleteParent;
    /**
     * The inflated layout returned from onCreateView.
     */
    View contentView;
    @InjectView(R.id.root_view_transaction)
    LinearLayout rootView;
    @InjectView(R.id.et_keyword)
    CustomAutoCompleteTextView keywordInput;
    /**
     * Kept in a field so onDestroyView can remove the same instance it added.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Converts density-independent pixels to pixels by the display density, so 200 dp becomes 400
     * px on a screen whose density is 2.0.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * The bundle is expected to carry the boolean "is_cash_tab". A missing key reads as false,
     * which picks the all-transactions request.
     */
    public static TransactionLookupFragment newInstance(Bundle bundle) {
        TransactionLookupFragment fragment = new TransactionLookupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns at once on a null or empty list. Otherwise it builds filteredItems from a new
     * SymbolDetail(symbol) per entry and binds a fresh SymbolSearchAdapter to the input.
     */
    private void showSuggestions(final ArrayList<SymbolDetail> symbols) {
        if (symbols == null || symbols.isEmpty()) {
            return;
        }
        if (symbols != null && symbols.size() > 0) {
            filteredItems = new ArrayList<SymbolDetail>(symbols.size());
            for (SymbolDetail symbol : symbols)
                filteredItems.add(new SymbolDetail(symbol));

            if (filteredItems != null && getBaseActivity() != null) {

                // The adapter gets this fragment as well as the copied list, and it is rebuilt on
                // each call, so a later fetch fully replaces the earlier suggestions.
                suggestionAdapter = new SymbolSearchAdapter(getBaseActivity(), R.layout.list_item_search, filteredItems, TransactionLookupFragment.this);

                keywordInput.setAdapter(suggestionAdapter);
                // A drop-down height of 0 leaves the popup with no visible height, and threshold 1
                // starts filtering after a single typed character.
                keywordInput.setDropDownHeight(0);
                keywordInput.setThreshold(1);
            }
        }

        suggestionAdapter.setItemClickListener(new SymbolSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen text is read from the clicked row's short-name view, not looked up in
                // filteredItems by position.
                String searchKeyword = ((TextView) view.findViewById(R.id.searchNameShort)).getText().toString();
                keywordInput.setText("");

                keywordInput.setText(searchKeyword);

                keywordInput.clearListSelection();
                keywordInput.dismissDropDown();
            }
        });
    }

    /**
     * Hides the soft input for the window that holds the given view. It needs getBaseActivity() to
     * be non-null.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getBaseActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Clears items first, so the list holds only this response. Symbol id and full name are set
     * to empty strings because security records do not supply them here.
     */
    public void addSecurities(ArrayList<SecurityRecord> records) {
        // items is created in onCreateView, so this must not run before that.
        items.clear();
        for (int i = 0; i < records.size(); i++) {
            SymbolDetail detail = new SymbolDetail();
            detail.setOperationalCode(records.get(i).getOperationalCode());
            detail.setTransactionCode(records.get(i).getTransactionCode());
            detail.setDescription(records.get(i).getDescription());
            detail.setSymbolId("");
            detail.setFullName("");
            items.add(detail);
        }
    }

    /**
     * Like addSecurities but for transaction records: these carry a symbol id but no operational
     * code, so the code is set to an empty string.
     */
    public void replaceItems(ArrayList<TransactionRecord> records) {
        items.clear();
        for (int i = 0; i < records.size(); i++) {
            SymbolDetail symbolDetail = new SymbolDetail();
            symbolDetail.setTransactionCode(records.get(i).getTransactionCode());
            symbolDetail.setFullName("");
            symbolDetail.setDescription(records.get(i).getDescription());
            symbolDetail.setOperationalCode("");
            symbolDetail.setSymbolId(records.get(i).getSymbolId());
            items.add(symbolDetail);
        }
    }

    @Override
    protected void initViews() {
        // Gaining focus marks the keyboard as shown. Losing focus hides it at once and clears the
        // flag, so a later back press is not swallowed by onKeyPreIme.
        keywordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardShown = true;
                } else {
                    hideKeyboard(v);
                    keyboardShown = false;
                }
            }
        });
    }

    /**
     * Requests the cash transaction lookup with the stored auth token and fills the list from the
     * result. It calls showProgress() before the request and hideProgress() on every completion
     * path.
     */
    public void fetchCashTransactions() {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            AuthTokenRequest authTokenRequest = new AuthTokenRequest();
            // The request carries the token saved by the previous call, and a non-empty token in
            // the response replaces it.
            authTokenRequest.setAuthToken(preferences.getAuthToken());
            apiClient.fetchCashTransactionLookup(authTokenRequest, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        Gson gson = new Gson();
                        // The untyped response body is serialized back to JSON and parsed as
                        // SecuritiesResponse. A parse error or a null token lands in the catch
                        // below, which shows the service dialog.
                        String json = gson.toJson(o);
                        try {
                            SecuritiesResponse securitiesResponse = gson.fromJson(json, SecuritiesResponse.class);
                            if (securitiesResponse != null) {
                                // An empty token in the response leaves the stored one unchanged.
                                if (!securitiesResponse.getAuthToken().isEmpty()) {
                                    preferences.setAuthToken(securitiesResponse.getAuthToken());
                                }
                                if (securitiesResponse.isSuccess()) {
                                    ArrayList<SecurityRecord> securityRecords = new ArrayList<>();
                                    securityRecords.addAll(Arrays.asList(securitiesResponse.getSecurities()));
                                    addSecurities(securityRecords);
                                    // The list and the suggestions both take their data from
                                    // items, so a tapped row and a chosen suggestion refer to the
                                    // same record data.
                                    searchAdapter = new LookupTransactionAdapter(items);
                                    searchAdapter.setClickListener(new ItemClickListener() {
                                        @Override
                                        public void onItemClick(View view1, int position) {
                                            // The selection goes to a static HistoryFragment field
                                            // chosen by isCashTab, and then this fragment is
                                            // popped.
                                            if (HistoryFragment.isCashTab)
                                                HistoryFragment.cashFilter = items.get(position);
                                            else
                                                HistoryFragment.securityFilter = items.get(position);
                                            getToolbarController().hideCancelAndClear();
                                            getBaseActivity().navigateBackInTab();
                                        }
                                    });
                                    securitiesList.setAdapter(searchAdapter);
                                    // showSuggestions copies each entry, so editing a suggestion
                                    // does not change the rows in the list.
                                    showSuggestions(items);
                                    hideProgress();
                                } else {
                                    // A reply that parses but is not marked successful shows the
                                    // no-data alert instead of clearing the list.
                                    showNoDataAlert();
                                }
                            }
                        } catch (Exception e) {
                            hideProgress();
                            try {
                                UiUtils.showNoServicesDialog(getBaseActivity());
                            } catch (Exception e1) {
                            }
                        }
                        hideProgress();
                    }
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    hideProgress();
                    // HTTP 406 is handled as an expired session. Any other failure, including one
                    // with no response at all, shows the service dialog, and an exception thrown
                    // while showing that dialog is ignored.
                    if (retrofitError != null && retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 406) {
                        getMainActivity().showSessionExpired();
                    } else {
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } else {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // There are no cases, so a click routed here has no effect.
        switch (v.getId()) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_transaction_lookup, container, false);
        // items must exist before the fetch starts, because the response callbacks clear and
        // refill it.
        items = new ArrayList<>();
        fetchTransactionLookup();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is set up again on each resume: a filter subheading, cancel and back
        // buttons, a hidden navigator and a clear-text button.
        getToolbarController().setSubHeading(getString(R.string.filter));
        getToolbarController().showCancelButton();
        getToolbarController().showBackButton();
        // Cancel hides the cancel and clear controls before going back, so the previous screen
        // does not inherit them.
        getToolbarController().setOnCancelLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getToolbarController().hideCancelAndClear();
                getBaseActivity().onBackPressed();
            }
        });
        getNavigator().hide();
        getToolbarController().showClearText();
        getToolbarController().setOnClearButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordInput.setText("");
                // If autocompleteParent can take focus, keywordInput loses it, and its focus
                // listener then hides the keyboard and clears keyboardShown.
                autocompleteParent.requestFocus();
            }
        });
        // Set here rather than when the adapter arrives, because the adapter only comes later from
        // an asynchronous callback.
        securitiesList.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Drawable divider = ContextCompat.getDrawable(getBaseActivity(), R.drawable.divider_bg);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(divider, false, false, 1);
        securitiesList.addItemDecoration(itemDecoration);
        // The listener can only set keyboardShown to true. Clearing it is left to the focus
        // listener and to onKeyPreIme.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The difference between the window root and this layout grows when the
                    // keyboard takes space. For example, 1920 px minus 1100 px gives 820 px, which
                    // is more than the 400 px that 200 dp equals at density 2.0, so the flag is
                    // set.
                    int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                    if (getBaseActivity() != null && heightDiff > dpToPx(getBaseActivity(), 200)) { // if more than 200 dp, it's probably a keyboard...
                        keyboardShown = true;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The listener sits in the window's observer, so it goes with this view.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDestroyView();
    }

    /**
     * Works like fetchCashTransactions, but sends a SessionTokenRequest and fills items from
     * TransactionsResponse records through replaceItems.
     */
    public void fetchAllTransactions() {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            SessionTokenRequest sessionTokenRequest = new SessionTokenRequest();
            sessionTokenRequest.setAuthToken(preferences.getAuthToken());
            apiClient.fetchTransactionDescriptions(sessionTokenRequest, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        Gson gson = new Gson();
                        String json = gson.toJson(o);
                        try {
                            TransactionsResponse transactionsResponse = gson.fromJson(json, TransactionsResponse.class);
                            if (transactionsResponse != null) {
                                if (!transactionsResponse.getAuthToken().isEmpty()) {
                                    preferences.setAuthToken(transactionsResponse.getAuthToken());
                                }
                                // When the response is not marked successful, no alert is shown;
                                // the list keeps its previous adapter and the progress indicator
                                // is hidden below.
                                if (transactionsResponse.isSuccess()) {
                                    ArrayList<TransactionRecord> transactionRecords = new ArrayList<>();
                                    transactionRecords.addAll(Arrays.asList(transactionsResponse.getTransactions()));
                                    replaceItems(transactionRecords);
                                    searchAdapter = new LookupTransactionAdapter(items);
                                    searchAdapter.setClickListener(new ItemClickListener() {
                                        @Override
                                        public void onItemClick(View view1, int position) {
                                            // As in fetchCashTransactions,
                                            // HistoryFragment.isCashTab decides which static
                                            // filter receives the tapped row.
                                            if (HistoryFragment.isCashTab)
                                                HistoryFragment.cashFilter = items.get(position);
                                            else
                                                HistoryFragment.securityFilter = items.get(position);
                                            getToolbarController().hideCancelAndClear();
                                            getBaseActivity().navigateBackInTab();
                                        }
                                    });
                                    securitiesList.setAdapter(searchAdapter);
                                    showSuggestions(items);
                                    hideProgress();
                                }
                            }
                        } catch (Exception e) {
                            hideProgress();
                            try {
                                UiUtils.showNoServicesDialog(getBaseActivity());
                            } catch (Exception e1) {
                            }
                        }
                        hideProgress();
                    }
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    hideProgress();
                    if (retrofitError != null && retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 406) {
                        getMainActivity().showSessionExpired();
                    } else {
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } else {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    /**
     * Replaces items with 30 entries that share one description and have symbol ids "0" through
     * "29". It does not touch any adapter.
     */
    public void loadDummyData() {
        items.clear();
        for (int i = 0; i < 30; i++) {
            SymbolDetail item = new SymbolDetail();
            item.setDescription("Allied Bank Limited");
            item.setSymbolId(i + "");
            items.add(item);
        }
    }

    /**
     * The first step of every load. It gets the server UTC time, signs the chosen operation name
     * with it, stores the signature, and only then starts the matching fetch.
     */
    public void fetchTransactionLookup() {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse serverTime, Response response) {
                    if (serverTime != null) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // With this policy Gson writes long values as JSON strings, and it
                            // parses them back into the long field when reading.
                            gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = gsonBuilder.create();
                            String json = gson.toJson(serverTime);
                            TimeResponse timeResponse = gson.fromJson(json, TimeResponse.class);
                            if (timeResponse != null) {
                                // The argument set in newInstance chooses between the cash lookup
                                // and the full transaction description list.
                                if (getArguments().getBoolean("is_cash_tab")) {
                                    // The time is turned into a string by concatenation and signed
                                    // together with the operation name. The result is stored
                                    // before fetchCashTransactions is called.
                                    String signature = getMainActivity().signRequest("cashTransactionLookup", "" + timeResponse.getTime());
                                    preferences.setEncryptedSessionKey(signature);
                                    fetchCashTransactions();
                                } else {
                                    String signature = getMainActivity().signRequest("GetAllTransactionDescription", "" + timeResponse.getTime());
                                    preferences.setEncryptedSessionKey(signature);
                                    fetchAllTransactions();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here, such as missing arguments or a signing error,
                            // only hides the progress indicator, and no dialog is shown.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // This failure path has no 406 check, so any error while getting the time
                    // shows the service dialog.
                    hideProgress();
                    try {
                        UiUtils.showNoServicesDialog(getBaseActivity());
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    public void showNoDataAlert() {
        // Shows an error-style dialog with only an OK button, and pressing it closes the dialog.
        new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.alert))
                .setContentText(getString(R.string.no_data_found_error))
                .setConfirmText(getString(R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                }).show();
    }

    /**
     * Auto-complete input that hides the soft keyboard on back. It consumes one back key event
     * while keyboardShown is set.
     */
    public static class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {
        /**
         * Kept so that onKeyPreIme can reach the input method service.
         */
        Context context;

        public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Every back key hides the soft input, whether or not the flag is set.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
            // Only a back key seen here while the flag is set is consumed, once. The flag is
            // cleared at the same time, so the following back press passes through.
            if (keyboardShown && keyCode == KeyEvent.KEYCODE_BACK) {
                keyboardShown = false;
                return true;
            }
            return false;
        }
    }
}
