// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: see README.
// It fetches and draws no map tiles; it keeps the map's state and draws its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A map view: centre, zoom, satellite and traffic flags, and a list of overlays. */
public class MapView extends View {
	static final int MAX_ZOOM = 21;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<>();
	private GeoPoint centre = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean satellite, traffic, builtInZoomControls;

	/**
	 * Unlike the add-on, which throws unless the context is a MapActivity, this accepts any
	 * context.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Zoom 1 shows the whole world; each level halves both spans. */
	static int latitudeSpan(int zoom) {
		return 180000000 >> (zoom - 1);
	}

	static int longitudeSpan(int zoom) {
		return 360000000 >> (zoom - 1);
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	void setCentre(GeoPoint point) {
		centre = point;
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getLatitudeSpan() {
		return latitudeSpan(zoom);
	}

	public int getLongitudeSpan() {
		return longitudeSpan(zoom);
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public void setTraffic(boolean on) {
		traffic = on;
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}
}
