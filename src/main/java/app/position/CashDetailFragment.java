/*
 * Shows the cash position of one account on one date. The portfolio total, based-on date and as-on
 * label come from the arguments bundle, and the six cash figures come from the server.
 * onViewCreated and the date dialog both call fetchPositionDetails. It gets the server time,
 * stores a request value, then calls loadCashDetail, which resets the figures to "-", sends the
 * request and fills the labels from the reply. The arguments bundle is shared state: choosing a
 * date writes "as_on_date" and "date_selected" back into it. Each load pairs showProgress with
 * hideProgress.
 */
package app.position;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import app.account.model.PositionDetail;
import app.account.model.Row;
import app.account.model.SectionHeader;
import app.account.model.request.CashDetailRequest;
import app.account.model.response.CashDetail;
import app.account.model.response.CashDetailResponse;
import app.position.detail.PositionDetailAdapter;
import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Shows the cash position for the stored account. The totals come from the arguments bundle and
 * the cash figures come from the API for the selected date.
 */
public class CashDetailFragment extends BaseFragment {

    PositionDetailAdapter adapter;

    /**
     * Assigned in initViews and again on every formatLongDate call, each time with the same
     * pattern and Locale.US.
     */
    SimpleDateFormat dateFormat;

    /**
     * Replaced by a new empty list in onCreate each time the fragment is created.
     */
    List<Row> items;

    /**
     * Holds the layout inflated in onCreateView.
     */
    View rootView;

    /**
     * The first three labels show bundle values. The six cash labels below are reset to "-" and
     * then filled by loadCashDetail.
     */
    @InjectView(R.id.tv_total_portfolio_value_position)
    TextView totalValueText;

    @InjectView(R.id.tv_based_on_date)
    TextView basedOnDateText;

    @InjectView(R.id.tv_available_cash_detail)
    TextView availableCashText;

    @InjectView(R.id.tv_current_available_cash_detail)
    TextView currentAvailableCashText;

    /**
     * Shows the "As on ..." label. After a date is picked, its text is also stored in the
     * arguments as "as_on_date".
     */
    @InjectView(R.id.tv_date_position)
    TextView datePositionText;

    @InjectView(R.id.tv_pending_in_cash_detail)
    TextView pendingInText;

    @InjectView(R.id.tv_pending_out_cash_detail)
    TextView pendingOutText;

    @InjectView(R.id.tv_earmarked_cash_detail)
    TextView earmarkedCashText;

    /**
     * Registered in initViews with this fragment as its listener, so taps reach onClick.
     */
    @InjectView(R.id.ib_calendar_position)
    ImageButton calendarButton;

    @InjectView(R.id.rv_transactions)
    RecyclerView transactionsView;

    @InjectView(R.id.tv_available_earmarking_cash_detail)
    TextView availableEarmarkingText;

    /**
     * The system re-creates fragments through a public no-argument constructor, so the data
     * travels in the arguments bundle instead of constructor parameters.
     */
    public CashDetailFragment() {
    }

