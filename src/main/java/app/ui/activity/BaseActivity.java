/*
 * Base for the app's activities: onCreate sets up TLS settings and the API client, then fragment
 * navigation runs through two parallel records, the support FragmentManager back stack and a
 * static map of per-section fragment stacks keyed by section title. openTab, replaceTabTop and
 * navigateBackInTab keep that map and currentSection in step with what is on screen. onBackPressed
 * chooses, by section and by session flags, between stepping back, a confirmation dialog and an
 * exit prompt. Exiting while logged in runs syncSession, which fetches server time, stores an
 * encrypted device string, then calls logoutAndExit to end the session and finish.
 */
package app.ui.activity;

import app.base.ProgressActivity;
import app.config.AppConfig;
import app.dashboard.DashboardFragment;
import app.norvonex.ui.NorvonexDetailFragment;
import app.norvonex.ui.NorvonexProcessFragment;
import app.norvonex.ui.NorvonexTransactionFragment;
import app.json.ApiClientFactory;
import app.json.ApiService;
import app.lor.fragment.LorRequestFragment;
import app.main.MainActivity;
import app.main.MainApplication;
import app.portfolio.transfer.PortfolioTransferFragment;
import app.portfolio.transfer.TransferDetailFragment;
import app.recovery.SignInFragment;
import app.response.TimeResponse;
import app.logout.model.LogoutRequest;
import app.auth.model.AuthResponse;
import app.ui.base.BaseFragment;
import app.util.AppPreferences;
import app.util.TripleDesCipher;
import app.util.UiUtils;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MenuItem;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.inject.Inject;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;

/**
 * Subclasses supply the container view that every fragment transaction here replaces; the
 * navigation logic acts only on that container.
 */
public abstract class BaseActivity extends ProgressActivity {
    public static String STACK_KEY = "STACK";
    /**
     * One Stack per section title, with the top element being the fragment the section last
     * showed. The map is static, so every instance of every subclass shares it, and it outlives
     * recreation of the activity for as long as the process lives.
     */
    public static HashMap<String, Stack<RoboFragment>> fragmentStacks;
    /**
     * Key into fragmentStacks for the section on screen. It stays null until the first openTab or
     * replaceTabTop, and several back paths check for that.
     */
    public static String currentSection;
    public static String CURRENT_KEY = "CURRENT";

    /**
     * Built in onCreate, so network calls made before onCreate would find it null.
     */
    ApiService apiService;
    @Inject
    AppPreferences session;
    /**
     * Tag of the bottom back stack entry, used only when showFragment or showFragmentAnimated push
     * onto an empty back stack.
     */
    public static final String FIRST_FRAG_TAG = "firstFrag";
    private static TrustManager[] trustManagers;
    /**
     * TLS context from setUpSsl; static, so all instances share the one built last.
     */
    private static SSLContext sslContext;
    /**
     * The platform's own verifier, saved before this class replaces the default.
     */
    private static HostnameVerifier systemHostnameVerifier;




