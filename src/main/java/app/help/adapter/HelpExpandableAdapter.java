/*
 * Adapts a list of group titles and a map from each title to its texts for an ExpandableListView,
 * so a group can have any number of children. A child is found by taking the title at the group
 * position and then reading the list stored under that title. Group rows show the title and an
 * open or closed arrow image. Child rows show left-aligned justified text in a light font loaded
 * from assets.
 */
package app.help.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cdcaccess.R;

import ir.ellarix.JustifiedTextView;

import java.util.HashMap;
import java.util.List;

public class HelpExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    List<String> headers;
    HashMap<String,List<String>> childMap;

    public HelpExpandableAdapter(Context context,List<String> headers,HashMap<String,List<String>> childMap){
        this.context=context;
        // The inflater is fetched once here and reused for every row.
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headers=headers;
        this.childMap=childMap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Throws a NullPointerException if a title has no entry in childMap. If a title appears
        // twice in headers, both groups share one child list.
        return childMap.get(headers.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group, so it is not stable across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {


        // A recycled row is reused as it is, so every field below is set again on each bind.
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.row_detail_expandable_list, parent, false);
        }

        JustifiedTextView txtListChild = (JustifiedTextView) convertView.findViewById(R.id.tv_detail_expandable_list);

        txtListChild.setAlignment(Paint.Align.LEFT);
        txtListChild.setText((String) getChild(groupPosition,childPosition));
        txtListChild.setLineSpacing(7);
        // getDimension returns pixels, passed as such, with no clamp. HelpListAdapter clamps the
        // same size.
        txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.s8));
        // The padding values are raw pixels, not dp.
        txtListChild.setPadding(25,15,25,15);

        // A new Typeface is created from the asset file each time a child row is bound.
        txtListChild.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same title-then-map lookup as getChild, so the count and the items always
        // agree.
        return childMap.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_header_expandable_list, parent, false);

        TextView header = (TextView) convertView.findViewById(R.id.tv_header_expandable_list);
        header.setText(headers.get(groupPosition));

        ImageView accordionIcon = (ImageView) convertView.findViewById(R.id.iv_accordion_elv);
        // The arrow is set on every bind because a recycled row may still show the other state.
        accordionIcon.setImageResource(isExpanded?R.drawable.accordionopen:R.drawable.accordionclose);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Returns false because the ids are plain positions that change whenever the headers
        // change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Child rows cannot be selected, so taps on the help text do nothing.
        return false;
    }
}
