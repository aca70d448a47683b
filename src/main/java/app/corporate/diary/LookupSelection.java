/*
 * Runs a two-tab screen that lists corporate action diary entries and the user's entitlements,
 * each with an optional symbol filter and action filter. Every load starts in loadData, which
 * fetches the server time, signs it for the named method and stores the resulting key. Only then
 * do loadCorporateActions or loadEntitlements post the real request with the stored auth token.
 * Filters live in public static fields that onResume turns into selected flags and a reload, and
 * tapping an active filter clears it instead. Pulling at the top resets filters and the page, and
 * pulling at the bottom asks for the next page. Results are kept in the response fields and lists
 * so the view can be rebuilt without fetching again.
 */
package app.corporate.diary;

import app.symbolfilter.ActionFilterFragment;
import app.symbolfilter.SymbolFilterFragment;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cdcaccess.R;

import app.util.UiUtils;
import app.listeners.ItemClickListener;
import app.corporate.model.CorporateActionDiaryRequest;
import app.corporate.model.CorporateActionDetail;
import app.corporate.model.CorporateDiaryItem;
import app.corporate.model.CorporateDiaryResponse;
import app.corporate.model.EntitlementItem;
import app.corporate.model.EntitlementRequest;
import app.corporate.model.EntitlementResponse;
import app.corporate.adapter.CorporateDiaryAdapter;
import app.corporate.adapter.EntitlementsAdapter;
import app.account.model.SecurityBalance;
import app.search.model.SymbolName;
import app.position.detail.DividerItemDecoration;
import app.response.TimeResponse;
import app.ui.base.BaseFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Extends BaseFragment, which supplies what this class relies on but does not declare: apiClient,
 * preferences, dataLoaded, showProgress/hideProgress and the activity accessors.
 */
public class LookupSelection extends BaseFragment {


    /**
     * The four filter values are static, so they outlive any one instance. The constructor nulls
     * all four, and onResume reads them to decide whether a filtered reload is needed. A non-null
     * value here means that filter is active for its tab.
     */
    public static SecurityBalance corporateSymbol;
    public static SecurityBalance entitlementSymbol;
    /**
     * The issuer filters feed the request's action field through getSymbolId, while the symbol
     * filters feed the security id through getSecurityId.
     */
    public static SymbolName corporateIssuer;
    public static SymbolName entitlementIssuer;

    @InjectView(R.id.tv_symbol_corporate_main)
    TextView corporateSymbolText;
    @InjectView(R.id.tv_action_announcements_corporate_main)
    TextView announcementActionText;
    @InjectView(R.id.tv_symbol_corporate_entitlements_main)
    TextView entitlementSymbolText;
    @InjectView(R.id.tv_action_corporate_entitlements_main)
    TextView entitlementActionText;

    /**
     * Kept from onCreateView. The entitlements refresh listener uses it as a guard and stops the
     * spinner without loading while it is null.
     */
    View rootView;
    /**
     * Holds the last no-data dialog so that showNoDataDialog can skip creating a second one while
     * the first is still visible.
     */
    SweetAlertDialog sweetDialog;
    @InjectView(R.id.rv_securities_corporate)
    RecyclerView corporateRecycler;
    @InjectView(R.id.rv_entitlements_corporate)
    RecyclerView entitlementRecycler;

    @InjectView(R.id.ib_announcements_tab)
    ImageButton announcementsTabButton;
    @InjectView(R.id.ib_entitlements_tab)
    ImageButton entitlementsTabButton;
    @InjectView(R.id.ll_announcements_tab)
    LinearLayout announcementsTabLayout;
    @InjectView(R.id.ll_entitlements_tab)
    LinearLayout entitlementsTabLayout;

    @InjectView(R.id.swipyrefreshlayout_entitlements)
    SwipyRefreshLayout entitlementsRefresher;
    @InjectView(R.id.swipyrefreshlayout_announcements)
    SwipyRefreshLayout announcementsRefresher;


    CorporateActionDetail filter = new CorporateActionDetail();

    CorporateDiaryAdapter adapter;
    /**
     * Backing list for the diary adapter. A load-more appends to it, and a full reload clears and
     * refills it in place, so the adapter's reference stays valid.
     */
    ArrayList<CorporateDiaryItem> list;
    EntitlementsAdapter entitlementAdapter;
    ArrayList<EntitlementItem> entitlementList;