    /**
     * Builds a TLS context over the default trust managers and installs a process-wide default
     * hostname verifier for HttpsURLConnection. It runs on every onCreate. Any exception is
     * swallowed, so sslContext can stay null.
     */
    private static void setUpSsl() {

        try {
            // System trust store, so only certificates from trusted authorities are accepted
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();
            // The verifier is saved only once. On a later call the default is already the wrapper
            // installed below, and saving that would make the wrapper call itself without end.
            if (systemHostnameVerifier == null) {
                systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            }
            // Only the listed hosts are accepted, and their certificates must still match the host
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Both sides of the && must hold. For example, a host equal to BASE_URL's host
                    // still fails if the saved platform verifier rejects the session's certificate
                    // for that name.
                    return (hostname.equalsIgnoreCase(Uri.parse(AppConfig.BASE_URL).getHost()) || hostname.equalsIgnoreCase("api.crashlytics.com") || hostname.equalsIgnoreCase("e.crashlytics.com") || hostname.equalsIgnoreCase("csi.gstatic.com") || hostname.equalsIgnoreCase("clients4.google.com"))
                            && systemHostnameVerifier.verify(hostname, session);
                }
            });
            // Used only when AppConfig.IS_PRODUCTION is not "true"; see onCreate.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,
                    trustManagers,
                    new SecureRandom());
        } catch (Exception e) {
        }
    }


    /**
     * Joins the auth token, device description, request id and time with '|', turning null parts
     * into empty text, then encrypts the result with TripleDesCipher keyed by that same auth
     * token. Example: token abc, device "12 X1", id logout and time 1700 give "abc|12
     * X1|logout|1700" before encryption. Any exception, including one from building the cipher,
     * returns an empty string.
     */
    public String encodeDeviceData(String requestId, String time) {
        String encryptedData = "";
        try {

            String currentToken = session.getAuthToken();
            // The release version string, a space, then the model name.
            String device = Build.VERSION.RELEASE + " " + android.os.Build.MODEL;
            String data = (currentToken == null ? "" : currentToken) + "|" + (device == null ? "" : device) + "|"
                    + (requestId == null ? "" : requestId) + "|" + (time == null ? "" : time);

            TripleDesCipher des = new TripleDesCipher(session.getAuthToken());
            encryptedData = des.encrypt(data);
        } catch (Exception e) {
            return "";
        }

        return encryptedData;
    }

    /**
     * Shows the dialog through a new transaction under the fixed tag "tag".
     */
    public void showDialog(DialogFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment.show(ft, "tag");
    }

    /**
     * Replaces the container's content and records a back stack entry. commitAllowingStateLoss
     * lets this run after state has been saved without throwing, though the change is then not
     * kept if the activity is restored.
     */
    public void showFragment(BaseFragment fragment) {
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(getContainerId(), fragment);
        transaction.addToBackStack(getSupportFragmentManager().getBackStackEntryCount() == 0 ? FIRST_FRAG_TAG : null).commitAllowingStateLoss();
    }

    /**
     * Same as showFragment but with grow and shrink animations for enter, exit and pop.
     */
    public void showFragmentAnimated(BaseFragment fragment, boolean direction) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom, R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom);
        transaction.replace(getContainerId(), fragment);
        transaction.addToBackStack(getSupportFragmentManager().getBackStackEntryCount() == 0 ? FIRST_FRAG_TAG : null).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * Runs only with a network connection; otherwise it just finishes the activity. On success it
     * turns the server time into an encrypted device string, stores it as the session key and
     * hands over to logoutAndExit, which hides the progress started here. On failure or an
     * exception it hides progress and finishes.
     */
    public void syncSession(final String requestId) {

        if (UiUtils.isNetworkAvailable(this, false)) {
            showProgress();
            apiService.fetchUtcTime(new Callback<TimeResponse>() {
                @Override
                public void success(TimeResponse timeResponse, Response response) {
                    if (timeResponse != null) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Longs are written as JSON strings, and the round trip yields a fresh
                            // TimeResponse parsed back from that text.
                            gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = gsonBuilder.create();
                            String jsonStr = gson.toJson(timeResponse);
                            timeResponse = gson.fromJson(jsonStr, TimeResponse.class);
                            if (timeResponse != null) {
                                String deviceInfo = encodeDeviceData(requestId, timeResponse.getTime() + "");
                                // Stored before logout starts, so the string is in place whatever
                                // the logout call returns.
                                session.setEncryptedSessionKey(deviceInfo);
                                logoutAndExit();

                            }
                        } catch (Exception e) {
                            hideProgress();
                            finish();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    finish();
                }
            });
        } else
            finish();

    }

    /**
     * Shows a fragment within a section. If that exact instance already tops the current section's
     * stack, replaceTabTop swaps it in place. Otherwise it is pushed on tab's stack, and tab
     * becomes the current section. Neither path adds a FragmentManager back stack entry, so going
     * back within a section relies on fragmentStacks. tab must be a key of the map, or get returns
     * null.
     */
    public void openTab(String tab, RoboFragment fragment) {
        Fragment topFrag = null;
        if (currentSection != null && fragmentStacks != null)
            if (fragmentStacks.get(currentSection).size() > 0) {
                topFrag = fragmentStacks.get(currentSection).lastElement();
            }
        // Compared by reference, so an equal but distinct instance is pushed as a new entry.
        if (topFrag != null && fragment == topFrag) {
            replaceTabTop(tab, fragment);
        } else {
            fragmentStacks.get(tab).push(fragment);
            currentFragment = fragment;
            currentSection = tab;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom, R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom);
            transaction.replace(getContainerId(), fragment);
            transaction.commitAllowingStateLoss();
        }


    }

    /**
     * Replaces the container only when the fragment is not yet added, with no back stack entry and
     * no push onto fragmentStacks.
     */
    public void showFragmentIfNew(RoboFragment fragment) {
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom, R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom);
            transaction.replace(getContainerId(), fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Pops the entry at index number and everything above it, leaving number entries. Example:
     * with 4 entries and number 1, entries 1 to 3 are removed and entry 0 stays. With 1 entry and
     * number 1, nothing happens.
     */
    public void popBackStackTo(int number) {
        if (getSupportFragmentManager() == null) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() <= number) {
            return;
        }
        android.support.v4.app.FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(number);
        if (entry != null)
            getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public abstract void onFragmentReady(BaseFragment fragment);

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Pops the top of tab's stack and pushes fragment in its place, so the stack keeps its size.
     * The stack must not be empty, since Stack.pop throws EmptyStackException otherwise.
     */
    public void replaceTabTop(String tab, RoboFragment fragment) {
        fragmentStacks.get(tab).pop();
        fragmentStacks.get(tab).push(fragment);
        currentFragment = fragment;
        currentSection = tab;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom, R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom);
        transaction.replace(getContainerId(), fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs a network connection; otherwise it just finishes. It sends the device's ANDROID_ID and
     * the current token to the logout endpoint, and every outcome of the call ends with finish.
     */
    public void logoutAndExit() {

        if (UiUtils.isNetworkAvailable(this, false)) {
            showProgress();


            LogoutRequest logoutRequest = new LogoutRequest();
            logoutRequest.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            logoutRequest.setToken(session.getAuthToken());

            apiService.logout(logoutRequest, new Callback<Object>() {
                @Override
                public void success(Object response, Response response2) {
                    if (response != null) {

                        try {

                            Gson gson = new Gson();
                            String jsonStr = gson.toJson(response);
                            // The callback is typed Object, so the body is written back to JSON
                            // and read again as AuthResponse.
                            AuthResponse sessionResponse = gson.fromJson(jsonStr, AuthResponse.class);
                            if (sessionResponse != null) {

                                if (sessionResponse.isSuccess()) {
                                    // Login time is kept as epoch milliseconds in text. A value
                                    // that does not parse throws into the outer catch, which hides
                                    // progress and finishes.
                                    Long startTime = Long.parseLong(session.getCurrentLoginTime());
                                    Long endTime = new Date().getTime();
                                    Long diff = endTime - startTime;
                                    // diff and the divisor are both long, so the division is in
                                    // whole minutes before widening to double. For example, 125000
                                    // ms gives 2, stored as "2 minutes".
                                    double min = (diff / (1000 * 60));

                                    session.setCurrentDuration((int) min + " minutes");
                                    // The token is cleared only when the server reports success.
                                    session.setAuthToken(null);

                                    try {
                                        // Failures here are ignored so the sign-in screen is still
                                        // shown.
                                        resetTabs();

                                    } catch (Exception e) {
                                    }
                                    // Sign-in replaces the container without a back stack entry.
                                    showFragmentIfNew(new SignInFragment());
                                }
                            }

                            hideProgress();
                        } catch (Exception e) {
                            hideProgress();
                            finish();
                        }
                    }
                    // Reached on every success path, including a null body.
                    finish();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Any failure, with or without an HTTP response, hides progress and finishes
                    // while keeping the stored token.
                    hideProgress();

                    if (retrofitError != null && retrofitError.getResponse() != null) {
                        retrofitError.getResponse().getStatus();
                    }
                    finish();
                }

            });
        } else {
            finish();
        }
    }

    /**
     * Pops every FragmentManager back stack entry and leaves fragmentStacks unchanged.
     */
    public void popAllBackStack() {
        if (getSupportFragmentManager() == null) {
            return;
        }

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces fragmentStacks with empty stacks under the same keys onCreate uses, so every
     * section starts fresh after logout. The two key lists must stay identical, or openTab and
     * navigateBackInTab will find null stacks.
     */
    public void resetTabs() {


        fragmentStacks.clear();
        if (fragmentStacks != null) {
            fragmentStacks = new HashMap<String, Stack<RoboFragment>>();

            fragmentStacks.put(getString(R.string.dashboard), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.positions), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.history), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.corporate), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.portfolio_transfer), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.lor_request), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.settlement_positions), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.norvonex), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.login), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.contact_us), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.help), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.feedback), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.settings), new Stack<RoboFragment>());
            fragmentStacks.put("Setting", new Stack<RoboFragment>());
        }

    }

    /**
     * Leaves only the first back stack entry, the one tagged FIRST_FRAG_TAG if showFragment pushed
     * it.
     */
    public void popToRootFragment() {
        popBackStackTo(1);
    }

    /**
     * View id of the container that every fragment transaction here replaces.
     */
    public abstract int getContainerId();

    /**
     * Last fragment set by showFragment, showFragmentAnimated, openTab or replaceTabTop. It is
     * package-private, so code in the same package can read it directly.
     */
    RoboFragment currentFragment;

    /**
     * The cast requires the last fragment set to be a BaseFragment. A plain RoboFragment passed to
     * openTab would throw ClassCastException here.
     */
    public BaseFragment getCurrentFragment() {
        return (BaseFragment) currentFragment;
    }

    public MainApplication getAppInstance() {
        return ((MainApplication) getApplication());
    }

    /**
     * Pops one FragmentManager entry, which happens asynchronously; fragmentStacks is left
     * untouched.
     */
    public void popFragment() {
        if (getSupportFragmentManager() == null) {
            return;
        }
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Steps back one fragment inside the current section, or drops to the dashboard from a
     * section's root. It does nothing while MainActivity.loading is set, and it clears a pending
     * selection first.
     */
    public void navigateBackInTab() {

        if (MainActivity.loading)
            return;
        if (MainActivity.fragmentPending) {
            MainActivity.fragmentPending = false;
            MainActivity.selectedItem = 0;
        }
        // With two or more entries, the top is popped and the one below is shown. If both entries
        // are the same instance, nothing changes, not even the stack.
        if (fragmentStacks.get(currentSection).size() > 1) {
            Fragment currentFrag = fragmentStacks.get(currentSection).lastElement();
            Fragment prevFrag = fragmentStacks.get(currentSection).elementAt(fragmentStacks.get(currentSection).size() - 2);
            if (prevFrag != currentFrag) {
                fragmentStacks.get(currentSection).pop();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom, R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom);
                transaction.replace(getContainerId(), prevFrag);
                transaction.commitAllowingStateLoss();
            }

        } else {
            // At the root of a section other than the dashboard, the section's stack is emptied.
            // The dashboard's top is then shown, or a new dashboard if its stack is empty.
            if (!currentSection.equalsIgnoreCase(getString(R.string.dashboard))) {
                //Move to dashboard
                fragmentStacks.get(currentSection).removeAllElements();
                if (fragmentStacks.get(getString(R.string.dashboard)) != null && fragmentStacks.get(getString(R.string.dashboard)).size() >= 1)
                    replaceTabTop(getString(R.string.dashboard), fragmentStacks.get(getString(R.string.dashboard)).lastElement());
                else
                    openTab(getString(R.string.dashboard), new DashboardFragment().newInstance());
                currentSection = getString(R.string.dashboard);
                // Index 0 pops every FragmentManager entry, so the system back stack starts over
                // from the dashboard.
                popBackStackTo(0);
            }
        }

    }


    @Override
    public void onBackPressed() {


        // Drawer state is checked first, so a back press while the right drawer is open only
        // closes it.
        if (MainActivity.drawerLayout == null || !MainActivity.drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            SweetAlertDialog dialog=null;
            SweetAlertDialog.OnSweetClickListener listener=null;

            // Verification takes precedence over disclaimer. Confirming either prompt clears its
            // flag and shows the sign-in screen.
            if (session.isVerification())
            {
                dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.confirm))
                        .setContentText("All the data entered will be lost. Do you want to continue?")
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no)).showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                session.setVerification(false);

                                showFragmentIfNew(new SignInFragment());
                            }
                        });
                listener=new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                };

            }
            else if (session.isDisclaimer())
            {
                dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.confirm))
                        .setContentText("You will be logged out. Do you want to continue?")
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no)).showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                session.setDisclaimer(false);

                                showFragmentIfNew(new SignInFragment());
                            }
                        });
                listener=new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                };
            }
            else
            {
                try
                {
                    // When the tutorial is not cleared, nothing happens beyond the return below.
                    if (session.isTutorialCleared())
                    {

                        // A back press during loading is ignored.
                        if (MainActivity.loading)
                            return;
                        hideProgress();
                        // Section logic needs both the section name and the stack map. Without
                        // them, only the FragmentManager back stack is used.
                        if (!(currentSection == null || fragmentStacks == null)) {
                            if (currentSection.equalsIgnoreCase(getString(R.string.lor_request))) {
                                // The data-loss prompt appears only at the section's root, with
                                // nothing pending and at least one of the three LorRequestFragment
                                // fill flags set. In every other case it just steps back.
                                if (MainActivity.fragmentPending || fragmentStacks.get(currentSection).size() != 1 || (!LorRequestFragment.mFilledFlags[0] && !LorRequestFragment.mFilledFlags[1] && !LorRequestFragment.mFilledFlags[2])) {
                                    navigateBackInTab();
                                    return;
                                }
                                else
                                {
                                    dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.confirm))
                                            .setContentText("All the data entered will be lost. Do you want to continue?")
                                            .setConfirmText(getString(R.string.yes))
                                            .setCancelText(getString(R.string.no)).showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                    navigateBackInTab();
                                                }
                                            });
                                    listener=new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                        }
                                    };

                                }

                            } else if (!fragmentStacks.get(currentSection).isEmpty()) {
                                // A pending selection is dropped before any step back in these
                                // sections.
                                if (MainActivity.fragmentPending) {
                                    MainActivity.fragmentPending = false;
                                    MainActivity.selectedItem = 0;
                                }
                                if (currentSection.equalsIgnoreCase(getString(R.string.norvonex))) {

                                    // A NorvonexProcessFragment on top takes two steps back; every
                                    // other fragment in this section takes one.
                                    if (fragmentStacks.get(currentSection).get(fragmentStacks.get(currentSection).size() - 1) instanceof NorvonexProcessFragment) {
                                        // The instruction is recorded: back past its review to the form
                                        navigateBackInTab();
                                        navigateBackInTab();
                                        return;
                                    } else if (fragmentStacks.get(currentSection).get(fragmentStacks.get(currentSection).size() - 1) instanceof NorvonexTransactionFragment) {
                                        navigateBackInTab();
                                        return;
                                    } else if (fragmentStacks.get(currentSection).get(fragmentStacks.get(currentSection).size() - 1) instanceof NorvonexDetailFragment) {
                                        navigateBackInTab();
                                        return;


                                    }
                                    navigateBackInTab();
                                    return;
                                } else if (currentSection.equalsIgnoreCase(getString(R.string.portfolio_transfer))
                                        && fragmentStacks.get(currentSection).get(fragmentStacks.get(currentSection).size() - 1) instanceof PortfolioTransferFragment) {


                                    // Only a PortfolioTransferFragment above the section's root,
                                    // with nothing pending, prompts before leaving.
                                    if (fragmentStacks.get(currentSection).size() <= 1 || MainActivity.fragmentPending) {
                                        navigateBackInTab();
                                        return;
                                    } else
                                    {
                                        dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText(getString(R.string.confirm))
                                                .setContentText("All the data entered will be lost. Do you want to continue?")
                                                .setConfirmText(getString(R.string.yes))
                                                .setCancelText(getString(R.string.no)).showCancelButton(true)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                        // The top is checked again when the user confirms. A
                                                        // form whose confirmation has been shown is reset in
                                                        // place instead of left. A TransferDetailFragment on
                                                        // top takes three steps back.
                                                        if (fragmentStacks.get(currentSection).get(fragmentStacks.get(currentSection).size() - 1) instanceof PortfolioTransferFragment) {


                                                            if (PortfolioTransferFragment.confirmationShown) {


                                                                ((PortfolioTransferFragment) fragmentStacks.get(currentSection).get(fragmentStacks.get(currentSection).size() - 1)).resetForm();
                                                            } else
                                                                navigateBackInTab();


                                                        } else if (fragmentStacks.get(currentSection).get(fragmentStacks.get(currentSection).size() - 1) instanceof TransferDetailFragment) {
                                                            navigateBackInTab();
                                                            navigateBackInTab();
                                                            navigateBackInTab();

                                                        }
                                                    }
                                                });
                                        listener=new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                            }
                                        };
                                    }


                                } else if (currentSection.equalsIgnoreCase(getString(R.string.dashboard))) {
                                    // Only the dashboard root asks to exit; deeper dashboard
                                    // fragments step back.
                                    if (fragmentStacks.get(currentSection).size() == 1) {
                                        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText(getString(R.string.exit))
                                                .setContentText(getString(R.string.sure))
                                                .setCancelText(getString(R.string.cancel))
                                                .setConfirmText(getString(R.string.ok))
                                                .showCancelButton(true)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                    @Override
                                                    public void onClick(final SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                        try
                                                        {
                                                            // A logged-in user goes through syncSession, which
                                                            // logs out before finishing.
                                                            if (session.isLoggedIn())
                                                                syncSession("logout");
                                                            else
                                                            {
                                                                finish();
                                                                sDialog.cancel();
                                                            }
                                                            // finish runs as soon as syncSession has started,
                                                            // without waiting for its callback.
                                                            finish();
                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }

                                                    }
                                                });
                                        listener=new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                            }
                                        };
                                    } else {
                                        navigateBackInTab();
                                        return;
                                    }
                                } else {
                                    navigateBackInTab();
                                    return;
                                }

                            } else {

                                // An empty section stack falls back to the FragmentManager: with
                                // more than one entry, the default back handling pops one.
                                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                    super.onBackPressed();
                                    return;
                                }
                                else if (currentSection.equalsIgnoreCase(getString(R.string.dashboard)) && fragmentStacks.get(currentSection).size() < 2) {
                                    // Unlike the exit prompt above, confirming here does not call
                                    // finish after starting syncSession; logoutAndExit finishes
                                    // later.
                                    dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText(getString(R.string.exit))
                                            .setContentText(getString(R.string.sure))
                                            .setCancelText(getString(R.string.cancel))
                                            .setConfirmText(getString(R.string.ok))
                                            .showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                @Override
                                                public void onClick(final SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                    try
                                                    {
                                                        if (session.isLoggedIn())
                                                            syncSession("logout");
                                                        else
                                                        {
                                                            finish();
                                                            sDialog.cancel();
                                                        }
                                                    }
                                                    catch (Exception e)
                                                    {

                                                    }

                                                }
                                            });
                                    listener=new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                        }
                                    };
                                } else {
                                    navigateBackInTab();
                                    return;
                                }
                            }
                        } else {
                            // Without section state, the FragmentManager back stack alone decides
                            // between popping and the exit prompt.
                            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                super.onBackPressed();
                                return;
                            }
                            else {
                                dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(getString(R.string.exit))
                                        .setContentText(getString(R.string.sure))
                                        .setCancelText(getString(R.string.cancel))
                                        .setConfirmText(getString(R.string.ok))
                                        .showCancelButton(true)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                            @Override
                                            public void onClick(final SweetAlertDialog sDialog) {

                                                // This confirm listener does not cancel the dialog
                                                // before acting.
                                                try
                                                {
                                                    if (session.isLoggedIn())
                                                        syncSession("logout");
                                                    else
                                                    {
                                                        finish();
                                                        sDialog.cancel();
                                                    }
                                                }
                                                catch (Exception e)
                                                {

                                                }

                                            }
                                        });
                                listener=new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                };
                            }
                        }
                        // Shows whichever dialog the section branch built; branches that navigate
                        // have already returned.
                        dialog.setCancelClickListener(listener).show();
                    }
                    // This branch always returns, so the show call below is reached only from the
                    // verification and disclaimer prompts.
                    return;
                }
                catch (Exception e)
                {
                    // Any exception in the section logic ends the back press silently.
                    return;
                }
            }
            dialog.setCancelClickListener(listener).show();
        }
        else
        {
            // Closing the drawer uses up this back press.
            MainActivity.drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fragmentStacks == null) {
            fragmentStacks = new HashMap<String, Stack<RoboFragment>>();

            fragmentStacks.put(getString(R.string.dashboard), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.positions), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.history), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.corporate), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.portfolio_transfer), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.lor_request), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.settlement_positions), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.norvonex), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.login), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.contact_us), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.help), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.feedback), new Stack<RoboFragment>());
            fragmentStacks.put(getString(R.string.settings), new Stack<RoboFragment>());
            fragmentStacks.put("Setting", new Stack<RoboFragment>());
        }
        setUpSsl();

        // When AppConfig.IS_PRODUCTION is anything other than "true", the client gets the context
        // from setUpSsl; otherwise ApiClientFactory's plain builder is used. Both receive the
        // session preferences.
        apiService = !AppConfig.IS_PRODUCTION.equals("true") ? ApiClientFactory.createApiServiceWithSsl(sslContext, session) : ApiClientFactory.createApiService(session);
        FragmentManager.enableDebugLogging(false);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The header's left button acts like the system back key, and the event still goes on to
        // super afterwards.
        if (item.getItemId() == R.id.header_btn_left) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