    /**
     * The bundle must be non-null and hold "key_portfolio_value", "key_based_date", "as_on_date"
     * and "date_selected". onViewCreated reads these keys straight from getArguments().
     */
    public static CashDetailFragment newInstance(Bundle args) {

        CashDetailFragment fragment = new CashDetailFragment();

        // The fragment keeps and later writes into this same bundle, so the caller's bundle object
        // also receives "as_on_date" and "date_selected" updates.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds 24 rows: a header followed by eleven position rows, then a second header followed by
     * eleven more. A "-" string stands for a value with nothing to show.
     */
    private ArrayList<Row> buildSampleItems() {
        ArrayList<Row> items = new ArrayList<>();


        SectionHeader header1 = new SectionHeader();
        header1.setTitle("01910-ABC");
        items.add(header1);

        PositionDetail pos1 = new PositionDetail();
        pos1.setAffirmed("1000");
        pos1.setEarmarked("5000");
        pos1.setReleased("-");
        pos1.setRemaining("2000");
        items.add(pos1);

        // Ten copies of the first row follow it, giving eleven rows under the first header.
        for (int i = 0; i < 10; i++) {
            PositionDetail pos2 = new PositionDetail();
            pos2.setAffirmed("1000");
            pos2.setEarmarked("5000");
            pos2.setReleased("-");
            pos2.setRemaining("2000");
            items.add(pos2);
        }

        SectionHeader header2 = new SectionHeader();
        header2.setTitle("02500-ABC");
        items.add(header2);

        PositionDetail pos3 = new PositionDetail();
        pos3.setAffirmed("100");
        pos3.setEarmarked("5050");
        pos3.setReleased("10");
        pos3.setRemaining("2050");
        items.add(pos3);

        // These ten rows differ from the one above only in having "-" as the earmarked value.
        for (int i = 0; i < 10; i++) {
            PositionDetail pos4 = new PositionDetail();
            pos4.setAffirmed("100");
            pos4.setEarmarked("-");
            pos4.setReleased("10");
            pos4.setRemaining("2050");
            items.add(pos4);
        }

        return items;
    }

    /**
     * Locale.US keeps the weekday and month names in English on any device. The shared dateFormat
     * field is reassigned on each call. On any failure a toast shows the message and an empty
     * string is returned.
     */
    public String formatLongDate(Date date) {

        String valueRet = "";

        try {
            // The pattern gives the full weekday name, the day without a leading zero, a
            // three-letter month and a four-digit year, joined by a comma and hyphens.
            dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
            valueRet = dateFormat.format(date);
        } catch (Exception ex) {
            UiUtils.showShortToast(getBaseActivity(), ex.getMessage());
        }

        return valueRet;
    }

    /**
     * Loading takes two steps. First the server time is fetched. It is then combined with
     * functionName into a request value, and that value is saved before loadCashDetail runs, so
     * the data request always follows a freshly saved value. When offline, only the internet error
     * dialog appears and no request is sent.
     */
    public void fetchPositionDetails(final String date, final String functionName) {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            // The time request is asynchronous, so this method returns before any load starts.
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse timeResponse, Response response) {
                    // A null reply ends the chain silently. No progress indicator is showing yet,
                    // because showProgress only runs inside loadCashDetail.
                    if (timeResponse != null) {
                        try {
                            // round-trip through Gson with longs serialized as strings
                            GsonBuilder b = new GsonBuilder();
                            b.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson g = b.create();
                            String s = g.toJson(timeResponse);
                            // The reparsed object replaces timeResponse, which is why it is
                            // checked for null again below.
                            timeResponse = g.fromJson(s, TimeResponse.class);

                            if (timeResponse != null) {

                                // Appending "" turns the time into its decimal string before it is
                                // passed to signRequest.
                                String requestValue = getMainActivity().signRequest(functionName, timeResponse.getTime() + "");
                                preferences.setEncryptedSessionKey(requestValue);

                                loadCashDetail(date);
                            }
                        } catch (Exception ex) {
                            // A failure here ends the chain without calling loadCashDetail, so
                            // the screen keeps whatever it showed before.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed time request only hides progress. Unlike a failed cash request, no
                    // dialog is shown.
                    hideProgress();
                }
            });
        } else {
            // Offline, the screen keeps its current labels and no progress is shown.
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    /**
     * Formats an amount string as currency without its symbol. The minus sign is removed, the
     * number is formatted in the US currency format whatever the device locale, its "$" is dropped
     * and the sign is put back: "-1234.5" gives "-1,234.50" and "1234" gives "1,234.00". Strings
     * without a dot go through Integer.valueOf, so whole numbers outside int range land in the
     * catch.
     */
    @Override
    public String formatCurrency(String value) {

        String valueRet = "";

        try {
            // The US currency format puts "$" first, groups by commas and keeps two decimals. Only
            // unsigned numbers are passed to it, so its form for negative amounts never appears.
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);

            Boolean isNegative = false;

            // A dot selects the Double path. Any other string goes through Integer.
            if (value.contains(".")) {
                if (value.contains("-")) {
                    isNegative = true;
                    // replace removes every "-", not just a leading one, and the value is still
                    // treated as negative.
                    value = value.replace("-","");
                }

                // substring(1) removes exactly one leading character, the "$" of the unsigned
                // amount in the US format.
                valueRet = defaultFormat.format(Double.valueOf(value)).substring(1);

                if (isNegative) {
                    valueRet = "-"+valueRet;
                }
            } else {
                if (value.contains("-")) {
                    isNegative = true;
                    value = value.replace("-","");
                }

                // Trace of "-7": the sign is removed to give "7", which formats as "$7.00", trims
                // to "7.00" and becomes "-7.00" below.
                valueRet = defaultFormat.format(Integer.valueOf(value)).substring(1);

                // Every minus was removed before formatting, so valueRet holds none and this test
                // depends on isNegative alone.
                if (isNegative && !valueRet.contains("-")) {
                    valueRet = "-"+valueRet;
                }

            }

        } catch (Exception ex) {
            // Unparseable input is returned as it stands at this point, with any minus sign
            // already removed. An empty string becomes "0.00", and null input is returned as null.
            valueRet = value;

            if (value != null && value.isEmpty()) {
                valueRet = "0.00";
            }
        }

        return valueRet;

    }

