/*
 * Shared steps for the corporate action tests. They sign in, open the diary from the dashboard,
 * wait on MainActivity.loading, and read list rows by binding fresh view holders. They also start
 * a refresh pull through the layout's listener and choose filter values on picker screens. The
 * static LookupSelection filters are cleared before each test so no earlier choice carries over.
 */
package app.corporate;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cdcaccess.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;

import java.lang.reflect.Field;

import app.AppTest;
import app.corporate.diary.LookupSelection;
import app.main.MainActivity;

/** Helpers of the corporate action tests: the diary screen, its lists, pulls and pickers. */
abstract class CorporateAreaTest extends AppTest {

    /**
     * The diary list and the entitlements list; row() picks its columns by which one is passed.
     */
    static final int DIARY = R.id.rv_securities_corporate;
    static final int ENTITLEMENTS = R.id.rv_entitlements_corporate;

    @Before
    public void resetCorporate() {
        // Static filters survive between tests in the same process and would otherwise narrow the
        // next test's lists.
        LookupSelection.corporateSymbol = null;
        LookupSelection.corporateIssuer = null;
        LookupSelection.entitlementSymbol = null;
        LookupSelection.entitlementIssuer = null;
    }

    /** Signs in and opens the diary from the dashboard's corporate button. */
    protected LookupSelection openDiary(String[] client) {
        signInToDashboard(client);
        click(R.id.ib_corporate_diary_dashboard);
        LookupSelection screen = waitForScreen(LookupSelection.class);
        waitLoaded();
        return screen;
    }

    protected static void waitLoaded() {
        waitFor("the reply", () -> !MainActivity.loading);
    }

    protected int count(int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) view(listId)).getAdapter();
        // A list with no adapter yet counts as empty.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The text a row of a list shows in one of its fields. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected String cell(int listId, int position, int fieldId) {
        RecyclerView list = view(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is bound off-screen, so rows that are not laid out can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(fieldId)).getText().toString();
    }

    /** Symbol, action and the two dates (or the apply date and value) of a row, as shown. */
    protected String row(int listId, int position) {
        // Diary rows give symbol, action, start and end dates; entitlement rows give symbol,
        // action, apply date and entitlement value.
        int[] fields = listId == DIARY
                ? new int[]{R.id.tv_symbol_row, R.id.tv_action_row, R.id.tv_start_date_row, R.id.tv_end_date_row}
                : new int[]{R.id.tv_symbol_row, R.id.tv_action_row, R.id.tv_apply_date_row, R.id.tv_my_entitlements_row};
        StringBuilder text = new StringBuilder();
        for (int field : fields) {
            // Fields are joined with single spaces and no leading space, for example "S A D1 D2".
            text.append(text.length() == 0 ? "" : " ").append(cell(listId, position, field));
        }
        return text.toString();
    }

    protected void tapRow(int listId, int position) {
        // The holder is null until the row is laid out, so the test waits for it.
        waitFor("row " + position, () -> ((RecyclerView) view(listId)).findViewHolderForAdapterPosition(position) != null);
        ((RecyclerView) view(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A pull on the list's refresh layout from the top or the bottom, and its reply. */
    protected void pull(int layoutId, SwipyRefreshLayoutDirection direction) throws Exception {
        // The private listener is called directly, which stands in for the swipe gesture.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(view(layoutId))).onRefresh(direction);
        idle();
        waitLoaded();
    }

    /** Taps a filter label, picks the row showing the text on the picker and waits for the reload. */
    protected void pick(int labelId, Class<? extends android.support.v4.app.Fragment> picker, String text) {
        click(labelId);
        waitForScreen(picker);
        // Picker rows arrive with a reply, so the test waits until a matching row exists.
        waitFor("the row " + text, () -> rowWith(R.id.rv_securities_lookup, text) != null);
        rowWith(R.id.rv_securities_lookup, text).performClick();
        idle();
        waitForScreen(LookupSelection.class);
        waitLoaded();
    }

    private View rowWith(int listId, String text) {
        RecyclerView list = view(listId);
        // Only rows currently attached to the list are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Either the full or the short security text may match.
            for (int id : new int[]{R.id.tv_security_full_lookup, R.id.tv_security_short_lookup}) {
                if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                    return row;
                }
            }
        }
        return null;
    }

    /** True when the label shows the remove control, false when it shows the filter icon. */
    protected boolean removable(int labelId) {
        // Index 2 is the drawable at the end of the label, compared by constant state with the
        // remove icon.
        Drawable shown = ((TextView) view(labelId)).getCompoundDrawables()[2];
        return shown.getConstantState() == activity.getResources().getDrawable(R.drawable.remove).getConstantState();
    }
}
