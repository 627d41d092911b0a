// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: see README.
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over a MapView. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}
