/*
 * Binds each SymbolName into a row_lookup_symbol row, with the full name in one text view and the
 * symbol id in the other. A tap reports the row's adapter position to an optional
 * ItemClickListener. LookupSearchAdapter passes hostFragment.filterItems in and indexes that same
 * list on a tap, so rows and list must stay in the same order.
 */
package app.lookup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.search.model.SymbolName;

import com.cdcaccess.R;

import java.util.ArrayList;

/**
 * Lookup rows for the corporate action filter: the action id and its description. The caller's
 * list is used directly.
 */
public class LookupActionAdapter extends RecyclerView.Adapter<LookupActionAdapter.LookupViewHolder> {

    /**
     * Not copied, so a change the caller makes shows only after the adapter is notified or
     * replaced.
     */
    ArrayList<SymbolName> items;
    ItemClickListener itemClickListener;

    public LookupActionAdapter(ArrayList<SymbolName> items) {
        this.items = items;
    }

    /**
     * May be left unset or set to null; taps are then ignored.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(LookupViewHolder holder, int position) {
        holder.fullText.setText(items.get(position).getFullName());
        holder.shortText.setText(items.get(position).getSymbolId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LookupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lookup_symbol, parent, false);
        return new LookupViewHolder(v);
    }

    public class LookupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView shortText;
        TextView fullText;

        public LookupViewHolder(View itemView) {
            super(itemView);
            shortText = (TextView) itemView.findViewById(R.id.tv_security_short_lookup);
            fullText = (TextView) itemView.findViewById(R.id.tv_security_full_lookup);

            // The whole row takes the tap, not only the text views.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's current adapter position, which indexes items.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getPosition());
            }
        }
    }
}
