/*
 * Starts the app the way a launcher would: it asks the package manager for the launch intent,
 * builds that activity through to resumed, prints the action bar title and subtitle and the
 * visible texts under the content view, then checks the title against app_name.
 */
package com.dravonex.mylocation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the host starts the launcher activity that the manifest names, as Android
 * does, and this prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsOnTheMainScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name comes from the intent's component, and asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println("[" + activity.getActionBar().getTitle() + " - " + activity.getActionBar().getSubtitle() + "]");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
		assertEquals(context.getString(R.string.app_name), activity.getActionBar().getTitle().toString());
	}

	/**
	 * Walks the view tree depth first: a hidden view hides its whole subtree, buttons are skipped
	 * although they are TextViews, and each non-empty text prints as its id's entry name and its
	 * text.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).length() > 0) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
