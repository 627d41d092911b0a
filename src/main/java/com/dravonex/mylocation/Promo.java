/*
 * Screen offering the plus version. OK opens its store listing through a market URI and closes the
 * screen; Later only closes it.
 */
package com.dravonex.mylocation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * Offers the plus version to users who don't have it.
 */
public class Promo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo);

		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "com.dravonex.mylocation_plus"));
				startActivity(browserIntent);
				// Closing after the launch means Back from the store does not return to this
				// offer.
				finish();
			}
		});

		Button btn_later = (Button) findViewById(R.id.btn_later);
		btn_later.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
