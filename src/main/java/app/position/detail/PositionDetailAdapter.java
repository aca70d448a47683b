/*
 * Feeds a RecyclerView from one mixed list of Row objects, in which section headers and position
 * details interleave in display order. getItemViewType maps each row's class to a type number, and
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder casts the row back and
 * copies its strings into the holder's TextViews. Clicks on detail rows go to an optional
 * ItemClickListener together with the row's position. The list is kept by reference, so a caller
 * that changes it must notify the adapter itself.
 */
package app.position.detail;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.util.AppPreferences;
import app.account.model.PositionDetail;
import app.account.model.Row;
import app.account.model.SectionHeader;

import com.cdcaccess.R;

import java.util.List;

public class PositionDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Typeface typeface;
    /**
     * Shared with the caller, not copied; getItemCount and both bind paths index straight into it.
     */
    private List<Row> rows;
    private final FragmentActivity activity;
    private AppPreferences preferences;

    ItemClickListener listener;

    public PositionDetailAdapter(FragmentActivity activity, List<Row> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows map to 0 and detail rows to 1, and onCreateViewHolder and onBindViewHolder
        // both depend on those two numbers. Any other Row type falls back to the superclass value.
        if (rows.get(position) instanceof SectionHeader) {
            return 0;
        } else if(rows.get(position) instanceof PositionDetail) {
            return 1;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every type other than 0 is bound as a detail, so the cast below requires rows to hold
        // only these two classes.
        if (getItemViewType(position) == 0) {
            SectionViewHolder vh = (SectionViewHolder) holder;
            SectionHeader sectionHeader = (SectionHeader) rows.get(position);
            vh.headerView.setText(sectionHeader.getTitle());
        } else {
            ItemViewHolder vh = (ItemViewHolder) holder;
            PositionDetail positionDetail = (PositionDetail) rows.get(position);
            vh.remainingView.setText(positionDetail.getRemaining());
            vh.releasedView.setText(positionDetail.getReleased());
            vh.affirmedView.setText(positionDetail.getAffirmed());
            vh.earmarkedView.setText(positionDetail.getEarmarked());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        preferences = new AppPreferences(activity.getApplicationContext());

        String font = "fonts/Roboto-Light.ttf";
        typeface = Typeface.createFromAsset(activity.getAssets(),font);

        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType 0 gets the section layout and any other value gets the item layout, the same
        // split the binding uses. Inflating with attachToRoot false lets the RecyclerView attach
        // the view itself.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.row_section_position_detail, parent, false);
            vh = new PositionDetailAdapter.SectionViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.row_item_position_detail, parent, false);
            vh = new PositionDetailAdapter.ItemViewHolder(v);
        }

        return vh;
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView headerView;

        public SectionViewHolder(View sectionView) {
            super(sectionView);
            headerView = (TextView) sectionView.findViewById(R.id.tv_section_header_position_detail);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView earmarkedView;
        public TextView affirmedView;
        public TextView releasedView;
        public TextView remainingView;

        public ItemViewHolder(View view) {
            super(view);

            earmarkedView = (TextView) view.findViewById(R.id.tv_earmarked_item_position_detail);
            affirmedView = (TextView) view.findViewById(R.id.tv_affirmed_item_position_detail);
            releasedView = (TextView) view.findViewById(R.id.tv_released_item_position_detail);
            remainingView = (TextView) view.findViewById(R.id.tv_remaining_item_position_detail);

            // The whole row view is the click target, not a single text field.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // With no listener the click is dropped. Otherwise the holder's current position from
            // getPosition() is the index into rows.
            if (listener != null) {
                listener.onItemClick(view, getPosition());
            }
        }
    }
}
