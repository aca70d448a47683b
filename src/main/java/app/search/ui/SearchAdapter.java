/*
 * Shows SearchItem titles in a list and narrows them as the user types, with a case-insensitive
 * prefix match against a snapshot of the starting items. The filter builds a new match list on
 * each pass. publishResults swaps the adapter contents for that list only when at least one item
 * matched, so a query with no matches leaves the previous rows on screen. Each bound row carries
 * its position as a tag, so clicks reach the listener with an index.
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

import com.cdcaccess.R;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<SearchItem> implements View.OnClickListener {

    /**
     * Cloned from the constructor list, so filtering always starts from the full set.
     */
    private ArrayList<SearchItem> allItems;
    private ArrayList<SearchItem> items;
    private ArrayList<SearchItem> filteredItems;
    private int layoutResId;
    SearchItemClickListener listener;

    public SearchAdapter(Context context, int resource, ArrayList<SearchItem> objects) {
        super(context, resource, objects);

        items = objects;
        allItems = (ArrayList<SearchItem>) objects.clone();
        filteredItems = new ArrayList<SearchItem>();
        layoutResId = resource;
    }

    public interface SearchItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }

    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        public String convertResultToString(Object resultValue) {
            return ((SearchItem)(resultValue)).getTitle();
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint gives empty results with null values, which publishResults
            // ignores. An empty string matches every title, since each one starts with it. For
            // example "ba" keeps "Bank" but not "Abba".
            if (constraint != null) {
                filteredItems = new ArrayList<SearchItem>();
                for (SearchItem item : allItems) {
                    if (item.getTitle().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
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
            ArrayList<SearchItem> filteredList = (ArrayList<SearchItem>) results.values;
            if (results != null && results.count > 0) {
                clear();
                for (SearchItem item : filteredList) {
                    // Items are added as the same objects held in allItems, not as copies.
                    add(item);
                }
                notifyDataSetChanged();
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated, and recycled views are reused.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, null);
        }

        SearchItem item = items.get(position);

        if (item != null) {
            TextView itemView = (TextView) convertView.findViewById(R.id.searchNameShort);

            // A layout without the searchNameShort view is returned unfilled.
            if (itemView != null) {
                itemView.setCompoundDrawablePadding(10);
                itemView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                itemView.setText(item.getTitle());

                //listener
                itemView.setTag(position);
                itemView.setOnClickListener(this);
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
