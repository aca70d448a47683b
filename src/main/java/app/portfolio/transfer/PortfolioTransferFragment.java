/*
 * Moves a chosen security volume from the user's portfolio to a beneficiary account. It loads
 * account details, quotes the tariff, requests an SMS one-time PIN and then submits the
 * instruction. Every server call starts in callPortfolioApi, which fetches server time, stores a
 * key signed from that time and the call name, and then dispatches by name to
 * fetchPortfolioDetails, fetchTariffDeduction, requestOtp, resendOtp or submitInstructions. Those
 * methods read the form fields, the beneficiary and the shared selectedItem, and store any auth
 * token the server returns before acting on the result. A successful PIN request switches the
 * screen to the read-only summary, and a successful submit goes to openTransferConfirmation, which
 * clears the form and the shared state.
 */
package app.portfolio.transfer;

import app.main.SmsReceiver;
import app.symbolfilter.SymbolFilterFragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.model.SecurityBalance;
import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;
import app.norvonex.ui.TermsFragment;
import app.core.otp.OtpListener;
import app.auth.model.AuthResponse;
import app.portfolio.model.PortfolioDetailRequest;
import app.portfolio.model.PortfolioOtpRegenerateRequest;
import app.portfolio.model.PortfolioOtpRequest;
import app.portfolio.model.PortfolioTransferInstructions;
import app.portfolio.model.TariffDeductionRequest;
import app.banking.model.AccountResponse;
import app.banking.model.Beneficiary;
import app.banking.model.TariffResponse;
import app.banking.model.TransactionDataResponse;
import app.banking.model.TransactionDetails;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Form for moving a security balance to a beneficiary account, confirmed with a one-time PIN sent
 * by SMS. Entry runs from the editable form to a read-only summary with PIN entry, then to
 * TransferDetailFragment. termsAccepted, selectedItem and confirmationShown are static, so every
 * instance shares them and they outlive the view.
 */
public class PortfolioTransferFragment extends BaseFragment  implements OtpListener {

    /**
     * Resets the two static fields that a previous instance may have left set; without this a new
     * form would open with the last security and terms already accepted. confirmationShown is not
     * touched here.
     */
    public static PortfolioTransferFragment newInstance(Bundle args) {
        PortfolioTransferFragment fragment = new PortfolioTransferFragment();
        fragment.setArguments(args);
        termsAccepted = false;
        selectedItem = null;
        return fragment;
    }

    /**
     * Returns the first run of four consecutive digits found anywhere in the message, or an empty
     * string when there is none. For example, "code 98765" gives "9876", because the match stops
     * after four digits, and "no code" gives "".
     */
    public static String extractFourDigits(String message) {
    Pattern pattern = Pattern.compile("(\\d{4})");
    Matcher matcher = pattern.matcher(message);
    if (matcher.find())
        return matcher.group(0);
    else
        return "";

    }

    /**
     * Set to true by showSummary when the PIN step appears, and back to false by resetForm and
     * openTransferConfirmation.
     */
    public static boolean confirmationShown=false;
    public static boolean otpPending = false;

    @InjectView(R.id.ib_symbol_portfolio)
    ImageButton symbolPortfolioButton;

    @InjectView(R.id.et_transaction_volume_portfolio)
    EditText transactionVolumeField;

    @InjectView(R.id.et_remarks_portfolio)
    EditText remarksField;

    @InjectView(R.id.tv_tariff_deducted_portfolio)
    TextView tariffDeductedText;

    @InjectView(R.id.tv_net_balance_portfolio)
    TextView netBalanceText;

    @InjectView(R.id.tv_account_name_portfolio)
    TextView accountNameText;

    @InjectView(R.id.tv_available_balance_portfolio)
    TextView availableBalanceText;

    @InjectView(R.id.ib_submit_instruction)
    ImageButton submitButton;

    @InjectView(R.id.ib_cancel)
    ImageButton cancelButton;

    @InjectView(R.id.ib_reset)
    ImageButton resetButton;

    @InjectView(R.id.tv_terms_conditions_portfolio)
    TextView termsConditionsText;

    @InjectView(R.id.cb_terms_portfolio)
    CheckBox termsCheckBox;

    @InjectView(R.id.et_sms_email_pin_portfolio)
    public EditText smsPinField;

    @InjectView(R.id.ib_resend_portfolio)
    ImageButton resendButton;

    @InjectView(R.id.ib_ok_portfolio)
    ImageButton okButton;

    @InjectView(R.id.ib_cancel_portfolio)
    ImageButton cancelPortfolioButton;

    @InjectView(R.id.ll_one_time_pin_bottom_view_portfolio)
    LinearLayout oneTimePinBottomView;

    @InjectView(R.id.ll_bottom_view_portfolio)
    LinearLayout bottomView;

    @InjectView(R.id.ll_editable_fields)
    LinearLayout editableFieldsView;

    @InjectView(R.id.ll_non_editable_fields)
    public LinearLayout nonEditableFieldsView;

    @InjectView(R.id.tv_remarks_non_editable_portfolio)
    TextView remarksNonEditableText;

    @InjectView(R.id.tv_security_symbol_non_editable_portfolio)
    TextView securitySymbolNonEditableText;

    @InjectView(R.id.tv_transaction_volume_non_editable_portfolio)
    TextView transactionVolumeNonEditableText;

    @InjectView(R.id.tv_ias_account_number_account_name)
    TextView iasAccountNumberAccountNameText;

    @InjectView(R.id.sticky_scroll)
    StickyScrollView stickyScrollView;

    @InjectView(R.id.ib_clear_portfolio)
    ImageButton clearButton;

    View rootView;

    /**
     * Read from the arguments under "OBJECT" in onViewCreated, which rewrites its account number
     * as a whole-number string. Its id, account number and reason code go into every tariff, PIN
     * and submit request.
     */
    Beneficiary beneficiary;
    /**
     * Last details response parsed by fetchPortfolioDetails, whether or not it reported success.
     * Together with dataLoaded it lets onViewCreated refill the labels without another request.
     */
    AccountResponse portfolioDetail;

