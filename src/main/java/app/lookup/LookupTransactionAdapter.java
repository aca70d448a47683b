/*
 * Binds each SymbolDetail into a row_lookup_symbol row, with the transaction code in the short
 * text view and the description in the full one. A tap reports the row's adapter position to an
 * optional ItemClickListener. The caller uses that position to index its own copy of the list, so
 * its order must match items.
 */
package app.lookup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.search.model.SymbolDetail;

import com.cdcaccess.R;

import java.util.ArrayList;

/**
 * Lookup rows for the transaction descriptions: the transaction code and its description. The
 * caller's list is used directly.
 */
public class LookupTransactionAdapter extends RecyclerView.Adapter<LookupTransactionAdapter.LookupViewHolder> {

    /**
     * Not copied, so a change the caller makes shows only after the adapter is notified or
     * replaced.
     */
    ArrayList<SymbolDetail> items;
    ItemClickListener itemClickListener;

    public LookupTransactionAdapter(ArrayList<SymbolDetail> items) {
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
        holder.shortText.setText(items.get(position).getTransactionCode());
        holder.fullText.setText(items.get(position).getDescription());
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
