/*
 * Shows the device's live position, speed, altitude, clock and reverse-geocoded address over a
 * Google Maps MapView, and keeps trip counters in preference-backed public fields. onCreate sets
 * the layout and calls InitApp, which reads the saved settings, works out the unlock state into
 * RetData, styles the views and starts location updates through OpenGPS; onCreate then wires every
 * button. MyLocationListener handles each update: it adds to the time and distance counters,
 * refreshes the text views, moves the map markers and looks up the address, while
 * onGpsStatusChanged counts usable satellites and sets GPSHasSignal, which makes network updates
 * be ignored. OpenGPS does nothing while GPSActive is true, so CloseGPS has to run before updates
 * can be requested again with a new interval. Several features run only when RetData is true;
 * otherwise they open the Promo screen when CanBePlus is true.
 */
package com.dravonex.mylocation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SetJavaScriptEnabled")
public class GPSLocation1 extends MapActivity implements GpsStatus.Listener {
	
	/**
	 * Guards the one-time block in InitApp that saves the starting brightness, takes the wake
	 * lock, applies the brightness and may show the GPS-off prompt; it is an instance field, so
	 * each new activity instance runs that block once.
	 */
	public boolean InitDone = false;
	/**
	 * Passed straight to setRequestedOrientation, where 0 is landscape and 1 is portrait;
	 * ChangeOrientation flips it between these two values and it is saved under ORIENT_STATE with
	 * a default of 1.
	 */
	public int LastOrientation = 1;
	/**
	 * Set from SaveTestData in InitApp when RetData is false; only when it is true do the locked
	 * features open the Promo screen instead of doing nothing or showing a toast.
	 */
	public boolean CanBePlus = false;

	/**
	 * Altitude in metres from the last GPS update, or 0 when that update had none; sharing,
	 * copying and saving a location read it.
	 */
	public double alt = 0;
	/**
	 * Timestamp in milliseconds of the last accepted location, taken from Location.getTime().
	 */
	public long tim = 0;

	/**
	 * Obtained from mapView in InitApp and used for the zoom level, zoomToSpan and animateTo in
	 * the location callback.
	 */
	private MapController mapController;
	private MapView mapView;
	/**
	 * Created lazily in OpenGPS and set to null in onDestroy after CloseGPS has removed both
	 * registrations.
	 */
	private LocationManager locManager = null;
	private LocationListener locListener = null;

	/**
	 * MapState, SatState and AddressState are saved as 0/1 ints; ShowHelp is true while the
	 * buttons and help labels are shown and blocks value updates to the text views; GPSHasSignal
	 * comes from the satellite count; InternetState is refreshed by CheckInternetStatus.
	 */
	public boolean MapState, SatState, AddressState, ShowHelp,
			InternetState, DrawPoint2, GPSHasSignal, ExitNow;
	/**
	 * RefreshTime is a 0-based index, so the update interval in seconds is RefreshTime + 1;
	 * stateBr runs 0 to 3, SpeedUnit indexes the five unit names, DayNight is 0 for day and 1 for
	 * night, and ViewMode is 0 for speeds or 1 for times. The Old* fields hold the value from
	 * before a choice dialog so that Cancel can put it back.
	 */
	public int ClockState, RefreshTime, SpeedLimit, DayNight, stateBr,
			SpeedUnit, OldClockState, OldSpeedUnit, OldRefreshTime,
			OldDayNight, LastAddressState, AlertSpeed,
			ViewMode, FullScreen, BatteryMonitor, HelpCounter, adrH;
	/**
	 * Speeds are in metres per second as reported by Location.getSpeed and are converted only for
	 * display; nowBr and oldBr are window brightness values written to
	 * WindowManager.LayoutParams.screenBrightness.
	 */
	public float LastSpeed, SpeedAvg, SpeedTop, nowBr, oldBr;

	/**
	 * totalmeters is the distance in metres and the three time counters are in seconds; each
	 * location update adds RefreshTime + 1 seconds to them. totalmeters2 is only read and saved in
	 * this class.
	 */
	public long totalmeters, totalmeters2, RunningTime, StopTime, totaltime;

	/**
	 * Zoom level that UpdateSettings gives to the map controller.
	 */
	public int zoom_int = 16;

	/**
	 * adr holds the last address text from ConvertPointToLocation and starts empty;
	 * DrawPoint2_name is the label drawn next to the second map point.
	 */
	public String adr = "", DrawPoint2_name;

	/**
	 * GPSActive is true while GPS updates are requested or after a GPS update arrives;
	 * NetworkActive becomes true only when a network update arrives. CloseGPS clears both and
	 * OpenGPS clears NetworkActive.
	 */
	public boolean GPSActive = false, NetworkActive = false;

	/**
	 * Number of consecutive updates without speed; when it goes past 3, LastSpeed is set to 0 and
	 * the speed field shows dashes.
	 */
	public int NoSpeed;

	/**
	 * Bound to layout views in InitApp; every method that touches them needs InitApp to have run
	 * first.
	 */
	TextView mySpeed, mySpeedAvg, mySpeedTop, myClock,
			myAltitude, myAddress, noInternet, BatteryPer;

	/**
	 * Latitude and longitude of the last accepted location, 0 until the first one arrives; being
	 * static, they are reachable as GPSLocation1.lat and GPSLocation1.lon.
	 */
	public static double lat = 0, lon = 0;

	/**
	 * Acquired without a timeout in InitApp's one-time block; DoExit or onDestroy releases it and
	 * sets it back to null so it is not released twice.
	 */
	PowerManager.WakeLock WAKELOCK = null;
	PowerManager pm = null;
	/**
	 * Coordinates of the second point, read from preferences by ReadPoint2; they are stored as
	 * floats, so they keep about seven significant digits.
	 */
	public double DrawPoint2_lat = 0.0;
	public double DrawPoint2_lon = 0.0;

	/**
	 * Singleton database handler set in InitApp, which also runs DBHandler_Locations.InitDB on a
	 * writable database.
	 */
	public static DBHandler_Locations db_locations;

	/**
	 * ReadSavedData returns this when the stored file is missing or unreadable, and InitApp passes
	 * it to SaveTestData as the data to hash.
	 */
	public static String DefaultData = "81dc9bdb52d04dc20036dbd8313eb055";
	/**
	 * Result of ReadData; it gates the locked features and the " +" title suffix. Being static, it
	 * keeps its value for later instances in the same process.
	 */
	public static boolean RetData = false;
	/**
	 * Copy of the ReadData result that is passed to AppRater and read by the rating button to pick
	 * which store page to open.
	 */
	public static boolean oldReadData;

	public static final String TAG = "mylocation";
	public static final String APP_NAME = "myLocation";

	/**
	 * Keys in the "myLocation" preference file that SaveSettings, ReadSettings, ReadPoint2 and
	 * ClearPoint2 share; booleans are stored as 0/1 ints.
	 */
	private static final String MAP_STATE = "map_state";
	private static final String ADR_STATE = "address_state";
	private static final String SAT_STATE = "sat_state";
	private static final String CLOCK_STATE = "clock_state";
	private static final String ORIENT_STATE = "orientation_state";
	private static final String ALT_STATE = "altitude_state";
	private static final String REFRESH_TIME = "refresh_time";
	private static final String BRIGHTNESS = "brightness_state";
	private static final String SPEED_LIMIT = "speed_limit";
	private static final String SPEED_AVG = "speed_avg";
	private static final String SPEED_TOP = "speed_top";
	private static final String DAY_NIGHT = "day_night";
	private static final String COUNTER1 = "counter1";
	private static final String COUNTER2 = "counter2";
	private static final String SPEED_UNIT = "speed_unit";
	private static final String RUNNING_TIME = "running_time";
	private static final String STOP_TIME = "stop_time";
	private static final String TOTAL_TIME = "total_time";
	private static final String DRAW_POINT2 = "draw_point2";
	private static final String DRAW_POINT2_LAT = "draw_point2_lat";
	private static final String DRAW_POINT2_LON = "draw_point2_lon";
	private static final String DRAW_POINT2_NAME = "draw_point2_name";
	private static final String VIEW_MODE = "view_mode";
	private static final String FULL_SCREEN = "full_screen";
	private static final String BATTERY_MONITOR = "battery_monitor";

	/**
	 * Built once when the class loads, from the external storage root followed by "/screenshots/";
	 * DoScreenShot creates the directory if it is missing.
	 */
	final static String SCREENSHOTS_LOCATIONS = (Environment
			.getExternalStorageDirectory().toString()) + "/screenshots/";

	/**
	 * Default shared preferences assigned in InitApp; the "date_format", "mail_to" and "sms_to"
	 * values are read from here, so DoScreenShot, sharing and saving need InitApp to have run.
	 */
	public static SharedPreferences settings;

	/**
	 * Number of counted launches after which app_launched opens the Promo screen and resets the
	 * count.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 10;

	/**
	 * Counts calls in the "app_promo" preferences and opens Promo either at once when doit_now is
	 * true or when the count reaches LAUNCHES_UNTIL_PROMPT; both paths reset the count to 0.
	 * Example: a stored count of 9 becomes 10, which meets the limit, so Promo opens and 0 is
	 * committed.
	 */
	public void app_launched(Context mContext, boolean doit_now) {
		SharedPreferences prefs = mContext.getSharedPreferences("app_promo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		Intent i;
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count_promo", 0) + 1;
		// A later putLong on the same editor replaces this value before commit, which is how the
		// reset to 0 wins on both Promo paths.
		editor.putLong("launch_count_promo", launch_count);
		if (doit_now) {
			editor.putLong("launch_count_promo", 0);
			i = new Intent(this, Promo.class);
			startActivity(i);
		} else {
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				editor.putLong("launch_count_promo", 0);

				i = new Intent(this, Promo.class);
				startActivity(i);
			}
		}
		editor.commit();
	}

