/*
 * Binds EntitlementItem rows into a RecyclerView and shows symbol, action, the apply date through
 * formatDate and the entitlement value through formatCurrency. Taps reach the optional
 * ItemClickListener through each holder. The holder reads the adapter's listener field at tap
 * time, so the listener may be set before or after rows appear.
 */
package app.corporate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.corporate.model.EntitlementItem;
import app.listeners.ItemClickListener;

import com.cdcaccess.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EntitlementsAdapter extends RecyclerView.Adapter<EntitlementsAdapter.EntitlementHolder> {

    ArrayList<EntitlementItem> items;
    ItemClickListener listener;

    public EntitlementsAdapter(ArrayList<EntitlementItem> items) {
        this.items = items;
    }


    // Formats the amount as a whole number without the currency symbol, keeping surrounding parentheses.
    public String formatCurrency(String value) {
        try {
            // Uses the US currency format whatever the device locale, since the steps below expect a
            // one-character symbol in front and '.' as the decimal separator.
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
            // Each parenthesis is checked on its own and restored only at its own end, so
            // "(1,234.56)" becomes "(1,234)" and "1,234.56)" becomes "1,234)".
            boolean leftCheck = value.contains("(");
            boolean rightCheck = value.contains(")");

            // The parentheses are removed from value itself, so when parsing below fails the catch
            // returns the text without them: "(n/a)" comes back as "n/a".
            value = value.replaceAll("\\(", "");
            value = value.replaceAll("\\)", "");
            // Commas are removed first because Double.valueOf rejects grouping separators, and
            // non-numeric text throws NumberFormatException into the catch.
            double doubleInput = Double.valueOf(value.replaceAll(",", ""));
            // The cast drops the fraction toward zero, so 1234.99 shows as 1,234, and doubles
            // beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
            int intInput=(int)doubleInput;
            // In that format, 1234 comes out as "$1,234.00". Dropping the first character and
            // cutting at '.' leaves "1,234". With no '.', indexOf gives -1, substring throws and
            // the catch returns the stripped value.
            String amount = formatter.format(intInput).substring(1);
            amount = amount.substring(0, amount.indexOf('.'));
            if (leftCheck)
                amount = "(" + amount;
            if (rightCheck)
                amount = amount + ")";
            return amount;

        } catch (Exception e) {
            return value;
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(EntitlementHolder holder, int position) {
        holder.symbolView.setText(items.get(position).getSymbol());
        holder.actionView.setText(items.get(position).getAction());
        // Both formatters fall back to the raw string, so a row still shows the server text when
        // it is not in the expected form.
        holder.applyDateView.setText(formatDate(items.get(position).getApplyDate()));
        holder.entitlementView.setText(formatCurrency(items.get(position).getEntitlementValue()));
    }


    // Converts dd/MM/yy to dd-MMM-yyyy; unparseable input is returned unchanged.
    public String formatDate(String value) {

        // Does the same conversion as CorporateDiaryAdapter.formatDate, with the same lenient
        // parsing and the same two-digit-year rule.
        try {
            Date date = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH)
                    .parse(value);
            value = new SimpleDateFormat("dd-MMM-yyyy").format(date);
        } catch (Exception e) {
        }

        return value;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public EntitlementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_entitlements_list_corporate_diary, parent, false);
        return new EntitlementHolder(view);
    }


    public class EntitlementHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView actionView, applyDateView, entitlementView, symbolView;

        public EntitlementHolder(View itemView) {
            super(itemView);
            actionView = (TextView) itemView.findViewById(R.id.tv_action_row);
            entitlementView = (TextView) itemView.findViewById(R.id.tv_my_entitlements_row);
            applyDateView = (TextView) itemView.findViewById(R.id.tv_apply_date_row);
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
