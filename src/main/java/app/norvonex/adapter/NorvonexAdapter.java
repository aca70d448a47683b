package app.norvonex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvonex.model.NorvonexItem;
import app.listeners.ItemClickListener;

import com.cdcaccess.R;

import java.util.ArrayList;

/**
 * Shows norvonex rows with account number and holder name per item. Clicks go to an optional
 * listener along with the row position.
 */
public class NorvonexAdapter extends RecyclerView.Adapter<NorvonexAdapter.NorvonexViewHolder> {

    //declare array list, model and click listener object
    ArrayList<NorvonexItem> items;
    ItemClickListener clickListener;

    //constructor
    public NorvonexAdapter(ArrayList<NorvonexItem> items) {
        // The list is kept by reference, so later changes to it need a notify call before the rows
        // update.
        this.items = items;
    }

    //set click listener
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(NorvonexViewHolder holder, int position) {

        //bind appropriate data to view
        holder.accountNumberView.setText(items.get(position).getAccountNumber());
        holder.holderNameView.setText(items.get(position).getHolderName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NorvonexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_norvonex_list, parent, false);
        return new NorvonexViewHolder(v);
    }

    //view holder class implements an onClick listener to view adapter position
    public class NorvonexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //declare data objects
        TextView accountNumberView;
        TextView holderNameView;

        public NorvonexViewHolder(View itemView) {
            super(itemView);

            //set text views
            accountNumberView = (TextView) itemView.findViewById(R.id.tv_beneficial_trc_holder_row_item);
            holderNameView = (TextView) itemView.findViewById(R.id.tv_name_item_row);

            //set item click listener for the view
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //send callback to listener
            if (clickListener != null) {
                clickListener.onItemClick(view, getPosition());
            }
        }
    }
}