	/**
	 * Returns true only when there is an active network that is connected or connecting; with no
	 * active network, getActiveNetworkInfo gives null and the method returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Captures the content view into a bitmap, saves it as a JPEG under SCREENSHOTS_LOCATIONS, and
	 * on success opens it in an image viewer; a toast reports success or failure.
	 */
	void DoScreenShot() {
		// Locked path: opens Promo when CanBePlus is true, otherwise shows the "not supported"
		// toast, and takes no picture either way.
		if (!RetData) {
			if (CanBePlus) {
				app_launched(this, true);
			} else {
				Toast toast = Toast.makeText(getBaseContext(),
						getResources().getString(R.string.action_not_supported),
						Toast.LENGTH_SHORT);
				toast.show();
			}
			return;
		}

		String filename = "";
		boolean screenshot_completed = false;

		// The buttons and help labels are hidden before drawing so they do not appear in the
		// picture; ShowIcons afterwards shows them again, and it also sets ShowHelp and resets
		// HelpCounter, so the help labels come back too.
		HideIcons();

		View view = getWindow().getDecorView().findViewById(
				android.R.id.content);
		// The bitmap matches the content view's size and uses ARGB_4444, which takes 2 bytes per
		// pixel; a 720 by 1280 view needs 1,843,200 bytes.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);

		// The theme's window background is drawn first and the view on top of it, so any area the
		// view leaves transparent shows that background in the JPEG.
		Resources.Theme theme = this.getTheme();
		TypedArray ta = theme
				.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int res = ta.getResourceId(0, 0);
		Drawable background = this.getResources().getDrawable(res);
		background.draw(canvas);
		view.draw(canvas);

		// Icons come back as soon as the bitmap is drawn, before the slower file work starts.
		ShowIcons();
		FileOutputStream fos = null;
		try {
			File sddir = new File(SCREENSHOTS_LOCATIONS);
			if (!sddir.exists()) {
				sddir.mkdirs();
			}
			Date date = new Date();
			SimpleDateFormat sdf;
			// The file name is the user's date_format preference followed by "_HHmmss" and ".jpg";
			// with the default this gives a name such as dd-MM-yyyy_HHmmss.jpg filled in with the
			// current time.
			sdf = new SimpleDateFormat(settings.getString("date_format",
					"dd-MM-yyyy") + "_HHmmss");
			filename = SCREENSHOTS_LOCATIONS + sdf.format(date) + ".jpg";
			fos = new FileOutputStream(filename);
			if (fos != null) {
				// Quality 90; if compress returns false, screenshot_completed stays false and the
				// failure toast below is shown.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
					screenshot_completed = true;

					Toast toast = Toast
							.makeText(
									getBaseContext(),
									getResources().getString(
											R.string.picture_saved)
											+ ": " + filename,
									Toast.LENGTH_SHORT);
					toast.show();
				}
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!screenshot_completed) {
			Toast toast = Toast.makeText(getBaseContext(),
					getResources().getString(R.string.cannot_save_picture),
					Toast.LENGTH_SHORT);
			toast.show();
		} else {

			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filename)), "image/*");
			startActivity(intent);
		}
	}

	/**
	 * Writes the hash of givenData made by Location_Editor1.md5 to system_O01/test.dat on external
	 * storage. It returns true only when the storage root is writable and the write finishes; an
	 * IOException leaves the result false.
	 */
	public boolean SaveTestData(String givenData) {
		String sum;
		boolean myRet = false;
		try {
			File root = Environment.getExternalStorageDirectory();
			// When the storage root is not writable, nothing is written and false is returned,
			// which InitApp stores in CanBePlus.
			if (root.canWrite()) {
				File fileDir = new File(root.getAbsolutePath() + "/system_O01/");
				fileDir.mkdirs();
				File file = new File(fileDir, "test.dat");
				FileWriter filewriter = new FileWriter(file);
				BufferedWriter out = new BufferedWriter(filewriter);
				sum = Location_Editor1.md5(givenData);
				out.write(sum);
				out.close();
				myRet = true;
			} else {
				myRet = false;
			}
		} catch (IOException e) {
		}
		return myRet;
	}

	/**
	 * Refreshes InternetState; offline it shows the notice and hides the map, and online it
	 * applies MapState through UpdateMapVisibility, which also commits all settings. The location
	 * callback calls this on every update, so settings are saved on each update while online.
	 */
	public void CheckInternetStatus() {
		InternetState = isOnline();
		if (InternetState) {
			noInternet.setVisibility(View.INVISIBLE);
			UpdateMapVisibility(MapState);
		} else {
			noInternet.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Puts back the brightness saved in InitApp (oldBr); onResume applies nowBr again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = oldBr;
		getWindow().setAttributes(lp);
	}

	/**
	 * Releases what onCreate and InitApp took: the battery receiver, the location registrations,
	 * the wake lock and the brightness override.
	 */
	@SuppressLint("Wakelock")
	@Override
	protected void onDestroy() {
		// The same condition as the registration in onCreate; unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		if ((BatteryMonitor == 1) && (RetData)) {
			unregisterReceiver(batteryInfoReceiver);
		}
		// CloseGPS still needs locManager and locListener to remove the registrations, so it has
		// to run before they are set to null.
		CloseGPS();
		locManager = null;
		locListener = null;

		if (WAKELOCK != null) {
			WAKELOCK.release();
			WAKELOCK = null;
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = oldBr;
		getWindow().setAttributes(lp);

		super.onDestroy();
	}

	/**
	 * Gives the system back its brightness while the activity is not in front; onResume puts nowBr
	 * back.
	 */
	@Override
	protected void onPause() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = oldBr;
		getWindow().setAttributes(lp);
		super.onPause();
	}

	/**
	 * Each return to the foreground rereads the second point, applies nowBr and calls OpenGPS,
	 * which only requests updates when GPSActive is false, for example after CloseGPS in a menu
	 * handler or GoToSettings.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ReadPoint2();
		OpenGPS();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = nowBr;
		getWindow().setAttributes(lp);
	}

	/**
	 * Lets the user pick a 1 to 10 second update interval. GPS is closed while the dialog is open,
	 * and Cancel or OK each reopen it: Cancel with the old RefreshTime, OK after saving the new
	 * one.
	 */
	void SelectRefreshTime() {
		OldRefreshTime = RefreshTime;
		CloseGPS();
		// The item index, not the label, is stored, so choosing "1" stores RefreshTime 0 and
		// choosing "10" stores 9.
		final List<String> list = Arrays.asList("1", "2", "3", "4", "5", "6",
				"7", "8", "9", "10");
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.refresh_time);

		// Each tap changes RefreshTime at once, which is why OldRefreshTime is kept for Cancel.
		builder.setSingleChoiceItems(items, RefreshTime,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						RefreshTime = item;
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						RefreshTime = OldRefreshTime;
						OpenGPS();
					}
				})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SaveSettings();
								OpenGPS();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts network and GPS updates at the chosen interval and registers this activity for GPS
	 * status events. Nothing happens while GPSActive is already true.
	 */
	private void OpenGPS() {
		if (!GPSActive) {
			int refreshtmp;

			// Keeps the screen on while updates run; CloseGPS clears this flag.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if (locManager == null) {
				locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locListener = new MyLocationListener();
			}

			// Removes any earlier registration first so the listener and status listener are never
			// registered twice.
			locManager.removeUpdates(locListener);
			locManager.removeGpsStatusListener(this);

			NetworkActive = false;

			// Converts the index into milliseconds, equal to (RefreshTime + 1) * 1000; for example
			// index 4 gives 5000 ms, and any value outside 0 to 9 falls back to 1000 ms.
			switch (RefreshTime) {
			case 0:
				refreshtmp = 1000;
				break;
			case 1:
				refreshtmp = 2000;
				break;
			case 2:
				refreshtmp = 3000;
				break;
			case 3:
				refreshtmp = 4000;
				break;
			case 4:
				refreshtmp = 5000;
				break;
			case 5:
				refreshtmp = 6000;
				break;
			case 6:
				refreshtmp = 7000;
				break;
			case 7:
				refreshtmp = 8000;
				break;
			case 8:
				refreshtmp = 9000;
				break;
			case 9:
				refreshtmp = 10000;
				break;
			default:
				refreshtmp = 1000;
				break;
			}

			// Network updates are requested whenever that provider is enabled, but NetworkActive
			// stays false until a network update actually arrives.
			if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, refreshtmp, 0,
						locListener);
			}

			// GPSActive reflects only whether the GPS provider is enabled; InitApp reads it right
			// after this call to decide whether to show the GPS-off prompt.
			if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				GPSActive = true;
				locManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, refreshtmp, 0,
						locListener);
				locManager.addGpsStatusListener(this);
			} else {
				GPSActive = false;
			}
		}
	}

	/**
	 * Stops all location and GPS status updates, clears both activity flags and the keep-screen-on
	 * flag, and shows the no-signal icon; it is safe to call before locManager exists.
	 */
	private void CloseGPS() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GPSActive = false;
		NetworkActive = false;

		if (locManager != null) {
			locManager.removeUpdates(locListener);
			locManager.removeGpsStatusListener(this);
		}
		ImageView GPSSignal = (ImageView) findViewById(R.id.GPSSignal);
		GPSSignal.setBackgroundResource(R.drawable.sat0);
	}

	/**
	 * Request 1 (settings screen or location editor) reapplies the map settings and reopens GPS;
	 * request 2 (location list) only reopens GPS. The result code and data are not read.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			UpdateSettings(true);
			break;
		case 2:
			OpenGPS();
			break;
		}
	}

	/**
	 * Turns off traffic, turns on the built-in zoom controls and applies zoom_int; OpenGPS runs
	 * only when asked, which InitApp avoids because it has already opened GPS.
	 */
	private void UpdateSettings(boolean OpenGPSNow) {
		mapView.setTraffic(false);
		mapView.setBuiltInZoomControls(true);
		mapController.setZoom(zoom_int);

		if (OpenGPSNow) {
			OpenGPS();
		}
	}

	/**
	 * Divides pixels by scaledDensity so setTextSize with SP gives back the same pixel size; for
	 * example 48 px at a scaledDensity of 2.0 becomes 24 sp.
	 */
	public float pixelsToSp(float px) {
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	/**
	 * Starting text sizes in pixels, captured in InitApp before any resizing; HideHelp restores
	 * them and ShowHelpText uses half of them.
	 */
	float smySpeed, smySpeedTop, smySpeedAvg, smyClock, smyAltitude,
			smyLocationLatLon, smyCounter, sTTime, sRTime, sSTime;

	/**
	 * Puts back the full text sizes and value texts after the help labels: the speed shows dashes
	 * until the next update, and the coordinates and altitude come from the current fields.
	 */
	void HideHelp() {
		TextView myLocationLatLon = (TextView) findViewById(R.id.myLocationLatLon);
		mySpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(smySpeed));
		mySpeedTop.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smySpeedTop));
		mySpeedAvg.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smySpeedAvg));
		myAltitude.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smyAltitude));
		myClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(smyClock));
		myLocationLatLon.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smyLocationLatLon));
		mySpeed.setText("---");
		ShowSpeed_1_2();
		myLocationLatLon.setText(LocationToStr(lat) + " - "
				+ LocationToStr(lon));
		myAltitude.setText(String.format("%.0f", alt));
	}

	/**
	 * Halves most font sizes and replaces the values with their labels; the coordinate field keeps
	 * its full size. In ViewMode 1 the average and top fields are labelled run time and idle time,
	 * matching ShowSpeed_1_2, which puts RunningTime and StopTime in those fields.
	 */
	void ShowHelpText() {
		TextView myLocationLatLon = (TextView) findViewById(R.id.myLocationLatLon);
		mySpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smySpeed / 2f));
		mySpeedTop.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smySpeedTop / 2f));
		mySpeedAvg.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smySpeedAvg / 2f));
		myAltitude.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smyAltitude / 2f));
		myClock.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smyClock / 2f));
		myLocationLatLon.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				pixelsToSp(smyLocationLatLon));

		if (this.ViewMode == 0) {
			mySpeed.setText(getResources().getString(R.string.speedometer));
			mySpeedTop.setText(getResources().getString(R.string.speed_top));
			mySpeedAvg.setText(getResources().getString(R.string.speed_avg));
		} else {
			mySpeed.setText(getResources()
					.getString(R.string.clock_state_runningtime));
			mySpeedAvg.setText(getResources().getString(R.string.run_time));
			mySpeedTop.setText(getResources().getString(R.string.idle_time));
		}

		myLocationLatLon
				.setText(getResources().getString(R.string.coordinates));
		myAltitude.setText(getResources().getString(R.string.altitude));
		myClock.setText(getResources().getString(R.string.clock_state_gpstime));
	}

	/**
	 * Sets ShowHelp to false first, because the location callback and HideHelp's follow-up updates
	 * only write values when help is off.
	 */
	private void HideIcons() {
		ShowHelp = false;

		Button location_save = (Button) findViewById(R.id.location_save);
		Button location_list = (Button) findViewById(R.id.location_list);
		Button btn_exit = (Button) findViewById(R.id.btn_exit);
		Button rotate_screen = (Button) findViewById(R.id.rotate_screen);
		Button location_share = (Button) findViewById(R.id.location_share);
		Button view_mode = (Button) findViewById(R.id.view_mode);
		Button map_on = (Button) findViewById(R.id.map_on);
		Button full_screen = (Button) findViewById(R.id.full_screen);
		Button btn_daynight = (Button) findViewById(R.id.btn_daynight);
		Button sat_on = (Button) findViewById(R.id.sat_on);
		Button address_on = (Button) findViewById(R.id.address_on);
		Button btn_light = (Button) findViewById(R.id.btn_light);
		Button btn_screenshot = (Button) findViewById(R.id.btn_screenshot);

		location_save.setVisibility(View.INVISIBLE);
		location_list.setVisibility(View.INVISIBLE);
		btn_exit.setVisibility(View.INVISIBLE);
		rotate_screen.setVisibility(View.INVISIBLE);
		location_share.setVisibility(View.INVISIBLE);
		view_mode.setVisibility(View.INVISIBLE);
		map_on.setVisibility(View.INVISIBLE);
		full_screen.setVisibility(View.INVISIBLE);
		btn_daynight.setVisibility(View.INVISIBLE);
		sat_on.setVisibility(View.INVISIBLE);
		address_on.setVisibility(View.INVISIBLE);
		btn_light.setVisibility(View.INVISIBLE);
		btn_screenshot.setVisibility(View.INVISIBLE);

		HideHelp();
	}

	/**
	 * Shows all toolbar buttons again and restarts HelpCounter; the location callback adds
	 * RefreshTime + 1 to HelpCounter on each update and calls HideIcons once it passes 3.
	 */
	private void ShowIcons() {
		ShowHelp = true;
		HelpCounter = 0;

		Button location_save = (Button) findViewById(R.id.location_save);
		Button location_list = (Button) findViewById(R.id.location_list);
		Button btn_exit = (Button) findViewById(R.id.btn_exit);
		Button rotate_screen = (Button) findViewById(R.id.rotate_screen);
		Button location_share = (Button) findViewById(R.id.location_share);
		Button view_mode = (Button) findViewById(R.id.view_mode);
		Button map_on = (Button) findViewById(R.id.map_on);
		Button full_screen = (Button) findViewById(R.id.full_screen);
		Button btn_daynight = (Button) findViewById(R.id.btn_daynight);
		Button sat_on = (Button) findViewById(R.id.sat_on);
		Button address_on = (Button) findViewById(R.id.address_on);
		Button btn_light = (Button) findViewById(R.id.btn_light);
		Button btn_screenshot = (Button) findViewById(R.id.btn_screenshot);

		location_save.setVisibility(View.VISIBLE);
		location_list.setVisibility(View.VISIBLE);
		btn_exit.setVisibility(View.VISIBLE);
		rotate_screen.setVisibility(View.VISIBLE);
		location_share.setVisibility(View.VISIBLE);
		view_mode.setVisibility(View.VISIBLE);
		map_on.setVisibility(View.VISIBLE);
		full_screen.setVisibility(View.VISIBLE);
		btn_daynight.setVisibility(View.VISIBLE);
		sat_on.setVisibility(View.VISIBLE);
		address_on.setVisibility(View.VISIBLE);
		btn_light.setVisibility(View.VISIBLE);
		btn_screenshot.setVisibility(View.VISIBLE);

		ShowHelpText();
	}

	/**
	 * Copies text to the clipboard
	 * 
	 * @param context
	 *            Context
	 * @param myText
	 *            Text to copy
	 */
	@SuppressLint("NewApi")
	public static void CopyToClipboard(Context context, String myText) {

		// Below API level 11 only the deprecated text clipboard exists; later versions get a
		// plain-text ClipData labelled "myLocation".
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			@SuppressWarnings("deprecation")
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(myText);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("myLocation", myText);
			clipboard.setPrimaryClip(clip);
		}
	}

	// The plus features are unlocked when the saved hash matches the hashed device id
	boolean ReadData() {
		// The file is compared only when the plus package reports a version code above 0. If the
		// saved file is empty, readLine gives null, equalsIgnoreCase(null) is false, and the
		// result stays locked.
		String s, s2;
		boolean ret = false;
		if (appInstalledOrNot("com.dravonex.mylocation_plus") > 0) {
			s = android.provider.Settings.Secure.getString(
					this.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			s = Location_Editor1.md5(s);
			s2 = ReadSavedData();
			if (s.equalsIgnoreCase(s2)) {
				ret = true;
			}
		}
		// Both statics are updated here so the static about dialog, AppRater and the action bar
		// title all read the same result.
		oldReadData = ret;
		RetData = ret;
		return ret;
	}

	/**
	 * Shows or hides the map and switches the button image; it also stores MapState and commits
	 * all settings on every call.
	 */
	public void UpdateMapVisibility(boolean MapVisible) {
		Button map_on = (Button) findViewById(R.id.map_on);
		if (MapVisible) {
			mapView.setVisibility(View.VISIBLE);
			map_on.setBackgroundResource(R.drawable.map_on_64);
		} else {
			mapView.setVisibility(View.INVISIBLE);
			map_on.setBackgroundResource(R.drawable.map_off_64);
		}
		MapState = MapVisible;
		SaveSettings();
	}

	/**
	 * Switches the map between satellite and street tiles, updates the button image and saves the
	 * new state.
	 */
	public void UpdateSatVisibility(boolean SatVisible) {
		Button sat_on = (Button) findViewById(R.id.sat_on);
		mapView.setSatellite(SatVisible);
		if (SatVisible){
			sat_on.setBackgroundResource(R.drawable.sat_on_64);
		} else {
			sat_on.setBackgroundResource(R.drawable.sat_off_64);
		}
		SatState = SatVisible;
		SaveSettings();
	}

	/**
	 * Shows or hides the address text and saves the new state; the location callback still fetches
	 * addresses only while AddressState is true.
	 */
	public void UpdateAddressVisibility(boolean AddressVisible) {
		Button address_on = (Button) findViewById(R.id.address_on);
		if (AddressVisible) {
			myAddress.setVisibility(View.VISIBLE);
			address_on.setBackgroundResource(R.drawable.address_on_64);
		} else {
			myAddress.setVisibility(View.INVISIBLE);
			address_on.setBackgroundResource(R.drawable.address_off_64);
		}
		AddressState = AddressVisible;
		SaveSettings();
	}

	/**
	 * Returns the package's versionCode, or 0 when PackageManager reports the package as not
	 * found.
	 */
	private int appInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		int app_installed = 0;
		try {
			packageManager.getPackageInfo(uri,
					PackageManager.GET_ACTIVITIES);
			PackageInfo pInfo = getPackageManager().getPackageInfo(uri, 0);
			app_installed = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return app_installed;
	}

	/**
	 * GPS is closed before leaving for the system location source settings; onResume calls OpenGPS
	 * when the user comes back.
	 */
	private void GoToSettings() {
		CloseGPS();
		Intent I = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(I);
	}

	/**
	 * Changes int type value to boolean
	 * 
	 * @param intValue
	 *            int value to be changed
	 * @return boolean value
	 */
	public boolean IntToBool(int intValue) {
		return !(intValue == 0);
	}

	/**
	 * Changes boolean value to int type
	 * 
	 * @param boolValue
	 *            Boolean value to be changed
	 * @return int type value
	 */
	public int BoolToInt(boolean boolValue) {
		return (boolValue) ? (1) : (0);
	}

	/**
	 * Reads the saved hash from a file on external storage
	 * 
	 * @return String with saved data
	 */
	public String ReadSavedData() {
		// Only the first line of system_O01/system.dat is read; a missing file or a read error
		// gives DefaultData instead.
		String savedMD5Data;
		File root = Environment.getExternalStorageDirectory();
		try {
			FileInputStream fi = new FileInputStream(root.getAbsolutePath()
					+ "/system_O01/system.dat");
			DataInputStream in = new DataInputStream(fi);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			try {
				savedMD5Data = br.readLine();
			} catch (IOException e) {
				savedMD5Data = DefaultData;
			}
		} catch (FileNotFoundException e) {
			savedMD5Data = DefaultData;
		}
		return savedMD5Data;
	}

	/**
	 * Commits every persistent setting and counter at once; the second-point keys are not written
	 * here, since ClearPoint2 owns them.
	 */
	public void SaveSettings() {
		SharedPreferences sharedPref;
		sharedPref = getSharedPreferences(APP_NAME, MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putInt(MAP_STATE, ((MapState) ? (1) : (0)));
		editor.putInt(SAT_STATE, ((SatState) ? (1) : (0)));
		editor.putInt(ADR_STATE, (AddressState) ? (1) : (0));
		editor.putInt(CLOCK_STATE, ClockState);
		editor.putInt(ORIENT_STATE, LastOrientation);

		editor.putInt(REFRESH_TIME, RefreshTime);
		editor.putInt(BRIGHTNESS, stateBr);
		editor.putInt(SPEED_LIMIT, SpeedLimit);
		editor.putFloat(SPEED_AVG, SpeedAvg);
		editor.putFloat(SPEED_TOP, SpeedTop);
		editor.putInt(DAY_NIGHT, DayNight);

		editor.putLong(TOTAL_TIME, totaltime);
		editor.putLong(RUNNING_TIME, RunningTime);
		editor.putLong(STOP_TIME, StopTime);

		editor.putLong(COUNTER1, totalmeters);
		editor.putLong(COUNTER2, totalmeters2);
		editor.putInt(SPEED_UNIT, SpeedUnit);
		editor.putInt(VIEW_MODE, ViewMode);
		editor.putInt(FULL_SCREEN, FullScreen);
		editor.putInt(BATTERY_MONITOR, BatteryMonitor);

		editor.commit();
	}

	/**
	 * Loads the second point and places the address text to the left of the clear button when a
	 * point is set, or to the left of satellite_on otherwise; the default is no point at 0,0 with
	 * an empty name.
	 */
	void ReadPoint2() {
		SharedPreferences sharedPref;
		sharedPref = getSharedPreferences(APP_NAME, MODE_PRIVATE);

		DrawPoint2_lat = sharedPref.getFloat(DRAW_POINT2_LAT, 0);
		DrawPoint2_lon = sharedPref.getFloat(DRAW_POINT2_LON, 0);
		DrawPoint2_name = sharedPref.getString(DRAW_POINT2_NAME, "");
		DrawPoint2 = IntToBool(sharedPref.getInt(DRAW_POINT2,
				(BoolToInt(false))));

		// addRule replaces the earlier LEFT_OF anchor, so calling this method again does not stack
		// rules.
		RelativeLayout.LayoutParams params;
		Button btn_clear_p2 = (Button) findViewById(R.id.btn_clear_p2);
		if (DrawPoint2) {
			btn_clear_p2.setVisibility(View.VISIBLE);
			params = (RelativeLayout.LayoutParams) myAddress.getLayoutParams();
			params.addRule(RelativeLayout.LEFT_OF, R.id.btn_clear_p2);
			myAddress.setLayoutParams(params);
		} else {
			btn_clear_p2.setVisibility(View.INVISIBLE);
			params = (RelativeLayout.LayoutParams) myAddress.getLayoutParams();
			params.addRule(RelativeLayout.LEFT_OF, R.id.satellite_on);
			myAddress.setLayoutParams(params);
		}
	}

	/**
	 * Turns off the second point in memory and in preferences, then puts the layout back as
	 * ReadPoint2 does for the no-point case; the overlay stops drawing it on its next draw because
	 * DrawPoint2 is false.
	 */
	void ClearPoint2() {
		SharedPreferences sharedPref;
		sharedPref = getSharedPreferences(APP_NAME, MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();

		DrawPoint2 = false;
		editor.putInt(DRAW_POINT2, (DrawPoint2) ? (1) : (0));
		editor.putFloat(DRAW_POINT2_LAT, 0);
		editor.putFloat(DRAW_POINT2_LON, 0);
		editor.putString(DRAW_POINT2_NAME, "");

		editor.commit();

		RelativeLayout.LayoutParams params;
		params = (RelativeLayout.LayoutParams) myAddress.getLayoutParams();
		params.addRule(RelativeLayout.LEFT_OF, R.id.satellite_on);
		myAddress.setLayoutParams(params);

		Button btn_clear_p2 = (Button) findViewById(R.id.btn_clear_p2);
		btn_clear_p2.setVisibility(View.INVISIBLE);
	}

	/**
	 * The defaults apply on first run: map on, satellite off, address on, portrait, a 1 second
	 * interval, brightness step 1 (0.3), speed unit 2 (km/h), view mode 0, not full screen, and
	 * battery monitoring on.
	 */
	public void ReadSettings() {
		SharedPreferences sharedPref;
		sharedPref = getSharedPreferences(APP_NAME, MODE_PRIVATE);

		MapState = IntToBool(sharedPref.getInt(MAP_STATE, BoolToInt(true)));
		SatState = IntToBool(sharedPref.getInt(SAT_STATE,
				(BoolToInt(false))));
		AddressState = IntToBool(sharedPref.getInt(ADR_STATE, BoolToInt(true)));

		ClockState = sharedPref.getInt(CLOCK_STATE, 1);
		LastOrientation = sharedPref.getInt(ORIENT_STATE, 1);

		RefreshTime = sharedPref.getInt(REFRESH_TIME, 0);
		stateBr = sharedPref.getInt(BRIGHTNESS, 1);
		SpeedLimit = sharedPref.getInt(SPEED_LIMIT, 0);
		SpeedAvg = sharedPref.getFloat(SPEED_AVG, 0);
		SpeedTop = sharedPref.getFloat(SPEED_TOP, 0);
		DayNight = sharedPref.getInt(DAY_NIGHT, 0);

		totaltime = sharedPref.getLong(TOTAL_TIME, 0);
		totalmeters = sharedPref.getLong(COUNTER1, 0);
		totalmeters2 = sharedPref.getLong(COUNTER2, 0);
		StopTime = sharedPref.getLong(STOP_TIME, 0);
		RunningTime = sharedPref.getLong(RUNNING_TIME, 0);

		SpeedUnit = sharedPref.getInt(SPEED_UNIT, 2);
		ViewMode = sharedPref.getInt(VIEW_MODE, 0);
		FullScreen = sharedPref.getInt(FULL_SCREEN, 0);
		BatteryMonitor = sharedPref.getInt(BATTERY_MONITOR, 1);
	}

	/**
	 * Builds the about dialog in code with the version name, a line of text and three buttons; it
	 * is static, so it reads only the static RetData and oldReadData.
	 */
	public static void showAboutDialog(final Context mContext) {
		final Dialog dialog = new Dialog(mContext);

		// The " +" suffix on the title marks the unlocked state, the same as the action bar title.
		if (!RetData) {
			dialog.setTitle(mContext.getResources().getString(
					R.string.app_name));
		} else {
			dialog.setTitle(mContext.getResources().getString(R.string.app_name) + " +");
		}
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		// If the package lookup fails, the version part of the text stays empty.
		String versionName = "";
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			versionName = "v." + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView tv = new TextView(mContext);
		tv.setText(versionName + "\n"
				+ mContext.getResources().getString(R.string.programmer));
		ll.addView(tv);
		Button b1;
		b1 = new Button(mContext);
		b1.setText(mContext.getResources().getString(R.string.menu_rate));
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent;
				// The rating button opens the store page of the plus package when oldReadData is
				// true and of this package otherwise, then closes the dialog.
				if (oldReadData) {
					browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ "com.dravonex.mylocation_plus"));
				} else {
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id="
									+ "com.dravonex.mylocation"));
				}
				mContext.startActivity(browserIntent);
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		b1 = new Button(mContext);
		b1.setText(R.string.menu_more_apps);
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent b;
				b = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
				mContext.startActivity(b);
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		b1 = new Button(mContext);
		b1.setText(R.string.Ok);
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		dialog.setContentView(ll);

		dialog.show();

	}

	/**
	 * Switches between landscape (0) and portrait (1), applies it at once and saves it; HideHelp
	 * runs first so the values are set back before the rotation.
	 */
	private void ChangeOrientation() {
		HideHelp();
		if (LastOrientation == 0) {
			LastOrientation = 1;
		} else {
			LastOrientation = 0;
		}
		setRequestedOrientation(LastOrientation);
		SaveSettings();
	}

	/**
	 * Builds a text with six-decimal coordinates, a map query link, the address when AddressState
	 * is true, and the altitude in metres, then offers it through an ACTION_SEND chooser. The
	 * subject gets a timestamp in the date_format preference, and the mail and SMS targets come
	 * from preferences, empty when unset.
	 */
	@SuppressLint("SimpleDateFormat")
	private void ShareMyLocation() {
		Date date = new Date();
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat(settings.getString("date_format",
				"dd-MM-yyyy") + " HH:mm:ss");

		String sum = getResources().getString(R.string.current_location)
				+ ":\n"
				+ getResources().getString(R.string.location_lat)
				+ ": "
				+ LocationToStr(lat)
				+ "\n"
				+ getResources().getString(R.string.location_lon)
				+ ": "
				+ LocationToStr(lon)
				+ "\n"
				+ "https://maps.google.com/maps?q="
				+ LocationToStr(lat)
				+ "+"
				+ LocationToStr(lon)
				+ "\n";
		// The last address text is added only when the address display is on, so a stale adr is
		// not shared while it is hidden.
		if (AddressState) {
			sum += String.format(getResources().getString(
					R.string.address_found)
					+ ": %s", adr)
					+ "\n";
		}
		sum += String.format(
				getResources().getString(R.string.altitude) + ": %.0f", alt);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.location)
				+ " - " + sdf.format(date));
		intent.putExtra(Intent.EXTRA_TEXT, sum);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { settings.getString("mail_to", "") });
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER,
				settings.getString("sms_to", ""));

		startActivity(Intent.createChooser(intent, getString(R.string.location)));
	}

	/**
	 * Shows the battery percentage and the small system battery icon from ACTION_BATTERY_CHANGED
	 * broadcasts; registration happens in onCreate only when monitoring is on and RetData is true.
	 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int icon_small = intent.getIntExtra("icon-small", 0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

			TextView BatteryPer;
			BatteryPer = (TextView) findViewById(R.id.BatteryPer);

			// The percentage is level divided by scale, times 100, formatted with no decimals; for
			// example a level of 45 on a scale of 100 shows " 45 % ".
			if ((level != -1) && (scale != -1)) {
				BatteryPer
						.setText(String.format(" %.0f", (level / (float) scale)
								* 100.0f) + " % ");
			} else {
				BatteryPer.setText("?");
			}

			ImageView BatteryImg;
			BatteryImg = (ImageView) findViewById(R.id.BatteryImg);
			// icon-small is a drawable resource id from the broadcast.
			BatteryImg.setImageResource(icon_small);
		}

	};

	/**
	 * Sets up the screen once per activity instance, and the order matters: settings are read
	 * before ReadData and the view setup, views are bound before SetDayNight styles them, text
	 * sizes are captured before ShowHelpText halves them, and GPS is opened before the one-time
	 * block checks GPSActive.
	 */
	@SuppressLint("Wakelock")
	private void InitApp() {
		ExitNow = false;
		// Sets up the locations database before anything can save a location.
		db_locations = DBHandler_Locations.getInstance(this);
		SQLiteDatabase db = db_locations.getWritableDatabase();
		DBHandler_Locations.InitDB(db);

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		ReadSettings();

		// The unlock result picks between the ad web view and the speed bar, because the two share
		// screen space.
		if (ReadData()) {
			HideAds();
		} else {
			ShowAds();
		}
		setRequestedOrientation(LastOrientation);
		LastAddressState = -1;
		// Found again here rather than kept as a field; several methods look this view up the same
		// way.
		TextView myLocationLatLon = (TextView) findViewById(R.id.myLocationLatLon);

		// get a reference to the map from the XML layout
		mapView = (MapView) findViewById(R.id.myMapView);

		myAddress = (TextView) findViewById(R.id.myAddress);
		myAltitude = (TextView) findViewById(R.id.myAltitude);
		myClock = (TextView) findViewById(R.id.myClock);
		noInternet = (TextView) findViewById(R.id.no_internet);
		BatteryPer = (TextView) findViewById(R.id.BatteryPer);

		mySpeed = (TextView) findViewById(R.id.mySpeed);
		mySpeedTop = (TextView) findViewById(R.id.mySpeedTop);
		mySpeedAvg = (TextView) findViewById(R.id.mySpeedAvg);

		// These pixel sizes are the layout's own sizes only because nothing has resized the text
		// yet; ShowHelpText below would halve them.
		smySpeed = mySpeed.getTextSize();
		smySpeedTop = mySpeedTop.getTextSize();
		smySpeedAvg = mySpeedAvg.getTextSize();
		smyClock = myClock.getTextSize();
		smyAltitude = myAltitude.getTextSize();
		smyLocationLatLon = myLocationLatLon.getTextSize();

		// Colours and backgrounds for the saved day or night mode need the text views bound above.
		SetDayNight();
		FullScreen = 1 - FullScreen; // SetFullScreen toggles, so this restores the saved mode
		SetFullScreen();

		Typeface myTypeface;
		myTypeface = Typeface.createFromAsset(getAssets(), "crysta2.ttf");
		mySpeed.setTypeface(myTypeface);
		myClock.setTypeface(myTypeface);
		myAltitude.setTypeface(myTypeface);
		myLocationLatLon.setTypeface(myTypeface);
		mySpeedTop.setTypeface(myTypeface);
		mySpeedAvg.setTypeface(myTypeface);
		BatteryPer.setTypeface(myTypeface);

		// Starts with the no-signal icon until onGpsStatusChanged counts satellites.
		final ImageView GPSSignal = (ImageView) findViewById(R.id.GPSSignal);
		GPSSignal.setBackgroundResource(R.drawable.sat0);
		BatteryPer.setText("");
		ShowHelpText();
		UpdateMapVisibility(MapState);
		UpdateSatVisibility(SatState);
		UpdateAddressVisibility(AddressState);
		HideIcons();

		// AppRater receives oldReadData, which ReadData has just set.
		AppRater.app_launched(this, oldReadData);
		OpenGPS();

		// Runs once per instance: it saves the original brightness before SetBrightness changes
		// it, so the restore code in onPause, onStop and onDestroy has a value to write back.
		if (!InitDone) {
			InitDone = true;
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			oldBr = lp.screenBrightness;
			// Partial wake lock tagged with TAG; it keeps the CPU running while the screen is off,
			// and it stays held until DoExit or onDestroy releases it.
			WAKELOCK = pm.newWakeLock(
					(PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK),
					TAG);
			WAKELOCK.acquire();
			SetBrightness();

			LastSpeed = 0;
			NoSpeed = 0;
			AlertSpeed = 0;
			GPSHasSignal = false;

			// OpenGPS has just cleared NetworkActive, so the prompt to open location settings
			// appears whenever the GPS provider is disabled.
			if (!GPSActive) {
				if (!NetworkActive) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.gps_is_off);
					builder.setMessage(getResources().getString(
							R.string.confirm_gps_off));
					builder.setPositiveButton(R.string.goto_settings,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									GoToSettings();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(R.string.no_action,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}

		// The controller and the map's layout params are taken after the one-time block; the
		// location callback reapplies params on every update.
		mapController = mapView.getController();

		params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();

		// false here because OpenGPS has already run above.
		UpdateSettings(false);
		CheckInternetStatus();
		// The ad page loads only when online and still locked; ShowAds may already have started
		// the same load.
		if (InternetState) {
			if (!RetData) {
				WebView adsDisplay = (WebView) findViewById(R.id.adsDisplay);
				adsDisplay.getSettings().setJavaScriptEnabled(true);
				adsDisplay.loadUrl("http://www.ads.example/my_location_ads.html");
			}
		}
		// While locked, whether the test file can be written decides CanBePlus, and only then can
		// the promo counter run.
		if (!RetData) {
			CanBePlus = SaveTestData(DefaultData);
			if (CanBePlus) {
				app_launched(this, false);
			}
		}
	}

	/**
	 * Layout params of the map view captured in InitApp and set on the map again at the end of
	 * each location update.
	 */
	RelativeLayout.LayoutParams params;

	/**
	 * Shows the ad web view in place of the speed bar, and loads the page with JavaScript on only
	 * when a network is available.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void ShowAds() {
		WebView adsDisplay = (WebView) findViewById(R.id.adsDisplay);
		adsDisplay.setVisibility(View.VISIBLE);
		LinearLayout SpeedBar;
		SpeedBar = (LinearLayout) findViewById(R.id.SpeedBar);
		SpeedBar.setVisibility(View.INVISIBLE);

		if (isOnline()) {
			adsDisplay.getSettings().setJavaScriptEnabled(true);
			adsDisplay.loadUrl("http://www.ads.example/my_location_ads.html");
		}
	}

	/**
	 * Unlocked layout: the ad view is hidden and the speed bar shown.
	 */
	void HideAds() {
		WebView adsDisplay = (WebView) findViewById(R.id.adsDisplay);
		adsDisplay.setVisibility(View.INVISIBLE);
		LinearLayout SpeedBar;
		SpeedBar = (LinearLayout) findViewById(R.id.SpeedBar);
		SpeedBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Releases the wake lock first, then, if GPS is still on, asks whether to open the location
	 * settings before closing; either button finishes the activity, and with GPS off it finishes
	 * at once.
	 */
	private void DoExit() {
		ExitNow = true;
		if (WAKELOCK != null) {
			WAKELOCK.release();
			WAKELOCK = null;
		}

		if (GPSActive) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.gps_is_on);
			builder.setMessage(getResources().getString(
					R.string.confirm_gps_on));
			builder.setPositiveButton(R.string.goto_settings,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GoToSettings();
							finish();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.no_action,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings1, menu);
		return true;
	}

	/**
	 * Lets the user pick day or night colours; the pick is saved and applied only on OK, and
	 * Cancel restores OldDayNight.
	 */
	void SelectDayNight() {
		// Locked path: opens Promo when possible and returns without showing the dialog.
		if (!RetData) {
			if (CanBePlus) {
				app_launched(this, true);
			}
			return;
		}
		OldDayNight = DayNight;
		final List<String> list = Arrays.asList(
				getResources().getString(R.string.day),
				getResources().getString(R.string.night));
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_day_night);

		builder.setSingleChoiceItems(items, DayNight,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						DayNight = item;
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						DayNight = OldDayNight;
					}
				})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SaveSettings();
								SetDayNight();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Home closes the activity. Settings closes GPS and starts GPSSettings with request code 1, so
	 * onActivityResult reapplies settings and reopens GPS. Refresh time and about open their
	 * dialogs, while reset counters and speed unit need RetData.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent i;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.menu_my_settings:
			CloseGPS();
			i = new Intent(this, GPSSettings.class);
			startActivityForResult(i, 1);
			return true;

		// Resets the trip counters and top and average speed, then saves and redraws them;
		// totalmeters2 is not reset.
		case R.id.menu_reset_counters:
			if (!RetData) {
				if (CanBePlus) {
					app_launched(this, true);
				}
				return true;
			}
			totaltime = 0;
			totalmeters = 0;
			RunningTime = 0;
			StopTime = 0;
			SpeedTop = 0;
			SpeedAvg = 0;
			SaveSettings();
			ShowSpeed_1_2();
			return true;

		case R.id.menu_speed_unit:
			if (!RetData) {
				if (CanBePlus) {
					app_launched(this, true);
				}
				return true;
			}
			// Same choice-dialog pattern as the refresh time: the index is applied on each tap,
			// Cancel restores OldSpeedUnit, and OK saves and redraws the speeds.
			OldSpeedUnit = SpeedUnit;
			final List<String> list = Arrays.asList(
					getResources().getString(R.string.speed_mps),
					getResources().getString(R.string.speed_fps),
					getResources().getString(R.string.speed_kph),
					getResources().getString(R.string.speed_mph),
					getResources().getString(R.string.speed_kns));
			final CharSequence[] items = list.toArray(new CharSequence[list
					.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_speed_unit);

			builder.setSingleChoiceItems(items, SpeedUnit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							SpeedUnit = item;
						}
					});

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SpeedUnit = OldSpeedUnit;
						}
					})
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SaveSettings();
									ShowSpeed_1_2();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
			return true;

		case R.id.menu_refresh_time:
			SelectRefreshTime();
			return true;

		case R.id.menu_about:
			showAboutDialog(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false so the
	 * action bar shows its overflow button; any exception, such as a missing field, is printed and
	 * ignored.
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the mode: a value of 1 leaves full screen and stores 0, anything else enters full
	 * screen and stores 1; InitApp flips the value before calling so the saved mode comes out.
	 */
	void SetFullScreen() {
		if (FullScreen == 1) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			FullScreen = 0;
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			FullScreen = 1;
		}
	}

	/**
	 * Cycles ViewMode 0 then 1 then back to 0 and redraws the labels; the values follow on the
	 * next location update.
	 */
	void ChangeView() {
		if (!RetData) {
			if (CanBePlus) {
				app_launched(this, true);
			}
			return;
		}
		ViewMode++;
		if (ViewMode > 1) {
			ViewMode = 0;
		}
		ShowHelpText();
	}

	/**
	 * Maps brightness steps 0 to 3 to window brightness 0.1, 0.3, 0.7 and 1.0, with any other
	 * value treated as 1.0, and shows the matching button image.
	 */
	void SetBrightness() {
		Button btn_light = (Button) findViewById(R.id.btn_light);
		switch (stateBr) {
		case 0:
			nowBr = 0.1f;
			btn_light.setBackgroundResource(R.drawable.light0);
			break;
		case 1:
			nowBr = 0.3f;
			btn_light.setBackgroundResource(R.drawable.light1);
			break;
		case 2:
			nowBr = 0.7f;
			btn_light.setBackgroundResource(R.drawable.light2);
			break;
		case 3:
			nowBr = 1.0f;
			btn_light.setBackgroundResource(R.drawable.light3);
			break;
		default:
			nowBr = 1.0f;
			btn_light.setBackgroundResource(R.drawable.light3);
			break;
		}

		// Applies the brightness to this window only; onPause, onStop and onDestroy put back
		// oldBr.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = nowBr;
		getWindow().setAttributes(lp);
	}

	/**
	 * Sets up the action bar on API level 11 and above, inflates the layout, runs InitApp,
	 * registers the battery receiver when needed, loads the second point and wires every button.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar;
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Before InitApp, RetData still holds the value from any earlier instance in this process,
		// or false, so the title is set again after ReadData below.
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
			actionBar = getActionBar();
			if (actionBar != null) {
				if (!RetData) {
					actionBar.setTitle(getResources().getString(
							R.string.app_name));
				} else {
					actionBar.setTitle(getResources().getString(
							R.string.app_name) + " +");
				}
				actionBar.setSubtitle(getResources().getString(
						R.string.location));
				actionBar.setDisplayHomeAsUpEnabled(true);
				getOverflowMenu();
			}
		}

		// setContentView must come before InitApp, which looks up every view by id.
		setContentView(R.layout.gpslocation1);

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		InitApp();

		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
			actionBar = getActionBar();
			if (actionBar != null) {
				if (!RetData) {
					actionBar.setTitle(getResources().getString(
							R.string.app_name));
				} else {
					actionBar.setTitle(getResources().getString(
							R.string.app_name) + " +");
				}
			}
		}

		// The receiver is registered only under this exact condition, which onDestroy repeats
		// before unregistering.
		if ((BatteryMonitor == 1) && (RetData)) {
			registerReceiver(this.batteryInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}

		// Called here and again in onResume, which runs after onCreate anyway.
		ReadPoint2();

		Button btn_light = (Button) findViewById(R.id.btn_light);
		// Each tap moves to the next brightness step, going back to 0 after 3, applies it and
		// saves it.
		btn_light.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stateBr++;
				if (stateBr > 3) {
					stateBr = 0;
				}
				SetBrightness();
				SaveSettings();
			}
		});

		Button view_mode = (Button) findViewById(R.id.view_mode);
		view_mode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeView();
			}
		});

		Button btn_clear_p2 = (Button) findViewById(R.id.btn_clear_p2);
		btn_clear_p2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClearPoint2();
			}
		});

		Button btn_screenshot = (Button) findViewById(R.id.btn_screenshot);
		btn_screenshot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DoScreenShot();
			}
		});

		// Builds the same text as ShareMyLocation and puts it on the clipboard, then confirms with
		// a toast.
		Button btn_copy = (Button) findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sum = getResources().getString(
						R.string.current_location)
						+ ":\n"
						+ getResources().getString(R.string.location_lat)
						+ ": "
						+ LocationToStr(lat)
						+ "\n"
						+ getResources().getString(R.string.location_lon)
						+ ": "
						+ LocationToStr(lon)
						+ "\n"
						+ "https://maps.google.com/maps?q="
						+ LocationToStr(lat)
						+ "+"
						+ LocationToStr(lon)
						+ "\n";
				if (AddressState) {
					sum += String.format(getResources().getString(
							R.string.address_found)
							+ ": %s", adr)
							+ "\n";
				}
				sum += String.format(getResources().getString(R.string.altitude)
						+ ": %.0f", alt);
				// Below API level 11 the deprecated android.text.ClipboardManager imported at the
				// top is used.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					@SuppressWarnings("deprecation")
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(sum);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData
							.newPlainText("myLocation", sum);
					clipboard.setPrimaryClip(clip);
				}

				Toast toast = Toast.makeText(getBaseContext(),
						getResources().getString(R.string.data_copied_clipboard),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});

		// The provider status button only opens the system location settings.
		Button satellite_on = (Button) findViewById(R.id.satellite_on);
		satellite_on.setOnClickListener(OnOffClick);

		Button map_on = (Button) findViewById(R.id.map_on);
		map_on.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateMapVisibility(!MapState);
			}
		});

		Button sat_on = (Button) findViewById(R.id.sat_on);
		sat_on.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateSatVisibility(!SatState);
			}
		});

		Button address_on = (Button) findViewById(R.id.address_on);
		address_on.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateAddressVisibility(!AddressState);
			}
		});

		Button full_screen = (Button) findViewById(R.id.full_screen);
		full_screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetFullScreen();
			}
		});

		// Shows a progress dialog while ShareMyLocation runs in an AsyncTask; any exception it
		// throws turns into false and an error toast.
		Button location_share = (Button) findViewById(R.id.location_share);
		location_share.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				new AsyncTask<Integer, Integer, Boolean>() {
					ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						progressDialog = ProgressDialog.show(GPSLocation1.this,
								"", getResources()
										.getString(R.string.app_name));
					}

					@Override
					protected Boolean doInBackground(Integer... params) {
						if (params == null)
							return false;
						try {
							ShareMyLocation();
						} catch (Exception e) {
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						progressDialog.dismiss();
						if (!result) {
							Toast.makeText(getBaseContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(2000);
			}
		});

		// The visibility of location_list tells which state the toolbar is in, so one button both
		// shows and hides it.
		Button location_menu = (Button) findViewById(R.id.location_menu);
		location_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button location_list = (Button) findViewById(R.id.location_list);
				if (location_list.getVisibility() == View.INVISIBLE) {
					ShowIcons();
				} else {
					HideIcons();
				}
			}
		});

		// GPS is closed while the list is open; request code 2 makes onActivityResult reopen it.
		Button location_list = (Button) findViewById(R.id.location_list);
		location_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseGPS();
				Intent i = new Intent(GPSLocation1.this, Locations.class);
				startActivityForResult(i, 2);
			}
		});

		Button btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DoExit();
			}
		});

		Button btn_daynight = (Button) findViewById(R.id.btn_daynight);
		btn_daynight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectDayNight();
			}
		});

		// Opens the location editor for a new record, prefilled with the current time, address and
		// six-decimal coordinates; request code 1 reapplies settings and reopens GPS afterwards.
		Button location_save = (Button) findViewById(R.id.location_save);
		location_save.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				Date date = new Date();
				SimpleDateFormat sdf;
				sdf = new SimpleDateFormat(settings.getString("date_format",
						"dd-MM-yyyy") + " HH:mm:ss");
				Intent i = new Intent(GPSLocation1.this, Location_Editor1.class);

				i.putExtra("new_record", true);
				i.putExtra("title", "");
				i.putExtra("note", "");
				i.putExtra("datetime", sdf.format(date));
				i.putExtra("address", adr);
				i.putExtra("lat", LocationToStr(lat));
				i.putExtra("lon", LocationToStr(lon));
				// An altitude of 0 also means no altitude, so it is passed as an empty string
				// rather than "0".
				if (alt != 0) {
					i.putExtra("alt", String.format("%.0f", alt));
				} else {
					i.putExtra("alt", "");
				}
				i.putExtra("category", 0);
				startActivityForResult(i, 1);
			}
		});

		Button rotate_screen = (Button) findViewById(R.id.rotate_screen);
		rotate_screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeOrientation();
			}
		});
	}

	/**
	 * Six decimals with any comma replaced by a dot, so locales that use a decimal comma still
	 * produce dot notation; for example 12.3456789 becomes "12.345679", and a comma locale's
	 * "12,345679" becomes the same.
	 */
	@SuppressLint("DefaultLocale")
	private String LocationToStr(double myLoc) {
		return String.format("%.6f", myLoc).replace(',', '.');
	}

	/**
	 * Shared listener for satellite_on that opens the location settings.
	 */
	public OnClickListener OnOffClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			GoToSettings();
		}
	};

	/**
	 * Converts metres per second by the unit index: 1 ft/s times 3.28, 2 km/h times 3.6, 3 mph
	 * times 2.237, 4 knots times 1.944, and 0 or any other value unchanged. For example 10 m/s
	 * gives 36 km/h or 22.37 mph.
	 */
	public float ConvertSpeed(float mySpeed) {
		float x;
		switch (SpeedUnit) {
		case 1:
			x = ((3280f * mySpeed) / 1000f);
			break;
		case 2:
			x = ((36f * mySpeed) / 10f);
			break;
		case 3:
			x = ((2237f * mySpeed) / 1000f);
			break;
		case 4:
			x = ((1944f * mySpeed) / 1000f);
			break;
		default:
			x = mySpeed;
			break;
		}
		return x;
	}

	/**
	 * Day mode uses black text on round_rect_shape, and night mode uses a bright green on
	 * round_rect_shape_black, for the same eight text views.
	 */
	private void SetDayNight() {
		TextView myLocationLatLon = (TextView) findViewById(R.id.myLocationLatLon);
		int c;
		if (DayNight == 0) {
			c = getResources().getColor(android.R.color.black);
			myLocationLatLon.setTextColor(c);
			myAddress.setTextColor(c);
			myAltitude.setTextColor(c);
			myClock.setTextColor(c);
			mySpeed.setTextColor(c);
			mySpeedTop.setTextColor(c);
			mySpeedAvg.setTextColor(c);
			BatteryPer.setTextColor(c);

			myLocationLatLon.setBackgroundResource(R.drawable.round_rect_shape);
			myAddress.setBackgroundResource(R.drawable.round_rect_shape);
			myAltitude.setBackgroundResource(R.drawable.round_rect_shape);
			myClock.setBackgroundResource(R.drawable.round_rect_shape);
			mySpeed.setBackgroundResource(R.drawable.round_rect_shape);
			mySpeedTop.setBackgroundResource(R.drawable.round_rect_shape);
			mySpeedAvg.setBackgroundResource(R.drawable.round_rect_shape);
			BatteryPer.setBackgroundResource(R.drawable.round_rect_shape);

		} else {
			c = Color.parseColor("#5EFF10");
			myLocationLatLon.setTextColor(c);
			myAddress.setTextColor(c);
			myAltitude.setTextColor(c);
			myClock.setTextColor(c);

			mySpeed.setTextColor(c);
			mySpeedTop.setTextColor(c);
			mySpeedAvg.setTextColor(c);

			BatteryPer.setTextColor(c);

			myLocationLatLon
					.setBackgroundResource(R.drawable.round_rect_shape_black);
			myAddress.setBackgroundResource(R.drawable.round_rect_shape_black);
			myAltitude.setBackgroundResource(R.drawable.round_rect_shape_black);
			myClock.setBackgroundResource(R.drawable.round_rect_shape_black);
			mySpeed.setBackgroundResource(R.drawable.round_rect_shape_black);
			mySpeedTop.setBackgroundResource(R.drawable.round_rect_shape_black);
			mySpeedAvg.setBackgroundResource(R.drawable.round_rect_shape_black);
			BatteryPer.setBackgroundResource(R.drawable.round_rect_shape_black);
		}
	}

	/**
	 * While GPS is not active all three fields show dashes. In ViewMode 0 the average speed gets
	 * one decimal and the top speed none, after unit conversion; in ViewMode 1 the three second
	 * counters are shown as clock times.
	 */
	void ShowSpeed_1_2() {
		if (GPSActive) {
			if (ViewMode == 0) {
				mySpeedAvg.setText(String.format("%.1f",
						ConvertSpeed(SpeedAvg)));
				mySpeedTop.setText(String.format("%.0f",
						ConvertSpeed(SpeedTop)));
			} else {
				SimpleDateFormat dateFormat;
				Date date;

				// Seconds are formatted as a GMT time of day, so the epoch offset adds nothing:
				// 3725 s shows "1:02:05". H is the hour of the day, so 90000 s shows "1:00:00".
				dateFormat = new SimpleDateFormat("H:mm:ss");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

				date = new Date(totaltime * 1000L);
				mySpeed.setText(dateFormat.format(date));

				date = new Date(RunningTime * 1000L);
				mySpeedAvg.setText(dateFormat.format(date));

				date = new Date(StopTime * 1000L);
				mySpeedTop.setText(dateFormat.format(date));
			}
		} else {
			mySpeed.setText("---");
			mySpeedAvg.setText("---");
			mySpeedTop.setText("---");
		}
	}

	/**
	 * Receives the updates requested in OpenGPS; the instance is created there after
	 * setContentView, so its field lookup below finds the view.
	 */
	@SuppressLint("SimpleDateFormat")
	public class MyLocationListener implements LocationListener {
		/**
		 * Looked up once when the listener is constructed.
		 */
		TextView myLocationLatLon = (TextView) findViewById(R.id.myLocationLatLon);

		@Override
		public void onLocationChanged(Location loc) {
			// Connectivity is checked on each update so the map and the "no internet" notice
			// follow the current network state.
			CheckInternetStatus();

			boolean ShowMapNow = true;

			if (loc != null) {
				String pr = loc.getProvider();
				// Network updates are dropped while GPSHasSignal is true, so GPS positions are not
				// overwritten; accepted updates first show the device clock, which the GPS branch
				// below replaces with the update's own time.
				if (!(pr.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER) && GPSHasSignal)) {
					SimpleDateFormat dateFormat;
					Date date;
					dateFormat = new SimpleDateFormat("HH:mm:ss");
					tim = loc.getTime();
					date = new Date();

					if (!ShowHelp) {
						myClock.setText(dateFormat.format(date));
					}
				} else {
					ShowMapNow = false;
				}
			} else {
				ShowMapNow = false;
			}

			// Everything below runs only for a non-null update that was not dropped, so lat and
			// lon always come from an accepted update.
			if (ShowMapNow) {
				float s;
				lat = loc.getLatitude();
				lon = loc.getLongitude();
				// GeoPoint takes microdegrees; for example 48.858370 becomes 48858370 after the
				// int cast.
				GeoPoint point = new GeoPoint((int) (lat * 1E6),
						(int) (lon * 1E6));

				if (!ShowHelp) {
					myLocationLatLon.setText(LocationToStr(lat) + " - "
							+ LocationToStr(lon));
				} else {
					// HelpCounter counts seconds of updates; with a 1 second interval, the fourth
					// update makes it 4, which is above 3 and hides the icons.
					HelpCounter += (RefreshTime + 1);
					if (HelpCounter > 3) {
						HideIcons();
					}
				}

				// Time counters add the configured interval, not the time actually elapsed between
				// updates.
				totaltime += (RefreshTime + 1);
				// Without a reported speed, s keeps the last known speed, but that branch only
				// counts misses and does not add time or distance.
				boolean WeHaveSpeed = loc.hasSpeed();
				if (WeHaveSpeed) {
					s = loc.getSpeed();
					LastSpeed = s;
				} else {
					s = LastSpeed;
				}

				if (WeHaveSpeed) {
					if (s > 0.0f) {
						RunningTime += (RefreshTime + 1);
					} else {
						StopTime += (RefreshTime + 1);
					}
					// Distance adds interval times speed; for example a 3 second interval at 10
					// m/s adds 30 m. The compound assignment truncates the sum to a long.
					totalmeters += ((RefreshTime + 1) * s);

					if (!ShowHelp) {
						if (ViewMode == 0) {
							mySpeed.setText(String.format("%.0f",
									ConvertSpeed(s)));
						}
					}
					if (s > SpeedTop) {
						SpeedTop = s;
					}
					NoSpeed = 0;
				} else {
					// After more than 3 updates in a row without speed, the display shows dashes
					// and LastSpeed is cleared.
					NoSpeed++;
					if (NoSpeed > 3) {
						LastSpeed = 0f;
						if (!ShowHelp) {
							if (ViewMode == 0) {
								mySpeed.setText("---");
							}
						}
					}
				}

				// The average is metres over seconds; for example 3600 m in 600 s gives 6 m/s,
				// which is 21.6 km/h after conversion. A totaltime of 0 gives 0 instead of
				// dividing.
				if (totaltime > 0) {
					SpeedAvg = ((float) totalmeters / totaltime);
				} else {
					SpeedAvg = 0;
				}

				// The provider of the update sets the status icon and its flag; a GPS update sets
				// GPSActive even after CloseGPS cleared it.
				String str = loc.getProvider();
				if (str.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
					Button satellite_on = (Button) findViewById(R.id.satellite_on);
					satellite_on.setBackgroundResource(R.drawable.network_on_64);
					NetworkActive = true;
				} else if (str.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
					Button satellite_on = (Button) findViewById(R.id.satellite_on);
					satellite_on
							.setBackgroundResource(R.drawable.satellite_on_64);
					GPSActive = true;
				}

				if (!ShowHelp) {
					ShowSpeed_1_2();
				}

				// The map and the address are touched only while online.
				if (InternetState) {
					if (MapState) {
						// add marker
						mapOverlay.setPointToDraw(point);
						// Overlays are cleared and the single mapOverlay is added again, so
						// exactly one marker overlay stays on the map.
						List<Overlay> listOfOverlays = mapView.getOverlays();
						listOfOverlays.clear();
						listOfOverlays.add(mapOverlay);

						// The second point is drawn and the map zooms to fit both points.
						if (DrawPoint2) {
							GeoPoint point2 = new GeoPoint(
									(int) (DrawPoint2_lat * 1E6),
									(int) (DrawPoint2_lon * 1E6));
							mapOverlay.setPointToDraw2(point2);

							// dLat and dLon are absolute differences in microdegrees; k is the
							// current ratio of longitude span to latitude span.
							double dLat = Math.round(Math.abs(lat
									- DrawPoint2_lat) * 1E6);
							double dLon = Math.round(Math.abs(lon
									- DrawPoint2_lon) * 1E6);
							double lat_span = mapView.getLatitudeSpan();
							// zoomToSpan receives 2 * dLat for latitude and 2 * k * (1E6 + dLat)
							// for longitude; for example a point 0.01 degrees away in latitude
							// with k = 1 gives 20000 and 2020000.
							double k = mapView.getLongitudeSpan() / lat_span;

							double lon_span = k * (1E6 + dLat);

							mapController.zoomToSpan((int) (2 * dLat),
									(int) (2 * lon_span));
						}

						// Centres the map on the current position after any zoom change.
						mapController.animateTo(point);
						mapView.invalidate();
					}

					// The address is fetched only when the address display is on;
					// ConvertPointToLocation runs inside this callback and returns "" when it
					// finds nothing.
					if (AddressState) {
						adr = ConvertPointToLocation(point);
						if (!ShowHelp) {
							myAddress.setText(adr);
						}
					}
				}

				// Altitude and the update's own timestamp are shown only for GPS; when GPS is not
				// active, the altitude shows dashes.
				if (GPSActive) {
					if (!ShowHelp) {
						if (loc.hasAltitude()) {
							alt = loc.getAltitude();
							myAltitude.setText(String.format("%.0f", alt));
						} else {
							alt = 0;
							myAltitude.setText("---");
						}
					}
					SimpleDateFormat dateFormat;
					Date date;
					dateFormat = new SimpleDateFormat("HH:mm:ss");
					tim = loc.getTime();
					date = new Date(tim);

					if (!ShowHelp) {
						myClock.setText(dateFormat.format(date));
					}
				} else {
					if (!ShowHelp) {
						myAltitude.setText("---");
					}
				}

				// With neither internet nor GPS, the address and coordinate fields show their
				// labels instead of values.
				if (!InternetState && !GPSActive && !ShowHelp) {
					myAddress.setText(getResources().getString(
							R.string.address_found));
					myLocationLatLon.setText(getResources().getString(
							R.string.coordinates));
				}
				// Sets the map's layout params captured in InitApp again.
				mapView.setLayoutParams(params);
			}
		}

		public String ConvertPointToLocation(GeoPoint point) {
			String address = "";
			Geocoder geoCoder = new Geocoder(getBaseContext(),
					Locale.getDefault());
			try {
				List<Address> addresses = geoCoder.getFromLocation(point
						.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);

				// getMaxAddressLineIndex is -1 for an address with no lines, so the loop does not
				// run and "" is returned.
				if (addresses.size() > 0) {
					for (int index = 0; index <= addresses.get(0)
							.getMaxAddressLineIndex(); index++)
						address += addresses.get(0).getAddressLine(index) + " ";
					return address;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return address;
		}

		/**
		 * A disabled provider shows the no-signal icon; the activity flags are left unchanged.
		 */
		@Override
		public void onProviderDisabled(String provider) {
			ImageView GPSSignal = (ImageView) findViewById(R.id.GPSSignal);
			GPSSignal.setBackgroundResource(R.drawable.sat0);
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		/**
		 * AVAILABLE shows the network or satellite icon for that provider; any other status shows
		 * the satellite-off icon, whichever provider it came from.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (status == LocationProvider.AVAILABLE) {
				if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
					Button satellite_on = (Button) findViewById(R.id.satellite_on);
					satellite_on
							.setBackgroundResource(R.drawable.network_on_64);
				} else if (provider
						.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
					Button satellite_on = (Button) findViewById(R.id.satellite_on);
					satellite_on
							.setBackgroundResource(R.drawable.satellite_on_64);
				}
			} else {
				Button satellite_on = (Button) findViewById(R.id.satellite_on);
				satellite_on.setBackgroundResource(R.drawable.satellite_off_64);
			}
		}
	}

	/**
	 * Overlay drawing the current position as a red pin and, when DrawPoint2 is set, labelling it
	 * and adding a blue pin with DrawPoint2_name at the second point; both points are set by the
	 * location callback before the map is invalidated.
	 */
	class MapOverlay extends com.google.android.maps.Overlay {
		private GeoPoint pointToDraw;
		private GeoPoint pointToDraw2;

		public void setPointToDraw(GeoPoint point) {
			this.pointToDraw = point;
		}

		public void setPointToDraw2(GeoPoint point) {
			this.pointToDraw2 = point;
		}

		public GeoPoint getPointToDraw() {
			return pointToDraw;
		}

		public GeoPoint getPointToDraw2() {
			return pointToDraw2;
		}

		/**
		 * Pin bitmaps are decoded from resources on every draw call; each pin's top-left corner is
		 * placed 24 px above the projected point.
		 */
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			super.draw(canvas, mapView, shadow);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pinred);
			Point screenPts = new Point();
			mapView.getProjection().toPixels(pointToDraw, screenPts);
			canvas.drawBitmap(bmp, screenPts.x, screenPts.y - 24, null);

			// Without a second point, drawing stops after the red pin; with one, the app name is
			// drawn at the red pin as its label.
			if (DrawPoint2) {
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setShadowLayer(5f, 5f, 5f, Color.WHITE);
				paint.setTextSize(20f);
				canvas.drawText(getResources().getString(R.string.app_name),
						screenPts.x, screenPts.y - 24, paint);
			} else {
				return true;
			}

			Bitmap bmp2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.pinblue);
			Point screenPts2 = new Point();
			// Any exception while projecting or drawing the second point is caught, so the method
			// still returns true with only the first pin drawn.
			try {
				mapView.getProjection().toPixels(pointToDraw2, screenPts2);
				canvas.drawBitmap(bmp2, screenPts2.x, screenPts2.y - 24, null);

				Paint paint2 = new Paint();
				paint2.setColor(Color.BLACK);
				paint2.setShadowLayer(5f, 5f, 5f, Color.WHITE);
				paint2.setTextSize(20f);
				canvas.drawText(DrawPoint2_name, screenPts2.x,
						screenPts2.y - 24, paint2);
			} catch (Exception e) {
			}

			return true;
		}
	}

	/**
	 * Single overlay instance that the location callback reuses each time it rebuilds the overlay
	 * list.
	 */
	MapOverlay mapOverlay = new MapOverlay();

	/**
	 * MapActivity requires this method; false tells it that no route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Counts the satellites the receiver reports as used for the position and maps the count to a
	 * signal icon and GPSHasSignal. For example 6 satellites gives sat2 and sets GPSHasSignal
	 * true, which makes network updates be ignored.
	 */
	@Override
	public void onGpsStatusChanged(int event) {
		int satellites;

		if (locManager == null) {
			return;
		}
		// The status is needed only for the satellite list, so passing null lets getGpsStatus
		// create a new object each time.
		GpsStatus gpsStatus = locManager.getGpsStatus(null);
		if (gpsStatus == null) {
			return;
		}

		Iterator<GpsSatellite> sat = gpsStatus.getSatellites().iterator();

		satellites = 0;
		while (sat.hasNext()) {
			GpsSatellite satellite = sat.next();
			if (satellite.usedInFix()) {
				satellites++;
			}
		}

		ImageView GPSSignal = (ImageView) findViewById(R.id.GPSSignal);
		// 2 or fewer means no signal; 3–4, 5–6, 7–8 and 9–12 give sat1 to sat4, and more than 12
		// gives sat5.
		if (satellites <= 2) {
			GPSHasSignal = false;
			GPSSignal.setBackgroundResource(R.drawable.sat0);
		} else {
			GPSHasSignal = true;
			if ((satellites >= 3) && (satellites <= 4)) {
				GPSSignal.setBackgroundResource(R.drawable.sat1);
			} else if ((satellites >= 5) && (satellites <= 6)) {
				GPSSignal.setBackgroundResource(R.drawable.sat2);
			} else if ((satellites >= 7) && (satellites <= 8)) {
				GPSSignal.setBackgroundResource(R.drawable.sat3);
			} else if ((satellites >= 9) && (satellites <= 12)) {
				GPSSignal.setBackgroundResource(R.drawable.sat4);
			} else {
				GPSSignal.setBackgroundResource(R.drawable.sat5);
			}
		}
	}
}
