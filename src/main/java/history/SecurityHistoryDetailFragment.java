/*
 * Shows the detail of one security history entry, named by the transaction strings in the
 * fragment's arguments. While the view is created, it shows progress and starts fetchDetail. That
 * method gets the server time, signs getSecurityHistoryDetail with it through the main activity
 * and stores the result as the session key before calling requestDetail. requestDetail sends the
 * stored auth token with the three argument strings. A successful reply fills the injected text
 * views and may replace the stored token, while an unsuccessful reply or an error opens the
 * no-services dialog, or the session-expired screen on HTTP 406.
 */
package history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;
import app.search.model.request.TransactionActionRequest;
import app.search.model.response.SecurityDetailResponse;
import app.search.model.response.SecurityTransaction;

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

public class SecurityHistoryDetailFragment extends BaseFragment {

    /**
     * Each injected view is bound by RoboGuice to the view with this id and is written only by the
     * success path of requestDetail.
     */
    @InjectView(R.id.tv_pledge_security_history_detail)
    TextView pledgeText;

    @InjectView(R.id.tv_pending_in_security_history_detail)
    TextView pendingInText;

    @InjectView(R.id.tv_pending_out_security_history_detail)
    TextView pendingOutText;

    @InjectView(R.id.tv_blocked_security_history_detail)
    TextView blockedText;

    View rootView;

    @InjectView(R.id.tv_date_security_history_detail)
    TextView dateText;

    @InjectView(R.id.tv_transaction_reference_security_history_detail)
    TextView referenceText;

    @InjectView(R.id.tv_transaction_group_security_history_detail)
    TextView groupText;

    @InjectView(R.id.tv_security_symbol_security_history_detail)
    TextView symbolText;

    @InjectView(R.id.tv_security_name_security_history_detail)
    TextView securityNameText;

    @InjectView(R.id.tv_description_details_security_history_detail)
    TextView descriptionText;

    @InjectView(R.id.tv_transaction_volume_security_history_detail)
    TextView volumeText;

    @InjectView(R.id.tv_available_security_history_detail)
    TextView availableText;

    @InjectView(R.id.tv_freeze_security_history_detail)
    TextView freezeText;

    /**
     * The bundle has to carry the string keys operation_code, transaction_code and transaction_id,
     * which requestDetail reads; a missing key puts null into the request.
     */
    public static SecurityHistoryDetailFragment newInstance(Bundle args) {
        SecurityHistoryDetailFragment fragment = new SecurityHistoryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
    }

