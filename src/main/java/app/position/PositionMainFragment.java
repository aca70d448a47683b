/*
 * Drives the account positions screen: it fetches the server's business date, then loads a paged
 * list of held securities and the cash summary for the selected date, or a symbol-filtered list
 * when a filter is set. Every positions request goes through requestPositions, which first gets
 * the server's UTC time, signs the request name with it, stores the hash, and then dispatches to
 * fetchPositionInfo or fetchFilteredSecurities. Those callbacks rebuild the RecyclerView adapter
 * over positionSecurities and fill the header views. State such as positionInfo, dataLoaded, page
 * and asOnText is shared between the callbacks, the refresh handler and onViewCreated, so a
 * recreated view can be redrawn from memory instead of refetched. The static selectedDate,
 * currentDate and selectedBalance fields carry the chosen date, the server date and the active
 * symbol filter across instances.
 */
package app.position;

import app.symbolfilter.SymbolFilterFragment;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.model.SecurityBalance;
import app.account.model.request.FilteredSecuritiesRequest;
import app.account.model.request.PositionInfoRequest;
import app.account.model.response.PositionDateResponse;
import app.account.model.response.PositionInfoResponse;
import app.account.model.response.PositionSummary;
import app.account.model.response.Security;
import app.listeners.ItemClickListener;
import app.position.detail.DividerItemDecoration;
import app.position.detail.PositionsAdapter;
import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Pulling down reloads page one and pulling up appends the next page through onRefresh. initViews
 * registers the fragment itself as the calendar button's click listener, so its onClick handles
 * only that button.
 */
