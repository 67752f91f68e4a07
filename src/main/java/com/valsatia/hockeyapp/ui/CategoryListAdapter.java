/*
 * Supplies list rows from a list of category records: count, item and id read straight from that
 * list, and getView builds a new row on every call. Four special menu ids get a fixed icon and
 * their plain name; any other category shows a submenu arrow when it has children, hides the icon
 * otherwise, and appends its play count when that is not zero.
 */
package com.valsatia.hockeyapp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatia.hockeyapp.HockeyMenu;
import com.valsatia.hockeyapp.R;
import com.valsatia.hockeyapp.db.DBCategoryRec;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter
{
	private Context mContext;
	ArrayList<DBCategoryRec> menuPairs;

	public CategoryListAdapter(Context c, ArrayList<DBCategoryRec> menuPairs_in)
	{
		mContext = c;
		menuPairs = menuPairs_in;
	}

	public int getCount()
	{
		return (menuPairs.size());
	}

	public Object getItem(int position)
	{
		// Only positions past the end are guarded, e.g. position 3 in a list of 3 gives null; a
		// negative position still goes to get.
		return ((position > menuPairs.size() - 1) ? null : menuPairs.get(position));
	}

	public long getItemId(int position)
	{
		return ((position > menuPairs.size() - 1) ? -1 : menuPairs.get(position).getId());
	}

	// inflate a new row view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is never reused, so each row is inflated fresh and carries nothing over from
		// an earlier row.
		View rowView = inflater.inflate(R.layout.categorylist_item, null);

		ImageView iv = (ImageView) rowView.findViewById(R.id.categoryItemIcon);
		TextView tv = (TextView) rowView.findViewById(R.id.categoryItemText);

		DBCategoryRec val = menuPairs.get(position);

		// if we are top menu, we want this to be a header row.
		if (val.getId() == HockeyMenu.MENU_ALL)
		{
			// No image is set here, so this row keeps whatever icon the layout itself defines.
			tv.setText(val.getName());
		}
		else if (val.getId() == HockeyMenu.MENU_FAVS)
		{
			// Favorites button
			iv.setImageResource(R.drawable.fav_menu);
			tv.setText(val.getName());
		}
		else if (val.getId() == HockeyMenu.MENU_UNCAT)
		{
			// Questions button
			iv.setImageResource(R.drawable.ic_questionmark);
			tv.setText(val.getName());
		}
		else if (val.getId() == HockeyMenu.MENU_NOWCOACH)
		{
			// Share button
			iv.setImageResource(R.drawable.ic_menu_share_holo_dark);
			tv.setText(val.getName());
		}
		else
		{
			// Add the submenu toggle if we have children to fill.
			if (val.getNumChildren() != 0)
				iv.setImageResource(R.drawable.submenu_arrow);
			else
				iv.setVisibility(View.GONE);

			// All category plays together
			long playCount = val.getNumPlays();

			// For example, a category named Drills with 12 plays shows as Drills (12), and with 0
			// plays as just Drills.
			if (playCount != 0)
				tv.setText(val.getName() + " (" + playCount + ")");
			else
				tv.setText(val.getName());
		}

		return (rowView);
	}
}
