/*
 * UI tests of the settlement list, which groups its rows under sticky date headers. Each test
 * signs in, opens the screen from the dashboard and works directly on the list's
 * StickyListHeadersAdapter rather than on visible views. The second test runs under a French
 * default locale, restored in finally, to show that the dates are still parsed correctly and only
 * the header wording changes.
 */
package app.corporate;

import android.widget.TextView;

import com.cdcaccess.R;

import org.junit.Test;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import app.AppTest;
import app.settlement.SettlementFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;

public class SettlementTest extends AppTest {

    /**
     * Returns the adapter once the settlement screen is shown, so callers can read any row or
     * header, visible or not.
     */
    private StickyListHeadersAdapter openSettlement() {
        click(R.id.ib_settlement_dashboard);
        waitForScreen(SettlementFragment.class);
        return ((StickyListHeadersListView) view(R.id.rv_settlementList)).getAdapter();
    }

    private String header(StickyListHeadersAdapter adapter, int position) {
        // Passing null as convertView makes the adapter build a fresh header view for that
        // position.
        return ((TextView) adapter.getHeaderView(position, null, view(R.id.rv_settlementList))
                .findViewById(R.id.tv_date_header_section_history_list)).getText().toString();
    }

    @Test
    public void settlementListsItsRowsUnderDateHeaders() {
        signInToDashboard(IAS_CLIENT);
        StickyListHeadersAdapter list = openSettlement();
        assertEquals(16, list.getCount());
        assertEquals("Saturday, December 12, 2015", header(list, 0));
        assertEquals("Thursday, December 13, 2012", header(list, 4));
        TextView item = list.getView(0, null, view(R.id.rv_settlementList)).findViewById(R.id.tv_field_name_settlement_list);
        assertEquals("Sample Item Name", item.getText().toString());
        TextView cash = list.getView(3, null, view(R.id.rv_settlementList)).findViewById(R.id.tv_cash_settlement_list);
        assertEquals("10000", cash.getText().toString());
    }

    @Test
    public void settlementDatesAreReadTheSameInAnyDeviceLanguage() {
        signInToDashboard(IAS_CLIENT);
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            StickyListHeadersAdapter list = openSettlement();
            // Header ids are dates in milliseconds. LinkedHashSet drops repeats but keeps
            // first-seen order, so the first element is the first row's date and the size is the
            // number of distinct dates, here 4.
            Set<Long> headers = new LinkedHashSet<>();
            for (int i = 0; i < list.getCount(); i++) {
                headers.add(list.getHeaderId(i));
            }
            assertEquals(4, headers.size());
            // Calendar.getInstance uses the default time zone, which must match the one in which
            // the app built those millisecond ids.
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(headers.iterator().next());
            assertEquals(2015, first.get(Calendar.YEAR));
            assertEquals(Calendar.DECEMBER, first.get(Calendar.MONTH));
            assertEquals(12, first.get(Calendar.DATE));
            assertEquals("samedi, décembre 12, 2015", header(list, 0));
        } finally {
            Locale.setDefault(before);
        }
    }
}
