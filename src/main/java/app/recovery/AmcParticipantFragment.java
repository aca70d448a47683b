/*
 * Runs a change-password screen: the three password fields are checked locally, then a server time
 * is fetched and signed, and only then is the change request sent. A click on the process icon
 * runs validateFields, and only when it passes does submitAction fetch UTC time, store the
 * signature through preferences and call changePassword. The one alertDialog field is shared by
 * every path, and each path builds a new dialog only when the current one is not showing, so at
 * most one of these stored dialogs is visible at a time. onCreateView must run before any click or
 * validation, because it creates the first alertDialog that those isShowing checks read.
 */
package app.recovery;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.recovery.model.ChangePasswordRequest;
import app.auth.model.AuthResponse;
import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class AmcParticipantFragment extends BaseFragment {

    View rootView;
    @InjectView(R.id.et_new_password)
    EditText newPasswordField;
    @InjectView(R.id.et_confirm_new_password)
    EditText confirmPasswordField;
    @InjectView(R.id.et_current_password)
    EditText currentPasswordField;
    @InjectView(R.id.iv_process)
    ImageView processIcon;
    @InjectView(R.id.iv_cancel)
    ImageView cancelIcon;
    @InjectView(R.id.iv_reset)
    ImageView resetIcon;
    /**
     * Shared by every dialog on this screen. It must never be null when a handler runs, because
     * each handler calls isShowing on it before deciding whether to replace it.
     */
    SweetAlertDialog alertDialog;

    /**
     * Fetches server UTC time, signs the given action with it through the main activity, stores
     * the signature as the encrypted session key and then runs the matching request. Only
     * "changePassword" is handled, so any other action only refreshes the stored key. Offline,
     * nothing is fetched.
     */
    public void submitAction(final String action) {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse response, Response response2) {
                    if (response != null) {
                        try {
                            // The response is written to JSON and read back as a fresh
                            // TimeResponse. With LongSerializationPolicy.STRING, long fields are
                            // written as JSON strings, and Gson reads them back into long fields.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = gsonBuilder.create();
                            String json = gson.toJson(response);
                            TimeResponse timeResponse = gson.fromJson(json, TimeResponse.class);
                            if (timeResponse != null) {
                                // getTime() is joined with "", so signRequest receives the
                                // time as decimal text.
                                String signature = getMainActivity().signRequest(action, timeResponse.getTime() + "");
                                // The key is stored before changePassword is called, so it is
                                // already in preferences when that request is built.
                                preferences.setEncryptedSessionKey(signature);
                                if (action.equals("changePassword")) {
                                    changePassword();
                                }
                                hideProgress();
                            }
                        } catch (Exception ex) {
                            // Any exception while signing or parsing only hides the progress
                            // indicator. No message is shown and no request is sent.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed time fetch hides progress first and then shows the no-services
                    // dialog. Exceptions from showing that dialog are dropped.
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
        // The fragment itself is the click listener, so all three icons go through onClick, which
        // tells them apart by view id.
        cancelIcon.setOnClickListener(this);
        processIcon.setOnClickListener(this);
        resetIcon.setOnClickListener(this);
    }

    /**
     * Sends the user id from preferences and the raw text of the three fields, not trimmed, in one
     * request. The response arrives as a plain Object and is turned into an AuthResponse before it
     * is read.
     */
    public void changePassword() {
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            ChangePasswordRequest request = new ChangePasswordRequest();
            request.setUserId(preferences.getUserId());
            request.setOldPassword(currentPasswordField.getText().toString());
            request.setNewPassword(newPasswordField.getText().toString());
            request.setConfirmPassword(confirmPasswordField.getText().toString());
            apiClient.changePassword(request, new Callback<Object>() {
                @Override
                public void success(Object authResponse, Response response) {
                    if (authResponse != null) {
                        try {
                            // The callback is typed Object, so the body is converted to JSON and
                            // parsed again to get typed access to the token, success flag and
                            // message.
                            Gson gson = new Gson();
                            String json = gson.toJson(authResponse);
                            AuthResponse authenticateResponseModel = gson.fromJson(json, AuthResponse.class);
                            if (authenticateResponseModel != null) {
                                // A returned token is stored even when isSuccess() is false. A
                                // missing token is left as stored.
                                if (authenticateResponseModel.getAuthToken() != null && !authenticateResponseModel.getAuthToken().isEmpty()) {
                                    preferences.setAuthToken(authenticateResponseModel.getAuthToken());
                                }
                                if (authenticateResponseModel.isSuccess()) {
                                    if (!alertDialog.isShowing()) {
                                        // setCancelable(false) below means back and outside taps
                                        // cannot close this dialog, so the user must press OK,
                                        // which is the only way to reach sign-in here.
                                        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText(getString(R.string.success))
                                                .setContentText(getString(R.string.password_changed_successfully))
                                                .setConfirmText(getString(R.string.ok))
                                                .showCancelButton(false)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                        hideProgress();
                                                        getBaseActivity().showFragmentIfNew(new SignInFragment());
                                                        // !Boolean.parseBoolean("true") is false, so this
                                                        // clears the verification flag after
                                                        // moving to sign-in.
                                                        preferences.setVerification(!Boolean.parseBoolean("true"));
                                                    }
                                                });
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    }
                                } else {
                                    if (!alertDialog.isShowing()) {
                                        // The failure dialog shows the server's message text
                                        // exactly as received.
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
                            // A parse or dialog error inside success only hides progress, and the
                            // user sees no message.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // HTTP 406 is treated as an expired session. Any other failure, including one
                    // with no response, shows the no-services dialog. hideProgress runs in both
                    // cases.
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
            case R.id.iv_process:
                // validateFields shows its own error dialog, so a failed check just stops here
                // without a request.
                if (validateFields()) {
                    submitAction("changePassword");
                }
                break;
            case R.id.iv_cancel:
                // Both cancel and reset ask for confirmation because they discard typed input.
                // Confirming cancel also leaves for sign-in with the verification flag set to
                // false.
                if (!alertDialog.isShowing()) {
                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.confirm))
                            .setContentText("All the data entered will be lost. Do you want to continue?")
                            .setConfirmText(getString(R.string.yes))
                            .setCancelText(getString(R.string.no))
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    preferences.setVerification(!Boolean.parseBoolean("true"));
                                    getBaseActivity().showFragmentIfNew(new SignInFragment());
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                break;
            case R.id.iv_reset:
                if (!alertDialog.isShowing()) {
                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.confirm))
                            .setContentText("All the data entered will be lost. Do you want to continue?")
                            .setConfirmText(getString(R.string.yes))
                            .setCancelText(getString(R.string.no))
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    clearFields();
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Placeholder dialog that is created but not shown here. It exists so the first isShowing
        // check in onClick or validateFields has an object to read.
        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.error))
                .setContentText("Please enter all fields.")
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

    /**
     * Runs every check and counts the failures, returning true only when the count is zero. Each
     * check can mark its field, but only the first failure opens a dialog, because later ones see
     * it showing. Example: current empty, new "abc", confirm empty. The empty check gives count 1
     * with a dialog, the length check gives 2, the mismatch check is skipped because confirm is
     * empty, and the confirm check gives 3, so the result is false.
     */
    public boolean validateFields() {
        int count = 0;
        if (currentPasswordField.getText().toString().length() < 1) {
            currentPasswordField.setError("This field is empty.");
            if (!alertDialog.isShowing()) {
                alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText("Please enter all fields.")
                        .setConfirmText(getString(R.string.ok))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            currentPasswordField.clearFocus();
            count = count + 1;
        }
        // This length check reads the current-password field. An empty current password fails here
        // as well as in the empty check above, so it adds 2 to the count.
        if (currentPasswordField.getText().toString().length() < 8) {
            if (!alertDialog.isShowing()) {
                alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setConfirmText(getString(R.string.ok))
                        .setContentText("Password must be at least 8 characters.")
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            currentPasswordField.clearFocus();
            count = count + 1;
        }
        if (newPasswordField.getText().toString().length() < 1) {
            newPasswordField.setError("This field is empty.");
            if (!alertDialog.isShowing()) {
                alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText("Please enter all fields.")
                        .setConfirmText(getString(R.string.ok))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            newPasswordField.clearFocus();
            count = count + 1;
        } else if (confirmPasswordField.getText().toString().length() > 0) {
            if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                if (!alertDialog.isShowing()) {
                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error))
                            .setContentText("New and Confirm password are not matched")
                            .setConfirmText(getString(R.string.ok))
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                count = count + 1;
            }
        }
        if (confirmPasswordField.getText().toString().length() < 1) {
            confirmPasswordField.setError("This field is empty.");
            if (!alertDialog.isShowing()) {
                alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText("Please enter all fields.")
                        .setConfirmText(getString(R.string.ok))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            confirmPasswordField.clearFocus();
            count = count + 1;
        }
        if (count == 0) {
            // When count is 0, new and confirm are non-empty and equal, so testing the confirm
            // text is the same as testing the new password.
            String pastPassword = confirmPasswordField.getText().toString();
            // at least one digit, one upper-case letter, no whitespace, 8 to 25 characters
            Pattern pattern = Pattern.compile("^(?=.*[0-9])(?=.*[A-Z])(?=\\S+$).{8,25}$");
            Matcher match = pattern.matcher(pastPassword);

            // Example: "Abcdefg1" matches. "abcdefg1" fails because it has no upper-case letter,
            // "Abc 1234x" fails because of the space, and "Ab1" fails because it is too short.
            if (!match.matches()) {
                if (!alertDialog.isShowing()) {
                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error))
                            .setContentText("New password does not satisfy policy requirements. Kindly read 'Password Policy' given below and try again.")
                            .setConfirmText(getString(R.string.ok))
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                count = count + 1;
            }
        }
        return count == 0;
    }

    /**
     * Empties all three fields and removes any error marks set by validateFields. Passing null to
     * setError clears the error icon.
     */
    public void clearFields() {
        currentPasswordField.setText("");
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        currentPasswordField.setError(null);
        newPasswordField.setError(null);
        confirmPasswordField.setError(null);
    }
}
