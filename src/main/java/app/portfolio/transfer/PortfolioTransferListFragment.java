/*
 * Shows the beneficiaries a portfolio transfer can go to, and opens the transfer tab for the
 * tapped one. Loading takes two calls. requestBeneficiaries fetches the server time and signs it
 * into a session key kept in preferences. fetchBeneficiaries then sends the stored token and turns
 * the untyped reply into a BeneficiaryListResponse. toRows keeps beneficiary order, so a tapped
 * row position also indexes items. The parsed reply stays in transferResponse, on the fragment
 * rather than the view, so it outlives view recreation.
 */
package app.portfolio.transfer;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.listeners.ItemClickListener;
import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;
import app.norvonex.adapter.NorvonexAdapter;
import app.norvonex.model.NorvonexItem;
import app.banking.model.Beneficiary;
import app.banking.model.BeneficiaryListResponse;
import app.portfolio.model.PortfolioTransferListRequest;
import app.position.detail.DividerItemDecoration;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Lists portfolio transfer beneficiaries. The first view creation fetches the server time and then
 * the list. Once dataLoaded is set, a recreated view rebuilds its rows from the cached
 * transferResponse instead of calling the server again.
 */
public class PortfolioTransferListFragment extends BaseFragment {
    View rootView;


    /**
     * Target of both adapter builds, and of the layout manager and divider set in onResume.
     */
    @InjectView(R.id.rv_portfolio)
    RecyclerView portfolioList;

    /**
     * The last parsed list reply, successful or not. onViewCreated rebuilds rows from it only when
     * isSuccess is true.
     */
    BeneficiaryListResponse transferResponse;
    /**
     * Replaced by a new instance on every build, never updated in place.
     */
    NorvonexAdapter adapter;
    /**
     * Accumulates beneficiaries across replies. The click handlers index it by row position.
     */
    ArrayList<Beneficiary> items;

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public PortfolioTransferListFragment() {
        super();
    }

    @Override
    protected void initViews() {

    }

    /**
     * Truncates a numeric string toward zero: "12.9" gives "12" and "-3.7" gives "-3". Values past
     * the int range saturate to Integer.MAX_VALUE or Integer.MIN_VALUE. Null or unparseable input
     * comes back unchanged.
     */
    public String formatWholeNumber(String modifyMe) {

        try {
            // parseDouble accepts forms such as "1e3", which gives "1000". "NaN" parses too, and
            // casting NaN to int gives 0, so it comes back as "0".
            double conv1 = Double.parseDouble(modifyMe);
            int conv2 = (int) conv1;
            String backToString = "" + conv2;

            modifyMe = backToString;
        } catch (Exception e) {
        }

        return modifyMe;
    }

