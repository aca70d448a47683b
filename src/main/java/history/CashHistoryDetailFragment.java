/*
 * Shows the detail of one cash history entry, named by the transaction strings in the fragment's
 * arguments. Once the view exists, it asks the server for the time and signs the api name with
 * that time through the main activity. It stores the result as the session key, and only then
 * requests the cash detail with the stored auth token and the three argument strings. A successful
 * reply fills the injected text views and may replace the stored auth token. A failure ends in the
 * session-expired screen on HTTP 406, or in a no-data alert or the no-services dialog otherwise,
 * and each network step shows progress that the reply handlers hide.
 */
package history;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;
import app.search.model.request.TransactionQueryRequest;
import app.search.model.response.CashResponse;
import app.search.model.response.CashTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class CashHistoryDetailFragment extends BaseFragment {

    /**
     * Each injected view is bound by RoboGuice to the view with this id and is written only by the
     * success path of requestDetail.
     */
    @InjectView(R.id.tv_transaction_date_cash_detail_history)
    TextView dateText;

    @InjectView(R.id.tv_transaction_reference_cash_detail_history)
    TextView referenceText;


    @InjectView(R.id.tv_transaction_id_cash_detail_history)
    TextView transactionIdText;

    @InjectView(R.id.tv_transaction_amount_cash_detail_history)
    TextView amountText;

    @InjectView(R.id.tv_fee_name_cash_detail_history)
    TextView feeNameText;

    @InjectView(R.id.tv_ch_po_dd_cash_detail_history)
    TextView chPoDdText;

    @InjectView(R.id.tv_available_cash_detail_history)
    TextView availableText;

    @InjectView(R.id.tv_pending_in_cash_detail_history)
    TextView pendingInText;

    @InjectView(R.id.tv_pending_out_cash_detail_history)
    TextView pendingOutText;

    View rootView;

    /**
     * The bundle has to carry the string keys transaction_code, operation_code and transaction_id,
     * which requestDetail reads; a missing key puts null into the request.
     */
    public static CashHistoryDetailFragment newInstance(Bundle args) {
        CashHistoryDetailFragment fragment = new CashHistoryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {

    }


    // Fetches the server time, builds the session key from it and then loads the detail
    public void fetchDetail(final String apiName){

        // When offline, no time request is made and only the internet error dialog opens. Progress
        // is not shown on that path.
        if(UiUtils.isNetworkAvailable(getBaseActivity(),false)){

            showProgress();

            // The detail request is reached only through this success path, after the key for
            // apiName has been stored. If the time call fails, no detail is requested.
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse timeResponse, Response response) {

                    if (timeResponse !=null){

                        try{

                            // With the STRING policy, Gson writes any long fields as JSON strings,
                            // and parsing them back into TimeResponse reads them as numbers again,
                            // so the round trip yields a copy of the reply.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = gsonBuilder.create();

                            TimeResponse parsedTime = gson.fromJson(gson.toJson(timeResponse), TimeResponse.class);

                            if (parsedTime !=null){
                                // String concatenation turns the time into its text form, so a
                                // long of 1234 becomes "1234" before it is signed.
                                String serverTime = ""+parsedTime.getTime();
                                String sessionKey = getMainActivity().signRequest(apiName,serverTime);

                                preferences.setEncryptedSessionKey(sessionKey);

                                requestDetail();

                            }
                        }catch (Exception ex){
                            // Any exception while copying or building the key ends here. Progress
                            // is hidden and no dialog is shown.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Hides progress first. Any exception raised while opening the no-services
                    // dialog is discarded, so the callback returns normally.
                    hideProgress();
                    try{
                        UiUtils.showNoServicesDialog(getBaseActivity());
                    }catch (Exception exception){}
                }
            });

        }else{

            UiUtils.showInternetErrorDialog(getBaseActivity());

        }
    }

    /**
     * Parses a dd/MM/yyyy string and rewrites it as the weekday name, then d-MMM-yyyy, with US
     * English names. A day of 05 in month 03 therefore appears as 5-Mar after the weekday. Null or
     * unparsable input throws inside the try, and the method then returns an empty string.
     */
    public String formatDate(String dateString){

        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date toConvert = sdf.parse(dateString);
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US);

            return sdf2.format(toConvert);
        }catch (Exception ex){}

        return "";
    }

    /**
     * Sends the detail query built from the stored auth token and the three argument strings. In
     * this class it is called only from the time callback in fetchDetail.
     */
    public void requestDetail() {

        if (UiUtils.isNetworkAvailable(getBaseActivity(),false)){

            showProgress();

            TransactionQueryRequest request = new TransactionQueryRequest();
            request.setAuthToken(preferences.getAuthToken());

            request.setTransactionCode(getArguments().getString("transaction_code"));
            request.setOperationCode(getArguments().getString("operation_code"));
            request.setTransactionId(getArguments().getString("transaction_id"));

            // The callback takes a plain Object, so the reply is serialized back to JSON and
            // parsed as CashResponse below.
            apiClient.fetchCashHistoryDetail(request,new Callback<Object>() {
                @Override
                public void success(Object object, Response response) {


                    if (object != null){
                        try{

                            Gson gson = new Gson();
                            String json = gson.toJson(object);
                            CashResponse cashResponse = gson.fromJson(json,CashResponse.class);

                            if (cashResponse != null){

                                // A non-empty token in the reply replaces the stored one, and an
                                // empty token keeps the current one. A null token throws into the
                                // catch below, which hides progress and shows the service dialog.
                                if (!cashResponse.getAuthToken().isEmpty()){
                                    preferences.setAuthToken(cashResponse.getAuthToken());
                                }

                                // On success, nine fields of the cash entry go straight into the
                                // text views. Only the date passes through formatDate first.
                                if (cashResponse.isSuccess()){

                                    CashTransaction cash = cashResponse.getCash();

                                    availableText.setText(cash.getAvailable());
                                    chPoDdText.setText(cash.getMode());
                                    feeNameText.setText(cash.getFeeName());
                                    pendingInText.setText(cash.getPendingIn());
                                    pendingOutText.setText(cash.getPendingOut());
                                    amountText.setText(cash.getTransactionAmt());
                                    dateText.setText(formatDate(cash.getDate()));
                                    transactionIdText.setText(cash.getTransactionId());
                                    referenceText.setText(cash.getTransactionRef());

                                }else{
                                    // Only a message equal to No data found, in any letter case,
                                    // gets the dedicated alert. Every other failure message opens
                                    // the no-services dialog.
                                    if (cashResponse.getMessage().equalsIgnoreCase("No data found")){
                                        showNoDataAlert();
                                    }else{
                                        try{
                                            UiUtils.showNoServicesDialog(getBaseActivity());
                                        }catch (Exception exception){}
                                    }

                                }

                            }

                            // Reached after the success branch, the failure branch and a null
                            // CashResponse alike, so progress is hidden on each of those paths.
                            hideProgress();
                        }catch (Exception ex){
                            // Any other exception above, such as a null cash entry or a null
                            // message, also lands here. Progress is hidden and the no-services
                            // dialog is attempted.
                            hideProgress();
                            try{
                                UiUtils.showNoServicesDialog(getBaseActivity());
                            }catch (Exception exception){}
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    // Progress is hidden first for every failure. A 406 status calls
                    // showSessionExpired. Any other status, an error with no HTTP response such as
                    // a network failure, and a null error all open the no-services dialog.
                    hideProgress();
                    if (error != null){

                        if (error.getResponse() != null){
                            if (error.getResponse().getStatus() == 406){
                                getMainActivity().showSessionExpired();
                            }else{
                                try{
                                    UiUtils.showNoServicesDialog(getBaseActivity());
                                }catch (Exception exception){}
                            }
                        }else{
                            try{
                                UiUtils.showNoServicesDialog(getBaseActivity());
                            }catch (Exception exception){}
                        }
                    }else{
                        try{
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        }catch (Exception exception){}
                    }
                }
            });

        }else{
            // When offline, no request is sent. The internet error dialog opens and the progress
            // shown by fetchDetail is hidden.
            UiUtils.showInternetErrorDialog(getBaseActivity());
            hideProgress();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false because the framework adds the returned
        // view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_cash_history_detail, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back to this screen reapplies the back button, the
        // visible navigator and toolbar, the hidden logo and the history subheading.
        super.onResume();
        getToolbarController().showBackButton();
        getNavigator().show();
        getToolbarController().hideLogo();
        getToolbarController().show();
        getToolbarController().setSubHeading(getString(R.string.history));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fetch starts after super.onViewCreated, so it follows view creation. This api name
        // is the string that fetchDetail signs with the server time.
        fetchDetail("getCashHistoryDetail");
    }

    public void showNoDataAlert(){
        // Opens an error-styled dialog with only a confirm button. Pressing it cancels the dialog
        // and runs nothing else.
        new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.alert))
                .setContentText(getString(R.string.no_data_found_error))
                .setConfirmText(getString(R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    // @TargetApi only silences Lint's API-level check for this method; it adds no
                    // version test at runtime.
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.cancel();
                    }
                })
                .show();
    }
}
