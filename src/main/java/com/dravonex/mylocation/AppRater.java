/*
 * Counts app starts in the private "apprater" preferences and, once the count reaches the
 * threshold, shows a rating dialog on every start until a button sets the stop flag. app_launched
 * hands its uncommitted editor to showRateDialog, and the button handlers later write and commit
 * through that same editor. Rate and No thanks set the stop flag. Remind later resets the count to
 * zero, so the dialog returns on the fifth start after that.
 */
package com.dravonex.mylocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been started often enough.
 */
public class AppRater {
	/**
	 * The count check uses >=, so a dialog dismissed without any button shows again on every later
	 * start, at counts 5, 6, 7 and so on.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context mContext, boolean plus) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the flag is set, starts are no longer counted.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog(mContext, editor, plus);
		}
		// Showing the dialog does not block, so this commit stores the new count at once; a later
		// button click commits its own change over it.
		editor.commit();
	}

	static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor, final boolean plus) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.menu_rate);
		builder.setMessage(R.string.rate_my_app);
		builder.setPositiveButton(R.string.menu_rate,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						// The plus flag decides which store listing opens.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ (plus ? "com.dravonex.mylocation_plus"
												: "com.dravonex.mylocation"))));
					}
				});
		builder.setNeutralButton(R.string.remind_later,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After this reset the next start counts 1, so the prompt waits five more
						// starts.
						editor.putLong("launch_count", 0);
						editor.commit();
					}
				});
		builder.setNegativeButton(R.string.no_thanks,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
				});
		builder.create().show();
	}
}
