/*
 * Checks the positions area. It covers the first page of a client's holdings with cash totals,
 * paging by pull up, reload by pull down, a date picker that reloads figures for an earlier day,
 * and a symbol filter. It also covers the detail screens for one security and for cash. Each
 * laid-out row is compared as its texts joined by spaces: symbol, then available, earmarked and
 * pledged. PositionMainFragment keeps the selected balance and dates in static fields that outlive
 * the screen, so they are reset before each test.
 */
package app.positions;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cdcaccess.R;
import com.google.gson.JsonElement;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.AppTest;
import app.main.MainActivity;
import app.recovery.SignInFragment;
import app.symbolfilter.SymbolFilterFragment;
import app.position.PositionMainFragment;
import app.position.SecuritiesDetailFragment;
import app.position.CashDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Positions, security details and cash details of the seed clients (stubs/server/seed.json
 * "holdings", "prices", "cashBalances"), as on the server's date (today) unless a test picks one.
 */
public class PositionsTest extends AppTest {

    /** The IAS client's first page as on today: symbol, available, earmarked, pledged. */
    static final List<String> PAGE_1 = Arrays.asList("AMANAT 750 0 0", "ARMX 1,500 0 0", "DEWA 16,000 0 0",
            "DFM 2,800 0 0", "DIB 7,500 0 0", "DU 6,000 0 0", "EMAAR 9,000 2,000 1,000", "EMAARDEV 2,200 0 0",
            "ENBD 5,000 0 3,000", "GFH 8,000 1,100 0");
    /**
     * Page two adds these four rows after the ten on page one, fourteen in all.
     */
    static final List<String> PAGE_2 = Arrays.asList("SALIK 4,000 0 0", "TABREED 9,000 0 2,000", "TALABAT 5,000 0 0",
            "UPP 3,300 0 0");

    /**
     * Set whenever the positions screen is reached, so that pull can call its refresh listener
     * directly.
     */
    PositionMainFragment positions;

    @Before
    public void resetPositions() {
        PositionMainFragment.selectedBalance = null;
        PositionMainFragment.selectedDate = new Date();
        PositionMainFragment.currentDate = new Date();
    }

