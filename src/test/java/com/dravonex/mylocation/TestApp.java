/*
 * Helpers the tests share: reset clears the database helper singleton by reflection and makes
 * AsyncTask work run inline, start builds an activity through to resumed, and fix pushes a
 * Location through the shadow LocationManager.
 */
package com.dravonex.mylocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the tests share: a fresh app for each test, and the host's part in starting screens. */
final class TestApp {

	/** The app keeps its database helper in a static; each test gets its own database. */
	static void reset() throws Exception {
		Field instance = DBHandler_Locations.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// The old helper is closed before the field is cleared, so its connection is not left
		// open.
		if (instance.get(null) != null) {
			((DBHandler_Locations) instance.get(null)).close();
		}
		instance.set(null, null);
		// Each task now runs on the calling thread, so background work has finished when the call
		// that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static GPSLocation1 main() {
		return start(GPSLocation1.class, null).get();
	}

	static ShadowGpsLocationManager gps(Context context) {
		// Works only while ShadowGpsLocationManager is the shadow in force; otherwise the cast on
		// return throws.
		return Shadow.extract(context.getSystemService(Context.LOCATION_SERVICE));
	}

	static void fix(Activity activity, String provider, double lat, double lon, float speed, double alt) {
		Location loc = new Location(provider);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setSpeed(speed);
		loc.setAltitude(alt);
		// The paused main looper's clock moves forward first, so the time stamps read below are
		// later than those of any earlier fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps(activity).simulateLocation(provider, loc);
		// Runs what the delivery posted to the main looper before returning.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
