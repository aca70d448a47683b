/*
 * Backs a symbol search list for SymbolFilterFragment with SecurityBalance entries and pushes each
 * filter result into that fragment. The filter matches text of three or more characters against a
 * snapshot of the starting list. publishResults then refills this adapter with copies, updates the
 * fragment's lists and search flag, and builds a new SecurityAdapter whose clicks store the chosen
 * security for the current app section. getView draws identifier and name rows in alternating
 * colours and tags each row with its position, so onClick can report it.
 */
package app.search.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import history.HistoryFragment;
import app.corporate.diary.LookupSelection;
import app.position.detail.SecurityAdapter;
import app.position.PositionMainFragment;
import app.account.model.SecurityBalance;
import app.portfolio.transfer.PortfolioTransferFragment;
import app.symbolfilter.SymbolFilterFragment;
import app.lor.fragment.LorRequestFragment;
import app.norvonex.ui.NorvonexTransactionFragment;
import app.ui.activity.BaseActivity;

import com.cdcaccess.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class AccountSearchAdapter extends ArrayAdapter<SecurityBalance> implements View.OnClickListener {

    /**
     * Cloned once in the constructor, and every filter pass searches this snapshot, so a new
     * search never depends on what the adapter currently shows.
     */
    private ArrayList<SecurityBalance> allItems;
    /**
     * The same list object handed to the superclass; getView reads rows from it by position.
     */
    private ArrayList<SecurityBalance> items;
    private ArrayList<SecurityBalance> filteredItems;
    private int layoutResId;
    AccountItemClickListener listener;
    SymbolFilterFragment fragment;

    public AccountSearchAdapter(Context context, int resource, ArrayList<SecurityBalance> objects, SymbolFilterFragment fragment) {
        super(context, resource, objects);

        items = objects;
        allItems = (ArrayList<SecurityBalance>) objects.clone();
        filteredItems = new ArrayList<SecurityBalance>();

        this.fragment = fragment;
        layoutResId = resource;
    }

    public interface AccountItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setItemClickListener(AccountItemClickListener listener) {
        this.listener = listener;
    }

    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        // A chosen result is turned back into text as the security name, although matching uses
        // the symbol.
        public String convertResultToString(Object resultValue) {
            return ((SecurityBalance)(resultValue)).getSecurityName();
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint, or one shorter than three characters, returns empty results whose
            // values are null, and publishResults then calls restoreListForTab. For example "ab"
            // restores the list, while "abc" filters it.
            if (constraint != null && constraint.length() > 2) {
                filteredItems = new ArrayList<SecurityBalance>();
                for (SecurityBalance item : allItems) {
                    // The match is a case-insensitive substring test on the symbol only, so "ABC"
                    // matches a symbol such as "xabcd".
                    String comparator = constraint.toString().toLowerCase();
                    if (item.getSymbol().toLowerCase().contains(comparator)) {
                        filteredItems.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<SecurityBalance> filteredList = (ArrayList<SecurityBalance>) results.values;

            // Only a non-empty match list replaces the adapter contents; with no matches the old
            // entries stay visible.
            if (results != null && results.count > 0) {
                clear();
                try {
                    // The search is marked inactive for a null or a non-empty constraint; an empty
                    // constraint leaves the flag as it was.
                    if (constraint != null) {
                        if (constraint.length() > 0) {
                            fragment.setSearchActive(false);
                        }
                    } else {
                        fragment.setSearchActive(false);
                    }



                    // filteredList is this pass's own list, which no later filter pass changes.
                    for (SecurityBalance item : filteredList) {
                        // Each entry is a fresh copy, so the adapter and
                        // fragment.filteredSecurities hold distinct objects with equal values.
                        add(new SecurityBalance(item));
                    }


                } catch (ConcurrentModificationException e) {

                }

                // The fragment receives this pass's list, which later passes leave alone.
                fragment.filteredSecurities = filteredList;
                fragment.adapter.notifyDataSetChanged();
                notifyDataSetChanged();


            } else {

                // Short text and text with no match both land here, and both mark the search
                // active when the constraint is non-empty.
                if (constraint != null) {
                    if (constraint.length() > 0) {
                        fragment.setSearchActive(true);
                    }
                }

            }

            // An empty but non-null list, from three or more characters with no match, becomes the
            // fragment's list. For example "xyz" with no match empties fragment.securities, while
            // null values from short or null text call restoreListForTab instead.
            if (filteredList != null) {

                fragment.securities = filteredList;

            } else {

                fragment.restoreListForTab();

            }


            // A new SecurityAdapter over fragment.securities is built on every pass and installed
            // at the end, so click positions index that list.
            fragment.securitiesAdapter = new SecurityAdapter(fragment.securities);
            fragment.securitiesAdapter.setItemClickListener(new ItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Stores the chosen security in the selection holder of the current section
                    // and then leaves the screen.
                    String section = BaseActivity.currentSection;
                    // Section names are compared case-insensitively with string resources, and
                    // each store happens only for its own section.
                    if (section.equalsIgnoreCase(fragment.getString(R.string.positions)))
                        PositionMainFragment.selectedBalance = fragment.securities.get(position);
                    {
                        if (section.equalsIgnoreCase(fragment.getString(R.string.history)))
                            HistoryFragment.securityAccountFilter = fragment.securities.get(position);
                        // In the corporate section, selectedTabFlag picks the target:
                        // entitlementSymbol when it is set, corporateSymbol otherwise.
                        if (section.equalsIgnoreCase(fragment.getString(R.string.corporate)) && fragment.selectedTabFlag) {
                            LookupSelection.entitlementSymbol = fragment.securities.get(position);
                        } else if (section.equalsIgnoreCase(fragment.getString(R.string.corporate))) {
                            LookupSelection.corporateSymbol = fragment.securities.get(position);
                        }

                        if (section.equalsIgnoreCase(fragment.getString(R.string.portfolio_transfer)))
                            PortfolioTransferFragment.selectedItem = fragment.securities.get(position);
                        if (section.equalsIgnoreCase(fragment.getString(R.string.lor_request)))
                            LorRequestFragment.mSelectedSecurity = fragment.securities.get(position);
                        if (section.equalsIgnoreCase(fragment.getString(R.string.norvonex)))
                            NorvonexTransactionFragment.selectedSymbol = fragment.securities.get(position);

                        fragment.getActivity().onBackPressed();

                    }
                }
            });

            fragment.securitiesRecycler.setAdapter(fragment.securitiesAdapter);

        }
    };

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row view is reused, and only a null convertView is inflated from the
            // layout given to the constructor.
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, null);
        }

        SecurityBalance item = items.get(position);

        if (item != null) {
            TextView itemViewShortname = (TextView) convertView.findViewById(R.id.searchNameShort);
            TextView itemViewFullname = (TextView) convertView.findViewById(R.id.searchNameFull);

            // The full-name view is set up only when the short-name view exists, so both ids must
            // be in the same layout.
            if (itemViewShortname != null) {
                itemViewShortname.setCompoundDrawablePadding(10);
                itemViewShortname.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                itemViewShortname.setText(item.getSecurityId());

                itemViewFullname.setCompoundDrawablePadding(10);
                itemViewFullname.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                itemViewFullname.setText(item.getSecurityName());

                // Even positions get a light blue background and odd ones white; for example
                // position 3 gives 3 % 2 = 1, so it is white.
                int pos = position % 2;

                if (pos == 0) {
                    itemViewShortname.setBackgroundColor(getContext().getResources().getColor(R.color.light_blue));
                } else {
                    itemViewShortname.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                }


                //listener
                itemViewShortname.setTag(position);
                itemViewShortname.setOnClickListener(this);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {

        if (listener != null) {
            // The row's position was stored on the view when the row was bound.
            listener.onItemClick(view, (Integer) view.getTag());
        }
    }


}