    /**
     * Requests the beneficiary list with the current token. requestBeneficiaries calls this right
     * after storing the session key built from the server time. Without a network it shows the
     * internet dialog and sends nothing.
     */
    public void fetchBeneficiaries() {
        boolean isConnected = UiUtils.isNetworkAvailable(getBaseActivity(), false);
        if (isConnected) {
            PortfolioTransferListRequest request = new PortfolioTransferListRequest();
            // The token is read when the request is built, so a token that the previous reply
            // replaced is the one sent.
            request.setAuthToken(preferences.getAuthToken());
            // Hidden again at the end of success, in its catch, and in failure.
            showProgress();
            apiClient.fetchPortfolioTransferList(request, new Callback<Object>() {

                @Override
                public void success(Object listResponse, Response response) {
                    // A null body skips parsing. The spinner is still hidden after the if.
                    if (listResponse != null) {
                        try {

                            // the response arrives untyped, so it is converted through JSON
                            Gson gson = new Gson();
                            String mJson = gson.toJson(listResponse);

                            transferResponse = new BeneficiaryListResponse();
                            // A reply whose shape does not fit BeneficiaryListResponse throws a
                            // JsonSyntaxException, which the catch below handles without showing a
                            // dialog.
                            transferResponse = gson.fromJson(mJson, BeneficiaryListResponse.class);

                            // Gson returns null for a body that serializes to the JSON literal
                            // null. Nothing is shown then, and dataLoaded stays unset.
                            if (transferResponse != null) {
                                // A non-empty token in the reply replaces the stored one, so the
                                // next request carries it. An empty or missing token keeps the
                                // current one.
                                if (transferResponse.getAuthToken() != null && !transferResponse.getAuthToken().isEmpty()) {
                                    preferences.setAuthToken(transferResponse.getAuthToken());
                                }
                                if (transferResponse.isSuccess()) {
                                    // Beneficiaries are appended, so every successful reply adds
                                    // to whatever rows the list already holds.
                                    if (items == null) {
                                        items = new ArrayList<Beneficiary>();
                                    }
                                    // A null beneficiary array makes Arrays.asList throw
                                    // NullPointerException. That goes to the catch below with no
                                    // rows built and dataLoaded unset.
                                    items.addAll(Arrays.asList(transferResponse.getBeneficiaryList()));
                                    // The rows come from the whole accumulated list: after two
                                    // successful replies of 3 beneficiaries each, the new adapter
                                    // shows 6 rows.
                                    adapter = new NorvonexAdapter(toRows(items));
                                    adapter.setClickListener(new ItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int position) {
                                            // The tapped Beneficiary travels under "OBJECT".
                                            // items.get(position) relies on the adapter holding
                                            // this same list instance.
                                            Bundle b = new Bundle();
                                            b.putSerializable("OBJECT", items.get(position));

                                            PortfolioTransferFragment fragment = PortfolioTransferFragment.newInstance(b);
                                            // The new tab's title is the same portfolio_transfer
                                            // string this list shows as its sub-heading.
                                            getBaseActivity().openTab(getString(R.string.portfolio_transfer), fragment);
                                        }
                                    });

                                    portfolioList.setAdapter(adapter);
                                } else {
                                    // A reply with success false leaves any earlier adapter in
                                    // place and shows the server's message text.
                                    SweetAlertDialog transfersListResponseModal = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.alert))
                                            .setContentText(transferResponse.getMessage())
                                            .setConfirmText(getString(R.string.ok))
                                            .showCancelButton(false)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                }
                                            });
                                    transfersListResponseModal.show();
                                }
                                // This is set on any parsed reply, successful or not, so
                                // onViewCreated won't fetch again. It rebuilds rows only if the
                                // cached reply succeeded.
                                dataLoaded = true;
                            }

                        } catch (Exception e) {
                            // Execution continues to the hideProgress after the if, and parse
                            // errors show no dialog.
                            hideProgress();
                        }
                    }
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The spinner is hidden before either branch, so it never stays up after a
                    // failed call.
                    hideProgress();
                    // A 406 is handed to the activity's rejected-request handling. Any other
                    // failure, including one with no response, gets the no-services dialog, and
                    // exceptions from showing that dialog are swallowed.
                    if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                        getMainActivity().showSessionExpired();
                    } else {
                        try{

                                UiUtils.showNoServicesDialog(getBaseActivity());
                        }catch (Exception ex){}

                    }
                }
            });
        } else {
            // No spinner was shown on this path, so nothing needs hiding.
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the framework adds the returned view to container itself.
        rootView = inflater.inflate(R.layout.fragment_portfolio_transfer, container, false);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is set on every resume rather than once, so it matches this screen each time
        // the screen comes back to the front.
        getToolbarController().showBackButton();
        getToolbarController().setSubHeading(getString(R.string.portfolio_transfer));
        getToolbarController().hideRightButton();
        getToolbarController().showSubHeading();

        // DividerItemDecoration throws IllegalStateException under any other layout manager, so
        // this must stay a LinearLayoutManager.
        portfolioList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        Drawable dDrawable = ContextCompat.getDrawable(getBaseActivity(), R.drawable.divider_bg);

        // Leaves a 1-pixel gap above every row but the first, with no divider before the first row
        // or after the last. Added once per list, as the fragment resumes more than once.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(dDrawable, false, false, 1);

        if (portfolioList.getItemDecorationCount() == 0) {
            portfolioList.addItemDecoration(itemDecoration);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dataLoaded also stays unset after a failed or interrupted load, so a recreated view
        // tries both calls again.
        if (!dataLoaded) {
            requestBeneficiaries();
        } else {
            // rebuild the list from the response that was already loaded
            if (transferResponse != null && transferResponse.isSuccess()) {
                // A non-empty list is replaced before the cached beneficiaries are added again, so
                // a recreated view doesn't show them twice. An empty existing list is reused as
                // is.
                if (items == null || items.size() >= 1) {
                    items = new ArrayList<Beneficiary>();
                }
                // Suppose the cache holds 4 beneficiaries and items already holds those 4. items
                // is replaced first, so the rebuilt list shows 4 rows, not 8.
                items.addAll(Arrays.asList(transferResponse.getBeneficiaryList()));
                adapter = new NorvonexAdapter(toRows(items));
                // This is the same tap behaviour as in fetchBeneficiaries: it opens the transfer
                // tab with the beneficiary at that position.
                adapter.setClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Bundle b = new Bundle();
                        b.putSerializable("OBJECT", items.get(position));

                        PortfolioTransferFragment fragment = PortfolioTransferFragment.newInstance(b);
                        getBaseActivity().openTab(getString(R.string.portfolio_transfer), fragment);
                    }
                });
                portfolioList.setAdapter(adapter);
            }
        }
    }

    /**
     * One NorvonexAdapter row per beneficiary, in the same order, so a row position indexes the
     * beneficiaries too: account number, and the beneficiary name as the row's name.
     */
    ArrayList<NorvonexItem> toRows(ArrayList<Beneficiary> beneficiaries) {
        ArrayList<NorvonexItem> rows = new ArrayList<NorvonexItem>();
        for (Beneficiary beneficiary : beneficiaries) {
            NorvonexItem row = new NorvonexItem();
            row.setAccountNumber(beneficiary.getAccountNumber());
            row.setHolderName(beneficiary.getBeneficiaryName());
            // The row is added in the beneficiary's place in the order, which keeps positions
            // aligned with items.
            rows.add(row);
        }
        return rows;
    }

    /**
     * Fills items with ten placeholder rows whose ids run from "0" to "9". items must already be
     * non-null, or add throws NullPointerException.
     */
    public void loadSampleData() {
        for (int i = 0; i < 10; i++) {
            Beneficiary item1 = new Beneficiary();

            item1.setBeneficiaryName("10210-ABC Participants");

            item1.setAccountNumber("504- Mr Doe");

            item1.setBeneficiaryId("" + i);

            items.add(item1);


        }
    }

    /**
     * First step of loading. It fetches the server time, stores the session key derived from it,
     * and only then requests the list.
     */
    public void requestBeneficiaries() {
        // The spinner is shown only after this check, so the offline branch leaves no progress to
        // hide.
        boolean isConnected = UiUtils.isNetworkAvailable(getBaseActivity(),false);
        if(isConnected) {
            // This spinner stays up across both calls. fetchBeneficiaries shows it again and hides
            // it when the list call ends.
            showProgress();
            apiClient.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse timeResponse, Response response) {
                    if (timeResponse != null) {
                        try {
                            Gson gson = new Gson();
                            String mJson = gson.toJson(timeResponse);
                            // The time reply goes through the same Gson round trip as the list
                            // reply, and the fields are read from the copy.
                            TimeResponse tResponse = gson.fromJson(mJson, TimeResponse.class);
                            if (tResponse != null) {
                                // the server time builds the session key used for the list request
                                String str = getMainActivity().signRequest("getPortfolioTransferList", "" + tResponse.getTime());
                                // The key is stored before fetchBeneficiaries is called, so the
                                // list request that follows uses this key.
                                preferences.setEncryptedSessionKey(str);
                                fetchBeneficiaries();
                            }
                        } catch (Exception e) {
                            // A failure while handling the time reply ends the sequence, and the
                            // list is never requested.
                            hideProgress();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed time call ends the sequence before the list is requested. Unlike
                    // the list call, it has no separate handling for a 406.
                    hideProgress();
                    try{
                        UiUtils.showNoServicesDialog(getBaseActivity());

                    }catch(Exception ex){}
                }
            });
        } else {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
    }
}
