/*
 * Adapts bundled play records to the same grid cell layout as the saved playlist. It loads each
 * thumbnail from the app's assets by name, and it always hides the favourite icon.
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
import com.valsatia.hockeyapp.db.XMLPlayRec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class XMLPlaylistCellAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<XMLPlayRec> menuPairs;

	public XMLPlaylistCellAdapter(Context c, ArrayList<XMLPlayRec> menuPairs_in) {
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
		// Ids are list positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = vi.inflate(R.layout.playlist_gridcell, null);

		TextView tv = (TextView) view.findViewById(R.id.playlistCellText);
		XMLPlayRec val = menuPairs.get(position);
		tv.setText(val.getName());
		ImageView iv = (ImageView) view.findViewById(R.id.playlistCellIcon);
		iv.setVisibility(View.GONE);

		
		ImageView thumb = (ImageView) view
				.findViewById(R.id.playlistCellThumbnail);
		try{
		// A missing or unreadable asset raises `IOException`, which is swallowed, so the cell
		// keeps the layout's default image.
		InputStream f = mContext.getAssets().open(val.getThumbnailName());
		if(f != null)
		{
			thumb.setImageBitmap(BitmapFactory.decodeStream(f));
			f.close();
		}
		} catch (IOException e) {
			
		}
		return view;
	}
}