    /**
     * Formats as dd/MM/yyyy with the device's default locale, unlike the other date formats here
     * that fix Locale.US. The result is the date string loadCashDetail sends. Any exception is
     * swallowed and gives an empty string, which loadCashDetail turns into its default date.
     */
    public String formatShortDate(Date date) {

        String valueRet = "";

        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            valueRet = format.format(date);
        } catch (Exception ex) {

        }

        return valueRet;
    }

    /**
     * Loads the cash figures for baseDate. When baseDate is empty, the far-future default is used
     * instead. baseDate must not be null, because isEmpty is called on it first.
     */
    public void loadCashDetail(String baseDate) {

        if (baseDate.isEmpty()) {
            baseDate = "";
        }

        // showProgress runs before the request. hideProgress runs on every exit of the callbacks
        // and on a synchronous exception, so each load pairs the two calls.
        showProgress();

        // Everything from building the request to starting the call is inside this try, so a
        // synchronous exception still reaches hideProgress.
        try {
            CashDetailRequest r = new CashDetailRequest();

            // The account comes from preferences, not from the arguments bundle.
            r.setAccountId(preferences.getAccountId());

            // far-future date when none was selected
            String requestedDate = "01/01/2153";

            if (!baseDate.isEmpty()) {
                requestedDate = baseDate;
            }

            r.setDate(requestedDate);

            // Every figure is reset to "-" first. This keeps values from an earlier date off the
            // screen if the request fails or returns no data.
            availableCashText.setText("-");
            currentAvailableCashText.setText("-");
            availableEarmarkingText.setText("-");
            earmarkedCashText.setText("-");
            pendingInText.setText("-");
            pendingOutText.setText("-");

            // The request runs asynchronously. Labels change only in these callbacks, after the
            // "-" reset above is already visible.
            apiClient.fetchCashDetail(r, new Callback<CashDetailResponse>() {
                @Override
                public void success(CashDetailResponse cashDetailResponse, Response response) {
                    // A null reply skips every label update and only reaches hideProgress at the
                    // end.
                    if (cashDetailResponse != null) {
                        new Gson();

                        if (cashDetailResponse != null) {

                            Log.d("CashDetail", cashDetailResponse.toString());

                            // A non-empty session token in the response replaces the stored one.
                            // An empty or missing token leaves the stored one in place.
                            if (cashDetailResponse.getSessionToken() != null && !cashDetailResponse.getSessionToken().isEmpty()) {
                                preferences.setAuthToken(cashDetailResponse.getSessionToken());
                            }

                            if (cashDetailResponse.isSuccess()) {
                                // getData is read without a null check, so a successful reply is
                                // expected to carry data.
                                CashDetail cashDetail = cashDetailResponse.getData();

                                availableCashText.setText(formatCurrency(cashDetail.getAvailableCash()));
                                // Unlike the other figures, this one is shown exactly as received,
                                // with no currency formatting.
                                currentAvailableCashText.setText(cashDetail.getCurrentAvailableCash());

                                // The two earmarking fields go through formatSignedAmount. The
                                // available and pending figures use formatCurrency.
                                availableEarmarkingText.setText(formatSignedAmount(cashDetail.getAvailableEarmarking()));

                                // An empty earmarked value keeps the "-" placeholder instead of
                                // the "0.00" that formatSignedAmount would give.
                                if (!cashDetail.getEarmarked().equals("")) {
                                    earmarkedCashText.setText(formatSignedAmount(cashDetail.getEarmarked()));
                                }

                                pendingInText.setText(formatCurrency(cashDetail.getPendingIn()));
                                pendingOutText.setText(formatCurrency(cashDetail.getPendingOut()));
                            } else {
                                // The "No data found" message, compared ignoring case, gets its
                                // own alert. Every other unsuccessful response shows the generic
                                // no-services dialog.
                                if (cashDetailResponse.getErrorMessage().equalsIgnoreCase("No data found")) {
                                    showNoDataAlert();
                                } else {
                                    // Any exception from showing the dialog is dropped, so
                                    // hideProgress below still runs.
                                    try {
                                        UiUtils.showNoServicesDialog(getBaseActivity());
                                    } catch (Exception ex) {

                                    }
                                }
                            }

                        }

                    }

                    // Runs on every path through success, including a null reply and an
                    // unsuccessful one.
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Progress is hidden before any dialog or session-expired screen appears.
                    hideProgress();

                    // HTTP 406 is handled as an expired session. Every other failure, including
                    // one with no response at all, shows the no-services dialog.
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
        } catch (Exception ex) {
            // Covers exceptions raised before the asynchronous call starts, such as while setting
            // the labels.
            hideProgress();
        }
    }

    /**
     * Uses the same conversion as formatCurrency and is applied to the earmarking fields. A
     * leading minus survives, so "-500" gives "-500.00". An empty string gives "0.00".
     */
    public String formatSignedAmount(String value) {

        String valueRet = "";

        // isNegative is declared outside the try here, but it is read only inside it, so the
        // result is the same as formatCurrency's.
        Boolean isNegative = false;

        try {

            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);

            if (value.contains(".")) {
                if (value.contains("-")) {
                    isNegative = true;
                    value = value.replace("-","");
                }

                // Trace of "-0.5": it becomes "0.5", formats as "$0.50", trims to "0.50" and gets
                // its sign back as "-0.50".
                valueRet = defaultFormat.format(Double.valueOf(value)).substring(1);

                if (isNegative) {
                    valueRet = "-"+valueRet;
                }
            } else {
                if (value.contains("-")) {
                    isNegative = true;
                    value = value.replace("-","");
                }

                // Trace of "2500": it formats as "$2,500.00" and trims to "2,500.00".
                valueRet = defaultFormat.format(Integer.valueOf(value)).substring(1);

                if (isNegative && !valueRet.contains("-")) {
                    valueRet = "-"+valueRet;
                }
            }


        } catch (Exception ex) {
            // Unparseable text comes back with any minus removed: "-x" fails in Integer.valueOf
            // after becoming "x", so "x" is returned.
            valueRet = value;

            if (value != null && value.isEmpty()) {
                valueRet = "0.00";
            }
        }

        return valueRet;

    }

    @Override
    protected void initViews() {
        dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);

        calendarButton.setOnClickListener(this);

    }

    /**
     * Shows the no-data error alert with a single OK button that only closes it.
     */
    public void showNoDataAlert() {
        new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.alert))
                .setContentText(getString(R.string.no_data_found_error))
                .setConfirmText(getString(R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View view) {
        // Only the calendar button's id is handled. Clicks from any other view do nothing.
        switch (view.getId()) {

            // The date chosen in this dialog sets the "As on" label and loads that day's figures.
            case R.id.ib_calendar_position:
                // A new dialog is built on every click. The picker and the OK button are looked up
                // in the dialog, not in rootView.
                final Dialog dialog = new Dialog(getBaseActivity());
                dialog.setContentView(R.layout.testing);
                dialog.setTitle(getString(R.string.select_a_date));

                final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);

                // setCalendarViewShown exists only from API level 11, which is why the version
                // check is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    datePicker.setCalendarViewShown(false);   //disables the calendarView
                }

                // The latest selectable date is 200 years after today.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, 200);

                // Only a maximum is set, so dates before today can also be picked.
                datePicker.setMaxDate(c.getTimeInMillis());

                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // DatePicker months are zero-based like Calendar months, so they pass to
                        // calendar.set unchanged. The time of day stays at the current time.
                        int day = datePicker.getDayOfMonth();
                        int mnth = datePicker.getMonth();
                        int year = datePicker.getYear();

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, mnth, day);
                        // Same pattern as formatLongDate, so the label matches the long dates
                        // shown elsewhere on this screen.
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
                        datePositionText.setText("As on "+format.format(calendar.getTime()));
                        // The arguments bundle survives fragment re-creation, so storing the label
                        // and date here lets onViewCreated restore the picked date rather than the
                        // original one.
                        getArguments().putString("as_on_date", datePositionText.getText().toString());
                        getArguments().putString("date_selected", formatShortDate(calendar.getTime()));
                        // Passes the value just stored, which is the dd/MM/yyyy string from
                        // formatShortDate.
                        fetchPositionDetails(getArguments().getString("date_selected"), "getPositionCashDetails");

                        // Dismissal does not wait for the fetch, which finishes in its own
                        // callbacks.
                        dialog.dismiss();

                    }
                });

                dialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_cash_detail, container, false);

        // Runs at every inflation, before any load for this view has started.
        hideProgress();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Toolbar state is applied again on every resume: sub-heading shown with the position
        // title, back button shown, right button hidden and the navigator shown.
        getToolbarController().showSubHeading();
        getToolbarController().showBackButton();
        getToolbarController().hideRightButton();
        getNavigator().show();
        getToolbarController().setSubHeading(getString(R.string.position));

    }


    /**
     * Fills the labels from the arguments and starts the two-step load. An empty "date_selected"
     * leads to the far-future default date being requested.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = getArguments();

        // A missing key yields null, and setText with null leaves the label empty.
        totalValueText.setText(extras.getString("key_portfolio_value"));
        basedOnDateText.setText(extras.getString("key_based_date"));
        datePositionText.setText(extras.getString("as_on_date"));

        // The load runs each time the view is created, so returning to this fragment fetches the
        // figures again for the stored date.
        fetchPositionDetails(extras.getString("date_selected"), "getPositionCashDetails");

        Calendar.getInstance();
    }

}
