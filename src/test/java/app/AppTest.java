package app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import app.main.MainActivity;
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

    protected static final BackendStub backend = startBackend();

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    private static BackendStub startBackend() {
        try {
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
        BaseActivity.fragmentStacks = null;
        BaseActivity.currentSection = null;
        MainActivity.loading = false;
        MainActivity.fragmentPending = false;
        MainActivity.selectedItem = 0;
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on a background thread). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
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
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().isResumed());
        return type.cast(screen());
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        View v = activity.findViewById(id);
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
        if (d == null || !d.isShowing()) {
            return null;
        }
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