    GoogleApiClient googleApiClient;
    /**
     * Receives SMS Retriever broadcasts and passes them to this fragment through OtpListener. Null
     * means it is not registered: requestOtp and resendOtp register it only when it is null, and
     * onDestroyView sets it back to null after unregistering.
     */
    SmsReceiver smsReceiver;

    @InjectView(R.id.tv_ias_account_number_portfolio)
    TextView iasAccountNumberText;

    @InjectView(R.id.tv_available_cash_portfolio)
    TextView availableCashText;

    @InjectView(R.id.tv_current_available_cash_portfolio)
    TextView currentAvailableCashText;

    @InjectView(R.id.tv_transaction_date_portfolio)
    TextView transactionDateText;

    @InjectView(R.id.tv_beneficiary_participant_id_portfolio)
    TextView beneficiaryParticipantIdText;

    @InjectView(R.id.tv_beneficiary_participant_id_detail_portfolio)
    TextView beneficiaryParticipantIdDetailText;

    @InjectView(R.id.tv_beneficiary_account_number_portfolio)
    TextView beneficiaryAccountNumberText;

    @InjectView(R.id.tv_reason_code_portfolio)
    TextView reasonCodeText;

    @InjectView(R.id.tv_reason_code_detail_portfolio)
    TextView reasonCodeDetailText;


    @InjectView(R.id.et_security_symbol_portfolio)
    EditText securitySymbolField;



    /**
     * Shared with every instance. It is written by the checkbox listener and markTermsAccepted,
     * copied into the checkbox by onResume, and cleared by newInstance, resetForm, the reset
     * dialog and openTransferConfirmation.
     */
    public static boolean termsAccepted = false;
    /**
     * Security whose id and symbol are sent in the tariff, PIN and submit requests. Null means no
     * security is chosen; validateInputs rejects the form then, and tariff lookups are skipped.
     */
    public static SecurityBalance selectedItem;
    IntentFilter smsIntentFilter = new IntentFilter();

    /**
     * Volume text seen the last time the volume field changed focus. A tariff request is sent only
     * when the text differs from this value, so moving focus in and out without editing sends
     * nothing.
     */
    String previousVolume = "";

    /**
     * Changes only the static flag and no views. The checkbox, and through its listener the submit
     * button, pick the flag up the next time onResume runs.
     */
    public static void markTermsAccepted(){
        termsAccepted = true;

    }

    /**
     * The parameter is the server's transaction record. this.beneficiary is the Beneficiary
     * from the arguments, and both go to TransferDetailFragment.
     */
    public void openTransferConfirmation(TransactionDetails transferDetail){
            Bundle bundle = new Bundle();
            bundle.putSerializable("portfolio_transfer_detail_bean_object", transferDetail);
            bundle.putSerializable("OBJECT", this.beneficiary);
            TransferDetailFragment fragment = TransferDetailFragment.newInstance(bundle);
            getBaseActivity().openTab(getString(R.string.portfolio_transfer),fragment);
        // The fields and shared state are cleared after the detail tab is opened, so returning to
        // this form, or resuming it with selectedItem null, shows an empty form rather than the
        // transfer just submitted.
        remarksField.setText("");
        securitySymbolField.setText("");
        transactionVolumeField.setText("");
        previousVolume = "";
        smsPinField.setText("");
        termsAccepted = false;
        selectedItem = null;
        confirmationShown = false;
    }

    /**
     * Fills the security labels from detail and refetches the tariff when a volume is already
     * typed. onResume passes selectedItem itself, so detail and selectedItem are normally the same
     * object.
     */
    public void showSelectedItem(SecurityBalance detail){
        securitySymbolField.requestFocus();
        securitySymbolField.setCompoundDrawables(null, null, null, null);
        securitySymbolField.clearFocus();
        securitySymbolField.setText(detail.getSymbol());
        securitySymbolField.setError(null);
        // The available balance is formatted as received. For example, "1234.5" takes the decimal
        // path of formatCurrency and shows "1,234.50".
        availableBalanceText.setText(formatCurrency(detail.getAvailableBalance()));
        // The net balance is truncated first and then grouped. For example, "1500.75" becomes
        // "1500" and then "1,500".
        netBalanceText.setText(formatCurrency(toWholeNumberString(detail.getNetBalance())));
        // The old tariff is cleared to "0" at once, so a quote for an earlier security never stays
        // on screen. A new quote follows only when a volume is present.
        tariffDeductedText.setText("0");
        String volume = transactionVolumeField.getText().toString();
        if(volume.length()>0){
            if(selectedItem!=null) {
                            callPortfolioApi("getTariffDeduction");

            }
        }

    }

    /**
     * Receives text from smsReceiver, which requestOtp and resendOtp set up with this fragment as
     * its callback. The text is placed in the PIN field as given, and the user still presses OK to
     * submit.
     */
    @Override
    public void onOtpReceived(String otpMessage) {

        Log.i("onOtpReceived", "OTP received");
        // Get One Time PIN from otpMessage string
        smsPinField.setText(otpMessage);

    }

    /**
     * Formats a plain number with grouping in the US currency format, whatever the device locale,
     * and removes the "$": "1234.5" becomes "1,234.50" and "-1234.5" becomes "-1,234.50".
     */
    @Override
    public String formatCurrency(String amount){
        // A parse or format failure in either branch is swallowed and leaves amount as received.
        // For example, "N/A", "" or an integer beyond the int range such as "3000000000" all come
        // back unchanged.
        try {
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
            if(amount.contains(".")){
                amount = formatter.format(Double.valueOf(amount)).replace("$", "");
            }else{
                // Whole numbers are formatted as integers and then lose their decimals. For
                // example, "1234" becomes "$1,234.00", then "1,234.00", then "1,234" after the "$"
                // and ".00" are removed.
                amount = formatter.format(Integer.valueOf(amount)).replace("$", "");
                amount = amount.replace(".00","");
                amount = amount.replace(".0","");
            }
        }catch (Exception e){
        }

        return amount;
    }

