/*
 * Shows a folder browser inside an alert dialog and reports the folder being viewed when OK is
 * pressed; Cancel reports nothing. The constructor wraps rows in an adapter, fills rows for the
 * start folder and shows the dialog. Each tapped row becomes current and rows are rebuilt. current
 * is the state shared by the listing, the row drawing and the OK handler.
 */
package com.dravonex.mylocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user walk the folders from startDir (the external storage root when null) and hands
 * the chosen one to the Result. It shows itself when built.
 */
public class DialogChooseDirectory implements AdapterView.OnItemClickListener {

	/**
	 * Receives the absolute path of the folder on view when OK is pressed.
	 */
	public interface Result {
		void onChooseDirectory(String dir);
	}

	private final Result result;
	/**
	 * The adapter holds this list, so it is refilled in place and never replaced.
	 */
	private final ArrayList<File> rows = new ArrayList<>();
	private final ArrayAdapter<File> adapter;
	private File current;

	public DialogChooseDirectory(Context ctx, Result res, String startDir, String title) {
		result = res;
		current = (startDir == null) ? Environment.getExternalStorageDirectory() : new File(startDir);

		adapter = new ArrayAdapter<File>(ctx, R.layout.dialog_item_row, R.id.text1, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// A row equal to the current folder's parent is the up entry that ListFolders puts
				// first, so it is drawn as "..".
				boolean up = rows.get(position).equals(current.getParentFile());
				row.setText(up ? ".." : rows.get(position).getName());
				row.setCompoundDrawablesWithIntrinsicBounds(up ? R.drawable.folder_up32 : R.drawable.folder32, 0, 0, 0);
				return row;
			}
		};
		ListView list = new ListView(ctx);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// This must come after the adapter is assigned, because ListFolders notifies it.
		ListFolders();

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setView(list);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Reports the folder being browsed, not a highlighted row, so the user enters a
				// folder before pressing OK.
				result.onChooseDirectory(current.getAbsolutePath());
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Puts the parent first, except at the filesystem root where it is absent, then the subfolders
	 * in File's sort order, skipping plain files. If listFiles returns null, for example on an
	 * unreadable folder, only the up row remains.
	 */
	private void ListFolders() {
		rows.clear();
		if (current.getParentFile() != null) {
			rows.add(current.getParentFile());
		}
		File[] files = current.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					rows.add(f);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on ".." goes up a level and any other tap enters that folder; both simply rebuild
		// the rows for the new folder.
		current = rows.get(position);
		ListFolders();
	}
}
