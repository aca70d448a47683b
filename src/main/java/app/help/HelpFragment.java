/*
 * Shows a help screen as an expandable list. Each group title comes from one of two string arrays,
 * chosen by the stored user type, and each group has one paragraph of help text. onViewCreated
 * fills the lists and then gives allItems and headers to HelpListAdapter, which pairs group i with
 * text i. onResume sets the toolbar to the help heading, shows the menu button and unlocks the
 * drawer.
 */
package app.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cdcaccess.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.help.adapter.HelpListAdapter;
import app.ui.base.BaseFragment;

import roboguice.inject.InjectView;

public class HelpFragment extends BaseFragment {

    @InjectView(R.id.elv_faq)
    ExpandableListView expandableListView;

    ArrayList<String> headers;
    HashMap<String,List<String>> childMap;
    ArrayList<String> allItems;

    HelpListAdapter adapter;
    View rootView;

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_help, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().resetHeader();
        getToolbarController().setSubHeading(getString(R.string.help));
        getToolbarController().hideBackButton();
        getToolbarController().showMenuButton();
        getMainActivity().setDrawerLocked(false);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before the adapter is built, because the adapter keeps the headers and
        // allItems lists that this call fills.
        prepareListData();
        hideProgress();
        // The adapter reads allItems by group position, so allItems must hold one text per header,
        // in the same order.
        adapter=new HelpListAdapter(getBaseActivity(),allItems,headers);
        expandableListView.setAdapter(adapter);
    }

    private void prepareListData() {
        headers=new ArrayList<>();
        allItems=new ArrayList<>();
        childMap=new HashMap<>();

        // When isUserType() is true, three help entries are built below; when it is false, five
        // are built, so each chosen array needs at least that many titles.
        ArrayList<String> headerNames = preferences.isUserType() ?
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.help_headers_sub))) :
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.help_headers_ias)));

        headers.addAll(headerNames);

        List<String> temp1;
        temp1=new ArrayList<>();
        temp1.add(getString(R.string.help_position_text));
        // headers.get(0) through get(2) throw if the chosen array has fewer than three entries.
        childMap.put(headers.get(0),temp1); //Add item to the child list

        // The texts are appended in header order so that index i in allItems matches header i.
        allItems.add(getString(R.string.help_position_text));
        allItems.add(getString(R.string.help_history_text));
        allItems.add(getString(R.string.help_corporate_diary));

        temp1=new ArrayList<>();
        temp1.add(getString(R.string.help_history_text));
        childMap.put(headers.get(1),temp1); //Add item to the child list

        temp1=new ArrayList<>();
        temp1.add(getString(R.string.help_corporate_diary));
        childMap.put(headers.get(2),temp1); //Add item to the child list

        // The second header set needs at least five titles. Its two extra texts go after the first
        // three, which keeps each text aligned with its header.
        if(!preferences.isUserType()) {
            temp1=new ArrayList<>();
            temp1.add(getString(R.string.help_lor));
            childMap.put(headers.get(3),temp1); //Add item to the child list

            temp1=new ArrayList<>();
            temp1.add(getString(R.string.help_portfolio_transfer));
            childMap.put(headers.get(4),temp1); //Add item to the child list

            allItems.add(getString(R.string.help_lor));
            allItems.add(getString(R.string.help_portfolio_transfer));
        }
    }

}
