/*
 * Edits one saved location. onCreate fills the form from intent extras, or starts a new record
 * stamped with the current time, and the menu actions then save, delete, share or pin it. Each
 * action reads its values from the on-screen fields, not from the String fields, and finishes with
 * a result intent whose extras (needsRefresh or point2) tell Locations what changed. Pinning
 * depends on the static RetData flag, which ReadData sets during onCreate, and it also writes the
 * point's coordinates and title to shared preferences.
 */
package com.dravonex.mylocation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Date;

@SuppressWarnings("deprecation")
public class Location_Editor extends Activity {
	
	public static final String APP_NAME = "myLocation";
	/**
	 * Keys in the "myLocation" shared preferences under which SavePoint2 stores a flag (1 or 0),
	 * the latitude, the longitude and the title.
	 */
	private static final String DRAW_POINT2 = "draw_point2";
	private static final String DRAW_POINT2_LAT = "draw_point2_lat";
	private static final String DRAW_POINT2_LON = "draw_point2_lon";
	private static final String DRAW_POINT2_NAME = "draw_point2_name";
	/**
	 * Static, so it holds the handler from the most recent onCreate and is shared by every
	 * instance of this activity.
	 */
	public static DBHandler_Locations db_locations;
	/**
	 * Fallback that ReadSavedData returns when the file cannot be opened or read.
	 */
	public static String DefaultData = "81dc9bdb52d04dc20036dbd8313eb055";
	public static boolean RetData = false; //check if user has valid license

	public String Title;
	public String Note;
	public String Address;
	public String DateTime;
	public String Lat;
	public String Lon;
	public String Alt;
	/**
	 * Row id of the record being edited; it is only set when the extras say the record is not new.
	 */
	public int id;
	public boolean dont_save_now;
	public boolean newRecord;
	/**
	 * Category value taken from the "category" extra and passed unchanged to SaveLocation by
	 * DoSave.
	 */
	public int DoPin = 0;

