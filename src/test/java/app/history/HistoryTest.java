/*
 * UI tests of the history screen, which has a securities tab and a cash tab. Each tab has a paged
 * StickyListHeadersListView, a swipe layout for reloading or loading more, and description
 * filters; the securities tab also has a symbol filter. The helpers wait on MainActivity.loading
 * and the adapter's row count, fire the swipe layout's listener through reflection, and pick
 * filter values in the picker RecyclerView. The tests cover paging, per-tab filters kept in
 * HistoryFragment's static fields, the detail screens and back navigation, empty pages and an
 * ended session. Several tests edit backend.data before the call they mean to affect.
 */
package app.history;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cdcaccess.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import app.AppTest;
import app.main.MainActivity;
import app.portfolio.transfer.PortfolioTransferFragment;
import app.recovery.SignInFragment;
import app.symbolfilter.SymbolFilterFragment;
import app.symbolfilter.TransactionLookupFragment;
import app.position.PositionMainFragment;
import history.CashHistoryDetailFragment;
import history.HistoryFragment;
import history.SecurityHistoryDetailFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HistoryTest extends AppTest {

    static final int SECURITIES = R.id.securitiesList;
    static final int CASH = R.id.cashList;

    @Before
    public void resetHistory() {
        SymbolFilterFragment.searchFocused = false;
        TransactionLookupFragment.keyboardShown = false;
        PositionMainFragment.selectedBalance = null;
        PortfolioTransferFragment.selectedItem = null;
    }

    /** Signs in as the IAS client and opens history from the dashboard: its first page is shown. */
    private void openHistory() {
        signInToDashboard(IAS_CLIENT);
        click(R.id.ib_history_dashboard);
        waitForScreen(HistoryFragment.class);
        waitRows(SECURITIES, 10);
    }

    /**
     * MainActivity.loading is a static flag; waiting for it to drop means the reply to the last
     * request has been handled.
     */
    private static void waitLoaded() {
        waitFor("the reply", () -> !MainActivity.loading);
    }

    private int count(int listId) {
        StickyListHeadersListView list = view(listId);
        // Before the first reply the list has no adapter, so this counts 0 instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private void waitRows(int listId, int rows) {
        // Both conditions are required: a count seen while a load is still running could match by
        // chance before the reply replaces the rows.
        waitFor(rows + " rows", () -> !MainActivity.loading && count(listId) == rows);
    }

    /** The texts a row shows, joined by "|". */
    private String row(int listId, int position) {
        StickyListHeadersListView list = view(listId);
        // Builds a fresh row view for the position, so rows that are scrolled off screen can be
        // read too. Only direct TextView children are read, so text nested one level deeper is not
        // included.
        View row = list.getAdapter().getView(position, null, list.getWrappedList());
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            View v = ((ViewGroup) row).getChildAt(i);
            if (v instanceof TextView) {
                texts.append(texts.length() == 0 ? "" : "|").append(((TextView) v).getText());
            }
        }
        return texts.toString();
    }

    private void tapListRow(int listId, int position) {
        ListView list = ((StickyListHeadersListView) view(listId)).getWrappedList();
        // Only the position matters to the click here: the view is null and the position also
        // serves as the row id. idle lets the resulting navigation run.
        list.performItemClick(null, position, position);
        idle();
    }

    /** A pull on the list: TOP reloads page 1, BOTTOM asks for the next page. */
    private void pull(int layoutId, SwipyRefreshLayoutDirection direction) throws Exception {
        // SwipyRefreshLayout keeps its listener in a private field, so reflection is the only way
        // to call it directly without faking a drag gesture. If the library renames the field,
        // this throws NoSuchFieldException.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(view(layoutId))).onRefresh(direction);
        idle();
    }

    /** Taps the picker row (RecyclerView) that shows the text. */
    private void pick(String text) {
        // Picker rows appear only after their own load, so this waits for the row first and then
        // looks it up again to click it.
        waitFor("the row " + text, () -> rowWith(text) != null);
        rowWith(text).performClick();
        idle();
    }

    private View rowWith(String text) {
        RecyclerView list = view(R.id.rv_securities_lookup);
        // Only rows laid out as children are searched, one level deep, so a row scrolled out of
        // view is never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                View v = ((ViewGroup) row).getChildAt(j);
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                    return row;
                }
            }
        }
        return null;
    }

    private int pickerRows() {
        RecyclerView list = view(R.id.rv_securities_lookup);
        // Counts every item the adapter holds, not just the laid-out rows, which makes it suitable
        // for waiting on a narrowed list.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the picker behind a filter label and taps one of its rows. */
    private void filter(int labelId, Class<?> picker, String row) {
        click(labelId);
        // asSubclass throws ClassCastException if picker is not a support Fragment class. The
        // final wait ensures the pick has led back to the history screen before the caller counts
        // rows.
        waitForScreen(picker.asSubclass(android.support.v4.app.Fragment.class));
        pick(row);
        waitForScreen(HistoryFragment.class);
    }

    /** Whether a filter label shows the remove control (true) or the filter icon (false). */
    private boolean removable(int labelId) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, which the label must have or
        // the next line throws. Drawables loaded from the same resource share a ConstantState, so
        // comparing states tells the remove icon apart from the filter icon.
        Drawable shown = ((TextView) view(labelId)).getCompoundDrawables()[2];
        return shown.getConstantState() == activity.getResources().getDrawable(R.drawable.remove).getConstantState();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    // ---- the jobs ------------------------------------------------------------------------------

    @Test
    public void securitiesHistoryListsPagesAndPullDownReloads() throws Exception {
        openHistory();
        assertEquals("EMAAR|Purchase|600", row(SECURITIES, 0));
        assertEquals("EMAAR|Sale|250", row(SECURITIES, 1));

        pull(R.id.swipyrefreshlayout_securities, SwipyRefreshLayoutDirection.BOTTOM);
        waitRows(SECURITIES, 14);
        assertEquals("EMAAR|Purchase|1,000", row(SECURITIES, 13));

        pull(R.id.swipyrefreshlayout_securities, SwipyRefreshLayoutDirection.TOP);
        waitRows(SECURITIES, 10);
        assertEquals("EMAAR|Purchase|600", row(SECURITIES, 0));
    }

    @Test
    public void securitiesHistoryFiltersBySymbolAndDescriptionAndClearsThem() throws Exception {
        openHistory();
        click(R.id.tv_symbol_history_securities);
        waitForScreen(SymbolFilterFragment.class);
        // The picker first lists the client's 3 securities, and typing narrows it to 1 before the
        // pick. Picking a symbol must leave the position and transfer selections untouched.
        waitFor("the client's securities", () -> pickerRows() == 3);
        type(R.id.et_keyword, "EMA");
        waitFor("the narrowed list", () -> pickerRows() == 1);
        pick("Emaar Properties");
        waitForScreen(HistoryFragment.class);
        waitRows(SECURITIES, 7);
        assertNull(PositionMainFragment.selectedBalance);
        assertNull(PortfolioTransferFragment.selectedItem);
        assertEquals(true, removable(R.id.tv_symbol_history_securities));
        assertEquals(false, removable(R.id.tv_transaction_description_history_securities));

        // Combined with the symbol, the Sale description leaves 2 rows. Clearing the symbol keeps
        // Sale and gives 4 rows across all symbols. Clearing Sale too brings back the 10-row first
        // page.
        filter(R.id.tv_transaction_description_history_securities, TransactionLookupFragment.class, "Sale");
        waitRows(SECURITIES, 2);
        assertEquals("EMAAR|Sale|250", row(SECURITIES, 0));
        assertEquals("EMAAR|Sale|200", row(SECURITIES, 1));
        assertEquals(true, removable(R.id.tv_transaction_description_history_securities));

        click(R.id.tv_symbol_history_securities);
        waitRows(SECURITIES, 4);
        assertEquals(false, removable(R.id.tv_symbol_history_securities));
        assertEquals("DIB|Sale|500", row(SECURITIES, 3));

        click(R.id.tv_transaction_description_history_securities);
        waitRows(SECURITIES, 10);
        assertEquals(false, removable(R.id.tv_transaction_description_history_securities));

        filter(R.id.tv_transaction_description_history_securities, TransactionLookupFragment.class, "Transfer In");
        waitRows(SECURITIES, 1);
        // A top pull clears the securities filter itself, not only the rows, so securityFilter is
        // null and the label shows the filter icon again.
        pull(R.id.swipyrefreshlayout_securities, SwipyRefreshLayoutDirection.TOP);
        waitRows(SECURITIES, 10);
        assertNull(HistoryFragment.securityFilter);
        assertEquals(false, removable(R.id.tv_transaction_description_history_securities));
    }

    @Test
    public void securityTransactionDetailShowsTheTappedRowAndBackKeepsEveryPage() throws Exception {
        openHistory();
        pull(R.id.swipyrefreshlayout_securities, SwipyRefreshLayoutDirection.BOTTOM);
        waitRows(SECURITIES, 14);
        // Row 1 is on page one, yet all 14 rows from both pages must still be there after back.
        // The next pull asks for page 3, which is empty, so the count stays at 14.
        tapListRow(SECURITIES, 1);
        waitForScreen(SecurityHistoryDetailFragment.class);
        waitFor("the detail", () -> text(R.id.tv_security_symbol_security_history_detail).length() > 0);
        assertEquals("EMAAR", text(R.id.tv_security_symbol_security_history_detail));
        assertEquals("Emaar Properties", text(R.id.tv_security_name_security_history_detail));
        assertEquals("Sale", text(R.id.tv_description_details_security_history_detail));
        assertEquals("250", text(R.id.tv_transaction_volume_security_history_detail));
        assertEquals("TRX-1013", text(R.id.tv_transaction_reference_security_history_detail));
        assertEquals("ST1013", text(R.id.tv_transaction_group_security_history_detail));
        assertEquals("Tuesday, 8-Dec-2026", text(R.id.tv_date_security_history_detail));
        assertEquals("2,250", text(R.id.tv_available_security_history_detail));
        assertEquals("250", text(R.id.tv_blocked_security_history_detail));
        assertEquals("250", text(R.id.tv_pending_out_security_history_detail));

        // Back keeps the pages shown, and the next pull asks for the page after them (empty).
        activity.onBackPressed();
        waitForScreen(HistoryFragment.class);
        waitRows(SECURITIES, 14);
        pull(R.id.swipyrefreshlayout_securities, SwipyRefreshLayoutDirection.BOTTOM);
        waitLoaded();
        assertEquals(14, count(SECURITIES));
    }

    @Test
    public void cashHistoryListsPagesWithTheBalances() throws Exception {
        openHistory();
        click(R.id.ib_cash_tab);
        waitRows(CASH, 10);
        // Showing the cash tab hides the securities tab's layout rather than stacking both.
        assertEquals(View.VISIBLE, view(R.id.ll_cash_tab).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_securities_tab).getVisibility());
        assertEquals("30,770.00", text(R.id.tv_cash_balance_cash_history));
        assertEquals("28,250.00", text(R.id.tv_current_cash_balance_cash_history));
        assertEquals("Purchase Settlement|-2,520.00", row(CASH, 0));

        // Cash pages the same way: 10 rows, plus 3 from page two, gives 13, and a top pull returns
        // to 10.
        pull(R.id.swipyrefreshlayout_cash, SwipyRefreshLayoutDirection.BOTTOM);
        waitRows(CASH, 13);
        assertEquals("Cash Deposit|50,000.00", row(CASH, 12));

        pull(R.id.swipyrefreshlayout_cash, SwipyRefreshLayoutDirection.TOP);
        waitRows(CASH, 10);
    }

    @Test
    public void cashHistoryFiltersByTypeAndClearsIt() {
        openHistory();
        click(R.id.ib_cash_tab);
        waitRows(CASH, 10);
        // Only 2 rows are cash deposits. Clearing the label restores the unfiltered first page of
        // 10 rows.
        filter(R.id.tv_transaction_description_cash_history, TransactionLookupFragment.class, "Cash Deposit");
        waitRows(CASH, 2);
        assertEquals("Cash Deposit|25,000.00", row(CASH, 0));
        assertEquals(true, removable(R.id.tv_transaction_description_cash_history));

        click(R.id.tv_transaction_description_cash_history);
        waitRows(CASH, 10);
        assertEquals(false, removable(R.id.tv_transaction_description_cash_history));
    }

    @Test
    public void cashTransactionDetailShowsTheTappedRowAndBackKeepsEveryPage() throws Exception {
        openHistory();
        click(R.id.ib_cash_tab);
        waitRows(CASH, 10);
        pull(R.id.swipyrefreshlayout_cash, SwipyRefreshLayoutDirection.BOTTOM);
        waitRows(CASH, 13);

        // Row 11 is on page two, so the detail must come from a row loaded by a pull, not only
        // from page one.
        tapListRow(CASH, 11);
        waitForScreen(CashHistoryDetailFragment.class);
        waitFor("the detail", () -> text(R.id.tv_transaction_id_cash_detail_history).length() > 0);
        assertEquals("CT3002", text(R.id.tv_transaction_id_cash_detail_history));
        assertEquals("-12,400.00", text(R.id.tv_transaction_amount_cash_detail_history));
        assertEquals("CSH-3002", text(R.id.tv_transaction_reference_cash_detail_history));
        assertEquals("Thursday, 6-Aug-2026", text(R.id.tv_transaction_date_cash_detail_history));
        assertEquals("Transfer", text(R.id.tv_ch_po_dd_cash_detail_history));
        assertEquals("Brokerage", text(R.id.tv_fee_name_cash_detail_history));
        assertEquals("37,600.00", text(R.id.tv_available_cash_detail_history));

        activity.onBackPressed();
        waitForScreen(HistoryFragment.class);
        waitRows(CASH, 13);
        assertEquals("Cash Deposit|50,000.00", row(CASH, 12));
        // The next pull asks for the page after those shown (the third, empty).
        pull(R.id.swipyrefreshlayout_cash, SwipyRefreshLayoutDirection.BOTTOM);
        waitLoaded();
        assertEquals(13, count(CASH));
    }

    // ---- the rules -----------------------------------------------------------------------------

    /** noOfRecords is the page number; an empty next page keeps the count, so it is asked again. */
    @Test
    public void nextPageAppendsAndAnEmptyPageIsAskedAgain() throws Exception {
        openHistory();
        pull(R.id.swipyrefreshlayout_securities, SwipyRefreshLayoutDirection.BOTTOM);
        waitRows(SECURITIES, 14);
        pull(R.id.swipyrefreshlayout_securities, SwipyRefreshLayoutDirection.BOTTOM);
        waitLoaded();
        assertEquals(14, count(SECURITIES));
        assertNull(dialogText());

        // Seven older transactions make 21: page 3 now holds the oldest one.
        JsonArray rows = backend.data.getAsJsonObject("securityHistory").getAsJsonArray("CDC1001");
        // Each copy is deep-copied from row 0 so the original row stays intact. Each gets its own
        // id, an earlier day and volume i. The copy with i = 1 has the earliest day and volume 1.
        // Because the empty page did not advance the page number, the next pull asks for page 3
        // again. That page now holds only this oldest row, so the list grows from 14 to 15.
        for (int i = 1; i <= 7; i++) {
            JsonObject old = rows.get(0).getAsJsonObject().deepCopy();
            old.addProperty("transactionId", "ST090" + i);
            old.addProperty("date", "0" + i + "/06/2026");
            old.addProperty("volume", "" + i);
            rows.add(old);
        }
        pull(R.id.swipyrefreshlayout_securities, SwipyRefreshLayoutDirection.BOTTOM);
        waitRows(SECURITIES, 15);
        assertEquals("EMAAR|Purchase|1", row(SECURITIES, 14));
    }

    /** A row whose date can't be read is left out, not dated like the row before it. */
    @Test
    public void aRowWithAnUnreadableDateIsLeftOut() {
        JsonArray rows = backend.data.getAsJsonObject("securityHistory").getAsJsonArray("CDC1001");
        // A date written in a different pattern cannot be read, so that row is dropped from page
        // one, leaving 9 of its 10 rows. The row after it is not given the previous row's date.
        rows.get(12).getAsJsonObject().addProperty("date", "2026-12-08");
        signInToDashboard(IAS_CLIENT);
        click(R.id.ib_history_dashboard);
        waitRows(SECURITIES, 9);
        assertEquals("EMAAR|Purchase|600", row(SECURITIES, 0));
        assertEquals("DIB|Purchase|700", row(SECURITIES, 1));
    }

    /** Each tab keeps its own filter: the cash pick, its pull-down and its clear leave securities alone. */
    @Test
    public void filtersAreSetAndClearedPerTab() throws Exception {
        openHistory();
        filter(R.id.tv_transaction_description_history_securities, TransactionLookupFragment.class, "Sale");
        waitRows(SECURITIES, 4);

        click(R.id.ib_cash_tab);
        waitRows(CASH, 10);
        assertEquals(false, removable(R.id.tv_transaction_description_cash_history));
        // Sale on securities leaves 4 rows and Sale Proceeds on cash leaves 3; both filters are
        // held at the same time in separate static fields.
        filter(R.id.tv_transaction_description_cash_history, TransactionLookupFragment.class, "Sale Proceeds");
        waitRows(CASH, 3);
        assertEquals("Sale", HistoryFragment.securityFilter.getDescription());
        assertEquals("Sale Proceeds", HistoryFragment.cashFilter.getDescription());

        // The cash top pull clears only cashFilter. Securities still shows its 4 filtered rows at
        // once on returning, with no reload, and its label still shows the remove control.
        pull(R.id.swipyrefreshlayout_cash, SwipyRefreshLayoutDirection.TOP);
        waitRows(CASH, 10);
        assertNull(HistoryFragment.cashFilter);
        assertEquals(false, removable(R.id.tv_transaction_description_cash_history));

        click(R.id.ib_securities_tab);
        assertEquals(4, count(SECURITIES));
        assertEquals(true, removable(R.id.tv_transaction_description_history_securities));
    }

    /** A first page without rows empties the list and says so; an empty next page changes nothing. */
    @Test
    public void noDataFoundOnAFirstAndOnANextPage() throws Exception {
        openHistory();
        // Pledge matches nothing, so page one comes back empty: the alert appears and the
        // securities list is emptied.
        filter(R.id.tv_transaction_description_history_securities, TransactionLookupFragment.class, "Pledge");
        assertEquals("Alert: No data found", waitForDialog());
        assertEquals(0, count(SECURITIES));
        answerDialog(true);

        click(R.id.ib_cash_tab);
        waitRows(CASH, 10);
        pull(R.id.swipyrefreshlayout_cash, SwipyRefreshLayoutDirection.BOTTOM);
        waitRows(CASH, 13);
        // A bottom pull after the last page returns nothing and raises no alert, unlike an empty
        // first page.
        pull(R.id.swipyrefreshlayout_cash, SwipyRefreshLayoutDirection.BOTTOM);
        waitLoaded();
        assertEquals(13, count(CASH));
        assertNull(dialogText());

        filter(R.id.tv_transaction_description_cash_history, TransactionLookupFragment.class, "Custody Fee");
        assertEquals("Alert: No data found", waitForDialog());
        assertEquals(0, count(CASH));
        // After an empty result the cash filter is still set, so its label keeps the remove
        // control.
        assertEquals(true, removable(R.id.tv_transaction_description_cash_history));
    }

    /** A list call with an ended session (HTTP 406) says so and leads back to sign-in. */
    @Test
    public void anEndedSessionLeadsBackToSignIn() throws Exception {
        openHistory();
        backend.reset();
        // A bottom pull is used only to make a list call after backend.reset().
        pull(R.id.swipyrefreshlayout_securities, SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals("Error: Session has expired. Please login again.", waitForDialog());
        answerDialog(true);
        waitForScreen(SignInFragment.class);
    }
}
