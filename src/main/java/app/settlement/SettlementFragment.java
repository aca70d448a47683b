/*
 * Shows a settlement list with sticky date headers, filled with sample rows built locally.
 * onViewCreated builds the rows and hands them to a SettlementAdapter on the injected list view,
 * and onResume sets the toolbar heading and hides the progress indicator. The sample has four
 * dates, each giving three item rows and then one cash row. All rows of a date carry that date's
 * timestamp, so the adapter groups them under one header.
 */
package app.settlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.base.BaseFragment;
import app.settlement.list.SettlementAdapter;
import app.settlement.list.SettlementItem;

import com.cdcaccess.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import roboguice.inject.InjectView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SettlementFragment extends BaseFragment {
    View rootView;

    @InjectView(R.id.rv_settlementList)
    StickyListHeadersListView listView;
    SettlementAdapter adapter;
    ArrayList<SettlementItem> settlements;

    public SettlementFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settlement_position, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().resetHeader();
        getToolbarController().setSubHeading(getString(R.string.settlement_positions));
        hideProgress();
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rows are built anew each time the view is created, giving 16 sample rows (4 dates
        // times 4 rows) as the adapter's data.
        adapter=new SettlementAdapter(getBaseActivity(), buildSampleSettlements());
        listView.setAdapter(adapter);
    }

    /**
     * Builds sample settlement rows: three item rows and one cash row per date.
     */
    public ArrayList<SettlementItem>buildSampleSettlements() {
        // Each string must match the dd-MMM-yyyy pattern below. Parsing also accepts full month
        // names such as December, in English whatever the device's language.
        String[] DateArray = {"12-December-2015", "13-December-2012", "14-December-2012", "15-December-2012"};
        // Locale.ENGLISH keeps month names parsed in English, while the time zone is the device
        // default, so each timestamp is local midnight of its date.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        ArrayList<SettlementItem>settlements=new ArrayList<SettlementItem>();
        Date date = null;
        for(int i=0;i<DateArray.length;i++) {
            try {
                date=df.parse(DateArray[i]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // One timestamp per date is shared by all four rows of that date, and this is the
            // value the adapter's getHeaderId groups on.
            long myTimeStamp=date.getTime();
            for(int j=0;j<3;j++)
            {
                SettlementItem item=new SettlementItem();
                item.setTimestamp(myTimeStamp);
                item.setDateLabel("today");
                item.setSubtitle("");
                item.setCategory("Sample");
                item.setAmount("100");
                // Gives the references FE 0, FE 1 and FE 2 for j = 0, 1 and 2.
                item.setReference("FE "+j);
                item.setExtra(""+(j*1000+j));
                item.setItemName("Sample Item Name");
                item.setExtra("");
                item.setType(SettlementItem.TransactionType.TRANSACTION_ITEM);
                settlements.add(item);
            }
            // The cash row is added after the three item rows of the same date, so it shows last
            // in that date's section. Only this row gets a cash amount, which the adapter displays
            // in place of the name and amount.
            SettlementItem item=new SettlementItem();
            item.setTimestamp(myTimeStamp);
            item.setDateLabel("today");
            item.setSubtitle("");
            item.setCategory("Sample");
            item.setAmount("100");
            item.setReference("FE ");
            item.setExtra(1000 + "");
            item.setItemName("Sample Item Name");
            item.setExtra("");
            item.setCashAmount("10000");
            item.setType(SettlementItem.TransactionType.TRANSACTION_CASH);
            settlements.add(item);
        }
        return settlements;

    }
}
