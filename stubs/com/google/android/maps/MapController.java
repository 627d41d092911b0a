// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: see README.
package com.google.android.maps;

/** Moves and zooms its MapView; moves are made at once, without animation. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/** Picks the closest zoom whose spans hold the given ones. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (MapView.latitudeSpan(zoom) < latSpanE6 || MapView.longitudeSpan(zoom) < lonSpanE6)) {
			zoom--;
		}
		mapView.setZoom(zoom);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCentre(point);
	}
}
