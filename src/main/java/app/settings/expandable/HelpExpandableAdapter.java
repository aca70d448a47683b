/*
 * Supplies an expandable list with group header rows from a list of titles and child rows looked
 * up in a map keyed by those same titles. Group positions follow the order of the groups list, and
 * each group's children follow the order of its mapped list. Header rows switch background by
 * expanded state and show bold titles, while child rows show plain text.
 */
package app.settings.expandable;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cdcaccess.R;

import java.util.HashMap;
import java.util.List;

public class HelpExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> childMap;

    public HelpExpandableAdapter(Context context, List<String> groups, HashMap<String, List<String>> childMap) {
        this.context = context;
        this.groups = groups;
        this.childMap = childMap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the child list by the group's title, so every title in groups must be a key in
        // childMap or the second get throws; two equal titles share one child list.
        return childMap.get(groups.get(groupPosition)).get(childPosition);    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String title = (String)this.getChild(groupPosition, childPosition);
        // Reuses a recycled row when the list passes one in, inflating a new row only when there
        // is none.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_detail_expandable_list, null);
        }

        TextView detailTView = (TextView) convertView.findViewById(R.id.tv_detail_expandable_list);

        detailTView.setText(title);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same title lookup as getChild, and this count decides how many child positions
        // the list will ask for.
        return childMap.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String title = (String) this.getGroup(groupPosition);
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_header_expandable_list, null);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_header_expandable_list);
        LinearLayout groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_header_expandable_list);
        // Both branches set the background on every call because a recycled header row may come
        // from a group in the other state.
        if(isExpanded){
            groupLayout.setBackgroundResource(R.drawable.bg_spinner_help_expanded);
        }
        else{
            groupLayout.setBackgroundResource(R.drawable.bg_spinner_help);
        }
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setText(title);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and are not tied to the data, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
