// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: see README.
package com.google.android.maps;

import android.graphics.Point;

/** Turns a GeoPoint into view pixels, linearly around the map's centre. */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint centre = mapView.getMapCenter();
		out.x = mapView.getWidth() / 2 + (int) ((long) (in.getLongitudeE6() - centre.getLongitudeE6())
				* mapView.getWidth() / mapView.getLongitudeSpan());
		out.y = mapView.getHeight() / 2 - (int) ((long) (in.getLatitudeE6() - centre.getLatitudeE6())
				* mapView.getHeight() / mapView.getLatitudeSpan());
		return out;
	}
}
