/*
 * Shows a list of SecurityBalance entries, one per row, with the security name in one text view
 * and its id in the other. Row clicks are reported, with the row position, to an optional
 * ItemClickListener set on the adapter.
 */
package app.position.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.account.model.SecurityBalance;
import app.search.ui.AccountSearchAdapter;
import app.search.ui.SearchItem;

import com.cdcaccess.R;

import java.util.ArrayList;

public class SecurityAdapter extends RecyclerView.Adapter<SecurityAdapter.LookupViewHolder> {

    ArrayList<SecurityBalance> items;

    public SecurityAdapter(ArrayList<SecurityBalance> items) {
        this.items = items;
    }
    ArrayList<SearchItem> searchResults;
    transient AccountSearchAdapter selectionCache;



    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(LookupViewHolder holder, int position) {
        // fullText gets the name and shortText the id, matching the full and short lookup views
        // that LookupViewHolder finds.
        holder.fullText.setText(items.get(position).getSecurityName());
        holder.shortText.setText(items.get(position).getSecurityId());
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

    public interface LookupItemListener {
        void onItemClick(View v, int position);
    }

     public class  LookupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView shortText;
        TextView fullText;

         public LookupViewHolder(View itemView) {
             super(itemView);
             shortText =  (TextView) itemView.findViewById(R.id.tv_security_short_lookup);
             fullText =  (TextView) itemView.findViewById(R.id.tv_security_full_lookup);

             itemView.setOnClickListener(this);
         }

         @Override
         public void onClick(View v) {
             // A click made before any listener is set is dropped. The listener is read from the
             // adapter when the click happens.
             if (itemClickListener!=null){
                 itemClickListener.onItemClick(v,getPosition());
             }
         }
     }


}