    /**
     * Last parsed diary response. After a load-more its item array is replaced with the whole
     * accumulated list, so onViewCreated can rebuild every page from it.
     */
    CorporateDiaryResponse corporateResponse;
    EntitlementResponse entitlementResponse;

    /**
     * Both page counters are static and shared by every instance. onCreate resets them to 1 until a
     * list has loaded (coming back keeps the pages shown), and every full reload sets the matching
     * counter back to 1 before requesting.
     */
    static int page = 1, entitlementPage = 1;

    /**
     * False means the announcements (diary) tab is visible and true means the entitlements tab. It
     * decides which tab's filters, icons and list are refreshed.
     */
    boolean showingEntitlements = false;
    /**
     * These flags mirror whether each static filter is set. onResume derives them from null
     * checks, and onClick uses them to choose between clearing a filter and opening the filter
     * screen.
     */
    boolean corporateSymbolSelected = false, corporateActionSelected = false, entitlementSymbolSelected = false, entitlementActionSelected = false;

    /**
     * The null check lets this run safely before view injection or after the view is gone.
     */
    private void setAnnouncementsRefreshing(final boolean refreshing) {
        if (announcementsRefresher != null) {announcementsRefresher.setRefreshing(refreshing);}
    }

    private void setEntitlementsRefreshing(final boolean refreshing) {
        if (entitlementsRefresher != null) {entitlementsRefresher.setRefreshing(refreshing);}
    }