    // Fetches the server time, builds the session key from it and then loads the detail
    public void fetchDetail(final String apiName){

        // When offline, no time request is made and only the internet error dialog opens.
        if(UiUtils.isNetworkAvailable(getBaseActivity(),false)){

            showProgress();

            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse timeResponse, Response response) {

                    if (timeResponse !=null){

                        try{

                            // With the STRING policy, Gson writes any long fields as JSON strings,
                            // and reading them back into TimeResponse restores the numbers, which
                            // gives a copy of the reply.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = gsonBuilder.create();

                            TimeResponse parsedTime = gson.fromJson(gson.toJson(timeResponse), TimeResponse.class);

                            if (parsedTime !=null){
                                // Concatenation turns the time into text, so a long of 1234 is
                                // signed as "1234".
                                String serverTime = ""+parsedTime.getTime();
                                // Here apiName is getSecurityHistoryDetail, as passed from
                                // onCreateView, so the stored key is built for this detail call.
                                String sessionKey = getMainActivity().signRequest(apiName,serverTime);

                                preferences.setEncryptedSessionKey(sessionKey);

                                requestDetail();

                            }
                        }catch (Exception ex){
                            // An exception while copying or building the key only hides progress.
                            // No dialog is shown.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Hides progress. Any exception raised while opening the no-services dialog is
                    // discarded, so the callback returns normally.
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
     * Parses dd/MM/yyyy with English locale rules and writes the weekday name, then d-MMM-yyyy, in
     * the device's default locale, so the names follow the device language. On an English device,
     * day 07 of month 11 appears as 7-Nov after the weekday. Null or unparsable input is caught
     * and returns an empty string.
     */
    public String formatDate(String dateStr){

        try{
            SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);

            Date date = parser.parse(dateStr);

            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, d-MMM-yyyy");


            return formatter.format(date);


        }catch (Exception ex){}

        return "";
    }

    /**
     * Builds the request before the network check, from the stored auth token and the three
     * argument strings. It shows no progress of its own; the handlers below hide the indicator
     * that fetchDetail showed.
     */
    public void requestDetail() {


        TransactionActionRequest request = new TransactionActionRequest();
        request.setAuthToken(preferences.getAuthToken());

        request.setOperationCode(getArguments().getString("operation_code"));
        request.setTransactionCode(getArguments().getString("transaction_code"));
        request.setTransactionId(getArguments().getString("transaction_id"));


        if (UiUtils.isNetworkAvailable(getBaseActivity(),false)){

            // The callback takes a plain Object, so the reply is serialized back to JSON and
            // parsed as SecurityDetailResponse.
            apiClient.fetchSecurityHistoryDetail(request,new Callback<Object>() {
                @Override
                public void success(Object object, Response response) {

                    if (object != null){
                        try{

                        Gson gson = new Gson();
                        String json = gson.toJson(object);
                        SecurityDetailResponse securityResponse = new SecurityDetailResponse();
                        securityResponse = gson.fromJson(json,SecurityDetailResponse.class);

                        if (securityResponse != null){

                            // A non-empty token from the reply replaces the stored one and an
                            // empty token keeps it. A null token throws into the catch below.
                            if (!securityResponse.getAuthToken().isEmpty()){
                                preferences.setAuthToken(securityResponse.getAuthToken());
                            }

                            // Copies the fields of the security entry into the views. groupText
                            // receives the transaction id, and the date goes through formatDate.
                            if (securityResponse.isSuccess()){

                                SecurityTransaction security = new SecurityTransaction();
                                security = securityResponse.getSecurity();

                                availableText.setText(security.getAvailable());
                                blockedText.setText(security.getBlocked());
                                referenceText.setText(security.getTransRef());

                                dateText.setText(formatDate(security.getDate()));
                                pledgeText.setText(security.getPledge());
                                descriptionText.setText(security.getTransDesc());
                                freezeText.setText(security.getFreeze());
                                groupText.setText(security.getTransactionId());
                                symbolText.setText(security.getSecuritySymbol());
                                securityNameText.setText(security.getSecurityName());
                                volumeText.setText(security.getTransVolume());
                                pendingInText.setText(security.getPendingIn());
                                pendingOutText.setText(security.getPendingOut());
                                blockedText.setText(security.getBlocked());

                            }else{
                                // Any unsuccessful status opens the no-services dialog, whatever
                                // its message says.
                                try{
                                    UiUtils.showNoServicesDialog(getBaseActivity());
                                }catch (Exception exception){}
                            }

                        }
                        // Runs after both branches and after a null parsed reply, hiding progress
                        // on each path.
                        hideProgress();
                        }catch (Exception ex){
                            // An exception above, such as a null security entry, is caught here.
                            // Progress is hidden and the no-services dialog is attempted.
                            hideProgress();
                            try{
                                UiUtils.showNoServicesDialog(getBaseActivity());
                            }catch (Exception exception){}
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Progress is hidden first. A 406 status calls showSessionExpired. Any other
                    // status, an error with no HTTP response and a null error all open the
                    // no-services dialog.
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
            // When offline, the request built above is never sent and only the internet error
            // dialog opens.
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_security_detail_history,container,false);
        // Progress is shown and the time fetch starts while the view is still being created. The
        // replies are handled later in the callbacks.
        showProgress();
        fetchDetail("getSecurityHistoryDetail");
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back to this screen reapplies the back button, hidden
        // logo, visible toolbar, history subheading and visible navigator.
        super.onResume();
        getToolbarController().showBackButton();
        getToolbarController().hideLogo();
        getToolbarController().show();
        getToolbarController().setSubHeading(getString(R.string.history));
        getNavigator().show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideProgress();

    }
}
