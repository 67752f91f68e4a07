/*
 * Adapts a list of play records to grid cells, one inflated cell per position. Each cell shows the
 * record's name, a favourite icon that appears only for favourites, and a thumbnail decoded from
 * the app's private files when that file exists.
 */
package com.valsatia.hockeyapp.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatia.hockeyapp.R;
import com.valsatia.hockeyapp.db.DBPlayRec;

import java.util.ArrayList;

public class PlaylistCellAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<DBPlayRec> menuPairs;

	public PlaylistCellAdapter(Context c, ArrayList<DBPlayRec> menuPairs_in) {
		mContext = c;
		menuPairs = menuPairs_in;
		
		
	}

	@Override
	public int getCount() {
		return menuPairs.size();
	}

	@Override
	public Object getItem(int position) {
		return menuPairs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the XML adapters, the id comes from the record itself rather than the list
		// position.
		return menuPairs.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new view is inflated on every call; `convertView` is not reused.
		View view = vi.inflate(R.layout.playlist_gridcell, null);

		TextView tv = (TextView) view.findViewById(R.id.playlistCellText);
		DBPlayRec val = menuPairs.get(position);
		tv.setText(val.getName());
		ImageView iv = (ImageView) view.findViewById(R.id.playlistCellIcon);
		if(!val.isFavorite())
		{
			iv.setVisibility(View.GONE);
		}
		ImageView thumb = (ImageView) view
				.findViewById(R.id.playlistCellThumbnail);
		// When no thumbnail file exists, the image view keeps whatever the layout gives it.
		if (mContext.getFileStreamPath(val.getThumbnailName()).exists()) {
			thumb.setImageBitmap(BitmapFactory
					.decodeFile(mContext.getFileStreamPath(val.getThumbnailName()).getAbsolutePath()));
		}
		return view;
	}
}
