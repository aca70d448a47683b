/*
 * Drives a sticky-header list. getView fills each row from a HistoryItem, and getHeaderView draws
 * the date for that row's timestamp. getHeaderId tells the list which neighbouring rows share a
 * header. Views are recycled through holders stored in their tags, and the header layout is the
 * same one HistoryAdapter uses.
 */
package app.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cdcaccess.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Securities history rows (symbol, description and volume) under sticky date headers. The
 * caller's list is used directly, so rows it appends show after notifyDataSetChanged. Rows with
 * the same timestamp must be consecutive to share a header.
 */
public class SecuritiesHistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater;
    /**
     * The same list object the caller passed, not a copy. Every method reads it again, so a change
     * shows up on the next call.
     */
    private ArrayList<HistoryItem> items;

    public SecuritiesHistoryAdapter(Context context, ArrayList<HistoryItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when rows are inserted before it;
        // BaseAdapter's hasStableIds stays false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the list has no view to reuse. The row is inflated, and its
        // three TextViews are found once and stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_item_securities_history, parent, false);
            holder.symbol = (TextView) convertView.findViewById(R.id.tv_symbol_securities_history_list);
            holder.description = (TextView) convertView.findViewById(R.id.tv_description_securities_history_list);
            holder.volume = (TextView) convertView.findViewById(R.id.tv_volume_securities_history_list);
            convertView.setTag(holder);
        } else {
            // A reused view already carries its holder, so no lookup is repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        // Each call sets all three columns. A reused view therefore never keeps text from its
        // previous row, even when a field is null.
        holder.symbol.setText(items.get(position).getSymbol());
        holder.description.setText(items.get(position).getTranslation());
        holder.volume.setText(items.get(position).getVolume());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Headers are recycled the same way as rows, through their own holder type.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.row_date_header_section_history, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.tv_date_header_section_history_list);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // A new formatter on each call. The pattern gives the full weekday and month names, then
        // the day and a four-digit year, in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        // The timestamp is read as epoch milliseconds, which is what Date expects.
        holder.headerText.setText(sdf.format(new Date(items.get(position).getTimestamp())));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The raw timestamp is the header id, so rows group only when their timestamps are exactly
        // equal. Two trades one millisecond apart on the same day get separate headers that show
        // the same date text.
        return items.get(position).getTimestamp();
    }

    /**
     * Holds the header's only TextView so recycled headers skip the lookup.
     */
    class HeaderViewHolder {
        TextView headerText;
    }

    /**
     * Holds the row's three TextViews so recycled rows skip the lookup.
     */
    class ViewHolder {
        TextView symbol;
        TextView description;
        TextView volume;
    }
}
