/*
 * Base for the Robolectric tests of MainActivity against a BackendStub server started once on a
 * port the system chooses. Before each test it resets the stub and the static state of the
 * activities and the API client. After each test it waits until the stub has no requests in flight
 * and restores any routes the test replaced. Helpers drive the UI as a user would: they launch,
 * enter credentials, click, read dialogs and wait, running the main looper while replies arrive
 * from background threads.
 */
package app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import com.cdcaccess.R;

import app.dashboard.DashboardFragment;
import app.main.MainActivity;
import app.util.AppPreferences;
import app.ui.activity.BaseActivity;
import backend.BackendStub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity under Robolectric against the backend stand-in, started once in-process on a
 * free port; the app reaches it through the cdc.baseUrl and cdc.guideUrl settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Created when the class initializes, before any test launches the app, so the URL properties
     * are set before app code reads them.
     */
    protected static final BackendStub backend = startBackend();

    /** Seed clients (stubs/server/seed.json): relationship number and password. */
    protected static final String[] IAS_CLIENT = {"100000000001", "Harbour2024K"};
    protected static final String[] NON_IAS_CLIENT = {"100000000002", "Meadow77Lane"};
    protected static final String[] NEW_CLIENT = {"100000000003", "Welcome2026X"};
    protected static final String[] TERMS_CLIENT = {"100000000004", "Terms4Today"};
    protected static final String[] AMC_CLIENT = {"100000000005", "Broker5Desk"};

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    private static BackendStub startBackend() {
        try {
            // Port 0 lets the system choose a free port, which port() then reports.
            BackendStub stub = BackendStub.start(0);
            String root = "http://127.0.0.1:" + stub.port() + BackendStub.ROOT;
            System.setProperty("cdc.baseUrl", root + "/restful/");
            System.setProperty("cdc.guideUrl", root + "/Guide_To_Mobile_App.pdf");
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void resetState() throws Exception {
        backend.reset();
        // Static fields outlive an activity, so they are cleared here so one test cannot leave its
        // navigation or loading state for the next.
        BaseActivity.fragmentStacks = null;
        BaseActivity.currentSection = null;
        MainActivity.loading = false;
        MainActivity.fragmentPending = false;
        MainActivity.selectedItem = 0;
        // The service is built once per process and reads the sessionKey header from the
        // preferences it was built with: each test's app builds its own.
        java.lang.reflect.Field service = app.json.ApiClientFactory.class.getDeclaredField("apiService");
        service.setAccessible(true);
        // Clearing the cached service makes the next request rebuild it from this test's
        // preferences.
        service.set(null, null);
    }

    /**
     * Lets the app's last requests finish inside this test, so no reply reaches the next one, and
     * puts back the stand-in's replies that the test changed.
     */
    @After
    public void awaitReplies() throws Exception {
        // Waiting first means no late reply arrives after the routes are restored or in the next
        // test.
        waitFor("the app's requests to end", backend::quiet);
        routes().putAll(replaced);
    }

    private final java.util.Map<String, BackendStub.Handler> replaced = new java.util.HashMap<>();

    /** From here on in this test, the stand-in's replies on this path come without authToken. */
    protected void repliesWithoutToken(String path) throws Exception {
        // The original handler is fetched before it is replaced, both so the wrapper can call it
        // and so it can be restored afterwards.
        BackendStub.Handler real = routes().get(BackendStub.REST + path);
        replaced.put(BackendStub.REST + path, real);
        backend.route(path, call -> {
            // The real reply is built first, and only its authToken field is removed.
            com.google.gson.JsonObject o = real.handle(call).getAsJsonObject();
            o.remove("authToken");
            return o;
        });
    }

    @SuppressWarnings("unchecked")
    private static java.util.Map<String, BackendStub.Handler> routes() throws Exception {
        java.lang.reflect.Field routes = BackendStub.class.getDeclaredField("routes");
        routes.setAccessible(true);
        return (java.util.Map<String, BackendStub.Handler>) routes.get(backend);
    }

    protected MainActivity launch() {
        // As installed on a device, the app's package carries its signing certificate.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Gives the package a signing certificate so AppSignatureHelper has one to hash.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("3082010a0282010100c0dec0de")};
        // setup() takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs any tasks posted to the main looper during start-up.
        idle();
        return activity;
    }

    /**
     * Signs in from the start as a user does: the relationship number, leaving the field, the
     * password characters at the positions the server asks, then process.
     */
    protected void enterCredentials(String relationshipNo, String password) {
        EditText number = view(R.id.et_relationship_number_signin);
        number.requestFocus();
        number.setText(relationshipNo);
        // The done action simulates leaving the field.
        number.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        waitFor("the password boxes", () -> view(R.id.ll_passwordArea).getVisibility() == View.VISIBLE);
        // Boxes tv_password_digit_1 to _25 are checked; only the enabled ones, the positions asked
        // for, get the password character at the same position, so a password shorter than the
        // highest enabled box throws.
        for (int i = 1; i <= 25; i++) {
            EditText box = view(activity.getResources().getIdentifier("tv_password_digit_" + i, "id", activity.getPackageName()));
            if (box.isEnabled()) {
                box.setText(String.valueOf(password.charAt(i - 1)));
            }
        }
        click(R.id.ib_process);
    }

    /** A returning user (tutorial seen on this device) signs in and lands on the dashboard. */
    protected DashboardFragment signInToDashboard(String[] client) {
        // Marking the tutorial as seen skips it, so sign-in goes straight to the dashboard.
        new AppPreferences(org.robolectric.RuntimeEnvironment.getApplication()).setTutorialShown(true);
        launch();
        enterCredentials(client[0], client[1]);
        DashboardFragment dashboard = waitForScreen(DashboardFragment.class);
        // The screen resumes before its details arrive, so the name field is awaited separately.
        waitFor("the dashboard details", () -> ((TextView) view(R.id.tv_name_dashboard)).getText().length() > 0);
        return dashboard;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on a background thread). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // 15 seconds per wait.
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                // A null result counts as not yet.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
                // The pause gives background reply threads time to post their work to the looper.
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    protected <T extends Fragment> T waitForScreen(final Class<T> type) {
        // Waits until the fragment is also resumed, not just attached, before tests touch its
        // views.
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().isResumed());
        return type.cast(screen());
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        View v = activity.findViewById(id);
        // A missing view fails with its resource name rather than a NullPointerException later.
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), v);
        return (V) v;
    }

    protected void type(int id, String text) {
        EditText field = view(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's title and text (SweetAlertDialog). */
    protected static String dialogText() {
        Dialog d = dialog();
        // Null when no dialog has appeared or the latest one was dismissed.
        if (d == null || !d.isShowing()) {
            return null;
        }
        // Formatted as "title: content".
        return ((TextView) d.findViewById(R.id.title_text)).getText() + ": "
                + ((TextView) d.findViewById(R.id.content_text)).getText();
    }

    protected static String waitForDialog() {
        waitFor("a dialog", () -> dialogText() != null);
        return dialogText();
    }

    /** Taps the latest dialog's confirm (true) or cancel (false) button. */
    protected static void answerDialog(boolean confirm) {
        dialog().findViewById(confirm ? R.id.confirm_button : R.id.cancel_button).performClick();
        idle();
    }

    protected void screenshot(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so an unmeasured window still gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        // Creates target/ when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
