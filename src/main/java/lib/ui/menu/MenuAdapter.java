/*
 * RecyclerView adapter for the drawer menu. Each row pairs the title and the icon resource at the
 * same index. Every row holder listens for its own clicks and passes the view and the current
 * adapter position to the listener, if one is set.
 */
package lib.ui.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ItemClickListener;

import com.cdcaccess.R;

import java.util.ArrayList;

/**
 * Drawer menu rows: the icon and the title at the same index. Clicks go to an optional listener
 * along with the row position.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    ArrayList<String> titles;
    /**
     * Parallel to titles: it needs at least titles.size() entries, or binding a row past its end
     * throws.
     */
    int[] icons;
    ItemClickListener clickListener;

    public MenuAdapter(ArrayList<String> titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
        holder.iconView.setImageResource(icons[position]);
    }

    @Override
    public int getItemCount() {
        // The row count comes from titles alone.
        return titles.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu_item, parent, false);
        return new MenuViewHolder(v);
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView titleView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_menu_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_menu_title);
            // Each holder handles its own row's clicks, which lets it report its current position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (clickListener != null) {
                clickListener.onItemClick(view, getPosition());
            }
        }
    }
}
