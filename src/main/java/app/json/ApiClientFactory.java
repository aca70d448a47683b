/*
 * Builds a Retrofit 1 proxy for ApiService on top of an OkHttp 3 client and keeps it in a static
 * field, so every later call returns that same instance. Both factory methods set the same
 * timeouts, optionally pin certificates for one host, add a session key header to each request and
 * convert JSON through GsonProvider.getGson. The second method also installs the socket factory of
 * a given SSLContext. Because both methods share the cached instance, whichever runs first decides
 * how the client is configured.
 */
package app.json;

import app.config.AppConfig;
import app.util.AppPreferences;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class ApiClientFactory {

    /**
     * Null until the first factory call; after that it is returned as is, whatever arguments are
     * passed.
     */
    private static ApiService apiService;
    private static ApiMarker marker;
    private static SSLContext sslContext;

    /**
     * Read only while the client is built, so changing it after the first factory call has no
     * effect; the 180 seconds apply to both reading and connecting.
     */
    public static int TIMEOUT_SECONDS = 180;

    public static ApiService createApiService(final AppPreferences appPrefs) {

        if (apiService == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);

            // With pinning on, each entry of CERT_PINS is registered for HOST_NAME, and OkHttp
            // accepts a connection to that host when any one pin matches its certificate chain.
            if (AppConfig.PINNING_ENABLED) {
                CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
                for (int i = 0; i < AppConfig.CERT_PINS.length; i++) {
                    pinnerBuilder.add(AppConfig.HOST_NAME, AppConfig.CERT_PINS[i]);
                }
                builder.certificatePinner(pinnerBuilder.build());
            }

            OkHttpClient okHttpClient = builder.build();

            // Runs for every request, so the header carries whatever encrypted key the preferences
            // hold at send time, not the key that was current when the client was built.
            RequestInterceptor interceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade requestFacade) {
                    requestFacade.addHeader("sessionKey", appPrefs.getEncryptedSessionKey());
                }
            };

            (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

            // Paths declared in ApiService are appended to BASE_URL; with log level NONE the
            // Android logger writes nothing.
            RestAdapter.Builder restBuilder = new RestAdapter.Builder()
                    .setEndpoint(AppConfig.BASE_URL)
                    .setClient(new Ok3Client(okHttpClient))
                    .setRequestInterceptor(interceptor)
                    .setConverter(new GsonConverter(GsonProvider.getGson()))
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setLog(new retrofit.android.AndroidLog("Retrofit"));

            // create returns a dynamic proxy in which each interface method call becomes an HTTP
            // request through the adapter configured above.
            apiService = restBuilder.build().create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Same as createApiService but with the socket factory of sslContext; if a proxy is already
     * cached, it is returned and sslContext is never read.
     */
    public static ApiService createApiServiceWithSsl(SSLContext sslContext, final AppPreferences appPrefs) {

        if (apiService == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // sslContext must already be initialised, since getSocketFactory throws on an
            // uninitialised context.
            builder.sslSocketFactory(sslContext.getSocketFactory());

            if (AppConfig.PINNING_ENABLED) {
                CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
                for (int i = 0; i < AppConfig.CERT_PINS.length; i++) {
                    pinnerBuilder.add(AppConfig.HOST_NAME, AppConfig.CERT_PINS[i]);
                }
                builder.certificatePinner(pinnerBuilder.build());
            }

            OkHttpClient okHttpClient = builder.build();

            RequestInterceptor interceptor = new RequestInterceptor() {

                @Override
                public void intercept(RequestFacade requestFacade) {
                    requestFacade.addHeader("sessionKey", appPrefs.getEncryptedSessionKey());
                }
            };

            (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

            RestAdapter.Builder restBuilder = new RestAdapter.Builder()
                    .setEndpoint(AppConfig.BASE_URL)
                    .setClient(new Ok3Client(okHttpClient))
                    .setConverter(new GsonConverter(GsonProvider.getGson()))
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setLog(new retrofit.android.AndroidLog("Retrofit"))
                    .setRequestInterceptor(interceptor);

            apiService = restBuilder.build().create(ApiService.class);
        }
        return apiService;
    }

}
