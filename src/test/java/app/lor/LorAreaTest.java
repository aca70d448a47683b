package app.lor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;

import java.util.HashMap;
import java.util.Map;

import app.AppTest;
import backend.BackendStub;

/** Helpers of the LOR and Norvonex tests: lists, labels and replies. */
abstract class LorAreaTest extends AppTest {

    private final Map<String, BackendStub.Handler> replaced = new HashMap<>();

    /** From here on in this test, the stand-in's replies on this path come without authToken. */
    protected void repliesWithoutToken(String path) throws Exception {
        BackendStub.Handler real = routes().get(BackendStub.REST + path);
        replaced.put(BackendStub.REST + path, real);
        backend.route(path, call -> {
            com.google.gson.JsonObject o = real.handle(call).getAsJsonObject();
            o.remove("authToken");
            return o;
        });
    }

    @After
    public void restoreRoutes() throws Exception {
        routes().putAll(replaced);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BackendStub.Handler> routes() throws Exception {
        java.lang.reflect.Field routes = BackendStub.class.getDeclaredField("routes");
        routes.setAccessible(true);
        return (Map<String, BackendStub.Handler>) routes.get(backend);
    }

    /** The row of a list showing the given text, or null while it isn't there. */
    static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (holds(row, text)) {
                return row;
            }
        }
        return null;
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void tapRow(int listId, String text) {
        waitFor("the row " + text, () -> rowWith((RecyclerView) view(listId), text) != null);
        rowWith((RecyclerView) view(listId), text).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
