/*
 * Robolectric tests for three things: the promo screen, the date format chosen in settings
 * reaching the share subject, and AppRater's start counting with its three buttons. Each test
 * starts from reset(), so the start counts and the stop flag begin unset.
 */
package com.dravonex.mylocation;

import static com.dravonex.mylocation.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PromoSettingsTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void promoOffersThePlusVersion() {
		Location_Editor1 editor = start(Location_Editor1.class, null).get();
		// A Location_Editor1 started without extras opens Promo from its pin button, and that
		// intent is reused to start Promo twice.
		editor.findViewById(R.id.btn_pin).performClick();
		Intent open = shadowOf(editor).getNextStartedActivity();
		Promo promo = start(Promo.class, open).get();
		assertEquals(promo.getString(R.string.promo), text(promo, R.id.textPlus));
		assertEquals(promo.getString(R.string.whats_new), text(promo, R.id.textView1));
		promo.findViewById(R.id.btn_ok).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(promo).peekNextStartedActivity().getAction());
		assertEquals("market://details?id=com.dravonex.mylocation_plus", shadowOf(promo).getNextStartedActivity().getDataString());
		Promo later = start(Promo.class, open).get();
		later.findViewById(R.id.btn_later).performClick();
		assertTrue(later.isFinishing());
	}

	@Test
	public void dateFormatChosenInSettingsDatesTheShareSubject() {
		GPSLocation1 main = main();
		shadowOf(main).clickMenuItem(R.id.menu_my_settings);
		GPSSettings settings = start(GPSSettings.class, shadowOf(main).getNextStartedActivity()).get();
		ListPreference format = (ListPreference) settings.findPreference("date_format");
		assertArrayEquals(settings.getResources().getStringArray(R.array.date_format), format.getEntries());
		assertNotNull(settings.findPreference("mail_to"));
		assertNotNull(settings.findPreference("sms_to"));
		ListView rows = settings.getListView();
		// Tapping the first row opens the date_format list, and choice 2 stores yyyy-MM-dd.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals("yyyy-MM-dd", PreferenceManager.getDefaultSharedPreferences(main).getString("date_format", ""));

		main.findViewById(R.id.location_share).performClick();
		idle();
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The subject is the location label, " - ", today's date in the chosen format, and then a
		// space before the time.
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(main.getString(R.string.location) + " - " + today + " "));
	}

	/** Launches the prompt counts from a started main screen; says whether the prompt came. */
	private static boolean launches(GPSLocation1 main, boolean plus, int count) {
		// Clearing first means a dialog found afterwards came from these calls. Each call adds to
		// the count that main() already raised.
		ShadowAlertDialog.reset();
		for (int i = 0; i < count; i++) {
			AppRater.app_launched(main, plus);
		}
		return ShadowAlertDialog.getLatestAlertDialog() != null;
	}

	@Test
	public void ratingPromptComesAfterItsCountAndOpensTheStore() {
		GPSLocation1 main = null;
		for (int i = 1; i <= 5; i++) {
			ShadowAlertDialog.reset();
			main = main();
			// Each main() counts one start, and only the fifth shows the dialog.
			assertEquals(i == 5, ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		assertEquals(main.getString(R.string.rate_my_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.dravonex.mylocation", shadowOf(main).getNextStartedActivity().getDataString());
		// Rating sets the stop flag, so six more launches show nothing.
		assertFalse(launches(main, false, 6));
	}

	@Test
	public void ratingLaterAsksAgainAndNoThanksStops() {
		GPSLocation1 main = main();
		// main() counted one start, and four more reach five. Remind later resets the count, so
		// four launches stay silent and the fifth prompts again.
		assertTrue(launches(main, true, 4));
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(launches(main, true, 4));
		assertTrue(launches(main, true, 1));
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(launches(main, true, 6));
	}

	@Test
	public void ratingForThePlusVersionOpensItsStorePage() {
		GPSLocation1 main = main();
		// With plus set, Rate opens the plus listing.
		assertTrue(launches(main, true, 4));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.dravonex.mylocation_plus", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
