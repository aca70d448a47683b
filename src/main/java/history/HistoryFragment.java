/*
 * Shows a two-tab transaction history, securities and cash, as sticky-header lists that load page
 * by page from the server and open a detail screen when a row is tapped. Within this class every
 * load goes through fetchHistory, which first gets the server time, signs the request name with it
 * and stores the result as the session key, and then calls loadCashPage or loadSecurityPage. Those
 * loaders turn the JSON reply into list rows with toCashItems or toSecurityItems, replacing the
 * rows for a first page or appending them for a next page. The active tab and the filters sit in
 * static fields shared by all instances, and onResume reads them back to set the filter icons and
 * decide on a reload. Swipe gestures, tab buttons and filter labels all feed the same load path.
 */
package history;

import app.symbolfilter.SymbolFilterFragment;
import app.symbolfilter.TransactionLookupFragment;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.model.SecurityBalance;
import app.history.HistoryAdapter;
import app.history.HistoryItem;
import app.history.HistorySection;
import app.history.SecuritiesHistoryAdapter;
import app.response.TimeResponse;
import app.search.model.SymbolDetail;
import app.search.model.request.RecordsRequest;
import app.search.model.request.TransactionDescRequest;
import app.search.model.response.AuditEntry;
import app.search.model.response.CashBalance;
import app.search.model.response.CashDetailsResponse;
import app.search.model.response.SecurityBalanceResponse;
import app.search.model.response.SecurityTransactionEntry;
import app.ui.base.BaseFragment;
import app.util.UiUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * apiClient, preferences, dataLoaded, showProgress, hideProgress and the toolbar and navigator
 * accessors are not declared here, so they come from the BaseFragment hierarchy; dataLoaded
 * decides whether onCreate keeps the page counters and whether onViewCreated rebuilds the lists
 * from stored replies instead of fetching.
 */
public class HistoryFragment extends BaseFragment {
    /**
     * These four are static, so they outlive any one instance and are shared by every
     * HistoryFragment. The constructor clears them, and onResume reads them to set the filter
     * flags and decide on a reload. securityAccountFilter supplies the security id and
     * securityFilter the transaction description id of the securities request, while cashFilter
     * supplies both codes of the cash request.
     */
    public static SecurityBalance securityAccountFilter;
    public static SymbolDetail securityFilter;
    public static SymbolDetail cashFilter;
    public static boolean isCashTab = false;
    /**
     * Page counters are sent as the record count. They reset to 1 on a first create, on a top
     * refresh and on filter changes, and go up by one only after a next-page load returns rows.
     */
    static int securityPage = 1;
    static int cashPage = 1;
    /**
     * RoboGuice fills each of these fields from the view id named in its annotation; the refresh
     * layouts, tab buttons and labels get their listeners in initViews.
     */
    @InjectView(R.id.swipyrefreshlayout_securities)
    SwipyRefreshLayout securitiesRefresh;
    @InjectView(R.id.swipyrefreshlayout_cash)
    SwipyRefreshLayout cashRefresh;
    @InjectView(R.id.ib_cash_tab)
    ImageButton cashTab;
    @InjectView(R.id.ib_securities_tab)
    ImageButton securitiesTab;
    /**
     * A new adapter is built whenever a first page arrives or a tab's rows are shown again; a
     * next-page load only notifies the existing adapter, because the appended rows go into the
     * same list it holds.
     */
    HistoryAdapter cashAdapter;
    SecuritiesHistoryAdapter securitiesAdapter;

    @InjectView(R.id.cashList)
    StickyListHeadersListView cashList;

    @InjectView(R.id.securitiesList)
    StickyListHeadersListView securitiesList;

    @InjectView(R.id.bg_blue_tabs_footer)
    View tabFooter;

    /**
     * Last parsed replies. When dataLoaded is already set, onViewCreated checks them to decide
     * whether to re-attach the held rows and, for cash, to restore the balance labels.
     */
    CashDetailsResponse cashResponse;
    SecurityBalanceResponse securitiesResponse;
    /**
     * Rows on each list, growing by one converted page on each successful next-page load. Every
     * item click handler reads rows from these fields by position at tap time, so the list given
     * to an adapter has to be the one stored here.
     */
    ArrayList<HistorySection> cashItems;
    ArrayList<HistoryItem> securitiesItems;
    View rootView;
    /**
     * The single no-data alert. Keeping it lets showNoDataDialog avoid stacking a second one while
     * it is up, and lets onPause cancel it.
     */
    SweetAlertDialog noDataDialog;

    @InjectView(R.id.ll_cash_tab)
    LinearLayout cashTabLayout;

    @InjectView(R.id.ll_securities_tab)
    LinearLayout securitiesTabLayout;
    @InjectView(R.id.ll_cash_information_history)
    LinearLayout cashInfoLayout;

    @InjectView(R.id.tv_symbol_history_securities)
    TextView symbolFilterLabel;
    /**
     * True while the account filter is applied. It selects the remove icon and makes a tap on
     * symbolFilterLabel clear the filter instead of opening the picker; onResume sets it from
     * securityAccountFilter.
     */
    boolean securitySymbolFilterOn = false;

    @InjectView(R.id.tv_transaction_description_cash_history)
    TextView cashDescriptionLabel;

    @InjectView(R.id.tv_transaction_description_history_securities)
    TextView securitiesDescriptionLabel;

    @InjectView(R.id.tv_cash_balance_cash_history)
    TextView cashBalanceLabel;

    @InjectView(R.id.tv_current_cash_balance_cash_history)
    TextView currentCashBalanceLabel;

    /**
     * Same role for the two description labels, one for each tab, set in onResume from
     * securityFilter and cashFilter.
     */
    boolean securityDescriptionFilterOn = false;
    boolean cashDescriptionFilterOn = false;
    /**
     * Cleared in onViewCreated. onResume skips the securities filter check while it is still true.
     */
    Boolean firstResume = true;

