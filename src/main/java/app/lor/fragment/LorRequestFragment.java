/*
 * Collects a security, a volume and a description, then submits them as a LOR request. Pressing
 * submit runs validateInputs. On a pass, requestSubmitToken fetches the server UTC time, signs it
 * through the main activity under "submitLORRequest", stores the result as the encrypted session
 * key and only then calls sendLorRequest. The selected security sits in a static field that
 * onResume reads each time the fragment comes back, such as after the symbol filter tab. A single
 * alertDialog field backs every popup, and the paths that show one check isShowing first.
 */
package app.lor.fragment;

import app.symbolfilter.SymbolFilterFragment;
import app.ui.base.BaseFragment;
import app.util.UiUtils;
import app.account.model.SecurityBalance;
import app.response.TimeResponse;
import app.lor.model.LorRequest;
import app.response.StatusResponse;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class LorRequestFragment extends BaseFragment {
    /**
     * Static, so the value outlives any single instance and is public to other classes. onResume
     * shows whatever it holds, and both the constructor and the clear button reset it to null.
     */
    public static SecurityBalance mSelectedSecurity;
    /**
     * One entry per field: index 0 follows the security name label, 1 the volume and 2 the
     * description. The watchers in onViewCreated set each entry to true while its field is
     * non-empty.
     */
    public static boolean[] mFilledFlags = {false, false, false};
    @InjectView(R.id.et_security_symbol_lor)
    EditText etSymbol;
    @InjectView(R.id.ib_symbol_lor)
    ImageButton symbolButtom;
    @InjectView(R.id.ib_clear_lor)
    ImageButton clearButton;
    @InjectView(R.id.et_volume_lor)
    EditText etVolume;
    @InjectView(R.id.et_description_lor)
    EditText etDescription;
    @InjectView(R.id.ib_submit_lor)
    ImageButton submitButton;
    @InjectView(R.id.ib_cancel_lor)
    ImageButton cancelButton;
    @InjectView(R.id.tv_security_name)
    TextView tvSecurityName;

    /**
     * Shared by every popup here. onCreateView builds it before any click can arrive, so the
     * isShowing checks elsewhere have an object to query.
     */
    SweetAlertDialog alertDialog;


    View rootView;

    public LorRequestFragment() {
        // Every new instance starts with no selection and no filled fields, because the static
        // values would otherwise carry over from an earlier screen.
        mSelectedSecurity = null;
        mFilledFlags = new boolean[]{false, false, false};
    }

    /**
     * Displays given security
     *
     * @param mSelectedSecurity selected security
     */
    public void showSecurity(SecurityBalance mSelectedSecurity) {
        // The parameter shadows the static field. This method only fills the views and leaves the
        // static selection unchanged.
        etSymbol.setText(mSelectedSecurity.getSymbol());
        etSymbol.setError(null);
        etSymbol.clearFocus();
        tvSecurityName.setText(mSelectedSecurity.getSecurityName());
    }

    @Override
    protected void initViews() {
        // The fragment handles all four buttons itself, in onClick, by switching on the view id.
        cancelButton.setOnClickListener(this);
        symbolButtom.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Requires mSelectedSecurity to be non-null. The only path here in this class runs through
     * validateInputs(), which returns false while it is null. Every completion path calls
     * hideProgress(), pairing with the showProgress() call below.
     */
    public void sendLorRequest() {
        // With no network, nothing is sent and only the internet error dialog appears.
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            LorRequest lorRequest = new LorRequest();
            // The token read here may have been replaced by an earlier reply, because a reply
            // carrying a non-empty token stores it in preferences.
            lorRequest.setAuthToken(preferences.getAuthToken());
            // The request's symbol slot is filled with the security id, not with the symbol text
            // shown in etSymbol.
            lorRequest.setSecuritySymbol(mSelectedSecurity.getSecurityId());
            lorRequest.setDescription(etDescription.getText().toString());
            lorRequest.setSecurityName(mSelectedSecurity.getSecurityName());
            lorRequest.setVolume(etVolume.getText().toString());
            // The callback runs after this method returns, and the progress indicator stays up
            // until one of its branches hides it.
            apiClient.submitLorRequest(lorRequest, new Callback<Object>() {

                @Override
                public void failure(RetrofitError error) {
                    // HTTP 406 is handed to the main activity as an expired session. Any other
                    // failure, including one with no HTTP response at all, shows the no-services
                    // dialog.
                    if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                        getMainActivity().showSessionExpired();
                    } else {
                        // An exception while showing the dialog is swallowed so that hideProgress
                        // below still runs.
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {

                        }
                    }
                    hideProgress();
                }

                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        try {
                            Gson gson = new Gson();
                            // The untyped reply is written back to JSON and parsed again to get a
                            // typed StatusResponse. A parse failure lands in the catch below,
                            // which only hides the progress indicator.
                            StatusResponse statusResponse = gson.fromJson(gson.toJson(o), StatusResponse.class);
                            if (statusResponse != null) {
                                // A non-empty token in the reply replaces the stored auth token;
                                // a missing one leaves it as stored.
                                if (statusResponse.getAuthToken() != null && !statusResponse.getAuthToken().isEmpty()) {
                                    preferences.setAuthToken(statusResponse.getAuthToken());
                                }
                                if (statusResponse.isSuccess()) {
                                    // If any popup is already up, this returns without opening
                                    // another one.
                                    if (alertDialog.isShowing()) {
                                        return;
                                    }
                                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(getString(R.string.success))
                                            .setContentText(getString(R.string.lor_request_sent))
                                            .setConfirmText(getString(R.string.ok))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    // Progress has stayed up since the request was sent,
                                                    // and it is hidden only when the user confirms here.
                                                    hideProgress();
                                                    sweetAlertDialog.cancel();
                                                    getBaseActivity().navigateBackInTab();
                                                }
                                            });
                                    // Back press and outside taps cannot dismiss it. The confirm
                                    // handler is the only way out, and it hides progress and goes
                                    // back in the tab.
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                } else {
                                    if (alertDialog.isShowing()) {
                                        return;
                                    }
                                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.failure))
                                            .setContentText(getString(R.string.lor_request_failed))
                                            .setConfirmText(getString(R.string.ok))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.cancel();
                                                    // Unlike the success dialog, this one keeps the form
                                                    // open so the user can change the fields and submit
                                                    // again.
                                                    hideProgress();
                                                }
                                            });
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            hideProgress();
                        }
                    }
                }
            });
        } else {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_cancel_lor:
                // If any of these views is not bound, cancel does nothing at all.
                if (tvSecurityName != null && etVolume != null && etDescription != null) {
                    // The symbol text itself is not checked; a filled security name, volume or
                    // description is what asks for confirmation. Example: a volume of "100" with
                    // the rest empty opens the dialog, while all three empty goes straight back.
                    if (tvSecurityName.getText().toString().length() > 0 || etVolume.getText().toString().length() > 0 || etDescription.getText().toString().length() > 0) {
                        if (alertDialog.isShowing()) {
                            return;
                        }
                        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.confirm))
                                .setContentText("All the data entered will be lost. Do you want to continue?")
                                .setConfirmText(getString(R.string.yes))
                                .setCancelText(getString(R.string.no))
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                        // Going back on Yes discards the entered values without
                                        // sending anything.
                                        getBaseActivity().navigateBackInTab();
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

                        // Returning here means the navigation below runs only when nothing was
                        // entered. Otherwise leaving waits for the Yes button.
                        return;
                    }
                    getBaseActivity().navigateBackInTab();
                }
                break;
            case R.id.ib_clear_lor:
                // Clearing tvSecurityName also fires its text watcher, which sets mFilledFlags[0]
                // to false.
                etSymbol.setText("");
                tvSecurityName.setText("");
                mSelectedSecurity = null;
                clearButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.ib_symbol_lor:
                etSymbol.setError(null);
                // Opens the symbol filter in a new tab under the LOR heading. When this fragment
                // resumes, onResume shows whatever mSelectedSecurity then holds.
                getBaseActivity().openTab(getString(R.string.lor_request), new SymbolFilterFragment());
                break;
            case R.id.ib_submit_lor:
                if (validateInputs()) {
                    // Passing validation does not send yet; the server time must be fetched and
                    // signed first.
                    requestSubmitToken();
                } else {
                    // validateInputs may already have opened its own popup, and this check keeps
                    // the generic one from opening over it.
                    if (alertDialog.isShowing()) {
                        return;
                    }
                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error))
                            .setContentText("Please input required fields.")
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
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lorrequest, container, false);
        // Progress shows while the view is built, and onViewCreated hides it again.
        showProgress();
        // Built here but not shown, so that later isShowing checks have an object; the first popup
        // actually shown replaces it.
        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.error))
                .setContentText("Please input required fields.")
                .setConfirmText(getString(R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // An empty symbol field has its error and compound drawables removed. Focus is requested
        // and then cleared, so the field ends up unfocused.
        if (etSymbol.getText().toString().length() < 1) {
            etSymbol.requestFocus();
            etSymbol.setError(null);
            etSymbol.setCompoundDrawables(null, null, null, null);
            etSymbol.clearFocus();
        }
        // The clear button is visible only while a security is selected. With none, the name label
        // is blanked too, which resets mFilledFlags[0] through the watcher attached in
        // onViewCreated.
        if (mSelectedSecurity != null) {
            clearButton.setVisibility(View.VISIBLE);
            etSymbol.setError(null);
            etSymbol.clearFocus();
        } else {
            clearButton.setVisibility(View.INVISIBLE);
            tvSecurityName.setText("");
        }

        getToolbarController().showSubHeading();
        getToolbarController().setSubHeading(getString(R.string.lor_request));
        getToolbarController().hideCancelAndClear();
        getToolbarController().hideCancelAndClear();
        getToolbarController().showBackButton();
        getToolbarController().hideRightButton();
        getNavigator().hide();


        // Runs after the toolbar setup, so the form shows the current selection each time the
        // fragment comes back. With no selection, the symbol text is emptied.
        if (mSelectedSecurity != null) {
            showSecurity(mSelectedSecurity);
            etSymbol.setError(null);
            etSymbol.clearFocus();
        } else {
            etSymbol.setText("");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the showProgress call in onCreateView.
        hideProgress();

        // These watchers only copy emptiness into mFilledFlags; they do not check the content.
        tvSecurityName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mFilledFlags[0] = true;
                } else {
                    mFilledFlags[0] = false;
                }
            }
        });
        etVolume.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mFilledFlags[1] = true;
                } else {
                    mFilledFlags[1] = false;
                }
            }
        });
        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mFilledFlags[2] = true;
                } else {
                    mFilledFlags[2] = false;
                }
            }
        });
    }

    public void requestSubmitToken() {
        // The progress shown here is hidden on failure or in the catch below. On the normal path,
        // sendLorRequest takes over and its callbacks and dialogs hide it.
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {

                @Override
                public void success(TimeResponse timeResponse, Response response) {
                    if (timeResponse != null) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Longs are written as JSON strings in this round trip, and the result
                            // is read back into a typed TimeResponse.
                            gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = gsonBuilder.create();
                            TimeResponse timeResponse1 = gson.fromJson(gson.toJson(timeResponse), TimeResponse.class);
                            if (timeResponse1 != null) {
                                // The server time is turned into text before signing, for example
                                // 1500 becomes "1500". The signed value is stored before
                                // sendLorRequest is called, so it is already in preferences when
                                // the request goes out.
                                String hashToken = getMainActivity().signRequest("submitLORRequest", "" + timeResponse1.getTime());
                                preferences.setEncryptedSessionKey(hashToken);
                                sendLorRequest();
                            }
                        } catch (Exception e) {
                            // A parse or signing failure hides progress and sends nothing, with no
                            // dialog shown.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Paired with the showProgress() above. It is also called when the network
                    // call fails.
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
     * Validate user input
     *
     * @return status
     */
    public boolean validateInputs() {
        // Each check runs even after an earlier one fails, so every empty or too-long field gets
        // its own inline error at once.
        if (mSelectedSecurity != null) {
            boolean status = true;
            // Only this check opens a popup, and only when none is already showing; the other
            // fields just get inline errors.
            if (etSymbol.getText().toString().length() < 1) {
                if (!alertDialog.isShowing()) {
                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error))
                            .setContentText("Please enter all fields.")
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
                etSymbol.setError(getString(R.string.empty_field_error));
                status = false;
            }
            // Length is counted in characters, not by numeric value. "1234567890123456" has 16
            // characters and fails, and any 16-character text with separators fails the same way.
            if (etVolume.getText().toString().length() < 1) {
                etVolume.setError(getString(R.string.empty_field_error));
                status = false;
            } else if (etVolume.getText().toString().length() > 15) {
                etVolume.setError("Please enter number of 15 digits or less.");
                status = false;
            }
            // Example: a 61-character description fails with the length message, while one of
            // exactly 60 characters passes.
            if (etDescription.getText().toString().length() < 1) {
                etDescription.setError(getString(R.string.empty_field_error));
                status = false;
            } else if (etDescription.getText().toString().length() > 60) {
                etDescription.setError("Description cannot be more than 60 characters.");
                status = false;
            }
            // True only when the symbol, volume and description checks all passed.
            return status;
        } else {
            // With no security selected, this branch ends in false and marks the symbol field,
            // even when etSymbol holds typed text.
            if (mSelectedSecurity == null) {
                if (!alertDialog.isShowing()) {
                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error))
                            .setContentText("Please enter all fields.")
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
            } else if (!TextUtils.isEmpty(etDescription.getText())) {
                return true;
            }
            etSymbol.setError(getString(R.string.empty_field_error));
        }

        return false;
    }
}
