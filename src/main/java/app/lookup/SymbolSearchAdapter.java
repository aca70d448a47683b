/*
 * Shows a list of SymbolDetail rows and narrows them as the user types, then pushes each narrowed
 * list back into the hosting TransactionLookupFragment. The constructor keeps the passed list as
 * the live rows and snapshots it as originalItems. resultFilter matches the snapshot by
 * description in performFiltering. In publishResults it refills the rows with copies, hands the
 * matches to the fragment and rebuilds the fragment's list adapter, whose row clicks store a
 * history filter and go back. getView draws each row and routes taps on the short-name view to the
 * ItemClickListener set through setItemClickListener.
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

import app.search.model.SymbolDetail;
import app.symbolfilter.TransactionLookupFragment;

import history.HistoryFragment;

import com.cdcaccess.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class SymbolSearchAdapter extends ArrayAdapter<SymbolDetail> implements View.OnClickListener {

    /**
     * This is the same list ArrayAdapter was built on, so clear() and add() in publishResults
     * change what getView reads here.
     */
    private ArrayList<SymbolDetail> items;
    /**
     * A shallow snapshot taken once at construction. Every filtering pass searches it, so rows
     * added to the adapter later are never matched.
     */
    private ArrayList<SymbolDetail> originalItems;
    private ArrayList<SymbolDetail> filteredItems;
    private int layoutResource;
    /**
     * publishResults writes straight into this fragment's fields: filteredItems, items,
     * searchAdapter and securitiesList.
     */
    TransactionLookupFragment hostFragment;

    @SuppressWarnings("unchecked")
    public SymbolSearchAdapter(Context context, int layoutResource, ArrayList<SymbolDetail> items, TransactionLookupFragment transactionLookupFragment) {
        super(context, layoutResource, items);
        this.items = items;
        originalItems = (ArrayList<SymbolDetail>)items.clone();
        // Replaced on every filtering pass and handed out as the result value, so each published
        // result has its own list.
        filteredItems = new ArrayList<SymbolDetail>();
        this.hostFragment = transactionLookupFragment;
        this.layoutResource = layoutResource;
    }


    /**
     * Callback for taps on this adapter's rows. It is separate from
     * app.listeners.ItemClickListener, which the rebuilt list adapter uses.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener clickListener){
        itemClickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        // Hands out the custom resultFilter, so lookups driven through getFilter() use description
        // matching and the fragment updates below.
        return resultFilter;
    }

    Filter resultFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            // The text used for a chosen suggestion is the item's description.
            return((SymbolDetail)resultValue).getDescription();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null && constraint.length()>0) {
                filteredItems = new ArrayList<SymbolDetail>();
                for (SymbolDetail item : originalItems) {
                    // The match is a case-insensitive substring test. For example, constraint "ab"
                    // matches description "CAB Ltd" because "cab ltd" contains "ab".
                    if (item.getDescription().toLowerCase().contains(constraint.toString().toLowerCase()))
                        filteredItems.add(item);
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
                return filterResults;
            }else{
                if(filteredItems != null)
                    filteredItems = new ArrayList<SymbolDetail>();
                // A null or empty constraint returns results with null values and count 0.
                // publishResults reads that as a request to reload through fetchTransactionLookup.
                return new FilterResults();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Follows performFiltering; values is null only in the empty-constraint case.
            ArrayList<SymbolDetail> resultList = (ArrayList<SymbolDetail>) results.values;
            if(results != null && results.count > 0) {
                clear();
                try {
                    for (SymbolDetail item : resultList) {
                        // The adapter rows get copies, while the fragment below receives the
                        // original match objects.
                        add(new SymbolDetail(item));
                    }
                }catch (ConcurrentModificationException cme){
                    // the list changed while copying; keep what was added so far
                }
                // The fragment receives this pass's match list itself, not the copies.
                hostFragment.filteredItems = resultList;
                hostFragment.suggestionAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
            else {
                // Reached on no matches or an empty constraint; in both cases the suggestion rows
                // are emptied.
                clear();
            }
            // A non-null list becomes the fragment's items, even an empty one from a search with
            // no matches, so the list shows exactly the matches.
            if(resultList!=null)
                hostFragment.items  = resultList;
            else {
                // For an empty constraint the fragment reloads its items itself. The adapter below
                // is still rebuilt from whatever items holds at this moment.
                hostFragment.fetchTransactionLookup();

            }
            // rebuild the list adapter; picking an entry stores it as the filter and leaves the screen
            hostFragment.searchAdapter = new LookupTransactionAdapter(hostFragment.items);
            hostFragment.searchAdapter.setClickListener(new app.listeners.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (HistoryFragment.isCashTab) {
                        // position indexes hostFragment.items as it stands when the row is
                        // clicked, not as it stood when the adapter was built.
                        HistoryFragment.cashFilter = hostFragment.items.get(position);
                    } else {
                        HistoryFragment.securityFilter = hostFragment.items.get(position);
                    }
                    hostFragment.getActivity().onBackPressed();
                }
            });
            hostFragment.securitiesList.setAdapter(hostFragment.searchAdapter);

        }
    };

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // A new row is inflated only when no recycled view is offered. Inflating with a null
            // parent means the row root's layout params are not applied.
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layoutResource, null);
        }

        // position refers to the live list, which may already be filtered.
        SymbolDetail p = items.get(position);

        if (p != null) {

            TextView tt1 = (TextView) v.findViewById(R.id.searchNameShort);
            TextView tt2 = (TextView) v.findViewById(R.id.searchNameFull);

            if (tt1 != null) {
                tt1.setCompoundDrawablePadding(10);
                tt1.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tt1.setText(p.getDescription());
                tt2.setCompoundDrawablePadding(10);
                tt2.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tt2.setText(p.getFullName());
                Resources resources = getContext().getResources();
                // Stripes the short-name view by row: position 0 is light blue, 1 is white, 2 is
                // light blue again.
                if(position%2==0)
                tt1.setBackgroundColor(resources.getColor(R.color.light_blue));
                else tt1.setBackgroundColor(resources.getColor(R.color.white));
                // The tag is rewritten on every bind because views are recycled; onClick reads it
                // back to report which row was tapped.
                tt1.setTag(position);
                tt1.setOnClickListener(this);


            }

        }

        return v;
    }

    @Override
    public void onClick(View v) {
        if(itemClickListener!=null){
            // Does nothing until setItemClickListener has been called. The tag must hold an
            // Integer, which getView always sets.
            itemClickListener.onItemClick(v,(Integer) v.getTag());
        }
    }
}
