/*
 * UI tests of the corporate-actions diary, driven through the helpers inherited from
 * CorporateAreaTest. Each test opens the diary as the IAS client, then clicks labels, pulls the
 * swipe layouts and taps rows, and checks row counts and texts against the backend's canned data.
 * Announcements and entitlements are two tabs of one screen. Each tab has its own list, pull
 * layout and symbol and action filter labels, and several tests check that the tabs keep apart.
 * Tests that change the default locale restore it in finally, and tests that edit backend.data do
 * so before the call they mean to affect.
 */
package app.corporate;

import android.support.v7.widget.RecyclerView;

import com.cdcaccess.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import app.corporate.diary.CorporateActionDiaryDetailFragment;
import app.corporate.diary.LookupSelection;
import app.corporate.model.CorporateDiaryItem;
import app.recovery.SignInFragment;
import app.symbolfilter.ActionFilterFragment;
import app.symbolfilter.SymbolFilterFragment;

import static com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.BOTTOM;
import static com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.TOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CorporateDiaryTest extends CorporateAreaTest {

    /**
     * Pull-layout ids passed to pull. The list ids DIARY and ENTITLEMENTS are inherited and are a
     * separate set of ids: a list and its pull layout are different views.
     */
    static final int ANNOUNCEMENTS = R.id.swipyrefreshlayout_announcements;
    static final int ENTITLEMENTS_PULL = R.id.swipyrefreshlayout_entitlements;

    /**
     * The cast is unchecked, so id must name a TextView or this throws ClassCastException.
     */
    private String text(int id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    /**
     * Switching tabs starts a load, so the tab must finish loading before anything is counted;
     * reading earlier could see the list half filled.
     */
    private void showEntitlements() {
        click(R.id.ib_entitlements_tab);
        waitLoaded();
    }

    @Test
    public void diaryListsTheAnnouncementsAPageAtATime() throws Exception {
        openDiary(IAS_CLIENT);
        assertEquals(10, count(DIARY));
        assertEquals("EMAAR Cash Dividend 02-Dec-2026 09-Dec-2026", row(DIARY, 0));
        pull(ANNOUNCEMENTS, BOTTOM);
        assertEquals(19, count(DIARY));
        assertEquals("EMAAR Right 04-Aug-2026 11-Aug-2026", row(DIARY, 10));
        pull(ANNOUNCEMENTS, TOP);
        assertEquals(10, count(DIARY));
    }

    @Test
    public void diaryIsFilteredBySymbolAndActionAndEachLabelClearsItsFilter() {
        openDiary(IAS_CLIENT);
        pick(R.id.tv_symbol_corporate_main, SymbolFilterFragment.class, "Dubai Islamic Bank");
        assertEquals(4, count(DIARY));
        assertEquals("DIB Bonus 24-Nov-2026 30-Nov-2026", row(DIARY, 0));
        assertTrue(removable(R.id.tv_symbol_corporate_main));
        assertFalse(removable(R.id.tv_action_announcements_corporate_main));

        pick(R.id.tv_action_announcements_corporate_main, ActionFilterFragment.class, "Cash Dividend");
        assertEquals(2, count(DIARY));
        assertEquals("DIB Cash Dividend 21-Jul-2026 28-Jul-2026", row(DIARY, 0));
        assertTrue(removable(R.id.tv_action_announcements_corporate_main));

        click(R.id.tv_symbol_corporate_main);
        waitLoaded();
        assertFalse(removable(R.id.tv_symbol_corporate_main));
        assertEquals("AIRARABIA Cash Dividend 29-Sep-2026 05-Oct-2026", row(DIARY, 1));
        click(R.id.tv_action_announcements_corporate_main);
        waitLoaded();
        assertFalse(removable(R.id.tv_action_announcements_corporate_main));
        assertEquals("DIB Bonus 24-Nov-2026 30-Nov-2026", row(DIARY, 1));
    }

    @Test
    public void entitlementsListTheClientsOwnWithTheirFiltersAndPages() throws Exception {
        openDiary(IAS_CLIENT);
        showEntitlements();
        assertEquals(10, count(ENTITLEMENTS));
        assertEquals("EMAAR Cash Dividend 16-Dec-2026 2,250", row(ENTITLEMENTS, 0));
        // A device whose currency format puts the symbol after the number shows it the same.
        java.util.Locale device = java.util.Locale.getDefault();
        // The default locale is changed only for this one cell read and is restored in finally, so
        // later steps and tests run in the device's own locale.
        try {
            java.util.Locale.setDefault(java.util.Locale.GERMANY);
            assertEquals("2,250", cell(ENTITLEMENTS, 0, R.id.tv_my_entitlements_row));
        } finally {
            java.util.Locale.setDefault(device);
        }
        pull(ENTITLEMENTS_PULL, BOTTOM);
        assertEquals(12, count(ENTITLEMENTS));

        pick(R.id.tv_symbol_corporate_entitlements_main, SymbolFilterFragment.class, "Dubai Islamic Bank");
        assertEquals(4, count(ENTITLEMENTS));
        pick(R.id.tv_action_corporate_entitlements_main, ActionFilterFragment.class, "Right");
        assertEquals(1, count(ENTITLEMENTS));
        assertEquals("DIB Right 27-Oct-2026 840", row(ENTITLEMENTS, 0));
        assertTrue(removable(R.id.tv_symbol_corporate_entitlements_main));
        assertTrue(removable(R.id.tv_action_corporate_entitlements_main));
    }

    @Test
    public void tappingADiaryRowShowsThatActionsDetail() {
        openDiary(IAS_CLIENT);
        tapRow(DIARY, 2);
        waitForScreen(CorporateActionDiaryDetailFragment.class);
        waitLoaded();
        assertEquals("Aramex", text(R.id.tv_security_name_corporate_detail));
        assertEquals("Tuesday, 10-Nov-2026", text(R.id.tv_bc_start_date_corporate_detail));
        assertEquals("Tuesday, 17-Nov-2026", text(R.id.tv_bc_end_date_corporate_detail));
        assertEquals("1 ARMX share for every 2.5 Q Logistics shares", text(R.id.tv_merger_conversion_corporate_detail));
        assertEquals("Freight brokerage unit spun off as Aramex Brokerage", text(R.id.tv_de_merger_corporate_detail));
        assertEquals("-", text(R.id.tv_split_consolidation_corporate_detail));

        activity.onBackPressed();
        waitForScreen(LookupSelection.class);
        tapRow(DIARY, 3);
        waitForScreen(CorporateActionDiaryDetailFragment.class);
        waitLoaded();
        assertEquals("SALIK", text(R.id.tv_security_symbol_corporate_detail));
        assertEquals("Split 1:2 (par value AED 0.04 to AED 0.02)", text(R.id.tv_split_consolidation_corporate_detail));
        assertEquals("-", text(R.id.tv_merger_conversion_corporate_detail));
        assertNull(dialogText());
    }

    @Test
    public void filtersAreKeptPerTabAndAPullFromTheTopClearsThatTabsOnly() throws Exception {
        openDiary(IAS_CLIENT);
        pick(R.id.tv_symbol_corporate_main, SymbolFilterFragment.class, "Aramex");
        assertEquals(4, count(DIARY));

        showEntitlements();
        assertEquals(10, count(ENTITLEMENTS));
        assertFalse(removable(R.id.tv_symbol_corporate_entitlements_main));
        pick(R.id.tv_action_corporate_entitlements_main, ActionFilterFragment.class, "Bonus");
        assertEquals(3, count(ENTITLEMENTS));
        pull(ENTITLEMENTS_PULL, TOP);
        assertEquals(10, count(ENTITLEMENTS));
        assertFalse(removable(R.id.tv_action_corporate_entitlements_main));

        click(R.id.ib_announcements_tab);
        waitLoaded();
        assertEquals(4, count(DIARY));
        assertTrue(removable(R.id.tv_symbol_corporate_main));
        pull(ANNOUNCEMENTS, TOP);
        assertEquals(10, count(DIARY));
        assertFalse(removable(R.id.tv_symbol_corporate_main));
    }

    @Test
    public void comingBackKeepsThePagesAndOneDividerPerList() throws Exception {
        openDiary(IAS_CLIENT);
        controller.pause().resume();
        idle();
        assertEquals(1, ((RecyclerView) view(DIARY)).getItemDecorationCount());
        assertEquals(1, ((RecyclerView) view(ENTITLEMENTS)).getItemDecorationCount());
        pull(ANNOUNCEMENTS, BOTTOM);
        pull(ANNOUNCEMENTS, BOTTOM);
        assertEquals(19, count(DIARY));
        assertNull(dialogText());
        tapRow(DIARY, 0);
        waitForScreen(CorporateActionDiaryDetailFragment.class);
        waitLoaded();
        activity.onBackPressed();
        waitForScreen(LookupSelection.class);
        assertEquals(19, count(DIARY));
        pull(ANNOUNCEMENTS, BOTTOM);
        assertEquals(19, count(DIARY));

        showEntitlements();
        pull(ENTITLEMENTS_PULL, BOTTOM);
        assertEquals(12, count(ENTITLEMENTS));
        click(R.id.tv_action_corporate_entitlements_main);
        waitForScreen(ActionFilterFragment.class);
        controller.pause().resume();
        idle();
        assertEquals(1, ((RecyclerView) view(R.id.rv_securities_lookup)).getItemDecorationCount());
        activity.onBackPressed();
        waitForScreen(LookupSelection.class);
        assertEquals(12, count(ENTITLEMENTS));
        assertEquals("EMAAR Cash Dividend 23-Dec-2025 1,500", row(ENTITLEMENTS, 11));
        pull(ENTITLEMENTS_PULL, BOTTOM);
        assertEquals(12, count(ENTITLEMENTS));
    }

    @Test
    public void theDetailAsksForTheWholeIdAndListedDatesAndShowsNothingForAStaleRow() {
        openDiary(IAS_CLIENT);
        // The first row's action changes its book closure after the list was loaded.
        for (JsonElement e : backend.data.getAsJsonArray("corporateActions")) {
            JsonObject action = e.getAsJsonObject();
            if (action.get("bookClosureId").getAsInt() == 5020) {
                action.addProperty("endDate", "10/12/2026");
            }
        }
        tapRow(DIARY, 1);
        CorporateActionDiaryDetailFragment detail = waitForScreen(CorporateActionDiaryDetailFragment.class);
        // The id arrives as a JSON number and the row keeps it as text; the detail asks for 5019.
        assertEquals("5019.0", ((CorporateDiaryItem) detail.getArguments().getSerializable("OBJECT")).getBookClosureId());
        waitLoaded();
        assertEquals("1 bonus share for every 10 held", text(R.id.tv_bonus_corporate_detail));

        activity.onBackPressed();
        waitForScreen(LookupSelection.class);
        // The edited row's detail shows "-" in its fields and raises no dialog. The untouched row
        // 1 above still showed its bonus text.
        tapRow(DIARY, 0);
        waitForScreen(CorporateActionDiaryDetailFragment.class);
        waitLoaded();
        assertEquals("-", text(R.id.tv_security_symbol_corporate_detail));
        assertEquals("-", text(R.id.tv_bonus_corporate_detail));
        assertNull(dialogText());
    }

    @Test
    public void noDataFoundEmptiesTheListAndSaysSo() {
        openDiary(IAS_CLIENT);
        pick(R.id.tv_symbol_corporate_main, SymbolFilterFragment.class, "Aramex");
        pick(R.id.tv_action_announcements_corporate_main, ActionFilterFragment.class, "Right");
        assertEquals("Alert: No data found", waitForDialog());
        assertEquals(0, count(DIARY));
        answerDialog(true);

        showEntitlements();
        pick(R.id.tv_symbol_corporate_entitlements_main, SymbolFilterFragment.class, "Aramex");
        assertEquals(3, count(ENTITLEMENTS));
        pick(R.id.tv_action_corporate_entitlements_main, ActionFilterFragment.class, "Right");
        assertEquals("Alert: No data found", waitForDialog());
        assertEquals(0, count(ENTITLEMENTS));
    }

    @Test
    public void anEndedSessionLeadsToSignIn() throws Exception {
        openDiary(IAS_CLIENT);
        backend.reset();
        pull(ANNOUNCEMENTS, TOP);
        assertEquals("Error: Session has expired. Please login again.", waitForDialog());
        answerDialog(true);
        waitForScreen(SignInFragment.class);
    }
}
