/*
 * Shows the terms text and handles the two answers. An agreement goes through submitAction, which
 * fetches server UTC time, signs "termsAndConditions", stores the key and calls acceptTerms. On
 * success, acceptTerms updates session flags in preferences and static navigation state in
 * MainActivity before opening the next screen. A disagreement, once confirmed, calls logout, which
 * sends the device's ANDROID_ID and user id and clears the stored token when the server reports
 * success or answers 406. Every request path checks the network first, and when offline it shows
 * the internet error dialog and sends nothing.
 */
package app.recovery;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.dashboard.DashboardFragment;
import app.logout.model.LogoutRequest;
import app.main.MainActivity;
import app.recovery.model.TermsRequest;
import app.auth.model.AuthResponse;
import app.response.TimeResponse;
import app.tutorial.TutorialPagerFragment;
import app.ui.base.BaseFragment;
import app.util.UiUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import ir.ellarix.JustifiedTextView;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Terms screen. Agreeing fetches a signature, sends the agreement and opens the tutorial or the
 * dashboard. Disagreeing logs out after a confirmation, which returns to sign-in.
 */
public class DisclaimerFragment extends BaseFragment {

    View rootView;
    @InjectView(R.id.ib_agree_terms)
    ImageButton agreeButton;
    @InjectView(R.id.ib_disagree_terms)
    ImageButton disagreeButton;
    @InjectView(R.id.tv_detail_expandable_list)
    JustifiedTextView termsTextView;
    /**
     * Shared dialog slot. acceptTerms reads isShowing on it, so onCreateView must have set it
     * first.
     */
    SweetAlertDialog alertDialog;
    /**
     * Set to true by the agree click before submitAction runs, so on that path acceptTerms sends
     * "agree".
     */
    boolean agreed=false;

