/*
 * Runs a secret-key check in which the user types a mother's maiden name and picks a date of birth
 * through a dialog. The process button runs validateFields and then starts two chained requests.
 * requestVerifySecretKey fetches the server time, derives a key from it and stores that key. Only
 * then does submitSecurityAnswers post the answers with the stored auth token. Each
 * SweetAlertDialog this class shows is kept in alertDialog and checked with isShowing() before a
 * new one is built, so these paths never stack two of them. Success leads on to
 * AmcParticipantFragment, and cancel returns to SignInFragment.
 */
package app.recovery;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recovery.model.SecurityAnswerRequest;
import app.auth.model.AuthResponse;
import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class VerifySecretKeyFragment extends BaseFragment {
    View rootView;

    @InjectView(R.id.et_mothers_name)
    EditText mothersNameField;

    @InjectView(R.id.ll_dob_verify_key)
    LinearLayout dobLayout;

    @InjectView(R.id.tv_dob)
    TextView dobField;

    @InjectView(R.id.iv_process)
    ImageView processButton;

    @InjectView(R.id.iv_cancel)
    ImageView cancelButton;

    /**
     * Shared by every SweetAlertDialog in this class. onCreateView assigns it first, so the
     * isShowing() checks have an object to query before any dialog has appeared.
     */
    SweetAlertDialog alertDialog;
    /**
     * Stays null until the picker's OK button is pressed. In this class it is set only there,
     * together with dobField's text.
     */
    Date selectedDate = null;

    /**
     * Formats as day/month/year in Latin digits: 5 March 1990 gives "05/03/1990". Any exception,
     * including a null date, is caught and yields "".
     */
    public String formatDate(Date date) {
        String formatted = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            formatted = format.format(date);
        } catch (Exception e) {

        }
        return formatted;
    }

    @Override
    protected void initViews() {
        // The fragment is the click listener for all three views, and onClick chooses the action
        // by view id.
        dobLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        processButton.setOnClickListener(this);
    }

    /**
     * Called from requestVerifySecretKey only after the derived key has gone to preferences.setEncryptedSessionKey.
     */
    public void submitSecurityAnswers() {
        // Without a connection, only the internet-error dialog is shown and nothing is sent.
        if(UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            SecurityAnswerRequest request = new SecurityAnswerRequest();
            // Uses the auth token as currently stored in preferences. The success handler below
            // may replace it with a newer one.
            request.setAuthToken(preferences.getAuthToken());
            request.setMotherMaidenName(mothersNameField.getText().toString());
            // The date of birth is sent as dd/MM/yyyy, built from selectedDate rather than from
            // the longer text shown in dobField.
            request.setDateOfBirth(formatDate(selectedDate));

            apiClient.verifySecretKey(request, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        try {
                            Gson gson = new Gson();
                            // The body arrives as an untyped Object. Round-tripping it through
                            // JSON maps it onto AuthResponse.
                            AuthResponse verifyKeyResponse = gson.fromJson(gson.toJson(o), AuthResponse.class);

                            if(verifyKeyResponse != null) {
                                // A non-empty key goes to preferences.setAuthToken before success is
                                // checked, so failure responses pass it on too. A missing key is
                                // left as stored.
                                if(verifyKeyResponse.getAuthToken() != null && !verifyKeyResponse.getAuthToken().isEmpty())
                                    preferences.setAuthToken(verifyKeyResponse.getAuthToken());

                                // Each result dialog is skipped while alertDialog is still
                                // showing, so a dialog already on screen is never covered by a
                                // second one.
                                if (verifyKeyResponse.isSuccess()) {
                                    if (alertDialog.isShowing()) {
                                        return;
                                    }
                                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(getString(R.string.success))
                                            .setContentText("Key verified.")
                                            .setConfirmText(getString(R.string.ok))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    hideProgress();
                                                    sDialog.cancel();
                                                    // setVerification(true) is called before switching to
                                                    // AmcParticipantFragment. Cancel does the opposite
                                                    // with setVerification(false).
                                                    preferences.setVerification(true);
                                                    getBaseActivity().showFragmentIfNew(new AmcParticipantFragment());
                                                }
                                            });
                                    // Because the dialog is not cancelable, back presses and
                                    // outside taps do not close it. Only the confirm button, whose
                                    // listener hides the progress, does.
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                } else {
                                    if (alertDialog.isShowing()) {
                                        return;
                                    }
                                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.failure))
                                            .setContentText(verifyKeyResponse.getMessage())
                                            .setConfirmText(getString(R.string.ok))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                    hideProgress();
                                                }
                                            });
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception raised while mapping the body or building the dialogs
                            // ends up here, and the only response is to hide the progress
                            // indicator.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if(retrofitError != null) {
                        if(retrofitError.getResponse() != null){
                            // Only HTTP 406 goes to getMainActivity().showSessionExpired(). Every other failure,
                            // with or without a response, shows the no-services dialog, and errors
                            // from showing it are swallowed.
                            if(retrofitError.getResponse().getStatus() == 406) {
                                getMainActivity().showSessionExpired();
                            } else {
                                try {
                                    UiUtils.showNoServicesDialog(getBaseActivity());
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            try {
                                UiUtils.showNoServicesDialog(getBaseActivity());
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {

                        }
                    }
                    // Runs after whichever dialog path was taken, so progress is hidden on every
                    // failure.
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
            case R.id.iv_cancel:
                // Cancel goes back to SignInFragment and calls setVerification(false).
                getBaseActivity().showFragmentIfNew(new SignInFragment());
                preferences.setVerification(false);
                break;
            case R.id.iv_process:
                // Nothing is sent unless validateFields passes. The time request is the first
                // network call.
                if(validateFields()) {
                    requestVerifySecretKey();
                }
                break;
            case R.id.ll_dob_verify_key:
                showDatePicker();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        rootView = inflater.inflate(R.layout.fragment_verify_secret_key, container, false);

        // A default error dialog is built here but not shown. It exists so that validateFields and
        // the callbacks can call isShowing() on it before any dialog has been displayed.
        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.error))
                .setContentText("Please input required fields.")
                .setConfirmText(getString(R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The server time is turned into a key with getMainActivity().signRequest("verifySecretKey", time),
     * stored through preferences.setEncryptedSessionKey, and then the answers are submitted. A null time response
     * does nothing.
     */
    public void requestVerifySecretKey() {
        if(UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            // The time response must arrive before the answers are sent, because the key derived
            // from it is stored before submitSecurityAnswers runs.
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse timeResponse, Response response) {
                    if (timeResponse != null) {
                        try {
                            // With LongSerializationPolicy.STRING, long values are written as JSON
                            // strings and read back into a new TimeResponse. The key is built from
                            // that new object.
                            GsonBuilder builder = new GsonBuilder();
                            builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = builder.create();
                            TimeResponse parsedTime = gson.fromJson(gson.toJson(timeResponse), TimeResponse.class);

                            if (parsedTime != null) {
                                // Concatenating with "" turns the time into its decimal text, so a
                                // time of 12345 is passed as "12345".
                                String key = getMainActivity().signRequest("verifySecretKey", "" + parsedTime.getTime());
                                preferences.setEncryptedSessionKey(key);
                                submitSecurityAnswers();
                                // submitSecurityAnswers has already called showProgress for its
                                // own request. This hideProgress runs as soon as that method
                                // returns, before the request's callback fires.
                                hideProgress();
                            }
                        } catch (Exception e) {
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Progress is hidden first, then the no-services dialog is shown. Exceptions
                    // from showing that dialog are ignored.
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

    /**
     * Marks each empty field with an error and shows at most one "Please input all fields."
     * dialog. Returns true only when the name has text and the chosen date is not after today.
     */
    public boolean validateFields() {
        boolean isValid = true;
        if(mothersNameField.getText().toString().length() < 1) {
            mothersNameField.setError("This field is empty.");

            // The dialog is only built when none is showing, so repeated taps do not stack
            // dialogs.
            if(!alertDialog.isShowing()) {
                alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText("Please input all fields.")
                        .setConfirmText(getString(R.string.ok))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        });
                alertDialog.setCancelable(false);
                alertDialog.show();
                mothersNameField.clearFocus();
            }
            // isValid stays false through the date check below, so a valid date cannot turn an
            // empty name back into a pass.
            isValid = false;
        }

        if(dobField.getText().toString().isEmpty()) {
            dobField.setError("Please input all fields.");
            // If the name check has just shown its dialog, this returns without building a second
            // one.
            if(alertDialog.isShowing()) {
                return false;
            } else {
                alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText("Please input all fields.")
                        .setConfirmText(getString(R.string.ok))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }

            return false;
        } else {
            dobField.setError(null);
            // d is the current moment with hours and minutes set to zero. Its seconds and
            // milliseconds keep their current values.
            Date d = new Date();
            d.setHours(0);
            d.setMinutes(0);

            // d1 is the same object as selectedDate, so zeroing hours and minutes changes the
            // stored date. The dd/MM/yyyy value sent later is unaffected. A date after today fails.
            Date d1 = selectedDate;
            d1.setHours(0);
            d1.setMinutes(0);
            // Example: picking tomorrow puts d1 one day after d, so compareTo is positive and the
            // past-date error is set. Any earlier day gives a negative result and leaves isValid
            // unchanged.
            if (d1.compareTo(d) > 0) {
                dobField.setError("Please select a past date.");
                isValid = false;
            }
        }
        return isValid;
    }

    public void showDatePicker() {
        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.setContentView(R.layout.testing);

        final DatePicker datePicker = (DatePicker)dialog.findViewById(R.id.datePicker);
        // The picker opens on selectedDate if one was picked before, and otherwise on today from
        // Calendar.getInstance().
        final Calendar c1 = Calendar.getInstance();
        if(selectedDate != null)
            c1.setTime(selectedDate);

        // The listener is null, so changes made while scrolling are not reported. The date is read
        // only when OK is pressed.
        datePicker.init(
                c1.get(Calendar.YEAR),
                c1.get(Calendar.MONTH),
                c1.get(Calendar.DAY_OF_MONTH),
                null);

        // setCalendarViewShown is only available from API 11, which is why it is guarded. Hiding
        // the calendar leaves just the spinners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
        }

        Button btn = (Button)dialog.findViewById(R.id.dialogButtonOK);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                // set(year, month, day) keeps the current time of day, so selectedDate carries the
                // hour and minute at which OK was pressed. validateFields later zeroes those two.
                // DatePicker months are zero-based like Calendar's, so month passes through
                // unchanged.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);

                selectedDate = cal.getTime();
                // The shown text has the full weekday name, an unpadded day, a short month name
                // and a four-digit year in US English. It is for display only; formatDate produces
                // the value that is sent.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "EEEE, d-MMM-yyyy", Locale.US);
                String date = dateFormat.format(cal.getTime());

                dobField.setText(date);
                // Clears any empty-field marker that validateFields put on dobField.
                dobField.setError(null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
