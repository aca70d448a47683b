package app.shell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import com.cdcaccess.R;

import app.AppTest;
import app.main.MainActivity;
import app.util.AppPreferences;
import backend.BackendStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the shell tests: the drawer, Back, the connection and the session's token. */
abstract class ShellBase extends AppTest {

    static AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Lets time pass frame by frame; drawing runs the drawer's slide. */
    void frames(int millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    static boolean drawerOpen() {
        return MainActivity.drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    /** Opens the drawer with the header's menu button and taps the item at that position. */
    void drawerItem(int position) {
        click(R.id.header_btn_right);
        frames(400);
        assertTrue("the drawer opens", drawerOpen());
        RecyclerView menu = view(R.id.RecyclerView);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        frames(400); // the drawer slides closed
    }

    /** A finger drags from the right edge of the screen towards the middle. */
    void swipeFromRightEdge() {
        DrawerLayout drawer = MainActivity.drawerLayout;
        int x = drawer.getWidth() - 2, y = drawer.getHeight() / 2;
        long start = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            frames(16);
            drawer.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 200, y, 0));
        frames(400);
    }

    void back() {
        frames(400); // a drawer sliding closed would take the Back first
        activity.onBackPressed();
        idle();
    }

    /** Waits until no request of the screen has run for a while (Back is ignored meanwhile). */
    void waitForReplies() {
        long[] quietSince = {System.currentTimeMillis()};
        waitFor("the replies", () -> {
            if (MainActivity.loading) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 500;
        });
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** The HTTP status the stand-in answers to a dashboard call made with this token. */
    static int dashboardStatus(String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + BackendStub.REST + "/dashboard/getDashboardDetails").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"authToken\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return http.getResponseCode();
    }
}
