/*
 * Shows each CorporateDiaryItem as one inflated RecyclerView row, with the symbol, the action and
 * the start and end dates passed through formatDate. The adapter keeps the caller's list itself,
 * not a copy. A tap on a row goes through its holder to the optional ItemClickListener, along with
 * that row's position.
 */
package app.corporate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.corporate.model.CorporateDiaryItem;
import app.listeners.ItemClickListener;

import com.cdcaccess.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CorporateDiaryAdapter extends RecyclerView.Adapter<CorporateDiaryAdapter.CorporateDiaryHolder> {

    ArrayList<CorporateDiaryItem> items;
    /**
     * Null until setListener is called, and until then the holder ignores taps.
     */
    ItemClickListener listener;

    public CorporateDiaryAdapter(ArrayList<CorporateDiaryItem> items) {
        this.items = items;
    }


    // Converts dd/MM/yy to dd-MMM-yyyy; unparseable input is returned unchanged.
    public String formatDate(String value) {

        // The "yy" pattern puts a two-digit year in the century that lands it within 80 years
        // before or 20 years after the moment the formatter is created, so "05/03/21" becomes
        // "05-Mar-2021" under an English default locale. Parsing is lenient, so "31/02/21" rolls
        // over to 03-Mar-2021.
        try {
            Date date = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH)
                    .parse(value);
            value = new SimpleDateFormat("dd-MMM-yyyy").format(date);
        } catch (Exception e) {
        }

        return value;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CorporateDiaryHolder holder, int position) {
        holder.symbolView.setText(items.get(position).getSymbol());
        holder.actionView.setText(items.get(position).getAction());
        holder.endDateView.setText(formatDate(items.get(position).getEndDate()));
        holder.startDateView.setText(formatDate(items.get(position).getStartDate()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CorporateDiaryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the row's layout parameters resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_securities_list_corporate_diary, parent, false);
        return new CorporateDiaryHolder(view);
    }


    /**
     * The holder is an inner class, not a static one, so onClick reads the adapter's current
     * listener and a later setListener also reaches rows already on screen.
     */
    public class CorporateDiaryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView actionView, startDateView, endDateView, symbolView;

        public CorporateDiaryHolder(View itemView) {
            super(itemView);
            actionView = (TextView) itemView.findViewById(R.id.tv_action_row);
            startDateView = (TextView) itemView.findViewById(R.id.tv_start_date_row);
            endDateView = (TextView) itemView.findViewById(R.id.tv_end_date_row);
            symbolView = (TextView) itemView.findViewById(R.id.tv_symbol_row);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getPosition());
            }
        }
    }


}