	/**
	 * Returns false and shows an error toast if either coordinate is not a number, but it writes
	 * all four preferences either way.
	 */
	boolean SavePoint2(){
		boolean DrawPoint2 = true;
		SharedPreferences sharedPref = null;
		SharedPreferences.Editor editor = null;
		double DrawPoint2_lat;
		double DrawPoint2_lon;
		
		sharedPref = getSharedPreferences(APP_NAME, MODE_PRIVATE);
		editor = sharedPref.edit();
		
		EditText note_edit_title = (EditText) findViewById(R.id.note_edit_title);
		EditText note_edit_lat = (EditText) findViewById(R.id.note_edit_lat);
		EditText note_edit_lon = (EditText) findViewById(R.id.note_edit_lon);
		
		// Both start at 0, so a failed parse leaves a zero. With lat "12.5" and lon "abc", the
		// stored values are lat 12.5, lon 0 and flag 0.
		DrawPoint2_lat = 0.0f;
		DrawPoint2_lon = 0.0f;

		try{
			DrawPoint2_lat = Double.parseDouble(note_edit_lat.getText().toString());
			DrawPoint2_lon = Double.parseDouble(note_edit_lon.getText().toString());
		}catch(NumberFormatException e){
			DrawPoint2 = false;
			Toast.makeText(getBaseContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
		
		editor.putInt(DRAW_POINT2, DrawPoint2?1:0);
		// Stored as float, so coordinates keep only about seven significant digits.
		editor.putFloat(DRAW_POINT2_LAT, (float) DrawPoint2_lat);
		editor.putFloat(DRAW_POINT2_LON, (float) DrawPoint2_lon);
		editor.putString(DRAW_POINT2_NAME, note_edit_title.getText().toString());
		editor.commit();
		
		return DrawPoint2;
	}

	/**
	 * Builds a myLocation from the current field text. It inserts with id 0 when newRecord is set
	 * and otherwise updates the row with this.id, storing pin as the last value.
	 */
	private void SaveLocation(int pin) {

		EditText note_edit_title = (EditText) findViewById(R.id.note_edit_title);
		EditText note_edit_text = (EditText) findViewById(R.id.note_edit_text);
		TextView note_date_time = (TextView) findViewById(R.id.note_date_time);
		EditText note_edit_adr = (EditText) findViewById(R.id.note_edit_adr);
		EditText note_edit_lat = (EditText) findViewById(R.id.note_edit_lat);
		EditText note_edit_lon = (EditText) findViewById(R.id.note_edit_lon);
		EditText note_edit_alt = (EditText) findViewById(R.id.note_edit_alt);
		
		// An empty title is replaced by the record's date/time text before saving, and the field
		// also shows that text afterwards.
		if (note_edit_title.length() == 0) {
			note_edit_title.setText(DateTime);
		}
		if (newRecord){
			db_locations.addLocation(new myLocation(0,
					note_edit_title.getText().toString(),
					note_edit_text.getText().toString(),
					note_date_time.getText().toString(),
					note_edit_adr.getText().toString(),
					note_edit_lat.getText().toString(),
					note_edit_lon.getText().toString(),
					note_edit_alt.getText().toString(),
					pin));
		}else{
			db_locations.updateLocation(new myLocation(id,
					note_edit_title.getText().toString(),
					note_edit_text.getText().toString(),
					note_date_time.getText().toString(),
					note_edit_adr.getText().toString(),
					note_edit_lat.getText().toString(),
					note_edit_lon.getText().toString(),
					note_edit_alt.getText().toString(),
					pin));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			ret = true;
			finish();
			break;
		case R.id.menu_pin:
			ret = true;
			DoPin();
			break;
		case R.id.menu_save:
			ret = true;
			DoSave();
			break;
		case R.id.menu_delete:
			ret = true;
			DoDelete();
			break;
		case R.id.menu_share:
			ret = true;
			DoShare();
			break;
		// Leaves without saving and without setting a result.
		case R.id.menu_back:
			ret = true;
			dont_save_now = true;
			finish();
			break;
			
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
	 * action bar shows an overflow menu on devices with a hardware menu key. Any reflection
	 * failure is printed and ignored.
	 */
	private void getOverflowMenu() {

	     try {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Returns 0 for text that is not a number and for null. For example, "abc" gives 0.0 and "3.5"
	 * gives 3.5.
	 */
	public static double parseDoubleSafely(String s){
		try {      
			double d = Double.parseDouble(s);
			return d;
		} catch (NumberFormatException nfe) {
			return 0.0f;
		}catch (NullPointerException enull){
			return 0.0f;
		}
	}
	
	
	void DoShare()
	{
		// The Integer argument only keeps params non-null; its value is never read. The progress
		// dialog is shown before the background call and dismissed after it, whether it succeeded
		// or not.
		AsyncTask<Integer, Integer, Boolean> check = new AsyncTask<Integer, Integer, Boolean>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(Location_Editor.this, "",
						getResources().getString(R.string.loading));
				}

			@Override
			protected Boolean doInBackground(Integer... params) {
				if (params == null){
					return false;
				}else{
					try{
						ShareMyData();
					}catch(Exception e){
						return false;
					}
					return true;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				progressDialog.dismiss();
			}

		};
		check.execute(2000);

	}
	
	/**
	 * Without a valid RetData it only opens Promo. Otherwise it stores the preference point, saves
	 * the record with pin 1, and returns point2=true to Locations.
	 */
	void DoPin()
	{
		if (RetData == false){
			Intent i = new Intent(this, Promo.class);
			startActivity(i);
		}else{
			SavePoint2();
			SaveLocation(1);
			dont_save_now = true;
			Intent resultIntent = new Intent(this, Locations.class);
			resultIntent.putExtra("point2", true);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	}
	
	void DoSave()
	{
		// Saves with the category loaded in onCreate, which is 0 when there were no extras.
		SaveLocation(DoPin);
		Intent resultIntent = new Intent(this, Locations.class);
		resultIntent.putExtra("needsRefresh", true);
		setResult(Activity.RESULT_OK, resultIntent);
		dont_save_now = true;
		finish();
	}
	
	void DoDelete()
	{
		dont_save_now = true;
		// An existing record is deleted only after the user confirms in a dialog. A new record has
		// no row, so it just closes with needsRefresh set to false.
		if (!newRecord){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string._continue);
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					db_locations.deleteLocation(id);
					Intent resultIntent = new Intent(Location_Editor.this, Locations.class);
					resultIntent.putExtra("needsRefresh", true);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			Intent resultIntent = new Intent(Location_Editor.this, Locations.class);
			resultIntent.putExtra("needsRefresh", false);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar needs API 11 or later, and getActionBar can still return null, for
		// example with a theme that has no action bar.
		if (Build.VERSION.SDK_INT >= 11)
		{
			ActionBar bar = getActionBar();
			if (bar != null){
				bar.setTitle(getResources().getString(R.string.app_name));
				bar.setSubtitle(getResources().getString(R.string.location));
				bar.setDisplayHomeAsUpEnabled(true);
				getOverflowMenu();
			}
		}
		// The layout must be set before any findViewById call below and in the action methods.
		setContentView(R.layout.location_editor);

		Context ctx = getApplication().getBaseContext();

		db_locations = DBHandler_Locations.getInstance(this);

		SQLiteDatabase DB = db_locations.getWritableDatabase();
		// Runs InitDB on the writable database every time the editor opens.
		DBHandler_Locations.InitDB(DB);

		dont_save_now = false;
		// Stays true when there are no extras or the "new_record" extra is absent.
		newRecord = true; //signal that it's a new record
		
		// Sets RetData before any menu action can call DoPin.
		ReadData();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			newRecord = extras.getBoolean("new_record", true);
			if (!newRecord){
				id = extras.getInt("id");
			}

			Title = extras.getString("title");
			Note = extras.getString("note");
			DateTime = extras.getString("datetime");
			Address = extras.getString("address");
			Lat = extras.getString("lat");
			Lon = extras.getString("lon");
			Alt = extras.getString("alt");
			DoPin = extras.getInt("category");
			
		}else{
			Title = "";
			Note = "";
			Address = "";
			DateTime = "";
			Lat = "";
			Lon = "";
			Alt = "";
			DoPin = 0;
		}

		// A new record always takes the current time, replacing any "datetime" extra.
		if (newRecord){
			DateTime = CommonFunc.DateToStr(ctx, new Date());
		}
		
		EditText note_edit_title = (EditText) findViewById(R.id.note_edit_title);
		EditText note_edit_text = (EditText) findViewById(R.id.note_edit_text);
		TextView note_date_time = (TextView) findViewById(R.id.note_date_time);
		EditText note_edit_adr = (EditText) findViewById(R.id.note_edit_adr);
		EditText note_edit_lat = (EditText) findViewById(R.id.note_edit_lat);
		EditText note_edit_lon = (EditText) findViewById(R.id.note_edit_lon);
		EditText note_edit_alt = (EditText) findViewById(R.id.note_edit_alt);
		
		note_edit_title.setText(Title);
		note_edit_text.setText(Note);
		note_edit_adr.setText(Address);
		note_edit_lat.setText(Lat);
		note_edit_lon.setText(Lon);
		note_edit_alt.setText(Alt);
		note_date_time.setText(DateTime);
	}

	/**
	 * Returns the first line of a file under external storage. An empty file gives null, and a
	 * missing file gives DefaultData.
	 */
	public String ReadSavedData(){
		String res;
		FileInputStream fi;
		DataInputStream in;
		BufferedReader br;

		File root = Environment.getExternalStorageDirectory();
		try{

			fi = new FileInputStream(root.getAbsolutePath()+"/system_O01/system.dat");
			in = new DataInputStream(fi);
			br = new BufferedReader(new InputStreamReader(in));

			try {
				res = br.readLine();
			} catch (IOException e) {
				res = DefaultData;
			}

		} catch (FileNotFoundException e) {
			res = DefaultData;
		}
		return res;
	}

	/**
	 * Returns the package's versionCode, or 0 when the package is not found, so a versionCode of 0
	 * counts as not installed.
	 */
	private int appInstalledOrNot(String uri) {
		
		PackageManager packageManager = getPackageManager();
		
		int app_installed = 0;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);

			PackageInfo pInfo = Location_Editor.this.getPackageManager().getPackageInfo(uri, 0);

			app_installed = pInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {}
		
		return app_installed;
	}

	/**
	 * The result is true only when the named package is installed and the first line of the saved
	 * file matches Location_Editor1.md5 of the device's ANDROID_ID, ignoring case. Any other path
	 * leaves it false.
	 */
	boolean ReadData()
	{
		boolean ret = false; 
		String saved_data;
		String real_data;
		String UUID_;

		if (appInstalledOrNot("com.dravonex.mylocation_plus")>0){
			UUID_ = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
			real_data = Location_Editor1.md5(UUID_);
			saved_data = ReadSavedData();
			if (real_data.equalsIgnoreCase(saved_data)){
				ret = true;
			}
		}

		// Also stored in the static field, which DoPin checks.
		RetData = ret;
		return ret;
	}


	/**
	 * Sends the title as the subject and the date, coordinates, altitude, address and notes as
	 * labelled lines of plain text through a chooser, then closes the editor.
	 */
	private void ShareMyData() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		EditText note_edit_title = (EditText) findViewById(R.id.note_edit_title);
		EditText note_edit_text = (EditText) findViewById(R.id.note_edit_text);
		TextView note_date_time = (TextView) findViewById(R.id.note_date_time);
		EditText note_edit_adr = (EditText) findViewById(R.id.note_edit_adr);
		EditText note_edit_lat = (EditText) findViewById(R.id.note_edit_lat);
		EditText note_edit_lon = (EditText) findViewById(R.id.note_edit_lon);
		EditText note_edit_alt = (EditText) findViewById(R.id.note_edit_alt);
		
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, note_edit_title.getText().toString());
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				getResources().getString(R.string.date_time) + ": " + note_date_time.getText().toString() + "\n" +
						getResources().getString(R.string.location_lat) + ": " + note_edit_lat.getText().toString() + "\n"	+
						getResources().getString(R.string.location_lon) + ": " + note_edit_lon.getText().toString() + "\n"	+
						getResources().getString(R.string.altitude) + ": " + note_edit_alt.getText().toString() + "\n"	+
						getResources().getString(R.string.address_found) + ": " + note_edit_adr.getText().toString() + "\n"	+
						getResources().getString(R.string.notes) + ": " + note_edit_text.getText().toString());
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.loading)));

		finish();
	}
	
}