    public HistoryFragment() {
        // Every new instance starts without filters on the securities tab
        securityAccountFilter = null;
        securityFilter = null;
        cashFilter = null;
        isCashTab = false;
    }

    /**
     * The null checks make both helpers no-ops while the refresh layout field is unset.
     */
    private void setCashRefreshing(final boolean yesNo) {
        if (cashRefresh != null) {
            cashRefresh.setRefreshing(yesNo);
        }
    }

    private void setSecuritiesRefreshing(final boolean yesNo) {
        if (securitiesRefresh != null) {
            securitiesRefresh.setRefreshing(yesNo);
        }
    }

    /**
     * Returns the strings "0" through "29", thirty entries in ascending order.
     */
    private ArrayList<String> buildPageList() {
        ArrayList<String> x = new ArrayList<String>();

        for (int i = 0; i < 30; i++) {
            x.add(i + "");
        }

        return x;
    }

    // Builds placeholder cash entries for two fixed dates
    public ArrayList<HistorySection> sampleCashItems(SymbolDetail filter) {
        // Needs the static cashFilter to be non-null, because every row's note is its full name.
        // The inner loop runs once, so each of the two dates yields one row, and every row has
        // amount "100" and subtitle "today".
        String[] dates = {"14-December-2012", "15-December-2012"};
        // When parsing, SimpleDateFormat accepts the full month name as well as the short form for
        // MMM, so these day-month-year strings fit the pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        ArrayList<HistorySection> items = new ArrayList<HistorySection>();
        Date myDate = null;


        // Each fixed string has to parse, because the timestamp is read from myDate straight after
        // the try block.
        for (int x = 0; x < dates.length; x++) {
            try {
                myDate = sdf.parse(dates[x]);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            long t = myDate.getTime();
            for (int y = 0; y < 1; y++) {
                HistorySection historyItem = new HistorySection();
                historyItem.setTimestamp(t);
                historyItem.setSubtitle("today");
                historyItem.setAmount("100");
                historyItem.setNote(cashFilter.getFullName());
                historyItem.setExtra("");
                historyItem.setTitle("");
                historyItem.setTitle("");
                historyItem.setVolume(""); //transaction id
                historyItem.setType(HistorySection.ItemType.TRANSACTION_ITEM);

                items.add(historyItem);
            }
        }

        return items;
    }

    /**
     * Builds two sample rows, one per date. The symbol is the given balance's symbol when that is
     * non-null and otherwise the static securityFilter's transaction code, so at least one of the
     * two must be set. Volume is written twice and ends as the empty string.
     */
    public ArrayList<HistoryItem> buildSampleSecurityItems(SecurityBalance transactionSymbolFilter) {
        String[] dates = {"12-December-2015", "13-December-2012"};
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

        Date myDate = null;


        for (int x = 0; x < dates.length; x++) {
            try {
                myDate = sdf.parse(dates[x]);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            long t = myDate.getTime();
            for (int y = 0; y < 1; y++) {
                HistoryItem historyItem = new HistoryItem();
                historyItem.setTimestamp(t);
                historyItem.setSubtitle("today");
                historyItem.setLabel("");
                historyItem.setTranslation("Sample");
                historyItem.setDetail("100");
                historyItem.setSymbol(transactionSymbolFilter != null ? (transactionSymbolFilter.getSymbol()) : securityFilter.getTransactionCode());
                historyItem.setVolume(y * 1000 + y + "");
                historyItem.setSectionTitle("Sample Item Name");
                historyItem.setVolume("");
                historyItem.setType(HistoryItem.ItemType.TRANSACTION_ITEM);

                items.add(historyItem);
            }
        }

        return items;
    }

    /**
     * Converts server audit entries into cash rows. Each date is read as day/month/year with
     * slashes in the device's default time zone and becomes the row timestamp. An entry whose date
     * is null or does not parse leaves myDate null, so getTime throws, the outer catch drops that
     * entry and the loop goes on. The result can therefore be shorter than the input, and a row's
     * position need not match its entry's index.
     */
    public ArrayList<HistorySection> toCashItems(List<AuditEntry> auditEntries) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        ArrayList<HistorySection> items = new ArrayList<HistorySection>();
        Date myDate = null;

        for (int x = 0; x < auditEntries.size(); x++) {
            // Reset for each entry so that a failed parse cannot reuse the previous entry's date.
            myDate = null;
            try {
                try {
                    myDate = sdf.parse(auditEntries.get(x).getDate());
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                long t = myDate.getTime();


                HistorySection historyItem = new HistorySection();
                historyItem.setTimestamp(t);
                // The cash click handlers depend on these slots: volume carries the transaction
                // id, extra the transaction code and note the operation code. Moving a value to
                // another slot means changing every handler that builds the detail bundle.
                historyItem.setExtra(auditEntries.get(x).getTrnCode()); //trnCode
                historyItem.setVolume(auditEntries.get(x).getTransactionId()); //transaction id
                historyItem.setNote(auditEntries.get(x).getOprCode()); //operational code
                historyItem.setAmount(auditEntries.get(x).getAmount());
                historyItem.setSymbol(auditEntries.get(x).getAuditId());
                // Symbol and title hold the audit id and audit year, and translation holds the
                // description; the click handlers do not read these three.
                historyItem.setTitle(auditEntries.get(x).getAuditYear());
                historyItem.setTranslation(auditEntries.get(x).getDescription());
                historyItem.setType(HistorySection.ItemType.TRANSACTION_ITEM);
                items.add(historyItem);
            } catch (Exception e) {

            }
        }

        return items;
    }

    /**
     * Loads one page of cash history. With loadNext false it asks for cashPage and replaces the
     * rows and the adapter. With loadNext true it asks for cashPage + 1, appends the converted
     * rows and raises cashPage only when rows arrive. fetchHistory calls it after storing the
     * signed session key.
     */
    public void loadCashPage(final boolean loadNext) {


        // Without a network this returns quietly, before any progress indicator is shown.
        if (!UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            return;
        }

        // Matched by the hideProgress calls once the response has been handled or the request has
        // failed.
        showProgress();

        RecordsRequest request = new RecordsRequest();
        request.setAuthToken(preferences.getAuthToken());

        // A cash filter supplies both the transaction and the operational code. With no filter
        // both are sent as empty strings.
        if (cashFilter != null) {
            request.setTransactionCode(cashFilter.getTransactionCode());
            request.setOperationCode(cashFilter.getOperationalCode());
        } else {
            request.setTransactionCode("");
            request.setOperationCode("");
        }
        // Example: with cashPage at 2, a bottom pull sends "3", and if the server returns rows
        // cashPage becomes 3. A top refresh first resets cashPage to 1, so it sends "1". The count
        // goes out as a string.
        request.setNoOfRecords(loadNext ? (cashPage + 1) + "" : cashPage + "");

        apiClient.fetchCashHistoryFilter(request, new Callback<Object>() {
            @Override
            public void success(Object response, Response response2) {
                try {
                    if (response == null) {

                    } else {
                        // The callback gets an untyped object, so it is written back to JSON and
                        // read again as CashDetailsResponse to get typed fields.
                        Gson gson = new Gson();
                        String json = gson.toJson(response);
                        cashResponse = gson.fromJson(json, CashDetailsResponse.class);

                        if (cashResponse != null) {

                            // An empty token keeps the stored one. A null token throws here and
                            // ends in the outer catch, which only calls hideProgress.
                            if (!cashResponse.getAuthToken().isEmpty()) {
                                preferences.setAuthToken(cashResponse.getAuthToken());
                            }

                            // A successful reply with a null cash array counts as no data on a
                            // first-page load; on a next-page load only the balance labels change.
                            if (cashResponse.isSuccess()) {
                                if (cashResponse.getCash() != null) {
                                    List<AuditEntry> datas = new ArrayList<AuditEntry>();
                                    datas = Arrays.asList(cashResponse.getCash());
                                    // Appending keeps the list instance the adapter was built
                                    // with, so notifyDataSetChanged is enough to show the new
                                    // rows. This branch needs cashItems and cashAdapter from an
                                    // earlier first-page load.
                                    if (loadNext) {
                                        cashItems.addAll(toCashItems(datas));
                                        cashAdapter.notifyDataSetChanged();
                                        cashPage++;
                                    } else {

                                        // A first-page load replaces the list and builds a new
                                        // adapter, since the old adapter still refers to the
                                        // previous list.
                                        cashItems = toCashItems(datas);

                                        cashAdapter = new HistoryAdapter(getBaseActivity(), cashItems);
                                        cashList.setAdapter(cashAdapter);
                                        // The listener reads cashItems when a row is tapped, not
                                        // when it is created, so it also sees rows appended later.
                                        // The position i is used directly as the index into
                                        // cashItems.
                                        cashList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                                Bundle bundle = new Bundle();
                                                bundle.putString("transaction_id", cashItems.get(i).getVolume());
                                                bundle.putString("transaction_code", cashItems.get(i).getExtra());
                                                bundle.putString("operation_code", cashItems.get(i).getNote());

                                                // The detail screen is opened under the history
                                                // title through the hosting activity, with the three
                                                // codes from the tapped row.
                                                BaseFragment frag = CashHistoryDetailFragment.newInstance(bundle);
                                                getBaseActivity().openTab(getString(R.string.history), frag);
                                            }
                                        });
                                    }
                                } else {
                                    // Only a first-page load clears the list and shows the alert.
                                    // An empty next page leaves the rows already on screen.
                                    if (!loadNext) {
                                        if (cashItems != null) {
                                            cashItems.clear();
                                        }
                                        if (cashAdapter != null) {
                                            cashAdapter.notifyDataSetChanged();
                                        }

                                        // Once cashItems exists, the clear above leaves it empty,
                                        // so this check passes and the alert appears. It also
                                        // appears when no list was ever built.
                                        if (cashItems == null || cashItems.size() == 0) {
                                            showNoDataDialog();
                                        }
                                    }
                                }

                                // Only the first balance entry is shown: its total cash balance in
                                // one label and its currently available cash in the other.
                                if (cashResponse.getCashBalance() != null) {
                                    CashBalance[] cashBalanceList = cashResponse.getCashBalance();
                                    cashBalanceLabel.setText(cashBalanceList[0].getTotalCashBalance());
                                    currentCashBalanceLabel.setText(cashBalanceList[0].getCurrentAvailableCash());
                                }

                                // Once dataLoaded is set, onViewCreated rebuilds the list from the
                                // stored response instead of fetching again.
                                dataLoaded = true;
                            } else {

                                // A failed reply on a next-page load is ignored here. On a first
                                // page, a "No data found" message, matched ignoring case, clears
                                // the rows and shows the no-data alert. Any other message shows
                                // the generic service dialog.
                                if (!loadNext) {
                                    if (cashResponse.getMessage().equalsIgnoreCase("No data found")) {
                                        if (cashItems != null) {
                                            cashItems.clear();
                                        }
                                        if (cashAdapter != null) {
                                            cashAdapter.notifyDataSetChanged();
                                        }

                                        if (cashItems == null || cashItems.size() == 0) {
                                            showNoDataDialog();
                                        }
                                    } else {
                                        try {
                                            UiUtils.showNoServicesDialog(getBaseActivity());
                                        } catch (Exception e) {

                                        }
                                    }
                                }

                            }
                            // Progress is hidden here after either branch, once the reply has
                            // parsed into a CashDetailsResponse.
                            hideProgress();
                        }
                    }
                } catch (Exception e) {
                    hideProgress();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                // HTTP 406 goes to showSessionExpired. Every other failure, including one with
                // no response, shows the generic service dialog, and exceptions from showing it
                // are ignored.
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                    getMainActivity().showSessionExpired();
                } else {
                    try {
                        UiUtils.showNoServicesDialog(getBaseActivity());
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    // Fetches the server time first, then loads the requested history page
    public void fetchHistory(final boolean loadNext, final String type) {
        // type has to be one of the two request names, getCashHistoryFilter or
        // getSecurityHistoryFilter, matched ignoring case. It is both signed and used to choose
        // the loader. Without a network the internet error dialog is shown and nothing is
        // requested.
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();

            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse timeResponse, Response response) {
                    if (timeResponse == null) {

                    } else {
                        try {
                            // The time reply is written to JSON with longs as strings and read
                            // back into a new TimeResponse. Its time is then turned into text for
                            // signing.
                            GsonBuilder builder = new GsonBuilder();
                            builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = builder.create();

                            String json = gson.toJson(timeResponse);
                            TimeResponse parsedTime = gson.fromJson(json,TimeResponse.class);

                            if (parsedTime != null) {

                                // Signs the request name together with the server time and stores
                                // the result in preferences, so it is in place before the page
                                // loader builds its request.
                                String sessionKey = getMainActivity().signRequest(type,parsedTime.getTime()+"");
                                preferences.setEncryptedSessionKey(sessionKey);

                                // Each loader then calls showProgress again and hides progress
                                // from its own callbacks.
                                if (type.equalsIgnoreCase("getCashHistoryFilter")) {
                                    loadCashPage(loadNext);
                                } else if (type.equalsIgnoreCase("getSecurityHistoryFilter")) {
                                    loadSecurityPage(loadNext);
                                }
                            }
                        } catch (Exception e) {
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    // When the time request fails, no page is requested: progress is hidden and
                    // the generic service dialog is shown, and any exception from showing it is
                    // ignored.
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

    // Builds placeholder security entries for two fixed dates
    public ArrayList<HistoryItem> sampleSecurityItems(SymbolDetail filter) {
        // Needs the static securityFilter to be set, because its full name fills both the symbol
        // and the section title of every row. Yields one row per date, two in all, with volume
        // ending empty.
        String[] dates = {"14-December-2012", "15-December-2012"};
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

        Date myDate = null;


        for (int x = 0; x < dates.length; x++) {
            try {
                myDate = sdf.parse(dates[x]);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            long t = myDate.getTime();
            for (int y = 0; y < 1; y++) {
                HistoryItem historyItem = new HistoryItem();
                historyItem.setTimestamp(t);
                historyItem.setSubtitle("today");
                historyItem.setLabel("");
                historyItem.setTranslation("Sample");
                historyItem.setDetail("100");
                historyItem.setSymbol(securityFilter.getFullName());
                historyItem.setVolume(y * 1000 + y + "");
                historyItem.setSectionTitle(securityFilter.getFullName());
                historyItem.setVolume("");
                historyItem.setType(HistoryItem.ItemType.TRANSACTION_ITEM);

                items.add(historyItem);
            }
        }

        return items;
    }

    /**
     * Converts server security entries into rows in the same way as toCashItems. A null or
     * unparseable date drops that entry through the outer catch, so positions need not match the
     * input. The subtitle keeps the raw date text, while the timestamp is the parsed day in the
     * default time zone.
     */
    public ArrayList<HistoryItem> toSecurityItems(List<SecurityTransactionEntry> fullEntries) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
        Date myDate = null;

        for (int x = 0; x < fullEntries.size(); x++) {
            myDate = null;
            try {
                try {
                    myDate = sdf.parse(fullEntries.get(x).getDate());
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                long t = myDate.getTime();


                HistoryItem historyItem = new HistoryItem();
                historyItem.setTimestamp(t);
                historyItem.setSubtitle(fullEntries.get(x).getDate());
                historyItem.setTranslation(fullEntries.get(x).getTransDesc());
                // The security click handlers depend on these slots: symbol is sent as "ID", code
                // carries the transaction id, memo the transaction code and extra the operation
                // code.
                historyItem.setSymbol(fullEntries.get(x).getSymbol());
                historyItem.setVolume(fullEntries.get(x).getVolume());
                historyItem.setCode(fullEntries.get(x).getTransactionId()); //transaction id
                historyItem.setMemo(fullEntries.get(x).getTransactionCode()); //trnCode
                historyItem.setExtra(fullEntries.get(x).getOperationCode()); //operational code
                historyItem.setType(HistoryItem.ItemType.TRANSACTION_ITEM);

                items.add(historyItem);
            } catch (Exception ex) {

            }
        }

        return items;
    }

    /**
     * Loads one page of securities history with the same paging rules as the cash loader, using
     * securityPage. The account filter's security id and the description filter's transaction code
     * are sent, each as an empty string when unset. Unlike the cash loader, a missing network
     * shows the internet error dialog. Any exception while the request is built or sent ends in
     * the silent outer catch.
     */
    public void loadSecurityPage(final boolean loadNext) {


        try {

            if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
                showProgress();
                TransactionDescRequest request = new TransactionDescRequest();
                request.setAuthToken(preferences.getAuthToken());

                if (securityAccountFilter != null) {
                    request.setSecurityId(securityAccountFilter.getSecurityId());
                } else {
                    request.setSecurityId("");
                }

                if (securityFilter != null) {
                    request.setTransactionDescId(securityFilter.getTransactionCode());
                } else {
                    request.setTransactionDescId("");
                }

                // Example: with securityPage at 1, a bottom pull sends "2", and securityPage
                // becomes 2 only if the reply carries rows; resetting a filter or a top pull sends
                // "1" again.
                request.setNoOfRecords(loadNext ? (securityPage + 1) + "" : securityPage + "");

                apiClient.fetchSecurityHistoryFilter(request, new Callback<Object>() {
                    @Override
                    public void success(Object response, Response response2) {
                        try {
                            if (response == null) {

                            } else {

                                Gson gson = new Gson();
                                String json = gson.toJson(response);
                                // The reply is written to JSON and read back as
                                // SecurityBalanceResponse, the same untyped-object handling as in
                                // the cash loader.
                                securitiesResponse = gson.fromJson(json, SecurityBalanceResponse.class);
                                if (securitiesResponse != null) {

                                    if (!securitiesResponse.getAuthToken().isEmpty()) {
                                        preferences.setAuthToken(securitiesResponse.getAuthToken());
                                    }

                                    if (securitiesResponse.isSuccess()) {
                                        ArrayList<HistoryItem> datas = new ArrayList<HistoryItem>();
                                        if (securitiesResponse.getSecurity() != null) {


                                            if (loadNext) {
                                                List<SecurityTransactionEntry> list = Arrays.asList(securitiesResponse.getSecurity());

                                                // Appending into the list the adapter holds makes
                                                // notifyDataSetChanged enough. An earlier first-page
                                                // load has to have created securitiesItems and
                                                // securitiesAdapter.
                                                securitiesItems.addAll(toSecurityItems(list));
                                                securitiesAdapter.notifyDataSetChanged();
                                                securityPage++;
                                            } else {
                                                List<SecurityTransactionEntry> list = Arrays.asList(securitiesResponse.getSecurity());

                                                // A first-page load replaces the rows and builds a
                                                // new adapter and click listener over them.
                                                securitiesItems = toSecurityItems(list);
                                                securitiesAdapter = new SecuritiesHistoryAdapter(getBaseActivity(), securitiesItems);

                                                securitiesList.setAdapter(securitiesAdapter);
                                                securitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                                        Bundle bundle = new Bundle();
                                                        // "ID" carries the row's symbol. The other three
                                                        // keys match the cash handler's keys but are read
                                                        // from code, memo and extra.
                                                        bundle.putString("ID", securitiesItems.get(i).getSymbol());
                                                        bundle.putString("transaction_id", securitiesItems.get(i).getCode());
                                                        bundle.putString("transaction_code", securitiesItems.get(i).getMemo()); //Transaction Code
                                                        bundle.putString("operation_code", securitiesItems.get(i).getExtra());


                                                        BaseFragment frag = SecurityHistoryDetailFragment.newInstance(bundle);
                                                        getBaseActivity().openTab(getString(R.string.history), frag);
                                                    }
                                                });

                                            }
                                        } else {
                                            // A null security array clears the rows and alerts
                                            // only on a first page; a next page keeps what is
                                            // shown.
                                            if (!loadNext) {
                                                if (securitiesItems != null) {
                                                    securitiesItems.clear();
                                                }
                                                if (securitiesAdapter != null) {
                                                    securitiesAdapter.notifyDataSetChanged();
                                                }

                                                if (securitiesItems == null || securitiesItems.size() == 0) {
                                                    showNoDataDialog();
                                                }
                                            }
                                        }

                                        // Set after any successful reply, including one with a
                                        // null security array, so onViewCreated later re-attaches
                                        // the held rows instead of fetching.
                                        dataLoaded = true;
                                    } else {
                                        // Unlike the cash loader, this branch also runs for
                                        // next-page loads. "No data found" first shows the alert
                                        // when no rows are held; a first-page load then clears the
                                        // rows and checks again. showNoDataDialog creates no new
                                        // dialog while one is showing, so the repeated check does
                                        // not stack a second alert. Any other message shows the
                                        // service dialog whatever loadNext is.
                                        if (securitiesResponse.getMessage().equalsIgnoreCase("No data found")) {

                                            if (securitiesItems == null || securitiesItems.size() == 0) {
                                                showNoDataDialog();
                                            }

                                            if (loadNext) {

                                            } else {

                                                if (securitiesItems != null) {
                                                    securitiesItems.clear();
                                                }
                                                if (securitiesAdapter != null) {
                                                    securitiesAdapter.notifyDataSetChanged();
                                                }

                                                if (securitiesItems == null || securitiesItems.size() == 0) {
                                                    showNoDataDialog();
                                                }
                                            }

                                        } else {

                                            try {
                                                UiUtils.showNoServicesDialog(getBaseActivity());
                                            } catch (Exception ex) {

                                            }

                                        }
                                    }

                                    // Progress is hidden here once the reply has parsed into a
                                    // SecurityBalanceResponse, after either branch.
                                    hideProgress();
                                }
                            }
                        } catch (Exception ex) {
                            hideProgress();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgress();
                        // Same failure handling as the cash request. 406 goes to
                        // showSessionExpired, and anything else shows the service dialog.
                        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                            getMainActivity().showSessionExpired();
                        } else {
                            try {
                                UiUtils.showNoServicesDialog(getBaseActivity());
                            } catch (Exception ex) {

                            }
                        }
                    }
                });
            } else {
                UiUtils.showInternetErrorDialog(getBaseActivity());
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Both tab buttons and all three filter labels send their taps to onClick. Each list gets a
     * pull listener that tells a top pull, which reloads page 1, from a bottom pull, which loads
     * the next page.
     */
    @Override
    protected void initViews() {

        securitiesTab.setOnClickListener(this);
        cashTab.setOnClickListener(this);

        symbolFilterLabel.setOnClickListener(this);
        cashDescriptionLabel.setOnClickListener(this);
        securitiesDescriptionLabel.setOnClickListener(this);


        // A top pull clears both securities filters and their flags, resets securityPage and
        // reloads page 1; a bottom pull asks for the next page and keeps the filters. fetchHistory
        // returns before the replies arrive, so the indicator is switched off right after the
        // request starts, while showProgress covers the wait. Any other direction returns without
        // touching the indicator, and with rootView unset the indicator is simply turned off.
        securitiesRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                if (rootView != null) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        securityAccountFilter = null;
                        securitySymbolFilterOn = false;
                        securityFilter = null;
                        securityDescriptionFilterOn = false;
                        securityPage = 1;
                        updateFilterIcons();
                        setSecuritiesRefreshing(true);
                        fetchHistory(false, "getSecurityHistoryFilter");
                    } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        setSecuritiesRefreshing(true);
                        fetchHistory(true,"getSecurityHistoryFilter");
                    } else {
                        return;
                    }
                    setSecuritiesRefreshing(false);
                } else {
                    setSecuritiesRefreshing(false);
                }

            }
        });

        // Same handling for the cash list. A top pull clears only cashFilter and its flag and
        // resets cashPage, and a bottom pull keeps the filter for the next page.
        cashRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (rootView != null) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {

                        cashFilter = null;
                        cashDescriptionFilterOn = false;
                        cashPage = 1;
                        updateFilterIcons();
                        setCashRefreshing(true);
                        fetchHistory(false,"getCashHistoryFilter");
                    } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        setCashRefreshing(true);
                        fetchHistory(true,"getCashHistoryFilter");
                    } else {
                        return;
                    }
                    setCashRefreshing(false);
                } else {
                    setCashRefreshing(false);
                }

            }
        });

    }

    // Builds placeholder cash entries, fifteen per fixed date
    public ArrayList<HistorySection> buildDemoCashItems() {
        // Four dates with fifteen rows each give sixty rows, all with amount "100" and the same
        // note and translation.
        String[] dates = {"12-December-2015", "13-December-2012", "14-December-2012", "15-December-2012"};
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        ArrayList<HistorySection> items = new ArrayList<HistorySection>();

        Date myDate = null;


        for (int x = 0; x < dates.length; x++) {
            try {
                myDate = sdf.parse(dates[x]);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            long t = myDate.getTime();
            for (int y = 0; y < 15; y++) {
                HistorySection historyItem = new HistorySection();
                historyItem.setTimestamp(t);
                historyItem.setSubtitle("today");
                historyItem.setAmount("100");
                historyItem.setNote("Sample Item Name");
                historyItem.setType(HistorySection.ItemType.TRANSACTION_ITEM);
                historyItem.setTranslation("Sample Item Name");
                items.add(historyItem);
            }
        }

        return items;
    }

    /**
     * Dispatches by view id. A tab button acts only when it switches to the other tab; it then
     * shows the rows already held or, if that tab has none, fetches page 1. Each filter label
     * toggles: with its filter on, a tap clears it, resets that tab's page and reloads; with it
     * off, a tap opens a picker screen under the history title.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_securities_tab:

                if (isCashTab) {
                    // Flips to the securities tab before updateTabs swaps the visible layout and
                    // the tab images.
                    isCashTab = !isCashTab;
                    updateTabs();

                    if (securitiesItems == null || securitiesItems.size() == 0) {
                        fetchHistory(false,"getSecurityHistoryFilter");
                    } else {
                        // Held rows are re-attached with a new adapter and the same click handling
                        // the loader sets, so no request is sent.
                        securitiesAdapter = new SecuritiesHistoryAdapter(getBaseActivity(), securitiesItems);
                        securitiesList.setAdapter(securitiesAdapter);
                        securitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                Bundle securitiesBundle = new Bundle();
                                securitiesBundle.putString("ID", securitiesItems.get(i).getSymbol());
                                securitiesBundle.putString("transaction_id", securitiesItems.get(i).getCode());


                                securitiesBundle.putString("transaction_code", securitiesItems.get(i).getMemo());
                                securitiesBundle.putString("operation_code", securitiesItems.get(i).getExtra());

                                BaseFragment frag = SecurityHistoryDetailFragment.newInstance(securitiesBundle);
                                getBaseActivity().openTab(getString(R.string.history), frag);

                            }
                        });
                    }

                }
                break;
            case R.id.ib_cash_tab:

                if (!isCashTab) {
                    isCashTab = !isCashTab;
                    updateTabs();

                    // An empty or unset cash list means nothing has been loaded for that tab, so
                    // page 1 is fetched; otherwise the held rows are re-attached.
                    if (cashItems == null || cashItems.size() == 0) {
                        fetchHistory(false,"getCashHistoryFilter");
                    } else {
                        cashAdapter = new HistoryAdapter(getBaseActivity(), cashItems);
                        cashList.setAdapter(cashAdapter);
                        cashList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                Bundle bundle = new Bundle();
                                bundle.putString("transaction_id", cashItems.get(i).getVolume());
                                bundle.putString("transaction_code", cashItems.get(i).getExtra());
                                bundle.putString("operation_code", cashItems.get(i).getNote());

                                BaseFragment frag = CashHistoryDetailFragment.newInstance(bundle);
                                getBaseActivity().openTab(getString(R.string.history), frag);
                            }
                        });
                    }


                }
                break;
            case R.id.tv_symbol_history_securities:
                // Clearing the account filter leaves securityFilter in place, so the reload keeps
                // any description filter.
                if (securitySymbolFilterOn) {
                    securitySymbolFilterOn = false;
                    securityAccountFilter = null;
                    securityPage = 1;
                    fetchHistory(false,"getSecurityHistoryFilter");
                    updateFilterIcons();
                } else {
                    // Opening the picker leaves the filter fields as they are. When this fragment
                    // shows again, onResume reads whatever the static filters then hold.
                    BaseFragment frag = new SymbolFilterFragment();
                    getBaseActivity().openTab(getString(R.string.history), frag);
                    updateFilterIcons();
                }
                break;
            case R.id.tv_transaction_description_cash_history:
                if (cashDescriptionFilterOn) {
                    cashFilter = null;
                    cashDescriptionFilterOn = false;
                    cashPage = 1;
                    fetchHistory(false,"getCashHistoryFilter");
                    updateFilterIcons();
                } else {
                    Bundle args = new Bundle();
                    // The lookup screen receives the current tab under "is_cash_tab", since both
                    // description labels open the same fragment.
                    args.putBoolean("is_cash_tab", isCashTab);
                    BaseFragment frag = TransactionLookupFragment.newInstance(args);
                    getBaseActivity().openTab(getString(R.string.history), frag);

                    updateFilterIcons();
                }
                break;
            case R.id.tv_transaction_description_history_securities:
                // Clearing the description filter leaves securityAccountFilter in place, so the
                // reload keeps any account filter.
                if (securityDescriptionFilterOn) {
                    securityFilter = null;
                    securityDescriptionFilterOn = false;
                    securityPage = 1;
                    fetchHistory(false,"getSecurityHistoryFilter");
                    updateFilterIcons();
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean("is_cash_tab", isCashTab);
                    BaseFragment frag = TransactionLookupFragment.newInstance(args);
                    getBaseActivity().openTab(getString(R.string.history), frag);
                    updateFilterIcons();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The counters are static, so they are reset for each new fragment. One that comes back
        // with its rows (dataLoaded) keeps them.
        if (!dataLoaded) {
            cashPage = 1;
            securityPage = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is kept so that the pull listeners can tell whether the view has been created.
        rootView = inflater.inflate(R.layout.fragment_history_main, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the no-data alert so that it does not stay over the screen once it is paused.
        if (noDataDialog != null) {
            noDataDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().resetHeader();
        getToolbarController().show();
        getToolbarController().showSubHeading();
        getToolbarController().setSubHeading(getString(R.string.history));
        getToolbarController().resetHeader();
        getNavigator().show();

        // For the securities tab, the two flags mirror the static filters each time the fragment
        // resumes after firstResume has been cleared.
        if (!isCashTab) {
            if (!firstResume) {
                if (securityAccountFilter != null) {
                    securitySymbolFilterOn = true;
                } else {
                    securitySymbolFilterOn = false;
                }
                if (securityFilter != null) {
                    securityDescriptionFilterOn = true;
                } else {
                    securityDescriptionFilterOn = false;
                }
                // A filtered reload starts from page 1. Without one, the rows and their page count
                // stay as they are.
                if (securityFilter != null || securityAccountFilter != null) {
                    securityPage = 1;
                    fetchHistory(false,"getSecurityHistoryFilter");
                }
            }
        } else {
            // The cash branch has no firstResume check and reloads from page 1 whenever cashFilter
            // is set.
            if (cashFilter != null) {
                cashDescriptionFilterOn = true;
            } else {
                cashDescriptionFilterOn = false;
            }

            // The reload is sent only when a cash filter is set; without one the held rows are
            // re-attached below.
            if (cashFilter != null) {
                cashPage = 1;
                fetchHistory(false,"getCashHistoryFilter");
            }
        }

        // Held rows for the active tab are re-attached to a new adapter, with the same click
        // handling as the loaders, so the list is filled on return without waiting for a reply. An
        // empty or unset list is left for a load to fill.
        if (isCashTab) {
            if (cashItems != null) {
                if (cashItems.size() > 0) {
                    if (cashList != null) {
                        cashAdapter = new HistoryAdapter(getBaseActivity(), cashItems);
                        cashList.setAdapter(cashAdapter);
                        cashList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                Bundle bundle = new Bundle();
                                bundle.putString("transaction_id", cashItems.get(i).getVolume());
                                bundle.putString("transaction_code", cashItems.get(i).getExtra());
                                bundle.putString("operation_code", cashItems.get(i).getNote());

                                BaseFragment frag = CashHistoryDetailFragment.newInstance(bundle);
                                getBaseActivity().openTab(getString(R.string.history), frag);
                            }
                        });
                    }
                }
            }
        } else {
            if (securitiesItems != null) {
                if (securitiesItems.size() > 0) {
                    if (securitiesList != null) {

                        // The listener is set before the adapter here; both read securitiesItems
                        // when tapped, so the order has no effect.
                        securitiesAdapter = new SecuritiesHistoryAdapter(getBaseActivity(), securitiesItems);
                        securitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                Bundle securitiesBundle = new Bundle();
                                securitiesBundle.putString("ID", securitiesItems.get(i).getSymbol());
                                securitiesBundle.putString("transaction_id", securitiesItems.get(i).getCode());
                                securitiesBundle.putString("transaction_code", securitiesItems.get(i).getMemo());
                                securitiesBundle.putString("operation_code", securitiesItems.get(i).getExtra());


                                BaseFragment frag = SecurityHistoryDetailFragment.newInstance(securitiesBundle);
                                getBaseActivity().openTab(getString(R.string.history), frag);
                            }
                        });

                        securitiesList.setAdapter(securitiesAdapter);
                    }
                }
            }


        }

        // Runs after the filter flags are set above, so the tabs and the three label icons match
        // the current state.
        updateTabs();
        updateFilterIcons();
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);

        // updateTabs runs first, and then the securities layout is forced visible; onResume, which
        // comes after onViewCreated, calls updateTabs again and sets the layouts by isCashTab.
        updateTabs();
        firstResume = false;
        cashTabLayout.setVisibility(View.GONE);
        securitiesTabLayout.setVisibility(View.VISIBLE);

        // When the cash section is hidden, both tab buttons, the cash information block and the
        // tab footer are hidden, which leaves only the securities list to use.
        if (preferences.isCashSectionHidden()) {
            cashTab.setVisibility(View.GONE);
            securitiesTab.setVisibility(View.GONE);
            cashInfoLayout.setVisibility(View.GONE);
            tabFooter.setVisibility(View.GONE);
        } else {
            cashTab.setVisibility(View.VISIBLE);
            securitiesTab.setVisibility(View.VISIBLE);
            cashInfoLayout.setVisibility(View.VISIBLE);
            tabFooter.setVisibility(View.VISIBLE);
        }

        // After data has loaded once, the rows already held (every page loaded) are shown again
        // without a request.
        if (dataLoaded) {

            if (isCashTab) {

                if (!isCashTab) {

                } else {
                    // The cash rows are re-attached only when the stored reply was successful and
                    // carried a cash array; the balances are restored from its first balance
                    // entry.
                    if (cashResponse != null) {

                        if (cashResponse.isSuccess()) {
                            if (cashResponse.getCash() != null) {
                                ArrayList<HistorySection> datas = new ArrayList<HistorySection>();
                                List<AuditEntry> list = Arrays.asList(cashResponse.getCash());

                                cashAdapter = new HistoryAdapter(getBaseActivity(), cashItems);
                                cashList.setAdapter(cashAdapter);

                                cashList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                        Bundle bundle = new Bundle();
                                        bundle.putString("transaction_id", cashItems.get(i).getVolume());
                                        bundle.putString("transaction_code", cashItems.get(i).getExtra());
                                        bundle.putString("operation_code", cashItems.get(i).getNote());

                                        BaseFragment frag = CashHistoryDetailFragment.newInstance(bundle);
                                        getBaseActivity().openTab(getString(R.string.history), frag);
                                    }
                                });

                            }

                            if (cashResponse.getCashBalance() != null) {
                                cashBalanceLabel.setText(cashResponse.getCashBalance()[0].getTotalCashBalance());
                                currentCashBalanceLabel.setText(cashResponse.getCashBalance()[0].getCurrentAvailableCash());
                            }
                        }
                    }
                }

            } else {
                // A null stored securities reply returns at once and skips updateFilterIcons
                // below; onResume runs it anyway.
                if (securitiesResponse == null) {
                    return;
                } else {


                    if (securitiesResponse.getSecurity() != null) {
                        List<SecurityTransactionEntry> list = Arrays.asList(securitiesResponse.getSecurity());

                        // The converted list is not kept; the adapter reuses the items already held
                        toSecurityItems(list);
                        securitiesAdapter = new SecuritiesHistoryAdapter(getBaseActivity(), securitiesItems);

                        securitiesList.setAdapter(securitiesAdapter);
                        securitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                Bundle securitiesBundle = new Bundle();
                                securitiesBundle.putString("ID", securitiesItems.get(i).getSymbol());
                                securitiesBundle.putString("transaction_id", securitiesItems.get(i).getCode());
                                securitiesBundle.putString("transaction_code", securitiesItems.get(i).getMemo());
                                securitiesBundle.putString("operation_code", securitiesItems.get(i).getExtra());


                                BaseFragment frag = SecurityHistoryDetailFragment.newInstance(securitiesBundle);
                                getBaseActivity().openTab(getString(R.string.history), frag);
                            }
                        });
                    }

                }
            }

            updateFilterIcons();
        } else {

            // With nothing loaded yet, the active tab fetches page 1 only when it has no filter. A
            // filtered tab is left to onResume, which reloads page 1 when a filter is set, so one
            // request is sent per showing.
            if (isCashTab) {
                if (cashFilter == null && !dataLoaded) {
                    fetchHistory(false,"getCashHistoryFilter");
                }
            } else {
                if (securityFilter == null && securityAccountFilter == null && !dataLoaded) {
                    fetchHistory(false,"getSecurityHistoryFilter");
                }

            }

        }


    }

    // Builds placeholder security entries, three per fixed date
    public ArrayList<HistoryItem> buildDemoSecurityItems() {
        // Four dates with three rows each give twelve rows, with symbols "FE 0", "FE 1" and "FE 2"
        // under every date and volume ending empty.
        String[] dates = {"12-December-2015", "13-December-2012", "14-December-2012", "15-December-2012"};
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

        Date myDate = null;


        for (int x = 0; x < dates.length; x++) {
            try {
                myDate = sdf.parse(dates[x]);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            long t = myDate.getTime();
            for (int y = 0; y < 3; y++) {
                HistoryItem historyItem = new HistoryItem();
                historyItem.setTimestamp(t);
                historyItem.setSubtitle("today");
                historyItem.setLabel("");
                historyItem.setTranslation("Sample");
                historyItem.setDetail("100");
                historyItem.setSymbol("FE " + y);
                historyItem.setVolume(y * 1000 + y + "");
                historyItem.setSectionTitle("Sample Item Name");
                historyItem.setVolume("");
                historyItem.setType(HistoryItem.ItemType.TRANSACTION_ITEM);

                items.add(historyItem);
            }
        }

        return items;
    }

    /**
     * For each of the three labels, the remove drawable is shown while its filter flag is on and
     * the filter drawable while it is off. setCompoundDrawablesWithIntrinsicBounds takes left,
     * top, right and bottom, so the icon sits at the right of the text at its own size. Resources
     * are read through getContext, so the fragment has to be attached.
     */
    public void updateFilterIcons() {
        Drawable img;
        if (securitySymbolFilterOn) {
            img = getContext().getResources().getDrawable(R.drawable.remove);
        } else {
            img = getContext().getResources().getDrawable(R.drawable.filtericn);
        }
        symbolFilterLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

        if (cashDescriptionFilterOn) {
            img = getContext().getResources().getDrawable(R.drawable.remove);
        } else {
            img = getContext().getResources().getDrawable(R.drawable.filtericn);
        }
        cashDescriptionLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

        if (securityDescriptionFilterOn) {
            img = getContext().getResources().getDrawable(R.drawable.remove);
        } else {
            img = getContext().getResources().getDrawable(R.drawable.filtericn);
        }
        securitiesDescriptionLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
    }

    /**
     * Builds an error-style alert with only a confirm button, which cancels it. A new alert is
     * made only when none exists yet or the previous one is no longer showing, so repeated calls
     * while it is up do nothing.
     */
    public void showNoDataDialog() {
        if (noDataDialog == null || !noDataDialog.isShowing()) {
            noDataDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.alert))
                    .setContentText(getString(R.string.no_data_found_error))
                    .setConfirmText(getString(R.string.ok))
                    .showCancelButton(false)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    });
            noDataDialog.show();
        }
    }

    /**
     * Shows the layout of the active tab, hides the other and swaps the two tab images between
     * their active and inactive drawables, all from isCashTab alone.
     */
    public void updateTabs() {
        if (isCashTab) {
            cashTabLayout.setVisibility(View.VISIBLE);
            securitiesTabLayout.setVisibility(View.GONE);
            cashTab.setImageResource(R.drawable.cashactive);
            securitiesTab.setImageResource(R.drawable.securitesinactive);
        } else {
            cashTabLayout.setVisibility(View.GONE);
            securitiesTabLayout.setVisibility(View.VISIBLE);
            cashTab.setImageResource(R.drawable.cashinactive);
            securitiesTab.setImageResource(R.drawable.securitesactive);
        }
    }
}
