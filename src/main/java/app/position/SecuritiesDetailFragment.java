/*
 * Shows one security's position for the current account on a chosen date. onViewCreated starts
 * fetchSecurityDetails, which gets the server time, signs the function name with it, stores the
 * result as the encrypted session key and then calls loadSecurityDetails to request and fill the
 * detail views. The calendar button opens a date picker whose OK button writes "as_on_date" and
 * "date_selected" into the arguments bundle and repeats the fetch. That bundle is the state shared
 * between the picker, the first load and the success handler. The format helpers turn the returned
 * strings into display text.
 */
package app.position;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.model.PositionDetail;
import app.account.model.Row;
import app.account.model.SectionHeader;
import app.account.model.request.PositionSecurityRequest;
import app.account.model.response.PositionSecurityResponse;
import app.account.model.response.SecurityDetailData;
import app.position.detail.PositionDetailAdapter;
import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.math.BigInteger;
import java.text.DateFormat;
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

public class SecuritiesDetailFragment extends BaseFragment {

    /**
     * Not read or set by any method of this class.
     */
    PositionDetailAdapter adapter;

    /**
     * Root of the inflated layout, kept from onCreateView.
     */
    View rootView;

    List<Row> items;

    /**
     * RoboGuice fills each injected view from the inflated layout, so they are null until the view
     * has been created.
     */
    @InjectView(R.id.rv_transactions)
    RecyclerView transactionsView;

    /**
     * Weekday name, unpadded day, short month and four-digit year in US English; initViews and
     * formatLongDate both assign it.
     */
    SimpleDateFormat dateFormat;

    @InjectView(R.id.tv_total_portfolio_value_position)
    TextView totalValueText;

    @InjectView(R.id.tv_based_on_date)
    TextView basedOnDateText;

    @InjectView(R.id.tv_security_name)
    TextView securityNameText;

    @InjectView(R.id.tv_available_cash_detail)
    TextView availableCashText;

    @InjectView(R.id.tv_date_position)
    TextView datePositionText;

    @InjectView(R.id.tv_pending_in_cash_detail)
    TextView pendingInText;

    @InjectView(R.id.tv_pending_out_cash_detail)
    TextView pendingOutText;

    @InjectView(R.id.tv_earmarked_cash_detail)
    TextView earmarkedText;

    @InjectView(R.id.ib_calendar_position)
    ImageButton calendarButton;

    @InjectView(R.id.tv_saved_volume_cash_detail)
    TextView volumeText;

    @InjectView(R.id.tv_position_owned_cash_detail)
    TextView positionOwnedText;

    @InjectView(R.id.tv_available_earmarking_cash_detail)
    TextView availableEarmarkingText;

    /**
     * These three rows and the three separators below are shown or hidden together in
     * onViewCreated.
     */
    @InjectView(R.id.ll_available_earmarking_securities_detail)
    LinearLayout availableEarmarkingSecuritiesLayout;

    @InjectView(R.id.ll_earmarked_securities_detail)
    LinearLayout earmarkedSecuritiesLayout;

    @InjectView(R.id.ll_saved_volume_securities_detail)
    LinearLayout savedVolumeSecuritiesLayout;

    @InjectView(R.id.seperator_blocked_3)
    View separator3;
    @InjectView(R.id.seperator_blocked_2)
    View separator2;
    @InjectView(R.id.seperator_blocked_1)
    View separator1;

    @InjectView(R.id.tv_freeze_cash_detail)
    TextView freezeText;

    @InjectView(R.id.tv_pledged_cash_detail)
    TextView pledgedText;

    @InjectView(R.id.tv_blocked_cash_detail)
    TextView blockedText;

    public SecuritiesDetailFragment() {
    }

