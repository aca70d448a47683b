/*
 * Hosts every screen in one frame, with a header, a footer, a right-side navigation drawer and a
 * progress overlay. onCreate sets the layout, builds the drawer, wires the header buttons, shows
 * the sign-in fragment, then builds trust managers from a bundled certificate and picks an API
 * client. Drawer items push content fragments onto the current section's stack, download and open
 * a PDF guide, or confirm a logout. Logout first fetches server time, signs a token from user,
 * device, action and time, stores it, then posts the logout request; success clears the auth token
 * and returns to sign-in. The busy flag is set by showProgress and cleared by hideProgress, and
 * back presses and drawer opening are refused while it is set.
 */
package app.main;

import app.ui.widget.FooterBar;
import app.ui.widget.HeaderBar;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cdcaccess.R;

import app.ui.activity.BaseActivity;
import app.response.TimeResponse;
import app.config.AppConfig;
import app.ui.base.BaseFragment;
import app.listeners.ActionEvent;
import app.listeners.ItemClickListener;
import app.json.ApiClientFactory;
import app.json.ApiService;
import app.util.AppPreferences;
import app.util.TripleDesCipher;
import app.util.UiUtils;
import lib.ui.core.util.NetworkUtils;
import app.contactus.ContactUsFragment;
import app.dashboard.DashboardFragment;
import app.help.HelpFragment;
import app.tutorial.TutorialPagerFragment;
import app.recovery.SignInFragment;
import lib.ui.menu.MenuAdapter;
import app.settings.SettingsFragment;
import app.logout.model.LogoutRequest;
import app.auth.model.AuthResponse;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown by showProgress and hidden by hideProgress; onCreate gives it an empty click listener,
	 * which makes it clickable while it is visible.
	 */
	@InjectView(R.id.view_dialog_dummy)
	View dummyView;

	@InjectView(R.id.header_main)
	public HeaderBar header;

	@InjectView(R.id.footer_main)
	public FooterBar footer;

	@InjectView(R.id.progressBar)
	ProgressBar progressBar;

	@InjectView(R.id.mainFrameLayout)
	FrameLayout mainFrame;

	@InjectView(R.id.imgOverlay)
	private ImageView overlayImage;

	@InjectView(R.id.mainLayout)
	RelativeLayout mainLayout;

	/**
	 * Read only once, in setupDrawer, to set whether the drawer layout is enabled.
	 */
	public static boolean drawerEnabled = false;

	/**
	 * True from showProgress until hideProgress; handleBack and both header buttons refuse to act
	 * while it is set.
	 */
	private boolean busy = false;

	/**
	 * The drawer handler ignores items 1 to 4 when their position equals this value, so they only
	 * close the drawer.
	 */
	public static int selectedItem;

	Dialog dialog;

	public static String mediumFontFile = "GE_SS_Two_Medium.otf";

	public static String pacificoFontFile = "Pacifico.ttf";

	public boolean refreshPending = false;
	public boolean reloadPending = false;
	public boolean backPending = false;
	public boolean dialogPending = false;
	public boolean logoutPending = false;

	/**
	 * Built by installTrustManagers or installCustomCert; onCreate passes it to the non-production
	 * API client and downloadFile passes it to Ion.
	 */
	private static SSLContext sslContext;

	public View contactUsView = null;

	/**
	 * Static copy of busy, set and cleared at the same points.
	 */
	public static boolean loading;

	protected AppPreferences preferences;

	RecyclerView recyclerView;

	MenuAdapter menuAdapter;

	RecyclerView.LayoutManager layoutManager;

	public static DrawerLayout drawerLayout;

	ActionBarDrawerToggle drawerToggle;

	private Toolbar toolbar;

	String menuTitles[] = { "Home", "Contact us" };

	/**
	 * Handed with the titles from R.array.navigation_drawer_items to MenuAdapter in setupDrawer.
	 */
	int menuIcons[] = { R.drawable.home, R.drawable.contactus, R.drawable.help,
			R.drawable.settings, R.drawable.tutorial, R.drawable.appguide,
			R.drawable.logout, R.drawable.appguide };

	/**
	 * Set after drawer items 1 to 4 push a screen; the next such item pops the top of the current
	 * stack first, so these screens replace one another instead of piling up. Item 0 clears it.
	 */
	public static boolean fragmentPending = false;

	ApiService apiClient;

	/**
	 * Filled from the bundled certificate; if building fails the exception is swallowed and the
	 * field keeps its previous value, which is null on first use.
	 */
	private static TrustManager[] trustManagers;

	/**
	 * Holds the platform default verifier, captured once, so the allow-list verifier can delegate
	 * to it; the null check keeps later calls from capturing the allow-list verifier installed
	 * earlier.
	 */
	private static HostnameVerifier systemHostnameVerifier;

	/**
	 * Downloads the guide PDF once into files/attachments and opens it in a viewer through
	 * FileProvider; later calls open the saved copy. A missing file is first created empty as a
	 * placeholder, the async download overwrites it, and the callback opens it.
	 */
	private void downloadFile(String url) {

		final Context context = getActivityContext();
		File directory = new File(context.getFilesDir(), "attachments");

		if (!directory.exists()) {
			directory.mkdirs();
		}

		final File file = new File(directory, "Guide_To_Mobile_App_.pdf");

		// Existence is the only check, so any file already at this path is treated as a complete
		// download.
		if (!file.exists()) {
			try {
				if (file.createNewFile()) {

					// Outside production, Ion's SSL middleware gets the trust managers and context
					// built from the bundled certificate.
					if (AppConfig.IS_PRODUCTION.equals("false")) {
						Ion.getDefault(context).getHttpClient()
								.getSSLSocketMiddleware()
								.setTrustManagers(trustManagers);
						Ion.getDefault(context).getHttpClient()
								.getSSLSocketMiddleware().setSSLContext(sslContext);
					}

					Ion.getDefault(context);
					// The callback runs after the transfer ends; showProgress below normally runs
					// first, and the callback is what hides the progress again.
					Ion.with(context).load(url).write(file)
							.setCallback(new FutureCallback<File>() {
						@Override
						public void onCompleted(Exception e, File downloaded) {
							if (e != null) {
								Toast.makeText(context,
										"" + getString(R.string.error),
										Toast.LENGTH_LONG).show();
								hideProgress();
								// Remove the empty placeholder so a later attempt downloads again
								file.delete();
							} else {
								Toast.makeText(context, "File download complete",
										Toast.LENGTH_LONG).show();
								try {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									// The extension comes from the file URI, so a name ending in
									// .pdf gives "pdf", which the platform map turns into
									// application/pdf.
									Uri uri = Uri.fromFile(downloaded);
									String extension = MimeTypeMap
											.getFileExtensionFromUrl(uri.toString());
									String mimeType = MimeTypeMap.getSingleton()
											.getMimeTypeFromExtension(extension);
									// Without this flag the viewer app could not read the content
									// URI handed to it.
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									hideProgress();
									// The authority is the package name and must match a
									// FileProvider declared for this app, or getUriForFile throws
									// and the catch shows the error toast.
									Uri uri2 = FileProvider.getUriForFile(
											context, context.getPackageName()
													+ "", downloaded);
									intent.setDataAndType(uri2, mimeType);
									context.startActivity(intent);
								} catch (Exception e1) {
									e1.printStackTrace();
									hideProgress();
									Toast.makeText(
											context,
											""
													+ getString(R.string.error),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
					showProgress();
				// if PDF File already exists	
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(file);
					String extension = MimeTypeMap.getFileExtensionFromUrl(uri
							.toString());
					String mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(extension);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri2 = FileProvider.getUriForFile(context,
							context.getPackageName() + "", file);
					intent.setDataAndType(uri2, mimeType);
					hideProgress();
					context.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "" + getString(R.string.error),
						Toast.LENGTH_LONG).show();
				hideProgress();
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			String extension = MimeTypeMap.getFileExtensionFromUrl(uri
					.toString());
			String mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);
			Uri uri2 = FileProvider.getUriForFile(context, context
					.getPackageName() + "", file);
			intent.setDataAndType(uri2, mimeType);// Set your mime type

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			hideProgress();
			context.startActivity(intent);
		}
		// Runs right after the download starts, so the drawer closes while the transfer is still
		// in progress.
		closeDrawer();
	}

	/**
	 * Puts the bundled certificate alone into a fresh keystore, turns it into trust managers,
	 * replaces the process-wide default hostname verifier with an allow-list, and builds a TLS
	 * context. The two try blocks are separate, so a certificate failure still lets the verifier
	 * and context be set up; a null trust manager array makes SSLContext.init use the platform
	 * defaults.
	 */
	private static void installTrustManagers() {

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// getResourceAsStream returns null when the path is absent; close then throws, and the
			// catch below swallows it.
			InputStream caInput = MainActivity.class.getResourceAsStream(
					"/assets/cdc_custom_cert.cer");
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with nulls initialises an empty keystore, which must happen before entries
			// can be added.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			trustManagers = tmf.getTrustManagers();
		} catch (Exception e) {
		}
		try {
			if (systemHostnameVerifier == null) {
				systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			}
			// Only the listed hosts are accepted, and their certificates must still match the host
			final HostnameVerifier allowedHosts = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// Both parts must hold: the host must be the BASE_URL host or one of the fixed
					// names, and the platform verifier must accept the certificate for it. A
					// listed host presenting a certificate for another name is rejected.
					return (hostname.equalsIgnoreCase(Uri.parse(AppConfig.BASE_URL).getHost())
							|| hostname.equalsIgnoreCase("api.crashlytics.com")
							|| hostname.equalsIgnoreCase("e.crashlytics.com")
							|| hostname.equalsIgnoreCase("csi.gstatic.com")
							|| hostname.equalsIgnoreCase("clients4.google.com"))
							&& systemHostnameVerifier.verify(hostname, session);
				}
			};
			// Affects every HttpsURLConnection in the process that relies on the default verifier.
			HttpsURLConnection.setDefaultHostnameVerifier(allowedHosts);
			sslContext = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered, and SecureRandom seeds the
			// handshake.
			sslContext.init(null, trustManagers, new SecureRandom());
		} catch (Exception e) {
		}
	}

	private HostnameVerifier allowAllHostnameVerifier() {
		HostnameVerifier allowAllHostnameVerifier = new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};
		return allowAllHostnameVerifier;
	}

	/**
	 * Clears the tab stacks, then shows the sign-in fragment.
	 */
	private void refresh() {
		resetTabs();
		showHome();
	}

	/**
	 * Builds "id|os|action|time", where id is the user id if non-empty or else the auth token, and
	 * encrypts it with a TripleDesCipher keyed by the user id. For user "u1" on release "9" model
	 * "X1" logging out at time "1700", the plain text is "u1|9 X1|logout|1700". Any exception,
	 * including a null user id, returns "".
	 */
	public String signRequest(String action, String time) {
		String token;
		String str = "";
		try {
			String enterpriseId = preferences.getAuthToken();

			String userId = preferences.getUserId();

			if (!userId.equalsIgnoreCase(""))
				enterpriseId = userId;

			String os = Build.VERSION.RELEASE + " " + Build.MODEL;

			if (enterpriseId == null)
				enterpriseId = "";

			if (os == null)
				os = "";

			if (action == null)
				action = "";

			if (time == null)
				time = "";

			str = enterpriseId + "|" + os + "|" + action + "|" + time;

			TripleDesCipher cipher = new TripleDesCipher(
					preferences.getUserId());
			token = cipher.encrypt(str);
		} catch (Exception e) {
			return "";
		}
		return token;
	}

	/**
	 * Restores the frame, hides the dummy view and spinner, and clears busy and loading so back
	 * and the drawer work again.
	 */
	@Override
	public void hideProgress() {
		mainFrame.setVisibility(View.VISIBLE);

		dummyView.setVisibility(View.GONE);

		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);

		busy = false;
		loading = false;
	}

	public void onMenuEvent(int event) {
	}

	/**
	 * While busy, shows a wait toast and reports "1" to the caller instead of navigating.
	 */
	public void handleBack(ActionEvent action) {
		if (busy) {
			UiUtils.showToast(getApplicationContext(), R.string.message_wait);
			action.onResult("1");
		} else {
			hideOverlay();
			super.onBackPressed();
		}
	}

	/**
	 * Needs a network connection; fetches the server's UTC time, signs it with the action, stores
	 * the result as the encrypted session key, then calls sendLogout, which shows its own
	 * progress.
	 */
	public void logoutUser(final String action) {
		if (UiUtils.isNetworkAvailable(getActivityContext(), false)) {
			showProgress();
			apiClient.fetchUtcTime(new Callback<TimeResponse>() {
				@Override
				public void success(TimeResponse timeResponse, Response r) {
					if (timeResponse != null) {
						try {
							GsonBuilder gsonBuilder = new GsonBuilder();
							// The response is written to JSON with long fields as strings and read
							// back, and getTime is taken from that copy.
							gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
							Gson gson = gsonBuilder.create();
							String json = gson.toJson(timeResponse);
							TimeResponse timeReply = gson.fromJson(json, TimeResponse.class);
							if (timeReply != null) {
								String time = timeReply.getTime();
								String encrypted = signRequest(action, time + "");
								// Stored before sendLogout so it is already in preferences when
								// the logout request is built and sent.
								preferences.setEncryptedSessionKey(encrypted);
								sendLogout();
							}
						} catch (Exception e) {
							hideProgress();
						}
					}
				}

				@Override
				public void failure(RetrofitError e) {
					hideProgress();
				}
			});
		} else {
			UiUtils.showInternetErrorDialog(getActivityContext());
		}
	}

	/**
	 * Locking also closes the drawer, so it cannot stay open while swipes are blocked.
	 */
	public void setDrawerLocked(boolean locked) {
		if (locked) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	/**
	 * Does nothing when the frame was not injected, so busy then stays false.
	 */
	@Override
	public void showProgress() {
		if (mainFrame != null) {
			dummyView.setVisibility(View.VISIBLE);
			mainFrame.setVisibility(View.VISIBLE);
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			busy = true;
			loading = true;
		}
	}

	@Override
	public void onFragmentReady(BaseFragment fragment) {
	}

	/**
	 * Posts the device's ANDROID_ID and the auth token. When the reply reports success it records
	 * the session length, clears the token and tabs, and shows sign-in; a 406 failure shows the
	 * session-expired dialog; other outcomes show the no-services dialog.
	 */
	public void sendLogout() {
		if (UiUtils.isNetworkAvailable(getActivityContext(), false)) {
			showProgress();
			LogoutRequest request = new LogoutRequest();
			request.setDeviceId(Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID));
			request.setToken(preferences.getAuthToken());

			apiClient.logout(request, new Callback<Object>() {
				@Override
				public void success(Object response, Response r) {
					if (response != null) {
						try {
							// Cleared as soon as any non-null reply arrives, before isSuccess is
							// checked.
							preferences.setLoggedIn(false);
							Gson gson = new Gson();
							String json = gson.toJson(response);
							AuthResponse reply = gson.fromJson(json,
									AuthResponse.class);
							if (reply != null) {
								if (reply.isSuccess()) {
									// calculate current session duration
									String time = preferences
											.getCurrentLoginTime();
									// The login time is in epoch milliseconds; a missing or
									// non-numeric value throws here, and the outer catch only
									// hides progress, leaving the token in place. For a start of
									// 1,000,000 and an end of 1,185,000 the difference is 185,000,
									// which divides to 3, stored as "3 minutes".
									Long start = Long.parseLong(time);
									Long end = new Date().getTime();
									Long difference = end - start;
									long diffMinutes = difference / (60 * 1000);
									int duration = Double.valueOf(
											diffMinutes).intValue();
									preferences
											.setCurrentDuration(duration
													+ " minutes");
									preferences.setAuthToken(null);
									try {
										resetTabs();
									} catch (Exception e) {
									}
									preferences.setLoggedIn(false);
									// The section is reset to the dashboard, so the next
									// navigation after sign-in starts there.
									currentSection = getString(R.string.dashboard);
									getActivityContext().showFragmentIfNew(
											new SignInFragment());
									hideProgress();
								} else {
									hideProgress();
									try {
										UiUtils.showNoServicesDialog(getActivityContext());
									} catch (Exception eException) {
									}
								}
							} else {
								hideProgress();
								try {
									UiUtils.showNoServicesDialog(getActivityContext());
								} catch (Exception eException) {
								}
							}
						} catch (Exception e) {
							hideProgress();
						}
					}
				}

				@Override
				public void failure(RetrofitError e) {
					hideProgress();
					if (e != null && e.getResponse() != null
							&& e.getResponse().getStatus() == 406) {
						showSessionExpired();
					} else {
						try {
							UiUtils.showNoServicesDialog(getActivityContext());
						} catch (Exception eException) {
						}
					}
				}
			});
		} else {
			UiUtils.showInternetErrorDialog(getActivityContext());
		}
	}

	/**
	 * On a touch down outside the focused EditText's visible rectangle, clears its focus and hides
	 * the keyboard; the event is still dispatched normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				Rect outR = new Rect();
				v.getGlobalVisibleRect(outR);
				if (!outR.contains((int) event.getRawX(), (int) event.getRawY())) {
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public int getContainerId() {
		return R.id.mainFrameLayout;
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	public BaseActivity getActivityContext() {
		return this;
	}

	public FrameLayout getMainFrame() {
		return mainFrame;
	}

	public ImageView getOverlayImage() {
		return overlayImage;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * setContentView must come first because the injected views used below are bound to this
	 * layout. Any exception is swallowed and leaves the remaining steps undone, including the API
	 * client.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			// Set layout to use
			setContentView(R.layout.activity_dock);

			preferences = new AppPreferences(getApplicationContext());

			String isTablet = getResources().getString(R.string.is_tablet);

			// Hide empty dummy view(also clickable)
			dummyView.setVisibility(View.GONE);

			dummyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			setupDrawer();

			FragmentManager.enableDebugLogging(false);

			header.setHomeClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!busy) {
						drawerLayout.openDrawer(Gravity.RIGHT);
						UiUtils.hideKeyboard(getApplicationContext(), header);
					} else {
						UiUtils.showToast(getApplicationContext(),
								R.string.message_wait);
					}
				}
			});

			header.setBackClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!busy) {
						onBackPressed();
					}
				}
			});

			// Only on a fresh start; after recreation the fragment manager restores the existing
			// fragments.
			if (savedInstanceState == null) {
				// Launch home screen
				showHome();
			}

			Bundle data = getIntent().getExtras();

			// Runs on every creation; the null guard on the platform verifier keeps repeated calls
			// from wrapping the allow-list verifier inside itself.
			installTrustManagers();

			// Production uses the default client; otherwise the client is built with the context
			// holding the bundled certificate.
			if (AppConfig.IS_PRODUCTION.equals("true")) {
				apiClient = ApiClientFactory.createApiService(preferences);
			} else {
				apiClient = ApiClientFactory.createApiServiceWithSsl(
						sslContext, preferences);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * On phones, per the is_tablet resource, locks portrait; then picks the header subheading font
	 * by language, with a separate font for "ar".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UiUtils.hideKeyboard(getApplicationContext(), mainFrame);
		// Lock portrait orientation on phones
		String isTablet = getResources().getString(R.string.is_tablet);

		if (isTablet.equalsIgnoreCase("false"))
			lockPortrait();

		Typeface font = null;
		if (preferences.getLanguage().equalsIgnoreCase("ar")) {
			font = Typeface.createFromAsset(
					getAssets(),
					"fonts/GE_SS_Two_Medium.otf");
		} else {
			font = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto-Light.ttf");
		}
		header.subHeading.setTypeface(font);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void showHome() {
		showFragment(new SignInFragment());
	}

	/**
	 * Builds the drawer list and its position-based click handler, sizes the drawer to half the
	 * screen width, and attaches a drawer toggle.
	 */
	public void setupDrawer() {

		boolean isPhone = getResources().getString(R.string.is_tablet)
				.equalsIgnoreCase("false");

		recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
		recyclerView.setHasFixedSize(true);

		ArrayList<String> menuTitles = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(
						R.array.navigation_drawer_items)));

		menuAdapter = new MenuAdapter(menuTitles, menuIcons);

		menuAdapter.setOnItemClickListener(new ItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				switch (position) {

				// Skipped when already on the dashboard with a single fragment; otherwise empties
				// the current stack, switches the section to the dashboard and opens a new
				// DashboardFragment there.
				case 0:
					if (!(getActivityContext().currentSection
							.equalsIgnoreCase(getString(R.string.dashboard))
							&& getActivityContext().fragmentStacks.get(
									getActivityContext().currentSection).size() == 1)) {

						fragmentPending = false;

						closeDrawer();

						// Remove all previous items from the current stack
						for (int i = 0; i < getActivityContext().fragmentStacks
								.get(getActivityContext().currentSection).size(); i++) {
							getActivityContext().popFragment();
						}
						// Clearing explicitly after the pops leaves the stack empty whatever
						// popFragment did to it.
						getActivityContext().fragmentStacks.get(
								getActivityContext().currentSection).removeAllElements();

						getActivityContext().currentSection = getString(R.string.dashboard);
						getActivityContext().fragmentStacks.get(
								getActivityContext().currentSection).removeAllElements();
						getActivityContext().openTab(getActivityContext().currentSection,
								DashboardFragment.newInstance());
						return;
					}
					break;

				case 1:
					// Items 1 to 4 share one pattern: pop the previously pushed drawer screen if
					// one is pending, mark a new one pending, and push only when the current stack
					// exists and holds at least one fragment.
					if (selectedItem != 1) {

						if (fragmentPending) {
							getActivityContext().fragmentStacks.get(
									getActivityContext().currentSection).pop();
						}

						fragmentPending = true;

						closeDrawer();
						// When the current stack is missing or empty nothing is pushed, yet
						// fragmentPending is still set, so the next item pops from that stack.
						if (getActivityContext().fragmentStacks
								.get(getActivityContext().currentSection) != null
								&& getActivityContext().fragmentStacks.get(
										getActivityContext().currentSection).size() >= 1)
							getActivityContext().openTab(
									getActivityContext().currentSection,
									new ContactUsFragment());
						return;
					}
					break;

				case 2:
					if (selectedItem != 2) {

						if (fragmentPending) {
							getActivityContext().fragmentStacks.get(
									getActivityContext().currentSection).pop();
						}

						fragmentPending = true;

						closeDrawer();
						if (getActivityContext().fragmentStacks
								.get(getActivityContext().currentSection) != null
								&& getActivityContext().fragmentStacks.get(
										getActivityContext().currentSection).size() >= 1)
							getActivityContext().openTab(
									getActivityContext().currentSection,
									new HelpFragment().newInstance());
						return;
					}
					break;

				case 3:
					if (selectedItem != 3) {

						if (fragmentPending) {
							getActivityContext().fragmentStacks.get(
									getActivityContext().currentSection).pop();
						}

						fragmentPending = true;

						closeDrawer();
						if (getActivityContext().fragmentStacks
								.get(getActivityContext().currentSection) != null
								&& getActivityContext().fragmentStacks.get(
										getActivityContext().currentSection).size() >= 1)
							getActivityContext().openTab(
									getActivityContext().currentSection,
									new SettingsFragment().newInstance());
						return;
					}
					break;

				case 4:
					if (selectedItem != 4) {

						if (fragmentPending) {
							getActivityContext().fragmentStacks.get(
									getActivityContext().currentSection).pop();
						}

						fragmentPending = true;

						closeDrawer();
						if (getActivityContext().fragmentStacks
								.get(getActivityContext().currentSection) != null
								&& getActivityContext().fragmentStacks.get(
										getActivityContext().currentSection).size() >= 1) {
							// Resets the static page index so the tutorial opens on its first
							// page.
							TutorialPagerFragment.currentPage = 0;
							getActivityContext().openTab(getActivityContext().currentSection,
									new TutorialPagerFragment());
						}
						return;
					}
					break;

				case 5:

					// The guide is fetched only with a connection; otherwise an alert is shown.
					String url = AppConfig.GUIDE_URL;
					if (NetworkUtils.isConnected(getActivityContext())) {
						downloadFile(url);
					} else {
						UiUtils.showAlertDialog(getActivityContext(),
								getString(R.string.internet_connection_error),
								getString(R.string.no_network_access));
					}

					return;

				case 6:

					// Asks for confirmation; "logout" becomes the action part of the signed string
					// in signRequest.
					new SweetAlertDialog(getActivityContext(),
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText(getString(R.string.confirm))
							.setContentText(
									"You will be logged out of the application. Do you wish to continue?")
							.setConfirmText(getString(R.string.yes))
							.setCancelText(getString(R.string.no))
							.showCancelButton(true)
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@TargetApi(Build.VERSION_CODES.LOLLIPOP)
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.cancel();
											try {
												logoutUser("logout");
											} catch (Exception e) {
											}
											closeDrawer();
										}
									}).setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.cancel();
										}
									}).show();
					return;
				default:
					break;
				}

				// Reached by positions whose condition failed or that have no case; they only
				// close the drawer.
				closeDrawer();
			}
		});

		recyclerView.setAdapter(menuAdapter);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

		DrawerLayout.LayoutParams params = (android.support.v4.widget.DrawerLayout.LayoutParams) recyclerView
				.getLayoutParams();

		// Half the display width in pixels, so 1080 gives 540.
		params.width = getResources().getDisplayMetrics().widthPixels / 2;
		recyclerView.setLayoutParams(params);

		// The two string resources serve as the open and close descriptions.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.ok, R.string.cancel) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// Uses the static flag's value at setup time; later changes to it have no effect here.
		drawerLayout.setEnabled(drawerEnabled ? true : false);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();
	}

	public void lockPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Shows a non-cancelable error dialog whose OK resets tabs, clears the section and shows
	 * sign-in. The logout bookkeeping below runs as soon as the dialog is shown; if the login time
	 * fails to parse, the token is not cleared.
	 */
	public void showSessionExpired() {

		try {

			Dialog dialog = new SweetAlertDialog(getActivityContext(),
					SweetAlertDialog.ERROR_TYPE)
					.setTitleText(getString(R.string.error))
					.setContentText(
							getString(R.string.session_has_expired_please_login_again))
					.setConfirmText(getString(R.string.ok))
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@TargetApi(Build.VERSION_CODES.LOLLIPOP)
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
									try {
										resetTabs();
										getActivityContext().currentSection = null;
										getActivityContext().showFragmentIfNew(
												new SignInFragment());
									} catch (Exception e) {
									}
								}
							});
			dialog.setCancelable(false);
			dialog.show();

			// set user as logged out
			preferences.setLoggedIn(false);

			// calculate current session duration
			String time = preferences.getCurrentLoginTime();
			Long start = Long.parseLong(time);
			Long end = new Date().getTime();
			Long difference = end - start;
			long diffMinutes = difference / (60 * 1000);
			int duration = Double.valueOf(diffMinutes).intValue();
			preferences.setCurrentDuration(duration + " minutes");
			preferences.setAuthToken(null);

		} catch (Exception e) {
		}
	}

	public void updateView() {
	}

	public void hideOverlay() {
		overlayImage.setVisibility(View.GONE);
	}

	/**
	 * Builds the same single-certificate trust managers as installTrustManagers, but installs them
	 * and a new TLS context into Ion's default client and leaves the hostname verifier alone. A
	 * null random source makes init use the default.
	 */
	public void installCustomCert() {
		try {
			// We will use this certificate later to verify the server's
			// certificate
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// Open the bundled certificate file
			InputStream caInput = this.getClass().getResourceAsStream(
					"/assets/cdc_custom_cert.cer");

			Certificate ca = null;
			try {
				// Parse the bundled certificate
				ca = cf.generateCertificate(caInput);

			} finally {
				caInput.close();
			}

			// Create a KeyStore with our certificate
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// Create a TrustManager using our certificate
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Now that we have the TrustManager setup we can use it in our SSL
			// Context
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tmf.getTrustManagers(), null);

			Ion.getDefault(getActivityContext()).getHttpClient()
					.getSSLSocketMiddleware()
					.setTrustManagers(tmf.getTrustManagers());

			Ion.getDefault(getActivityContext()).getHttpClient()
					.getSSLSocketMiddleware().setSSLContext(sslContext);

		} catch (Exception e) {
		}
	}

	/**
	 * FULL_USER follows the sensor, limited to the rotations the user allows, undoing
	 * lockPortrait.
	 */
	public void unlockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
	}
}