    /**
     * Timeout is only logged. The PIN field and summary stay as they are, so the user can still
     * type the PIN by hand or press resend.
     */
    @Override
    public void onOtpTimeout() {
        Log.i("onOtpTimeout", "onOtpTimeout");
    }
    /**
     * Formats with US grouping and at least two decimals, and handles the minus sign itself. A
     * decimal input has its minus stripped before formatting and added back after: "-1234.5"
     * becomes "1234.5", then "1,234.50", then "-1,234.50". A whole number also gets two decimals,
     * so "500" gives "500.00".
     */
    public String formatSignedAmount(String amount){
        String result = "";
        Boolean negative = false;
        try {
            amount.replace("'","");
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
            formatter.setMinimumFractionDigits(2);
            if(amount.contains(".")){
                if(amount.contains("-")){
                    negative = true;
                    amount = amount.replace("-","");
                }
                amount = formatter.format(Double.valueOf(amount)).replace("$", "");
                if(negative){
                    amount = "-"+amount;
                }
            }else{
                // The integer is parsed before the minus is removed, so val keeps its sign. The
                // minus is added back only when the formatted text does not already contain one,
                // which keeps it from appearing twice.
                Integer val = Integer.valueOf(amount);
                if(amount.contains("-")){
                    negative = true;
                    amount = amount.replace("-","");
                }
                amount = formatter.format(val).replace("$", "");
                if(negative){
                    if(!amount.contains("-"))
                    amount = "-"+amount;
                }
            }

            result = amount;
        }catch (Exception e){
            if(amount!=null&&amount.isEmpty())
                amount = "0.00";
            else if (amount!=null&&!amount.isEmpty()&&negative) {
              if(!amount.contains("-"))  amount = "-"+amount;
            }
            result = amount;
        }

        return result;
    }

    /**
     * Strips grouping commas so formatted input can be sent as a plain number; for example,
     * "1,000,000" becomes "1000000". The argument must not be null.
     */
    public String removeCommas(String commaString){
        String result = commaString;
        result = result.replace(",","");

        return  result;
    }

