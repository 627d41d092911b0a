/*
 * Robolectric tests that drive the main screen, GPSLocation1, through its buttons, options menu,
 * simulated location fixes and GNSS status reports. They check its views, window attributes,
 * started intents, dialogs and the private "myLocation" preferences. setUp calls reset() before
 * each test, and most tests begin with main() and then act on the returned activity. Preferences
 * written by one main() are read by the next, so several tests start the screen twice to check
 * what is kept.
 */
package com.dravonex.mylocation;

import static com.dravonex.mylocation.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Short names for the two provider strings used by the fixes.
	 */
	static final String GPS = LocationManager.GPS_PROVIDER, NET = LocationManager.NETWORK_PROVIDER;

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/**
	 * Clicks a view by id and then calls idle() before the test continues.
	 */
	private static void click(GPSLocation1 a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * The screen keeps its toggles, light level, refresh time and pinned point in this file
	 * between starts.
	 */
	private static SharedPreferences saved(Context a) {
		return a.getSharedPreferences("myLocation", Context.MODE_PRIVATE);
	}

	/**
	 * Builds used + 1 GPS satellites with ids 1 to used + 1, marking only the first used as used
	 * in the fix. For example, satellites(3) gives four visible satellites with three of them
	 * used.
	 */
	private static GnssStatus satellites(int used) {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 1; i <= used + 1; i++) {
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= used, false, 0, false, 0);
		}
		return b.build();
	}

	@Test
	public void startAsksForUpdatesAtTheRefreshTime() {
		GPSLocation1 a = main();
		// With nothing saved, the interval is 1000 ms, and the activity registers itself as the
		// GNSS status listener.
		assertEquals(1000, gps(a).getLocationRequests(GPS).get(0).getIntervalMillis());
		assertTrue(gps(a).getGpsStatusListeners().contains(a));
	}

	@Test
	public void startWithNoProviderOffersTheLocationSettings() {
		// With both providers off, the start shows the gps_is_off dialog, and its positive button
		// opens the location source settings.
		gps(app()).setProviderEnabled(GPS, false);
		gps(app()).setProviderEnabled(NET, false);
		GPSLocation1 a = main();
		assertEquals(a.getString(R.string.gps_is_off), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void gpsFixShowsTheFixAndMovesTheMap() {
		GPSLocation1 a = main();
		// Speed 10 m/s is shown as 36 (10 × 3.6 km/h). The coordinates are shown with six
		// decimals, and the map is centred in microdegrees: 45.5 × 1,000,000 = 45,500,000.
		fix(a, GPS, 45.5, 13.25, 10f, 321);
		assertEquals("45.500000 - 13.250000", text(a, R.id.myLocationLatLon));
		assertEquals("36", text(a, R.id.mySpeed));
		assertEquals("321", text(a, R.id.myAltitude));
		assertTrue(text(a, R.id.myClock).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(R.drawable.satellite_on_64, drawn(a, R.id.satellite_on));
		MapView map = (MapView) a.findViewById(R.id.myMapView);
		assertEquals(1, map.getOverlays().size());
		assertEquals(45500000, map.getMapCenter().getLatitudeE6());
		assertEquals(13250000, map.getMapCenter().getLongitudeE6());
	}

	@Test
	@Config(shadows = ShadowAddressGeocoder.class)
	public void networkFixShowsTheNetworkIconAndTheAddress() {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Main Street 1");
		address.setAddressLine(1, "Springfield");
		ShadowAddressGeocoder.addresses = Arrays.asList(address);
		gps(app()).setProviderEnabled(NET, true);
		GPSLocation1 a = main();
		fix(a, NET, 45.5, 13.25, 0f, 0);
		assertEquals(R.drawable.network_on_64, drawn(a, R.id.satellite_on));
		// Each address line is followed by a space, hence the trailing space after "Springfield".
		assertEquals("Main Street 1 Springfield ", text(a, R.id.myAddress));
	}

	@Test
	public void satelliteSignalIconFollowsTheSatellitesInTheFix() {
		GPSLocation1 a = main();
		// Each pair holds a used-satellite count and the icon expected for it. The counts are
		// delivered in turn to one screen, so each status must replace the previous icon.
		int[][] cases = { { 2, R.drawable.sat0 }, { 3, R.drawable.sat1 }, { 6, R.drawable.sat2 },
				{ 7, R.drawable.sat3 }, { 12, R.drawable.sat4 }, { 13, R.drawable.sat5 } };
		for (int[] c : cases) {
			gps(a).deliverGnssStatus(satellites(c[0]));
			assertEquals("satellites " + c[0], c[1], drawn(a, R.id.GPSSignal));
		}
	}

	@Test
	public void networkFixIsIgnoredWhileTheGpsHasASignal() {
		gps(app()).setProviderEnabled(NET, true);
		GPSLocation1 a = main();
		fix(a, GPS, 45.5, 13.25, 0f, 0);
		gps(a).deliverGnssStatus(satellites(4));
		// After a GPS fix and a status with four satellites used, the network fix at 10, 10 must
		// not replace the shown coordinates.
		fix(a, NET, 10, 10, 0f, 0);
		assertEquals("45.500000 - 13.250000", text(a, R.id.myLocationLatLon));
	}

	@Test
	public void mapSatelliteAndAddressTogglesAreKeptForTheNextStart() {
		GPSLocation1 a = main();
		click(a, R.id.map_on);
		click(a, R.id.sat_on);
		click(a, R.id.address_on);
		// Checking a freshly started screen as well as the current one proves that the three
		// toggles were stored, not only applied.
		for (GPSLocation1 b : new GPSLocation1[] { a, main() }) {
			assertEquals(View.INVISIBLE, b.findViewById(R.id.myMapView).getVisibility());
			assertTrue(((MapView) b.findViewById(R.id.myMapView)).isSatellite());
			assertEquals(View.INVISIBLE, b.findViewById(R.id.myAddress).getVisibility());
			assertEquals(R.drawable.map_off_64, drawn(b, R.id.map_on));
			assertEquals(R.drawable.sat_on_64, drawn(b, R.id.sat_on));
			assertEquals(R.drawable.address_off_64, drawn(b, R.id.address_on));
		}
	}

	@Test
	public void lightButtonCyclesTheBrightness() {
		GPSLocation1 a = main();
		// The light level starts at 0.3, and four clicks step through 0.7, 1.0 and 0.1 back to
		// 0.3. The fifth click lands on 0.7 again, and the stored state is then 2.
		assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0f);
		float[] steps = { 0.7f, 1.0f, 0.1f, 0.3f };
		for (float step : steps) {
			click(a, R.id.btn_light);
			assertEquals(step, a.getWindow().getAttributes().screenBrightness, 0f);
		}
		click(a, R.id.btn_light);
		assertEquals(2, saved(a).getInt("brightness_state", -1));
	}

	@Test
	public void fullScreenAndRotateButtons() {
		for (int mode = 0; mode <= 1; mode++) {
			// A stored full_screen of 1 sets FLAG_FULLSCREEN at start, and 0 leaves it clear. The
			// loop ends with 1 stored, so the next screen starts full screen and the button clears
			// it.
			saved(app()).edit().putInt("full_screen", mode).commit();
			assertEquals(mode == 1, (main().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		}
		GPSLocation1 a = main();
		click(a, R.id.full_screen);
		assertFalse((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		click(a, R.id.rotate_screen);
		// Requested orientation 0 is SCREEN_ORIENTATION_LANDSCAPE, and the same 0 is stored as
		// orientation_state.
		assertEquals(0, a.getRequestedOrientation());
		assertEquals(0, saved(a).getInt("orientation_state", -1));
	}

	@Test
	public void menuButtonShowsTheIconsWithHelpAndHidesThem() {
		GPSLocation1 a = main();
		fix(a, GPS, 45.5, 13.25, 10f, 321);
		// The first click shows the list icon and replaces the readouts with their labels. The
		// second click hides the icon and restores the last fix's values.
		click(a, R.id.location_menu);
		assertEquals(View.VISIBLE, a.findViewById(R.id.location_list).getVisibility());
		assertEquals(a.getString(R.string.speedometer), text(a, R.id.mySpeed));
		assertEquals(a.getString(R.string.coordinates), text(a, R.id.myLocationLatLon));
		click(a, R.id.location_menu);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.location_list).getVisibility());
		assertEquals("45.500000 - 13.250000", text(a, R.id.myLocationLatLon));
		assertEquals("321", text(a, R.id.myAltitude));
	}

	@Test
	@Config(shadows = ShadowAddressGeocoder.class)
	public void copyPutsTheLocationOnTheClipboard() {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "100% Road");
		ShadowAddressGeocoder.addresses = Arrays.asList(address);
		GPSLocation1 a = main();
		fix(a, GPS, 45.5, 13.25, 0f, 321);
		click(a, R.id.btn_copy);
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		// The text must hold the coordinates, a map query joining latitude and longitude with "+",
		// the address line after ": " with its percent sign unchanged, and it must end with the
		// altitude.
		assertTrue(text, text.contains("45.500000") && text.contains("maps?q=45.500000+13.250000") && text.endsWith(": 321")
				&& text.contains(": 100% Road"));
		assertEquals(a.getString(R.string.data_copied_clipboard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareStartsAChooserWithTheLocationAndSettings() {
		// These are the default preferences that GPSSettings edits. The subject check expects a
		// yyyy.MM.dd date followed by the time, the mail extra holds the mail_to value as a
		// one-element array, and the phone extra holds sms_to.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("date_format", "yyyy.MM.dd")
				.putString("mail_to", "me@example.com").putString("sms_to", "555").commit();
		GPSLocation1 a = main();
		fix(a, GPS, 45.5, 13.25, 0f, 321);
		click(a, R.id.location_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).matches(".* - \\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("45.500000"));
		assertArrayEquals(new String[] { "me@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("555", send.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
	}

	@Test
	public void saveOpensTheNewLocationEditorWithTheFix() {
		GPSLocation1 a = main();
		fix(a, GPS, 45.5, 13.25, 0f, 321);
		click(a, R.id.location_save);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Location_Editor1.class.getName(), i.getComponent().getClassName());
		// The fix is passed on as six-decimal text, with new_record set so that the editor creates
		// a row.
		assertEquals("45.500000", i.getStringExtra("lat"));
		assertEquals("13.250000", i.getStringExtra("lon"));
		assertEquals("321", i.getStringExtra("alt"));
		assertTrue(i.getBooleanExtra("new_record", false));
	}

	@Test
	public void listOpensTheSavedLocations() {
		GPSLocation1 a = main();
		click(a, R.id.location_list);
		assertEquals(Locations.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pinnedPointShowsClearAndZoomsTheMapToBothPoints() {
		// The controller is kept so that pause and resume can make the screen read the point that
		// Location_Editor1's pin button stored.
		ActivityController<GPSLocation1> c = start(GPSLocation1.class, null);
		GPSLocation1 a = c.get();
		Intent pin = new Intent().putExtra("lat", "48.5").putExtra("lon", "13.6").putExtra("title", "Home");
		Location_Editor1 editor = start(Location_Editor1.class, pin).get();
		Location_Editor1.RetData = true;
		editor.findViewById(R.id.btn_pin).performClick();
		c.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_clear_p2).getVisibility());
		fix(a, GPS, 45.5, 13.25, 0f, 0);
		MapView map = (MapView) a.findViewById(R.id.myMapView);
		// The two points are 3.0° apart in latitude and 0.35° apart in longitude (3,000,000 and
		// 350,000 microdegrees), and each half span must exceed that gap.
		assertTrue(map.getLatitudeSpan() / 2 > 3000000 && map.getLongitudeSpan() / 2 > 350000);
		click(a, R.id.btn_clear_p2);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_clear_p2).getVisibility());
		// Clearing hides the button and stores draw_point2 as 0.
		assertEquals(0, saved(a).getInt("draw_point2", -1));
	}

	@Test
	public void exitWithGpsOnAsksAndFinishes() {
		GPSLocation1 a = main();
		// With GPS on, Exit asks first under the gps_is_on title, and the negative button still
		// finishes the screen. Tapping the provider icon opens the location settings.
		click(a, R.id.btn_exit);
		assertEquals(a.getString(R.string.gps_is_on), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		click(a, R.id.satellite_on);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void refreshTimeMenuSavesTheIntervalOrKeepsTheOld() {
		GPSLocation1 a = main();
		shadowOf(a).clickMenuItem(R.id.menu_refresh_time);
		// The dialog offers ten intervals. Item 4 gives 5000 ms and is stored as 4; picking item 9
		// and then cancelling keeps 5000 ms.
		assertEquals(10, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5000, gps(a).getLocationRequests(GPS).get(0).getIntervalMillis());
		assertEquals(4, saved(a).getInt("refresh_time", -1));
		shadowOf(a).clickMenuItem(R.id.menu_refresh_time);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(5000, gps(a).getLocationRequests(GPS).get(0).getIntervalMillis());
	}

	@Test
	public void refreshTimeMapsToItsInterval() {
		GPSLocation1 a = main();
		for (int time = 0; time <= 10; time++) {
			a.RefreshTime = time;
			click(a, R.id.location_list);
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
			// The interval is 1000 × (time + 1) ms, so time 4 gives 5000, and time 10 falls back
			// to 1000. Each pass gets the new value applied by returning RESULT_OK from the list
			// screen, which re-requests updates.
			assertEquals(time == 10 ? 1000 : 1000 * (time + 1), gps(a).getLocationRequests(GPS).get(0).getIntervalMillis());
		}
	}

	@Test
	public void settingsMenuOpensSettingsAndAppliesThemOnReturn() {
		GPSLocation1 a = main();
		shadowOf(a).clickMenuItem(R.id.menu_my_settings);
		// Opening settings stops GPS. On return the zoom is set to 16, whatever it was (here 3),
		// and GPS is active again.
		assertFalse(a.GPSActive);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(GPSSettings.class.getName(), settings.getComponent().getClassName());
		MapView map = (MapView) a.findViewById(R.id.myMapView);
		map.getController().setZoom(3);
		shadowOf(a).receiveResult(settings, android.app.Activity.RESULT_OK, null);
		assertEquals(16, map.getZoomLevel());
		assertTrue(a.GPSActive);
	}

	@Test
	public void aboutShowsVersionAndOpensTheStorePages() {
		GPSLocation1 a = main();
		shadowOf(a).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		// The about dialog's first content group has four children: the version text, the app's
		// store page, the developer page and a close control, in that order.
		ViewGroup box = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) box.getChildAt(0)).getText().toString().startsWith("v.1.0\n"));
		box.getChildAt(1).performClick();
		assertEquals("market://details?id=com.dravonex.mylocation", shadowOf(a).getNextStartedActivity().getDataString());
		box.getChildAt(2).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("/developer?id="));
		box.getChildAt(3).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void plusFeaturesWithoutPlusShowNothingOrPromo() {
		GPSLocation1 a = main();
		// Without plus, screenshot only shows action_not_supported and the view mode stays 0. With
		// CanBePlus set, the same button opens Promo.
		a.CanBePlus = false;
		click(a, R.id.btn_screenshot);
		assertEquals(a.getString(R.string.action_not_supported), ShadowToast.getTextOfLatestToast());
		click(a, R.id.view_mode);
		assertEquals(0, a.ViewMode);
		a.CanBePlus = true;
		click(a, R.id.btn_screenshot);
		assertEquals(Promo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenshotIsSavedAndOpened() {
		GPSLocation1 a = main();
		// The picture is written to a non-empty file in a folder named screenshots, then opened
		// with ACTION_VIEW and announced with a toast that begins with picture_saved.
		GPSLocation1.RetData = true;
		click(a, R.id.btn_screenshot);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File shot = new File(view.getData().getPath());
		assertTrue(shot.getParent().endsWith("screenshots") && shot.length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.picture_saved)));
	}

	@Test
	public void dayNightSwitchesTheTextColours() {
		GPSLocation1 a = main();
		GPSLocation1.RetData = true;
		click(a, R.id.btn_daynight);
		// Item 1 applies the other text colour, and item 0 returns to opaque black.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xFF5EFF10, ((TextView) a.findViewById(R.id.mySpeed)).getCurrentTextColor());
		click(a, R.id.btn_daynight);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xFF000000, ((TextView) a.findViewById(R.id.mySpeed)).getCurrentTextColor());
	}

	@Test
	public void viewModeShowsTheTimes() {
		GPSLocation1 a = main();
		GPSLocation1.RetData = true;
		click(a, R.id.view_mode);
		assertEquals(a.getString(R.string.clock_state_runningtime), text(a, R.id.mySpeed));
		// View mode shows the running-time label until a fix arrives. A moving fix followed by a
		// stopped fix leaves the running time at 0:00:02 and the other two times at 0:00:01.
		fix(a, GPS, 45.5, 13.25, 5f, 0);
		fix(a, GPS, 45.5, 13.25, 0f, 0);
		assertEquals("0:00:02", text(a, R.id.mySpeed));
		assertEquals("0:00:01", text(a, R.id.mySpeedAvg));
		assertEquals("0:00:01", text(a, R.id.mySpeedTop));
	}

	@Test
	public void resetCountersAndSpeedUnit() {
		GPSLocation1 a = main();
		GPSLocation1.RetData = true;
		// At 10 m/s the top speed is 36 in the default unit, and unit 0 shows the same top speed
		// as 10. Reset then zeroes the top speed to "0", the average to "0.0" and totalmeters.
		fix(a, GPS, 45.5, 13.25, 10f, 0);
		assertEquals("36", text(a, R.id.mySpeedTop));
		shadowOf(a).clickMenuItem(R.id.menu_speed_unit);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("10", text(a, R.id.mySpeedTop));
		fix(a, GPS, 45.5, 13.25, 20f, 0);
		assertEquals("20", text(a, R.id.mySpeed));
		shadowOf(a).clickMenuItem(R.id.menu_reset_counters);
		assertEquals("0", text(a, R.id.mySpeedTop));
		assertEquals("0.0", text(a, R.id.mySpeedAvg));
		assertEquals(0, a.totalmeters);
	}

	@Test
	public void convertSpeedForEachUnit() {
		GPSLocation1 a = main();
		// Expected values for 10 m/s in units 0 to 4 follow well-known factors, for example 10 ×
		// 3.6 = 36 and 10 × 2.237 = 22.37.
		float[] perUnit = { 10f, 32.8f, 36f, 22.37f, 19.44f };
		for (int unit = 0; unit < perUnit.length; unit++) {
			a.SpeedUnit = unit;
			assertEquals(perUnit[unit], a.ConvertSpeed(10f), 0.001f);
		}
	}

	@Test
	public void promoOnEveryTenthStartAndRatingAfterItsCount() {
		// The fifth start shows the rating dialog. After the tenth start, CanBePlus is set and
		// Promo is the next activity started.
		GPSLocation1 a = null;
		for (int i = 1; i <= 10; i++) {
			a = main();
			if (i == 5) {
				assertEquals(a.getString(R.string.rate_my_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			}
		}
		assertTrue(a.CanBePlus);
		assertEquals(Promo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static int drawn(GPSLocation1 a, int id) {
		// Gives the resource id a view's background drawable was created from, as Robolectric's
		// shadow records it.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
