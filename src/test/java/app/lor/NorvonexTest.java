/*
 * Walks the Norvonex flow from the dashboard: a list of holders, a transaction form with a
 * buy/sell direction spinner, a review screen, terms, and a final process screen. The form and
 * review fragments keep the picked symbol and the terms answer in static fields between screens,
 * so both are cleared before each test. A confirmed instruction is checked in the app's
 * preferences. The stored list is read back through AppPreferences and serialised with Gson, so it
 * can be compared as one JSON string.
 */
package app.lor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.cdcaccess.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.norvonex.ui.NorvonexDetailFragment;
import app.norvonex.ui.NorvonexListFragment;
import app.norvonex.ui.NorvonexProcessFragment;
import app.norvonex.ui.NorvonexTransactionFragment;
import app.norvonex.ui.TermsFragment;
import app.symbolfilter.SymbolFilterFragment;
import app.util.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NorvonexTest extends LorAreaTest {

    @Before
    public void resetNorvonex() {
        NorvonexTransactionFragment.selectedSymbol = null;
        NorvonexDetailFragment.termsAccepted = false;
    }

    private void openList() {
        signInToDashboard(IAS_CLIENT);
        click(R.id.ib_norvonex_dashboard);
        waitForScreen(NorvonexListFragment.class);
    }

    /**
     * Needs the list on screen. The row is found by its holder number, and tapping it opens the
     * transaction form.
     */
    private void openForm() {
        tapRow(R.id.rv_norvonex, "244233");
        waitForScreen(NorvonexTransactionFragment.class);
    }

    /**
     * Sets the spinner directly instead of tapping through its popup. Position 0 is buy and 1 is
     * sell, as the reset and review checks show. idle lets the selection listener swap the buy and
     * sell field groups before the test reads them.
     */
    private void direction(int position) {
        ((Spinner) view(R.id.sp_trade_direction_norvonex_transaction)).setSelection(position);
        idle();
    }

    /**
     * Switches to sell first because the symbol and quantity fields are shown only for that
     * direction. Submitting then moves to the review screen.
     */
    private void sellToReview(String symbol, String quantity) {
        direction(1);
        type(R.id.et_security_symbol_norvonex_transaction, symbol);
        type(R.id.et_quantity_norvonex_transaction, quantity);
        click(R.id.ib_submit_instruction);
        waitForScreen(NorvonexDetailFragment.class);
    }

    /**
     * Builds an AppPreferences on the test application to read what the fragments saved. The JSON
     * field order follows Gson's output for the stored objects.
     */
    private String recorded() {
        return new Gson().toJson(new AppPreferences(RuntimeEnvironment.getApplication()).getTransactionList());
    }

    @Test
    public void listShowsItsRowsOnceEachTimeItsViewIsBuilt() {
        openList();
        // The count is ten before and after. Detaching destroys the fragment's view and attaching
        // builds it again, so a list that appended its rows on each build would show more than
        // ten.
        assertEquals(10, ((RecyclerView) view(R.id.rv_norvonex)).getAdapter().getItemCount());
        assertEquals("ABC Holder", text(R.id.tv_name_item_row));
        // The same screen builds its view again (detached and attached again).
        NorvonexListFragment list = (NorvonexListFragment) screen();
        activity.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        waitForScreen(NorvonexListFragment.class);
        assertEquals(10, ((RecyclerView) view(R.id.rv_norvonex)).getAdapter().getItemCount());
    }

    @Test
    public void instructionFormCarriesWhatTheUserEnteredToTheReview() {
        openList();
        openForm();
        direction(1);
        click(R.id.ib_symbol_norvonex);
        waitForScreen(SymbolFilterFragment.class);
        tapRow(R.id.rv_securities_lookup, "Emaar Properties");
        waitForScreen(NorvonexTransactionFragment.class);
        assertEquals("EMAAR", text(R.id.et_security_symbol_norvonex_transaction));
        sellToReview("EMAAR", "300");
        assertEquals("Sell", text(R.id.tv_trade_direction_norvonex_transaction));
        assertEquals("EMAAR", text(R.id.tv_security_symbol_norvonex_transaction));
        assertEquals("300", text(R.id.tv_quantity_norvonex_transaction));
        // Discard leaves the review. Reopening the form and switching to sell shows an empty
        // symbol, so the earlier pick does not carry into a new instruction.
        click(R.id.ib_discard_instruction);
        openForm();
        direction(1);
        assertEquals("", text(R.id.et_security_symbol_norvonex_transaction));
    }

    /** Erasing the symbol search brings every symbol back, and a pick from them fills the form. */
    @Test
    public void erasingTheSymbolSearchBringsEverySymbolBack() {
        openList();
        openForm();
        direction(1);
        click(R.id.ib_symbol_norvonex);
        waitForScreen(SymbolFilterFragment.class);
        // The picker fills and narrows its list asynchronously, hence the polling. When a name
        // outside the keyword disappears, the narrowing has been applied before the keyword is
        // erased.
        waitFor("the symbols", () -> rowWith((RecyclerView) view(R.id.rv_securities_lookup), "Aramex") != null);
        type(R.id.et_keyword, "EMA");
        waitFor("the narrowed symbols", () -> rowWith((RecyclerView) view(R.id.rv_securities_lookup), "Aramex") == null);
        type(R.id.et_keyword, "");
        // A row the narrowed list had hidden can be tapped again, and the form receives that row's
        // symbol.
        tapRow(R.id.rv_securities_lookup, "Dubai Islamic Bank");
        waitForScreen(NorvonexTransactionFragment.class);
        assertEquals("DIB", text(R.id.et_security_symbol_norvonex_transaction));
    }

    @Test
    public void reviewConfirmedWithTermsIsRecordedAndLeadsBackToTheForm() {
        openList();
        openForm();
        sellToReview("DIB", "75");
        // Agreeing on the terms screen returns to the review with its box already ticked.
        click(R.id.tv_terms_conditions_norvonex);
        waitForScreen(TermsFragment.class);
        click(R.id.ib_agree_terms);
        waitForScreen(NorvonexDetailFragment.class);
        assertTrue(((CheckBox) view(R.id.cb_terms_norvonex_transaction)).isChecked());
        click(R.id.ib_confirm_instruction);
        waitForScreen(NorvonexProcessFragment.class);
        assertEquals("DIB", text(R.id.tv_security_symbol_norvonex_transaction));
        // Exactly one record is stored, holding this symbol and volume, the volume kept as the
        // typed string, and the type name the app gives these instructions.
        assertEquals("[{\"symbol\":\"DIB\",\"transactionType\":\"Norvonex\",\"volume\":\"75\"}]", recorded());
        // Yes on the process screen starts a new instruction form.
        click(R.id.ib_yes);
        waitForScreen(NorvonexTransactionFragment.class);
    }

    @Test
    public void directionSwitchesBuyAndSellFieldsAndResetClearsTheForm() {
        openList();
        openForm();
        // Buy is the default direction. It shows the amount field, and its review shows the buy
        // group with the typed amount.
        assertEquals(View.VISIBLE, view(R.id.ll_buy_direction_norvonex).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_sell_direction_norvonex).getVisibility());
        type(R.id.et_amount_norvonex_transaction, "5000");
        click(R.id.ib_submit_instruction);
        waitForScreen(NorvonexDetailFragment.class);
        assertEquals(View.VISIBLE, view(R.id.ll_buy_fields_norvonex).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_sell_fields_norvonex).getVisibility());
        assertEquals("5000", text(R.id.tv_amount_norvonex_transaction));
        assertEquals("Buy", text(R.id.tv_trade_direction_norvonex_transaction));
        // From a buy review, discard returns to the list, not to the form.
        click(R.id.ib_discard_instruction);
        waitForScreen(NorvonexListFragment.class);

        openForm();
        direction(1);
        assertEquals(View.GONE, view(R.id.ll_buy_direction_norvonex).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_sell_direction_norvonex).getVisibility());
        type(R.id.et_security_symbol_norvonex_transaction, "ARMX");
        type(R.id.et_quantity_norvonex_transaction, "20");
        // Reset returns the spinner to buy, empties both sell fields and clears the static symbol.
        click(R.id.ib_reset);
        assertEquals(0, ((Spinner) view(R.id.sp_trade_direction_norvonex_transaction)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, view(R.id.ll_buy_direction_norvonex).getVisibility());
        assertEquals("", text(R.id.et_security_symbol_norvonex_transaction));
        assertEquals("", text(R.id.et_quantity_norvonex_transaction));
        assertNull(NorvonexTransactionFragment.selectedSymbol);
    }

    @Test
    public void confirmNeedsTheTermsAndDisagreeOrNoLeadBackToTheList() {
        openList();
        openForm();
        sellToReview("ARMX", "10");
        // Without accepted terms, confirm stays on the review.
        click(R.id.ib_confirm_instruction);
        assertTrue(screen() instanceof NorvonexDetailFragment);
        click(R.id.tv_terms_conditions_norvonex);
        waitForScreen(TermsFragment.class);
        // Disagree leaves the flow altogether and goes back to the list.
        click(R.id.ib_disagree_terms);
        waitForScreen(NorvonexListFragment.class);

        openForm();
        sellToReview("ARMX", "10");
        // A fresh review starts unticked, so the disagreement left no tick behind. Ticking the box
        // by hand is enough to confirm.
        assertFalse(((CheckBox) view(R.id.cb_terms_norvonex_transaction)).isChecked());
        click(R.id.cb_terms_norvonex_transaction);
        click(R.id.ib_confirm_instruction);
        waitForScreen(NorvonexProcessFragment.class);
        // No on the process screen goes back to the list, unlike yes.
        click(R.id.ib_no);
        waitForScreen(NorvonexListFragment.class);
    }
}
