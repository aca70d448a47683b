/*
 * Adapts two parallel lists for an ExpandableListView: header i is a group title and childTexts i
 * is that group's single text, so childTexts needs at least as many entries as headers. Group rows
 * show the title and an arrow image chosen by the expanded state. Child rows show left-aligned
 * justified text in a light asset font, with a text size read from a dimension and capped.
 */
package app.help.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cdcaccess.R;

import ir.ellarix.JustifiedTextView;

import java.util.ArrayList;

public class HelpListAdapter extends BaseExpandableListAdapter{

	private Context context;
	private ArrayList<String> childTexts;
	private ArrayList<String> headers;
	LayoutInflater inflater;
	
	public HelpListAdapter(Context context, ArrayList<String> childTexts,ArrayList<String> headers) {
		this.context = context;
		this.childTexts = childTexts;
		this.headers=headers;
		inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	/**
	 * On API 21 and above this uses the theme-aware getDrawable overload. Older versions only have
	 * the one-argument form.
	 */
	public Drawable getDrawableCompat(int id){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			return context.getResources().getDrawable(id, context.getTheme());
		}
		else{
			return context.getResources().getDrawable(id);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// each group has exactly one child, stored at the group's index
		return childTexts.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Always 0 here, because each group has only child position 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) 
			convertView=inflater.inflate(R.layout.row_detail_expandable_list, null);

		JustifiedTextView view = (JustifiedTextView)convertView.findViewById(R.id.tv_detail_expandable_list);

		view.setAlignment(Paint.Align.LEFT);
		view.setText((String) getChild(groupPosition, childPosition));
		view.setLineSpacing(7);
		view.setPadding(25, 15, 25, 15);

		// A new Typeface is created from the asset file on every child bind.
		view.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
		// getDimension returns pixels; dividing by the scaled density gives the size in sp.
		float size=context.getResources().getDimension(R.dimen.s12)/context.getResources().getDisplayMetrics().scaledDensity;
		// Sizes above 15 sp are replaced by 18, and smaller ones pass unchanged. For example, 12
		// stays 12 and 16 becomes 18.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP,size>15?18:size);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one, which matches getChild ignoring childPosition.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The group count comes from headers alone, so a shorter childTexts throws when a group is
		// expanded.
		return headers.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if (convertView == null) {		
			convertView=inflater.inflate(R.layout.row_header_expandable_list, null);
		}

		TextView header = (TextView) convertView.findViewById(R.id.tv_header_expandable_list);
		header.setText(headers.get(groupPosition));

		ImageView accordionIcon=(ImageView)convertView.findViewById(R.id.iv_accordion_elv);
		// The icon is set on every bind because a recycled row may show the other arrow state.
		accordionIcon.setImageDrawable(getDrawableCompat(isExpanded?R.drawable.accordionopen:R.drawable.accordionclose));
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Returns false because the ids are positions, not keys tied to the data.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