    /**
     * The bundle must be non-null, because later code reads "key_security", "date_selected" and
     * "as_on_date" from it and writes the last two into it directly.
     */
    public static SecuritiesDetailFragment newInstance(Bundle args) {

        SecuritiesDetailFragment fragment = new SecuritiesDetailFragment();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a fixed list of two section headers, each followed by two PositionDetail rows whose
     * values are strings, with "-" standing for an empty value.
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

        PositionDetail pos2 = new PositionDetail();
        pos2.setAffirmed("1000");
        pos2.setEarmarked("5000");
        pos2.setReleased("-");
        pos2.setRemaining("2000");
        items.add(pos2);

        SectionHeader header2 = new SectionHeader();
        header2.setTitle("02500-ABC");
        items.add(header2);

        PositionDetail pos3 = new PositionDetail();
        pos3.setAffirmed("100");
        pos3.setEarmarked("5050");
        pos3.setReleased("10");
        pos3.setRemaining("2050");
        items.add(pos3);

        PositionDetail pos4 = new PositionDetail();
        pos4.setAffirmed("100");
        pos4.setEarmarked("-");
        pos4.setReleased("10");
        pos4.setRemaining("2050");
        items.add(pos4);

        return items;
    }

    /**
     * Formats in the day/month/four-digit-year pattern, which loadSecurityDetails sends as the
     * request date; any exception yields an empty string.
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
     * Has two asynchronous steps: the server time call, then loadSecurityDetails from inside its
     * success callback. Offline, only the internet error dialog is shown and nothing is requested.
     */
    public void fetchSecurityDetails(final String date, final String functionName) {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse timeResponse, Response response) {
                    if (timeResponse != null) {
                        try {
                            // round-trip through Gson with longs serialized as strings
                            GsonBuilder b = new GsonBuilder();
                            b.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson g = b.create();
                            String s = g.toJson(timeResponse);
                            timeResponse = g.fromJson(s, TimeResponse.class);

                            if (timeResponse != null) {

                                // The time is turned into a string by concatenation and signed
                                // together with the function name; the result is stored before the
                                // load starts.
                                String requestValue = getMainActivity().signRequest(functionName, timeResponse.getTime() + "");
                                preferences.setEncryptedSessionKey(requestValue);

                                loadSecurityDetails(date);
                            }
                        } catch (Exception ex) {
                            // Any failure in signing or storing ends here, so loadSecurityDetails
                            // is not called for that attempt.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The time request failing only clears the progress indicator; no error dialog
                    // is shown.
                    hideProgress();
                }
            });
        } else {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    /**
     * Formats in the US currency format, whatever the device locale, and strips its "$". Strings
     * without a dot are parsed as long, so whole numbers up to long range work, and the ".00" or
     * ".0" suffix is trimmed so counts show without decimals: "1234567" gives "1,234,567", "-500"
     * gives "-500" and "12.5" gives "12.50". Any failure returns the input unchanged, including
     * null and empty strings.
     */
    @Override
    public String formatCurrency(String value) {

        String valueRet = value;

        try {
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);

            if (value.contains(".")) {
                valueRet = defaultFormat.format(Double.valueOf(value)).replace("$", "");
            } else {
                // The order of the replaces matters: "1,000.00" loses ".00" to give "1,000",
                // whereas removing ".0" first would leave "1,0000".
                valueRet = defaultFormat.format(BigInteger.valueOf(Long.parseLong(value)))
                        .replace("$", "")
                        .replace(".00", "")
                        .replace(".0", "");
            }

        } catch (Exception ex) {

        }

        return valueRet;

    }

    /**
     * Offline this returns without showing progress or a dialog. The request carries the account
     * from preferences, the date and the "key_security" argument.
     */
    public void loadSecurityDetails(String baseDate) {

        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();

            if (baseDate.isEmpty()) {
                baseDate = "";
            }

            PositionSecurityRequest r = new PositionSecurityRequest();

            r.setAccountId(preferences.getAccountId());

            // far-future date when none was selected
            String requestedDate = "01/01/2153";

            if (!baseDate.isEmpty()) {
                requestedDate = baseDate;
            }

            r.setDate(requestedDate);

            r.setSecurityId(getArguments().getString("key_security"));

            // Placeholders are set before the request so values from an earlier date are not shown
            // while loading; dashes for text values, "0" for counts.
            availableCashText.setText("-");
            availableEarmarkingText.setText("-");
            blockedText.setText("-");
            earmarkedText.setText("0");
            freezeText.setText("-");
            securityNameText.setText("-");
            pendingInText.setText("-");
            pendingOutText.setText("-");
            pledgedText.setText("0");
            volumeText.setText("0");
            positionOwnedText.setText("0");

            apiClient.fetchPositionSecurityDetails(r, new Callback<PositionSecurityResponse>() {
                @Override
                public void success(PositionSecurityResponse securityPositionResponse, Response response) {
                    if (securityPositionResponse != null) {
                        // Any exception while filling the views is caught here and ends with
                        // hideProgress.
                        try {
                            SecurityDetailData securityDetailData = securityPositionResponse.getData();

                            if (securityPositionResponse != null) {

                                // A non-empty session token replaces the stored one. An empty
                                // or missing token leaves the stored one in place.
                                if (securityPositionResponse.getSessionToken() != null && !securityPositionResponse.getSessionToken().isEmpty()) {
                                    preferences.setAuthToken(securityPositionResponse.getSessionToken());
                                }

                                // On success every field is filled from the data object, each
                                // numeric string going through formatCurrency and the price date
                                // through formatLongDate.
                                if (securityPositionResponse.isSuccess()) {
                                    basedOnDateText.setText(getString(R.string.based_on_security_price) + " " + formatLongDate(securityDetailData.getPriceDate()));
                                    // The "As on" label of the arguments, which the picker sets
                                    // to the date it loads.
                                    datePositionText.setText(getArguments().getString("as_on_date"));
                                    availableCashText.setText(formatCurrency(securityDetailData.getAvailableCash()));
                                    availableEarmarkingText.setText(formatCurrency(securityDetailData.getAvailableEarmarking()));
                                    blockedText.setText(formatCurrency(securityDetailData.getBlocked()));
                                    freezeText.setText(formatCurrency(securityDetailData.getFreeze()));
                                    // Shown as the name followed by the code in parentheses, for
                                    // example "Name ( CODE )".
                                    String securityName = securityDetailData.getSecurityName() + " ( " + securityDetailData.getSecurityCode() + " )";
                                    securityNameText.setText(securityName);
                                    pendingInText.setText(formatCurrency(securityDetailData.getPendingIn()));
                                    pendingOutText.setText(formatCurrency(securityDetailData.getPendingOut()));
                                    pledgedText.setText(formatCurrency(securityDetailData.getPledged()));
                                    volumeText.setText(formatCurrency(securityDetailData.getVolume()));
                                    positionOwnedText.setText(formatCurrency(securityDetailData.getPositionOwned()));
                                    positionOwnedText.setText(formatCurrency(securityDetailData.getPositionOwned()));
                                    totalValueText.setText(formatCurrency(securityDetailData.getTotalValue()));
                                    earmarkedText.setText(formatCurrency(securityDetailData.getEarmarked()));
                                } else {
                                    // Only this exact text, compared ignoring case, shows the
                                    // no-data alert; any other error message shows the no-services
                                    // dialog.
                                    if (securityPositionResponse.getErrorMessage().equalsIgnoreCase("No data found")) {
                                        showNoDataAlert();
                                    } else {
                                        try {
                                            UiUtils.showNoServicesDialog(getBaseActivity());
                                        } catch (Exception ex) {

                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            hideProgress();
                        }
                    }

                    // Runs after every success callback, including a null response.
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();

                    // A 406 status is treated as an expired session; every other failure,
                    // including one with no HTTP response, shows the no-services dialog.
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
        }
    }

    /**
     * Parses day/month/two-digit-year input; SimpleDateFormat reads a two-digit year within a
     * window around today and a four-digit one literally. The output uses the long weekday
     * pattern, and any parse failure returns an empty string.
     */
    public String formatLongDate(String date) {

        String valueRet = "";

        try {
            Date date1 = new SimpleDateFormat("dd/MM/yy").parse(date);
            dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
            valueRet = dateFormat.format(date1);
        } catch (Exception ex) {

        }

        return valueRet;
    }

    /**
     * Reads a day-month-year timestamp with 24-hour kk hours (1 to 24) and rewrites it with " / "
     * between the date and the time; failure returns an empty string.
     */
    public String formatTimestamp(String timestamp) {
        String valueRet = "";

        try {

            DateFormat sourceFormat = new SimpleDateFormat(
                    "dd-MM-yyyy kk:mm:ss", Locale.ENGLISH);

            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy / kk:mm:ss");

            Date date = sourceFormat.parse(timestamp);
            String formattedDate = formatter.format(date);
            formattedDate = formattedDate.replace("\\", "\\n");

            valueRet = formattedDate;

        } catch (Exception ex) {

        }

        return valueRet;
    }

    /**
     * The click listener is this fragment, so calendar button taps reach onClick below.
     */
    @Override
    protected void initViews() {
        dateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
        calendarButton.setOnClickListener(this);
    }

    /**
     * One-button error alert; its confirm button only cancels the dialog and starts no reload.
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
        switch (view.getId()) {

            // Builds a new dialog on each tap, so no picker state carries over between openings.
            case R.id.ib_calendar_position:
                final Dialog dialog = new Dialog(getBaseActivity());
                dialog.setContentView(R.layout.testing);
                dialog.setTitle(getString(R.string.select_a_date));

                final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // On API 11 and later only the spinner fields are shown.
                    datePicker.setCalendarViewShown(false);   //disables the calendarView
                }

                Calendar c = Calendar.getInstance();
                // The latest selectable date is 200 years after today; no minimum date is set.
                c.add(Calendar.YEAR, 200);

                datePicker.setMaxDate(c.getTimeInMillis());

                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int day = datePicker.getDayOfMonth();
                        // DatePicker months are zero-based like Calendar's, so the value is passed
                        // to Calendar.set unchanged.
                        int mnth = datePicker.getMonth();
                        int year = datePicker.getYear();

                        Calendar calendar = Calendar.getInstance();
                        // Only the date is set; the time of day stays at the current time, which
                        // neither output format shows.
                        calendar.set(year, mnth, day);
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);
                        datePositionText.setText("As on " + format.format(calendar.getTime()));
                        // Both arguments are written before the fetch, because its success handler
                        // reads "as_on_date" for the label and onViewCreated reads "date_selected"
                        // on a later view creation.
                        getArguments().putString("as_on_date", datePositionText.getText().toString());
                        getArguments().putString("date_selected", formatShortDate(calendar.getTime()));
                        // The date is read back from the arguments, so the request gets the same
                        // day/month/year string that was just stored.
                        fetchSecurityDetails(getArguments().getString("date_selected"), "getPositionSecurityDetails");

                        dialog.dismiss();

                    }
                });

                dialog.show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_securities_detail, container, false);

        return rootView;
    }

    /**
     * Each resume shows the navigator and sub-heading and hides the toolbar's right button.
     */
    @Override
    public void onResume() {
        super.onResume();

        getNavigator().show();
        getToolbarController().showSubHeading();
        getToolbarController().hideRightButton();

    }

    /**
     * Starts the load, then shows or hides the earmarking rows and their separators according to
     * preferences. Both branches set every view, so visibility never depends on the layout
     * default.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Calendar.getInstance();

        // The arguments outlive the view, so a recreated view loads the date last chosen in the
        // picker.
        fetchSecurityDetails(getArguments().getString("date_selected"), "getPositionSecurityDetails");

        if (preferences.isEarmarkingHidden()) {
            availableEarmarkingSecuritiesLayout.setVisibility(View.GONE);
            earmarkedSecuritiesLayout.setVisibility(View.GONE);
            savedVolumeSecuritiesLayout.setVisibility(View.GONE);
            separator1.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
            separator3.setVisibility(View.GONE);
        } else {
            availableEarmarkingSecuritiesLayout.setVisibility(View.VISIBLE);
            earmarkedSecuritiesLayout.setVisibility(View.VISIBLE);
            savedVolumeSecuritiesLayout.setVisibility(View.VISIBLE);
            separator1.setVisibility(View.VISIBLE);
            separator2.setVisibility(View.VISIBLE);
            separator3.setVisibility(View.VISIBLE);
        }

        // This runs before the asynchronous time request returns, so it comes before the
        // showProgress call in loadSecurityDetails.
        hideProgress();
    }
}
