/*
 * Binds a list of Security objects to rows showing the symbol, the pledged amount and two quantity
 * columns, and passes row clicks to an optional ItemClickListener. The isAlternateColumns flag
 * from AppPreferences, read on every bind, decides what fills the two quantity columns, so a
 * change to the flag shows on the next bind. The list is kept by reference, not copied.
 */
package app.position.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.util.AppPreferences;
import app.account.model.response.Security;

import com.cdcaccess.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PositionsAdapter extends RecyclerView.Adapter<PositionsAdapter.SecurityViewHolder> {

    ArrayList<Security> items;
    ItemClickListener itemClickListener;
    private AppPreferences preferences;

    public PositionsAdapter(ArrayList<Security> items, AppPreferences appPreferences) {
        this.items = items;
        this.preferences = appPreferences;
    }

    /**
     * Uses the US currency format, whatever the device locale, with the "$" removed: "1234.5"
     * gives "1,234.50", "-1234.5" gives "-1,234.50" and "1500" gives "1,500". Null or unparseable
     * input is returned unchanged.
     */
    public String formatCurrency(String modifyMe) {
        try {
            NumberFormat doubleF = NumberFormat.getCurrencyInstance(Locale.US);

            if (modifyMe.contains(".")) {
                double conv1 = Double.valueOf(modifyMe);
                String backToString = doubleF.format(conv1);
                modifyMe = backToString.replace("$", "");
            } else {
                // Integer.valueOf limits this branch to the int range: "3000000000" throws and
                // comes back as given. The decimal branch, which parses a double, has no such
                // limit.
                int conv1 = Integer.valueOf(modifyMe);
                String backToString = doubleF.format(conv1);
                modifyMe = backToString.replace("$", "");
                modifyMe = modifyMe.replace(".00", "");
                modifyMe = modifyMe.replace(".0", "");
            }

        } catch (Exception e) {
        }

        return modifyMe;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(SecurityViewHolder holder, int position) {
        // With the flag on, the available column shows the balance and the earmarked column shows
        // the available amount. With it off, they show available and earmarked. The values are set
        // as stored, without the format helpers.
        if (preferences.isAlternateColumns()) {
            holder.availableText.setText(items.get(position).getBalance());
            holder.earmarkedText.setText(items.get(position).getAvailable());

        } else {
            holder.availableText.setText(items.get(position).getAvailable());
            holder.earmarkedText.setText(items.get(position).getEarmarked());
        }
        holder.pledgedText.setText(items.get(position).getPledged());
        holder.symbolText.setText(items.get(position).getSymbol());

    }

    /**
     * The same truncating conversion as the transfer screen's: "42.9" gives "42" and values past
     * the int range clamp. Null or non-numeric text is returned unchanged.
     */
    public String formatWholeNumber(String modifyMe) {

        try {
            double conv1 = Double.parseDouble(modifyMe);
            int conv2 = (int) conv1;
            String backToString = "" + conv2;

            modifyMe = backToString;
        } catch (Exception e) {
        }

        return modifyMe;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SecurityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_securities_list_position, parent, false);
        return new SecurityViewHolder(v);
    }

    public class SecurityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView availableText;
        TextView earmarkedText;
        TextView pledgedText;
        TextView symbolText;

        public SecurityViewHolder(View itemView) {
            super(itemView);
            availableText = (TextView) itemView.findViewById(R.id.tv_available_row);

            earmarkedText = (TextView) itemView.findViewById(R.id.tv_earmarked_row);
            symbolText = (TextView) itemView.findViewById(R.id.tv_symbol_row);
            pledgedText = (TextView) itemView.findViewById(R.id.tv_pledged_row);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter's listener field is read when the click happens, so a listener set after
            // the rows were bound still receives clicks. getPosition gives the holder's position
            // at that moment.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getPosition());
            }
        }
    }
}
