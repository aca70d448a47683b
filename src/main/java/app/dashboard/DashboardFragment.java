/*
 * Shows the signed-in user's profile and login times and opens feature tabs from seven buttons. On
 * first display onViewCreated calls requestSession, which fetches the server time, signs the
 * action name getDashboardDetails with it through MainActivity.signRequest, stores the result as
 * the encrypted session key and then calls fetchDashboardDetails. That request sends the stored
 * auth token; the reply is turned into a LoginResponse, which refreshes the token and user type,
 * fills the texts, records the current login time and, on a first login, opens the saved default
 * tab through restoreTab. Later views reuse the kept response. Buttons open tabs through the base
 * activity, and three of them are limited by the user type.
 */
package app.dashboard;

import app.auth.response.LoginResponse;
import app.auth.response.UserInfo;
import app.auth.token.DashboardRequest;
import app.corporate.diary.LookupSelection;
import app.position.PositionMainFragment;
import app.norvonex.ui.NorvonexListFragment;
import app.lor.fragment.LorRequestFragment;
import app.portfolio.transfer.PortfolioTransferListFragment;
import app.response.TimeResponse;
import app.settlement.SettlementFragment;
import app.ui.base.BaseFragment;
import app.util.UiUtils;
import history.HistoryFragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cdcaccess.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class DashboardFragment extends BaseFragment {
    /**
     * Static, so the user info from the latest reply is shared by every instance of this fragment;
     * both the reply handler and the cached redraw in onViewCreated replace it.
     */
    private static UserInfo details;
    View rootView;

    @InjectView(R.id.tv_name_dashboard)
    TextView nameText;

    @InjectView(R.id.tv_last_login_duration_dashboard)
    TextView lastLoginDurationText;

    @InjectView(R.id.tv_email_dashboard)
    TextView emailText;
    @InjectView(R.id.tv_number_dashboard)
    TextView numberText;
    @InjectView(R.id.tv_last_login_dashboard)
    TextView lastLoginText;
    @InjectView(R.id.tv_logged_in_at_dashboard)
    TextView loggedInAtText;

    @InjectView(R.id.tv_last_invalid_date)
    TextView invalidDateText;

    @InjectView(R.id.ib_position_dashboard)
    Button positionButton;

    @InjectView(R.id.ib_corporate_diary_dashboard)
    Button corporateDiaryButton;

    @InjectView(R.id.ib_history_dashboard)
    Button historyButton;

    @InjectView(R.id.ib_portfolio_dashboard)
    Button portfolioButton;

    @InjectView(R.id.ib_norvonex_dashboard)
    Button norvonexButton;

    @InjectView(R.id.ib_lor_request_dashboard)
    Button lorRequestButton;

    @InjectView(R.id.ib_settlement_dashboard)
    Button settlementButton;

    /**
     * Last parsed dashboard reply; onViewCreated refills the texts from it on the cached path.
     */
    LoginResponse response;

    /**
     * Default-menu index read by restoreTab from preferences.
     */
    int currentTab = 1;

    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    /**
     * Parses both values with the display pattern that reformatDate produces and returns their
     * absolute difference as hours, minutes and seconds, with hours not wrapped at 24. For example
     * 90,187,000 ms gives 25 hours, 1503 % 60 = 3 minutes and 90187 % 60 = 7 seconds, so "25:03:07
     * Hour(s)". A null or unparsable input, including the "-" that reformatDate returns on
     * failure, ends in the catch and yields "-".
     */
    public String durationBetween(String in1, String in2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy / HH:mm:ss", Locale.ENGLISH);

            Date d1 = format.parse(in1);
            Date d2 = format.parse(in2);
            long diffInMillies = 0;
            String result = new String("-");
            if (in1 != null && in2 != null) {
                //in milliseconds
                if (d1.getTime() > d2.getTime()) {
                    diffInMillies = d1.getTime() - d2.getTime();


                } else {
                    diffInMillies = d2.getTime() - d1.getTime();
                }

                long ms = diffInMillies;
                long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60;
                long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60;
                long diffHours = TimeUnit.MILLISECONDS.toHours(ms);

                result = String.format("%02d:%02d:%02d", diffHours, diffMinutes, diffSeconds);
                return result + " Hour(s)";
            } else {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }

    /**
     * Converts the server's numeric-month form (dd-MM-yyyy HH:mm:ss) to the display form with an
     * English month abbreviation and " / " before the time, the same form durationBetween parses.
     * Input that does not match is logged and becomes "-".
     */
    public String reformatDate(String in1) {
        try {
            SimpleDateFormat InputFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat OutputFormatter = new SimpleDateFormat("dd-MMM-yyyy / HH:mm:ss", Locale.ENGLISH);
            String outputDate = (OutputFormatter.format(InputFormatter.parse(in1))).replace("\\", "\\n");
            return outputDate;
        } catch (Exception e) {
            Log.e("parseDateException", e.getMessage());
        }
        return "-";
    }

    /**
     * Sends the clicks of all seven dashboard buttons to onClick, which picks the tab by view id.
     */
    @Override
    protected void initViews() {
        positionButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        corporateDiaryButton.setOnClickListener(this);
        norvonexButton.setOnClickListener(this);
        portfolioButton.setOnClickListener(this);
        lorRequestButton.setOnClickListener(this);
        settlementButton.setOnClickListener(this);
    }

    /**
     * Runs after requestSession has stored the encrypted session key; it sends the stored auth
     * token, and shows the internet error dialog instead when no network is available. Exceptions
     * thrown while starting the request are swallowed.
     */
    public void fetchDashboardDetails() {

        try {
            if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
                showProgress();
                DashboardRequest request = new DashboardRequest();
                request.setAuthToken(preferences.getAuthToken());
                apiClient.fetchDashboardDetails(request, new Callback<Object>() {

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgress();
                        // HTTP 406 is treated as an expired session and handed to the main
                        // activity; any other failure, including one with no response, shows the
                        // no-services dialog.
                        if(error!=null&&error.getResponse()!=null&&error.getResponse().getStatus()==406){
                            if(getMainActivity()!=null){
                                getMainActivity().showSessionExpired();
                            }
                        } else {
                            try {
                                UiUtils.showNoServicesDialog(getBaseActivity());
                            }catch(Exception e){

                            }
                        }

                    }

                    @Override
                    public void success(Object mDashboardResponse, Response response) {
                        // The reply can arrive after the fragment has been removed; isAdded guards
                        // all the view and preference updates below.
                        if (isAdded()) {
                            if (mDashboardResponse != null) {
                                // Retrofit delivers the body as a plain Object, so it is written
                                // back to JSON and read again as a LoginResponse.
                                Gson gson = new Gson();
                                String jsonString = gson.toJson(mDashboardResponse);
                                DashboardFragment.this.response = gson.fromJson(jsonString, LoginResponse.class);
                                if (DashboardFragment.this.response != null) {
                                    // Only a non-empty token in the reply replaces the stored one.
                                    if (!DashboardFragment.this.response.getAuthToken().isEmpty()) {
                                        preferences.setAuthToken(DashboardFragment.this.response.getAuthToken());
                                    }
                                    if (DashboardFragment.this.response.isSuccess()) {
                                        try {
                                            preferences.setUserType(!DashboardFragment.this.response.isIas());
                                            details = DashboardFragment.this.response.getUserInfo();

                                            emailText.setText(details.getEmail());
                                            nameText.setText(details.getName());
                                            numberText.setText(details.getNumber());
                                            lastLoginText.setText(reformatDate(details.getLastLogin()));
                                            invalidDateText.setText(reformatDate(details.getLastInvalidLoginDate()));
                                            // The current time is both shown as the login time and
                                            // saved in milliseconds, so a later cached redraw
                                            // shows the same moment instead of a new reading.
                                            SimpleDateFormat OutputFormatter = new SimpleDateFormat("dd-MMM-yyyy / HH:mm:ss", Locale.ENGLISH);

                                            Date currentDate = new Date();
                                            String loggedInAt = OutputFormatter.format(currentDate).replace("\\", "\n");
                                            loggedInAtText.setText(loggedInAt);

                                            preferences.setCurrentLoginTime("" + currentDate.getTime());

                                            SimpleDateFormat InputFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                                            // The result is unused. A malformed last-login date
                                            // throws ParseException here, which skips the
                                            // duration, the user-type and tab handling below, and
                                            // the hideProgress call.
                                            InputFormatter.parse(details.getLastLogin());

                                            lastLoginDurationText.setText("-");
                                            // Compares the reformatted previous login with the
                                            // current login time text; a result of "-" is stored
                                            // and shown like any other.
                                            String duration = durationBetween(reformatDate(details.getLastLogin()), loggedInAt);
                                            if (duration != null) {
                                                preferences.setLastLoginDuration(duration);
                                                lastLoginDurationText.setText(duration);
                                            }
                                            // isUserType true means a non-IAS user. For such
                                            // users, onClick blocks portfolio, norvonex and LOR
                                            // with a dialog.
                                            if (DashboardFragment.this.response.isIas()) {
                                                preferences.setUserType(false);
                                                if (preferences.isFirstLogin()) {
                                                    // On a first login an IAS user's stored index from 0
                                                    // to 6 restores that tab, while -1 is replaced by 5;
                                                    // restoreTab opens nothing for 5 or 6, so those stay
                                                    // on the dashboard.
                                                    if (preferences.getSelectedDefaultMenuIndex() <= 6 && preferences.getSelectedDefaultMenuIndex() >= 0) {
                                                        restoreTab();
                                                    } else {
                                                        if (preferences.getSelectedDefaultMenuIndex() == -1) {
                                                            preferences.setSelectedDefaultMenuIndex(5);
                                                        }
                                                    }
                                                    // Cleared so later replies skip the tab restore
                                                    // while the flag stays false.
                                                    preferences.setFirstLogin(false);
                                                }
                                            } else {
                                                preferences.setUserType(true);
                                                if (preferences.isFirstLogin()) {
                                                    // For non-IAS users the accepted range is 0 to 5 and
                                                    // -1 becomes 3; restoreTab opens a tab only for 0, 1
                                                    // and 2.
                                                    if (preferences.getSelectedDefaultMenuIndex() <= 5 && preferences.getSelectedDefaultMenuIndex() >= 0) {
                                                        restoreTab();
                                                    } else {
                                                        if (preferences.getSelectedDefaultMenuIndex() == -1) {
                                                            preferences.setSelectedDefaultMenuIndex(3);
                                                        }
                                                    }
                                                    preferences.setFirstLogin(false);
                                                }
                                            }
                                            hideProgress();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A reply that parses but is not a success shows the
                                        // no-services dialog; the token was still refreshed above.
                                        try {
                                            UiUtils.showNoServicesDialog(getBaseActivity());
                                        }catch(Exception e){

                                        }
                                    }
                                }
                                // Marks the details as loaded (a successful reply only). onViewCreated
                                // then redraws from the cached response instead of starting a new
                                // session request.
                                if (!dataLoaded && DashboardFragment.this.response != null && DashboardFragment.this.response.isSuccess()) {
                                    dataLoaded = true;
                                }
                                hideProgress();
                            }
                            hideProgress();
                        }
                        hideProgress();
                    }
                });
            } else {
                UiUtils.showInternetErrorDialog(getBaseActivity());
            }
        } catch (Exception e) {
        }


    }

    /**
     * Portfolio, norvonex and LOR are available only when isUserType is false. For other users
     * these buttons show the not-IAS dialog instead.
     */
    @Override
    public void onClick(View view) {
        // Position, corporate diary, history and settlement open for every user; an id not listed
        // here does nothing.
        switch (view.getId()) {
            case R.id.ib_position_dashboard:
                getBaseActivity().openTab(getString(R.string.positions), new PositionMainFragment());
                break;
            case R.id.ib_corporate_diary_dashboard:
                getBaseActivity().openTab(getString(R.string.corporate),
                        new LookupSelection());
                break;

            case R.id.ib_history_dashboard:
                getBaseActivity().openTab(getString(R.string.history),
                        new HistoryFragment());
                break;

            case R.id.ib_portfolio_dashboard:
                if (preferences.isUserType()) {
                    UiUtils.showNotIasAccountDialog(getBaseActivity());
                } else {
                    getBaseActivity().openTab(getString(R.string.portfolio_transfer),
                            new PortfolioTransferListFragment());
                }

                break;

            case R.id.ib_norvonex_dashboard:
                if (preferences.isUserType()) {
                    UiUtils.showNotIasAccountDialog(getBaseActivity());
                } else {
                    getBaseActivity().openTab(getString(R.string.norvonex),
                            new NorvonexListFragment());
                }
                break;

            case R.id.ib_lor_request_dashboard:
                if (preferences.isUserType()) {
                    UiUtils.showNotIasAccountDialog(getBaseActivity());
                } else {
                    getBaseActivity().openTab(getString(R.string.lor_request),
                            new LorRequestFragment());
                }
                break;

            case R.id.ib_settlement_dashboard:
                getBaseActivity().openTab(getString(R.string.settlement_positions), new SettlementFragment());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because restoreTab looks the buttons up through it.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the navigator, menu button and logo, hides the back button and sets the dashboard
        // subheading on every resume.
        getNavigator().show();
        getToolbarController().hideBackButton();
        getToolbarController().showSubHeading();
        getToolbarController().showMenuButton();
        getToolbarController().showLogo();
        getToolbarController()
                .setSubHeading(getString(R.string.dashboard));

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlocks the drawer and clears the verification and disclaimer flags each time the view
        // is created, before either loading or redrawing.
        getMainActivity().setDrawerLocked(false);
        preferences.setVerification(false);
        preferences.setDisclaimer(false);
        if (!dataLoaded) {
            requestSession();
        } else {
            // Fills the same fields as the reply handler, but the login time comes from
            // preferences rather than a new reading of the clock.
            if (response != null) {
                details = response.getUserInfo();
                emailText.setText(details.getEmail());
                nameText.setText(details.getName());
                numberText.setText(details.getNumber());
                lastLoginText.setText(reformatDate(details.getLastLogin()));
                invalidDateText.setText(reformatDate(details.getLastInvalidLoginDate()));

                String loggedInAt = "";
                try {
                    Date currentDate = new Date();
                    // A missing or non-numeric stored time ends in the catch, which shows "-" and
                    // leaves loggedInAt empty.
                    currentDate.setTime(Long.parseLong(preferences.getCurrentLoginTime()));
                    SimpleDateFormat OutputFormatter = new SimpleDateFormat("dd-MMM-yyyy / HH:mm:ss", Locale.ENGLISH);

                    loggedInAt = OutputFormatter.format(currentDate).replace("\\", "\n");
                    loggedInAtText.setText(loggedInAt);
                } catch (Exception e) {
                    loggedInAtText.setText("-");
                }

                try {
                    SimpleDateFormat InputFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                    // A last-login value in the wrong form throws here, skipping the duration
                    // update; with an empty loggedInAt, durationBetween returns "-" and that is
                    // stored.
                    InputFormatter.parse(details.getLastLogin());

                    String duration = new String("-");

                    duration = durationBetween(reformatDate(details.getLastLogin()), loggedInAt);
                    preferences.setLastLoginDuration(duration);
                    lastLoginDurationText.setText(duration);

                } catch (Exception e) {
                    lastLoginDurationText.setText("-");
                }
                // The stored duration decides the final text: it is the value just stored, or the
                // previous one if the block above threw before storing, and an empty value shows
                // "-".
                if (preferences.getLastLoginDuration().isEmpty()) {
                    lastLoginDurationText.setText("-");
                } else {
                    lastLoginDurationText.setText(preferences.getLastLoginDuration());
                }
            }
        }
        hideProgress();

    }

    /**
     * First step of the load: the server time is signed and stored before fetchDashboardDetails
     * runs, and that method shows its own progress.
     */
    public void requestSession() {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse mTimeResponse, Response response) {
                    if (mTimeResponse != null) {
                        try {
                            Gson gson = new Gson();
                            String jsonString = gson.toJson(mTimeResponse);
                            // Same JSON round trip as the dashboard reply, producing a typed
                            // TimeResponse.
                            TimeResponse parsedTime = gson.fromJson(jsonString, TimeResponse.class);
                            if (parsedTime != null) {
                                // The main activity signs the action name with the server time;
                                // the result is kept in preferences as the encrypted session key.
                                String encString = getMainActivity().signRequest("getDashboardDetails", parsedTime.getTime() + "");
                                preferences.setEncryptedSessionKey(encString);
                                fetchDashboardDetails();
                            }
                        } catch (Exception e) {
                            // An error while parsing or signing hides the progress and stops here
                            // without the dashboard request.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed time request shows the no-services dialog and never reaches the
                    // dashboard request.
                    hideProgress();
                    try {
                        UiUtils.showNoServicesDialog(getBaseActivity());
                    }catch(Exception e){

                    }
                }
            });
        } else {
               UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }


    /**
     * Opens the tab for the saved default-menu index by passing the matching dashboard button to
     * onClick, so the same user-type checks apply.
     */
    public void restoreTab() {
        View view = null;
        currentTab = preferences.getSelectedDefaultMenuIndex();
        // isUserType true: index 0 opens positions, 1 history and 2 corporate diary; 3 and above
        // open nothing.
        if (preferences.isUserType()) {

            if (currentTab < 4) {

                if (currentTab == 0) {
                    view = rootView.findViewById(R.id.ib_position_dashboard);
                    onClick(view);
                } else if (currentTab == 1) {
                    view = rootView.findViewById(R.id.ib_history_dashboard);
                    onClick(view);


                } else if (currentTab == 2) {
                    view = rootView.findViewById(R.id.ib_corporate_diary_dashboard);
                    onClick(view);


                }
                if (currentTab == -1) {
                    currentTab = 3;
                }

            }
        } else {
            // A pending dashboard choice overrides the saved index with 5 and is cleared; since
            // only indexes below 5 open a tab, the user stays on the dashboard. This check must
            // come before the range test.
            if (preferences.isDashboardSelected()) {
                currentTab = 5;
                preferences.setSelectedDefaultMenuIndex(5);
                preferences.setDashboardSelected(false);
            }
            // Indexes 0 to 4 open positions, history, corporate diary, LOR request and portfolio.
            if (currentTab < 5) {

                if (currentTab == 0) {
                    view = rootView.findViewById(R.id.ib_position_dashboard);
                } else if (currentTab == 1) {
                    view = rootView.findViewById(R.id.ib_history_dashboard);
                } else if (currentTab == 2) {
                    view = rootView.findViewById(R.id.ib_corporate_diary_dashboard);
                } else if (currentTab == 3) {
                    view = rootView.findViewById(R.id.ib_lor_request_dashboard);

                } else if (currentTab == 4) {
                    view = rootView.findViewById(R.id.ib_portfolio_dashboard);
                }
                if (currentTab == -1) {
                    currentTab = 5;
                }
                onClick(view);
            }


        }
    }

}
