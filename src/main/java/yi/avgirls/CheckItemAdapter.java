/*
 * Feeds a grid of tag strings, each drawn with a checkbox. The checked state lives only in the
 * isSelected map, never in the views, so each getView call sets the recycled cell's box from the
 * map. getIsSelected hands out the map itself, so callers change a selection by writing into it.
 */
package yi.avgirls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of tags, each with a CheckBox. isSelected maps every position to its checked state, false
 * at the start.
 */
public class CheckItemAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private Context context;
	/**
	 * Keys are the positions 0 to size-1, filled in the constructor.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public CheckItemAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		this.context = context;
		// Every position needs an entry, because getView unboxes get(position) into setChecked,
		// and a missing key would throw a NullPointerException.
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated once, and its child views are kept in the holder through the
		// view's tag; a recycled cell gets them back from that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tag_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position));
		// This is set on every call, so a recycled cell does not keep the tick of the position it
		// showed before.
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}
}