    // Fetches the server time, derives the request key for the named call from it, then runs that call.
    public void callPortfolioApi(String apiCallBack){

        // Without a network, only the internet dialog appears; no time request is made and the
        // named follow-up never runs.
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)){
            showProgress();

        // Server time is fetched on every call, so each follow-up request uses a key derived from
        // the time at that moment rather than one reused from an earlier call.
        apiClient.fetchUtcTime(new retrofit.Callback<TimeResponse>() {
            @Override
            public void success(TimeResponse timeResponse, Response response) {
                if (timeResponse != null) {
                    try {
                        // The response is serialised with long values written as strings and
                        // parsed back into a new TimeResponse, whose time is then turned into text
                        // for signRequest.
                        GsonBuilder builder = new GsonBuilder();
                        builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                        final Gson gson = builder.create();
                        final String json = gson.toJson(timeResponse);
                        TimeResponse ts = gson.fromJson(json, TimeResponse.class);

                        if (ts != null) {
                            // The same name picks the follow-up call below and goes into
                            // signRequest, so a new call needs a matching branch. A name
                            // with no branch still sets the request key but runs nothing.
                            String result = getMainActivity().signRequest(apiCallBack, "" + ts.getTime());

                            // The key is saved before the dispatch below, so it is already in
                            // preferences when the chosen follow-up method builds its request.
                            preferences.setEncryptedSessionKey(result);

                            if(apiCallBack.equalsIgnoreCase("getPortfolioTransferDetails")){
                                fetchPortfolioDetails();
                            }else if(apiCallBack.equalsIgnoreCase("getTariffDeduction")){
                                fetchTariffDeduction();
                            }else if(apiCallBack.equalsIgnoreCase("generateOTPPortfolioTransfer")){
                                // This branch requests the OTP: requestOtp starts the SMS
                                // listener and sends the PIN request.
                                requestOtp();
                            }else if(apiCallBack.equalsIgnoreCase("submitPortfolioTransferInstructions")){
                                submitInstructions();
                            }else if(apiCallBack.equalsIgnoreCase("reGenerateOTPPortfolioTransfer")){
                                resendOtp();
                            }


                        }
                    } catch (Exception e) {

                        // Any exception in signing or dispatch is swallowed after hiding the
                        // progress indicator, so the user sees no error dialog.
                        hideProgress();
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {

                // A failed time fetch only hides the progress indicator. No dialog is shown and
                // the named call is never made.
                hideProgress();
            }
        });

        }else{
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }

    }

    /**
     * Truncates a numeric string toward zero and drops the fraction. For example, "12345.0" gives
     * "12345" and "12.9" gives "12". Text that does not parse is returned unchanged. Values
     * outside the int range narrow to Integer.MAX_VALUE or MIN_VALUE under Java's conversion
     * rules.
     */
    public String toWholeNumberString(String string){
        String result = string;
        try{
            Double val = Double.parseDouble(string);
            result =  val.intValue()+"";
        }catch (Exception e){

        }

        return  result;
    }

    /**
     * Every button routes to this fragment's onClick, which chooses an action by view id. The
     * volume field also gets a focus listener that keeps the tariff quote in step with the typed
     * volume.
     */
    @Override
    protected void initViews() {
        termsConditionsText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        symbolPortfolioButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        cancelPortfolioButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // The listener runs both when focus arrives and when it leaves. For example, typing "1000"
        // and moving away fetches a tariff because previousVolume is "". Returning and leaving
        // again without an edit sends nothing. Emptying the field resets the tariff to "0" without
        // a request.
        transactionVolumeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String volume = transactionVolumeField.getText().toString();
                if(volume.length()>0){
                   // A changed volume with no security chosen still updates previousVolume, so
                   // choosing a security afterwards does not trigger a request here.
                   // showSelectedItem covers that case instead.
                   if(!previousVolume.equalsIgnoreCase(transactionVolumeField.getText().toString())&&(selectedItem!=null)){
                       callPortfolioApi("getTariffDeduction");
                   }
                    previousVolume = transactionVolumeField.getText().toString();
                }else{
                    previousVolume="";
                    tariffDeductedText.setText("0");
                }

            }
        });

    }

    /**
     * Registers an SMS receiver, starts the SMS Retriever and then requests the OTP. The listener
     * is started first so an SMS that arrives soon after the request is still delivered. The
     * receiver is registered once and unregistered with the view.
     */
    public void requestOtp(){

        // Kept in a final local so the anonymous callbacks and the delayed Runnable can reach this
        // fragment's fields.
        final PortfolioTransferFragment fragment = this;

        // The receiver is registered only once per view. A second call reuses it, which avoids
        // registering the same receiver twice.
        if (smsReceiver == null) {
        smsReceiver = new SmsReceiver();
        smsReceiver.setCallback(fragment);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        getContext().registerReceiver(smsReceiver, intentFilter);
        }

        // The SMS Retriever is started again on every request, before the PIN request is sent.
        startSmsListener();

        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)){
            showProgress();

            PortfolioOtpRequest portfolioOtpRequest = new PortfolioOtpRequest();
            portfolioOtpRequest.setAuthToken(preferences.getAuthToken());
            // The volume is sent without grouping commas; for example, "1,500" becomes "1500".
            portfolioOtpRequest.setVolume(removeCommas(transactionVolumeField.getText().toString()));
            // selectedItem must be non-null here. validateInputs, which runs before this call from
            // the submit button, requires it.
            portfolioOtpRequest.setSecurityId(selectedItem.getSecurityId());
            // The account number must parse as a number. For example, "12345.0" is sent as
            // "12345". Text that is not numeric throws here, outside the callback.
            portfolioOtpRequest.setAccountNumber(""+Double.valueOf(Double.parseDouble(beneficiary.getAccountNumber())).intValue());
            portfolioOtpRequest.setBeneficiaryId(beneficiary.getBeneficiaryId());
            portfolioOtpRequest.setReasonCode(beneficiary.getReasonCode());
            portfolioOtpRequest.setSymbol(selectedItem.getSymbol());

            apiClient.generatePortfolioTransferOtp(portfolioOtpRequest, new Callback<Object>() {
                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    // HTTP status 406 is treated as an expired session. Every other failure,
                    // including one with no response, shows the no-services dialog, and any
                    // exception from that dialog is ignored.
                    if(error!=null&&error.getResponse()!=null&&error.getResponse().getStatus()==406){
                        getMainActivity().showSessionExpired();
                    }else {
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        try {
                            Gson gson = new Gson();
                            AuthResponse otpResponse = gson.fromJson(gson.toJson(o), AuthResponse.class);
                            // A token in the response replaces the stored one before the result is
                            // checked, so later calls use the newest token. A reply without a
                            // token is still checked.
                            if(otpResponse!=null) {
                                if(otpResponse.getAuthToken()!=null)
                                    preferences.setAuthToken(otpResponse.getAuthToken());

                                // On success the security, volume and remarks fields are locked so
                                // the summary matches what was sent. Resend is also disabled for
                                // 30 000 ms, 30 seconds, before the summary replaces the editable
                                // form.
                                if (otpResponse.isSuccess() == true) {
                                    fragment.securitySymbolField.setEnabled(false);
                                    fragment.transactionVolumeField.setEnabled(false);
                                    fragment.remarksField.setEnabled(false);
                                    fragment.resendButton.setEnabled(false);
                                    fragment.resendButton.setAlpha(0.5f);

                                    Handler handler = new Handler();
                                    final Runnable r = new Runnable() {
                                        public void run() {
                                            fragment.resendButton.setEnabled(true);
                                            fragment.resendButton.setAlpha(1f);
                                        }
                                    };

                                    handler.postDelayed(r, 30000);
                                    fragment.showSummary();
                                } else {
                                    // On refusal the server's message is shown, and the form stays
                                    // editable so the user can change the input and try again.
                                    new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.error))
                                            .setContentText(otpResponse.getMessage())
                                            .setConfirmText(getString(R.string.ok))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.cancel();

                                                }
                                            })
                                            .show();
                                }
                            }
                        } catch (Exception e) {

                            hideProgress();
                        }
                    }
                    // This hide runs after every response, whether null or parsed. On the
                    // exception path it runs a second time after the one in the catch.
                    hideProgress();


                }
            });
        }else{
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that need a dialog only build it here. The single show at the end of the method
        // displays whichever one was built.
        Dialog errorDialog = null;
        final PortfolioTransferFragment fragment = this;
        switch (v.getId()) {
            case R.id.ib_symbol_portfolio:
                // Any earlier empty-field error on the symbol is cleared before the picker tab
                // opens.
                securitySymbolField.setError(null);
                getBaseActivity().openTab(getString(R.string.portfolio_transfer), new SymbolFilterFragment());
                break;
            case R.id.tv_terms_conditions_portfolio:
                getBaseActivity().openTab(getString(R.string.portfolio_transfer), new TermsFragment());
                break;
            case R.id.ib_submit_instruction:
                // No request is made unless validateInputs passes; validateInputs shows its own
                // error dialogs.
                if(validateInputs()){
                    callPortfolioApi("generateOTPPortfolioTransfer");
                }
                break;
            case R.id.ib_ok_portfolio:
                // The PIN must be exactly six characters and pass UiUtils.isInteger. For example,
                // "123456" is submitted, while "12345" or "12a456" builds the error dialog
                // instead.
                if(smsPinField.getText().length()==6&&UiUtils.isInteger(smsPinField.getText().toString())){
                    callPortfolioApi("submitPortfolioTransferInstructions");
                }else{
                    errorDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error))
                            .setContentText("Please enter 6 digit One Time Password.")
                            .setConfirmText(getString(R.string.ok))
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.cancel();
                                }
                            });
                }

                break;
            case R.id.ib_resend_portfolio:
                // The button is dimmed and disabled before the request, so taps during the
                // 30-second wait are ignored. The same wait is started by requestOtp on its first
                // success.
                resendButton.setEnabled(false);
                resendButton.setAlpha(0.5f);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        resendButton.setEnabled(true);
                        resendButton.setAlpha(1f);
                    }
                }, 30000);
                callPortfolioApi("reGenerateOTPPortfolioTransfer");
                break;
            case R.id.ib_cancel_portfolio:
                // Cancel on the PIN step stays on this screen. After confirmation, resetForm
                // brings back the empty editable form.
                errorDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.confirm))
                        .setContentText("All the data entered will be lost. Do you want to continue?")
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                fragment.resetForm();
                                dialog.cancel();

                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.cancel();
                            }
                        });
                break;
            case R.id.ib_cancel:
                // Cancel on the editable form leaves the tab altogether after confirmation, using
                // navigateBackInTab.
                errorDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.confirm))
                        .setContentText("All the data entered will be lost. Do you want to continue?")
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.cancel();
                                getBaseActivity().navigateBackInTab();

                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.cancel();
                            }
                        });
                break;
            case R.id.ib_reset:
                // Reset clears the inputs, balances and terms, but unlike resetForm it leaves view
                // visibility, enabled states, the PIN field and confirmationShown unchanged.
                errorDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.confirm))
                        .setContentText("All the data entered will be lost. Do you want to continue?")
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                remarksField.setText("");
                                securitySymbolField.setText("");
                                transactionVolumeField.setText("");
                                previousVolume = "";
                                selectedItem = null;
                                tariffDeductedText.setText("0");
                                availableBalanceText.setText("0");
                                netBalanceText.setText("0");
                                securitySymbolField.setText("");
                                termsCheckBox.setChecked(false);
                                termsAccepted = false;
                                // GONE removes the clear button from the layout, whereas the clear
                                // and resetForm paths use INVISIBLE, which keeps its space.
                                clearButton.setVisibility(View.GONE);
                                dialog.cancel();

                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.cancel();
                            }
                        });
                break;
            case R.id.ib_clear_portfolio:
                // Clears only the chosen security and its figures. The typed volume and remarks
                // remain, and validateInputs will reject the form until a security is picked
                // again.
                securitySymbolField.setText("");
                selectedItem = null;
                tariffDeductedText.setText("0");
                availableBalanceText.setText("0");
                netBalanceText.setText("0");
                clearButton.setVisibility(View.INVISIBLE);

                break;
            default:
                break;

        }
        // Only the confirm and PIN-error cases set errorDialog, so every other case shows nothing
        // here.
        if(errorDialog!=null)
            errorDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it to container, because the fragment system
        // adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_portfolio_transfer_details, container, false);
        // Called when the view is created, matching the pattern of calling showProgress before
        // each request and hideProgress when it ends.
        showProgress();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().setSubHeading(getString(R.string.portfolio_transfer));
        getToolbarController().showSubHeading();
        getToolbarController().showBackButton();
        getMainActivity().closeDrawer();
        getToolbarController().hideRightButton();
        getToolbarController().hideLogo();
        // setChecked fires the listener set in onViewCreated only when the state actually changes.
        // The explicit enable and disable below therefore also covers the unchanged case.
        if(termsCheckBox!=null){
            termsCheckBox.setChecked(termsAccepted);
        }
        if(termsCheckBox.isChecked()){
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
        }else{
            submitButton.setEnabled(false);
            submitButton.setAlpha(.5f);
        }

        // With a security in selectedItem, its symbol and balances are redrawn and the clear
        // button appears. Without one, the symbol text is wiped so it cannot disagree with the
        // null selection.
        if(selectedItem!=null){
            showSelectedItem(selectedItem);
            clearButton.setVisibility(View.VISIBLE);
        }else{
            securitySymbolField.setText("");
            clearButton.setVisibility(View.INVISIBLE);
        }



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver belongs to the view's lifetime. It is unregistered here and nulled, so the
        // next PIN request on a new view registers a fresh one.
        if (smsReceiver != null) {
            getContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every new view starts on the editable form with the PIN step hidden, even if a summary
        // had been shown before.
        oneTimePinBottomView.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
        nonEditableFieldsView.setVisibility(View.GONE);
        editableFieldsView.setVisibility(View.VISIBLE);


        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Each change is written to the static flag, so the choice survives while another
                // tab, such as the terms page, covers this fragment.
                termsAccepted = isChecked;
                if (termsCheckBox.isChecked()) {
                    submitButton.setEnabled(true);
                    submitButton.setAlpha(1f);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(.5f);
                }

            }
        });
        // The listener fires only on later changes, so the submit state is set once here for the
        // checkbox's current value.
        if (termsCheckBox.isChecked()) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
        } else {
            submitButton.setEnabled(false);
            submitButton.setAlpha(.5f);
        }

        // The symbol field cannot take focus or typing; its text comes only from showSelectedItem,
        // after a security is chosen.
        securitySymbolField.setFocusable(false);
        securitySymbolField.setActivated(false);
        // The arguments must hold a Beneficiary under "OBJECT". A missing bundle or value throws
        // on the next line.
        beneficiary = (Beneficiary) getArguments().getSerializable("OBJECT");
        // The account number is rewritten in place on the shared Beneficiary. For example,
        // "12345.0" becomes "12345", and later requests send this form.
        beneficiary.setAccountNumber(toWholeNumberString(beneficiary.getAccountNumber()));
        // Once the details have loaded, dataLoaded is true and portfolioDetail is kept, so a
        // recreated view fills its labels from them instead of fetching again.
        if(dataLoaded&&portfolioDetail!=null){
            if (portfolioDetail.isSuccess()) {
                iasAccountNumberText.setText(toWholeNumberString(portfolioDetail.getAccountDetails().getIasAccountNumber()));
                iasAccountNumberAccountNameText.setText(portfolioDetail.getAccountDetails().getAccountName());
                availableCashText.setText(formatSignedAmount(portfolioDetail.getAccountDetails().getAvailableCash()));
                currentAvailableCashText.setText(formatSignedAmount(portfolioDetail.getAccountDetails().getCurrentAvailableCash()));
                transactionDateText.setText(portfolioDetail.getTransactionDate());

                beneficiaryParticipantIdText.setText(beneficiary.getBeneficiaryId());
                beneficiaryAccountNumberText.setText(toWholeNumberString(beneficiary.getAccountNumber()));
                beneficiaryParticipantIdDetailText.setText(beneficiary.getBeneficiaryName());
                accountNameText.setText(beneficiary.getAccountName());


                reasonCodeText.setText(beneficiary.getReasonCode());
                reasonCodeDetailText.setText(beneficiary.getReasonCodeDescription());
                hideProgress();
            }
        }else {
            // First load, or a load that never succeeded, goes through callPortfolioApi so the
            // details request gets its signed key.
            callPortfolioApi("getPortfolioTransferDetails");
        }

    }

    /**
     * Requests the account and transaction date for the header labels. Beneficiary labels are
     * filled at the same time, and only when the server reports success.
     */
    public void fetchPortfolioDetails(){
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)){
            showProgress();
            PortfolioDetailRequest portfolioDetailRequest = new PortfolioDetailRequest();
            portfolioDetailRequest.setAuthToken(preferences.getAuthToken());
            apiClient.fetchPortfolioDetails(portfolioDetailRequest, new Callback<Object>() {
                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    if(error!=null&&error.getResponse()!=null&&error.getResponse().getStatus()==406){
                        if(getMainActivity()!=null){
                            getMainActivity().showSessionExpired();
                        }

                    }else {
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        try {
                            Gson gson = new Gson();

                            final String json = gson.toJson(o);
                            // portfolioDetail is replaced even when the response reports failure.
                            // dataLoaded stays false then, so a recreated view fetches again.
                            portfolioDetail = gson.fromJson(json, AccountResponse.class);
                            if (portfolioDetail != null) {
                                // A token is stored only when it is non-empty, so a blank token
                                // never overwrites a valid one.
                                if(portfolioDetail.getAuthToken()!=null&&!portfolioDetail.getAuthToken().isEmpty())
                                    preferences.setAuthToken(portfolioDetail.getAuthToken());
                                if (portfolioDetail.isSuccess()) {
                                    iasAccountNumberText.setText(toWholeNumberString(portfolioDetail.getAccountDetails().getIasAccountNumber()));
                                    iasAccountNumberAccountNameText.setText(portfolioDetail.getAccountDetails().getAccountName());
                                    // Cash figures go through formatSignedAmount so negatives keep
                                    // their minus; for example, "-250.5" shows "-250.50".
                                    availableCashText.setText(formatSignedAmount(portfolioDetail.getAccountDetails().getAvailableCash()));
                                    currentAvailableCashText.setText(formatSignedAmount(portfolioDetail.getAccountDetails().getCurrentAvailableCash()));
                                    transactionDateText.setText(portfolioDetail.getTransactionDate());

                                    beneficiaryParticipantIdText.setText(beneficiary.getBeneficiaryId());
                                    beneficiaryAccountNumberText.setText(toWholeNumberString(beneficiary.getAccountNumber()));
                                    beneficiaryParticipantIdDetailText.setText(beneficiary.getBeneficiaryName());
                                    accountNameText.setText(beneficiary.getAccountName());


                                    reasonCodeText.setText(beneficiary.getReasonCode());
                                    reasonCodeDetailText.setText(beneficiary.getReasonCodeDescription());
                                    // Set only after a successful fill, which lets onViewCreated
                                    // skip the request for the lifetime of this instance.
                                    dataLoaded=true;
                                    hideProgress();
                                }
                            }
                        } catch (Exception e) {

                            hideProgress();
                        }
                    }
                    hideProgress();


                }
            });
        }else{
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }
    /**
     * Quotes the tariff for the typed volume of selectedItem, which must be non-null. The only
     * callers, showSelectedItem and the volume focus listener, check that first.
     */
    public void fetchTariffDeduction(){
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            Integer valInt = 0;
            // Commas are removed and the volume is parsed as an int. "1,500" sends 1500, while "",
            // "abc" or a value beyond the int range sends 0 because the parse error is ignored.
            String valString = transactionVolumeField.getText().toString().replace(",","");
            try {

                valInt = Integer.parseInt(valString);
            }catch(NumberFormatException e){

            }

            TariffDeductionRequest tariffDeductionRequest = new TariffDeductionRequest();
            tariffDeductionRequest.setAuthToken(preferences.getAuthToken());
            // The beneficiary account number is sent as the whole-number string set in
            // onViewCreated, without the Double conversion that requestOtp applies.
            tariffDeductionRequest.setAccountNumber(beneficiary.getAccountNumber());
            tariffDeductionRequest.setBeneficiaryId(beneficiary.getBeneficiaryId());
            tariffDeductionRequest.setSecurityId(selectedItem.getSecurityId());
            tariffDeductionRequest.setVolume("" +valInt);

            apiClient.fetchTariffDeduction(tariffDeductionRequest, new Callback<Object>() {
                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    if(error!=null&&error.getResponse()!=null&&error.getResponse().getStatus()==406){
                        getMainActivity().showSessionExpired();

                    }else {
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        try {
                            Gson gson = new Gson();

                            final String json = gson.toJson(o);
                            TariffResponse tariffResponse = gson.fromJson(json, TariffResponse.class);
                            if (tariffResponse != null) {
                                if(tariffResponse.getAuthToken()!=null&&!tariffResponse.getAuthToken().isEmpty())
                                    preferences.setAuthToken(tariffResponse.getAuthToken());
                                if (tariffResponse.isSuccess()) {


                                    // The tariff is shown through formatCurrency. For example,
                                    // "25.5" appears as "25.50" and "40" as "40".
                                    tariffDeductedText.setText(""+formatCurrency(tariffResponse.getTariff()));
                                }
                            }
                        } catch (Exception e) {

                            hideProgress();
                        }
                    }
                    hideProgress();


                }
            });

            showProgress();
        }else{
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }
    /**
     * Asks for a new PIN. The SMS Retriever is restarted (and the receiver registered if it is
     * not), so the new SMS is delivered to this fragment.
     */
    public void resendOtp() {
        // Unlike requestOtp, the request carries only the auth token, so the form's current values
        // are not sent again for a resend.
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            showProgress();

            // A receiver is registered only if none exists, so this path also works after the view
            // was recreated and the old receiver was unregistered.
            if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
            smsReceiver.setCallback(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            getContext().registerReceiver(smsReceiver, intentFilter);
            }

            startSmsListener();

            PortfolioOtpRegenerateRequest portfolioOtpRegenerateRequest = new PortfolioOtpRegenerateRequest();
            portfolioOtpRegenerateRequest.setAuthToken(preferences.getAuthToken());

            apiClient.regeneratePortfolioTransferOtp(portfolioOtpRegenerateRequest, new Callback<Object>() {
                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                        getMainActivity().showSessionExpired();

                    } else {
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void success(Object o, Response response) {
                    if (o != null) {
                        try {
                            Gson gson = new Gson();

                            final String json = gson.toJson(o);
                            AuthResponse baseResponse = gson.fromJson(json, AuthResponse.class);
                            if (baseResponse != null) {
                                // As with the details and tariff calls, only a non-empty token
                                // replaces the stored one.
                                if (baseResponse.getAuthToken()!=null&&!baseResponse.getAuthToken().isEmpty())
                                    preferences.setAuthToken(baseResponse.getAuthToken());
                                // Both outcomes show the server's message. Success uses a success
                                // dialog, refusal an error dialog, and neither changes the form or
                                // the PIN field.
                                if (baseResponse.isSuccess()) {
                                    new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(getString(R.string.alert))
                                            .setContentText(baseResponse.getMessage())
                                            .setConfirmText(getString(R.string.ok))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.cancel();

                                                }
                                            })
                                            .show();

                                } else {
                                    new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.alert))
                                            .setContentText(baseResponse.getMessage())
                                            .setConfirmText(getString(R.string.ok))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.cancel();

                                                }
                                            })
                                            .show();

                                }

                            }
                            // Progress is hidden once parsing is done, on success and refusal
                            // alike. A null response body never reaches this line.
                            hideProgress();
                        } catch (Exception e) {

                            hideProgress();
                        }
                    }
                }
            });
        }
    }
    /**
     * Copies the typed remarks, volume and symbol into read-only labels and swaps the editable
     * form for the summary with PIN entry. requestOtp calls it only after the server accepts the
     * PIN request.
     */
    public void showSummary() {
        bottomView.setVisibility(View.GONE);
        oneTimePinBottomView.setVisibility(View.VISIBLE);
        editableFieldsView.setVisibility(View.GONE);
        remarksNonEditableText.setText(remarksField.getText().toString());
        transactionVolumeNonEditableText.setText(transactionVolumeField.getText().toString());
        securitySymbolNonEditableText.setText(securitySymbolField.getText().toString());
        nonEditableFieldsView.setVisibility(View.VISIBLE);
        // fullScroll with FOCUS_DOWN scrolls to the bottom, where the PIN field and its buttons
        // now appear.
        stickyScrollView.fullScroll(View.FOCUS_DOWN);
        confirmationShown = true;
    }
    /**
     * Sends the final instruction with the PIN from the summary screen. The volume, remarks and
     * security are read again from the locked fields, so they match what the PIN request sent.
     */
    public void submitInstructions(){
        if (UiUtils.isNetworkAvailable(getBaseActivity(), false)){
            showProgress();

            PortfolioTransferInstructions portfolioInstructionsModel = new PortfolioTransferInstructions();
            portfolioInstructionsModel.setAuthToken(preferences.getAuthToken());

            // Same conversion as in requestOtp: "12345.0" is sent as "12345", and the account
            // number must be numeric.
            portfolioInstructionsModel.setAccountNumber(""+Double.valueOf(Double.parseDouble(beneficiary.getAccountNumber())).intValue());
            portfolioInstructionsModel.setBeneficiaryId(beneficiary.getBeneficiaryId());
            // The device's ANDROID_ID from Settings.Secure is sent as the device id with every
            // submission.
            String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            portfolioInstructionsModel.setDeviceId(android_id);
            // The PIN is sent as typed. The OK handler has already required exactly six characters
            // that UiUtils.isInteger accepts.
            portfolioInstructionsModel.setPin(smsPinField.getText().toString());
            portfolioInstructionsModel.setReasonCode(beneficiary.getReasonCode());
            portfolioInstructionsModel.setVolume(removeCommas(transactionVolumeField.getText().toString()));
            portfolioInstructionsModel.setRemarks(remarksField.getText().toString());
            portfolioInstructionsModel.setSecurityId(selectedItem.getSecurityId());
            portfolioInstructionsModel.setSymbol(selectedItem.getSymbol());

            apiClient.submitPortfolioTransferInstructions(portfolioInstructionsModel, new Callback<Object>() {
                        @Override
                        public void failure(RetrofitError error) {
                            hideProgress();
                            if(error!=null&&error.getResponse()!=null&&error.getResponse().getStatus()==406){
                                getMainActivity().showSessionExpired();
                            }else {
                                try {
                                    UiUtils.showNoServicesDialog(getBaseActivity());
                                } catch (Exception e) {

                                }
                            }
                        }

                        @Override
                        public void success(Object o, Response response) {
                            if (o != null) {
                                Gson gson = new Gson();

                                final String json = gson.toJson(o);
                                TransactionDataResponse transactionDataResponse = gson.fromJson(json, TransactionDataResponse.class);
                                if (transactionDataResponse != null) {
                                    // Any non-null token is stored here, including an empty one,
                                    // which differs from the details, tariff and resend calls.
                                    if(transactionDataResponse.getAuthToken()!=null)
                                        preferences.setAuthToken(transactionDataResponse.getAuthToken());
                                    try {
                                        if (transactionDataResponse.isSuccess()) {
                                            TransactionDetails transferDetail = transactionDataResponse.getData();
                                            // openTransferConfirmation opens the detail tab and
                                            // then clears the form and shared state, so nothing
                                            // else needs resetting on this path.
                                            openTransferConfirmation(transferDetail);
                                            hideProgress();
                                        } else {
                                            // Only a message equal to "invalid pin", ignoring
                                            // case, is shown to the user. Every other refusal
                                            // shows the generic no-services dialog.
                                            if (transactionDataResponse.getMessage().equalsIgnoreCase("invalid pin")) {
                                                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText(getString(R.string.error))
                                                        .setContentText(transactionDataResponse.getMessage())
                                                        .setConfirmText(getString(R.string.ok))
                                                        .showCancelButton(false)
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                            @Override
                                                            public void onClick(SweetAlertDialog dialog) {
                                                                try {
                                                                    dialog.cancel();
                                                                } catch (Exception e) {

                                                                }

                                                            }
                                                        })
                                                        .show();
                                            } else {
                                                try {
                                                    UiUtils.showNoServicesDialog(getBaseActivity());
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    // The PIN is cleared after every parsed response, so a retry
                                    // after a refused PIN needs a new entry.
                                    smsPinField.setText("");
                                    hideProgress();
                                }

                            }
                        }
                    }

            );


        }else{
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    /**
     * Returns true only when a security is selected, the symbol text is not empty, the volume is
     * not empty and the terms box is checked. Each failing check shows its own dialog, so an empty
     * symbol and an empty volume show two dialogs.
     */
    public boolean validateInputs(){
        boolean result = false;

        if(selectedItem!=null){
            boolean symbolEntered = true;
            // The symbol text is checked separately from selectedItem, since the text can be empty
            // while a selection is still held.
            if(securitySymbolField.getText().toString().length()<1){
                securitySymbolField.setError(getString(R.string.empty_field_error));
                symbolEntered=false;
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText("Please input required fields.")
                        .setConfirmText(getString(R.string.ok))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            // An empty volume fails here before the terms are checked. The volume's numeric value
            // is not checked; the server and the tariff quote handle that.
            if(transactionVolumeField.getText().toString().length()<1){
                transactionVolumeField.setError(getString(R.string.empty_field_error));
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText("Please input required fields.")
                        .setConfirmText(getString(R.string.ok))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }else if (termsCheckBox.isChecked()){
                // symbolEntered is false when the symbol text is empty, so a selected security
                // with a cleared symbol still fails.
                result = symbolEntered;
            }else{
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText("You must agree to terms and conditions.")
                        .setConfirmText(getString(R.string.ok))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.cancel();
                            }
                        })
                        .show();

            }
        }else{
            // With no security chosen, only the symbol error is shown; the volume and terms are
            // not examined.
            securitySymbolField.setError(getString(R.string.empty_field_error));
            new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.error))
                    .setContentText("Please input required fields.")
                    .setConfirmText(getString(R.string.ok))
                    .showCancelButton(false)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.cancel();
                        }
                    })
                    .show();

        }



        return result;
    }

    /**
     * Returns the screen to the empty editable form. It re-enables the fields that requestOtp
     * locked, clears every input and figure, and resets the shared statics. The cancel
     * confirmation on the PIN step calls it.
     */
    public void resetForm(){
        clearButton.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        oneTimePinBottomView.setVisibility(View.GONE);
        nonEditableFieldsView.setVisibility(View.GONE);
        editableFieldsView.setVisibility(View.VISIBLE);
        securitySymbolField.setEnabled(true);
        transactionVolumeField.setEnabled(true);
        remarksField.setEnabled(true);
        securitySymbolField.setText("");
        remarksField.setText("");
        transactionVolumeField.setText("");
        previousVolume = "";
        smsPinField.setText("");
        netBalanceText.setText("0");
        availableBalanceText.setText("0");
        tariffDeductedText.setText("0");
        selectedItem = null;

        confirmationShown=false;
        termsAccepted=false;
        // Unchecking fires the checkbox listener when the box was checked, which disables submit
        // again. termsAccepted was already set to false just above.
        termsCheckBox.setChecked(false);



    }
    /**
     * Starts Google Play services' SMS Retriever for this context, so a matching SMS is broadcast
     * to the receiver registered by requestOtp or resendOtp.
     */
    public void startSmsListener(){
        SmsRetrieverClient client = SmsRetriever.getClient(getContext());

        // Starts listening for the OTP SMS; a match is delivered to smsReceiver.
        Task<Void> task = client.startSmsRetriever();

        // Both outcomes are only logged. The PIN request goes ahead either way, and the user can
        // still type the PIN by hand if the listener did not start.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("startSMSListener","success started");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
               Log.e("startSMSListener",e.getMessage());
            }
        });
    }
}