    /**
     * Posts the diary request for one page. isLoadMore asks for the page after the current counter
     * and appends the results. Otherwise it reloads the current counter's page and replaces the
     * list.
     */
    public void loadCorporateActions(final boolean isLoadMore) {

        // Returns silently with no dialog when offline. loadData has already checked connectivity
        // and shown the error before calling this method.
        if (!UiUtils.isNetworkAvailable(getBaseActivity(), false)) return;

        CorporateActionDiaryRequest request = new CorporateActionDiaryRequest();
        showProgress();
        request.setAuthToken(preferences.getAuthToken());

        // A missing filter is sent as an empty string rather than left unset.
        if (corporateIssuer != null) {
            request.setAction(corporateIssuer.getSymbolId());
        } else {request.setAction("");}

        if (corporateSymbol != null) {
            request.setSecurityId(corporateSymbol.getSecurityId());
        } else {request.setSecurityId("");}

        // Sends the page counter as a string. For example, with page at 2 a load-more sends "3",
        // and page becomes 3 only after that response succeeds. A failed load-more therefore
        // leaves the counter where it was.
        request.setNoOfRecords(isLoadMore ? ((page + 1) + "") : page + "");

        apiClient.fetchCorporateActionDiary(request, new Callback<Object>() {

            @Override
            public void success(Object o, Response response) {

                if (o == null) {return;}
                try {
                    // The callback is typed as Object, so the payload is turned back into JSON and
                    // parsed again as CorporateDiaryResponse to get typed fields.
                    Gson g = new Gson();
                    String jsonText = g.toJson(o);
                    corporateResponse = g.fromJson(jsonText, CorporateDiaryResponse.class);

                    if (corporateResponse != null) {
                        // The response's auth token replaces the stored one before success is
                        // checked, so the next request uses the newest token even after a failed
                        // call.
                        preferences.setAuthToken(corporateResponse.getAuthToken());
                        if (corporateResponse.isSuccess()) {

                            if (corporateResponse.getCorporateActionDiaryList() != null) {

                                if (list == null) {list = new ArrayList<CorporateDiaryItem>();}

                                // Load-more relies on adapter already existing from an earlier
                                // full load, because only the full-load branch creates it.
                                if (isLoadMore) {

                                    if (corporateResponse.getCorporateActionDiaryList() != null) {
                                        list.addAll(Arrays.asList(corporateResponse.getCorporateActionDiaryList()));
                                        page++;
                                        adapter.notifyDataSetChanged();
                                        corporateRecycler.setAdapter(adapter);
                                        // Copies the accumulated list back into corporateResponse
                                        // so the cached response holds every page. onViewCreated
                                        // rebuilds the list from this array.
                                        CorporateDiaryItem[] array = new CorporateDiaryItem[list.size()];
                                        for (int i = 0; i < array.length; i++) {array[i] = list.get(i);}
                                        corporateResponse.setCorporateActionDiaryList(array);
                                    }

                                } else {
                                    list.clear();
                                    list.addAll(Arrays.asList(corporateResponse.getCorporateActionDiaryList()));
                                    // A new adapter is built on each full reload, and its click
                                    // listener reads list by position. The item tapped is
                                    // therefore always taken from the current list contents.
                                    adapter = new CorporateDiaryAdapter(list);
                                    adapter.setListener(new ItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            Bundle b = new Bundle();
                                            // The chosen item is passed to the detail screen as a
                                            // Serializable under the key "OBJECT".
                                            b.putSerializable("OBJECT", list.get(position));
                                            CorporateActionDiaryDetailFragment details = CorporateActionDiaryDetailFragment.newInstance(b);
                                            getBaseActivity().openTab(getString(R.string.corporate), details);
                                        }
                                    });
                                    corporateRecycler.setAdapter(adapter);
                                }
                                // Marks that at least one list has loaded. onCreate and
                                // onViewCreated then keep the current pages instead of resetting
                                // or refetching.
                                dataLoaded = true;
                            }

                        } else {

                            // Errors on a load-more are ignored so that pages already shown stay
                            // on screen. Only a failed full reload empties the list and shows a
                            // dialog.
                            if (!isLoadMore) {

                                if (list != null) {
                                    list.clear();
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // The server message is compared without regard to case. Only "No
                                // Data Found" gives the no-data dialog, and any other failure
                                // message gives the generic no-services dialog.
                                if ("No Data Found".equalsIgnoreCase(corporateResponse.getMessage())) {showNoDataDialog();}
                                else {
                                    UiUtils.showNoServicesDialog(getBaseActivity());
                                }
                            }
                        }
                    }

                } catch (Exception e) { }

                hideProgress();

            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                // A 406 status is treated as an expired session and passed to the main activity.
                // Every other failure, including a missing response, shows the no-services dialog.
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                    getMainActivity().showSessionExpired();
                } else {
                    try {
                        UiUtils.showNoServicesDialog(getBaseActivity());
                    } catch (Exception e) { }
                }

            }
        });
    }

    // Fetches the server time, stores the request key for the given method and then loads that method's data.
    public void loadData(final boolean isLoadMore, final String forMethod) {

        if (!UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            UiUtils.showInternetErrorDialog(getBaseActivity());
            return;
        }

        showProgress();
        // The server time is signed together with the method name, so each load first needs this
        // round trip.
        apiClient.fetchUtcTime(new Callback<TimeResponse>() {

            @Override
            public void success(TimeResponse tr, Response response) {

                if (tr == null) {return;}
                try {
                    GsonBuilder b = new GsonBuilder();
                    // Long values are written as strings before the response is parsed again as
                    // TimeResponse, so getTime is read after that conversion.
                    b.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                    Gson g = b.create();
                    String jsonText = g.toJson(tr);
                    tr = g.fromJson(jsonText, TimeResponse.class);

                    if (tr != null) {
                        // The signed key is stored in preferences before the data request is made,
                        // so the request that follows can use it.
                        String key = getMainActivity().signRequest(forMethod, "" + tr.getTime());
                        preferences.setEncryptedSessionKey(key);
                        // The method name is matched without regard to case. Any name other than
                        // these two stores the key but loads nothing.
                        if (forMethod.equalsIgnoreCase("getCorporateActionDiary")) {loadCorporateActions(isLoadMore);}
                        else if (forMethod.equalsIgnoreCase("getMyEntitlement")) {loadEntitlements(isLoadMore);}
                    }

                } catch (Exception e) {
                    hideProgress();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                try {
                    UiUtils.showNoServicesDialog(getBaseActivity());
                } catch (Exception e) { }
            }
        });
    }

    /**
     * Does the same job as loadCorporateActions for entitlements. Unlike that method, it checks
     * the network itself and shows the internet error dialog. It also picks its filters by the
     * selected flags rather than by null checks.
     */
    public void loadEntitlements(final boolean isLoadMore) {

        if (!UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
            UiUtils.showInternetErrorDialog(getBaseActivity());
            return;
        }

        EntitlementRequest request = new EntitlementRequest();
        showProgress();
        request.setAuthToken(preferences.getAuthToken());

        // This depends on the flag and the static value agreeing. Whenever the flag is true,
        // entitlementIssuer must not be null, or the call throws.
        if (entitlementActionSelected) {
            request.setAction(entitlementIssuer.getSymbolId());
        } else {request.setAction("");}

        if (entitlementSymbolSelected) {
            request.setSecurityId(entitlementSymbol.getSecurityId());
        } else {request.setSecurityId("");}

        // Uses the same paging scheme as the diary. For example, with entitlementPage at 1 a
        // load-more sends "2", and the counter becomes 2 once the response succeeds.
        request.setNoOfRecords(isLoadMore ? ((entitlementPage + 1) + "") : entitlementPage + "");

        apiClient.fetchMyEntitlement(request, new Callback<Object>() {

            @Override
            public void success(Object o, Response response) {

                if (o == null) {return;}
                try {
                    Gson g = new Gson();
                    String jsonText = g.toJson(o);
                    entitlementResponse = g.fromJson(jsonText, EntitlementResponse.class);

                    if (entitlementResponse != null) {
                        preferences.setAuthToken(entitlementResponse.getAuthToken());
                        if (entitlementResponse.isSuccess()) {

                            if (entitlementResponse.getMyEntitlementsList() != null) {

                                if (entitlementList == null) {entitlementList = new ArrayList<EntitlementItem>();}

                                if (isLoadMore) {

                                    if (entitlementResponse.getMyEntitlementsList() != null) {
                                        // The counter is bumped before the items are appended. The
                                        // order does not matter here because both steps finish
                                        // before the adapter is notified.
                                        entitlementPage++;
                                        entitlementList.addAll(Arrays.asList(entitlementResponse.getMyEntitlementsList()));
                                        entitlementAdapter.notifyDataSetChanged();
                                        // onViewCreated rebuilds this tab from entitlementList
                                        // rather than from the response array, so the cached
                                        // response is not updated with every page.
                                        entitlementRecycler.setAdapter(entitlementAdapter);
                                    }

                                } else {
                                    entitlementList.clear();
                                    entitlementList.addAll(Arrays.asList(entitlementResponse.getMyEntitlementsList()));
                                    entitlementAdapter = new EntitlementsAdapter(entitlementList);
                                    entitlementRecycler.setAdapter(entitlementAdapter);
                                }
                                dataLoaded = true;
                            } else if (!isLoadMore) {
                                entitlementList.clear();
                                entitlementAdapter.notifyDataSetChanged();
                            }

                        } else {

                            if (!isLoadMore) {

                                if (entitlementList != null) {
                                    entitlementList.clear();
                                }
                                if (entitlementAdapter != null) {
                                    entitlementAdapter.notifyDataSetChanged();
                                }
                                if ("No Data Found".equalsIgnoreCase(entitlementResponse.getMessage())) {showNoDataDialog();}
                                else {
                                    UiUtils.showNoServicesDialog(getBaseActivity());
                                }
                            }
                        }
                    }

                } catch (Exception e) { }

                hideProgress();

            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                // Uses the same error rule as the diary: a 406 status means an expired session,
                // and anything else shows the no-services dialog.
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 406) {
                    getMainActivity().showSessionExpired();
                } else {
                    try {
                        UiUtils.showNoServicesDialog(getBaseActivity());
                    } catch (Exception e) { }
                }

            }
        });
    }


    @Override
    protected void initViews() {
        corporateSymbolText.setOnClickListener(this);
        entitlementActionText.setOnClickListener(this);
        entitlementSymbolText.setOnClickListener(this);
        announcementActionText.setOnClickListener(this);

        announcementsTabButton.setOnClickListener(this);
        entitlementsTabButton.setOnClickListener(this);

        announcementsRefresher.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pulling down from the top clears both diary filters, the static values and the
                // flags alike. It returns to page 1, updates the icons and reloads the whole list.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    setAnnouncementsRefreshing(true);
                    setAnnouncementsRefreshing(false);
                    corporateActionSelected = false;
                    corporateSymbolSelected = false;
                    corporateIssuer = null;
                    corporateSymbol = null;
                    page = 1;
                    updateFilterIcons();
                    loadData(false, "getCorporateActionDiary");

                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    setAnnouncementsRefreshing(true);
                    loadData(true, "getCorporateActionDiary");
                    setAnnouncementsRefreshing(false);
                }
            }
        });

        entitlementsRefresher.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Refresh gestures are ignored until the view has been inflated. The spinner is
                // just stopped in that case.
                if (rootView != null) {

                    // Uses the same top and bottom split as the diary tab, but for the entitlement
                    // filters and entitlementPage.
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        entitlementSymbolSelected = false;
                        entitlementActionSelected = false;
                        entitlementSymbol = null;
                        entitlementIssuer = null;
                        entitlementPage = 1;
                        setEntitlementsRefreshing(true);
                        loadData(false, "getMyEntitlement");
                        setEntitlementsRefreshing(false);
                        updateFilterIcons();

                    } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        setEntitlementsRefreshing(true);
                        loadData(true, "getMyEntitlement");
                        setEntitlementsRefreshing(false);
                    }

                } else {
                    setEntitlementsRefreshing(false);
                }
            }
        });

    }

    /**
     * Builds 50 diary items that share every field except the book closure id, which counts from 0
     * to 49.
     */
    public ArrayList<CorporateDiaryItem> sampleCorporateActions() {
        ArrayList<CorporateDiaryItem> list = new ArrayList<CorporateDiaryItem>();
        for (int i = 0; i < 50; i++) {
            CorporateDiaryItem item = new CorporateDiaryItem();
            item.setAction("ABC");
            item.setEndDate("2/24/2015");
            item.setStartDate("2/22/2015");
            item.setBookClosureId(i + "");
            item.setSymbol("ABCX");
            list.add(item);
        }
        return list;
    }

    /**
     * Tab buttons act only when they switch tabs. Each switch resets that tab's page and reloads
     * it from the first page. The tab cases return early because they update the icons themselves.
     * The filter cases break so that updateFilterIcons runs at the end.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_entitlements_tab:
                if (!showingEntitlements) {
                    showingEntitlements = !showingEntitlements;
                    updateTabs();
                    entitlementPage = 1;
                    updateFilterIcons();
                    loadData(false, "getMyEntitlement");
                }
                return;

            case R.id.ib_announcements_tab:
                if (showingEntitlements) {
                    showingEntitlements = !showingEntitlements;
                    updateTabs();
                    page = 1;
                    updateFilterIcons();
                    loadData(false, "getCorporateActionDiary");
                }
                return;

            // When a filter is already active, tapping its label clears it and reloads page 1.
            // When it is not, the tap opens the filter screen and passes along which tab is
            // showing.
            case R.id.tv_action_corporate_entitlements_main:
                if (entitlementActionSelected) {
                    entitlementActionSelected = false;
                    entitlementIssuer = null;
                    entitlementPage = 1;
                    loadData(false, "getMyEntitlement");
                } else {

                    Bundle b = new Bundle();
                    // SELECTED_TAB is true when the entitlements tab is showing, which tells the
                    // filter screen which tab it is filtering.
                    b.putBoolean("SELECTED_TAB", showingEntitlements);
                    ActionFilterFragment fragment = ActionFilterFragment.newInstance(b);
                    getBaseActivity().openTab(getString(R.string.corporate), fragment);
                }
                break;
            case R.id.tv_action_announcements_corporate_main:
                if (corporateActionSelected) {
                    page = 1;
                    corporateActionSelected = false;
                    corporateIssuer = null;
                    loadData(false, "getCorporateActionDiary");
                } else {
                    Bundle b = new Bundle();
                    b.putBoolean("SELECTED_TAB", showingEntitlements);
                    ActionFilterFragment fragment = ActionFilterFragment.newInstance(b);
                    getBaseActivity().openTab(getString(R.string.corporate), fragment);
                }
                break;
            case R.id.tv_symbol_corporate_main:
                if (corporateSymbolSelected) {
                    corporateSymbolSelected = false;
                    corporateSymbol = null;
                    page = 1;
                    loadData(false, "getCorporateActionDiary");
                } else {
                    Bundle b = new Bundle();
                    b.putBoolean("SELECTED_TAB", showingEntitlements);
                    SymbolFilterFragment fragment = SymbolFilterFragment.newInstance(b);
                    getBaseActivity().openTab(getString(R.string.corporate), fragment);
                }
                break;
            case R.id.tv_symbol_corporate_entitlements_main:
                if (entitlementSymbolSelected) {
                    entitlementSymbolSelected = false;
                    entitlementSymbol = null;
                    entitlementPage = 1;
                    loadData(false, "getMyEntitlement");
                } else {
                    Bundle b = new Bundle();
                    b.putBoolean("SELECTED_TAB", showingEntitlements);
                    SymbolFilterFragment fragment = SymbolFilterFragment.newInstance(b);
                    getBaseActivity().openTab(getString(R.string.corporate), fragment);
                }
                break;
            // Clicks from any other view change nothing and skip the icon update.
            default:
                return;
        }

        updateFilterIcons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page counters are reset only when nothing has loaded yet. Once a list has loaded, coming
        // back keeps the current pages.
        if (!dataLoaded) {
            page = 1;
            entitlementPage = 1;
        }
    }

    /**
     * Clears all four static filters, so a new instance never starts with filters left over from
     * an earlier one.
     */
    public LookupSelection() {
        corporateSymbol = null;
        corporateIssuer = null;
        entitlementIssuer = null;
        entitlementSymbol = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without being attached. The system attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_corporate_diary, container, false);
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        getToolbarController().showMenuButton();
        getToolbarController().hideBackButton();
        getToolbarController().showSubHeading();
        getToolbarController().setSubHeading(getString(R.string.corporate));
        getMainActivity().closeDrawer();
        getToolbarController().hideCancelAndClear();

        // Layout managers are set on every resume, before any adapter is attached below.
        corporateRecycler.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        corporateRecycler.setHasFixedSize(true);

        entitlementRecycler.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        entitlementRecycler.setHasFixedSize(true);

        // A filter that is set takes effect here. The entitlements tab is checked only when it is
        // showing. Otherwise any diary filter sets the diary flags to match the statics and
        // reloads from page 1.
        if (showingEntitlements && (entitlementIssuer != null || entitlementSymbol != null)) {
            if (entitlementSymbol != null) {entitlementSymbolSelected = true;}
            else {entitlementSymbolSelected = false;}
            if (entitlementIssuer != null) {entitlementActionSelected = true;}
            else {entitlementActionSelected = false;}
            entitlementPage = 1;
            loadData(false, "getMyEntitlement");
        } else if (corporateIssuer != null || corporateSymbol != null) {
            if (corporateSymbol != null) {corporateSymbolSelected = true;}
            else {corporateSymbolSelected = false;}
            if (corporateIssuer != null) {corporateActionSelected = true;}
            else {corporateActionSelected = false;}
            page = 1;
            loadData(false, "getCorporateActionDiary");
        }

        // Re-attaches the cached list of the visible tab when it has items. This repeats the diary
        // click listener so that taps still open the detail screen.
        if (showingEntitlements) {
            if (entitlementList != null && entitlementList.size() > 0 && entitlementRecycler != null) {
                entitlementAdapter = new EntitlementsAdapter(entitlementList);
                entitlementRecycler.setAdapter(entitlementAdapter);
            }
        } else {
            if (list != null && list.size() > 0 && corporateRecycler != null) {
                adapter = new CorporateDiaryAdapter(list);
                adapter.setListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Bundle b = new Bundle();
                        b.putSerializable("OBJECT", list.get(position));
                        CorporateActionDiaryDetailFragment details = CorporateActionDiaryDetailFragment.newInstance(b);
                        getBaseActivity().openTab(getString(R.string.corporate), details);
                    }
                });
                corporateRecycler.setAdapter(adapter);
            }
        }

        // Runs last so that tab visibility and filter icons match the flags set above.
        updateTabs();
        updateFilterIcons();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One divider decoration object is shared by both recyclers, with the drawable loaded from
        // resources.
        Drawable divider = ContextCompat.getDrawable(getBaseActivity(), R.drawable.divider_bg);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(divider, false, false, 1);
        corporateRecycler.addItemDecoration(dividerItemDecoration);
        entitlementRecycler.addItemDecoration(dividerItemDecoration);
        updateTabs();
        // dataLoaded is set after the first successful load that returned a list. From then on the
        // view is rebuilt from the cached response rather than by fetching again.
        if (dataLoaded) {
            if (!showingEntitlements) {

                if (corporateResponse != null && corporateResponse.isSuccess() && corporateResponse.getCorporateActionDiaryList() != null) {

                    list = new ArrayList<CorporateDiaryItem>();
                    list.addAll(Arrays.asList(corporateResponse.getCorporateActionDiaryList()));
                    adapter = new CorporateDiaryAdapter(list);
                    adapter.setListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle b = new Bundle();
                            b.putSerializable("OBJECT", list.get(position));
                            CorporateActionDiaryDetailFragment details = CorporateActionDiaryDetailFragment.newInstance(b);
                            getBaseActivity().openTab(getString(R.string.corporate), details);
                        }
                    });
                    corporateRecycler.setAdapter(adapter);
                }
            } else {
                // The entitlement list keeps every page loaded so far.
                if (entitlementResponse != null && entitlementResponse.getMyEntitlementsList() != null) {
                    if (entitlementList == null) {
                        entitlementList = new ArrayList<EntitlementItem>();
                    }
                    entitlementAdapter = new EntitlementsAdapter(entitlementList);
                    entitlementRecycler.setAdapter(entitlementAdapter);
                }
            }
        } else {
            // With nothing loaded yet, this requests the first page of the visible tab unless an
            // entitlement filter flag is set.
            if (showingEntitlements) {
                if (!entitlementActionSelected && !entitlementSymbolSelected) {
                    loadData(false, "getMyEntitlement");
                }
            } else {
                if (!entitlementActionSelected && !entitlementSymbolSelected) {
                    loadData(false, "getCorporateActionDiary");
                }
            }
        }


    }

    /**
     * Builds 50 entitlement items that share every field except the security id, which counts from
     * 0 to 49.
     */
    public ArrayList<EntitlementItem> sampleEntitlements() {
        ArrayList<EntitlementItem> list = new ArrayList<EntitlementItem>();
        for (int i = 0; i < 50; i++) {
            EntitlementItem item = new EntitlementItem();
            item.setAction("ABC");
            item.setApplyDate("2/24/2015");
            item.setEntitlementValue("1,000");
            item.setSecurityId(i + "");
            item.setSymbol("ABCX");
            list.add(item);
        }
        return list;
    }

    /**
     * Only the visible tab's two labels are updated. Each one shows the remove icon while its
     * filter is active and the filter icon otherwise, drawn on the right side.
     */
    public void updateFilterIcons() {
        Drawable d;
        if (showingEntitlements) {
            if (entitlementSymbolSelected) {d = getContext().getResources().getDrawable(R.drawable.remove);}
            else {d = getContext().getResources().getDrawable(R.drawable.filtericn);}
            entitlementSymbolText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            if (entitlementActionSelected) {d = getContext().getResources().getDrawable(R.drawable.remove);}
            else {d = getContext().getResources().getDrawable(R.drawable.filtericn);}
            entitlementActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        } else {
            if (corporateSymbolSelected) {d = getContext().getResources().getDrawable(R.drawable.remove);}
            else {d = getContext().getResources().getDrawable(R.drawable.filtericn);}
            corporateSymbolText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            if (corporateActionSelected) {d = getContext().getResources().getDrawable(R.drawable.remove);}
            else {d = getContext().getResources().getDrawable(R.drawable.filtericn);}
            announcementActionText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        }
    }

    public void showNoDataDialog() {
        // A new dialog is built only when none is showing, so repeated failures do not stack
        // dialogs. The confirm button just cancels the dialog.
        if (sweetDialog == null || !sweetDialog.isShowing()) {
            sweetDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.alert)).setContentText(getString(R.string.no_data_found_error))
                    .setConfirmText(getString(R.string.ok)).showCancelButton(false).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
            sweetDialog.show();
        }
    }

    /**
     * Shows one tab's layout and hides the other's. It also swaps the two tab button images
     * between their active and inactive drawables.
     */
    public void updateTabs() {
        if (showingEntitlements) {
            entitlementsTabLayout.setVisibility(View.VISIBLE);
            announcementsTabLayout.setVisibility(View.GONE);
            entitlementsTabButton.setImageResource(R.drawable.myentitlementsactive);
            announcementsTabButton.setImageResource(R.drawable.issuerinactive);
        } else {
            entitlementsTabLayout.setVisibility(View.GONE);
            announcementsTabLayout.setVisibility(View.VISIBLE);
            entitlementsTabButton.setImageResource(R.drawable.myentitlementsinactive);
            announcementsTabButton.setImageResource(R.drawable.issueractive);
        }
    }
}
