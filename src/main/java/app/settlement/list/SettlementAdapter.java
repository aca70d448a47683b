/*
 * Turns a list of SettlementItem into rows for a StickyListHeadersListView. getView picks a layout
 * by each item's type: item rows show name and amount, cash rows show the cash amount, and any
 * other type shows the item name in the date-header layout. getHeaderId groups rows by timestamp,
 * and getHeaderView draws a long-form date for each group. The constructor keeps the given list
 * itself and reads it directly.
 */
package app.settlement.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cdcaccess.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SettlementAdapter extends BaseAdapter implements StickyListHeadersAdapter{
    private LayoutInflater inflater;
    /**
     * This empty list is replaced by the constructor's argument.
     */
    private ArrayList<SettlementItem> items=new ArrayList<SettlementItem>();
    public SettlementAdapter(Context context, ArrayList<SettlementItem> items)
    {
        inflater = LayoutInflater.from(context);
        this.items=items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettlementItem.TransactionType type = items.get(position).getType();
        // Both holders are created on each call, and only the one that matches the type is filled
        // and tagged.
        ItemViewHolder holder=new ItemViewHolder();
        CashViewHolder cashHolder = new CashViewHolder();

        // A new row is inflated on every call rather than reusing convertView, so a recycled row
        // built for another type is never filled through the wrong holder.
        if (type == SettlementItem.TransactionType.TRANSACTION_ITEM) {
            convertView = inflater.inflate(R.layout.row_item_settlement_list, parent, false);
            holder.fieldName = ((TextView) convertView
                    .findViewById(R.id.tv_field_name_settlement_list));
            holder.fieldValue = ((TextView) convertView
                    .findViewById(R.id.tv_field_value_settlement_list));
            convertView.setTag(holder);
        } else if (type == SettlementItem.TransactionType.TRANSACTION_CASH) {
            convertView = inflater.inflate(R.layout.row_cash_item_settlement, parent, false);
            cashHolder.cashText = (TextView) convertView.findViewById(R.id.tv_cash_settlement_list);
            convertView.setTag(cashHolder);
        } else {
            convertView = inflater.inflate(R.layout.row_date_header_section_history, parent, false);
            holder.fieldName = ((TextView) convertView
                    .findViewById(R.id.tv_date_header_section_history_list));
            convertView.setTag(holder);
        }

        if (type == SettlementItem.TransactionType.TRANSACTION_ITEM) {
            holder.fieldName.setText(items.get(position).getItemName());
            holder.fieldValue.setText(items.get(position).getAmount());
        } else {
            if (type == SettlementItem.TransactionType.TRANSACTION_CASH) {
                cashHolder.cashText.setText(items.get(position).getCashAmount());
            } else {
                holder.fieldName.setText(items.get(position).getItemName());
            }
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.row_date_header_section_history, parent, false);
            holder.headerText = (TextView) convertView
                    .findViewById(R.id.tv_date_header_section_history_list);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Calendar uses the device default time zone, the same one used to parse the sample dates,
        // so a date parsed from 12-December-2015 shows as that same day.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(items.get(position).getTimestamp());

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        // In an English default locale this pattern gives text such as Saturday, December 12,
        // 2015.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        String strDate = sdf.format(c.getTime());
        holder.headerText.setText(strDate);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal timestamps share one header. The Long is unboxed here and in
        // getHeaderView, so every item needs a timestamp set.
        return items.get(position).getTimestamp();
    }

    class HeaderViewHolder {
        TextView headerText;
    }
     class ItemViewHolder
     {
         TextView fieldName;
         TextView fieldValue;
     }
    class CashViewHolder {
        TextView cashText;
    }
}