public class PositionMainFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Static, so it is shared by every instance and outlives a single fragment. onResume and
     * onViewCreated read a non-null value as an active symbol filter. The constructor, the
     * filter-clear click and a top refresh reset it to null.
     */
    public static SecurityBalance selectedBalance = null;
    /**
     * Static date that position requests are made for. It holds device time until
     * fetchPositionDate replaces it with the server date, and the date picker can also replace it.
     */
    public static Date selectedDate = new Date();
    /**
     * Server date from fetchPositionDate. The date picker rejects any day after it.
     */
    public static Date currentDate = new Date();
    @InjectView(R.id.swipyrefreshlayout_twitter)
    SwipyRefreshLayout refreshLayout;
    /**
     * Set in initViews. It is read only by updateAsOnLabel.
     */
    Calendar calendar;
    DatePickerDialog.OnDateSetListener dateSetListener;
    @InjectView(R.id.rv_securities_position)
    RecyclerView recyclerView;
    @InjectView(R.id.ll_parallax_content)
    LinearLayout parallaxContent;
    @InjectView(R.id.ll_scrolling_behaviour)
    LinearLayout scrollingContent;
    @InjectView(R.id.tv_cash_header)
    TextView cashHeader;
    @InjectView(R.id.tv_securities_header_position_main)
    TextView securitiesHeader;
    @InjectView(R.id.ll_cash_list)
    LinearLayout cashList;
    @InjectView(R.id.ll_cash_list_values)
    LinearLayout cashListValues;
    @InjectView(R.id.tv_total_portfolio_value_position)
    TextView portfolioValueView;
    @InjectView(R.id.tv_available_variable_label)
    TextView availableLabel;
    @InjectView(R.id.tv_available_cash_position)
    TextView availableCashView;
    @InjectView(R.id.tv_current_available_cash_position)
    TextView currentAvailableCashView;
    @InjectView(R.id.tv_earmarked_position)
    TextView earmarkedView;
    @InjectView(R.id.tv_based_on_date)
    TextView basedOnDateView;
    /**
     * Backs the current adapter. A full non-append load replaces it with a new list, an append
     * adds to it, and a filtered load clears and refills it in place. Item clicks look up the
     * symbol by position here, so it must hold the same items the adapter shows.
     */
    public ArrayList<Security> positionSecurities;
    /**
     * The most recent alert shown, kept so onPause can cancel it.
     */
    SweetAlertDialog alertDialog;
    /**
     * Last full position response. onViewCreated redraws the summary and header from it when the
     * view is rebuilt.
     */
    PositionInfoResponse positionInfo;
    /**
     * Filled only by loadSampleData.
     */
    ArrayList<Security> securities;
    PositionsAdapter adapter;
    View rootView;
    @InjectView(R.id.ib_calendar_position)
    ImageButton calendarButton;
    @InjectView(R.id.tv_symbol_position_main)
    TextView filterButton;
    @InjectView(R.id.tv_date_position)
    TextView dateLabel;
    @InjectView(R.id.tv_earmarked_variable_label)
    TextView earmarkedLabel;
    /**
     * Server date from the last successful fetchPositionDate, or null until one succeeds. A top
     * refresh resets selectedDate to it.
     */
    Date lastDate;
    /**
     * True while the list shows a symbol filter. It picks the filter icon, decides what a
     * filter-button tap does, and stops bottom pulls from paging.
     */
    boolean filterActive;
    /**
     * Overwritten by several of the formatting methods, each time with the same long-date pattern.
     */
    SimpleDateFormat dateFormat;
    /**
     * Page number sent with full position requests. Every fresh load resets it to 1, and each
     * append raises it.
     */
    public int page = 1;
    /**
     * Text of the "As on" label, kept so that onViewCreated can put it back on a rebuilt view.
     */
    String asOnText = "";

    /**
     * Each new instance clears the static filter, so a fresh fragment starts unfiltered even when
     * an earlier instance left one set.
     */
    public PositionMainFragment() {
        selectedBalance = null;
    }

    /**
     * Does nothing while refreshLayout is still null, for example before the view has been
     * injected.
     */
    private void setRefreshing(boolean state) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(state);
        }
    }

    /**
     * Builds a local list of sample securities in securities. Quantities are display strings, with
     * "-" for none.
     */
    private void loadSampleData() {
        securities = new ArrayList<>();
        Security security = new Security();
        security.setSymbol("XYZ");
        security.setAvailableQuantity("10000.45");
        security.setEarmarkedQuantity("5000.00");
        security.setPendingQuantity("-");
        securities.add(security);
        security = new Security();
        security.setSymbol("PSO");
        security.setAvailableQuantity("4,500");
        security.setEarmarkedQuantity("500");
        security.setPendingQuantity("100,000.0");
        securities.add(security);
        security = new Security();
        security.setSymbol("PTC");
        security.setAvailableQuantity("1,000");
        security.setEarmarkedQuantity("2,000");
        security.setPendingQuantity("-");
        securities.add(security);
        security = new Security();
        security.setSymbol("ENGRO");
        security.setAvailableQuantity("56,000");
        security.setEarmarkedQuantity("-");
        security.setPendingQuantity("45,000");
        securities.add(security);
        security = new Security();
        security.setSymbol("HIJ");
        security.setAvailableQuantity("1,000");
        security.setEarmarkedQuantity("500");
        security.setPendingQuantity("1,500");
        securities.add(security);
        security = new Security();
        security.setSymbol("PEPCO");
        security.setAvailableQuantity("-");
        security.setEarmarkedQuantity("78,000");
        security.setPendingQuantity("9,000");
        securities.add(security);
        security = new Security();
        security.setSymbol("ASK");
        security.setAvailableQuantity("1000");
        security.setEarmarkedQuantity("500");
        security.setPendingQuantity("1500");
        securities.add(security);
        security = new Security();
        security.setSymbol("MUN");
        security.setAvailableQuantity("62,000");
        security.setEarmarkedQuantity("700");
        security.setPendingQuantity("100");
        securities.add(security);
        security = new Security();
        security.setSymbol("CHE");
        security.setAvailableQuantity("5,500");
        security.setEarmarkedQuantity("57,000");
        security.setPendingQuantity("-");
        securities.add(security);
        security = new Security();
        security.setSymbol("BAYM");
        security.setAvailableQuantity("80,000");
        security.setEarmarkedQuantity("4,500");
        security.setPendingQuantity("2,000");
        securities.add(security);
        security = new Security();
        security.setSymbol("RMAD");
        security.setAvailableQuantity("90,000");
        security.setEarmarkedQuantity("5,000");
        security.setPendingQuantity("15,000");
        securities.add(security);
        security = new Security();
        security.setSymbol("NHB");
        security.setAvailableQuantity("32,000");
        security.setEarmarkedQuantity("-");
        security.setPendingQuantity("50,000");
        securities.add(security);
        security = new Security();
        security.setSymbol("UOP");
        security.setAvailableQuantity("1,000");
        security.setEarmarkedQuantity("500");
        security.setPendingQuantity("1,500");
        securities.add(security);
        security = new Security();
        security.setSymbol("ERT");
        security.setAvailableQuantity("10,000");
        security.setEarmarkedQuantity("8,000");
        security.setPendingQuantity("1,278");
        securities.add(security);
        for (int i = 0; i < 15; i++) {
            Security extraSecurity = new Security();
            extraSecurity.setSymbol("ABC");
            extraSecurity.setAvailableQuantity("10,000");
            extraSecurity.setEarmarkedQuantity("8,000");
            extraSecurity.setPendingQuantity("1,278");
            securities.add(security);

        }
    }

    /**
     * Formats the calendar field's time with the MM/dd/yy pattern in US form, and stores the
     * result in asOnText so the label can be restored. It needs initViews to have set calendar
     * first.
     */
    private void updateAsOnLabel() {
        asOnText = "As on " + new SimpleDateFormat("MM/dd/yy", Locale.US).format(calendar.getTime());
        dateLabel.setText(asOnText);

    }

    /**
     * Pattern is full weekday name, unpadded day, short month name and four-digit year. The US
     * locale keeps the names in English on any device. If formatting throws (for example on a null
     * date), it shows a toast with the exception message and returns an empty string.
     */
    public String formatLongDate(Date date) {
        try {
            dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
            return dateFormat.format(date);
        } catch (Exception e) {
            UiUtils.showShortToast(getBaseActivity(), e.getMessage());
        }
        return "";

    }

    /**
     * Routes through requestPositions, so the filtered request is signed with server time first.
     * It always uses the static selectedDate and never appends.
     */
    public void loadFilteredPositions(SecurityBalance securityBalance) {
        requestPositions(selectedDate, false, "getFilteredPosSecurities", securityBalance.getSymbol());
    }

    /**
     * Called by requestPositions once the request name has been signed. It asks for the securities
     * matching one symbol on the given date. Without a network it shows the internet dialog and
     * sends nothing.
     */
    public void fetchFilteredSecurities(Date date, String securitySymbol) {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            // showProgress runs before the request and hideProgress runs on every path of the
            // callback, so each request is bracketed by the pair.
            showProgress();
            String dateString;
            // A null date sends the fixed date string below instead of a formatted one.
            if (date !=null){
                dateString = formatShortDate(date);
            } else {
                dateString = "01/01/2153";
            }
            final FilteredSecuritiesRequest request = new FilteredSecuritiesRequest();
            request.setAccountId(this.preferences.getAccountId());
            request.setDate(dateString);

            request.setSymbol(securitySymbol);

            // The body arrives as an untyped Object. Each callback serialises it back to JSON with
            // Gson and parses that into PositionInfoResponse, so field mapping follows that class.
            apiClient.fetchFilteredSecurities(request, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(o);
                        try {
                            PositionInfoResponse positionInfoResponse = gson.fromJson(jsonString, PositionInfoResponse.class);
                            if (positionInfoResponse != null) {
                                // An empty or missing session token keeps the stored one.
                                if (positionInfoResponse.getSessionToken() != null && !positionInfoResponse.getSessionToken().isEmpty()) {
                                    preferences.setAuthToken(positionInfoResponse.getSessionToken());
                                }
                                // positionSecurities is created by fetchPositionInfo, or here
                                // when no full load has run yet.
                                if (positionSecurities == null) {
                                    positionSecurities = new ArrayList<>();
                                }
                                // Cleared in place rather than replaced, so filtered results take
                                // the place of the full list instead of being added to it. The
                                // page counter is left as it was.
                                positionSecurities.clear();

                                if (positionInfoResponse.getMessage() != null && positionInfoResponse.isSuccess()) {
                                    if (positionInfoResponse.getSecurities() != null) {

                                        positionSecurities.addAll(Arrays.asList(positionInfoResponse.getSecurities()));


                                        // A new adapter is built for every response and set on the
                                        // RecyclerView. Its click handler reads positionSecurities
                                        // when the tap happens. It bundles the symbol with the
                                        // header texts and the selected date for the detail
                                        // screen, which opens in the positions tab.
                                        adapter = new PositionsAdapter(positionSecurities, preferences);
                                        adapter.setItemClickListener(new ItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("key_security", positionSecurities.get(position).getSymbol());
                                                bundle.putString("key_portfolio_value", portfolioValueView.getText().toString());
                                                bundle.putString("key_based_date", basedOnDateView.getText().toString());
                                                bundle.putString("date_selected",formatShortDate(selectedDate));
                                                bundle.putString("as_on_date", dateLabel.getText().toString());
                                                SecuritiesDetailFragment securitiesDetailFragment = SecuritiesDetailFragment.newInstance(bundle);
                                                getBaseActivity().openTab(getString(R.string.positions), securitiesDetailFragment);
                                            }
                                        });

                                        recyclerView.setAdapter(adapter);
                                        adjustListHeight();
                                    }else {
                                        // With no security array, the list is emptied, the adapter
                                        // built by an earlier load is told to redraw, and the
                                        // no-data alert is shown.
                                        positionSecurities.clear();
                                        adapter.notifyDataSetChanged();
                                        showNoDataAlert();
                                    }
                                }
                                hideProgress();

                            }
                        } catch (Exception e) {
                            hideProgress();
                        }
                    }
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    // A 406 status is treated as an expired session. Any other failure, including
                    // one without a response, shows the no-services dialog, and an exception
                    // thrown while showing it is swallowed.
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
        } else {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    /**
     * Loads one page of the full position list for the date. With append false it starts a new
     * list, and with append true it adds the page to the end of the current list, which must then
     * be non-null. On success it also fills the cash summary, portfolio value and price date, and
     * sets dataLoaded. The date must be non-null because toString is called on it. Without a
     * network nothing is sent and no dialog is shown.
     */
    public void fetchPositionInfo(Date date, final boolean append) {
        String dateString = "";
        // formatShortDate gives day/month/four-digit year, the form the server request uses.
        if (!date.toString().isEmpty()) {
            dateString = formatShortDate(date);
        }
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            final PositionInfoRequest positionInfoRequest = new PositionInfoRequest();
            positionInfoRequest.setAccountId(preferences.getAccountId());
            if(date.toString().isEmpty()){
                positionInfoRequest.setDate("01/01/2153");
            }else {
                positionInfoRequest.setDate(dateString);
            }


            // Loading more results asks for the next page
            if (append) {
                // page is raised before the call and lowered again if the call fails, so the next
                // append asks for the same page.
                page++;
            }
            positionInfoRequest.setDate(dateString);
            // The page travels as a string. After a fresh load page is 1, so the first two bottom
            // pulls send "2" and then "3"; a failed pull lowers page again so the same number is
            // retried.
            positionInfoRequest.setPage(page+"");

            apiClient.fetchPositionInfo(positionInfoRequest, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(o);
                        try {
                            positionInfo = gson.fromJson(jsonString, PositionInfoResponse.class);
                            if (positionInfo != null) {
                                if (positionInfo.getSessionToken() != null && !positionInfo.getSessionToken().isEmpty()) {
                                    preferences.setAuthToken(positionInfo.getSessionToken());
                                }


                                if (positionInfo.isSuccess()) {
                                    if (positionInfo.getSecurities() != null) {
                                        // A non-append load starts a new list object. The previous
                                        // adapter keeps the old list until it is replaced below.
                                        if (!append) {
                                            positionSecurities = new ArrayList<>();
                                            positionSecurities.clear();
                                        }

                                        positionSecurities.addAll(Arrays.asList(positionInfo.getSecurities()));


                                        // The adapter is rebuilt over the whole accumulated list,
                                        // not just the page that just arrived.
                                        adapter = new PositionsAdapter(positionSecurities, preferences);
                                        adapter.setItemClickListener(new ItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("key_security", positionSecurities.get(position).getSymbol());
                                                bundle.putString("key_portfolio_value", portfolioValueView.getText().toString());
                                                bundle.putString("key_based_date", basedOnDateView.getText().toString());
                                                bundle.putString("date_selected",formatShortDate(selectedDate));
                                                bundle.putString("as_on_date", dateLabel.getText().toString());
                                                SecuritiesDetailFragment securitiesDetailFragment = SecuritiesDetailFragment.newInstance(bundle);
                                                getBaseActivity().openTab(getString(R.string.positions), securitiesDetailFragment);
                                            }
                                        });

                                        recyclerView.setAdapter(adapter);
                                        // Resizes the list to fit every item, using the new
                                        // adapter's item count.
                                        adjustListHeight();
                                    } else if (positionSecurities != null && !append) {
                                        positionSecurities.clear();
                                        adapter.notifyDataSetChanged();
                                        showNoDataAlert();
                                    }
                                    // The summary views are first reset to formatted zero, where
                                    // formatCurrency("0") gives "0.00", so that a response without
                                    // a summary does not leave the previous date's cash on screen.
                                    availableCashView.setText(formatCurrency("0"));
                                    earmarkedView.setText(formatCurrency("0"));
                                    availableCashView.setText(formatCurrency("0"));
                                    currentAvailableCashView.setText("0");

                                    // Available cash and earmarked go through formatCurrency.
                                    // Current available cash is shown as the server sent it.
                                    PositionSummary positionSummary = positionInfo.getSummary();
                                    if (positionSummary != null) {
                                        availableCashView.setText(formatCurrency(positionSummary.getAvailableCash()));
                                        earmarkedView.setText(formatCurrency(positionInfo.getSummary().getEarmarked()));
                                        availableCashView.setText(formatCurrency(positionInfo.getSummary().getAvailableCash()));
                                        currentAvailableCashView.setText(positionInfo.getSummary().getCurrentAvailableCash());
                                    }

                                    // Portfolio value and price date overwrite the header only
                                    // when present; otherwise the earlier text stays. The price
                                    // date is read as day/month/two-digit year and shown in long
                                    // form, and text that cannot be parsed leaves just the label
                                    // and a space.
                                    if (positionInfo.getPortfolioValue() != null) {
                                        portfolioValueView.setText(formatCurrency(positionInfo.getPortfolioValue()));
                                    }
                                    if (positionInfo.getPriceDate() != null) {
                                        basedOnDateView.setText(getString(R.string.based_on_security_price) + " " + formatBasedOnDate(positionInfo.getPriceDate()));
                                    }


                                } else {
                                    // When success is false, the message is compared, ignoring
                                    // case, with the no-data text to choose between the no-data
                                    // alert and the no-services dialog.
                                    if (positionInfo.getMessage().equalsIgnoreCase("No data found")) {
                                        showNoDataAlert();
                                    } else {
                                        try {
                                            UiUtils.showNoServicesDialog(getBaseActivity());
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                // Set after any non-null response, whether it reported success or
                                // not. onViewCreated uses it to redraw from memory instead of
                                // fetching again.
                                dataLoaded = true;

                            }
                        } catch (Exception e) {
                            hideProgress();
                        }
                    }
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    if (append) {
                        page--;
                    }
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
    }

    /**
     * Every positions load starts here. It fetches the server's UTC time, signs requestName with
     * it through the main activity, and stores the hash as the encrypted session key in
     * preferences. It then dispatches on the name, compared ignoring case: "getPositionInfo" goes
     * to fetchPositionInfo and "getFilteredPosSecurities" goes to fetchFilteredSecurities. Any
     * other name is signed but sends nothing. securitySymbol is used only by the filtered request.
     */
    public void requestPositions(final Date date, final boolean append, final String requestName, final String securitySymbol) {
        try {
            if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
                // Progress shown here is hidden by the callbacks of the dispatched request, or by
                // this method's failure paths.
                showProgress();

                apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                    @Override
                    public void success(TimeResponse timeResponse, Response response) {
                        if (timeResponse != null) {
                            try {
                                // The time response is serialised with long values written as
                                // strings and then parsed back. Its time is then turned into a
                                // string for signing.
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                                Gson gson = gsonBuilder.create();
                                String json = gson.toJson(timeResponse);
                                TimeResponse serverTimeResponse = gson.fromJson(json, TimeResponse.class);
                                if (serverTimeResponse != null) {
                                    String hash = getMainActivity().signRequest(requestName, "" + serverTimeResponse.getTime());
                                    preferences.setEncryptedSessionKey(hash);
                                    if (requestName.equalsIgnoreCase("getPositionInfo")) {
                                        fetchPositionInfo(date, append);
                                    } else if (requestName.equalsIgnoreCase("getFilteredPosSecurities")){
                                        fetchFilteredSecurities(date, securitySymbol);
                                    }
                                }
                            } catch (Exception e) {
                                hideProgress();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure to get the server time hides progress and shows the
                        // no-services dialog, so no positions request is sent.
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
        } catch (Exception ex) {
            // Do nothing
        }
    }

    @Override
    public String formatCurrency(String amount) {
        try {
            // The US currency format is used whatever the device locale, and its "$" is removed:
            // 1234.5 gives "$1,234.50" and then "1,234.50", -500 gives "-500.00". Text that does
            // not parse as a number comes back unchanged, and null comes back as null.
            amount = NumberFormat.getCurrencyInstance(Locale.US).format(Double.valueOf(amount)).replace("$", "");
        } catch (Exception e) {
            // Do nothing
        }
        return amount;
    }

    /**
     * Day/month/four-digit year in the device's default locale. This is the date form sent to the
     * server and passed on as "date_selected". A null date or any other failure gives an empty
     * string.
     */
    public String formatShortDate(Date date) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            return dateFormat.format(date);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Same long pattern as formatLongDate, but a failure returns an empty string without showing a
     * toast. It builds the "As on" label text.
     */
    public String formatDisplayDate(Date date) {
        try {
            dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
            return dateFormat.format(date);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Formats an amount string with grouping and two decimals in the US format, whatever the device
     * locale, putting a minus sign in front for negatives: "-1234.5" loses its sign, is formatted
     * to "1,234.50", and becomes "-1,234.50".
     */
    public String formatSignedAmount(String amount) {
        Boolean negativeAmount = false;
        try {
            java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance(Locale.US);
            String formattedAmount = "";
            // Amounts with a decimal point are parsed as Double. Others are parsed as Integer, so
            // "1234" gives "1,234.00". An integer beyond Integer range, such as "3000000000",
            // throws and falls to the catch, which returns the digits unchanged, with the minus
            // put back if one was removed.
            if (amount.contains(".")) {
                if (amount.contains("-")) {
                    negativeAmount = true;
                    // Every minus sign is removed, not only a leading one.
                    amount = amount.replace("-", "");

                }
                // The sign has already been removed, so the US currency text starts with "$", and
                // substring(1) drops it.
                formattedAmount = nf.format(Double.valueOf(amount)).substring(1);

                if (negativeAmount) {
                    formattedAmount = "-" + formattedAmount;
                }
                return formattedAmount;
            } else {
                if (amount.contains("-")) {
                    negativeAmount = true;
                    amount = amount.replace("-", "");

                }
                Integer number = Integer.valueOf(amount);
                formattedAmount = nf.format(number).substring(1);
                if (negativeAmount && !formattedAmount.contains("-")) {
                    formattedAmount = "-" + formattedAmount;
                }
            }

            return formattedAmount;
        } catch (Exception e) {
            // Empty input shows as "0.00", and null comes back as null. A minus sign stripped
            // before failing is put back here.
            if (amount != null && amount.isEmpty()) {
                amount = "0.00";
            }else if (amount!=null && !amount.isEmpty() && negativeAmount && !amount.contains("-")) {
                amount = "-"+amount;
            }

            return amount;
        }


    }

    /**
     * Reads day/month/two-digit year and returns the long English form. With the "yy" pattern, a
     * two-digit year is placed within the century around the current date. Null or unparsable text
     * gives an empty string.
     */
    public String formatBasedOnDate(String date) {
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("dd/MM/yy");
            Date parsedDate = sourceFormat.parse(date);
            dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
            return dateFormat.format(parsedDate);
        } catch (Exception e) {
            return "";
        }


    }

    /**
     * Parses day/month/four-digit year and then passes the result through the long pattern and
     * back, which gives midnight of that day in the default time zone. Text that cannot be parsed
     * gives the current device time instead. Parsing is lenient, so an out-of-range day rolls over
     * into the next month.
     */
    public Date parseDate(String date) {
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date parsedDate = sourceFormat.parse(date);
            dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
            String dateText = dateFormat.format(parsedDate);
            return dateFormat.parse(dateText);
        } catch (Exception e) {
            return new Date();
        }
    }

    @Override
    protected void initViews() {
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
        calendarButton.setOnClickListener(this);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while a filter is active clears it, resets paging and reloads the full
                // list for the selected date. Otherwise the tap opens the symbol filter screen in
                // the positions tab.
                if (filterActive) {
                    filterActive = false;
                    selectedBalance = null;
                    updateFilterIcon();
                    page = 1;
                    requestPositions(selectedDate,false, "getPositionInfo", "");
                }else {
                    SymbolFilterFragment filterFragment  = new SymbolFilterFragment();
                    getBaseActivity().openTab(getString(R.string.positions), filterFragment);
                }
                updateFilterIcon();


            }
        });
        // Opens the cash detail screen with the header texts and the selected date.
        cashListValues.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CashDetailFragment cashDetailFragment = new CashDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key_portfolio_value", portfolioValueView.getText().toString());
                bundle.putString("key_based_date", basedOnDateView.getText().toString());
                bundle.putString("as_on_date", dateLabel.getText().toString());
                bundle.putString("date_selected",formatShortDate(selectedDate));
                cashDetailFragment = CashDetailFragment.newInstance(bundle);
                // The screen opens only when available cash or earmarked shows a value; if both
                // views show "" or "-", the tap does nothing.
                if (!(availableCashView.getText().equals("") || availableCashView.getText().equals("-")) || !(earmarkedView.getText().equals("") || earmarkedView.getText().equals("-"))) {
                    getBaseActivity().openTab(getString(R.string.positions), cashDetailFragment);
                }
            }

        });
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Gets the server's system date and uses it for the selected date, the picker limit, lastDate
     * and the label, then starts a full load for that date. Without a network it returns silently.
     */
    public void fetchPositionDate() {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            apiClient.getSystemDate(new Callback<PositionDateResponse>() {
                @Override
                public void success(PositionDateResponse positionDateResponse, Response response) {
                    if (positionDateResponse != null) {
                        String dateText = positionDateResponse.getDate();
                        selectedDate = parseDate(dateText);
                        // Parsed a second time so that currentDate is a Date object separate from
                        // selectedDate.
                        currentDate = parseDate(dateText);
                        lastDate = selectedDate;
                        asOnText = "As on " + formatDisplayDate(selectedDate);
                        dateLabel.setText(asOnText);
                        requestPositions(selectedDate, false, "getPositionInfo", "");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        UiUtils.showNoServicesDialog(getBaseActivity());
                    } catch (Exception e) {
                    }
                }
            });
        }


    }

    @Override
    public void onClick(View view) {
        // Opens a date dialog with a picker and an OK button from the testing layout.
        if (view.getId() == R.id.ib_calendar_position) {
            final Dialog d = new Dialog(getBaseActivity());
            d.setContentView(R.layout.testing);
            final DatePicker datePicker = (DatePicker) d.findViewById(R.id.datePicker);
            // setCalendarViewShown exists only from Honeycomb on, so older devices skip the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                datePicker.setCalendarViewShown(false);
            }
            // Latest selectable date is 20 years after the selected date; the picker opens on the selected date
            Calendar pickerCalendar = Calendar.getInstance();
            pickerCalendar.setTimeInMillis(selectedDate.getTime());
            pickerCalendar.add(Calendar.YEAR, +20);
            datePicker.setMaxDate(pickerCalendar.getTimeInMillis());
            pickerCalendar.add(Calendar.YEAR, -20);

            datePicker.init(pickerCalendar.get(Calendar.YEAR), pickerCalendar.get(Calendar.MONTH), pickerCalendar.get(Calendar.DATE), null);
            Button ok = (Button) d.findViewById(R.id.dialogButtonOK);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int day = datePicker.getDayOfMonth();
                    // DatePicker months start at zero, the same as Calendar.set expects below.
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    Calendar selectedCalendarDate = Calendar.getInstance();
                    SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd");
                    Log.e("time", sdf.format(currentDate));
                    // Calendar.set keeps the current time of day. Both dates are then formatted as
                    // year-month-day and parsed back, so they are compared by calendar day alone
                    // and a later clock time on the same day is still accepted.
                    selectedCalendarDate.set(year, month, day);
                    Log.e("time", sdf.format(selectedCalendarDate.getTime()));


                    SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");

                    Date cDate = new Date();
                    Date sDate = new Date();
                    try {
                        cDate = destFormat.parse(sdf.format(currentDate));
                        sDate = destFormat.parse(sdf.format(selectedCalendarDate.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Log.e("time",cDate.toString());
                    Log.e("time",sDate.toString());

                    // A date after the current position date is rejected
                    if (cDate.compareTo(sDate) < 0) {
                        d.dismiss();
                        showDateError();
                    } else {

                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);


                        asOnText = "As on " + dateFormat.format(selectedCalendarDate.getTime());
                        dateLabel.setText(asOnText);
                        // The picked day becomes the new selectedDate, with the current time of
                        // day. Paging restarts at page one for the reload.
                        selectedDate = selectedCalendarDate.getTime();
                        page=1;
                        requestPositions(selectedDate,false,"getPositionInfo","");
                        d.dismiss();
                    }

                }
            });
            d.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_position_main, container, false);
        return rootView;
    }





    @Override
    public void onPause() {
        super.onPause();
        // Cancels the last alert so it is not left open while the fragment is paused.
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (rootView != null) {
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                setRefreshing(true);

                page = 1;
                // Before the server's date has arrived (its request failed, or there was no
                // network), the shown date is kept and the server's date is asked for below.
                if (lastDate != null) {
                    selectedDate = lastDate;
                }
                selectedBalance = null;
                filterActive = false;
                updateFilterIcon();
                // The spinner is stopped right after it was started, so the progress shown by
                // requestPositions is what shows the load.
                setRefreshing(false);

                asOnText = "As on " + formatDisplayDate(selectedDate);
                dateLabel.setText(asOnText);


                if (lastDate == null) {
                    fetchPositionDate();
                } else {
                    requestPositions(selectedDate,false, "getPositionInfo","");
                }
                return;
            } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                // More results are asked for only while at least one item is shown and no symbol
                // filter is applied (the filtered list is complete). The spinner is stopped at the
                // end of this method, before the response arrives.
                if (!filterActive && positionSecurities!=null && positionSecurities.size()!=0){
                    setRefreshing(true);
                    requestPositions(selectedDate, true, "getPositionInfo","");
                }
            } else {
                return;
            }
        }
        setRefreshing(false);

    }

    @Override
    public void onResume() {
        // Shows the navigator and sets the toolbar sub-heading on every resume. The layout manager
        // is set each time, replacing the previous one.
        super.onResume();
        getNavigator().show();
        getToolbarController().setSubHeading(getString(R.string.position));
        getToolbarController().showSubHeading();
        getToolbarController().hideCancelAndClear();
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));
        // A symbol chosen while this fragment was paused shows up here as a non-null
        // selectedBalance. It turns the filter on and loads the filtered list.
        if (selectedBalance != null) {
            filterActive = true;
            loadFilteredPositions(selectedBalance);
        }
        updateFilterIcon();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Accounts limited to securities hide the cash rows and headers and relabel the two
        // quantity columns.
        super.onViewCreated(view, savedInstanceState);

        if (preferences.isSecuritiesOnly()) {
            cashList.setVisibility(View.GONE);
            cashHeader.setVisibility(View.GONE);
            cashListValues.setVisibility(View.GONE);
            securitiesHeader.setVisibility(View.GONE);
            availableLabel.setText(getString(R.string.positions_owned));
            earmarkedLabel.setText(getString(R.string.available));

        } else {
            cashList.setVisibility(View.VISIBLE);
            cashHeader.setVisibility(View.VISIBLE);
            cashHeader.setVisibility(View.VISIBLE);
            securitiesHeader.setVisibility(View.VISIBLE);
            availableLabel.setText(getString(R.string.available));
            earmarkedLabel.setText(getString(R.string.earmarked));
        }
        Drawable mDivider = ContextCompat.getDrawable(getBaseActivity(), R.drawable.divider_bg);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mDivider, false, false, 1);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // With a filter set, only the summary and header are redrawn from the saved positionInfo;
        // onResume loads the list itself.
        if (selectedBalance != null) {
            if (positionInfo != null) {

                PositionSummary positionSummary = positionInfo.getSummary();
                if (positionSummary != null) {
                    availableCashView.setText(positionSummary.getAvailableCash());
                    earmarkedView.setText(formatCurrency(positionInfo.getSummary().getEarmarked()));
                    availableCashView.setText(formatCurrency(positionInfo.getSummary().getAvailableCash()));
                    currentAvailableCashView.setText(positionInfo.getSummary().getCurrentAvailableCash());
                }

                if (positionInfo.getPortfolioValue() != null) {
                    portfolioValueView.setText(positionInfo.getPortfolioValue());
                }
                if (positionInfo.getPriceDate() != null) {
                    basedOnDateView.setText(getString(R.string.based_on_security_price) + " " + formatBasedOnDate(positionInfo.getPriceDate()));
                }
            }
        } else if (dataLoaded) {
            if (positionSecurities != null) {
                adapter = new PositionsAdapter(positionSecurities, preferences);
                adapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_security", positionSecurities.get(position).getSymbol());
                        bundle.putString("key_portfolio_value", portfolioValueView.getText().toString());
                        bundle.putString("key_based_date", basedOnDateView.getText().toString());
                        bundle.putString("as_on_date", dateLabel.getText().toString());
                        bundle.putString("date_selected",formatShortDate(selectedDate));
                        SecuritiesDetailFragment securitiesDetailFragment = SecuritiesDetailFragment.newInstance(bundle);
                        getBaseActivity().openTab(getString(R.string.positions), securitiesDetailFragment);
                    }
                });
                recyclerView.setAdapter(adapter);
                adjustListHeight();
            }
            if (!asOnText.isEmpty()) {
                dateLabel.setText(asOnText);
            }
            // positionInfo is read here without a null check. dataLoaded is set only after a
            // non-null positionInfo has been received.
            PositionSummary positionSummary = positionInfo.getSummary();
            if (positionSummary != null) {
                availableCashView.setText(positionSummary.getAvailableCash());
                earmarkedView.setText(formatCurrency(positionInfo.getSummary().getEarmarked()));
                availableCashView.setText(formatSignedAmount(positionInfo.getSummary().getAvailableCash()));
                currentAvailableCashView.setText(positionInfo.getSummary().getCurrentAvailableCash());
            }

            if (positionInfo.getPortfolioValue() != null) {
                portfolioValueView.setText(positionInfo.getPortfolioValue());
            }
            if (positionInfo.getPriceDate() != null) {
                basedOnDateView.setText(getString(R.string.based_on_security_price) + " " + formatBasedOnDate(positionInfo.getPriceDate()));
            }

        } else {
            // On a first show nothing is loaded yet, so the server date is fetched, and that leads
            // on to a full load.
            fetchPositionDate();
        }
        // Before the server date arrives asOnText is still empty, so the label stays blank until
        // fetchPositionDate succeeds.
        dateLabel.setText(asOnText);
        hideProgress();
    }

    /**
     * Puts the remove icon on the right of the filter text while a filter is active, and the
     * filter icon otherwise. It needs the fragment to be attached so that getContext returns its
     * context.
     */
    public void updateFilterIcon() {
        Drawable myDrawable;
        if (filterActive) {
            myDrawable=getContext().getResources().getDrawable(R.drawable.remove);
        }else {
            myDrawable=getContext().getResources().getDrawable(R.drawable.filtericn);
        }
        filterButton.setCompoundDrawablesWithIntrinsicBounds(null, null,myDrawable, null);
    }

    /**
     * Height is the item count times the x40 dimension plus one pixel per item. For example, a
     * 40-pixel row with 10 items gives 410. The adapter must already be set.
     */
    public void adjustListHeight() {
        getResources().getString(R.string.is_tablet);
        int itemHeight = (int) (getResources().getDimension(R.dimen.x40));
        int height = itemHeight*adapter.getItemCount()+adapter.getItemCount();
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = height;
    }

    /**
     * Kept in alertDialog so that onPause can cancel it. OK only cancels the dialog.
     */
    public void showDateError() {
        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.alert))
                .setContentText(getString(R.string.date_error))
                .setConfirmText(getString(R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Shown when a load returns no securities. It is kept in alertDialog like the date error, and
     * OK only cancels it.
     */
    public void showNoDataAlert() {
        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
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
                });
        alertDialog.show();
    }

}
