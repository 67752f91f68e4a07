/*
 * Adapts a possibly null list of category records to list rows. Each row shows the category name,
 * followed by its play count in parentheses when that count is non-zero. A submenu arrow appears
 * only for categories that have children.
 */
package com.valsatia.hockeyapp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatia.hockeyapp.R;
import com.valsatia.hockeyapp.db.XMLCategoryRec;

import java.util.ArrayList;

public class XMLCategoryListAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<XMLCategoryRec> menuPairs;

	public XMLCategoryListAdapter(Context c, ArrayList<XMLCategoryRec> menuPairs_in) {
		mContext = c;
		menuPairs = menuPairs_in;

	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so `getView` is not asked for any position and never
		// reaches the list.
		return menuPairs == null ? 0 : menuPairs.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range or null-list lookups return null instead of throwing; a negative position
		// still reaches `get`.
		return (menuPairs != null && position <= menuPairs.size() - 1) ? menuPairs
				.get(position) : null;
	}
	
	/**
	 * Returns the record's own string id, since `getItemId` only returns the position.
	 */
	public String getXMLItemId(int position) {
		return (menuPairs != null && position <= menuPairs.size() - 1) ? menuPairs
				.get(position).getId() : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated for every position; `convertView` is ignored.
		View view = vi.inflate(R.layout.categorylist_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.categoryItemIcon);
		TextView tv = (TextView) view.findViewById(R.id.categoryItemText);
		XMLCategoryRec val = menuPairs.get(position);
		if(val.getNumChildren() != 0)
			iv.setImageResource(R.drawable.submenu_arrow);
		else
			iv.setVisibility(View.GONE);
		long playCount = val.getNumPlays();
		// For example, a category named "Drills" with 3 plays is shown as "Drills (3)", and with 0
		// plays just as "Drills".
		if(playCount != 0) {
			tv.setText(val.getName()+" ("+playCount+")");
		} else {
			tv.setText(val.getName());
		}
		return view;
	}
}
