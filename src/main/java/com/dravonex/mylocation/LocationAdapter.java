/*
 * Turns each myLocation in the given list into a row from the given layout, showing its title,
 * date-time and address. Each row caches its three TextViews in a NoteHolder stored as the view's
 * tag, so recycled rows skip the findViewById lookups.
 */
package com.dravonex.mylocation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<myLocation> {

	/**
	 * This must be an Activity, because getView casts it to get a LayoutInflater, and any other
	 * Context throws ClassCastException.
	 */
	private final Context context;
	private final int layoutResourceId;
	private final ArrayList<myLocation> data;

	public LocationAdapter(Context context, int layoutResourceId, ArrayList<myLocation> locationList) {
		super(context, layoutResourceId, locationList);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = locationList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		NoteHolder holder = null;

		// A row is inflated only when the list offers no recycled view. Otherwise the holder saved
		// in its tag is reused.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new NoteHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.text1);
			holder.txtDateTime = (TextView) row.findViewById(R.id.txtDateTime);
			holder.txtAddress = (TextView) row.findViewById(R.id.txtAddress);

			row.setTag(holder);
		} else {
			holder = (NoteHolder) row.getTag();
		}

		// All three texts are set on every call, so a recycled row shows nothing left over from
		// its previous position.
		holder.txtTitle.setText(data.get(position).title);
		holder.txtDateTime.setText(data.get(position).datetime);
		holder.txtAddress.setText(data.get(position).address);
		holder.id = data.get(position).id;

		return row;
	}

	/**
	 * Holds a row's looked-up views plus the id of the location currently shown in it.
	 */
	static class NoteHolder {
		int id;
		TextView txtTitle;
		TextView txtDateTime;
		TextView txtAddress;
		String txtNote;
	}
}
