package com.dravonex.mylocation;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default SharedPreferences that GPSLocation1 reads: date_format, mail_to and sms_to.
 */
public class GPSSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys are defined in R.layout.preferences. Renaming one there changes what
		// GPSLocation1 finds in the default preferences.
		addPreferencesFromResource(R.layout.preferences);
	}
}
