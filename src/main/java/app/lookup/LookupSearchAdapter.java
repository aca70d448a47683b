/*
 * Drives the action filter's autocomplete suggestions and, through its filter, the fragment's main
 * action list. performFiltering matches the typed text against originalItems, a snapshot taken at
 * construction. publishResults refills this adapter's own rows and then replaces
 * hostFragment.filterItems, filterAdapter and the adapter of securitiesList. The fragment's
 * securitiesList must therefore exist before the first filter run. A tapped suggestion reports its
 * position through OnItemClickListener.
 */
package app.lookup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import app.corporate.diary.LookupSelection;
import app.listeners.ItemClickListener;
import app.search.model.SymbolName;
import app.symbolfilter.ActionFilterFragment;

import com.cdcaccess.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Suggestion adapter of the action filter. Each published filter result also rebuilds the host
 * fragment's action list and its tap handling.
 */
public class LookupSearchAdapter extends ArrayAdapter<SymbolName> implements View.OnClickListener {

    /**
     * This is the list passed to super, so ArrayAdapter's clear and add in publishResults change
     * this list, and getView reads the current suggestions from it.
     */
    private ArrayList<SymbolName> items;
    /**
     * Shallow clone taken in the constructor. clear() later empties items, but this copy keeps the
     * full starting set for every search.
     */
    private ArrayList<SymbolName> originalItems;
    /**
     * Rebuilt as a new list on each non-empty query and handed to publishResults through
     * FilterResults.
     */
    private ArrayList<SymbolName> filteredItems;
    private int layoutResource;
    /**
     * Read for entitlementsSelected. Its filterItems, filterAdapter and securitiesList are
     * overwritten on every publish.
     */
    ActionFilterFragment hostFragment;

    @SuppressWarnings("unchecked")
    public LookupSearchAdapter(Context context, int layoutResource, ArrayList<SymbolName> items, ActionFilterFragment actionFilterFragment) {
        super(context, layoutResource, items);
        this.items = items;
        // Without this copy, the first clear() in publishResults would leave later queries
        // searching an empty list.
        originalItems = (ArrayList<SymbolName>) items.clone();
        filteredItems = new ArrayList<SymbolName>();
        this.hostFragment = actionFilterFragment;
        this.layoutResource = layoutResource;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until set; suggestion taps are then ignored.
     */
    OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        // The same Filter instance is returned on every call.
        return resultFilter;
    }

    Filter resultFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            // AutoCompleteTextView puts this full name into the text box when a suggestion is
            // chosen.
            return ((SymbolName) resultValue).getFullName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // This runs on the Filter's worker thread and reads only originalItems, never the live
            // items list.
            if (constraint != null && constraint.length() > 0) {
                filteredItems = new ArrayList<SymbolName>();
                for (SymbolName item : originalItems) {
                    // A case-insensitive substring test, so "bond" matches "Corporate Bond Issue".
                    if (item.getFullName().toLowerCase().contains(constraint.toString().toLowerCase()))
                        filteredItems.add(item);
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
                return filterResults;
            } else {
                // values stays null and count stays 0. publishResults then clears the suggestions
                // and the host takes the branch for a null resultList.
                return new FilterResults();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<SymbolName> resultList = (ArrayList<SymbolName>) results.values;
            // A non-empty query with no matches also lands in the else branch. Its resultList is
            // an empty list, not null, so for "zzz" the host's action list becomes empty instead
            // of being reloaded.
            if (results != null && results.count > 0) {
                clear();
                try {
                    for (SymbolName item : resultList) {
                        add(new SymbolName(item));
                    }
                } catch (ConcurrentModificationException cme) {
                }
                notifyDataSetChanged();
            } else {
                clear();
            }
            // An empty query brings the full action list back.
            if (resultList != null)
                hostFragment.filterItems = new ArrayList<SymbolName>(resultList);
            else
                hostFragment.loadFilterItems();

            // picking an entry stores it as the filter of the current tab and leaves the screen
            hostFragment.filterAdapter = new LookupActionAdapter(hostFragment.filterItems);
            // The handler reads hostFragment.filterItems when the tap happens. The rows were built
            // from that same list, so the position selects the tapped entry.
            hostFragment.filterAdapter.setClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // This flag picks which LookupSelection field receives the choice:
                    // entitlementIssuer when true, corporateIssuer when false.
                    if (hostFragment.entitlementsSelected) {
                        LookupSelection.entitlementIssuer = hostFragment.filterItems.get(position);
                    } else {
                        LookupSelection.corporateIssuer = hostFragment.filterItems.get(position);
                    }
                    hostFragment.getActivity().onBackPressed();
                }
            });
            // The fragment's list gets a new adapter on every publish, including after an empty
            // result.
            hostFragment.securitiesList.setAdapter(hostFragment.filterAdapter);
        }
    };

    /**
     * A supplied convertView is reused; otherwise layoutResource is inflated with no parent.
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layoutResource, null);
        }

        // The position indexes items, which holds only the suggestions currently shown.
        SymbolName p = items.get(position);

        if (p != null) {
            TextView tt1 = (TextView) v.findViewById(R.id.searchNameShort);
            TextView tt2 = (TextView) v.findViewById(R.id.searchNameFull);

            if (tt1 != null) {
                tt1.setCompoundDrawablePadding(10);
                tt1.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tt1.setText(p.getFullName());
                tt2.setCompoundDrawablePadding(10);
                tt2.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tt2.setText(p.getSymbolId());
                Resources resources = getContext().getResources();
                // Even positions get light blue and odd ones white, so rows 0, 2 and 4 are light
                // blue.
                if (position % 2 == 0)
                    tt1.setBackgroundColor(resources.getColor(R.color.light_blue));
                else tt1.setBackgroundColor(resources.getColor(R.color.white));
                // The bind-time position is stored in the tag. onClick casts it back to Integer,
                // so the tag must stay an Integer.
                tt1.setTag(position);
                tt1.setOnClickListener(this);
            }
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }
}
