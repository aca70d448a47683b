/*
 * Abstract base for the app's fragments. On creation it sets up process-wide HTTPS trust and
 * builds the apiClient. During the view lifecycle it binds the MainActivity header and footer,
 * calls the subclass's initViews and sets the language preference to "en". The progress and
 * keyboard helpers check for a MainActivity host first. The TLS state, made up of sslContext and
 * the saved platform hostname verifier, is static, so all instances share it and each onCreate
 * rebuilds it. Subclasses supply onCreateView and initViews.
 */
package app.ui.base;

import app.ui.activity.BaseActivity;
import app.config.AppConfig;
import app.json.ApiClientFactory;
import app.json.ApiMarker;
import app.json.ApiService;
import app.main.MainActivity;
import app.ui.widget.FooterBar;
import app.ui.widget.HeaderBar;
import app.util.AppPreferences;
import app.util.FileCache;
import app.util.UiUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.inject.Inject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.NumberFormat;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import roboguice.event.EventManager;
import roboguice.fragment.RoboFragment;

public abstract class BaseFragment extends RoboFragment implements
        View.OnClickListener {
    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    protected Handler handler = new Handler();
    /**
     * Assigned in onCreate through initApiClient and null before that.
     */
    protected ApiService apiClient;
    protected final String fragmentTag = "Fragment";

    @Inject
    protected AppPreferences preferences;

    @Inject
    protected EventManager eventManager;
    protected ApiMarker apiMarker;
    @Inject
    protected FileCache fileCache;
    /**
     * Shared by all instances: configureSslTrust replaces it, loadCertificates replaces it outside
     * production, and initApiClient reads it.
     */
    private static SSLContext sslContext;

    /**
     * The platform verifier captured on the first configureSslTrust call; the installed verifier
     * hands the certificate-to-host check to it.
     */
    private static HostnameVerifier systemHostnameVerifier;

    private static final Field childFragmentManagerField;

    protected boolean dataLoaded = false;
    protected BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                if (wifiInfo.isConnected()) {
                }
            }
            NetworkInfo mobileInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                if (mobileInfo.isConnected()) {
                }
            }
        }
    };

    // Reflective handle on the support fragment's child manager, cleared in onDetach
    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {

        }
        // Null when the field is absent, in which case onDetach skips the reset.
        childFragmentManagerField = f;
    }

    /**
     * Installs a process-wide default verifier for HttpsURLConnection and rebuilds sslContext with
     * the platform's default trust managers. The null check keeps the first captured verifier;
     * without it a later call would capture the replacement and chain to it. Any exception is
     * swallowed.
     */
    private static void configureSslTrust() {
        try {
            if (systemHostnameVerifier == null) {
                systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            }
            // Accept only the listed hosts, and only with a certificate that matches the host
            HttpsURLConnection
                    .setDefaultHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // BASE_URL is parsed on each check, so reassigning it at runtime
                            // changes which host passes; hosts are compared without regard to
                            // case.
                            return (hostname.equalsIgnoreCase(Uri.parse(AppConfig.BASE_URL).getHost())
                                    || hostname.equalsIgnoreCase("api.crashlytics.com")
                                    || hostname.equalsIgnoreCase("e.crashlytics.com")
                                    || hostname.equalsIgnoreCase("csi.gstatic.com")
                                    || hostname.equalsIgnoreCase("clients4.google.com"))
                                    && systemHostnameVerifier.verify(hostname, session);
                        }
                    });
            // Use the platform's default trust managers
            TrustManagerFactory defaultTmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore selects the platform's default trusted certificates.
            defaultTmf.init((KeyStore) null);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, defaultTmf.getTrustManagers(), new java.security.SecureRandom());
        } catch (Exception e) {
        }
    }

    /**
     * Trims surrounding whitespace, so "  42 " yields "42" and an all-space field yields "";
     * editText must be non-null.
     */
    protected String getTextValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    protected abstract void initViews();

    /**
     * Empty hook; onViewCreated calls bindToolbar and then this, both before initViews and only
     * when the host is MainActivity.
     */
    public void bindNavigator(FooterBar aFooterBar) {

    }

    public void bindToolbar(HeaderBar header) {

    }

    /**
     * Uses the US currency format, whatever the device locale, and removes the "$", as the
     * screens that override it do. Example: "1234.5" returns "1,234.50", and "-1234.5" returns
     * "-1,234.50". Unparseable or null input is returned unchanged.
     */
    public String formatCurrency(String value) {
        try {
            value = NumberFormat.getCurrencyInstance(Locale.US)
                    .format(Double.valueOf(value)).replace("$", "");
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Builds a TLS context that trusts the certificates in its own keystore rather than the
     * platform's, and stores it in sslContext. The store holds two entries, under aliases ca2 and
     * ca3, taken from the two server certificate resources. Any exception is swallowed, so on a
     * read or parse failure sslContext keeps what configureSslTrust built.
     */
    public void loadCertificates() {
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream server = getClass().getResourceAsStream("/assets/cdc_dev_server_cert.cer");
            InputStream cdcCert = getClass().getResourceAsStream("/assets/cdc_custom_cert.cer");
            InputStream serverBase64 = getClass().getResourceAsStream("/assets/cdc_dev_server_base64.cer");

            Certificate ca;
            Certificate serverCa;
            Certificate serverBase64Ca;
            try {
                ca = cf.generateCertificate(cdcCert);
                serverCa = cf.generateCertificate(server);
                serverBase64Ca = cf.generateCertificate(serverBase64);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                cdcCert.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty store; setCertificateEntry throws on a store
            // that was never loaded.
            keyStore.load(null, null);

            keyStore.setCertificateEntry("ca2", serverCa);
            keyStore.setCertificateEntry("ca3", serverBase64Ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception ex) {

        }


    }

    /**
     * Order matters: configureSslTrust runs first so that, outside production, loadCertificates
     * can overwrite its sslContext. IS_PRODUCTION is compared exactly, so "TRUE" or "yes" counts
     * as non-production and selects the client built with sslContext.
     */
    protected void initApiClient() {
        configureSslTrust();
        if (!AppConfig.IS_PRODUCTION.equals("true")) {
            loadCertificates();
        }
        apiClient = AppConfig.IS_PRODUCTION.equals("true") ?
                ApiClientFactory.createApiService(preferences) :
                ApiClientFactory.createApiServiceWithSsl(sslContext, preferences);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every fragment creation, so subclasses can use apiClient once super.onCreate
        // returns.
        initApiClient();
    }

    /**
     * String concatenation turns a null message into the text "null".
     */
    protected void showMessage(String aMessage) {

        UiUtils.showToast(getBaseActivity(),
                "" + aMessage);
    }

    protected void showComingSoon() {

        UiUtils.showToast(getBaseActivity(), "Coming Soon");

    }

    protected BaseActivity getBaseActivity() {

        return (BaseActivity) getActivity();
    }

    /**
     * Requires a MainActivity host; otherwise getMainActivity returns null and this throws
     * NullPointerException.
     */
    protected FooterBar getNavigator() {

        return getMainActivity().footer;
    }

    /**
     * Resolves the theme's preferred list item height and converts it to pixels for this display.
     * The cast truncates, so 48dp at density 1.5 gives 72 and 10.7 pixels gives 10. Requires an
     * attached activity.
     */
    protected int getListItemHeight() {
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, tv, true);
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) tv.getDimension(metrics);

    }

    /**
     * Returns null when detached or under any host other than MainActivity.
     */
    protected MainActivity getMainActivity() {

        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    protected HeaderBar getToolbarController() {

        // Has the same MainActivity precondition as getNavigator.
        return getMainActivity().header;
    }

    /**
     * Empty by default; subclasses override it to name their screen.
     */
    public String getScreenName() {

        return "";
    }

    /**
     * Ends the progress shown while a request runs (screens call it once a reply is in, or when
     * they open). Does nothing while the fragment is detached.
     */
    protected void hideProgress() {
        if (getBaseActivity() != null && getMainActivity() != null) {
            getBaseActivity().hideProgressDialog();
        } else if (getBaseActivity() != null && getMainActivity() != null) {
            getBaseActivity().hideProgressDialog();

        }
    }

    /**
     * Shows the progress while a request runs (screens call it before the request).
     */
    @SuppressLint("NewApi")
    protected void showProgress() {

        if (getBaseActivity() != null && getMainActivity() != null) {
            getBaseActivity().showProgressDialog();

        } else if (getBaseActivity() != null && getMainActivity() != null) {
            getBaseActivity().showProgressDialog();

        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Resets the support fragment's private child manager to null after detach; a missing
        // field or a failed write is ignored.
        if (childFragmentManagerField != null) {
            try {
                childFragmentManagerField.set(this, null);

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard on pause, passing the window's decor view; it is skipped when
        // the host is not MainActivity or the window is absent.
        if (getBaseActivity() != null && getMainActivity() != null && getBaseActivity().getWindow() != null) {
            if (getBaseActivity() != null && getMainActivity() != null && getBaseActivity().getWindow().getDecorView() != null)
                UiUtils.hideKeyboard(getBaseActivity(), getBaseActivity()
                        .getWindow().getDecorView());
        }

    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater,
                                      ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();

        // Sets the language preference back to "en" on every resume, overriding any other value.
        preferences.setLanguage("en");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header and footer are bound before initViews so that the subclass can use them there.
        if (getBaseActivity() instanceof MainActivity) {
            bindToolbar(((MainActivity) getBaseActivity()).header);
            bindNavigator(((MainActivity) getBaseActivity()).footer);

        }
        initViews();
        // Runs after initViews, so any language set there is overwritten.
        preferences.setLanguage("en");
    }
}