    // ---- helpers ----------------------------------------------------------------------------

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The rows of a list as laid out, each as its texts joined by spaces. */
    private List<String> rows(int listId) {
        // Reads only laid-out children, so the checks rely on the whole list being laid out at
        // once.
        RecyclerView list = view(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private List<String> rows() {
        return rows(R.id.rv_securities_position);
    }

    private static String texts(View v) {
        // Walks the view tree depth first. A TextView gives its text; any other view is taken as a
        // ViewGroup, and its children's texts are joined with single spaces. A row holding a
        // symbol text and a group of three amounts gives, for example, "DIB 7,500 0 0".
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(b.length() == 0 ? "" : " ").append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private void waitForRows(final List<String> expected) {
        // Polls until the laid-out rows equal the expected list, order included.
        waitFor("the rows " + expected, () -> rows().equals(expected));
    }

    private static List<String> join(List<String> a, List<String> b) {
        // Copies the first list so the shared page constants are never changed.
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    /** Signs in, taps the dashboard's positions button and waits for the first page. */
    private void openPositions(String[] client) {
        signInToDashboard(client);
        click(R.id.ib_position_dashboard);
        // Kept in the field so that later pulls reach this fragment.
        positions = waitForScreen(PositionMainFragment.class);
        waitFor("the positions", () -> rows().size() > 0);
    }

    /** The calendar button, a day in the date picker, OK. */
    private void pickDate(Calendar day) {
        // The picker sits in a dialog. updateDate takes the zero-based month straight from the
        // Calendar, and OK applies the date.
        click(R.id.ib_calendar_position);
        Dialog picker = dialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.dialogButtonOK).performClick();
        idle();
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        // Takes a one-based month and stores it zero-based, as Calendar expects: month 8 is stored
        // as 7, August. The time of day stays at now.
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, dayOfMonth);
        return c;
    }

    /** The pull the refresh layout reports to its listener. */
    private void pull(SwipyRefreshLayoutDirection direction) {
        // Calls the fragment's listener instead of simulating a swipe. BOTTOM appends the next
        // page and TOP reloads page one, as the tests check.
        positions.onRefresh(direction);
        idle();
    }

    /** The filter button: the symbol picker with the client's symbols. */
    private void openFilter() {
        click(R.id.tv_symbol_position_main);
        waitForScreen(SymbolFilterFragment.class);
        // More than four rows means the picker has loaded, since the tests go on to tap row 4.
        waitFor("the symbols", () -> rows(R.id.rv_securities_lookup).size() > 4);
    }

    private void pickSymbol(int row) {
        ((RecyclerView) view(R.id.rv_securities_lookup)).getChildAt(row).performClick();
        idle();
        positions = waitForScreen(PositionMainFragment.class);
    }

    /**
     * The ten figures of the seventh holding on the earlier day, in the order securityFigures
     * joins them.
     */
    static final String EMAAR_ON_31_AUG = "12,000 11,000 11,000 0 0 1,000 0 0 0 0 106,800.00";

    /** Owned, available, earmarking, earmarked, saved, pledged, freeze, blocked, pending, value. */
    private String securityFigures() {
        return text(R.id.tv_position_owned_cash_detail)
                + " " + text(R.id.tv_available_cash_detail) + " " + text(R.id.tv_available_earmarking_cash_detail)
                + " " + text(R.id.tv_earmarked_cash_detail) + " " + text(R.id.tv_saved_volume_cash_detail)
                + " " + text(R.id.tv_pledged_cash_detail) + " " + text(R.id.tv_freeze_cash_detail)
                + " " + text(R.id.tv_blocked_cash_detail) + " " + text(R.id.tv_pending_in_cash_detail)
                + " " + text(R.id.tv_pending_out_cash_detail) + " " + text(R.id.tv_total_portfolio_value_position);
    }

    /** Available, current available, earmarking, earmarked, pending in and out. */
    private String cashFigures() {
        return text(R.id.tv_available_cash_detail)
                + " " + text(R.id.tv_current_available_cash_detail) + " " + text(R.id.tv_available_earmarking_cash_detail)
                + " " + text(R.id.tv_earmarked_cash_detail) + " " + text(R.id.tv_pending_in_cash_detail)
                + " " + text(R.id.tv_pending_out_cash_detail);
    }

    private static String shown(Date date) {
        // Weekday and month names are written in US English, so the expected text does not depend
        // on the device locale.
        return new SimpleDateFormat("EEEE, d-MMM-yyyy", Locale.US).format(date);
    }

    // ---- the jobs ---------------------------------------------------------------------------

    @Test
    public void overviewShowsHoldingsAndCashAsOnTheServersDate() {
        openPositions(IAS_CLIENT);
        waitForRows(PAGE_1);
        // The "as on" date is today, while the price date comes from the backend's latest price
        // day and can be earlier.
        assertEquals("As on " + shown(new Date()), text(R.id.tv_date_position));
        assertEquals("503,128.50", text(R.id.tv_total_portfolio_value_position));
        assertEquals("Based on security price as on Friday, 11-Dec-2026", text(R.id.tv_based_on_date));
        assertEquals("Available Earmarked", text(R.id.tv_available_variable_label) + " " + text(R.id.tv_earmarked_variable_label));
        assertEquals("201,749.50 35,000.00 158,949.50", text(R.id.tv_available_cash_position) + " "
                + text(R.id.tv_earmarked_position) + " " + text(R.id.tv_current_available_cash_position));
    }

    @Test
    public void securitiesOnlyAccountShowsOwnedAndAvailableWithoutCash() {
        // Written to the app's preference file before sign-in, so the positions screen reads both
        // switches when it opens. The two columns then hold owned and available instead of
        // available and earmarked, and the cash block is hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("cdc_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("securitiesOnly", true).putBoolean("alternateColumns", true).commit();
        openPositions(NON_IAS_CLIENT);
        waitForRows(Arrays.asList("AIRARABIA 15,000 15,000 0", "DEWA 6,000 5,000 1,000", "DIB 2,500 2,500 0", "SALIK 1,200 1,200 0"));
        assertEquals("Owned Available", text(R.id.tv_available_variable_label) + " " + text(R.id.tv_earmarked_variable_label));
        assertEquals(View.GONE, view(R.id.ll_cash_list_values).getVisibility());
    }

    @Test
    public void calendarReloadsThePositionsAsOnThePickedDate() {
        openPositions(IAS_CLIENT);
        // An earlier day reloads the rows with that day's holdings, and that day's earmarked cash
        // is 0.00.
        pickDate(day(2026, 8, 31));
        // DEWA was partly sold, DIB bought and TALABAT first bought after that day.
        waitForRows(Arrays.asList("AMANAT 750 0 0", "ARMX 1,500 0 0", "DEWA 15,000 5,000 0", "DFM 2,800 0 0",
                "DIB 5,000 0 0", "DU 6,400 0 0", "EMAAR 11,000 0 1,000", "EMAARDEV 2,200 0 0", "ENBD 5,000 0 3,000",
                "GFH 9,100 0 0"));
        assertEquals("As on Monday, 31-Aug-2026", text(R.id.tv_date_position));
        assertEquals("Based on security price as on Tuesday, 30-Jun-2026", text(R.id.tv_based_on_date));
        assertEquals("201,749.50 0.00", text(R.id.tv_available_cash_position) + " " + text(R.id.tv_earmarked_position));
    }

    @Test
    public void filterShowsOneSecurityAndTappingItAgainClearsIt() {
        openPositions(IAS_CLIENT);
        openFilter();
        assertEquals(Arrays.asList("AMANAT Amanat Holdings", "ARMX Aramex"), rows(R.id.rv_securities_lookup).subList(0, 2));
        // The keyword matches regardless of case: lowercase "ema" finds the two symbols that start
        // with EMA.
        type(R.id.et_keyword, "ema");
        waitFor("the narrowed symbols", () -> rows(R.id.rv_securities_lookup).size() == 2);
        assertEquals(Arrays.asList("EMAAR Emaar Properties", "EMAARDEV Emaar Development"), rows(R.id.rv_securities_lookup));
        pickSymbol(1);
        waitForRows(Arrays.asList("EMAARDEV 2,200 0 0"));
        // Tapping the symbol label while a filter is set removes the filter and brings back page
        // one.
        click(R.id.tv_symbol_position_main);
        waitForRows(PAGE_1);
    }

    @Test
    public void pullingUpAppendsTheNextPageAndPullingDownReloadsTheFirst() {
        openPositions(IAS_CLIENT);
        // Pull up appends page two after page one. Pull down replaces the whole list with page
        // one.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitForRows(join(PAGE_1, PAGE_2));
        pull(SwipyRefreshLayoutDirection.TOP);
        waitForRows(PAGE_1);
    }

    @Test
    public void tappingARowShowsThatSecuritysDetails() {
        openPositions(IAS_CLIENT);
        pickDate(day(2026, 8, 31));
        // Waits for the day's rows, so that child 6 is that day's seventh holding. Its details
        // keep the picked day's date.
        waitFor("the day's rows", () -> rows().contains("EMAAR 11,000 0 1,000"));
        ((RecyclerView) view(R.id.rv_securities_position)).getChildAt(6).performClick();
        idle();
        waitForScreen(SecuritiesDetailFragment.class);
        waitFor("the details", () -> text(R.id.tv_security_name).startsWith("Emaar"));
        assertEquals("Emaar Properties ( EMAAR )", text(R.id.tv_security_name));
        assertEquals("As on Monday, 31-Aug-2026", text(R.id.tv_date_position));
        assertEquals("Based on security price as on Tuesday, 30-Jun-2026", text(R.id.tv_based_on_date));
        assertEquals(EMAAR_ON_31_AUG, securityFigures());
    }

    @Test
    public void theDetailScreensCalendarsLoadThePickedDaysFigures() {
        openPositions(IAS_CLIENT);
        ((RecyclerView) view(R.id.rv_securities_position)).getChildAt(6).performClick();
        idle();
        waitForScreen(SecuritiesDetailFragment.class);
        // The detail screen starts on today's figures, and its own calendar reloads them for the
        // picked day.
        waitFor("today's details", () -> text(R.id.tv_available_cash_detail).equals("9,000"));
        pickDate(day(2026, 8, 31));
        waitFor("the day's details", () -> text(R.id.tv_available_cash_detail).equals("11,000"));
        assertEquals(EMAAR_ON_31_AUG, securityFigures());
        assertEquals("As on Monday, 31-Aug-2026", text(R.id.tv_date_position));
    }

    @Test
    public void tappingTheCashBlockShowsTheCashDetails() {
        openPositions(IAS_CLIENT);
        // A digit in pending-out shows that the cash reply has filled the screen.
        click(R.id.ll_cash_list_values);
        waitForScreen(CashDetailFragment.class);
        waitFor("the cash details", () -> text(R.id.tv_pending_out_cash_detail).matches(".*\\d.*"));
        assertEquals("201,749.50 158,949.50 166,749.50 35,000.00 12,500.00 7,800.00", cashFigures());
        assertEquals("As on " + shown(new Date()), text(R.id.tv_date_position));
        assertEquals("503,128.50", text(R.id.tv_total_portfolio_value_position));

        pickDate(day(2026, 8, 31));
        // Waits until earmarked differs from today's figure and pending-out holds a number again,
        // so the checks read the picked day's reply.
        waitFor("the day's cash", () -> !text(R.id.tv_earmarked_cash_detail).equals("35,000.00")
                && text(R.id.tv_pending_out_cash_detail).matches(".*\\d.*"));
        assertEquals("201,749.50 201,749.50 201,749.50 0.00 0.00 0.00", cashFigures());
        assertEquals("As on Monday, 31-Aug-2026", text(R.id.tv_date_position));
    }

    // ---- the rules --------------------------------------------------------------------------

    @Test
    public void aDateAfterTheServersDateIsRejectedAndTheServersDateItselfIsNot() {
        openPositions(IAS_CLIENT);
        // Tomorrow is refused with an alert and the shown date stays today. Today itself is
        // accepted and reloads page one.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pickDate(tomorrow);
        assertEquals("Alert: The date cannot be later than today's date.", waitForDialog());
        answerDialog(true);
        assertEquals("As on " + shown(new Date()), text(R.id.tv_date_position));
        pickDate(Calendar.getInstance());
        waitForRows(PAGE_1);
        assertEquals("As on " + shown(new Date()), text(R.id.tv_date_position));
    }

    @Test
    public void filterPickedBeforeTheListArrivedAppliesAndPullingDownClearsIt() {
        signInToDashboard(IAS_CLIENT);
        // Both clicks run while this test holds the backend object's lock, so the filter is opened
        // before the list has arrived.
        synchronized (backend) {
            // A slow network: the filter is tapped before the stand-in answers.
            click(R.id.ib_position_dashboard);
            positions = waitForScreen(PositionMainFragment.class);
            click(R.id.tv_symbol_position_main);
        }
        waitForScreen(SymbolFilterFragment.class);
        waitFor("the symbols", () -> rows(R.id.rv_securities_lookup).size() > 4);
        // Row 4 is checked before it is tapped, so a change in symbol order fails here instead of
        // filtering the wrong symbol.
        assertEquals("DIB Dubai Islamic Bank", rows(R.id.rv_securities_lookup).get(4));
        pickSymbol(4);
        waitForRows(Arrays.asList("DIB 7,500 0 0"));
        // Pull down removes the filter as well as reloading.
        pull(SwipyRefreshLayoutDirection.TOP);
        waitForRows(PAGE_1);
    }

    @Test
    public void pullingUpAppendsThePickedDaysNextPageUntilTheLastAndPullingDownRestartsAtPageOne() {
        openPositions(IAS_CLIENT);
        pickDate(day(2026, 8, 31));
        waitFor("the day's rows", () -> rows().contains("DIB 5,000 0 0"));
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        // For the earlier day, page two adds three rows: 10 + 3 = 13. A further pull up finds no
        // more rows, and the count stays at 13.
        waitFor("the day's page 2", () -> rows().size() == 13);
        assertEquals(Arrays.asList("SALIK 4,000 0 0", "TABREED 9,000 0 2,000", "UPP 3,300 0 0"), rows().subList(10, 13));
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("the reply", () -> !MainActivity.loading);
        assertEquals(13, rows().size());
        // Pull down resets the date to today as well as the page, and later paging follows today's
        // pages.
        pull(SwipyRefreshLayoutDirection.TOP);
        waitForRows(PAGE_1);
        assertEquals("As on " + shown(new Date()), text(R.id.tv_date_position));
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitForRows(join(PAGE_1, PAGE_2));
    }

    @Test
    public void signedAmountsKeepTheirMinusWithoutTheCurrencySign() {
        // The fragment is never attached to a screen. The method keeps a minus sign, adds grouping
        // and two decimals, and turns an empty string into 0.00, so "-1234.5" becomes "-1,234.50".
        PositionMainFragment f = new PositionMainFragment();
        assertEquals("-500.00", f.formatSignedAmount("-500"));
        assertEquals("-1,234.50", f.formatSignedAmount("-1234.5"));
        assertEquals("2,500.00", f.formatSignedAmount("2500"));
        assertEquals("0.00", f.formatSignedAmount(""));
    }

    @Test
    public void amountsKeepTheirFormatOnADeviceWithAnotherLocale() {
        // The default locale is set for the whole JVM, so finally restores it even when an
        // assertion fails. The amounts must keep comma grouping and a dot decimal.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("en-AE"));
        try {
            openPositions(IAS_CLIENT);
            assertEquals("503,128.50 201,749.50 35,000.00", text(R.id.tv_total_portfolio_value_position) + " "
                    + text(R.id.tv_available_cash_position) + " " + text(R.id.tv_earmarked_position));
            click(R.id.ll_cash_list_values);
            waitForScreen(CashDetailFragment.class);
            waitFor("the cash details", () -> text(R.id.tv_pending_out_cash_detail).matches(".*\\d.*"));
            assertEquals("201,749.50 158,949.50 166,749.50 35,000.00 12,500.00 7,800.00", cashFigures());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void pullingDownBeforeTheServersDateArrivedAsksForItAgain() {
        signInToDashboard(IAS_CLIENT);
        // With no active network the screen opens without a reply and so without the server's
        // date. The network is restored before the pull.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        click(R.id.ib_position_dashboard);
        positions = waitForScreen(PositionMainFragment.class);
        shadowOf(manager).setActiveNetworkInfo(online);
        // Pull down then fetches the date and page one, and picking a date works afterwards.
        pull(SwipyRefreshLayoutDirection.TOP);
        waitForRows(PAGE_1);
        assertEquals("As on " + shown(new Date()), text(R.id.tv_date_position));
        pickDate(day(2026, 8, 31));
        waitFor("the day's rows", () -> rows().contains("DIB 5,000 0 0"));
    }

    @Test
    public void pullingUpAddsNothingToAFilteredListAndAFailedPageIsAskedForAgain() {
        openPositions(IAS_CLIENT);
        openFilter();
        pickSymbol(4);
        waitForRows(Arrays.asList("DIB 7,500 0 0"));
        // A filtered list has no next page, so pull up leaves its single row.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("the reply", () -> !MainActivity.loading);
        assertEquals(Arrays.asList("DIB 7,500 0 0"), rows());
        click(R.id.tv_symbol_position_main);
        waitForRows(PAGE_1);

        // Replacing holdings with a number makes the next page fail. The original element is kept
        // and put back, and the same pull then succeeds, so the failed page is asked for again
        // rather than skipped.
        JsonElement holdings = backend.data.get("holdings");
        backend.data.addProperty("holdings", 0); // the server fails on the next page
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals("Error: " + activity.getString(R.string.no_services_available), waitForDialog());
        answerDialog(true);
        backend.data.add("holdings", holdings);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitForRows(join(PAGE_1, PAGE_2));
    }

    @Test
    public void aDayWithoutHoldingsShowsNoDataFoundForTheListAndTheCash() {
        openPositions(IAS_CLIENT);
        // A day without holdings gives a no-data alert for both the list and the cash details,
        // whose figures show a dash.
        pickDate(day(2024, 12, 31));
        assertEquals("Alert: No data found", waitForDialog());
        answerDialog(true);
        click(R.id.ll_cash_list_values);
        waitForScreen(CashDetailFragment.class);
        assertEquals("Alert: No data found", waitForDialog());
        assertEquals("-", text(R.id.tv_available_cash_detail));
    }

    @Test
    public void anEndedSessionAnswers406AndTheAppAsksToSignInAgain() throws Exception {
        openPositions(IAS_CLIENT);
        // Resetting the backend ends the session, so pull down gets the expired-session answer,
        // which leads to sign-in.
        backend.reset();
        pull(SwipyRefreshLayoutDirection.TOP);
        assertEquals("Error: Session has expired. Please login again.", waitForDialog());
        answerDialog(true);
        waitForScreen(SignInFragment.class);
    }
}