    /**
     * Same time-then-sign sequence as on the password screen. Here only "termsAndConditions" leads
     * to a follow-up request, and for any other action only the key is refreshed.
     */
    public void submitAction(final String action) {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse response, Response response2) {
                    if (response != null) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = gsonBuilder.create();
                            String json = gson.toJson(response);
                            TimeResponse timeResponse = gson.fromJson(json, TimeResponse.class);
                            if (timeResponse != null) {
                                String signature = getMainActivity().signRequest(action, timeResponse.getTime() + "");
                                // The signature is stored before acceptTerms is called, so it is
                                // already in preferences when that request is built.
                                preferences.setEncryptedSessionKey(signature);
                                if (action.equals("termsAndConditions")) {
                                    acceptTerms();
                                }
                                hideProgress();
                            }
                        } catch (Exception ex) {
                            // A parse or signing error only hides progress, and no terms request
                            // is sent.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    try {
                        UiUtils.showNoServicesDialog(getBaseActivity());
                    } catch (Exception ex) {
                    }
                }
            });
        } else {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    @Override
    protected void initViews() {
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
    }

    /**
     * Sends the user id and the agreement value. The Object response is converted to AuthResponse
     * by a Gson round trip. On success the session is marked live and navigation moves on;
     * otherwise the server's message is shown.
     */
    public void acceptTerms() {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            TermsRequest request = new TermsRequest();
            request.setUserId(preferences.getUserId());
            request.setAgree(agreed ? "agree" : "false");
            apiClient.acceptTerms(request, new Callback<Object>() {
                @Override
                public void success(Object authResponse, Response response) {
                    if (authResponse != null) {
                        try {
                            Gson gson = new Gson();
                            String json = gson.toJson(authResponse);
                            AuthResponse authenticateResponseModel = gson.fromJson(json, AuthResponse.class);
                            if (authenticateResponseModel != null) {
                                // A returned token is stored even on failure. A missing token is
                                // left as stored.
                                if (authenticateResponseModel.getAuthToken() != null && !authenticateResponseModel.getAuthToken().isEmpty()) {
                                    preferences.setAuthToken(authenticateResponseModel.getAuthToken());
                                }
                                if (authenticateResponseModel.isSuccess()) {
                                    // Clears the pending-disclaimer flag and marks the user logged
                                    // in before any navigation, so the screen that opens next sees
                                    // these values.
                                    preferences.setDisclaimer(false);
                                    preferences.setLoggedIn(true);
                                    // The login time is stored as epoch milliseconds in decimal
                                    // text.
                                    preferences.setCurrentLoginTime(new Date().getTime() + "");
                                    // Resets static navigation state in MainActivity and the
                                    // tutorial's start page, so the next screen starts from its
                                    // first item or page.
                                    MainActivity.selectedItem = 0;
                                    MainActivity.fragmentPending = false;
                                    hideProgress();
                                    TutorialPagerFragment.currentPage=0;
                                    // The first successful agreement opens the tutorial, marks it
                                    // shown and sets the tutorial-cleared flag to false. Later agreements
                                    // go straight to the dashboard and set that flag to true.
                                    if (!preferences.isTutorialShown()) {
                                        getBaseActivity().showFragmentIfNew(new TutorialPagerFragment());
                                        preferences.setTutorialShown(true);
                                        preferences.setTutorialCleared(!Boolean.parseBoolean("true"));
                                    } else {
                                        preferences.setTutorialCleared(true);
                                        getBaseActivity().openTab(getString(R.string.dashboard), new DashboardFragment());
                                    }
                                    // loggedIn is written again after navigation, and the drawer
                                    // is locked.
                                    preferences.setLoggedIn(true);
                                    getMainActivity().setDrawerLocked(true);
                                } else {
                                    // The failure dialog shows the server's message. Its OK button
                                    // also hides progress.
                                    if (!alertDialog.isShowing()) {
                                        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText(getString(R.string.failure))
                                                .setContentText(authenticateResponseModel.getMessage())
                                                .setConfirmText(getString(R.string.ok))
                                                .showCancelButton(false)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                        hideProgress();
                                                    }
                                                });
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // HTTP 406 is treated as an expired session. Anything else shows the
                    // no-services dialog. hideProgress runs in both cases.
                    if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                        getMainActivity().showSessionExpired();
                    } else {
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception ex) {
                        }
                    }
                    hideProgress();
                }
            });
        } else {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_agree_terms:
                agreed=true;
                submitAction("termsAndConditions");
                break;
            case R.id.ib_disagree_terms:
                // This confirmation is not stored in alertDialog, so it is not gated by isShowing,
                // and repeated taps can open more than one.
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.confirm))
                        .setContentText("You will be logged out. Do you want to continue?")
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    // Confirming clears the pending flag and logs out, which
                                    // returns to sign-in.
                                    preferences.setDisclaimer(false);
                                    logout();
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_disclaimer_agreement_screen, container, false);
        // Placeholder dialog that is created but not shown here, so that isShowing in acceptTerms
        // always has an object.
        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.error))
                .setContentText("Please input required fields.")
                .setConfirmText(getString(R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        termsTextView.setAlignment(Paint.Align.LEFT);
        String text = getString(R.string.disclaimer_text);
        // Turns each two-character backslash-n sequence in the resource text into a real line
        // break.
        text = text.replace("\\n", "\n");
        termsTextView.setText(text);
        termsTextView.setLineSpacing(7);
        termsTextView.setPadding(25, 15, 25, 15);
        // createFromAsset throws if the font file is missing from assets.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");
        termsTextView.setTypeFace(face);
        // getDimension returns pixels for this device, turned back into scaled pixels here.
        // Anything above 15 becomes 18, not 15: 16 and 24 both give 18, while 14 stays 14.
        float dimension = getResources().getDimension(R.dimen.s12) / getResources().getDisplayMetrics().scaledDensity;
        // cap large text sizes
        if(dimension>(15f))
            dimension=18f;
        termsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimension);
    }

    /**
     * Logs out the current device and user. Success or HTTP 406 clears the token, resets tabs and
     * opens sign-in. Any other outcome shows the no-services dialog and leaves the token as it is.
     */
    public void logout() {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            LogoutRequest logoutRequest = new LogoutRequest();
            // ANDROID_ID is the per-device identifier from secure settings, sent so the server
            // knows which device is logging out.
            logoutRequest.setDeviceId(Settings.Secure.getString(getBaseActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
            logoutRequest.setUserId(preferences.getUserId());
            apiClient.logout(logoutRequest, new Callback<Object>() {
                @Override
                public void success(Object sessionResponse, Response response) {
                    if (sessionResponse != null) {
                        try {
                            // loggedIn becomes false as soon as any non-null body arrives, before
                            // the success flag is checked.
                            preferences.setLoggedIn(false);
                            Gson gson = new Gson();
                            String json = gson.toJson(sessionResponse);
                            AuthResponse sessionResponseModel = gson.fromJson(json, AuthResponse.class);
                            if (sessionResponseModel != null && sessionResponseModel.isSuccess()) {
                                preferences.setAuthToken(null);
                                try {
                                    // Exceptions from resetTabs are dropped so that sign-in
                                    // still opens.
                                    getBaseActivity().resetTabs();
                                } catch (Exception ex) {
                                }
                                getBaseActivity().showFragmentIfNew(new SignInFragment());
                                hideProgress();
                            } else {
                                // A body that parses but reports no success hides progress and
                                // shows the no-services dialog.
                                hideProgress();
                                try {
                                    UiUtils.showNoServicesDialog(getBaseActivity());
                                } catch (Exception ex) {
                                }
                            }
                        } catch (Exception ex) {
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    // A 406 is handled like a successful logout: the token is cleared, tabs are
                    // reset with their exceptions dropped, and sign-in opens.
                    if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                        preferences.setAuthToken(null);
                        try {
                            getBaseActivity().resetTabs();
                        } catch (Exception ex) {
                        }
                        getBaseActivity().showFragmentIfNew(new SignInFragment());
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
    }
}
