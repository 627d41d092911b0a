package com.dravonex.mylocation;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's LocationManager refuses the GpsStatus calls above API 30 whatever the app targets;
 * the platform serves them for targets up to 30, as this shadow does. A test hands it a GnssStatus.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
	/**
	 * Each listener is held once and notified in the order added.
	 */
	private final Set<GpsStatus.Listener> listeners = new LinkedHashSet<>();
	/**
	 * Empty until a test delivers a status.
	 */
	private GnssStatus lastStatus = new GnssStatus.Builder().build();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		listeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// Ignores its argument and builds from the last delivered status.
		return GpsStatus.create(lastStatus, 0);
	}

	public List<GpsStatus.Listener> getGpsStatusListeners() {
		return new ArrayList<>(listeners);
	}

	public void deliverGnssStatus(GnssStatus status) {
		// Set first, so a listener calling getGpsStatus sees this status.
		lastStatus = status;
		// Loops over a copy, so a listener may remove itself.
		for (GpsStatus.Listener listener : getGpsStatusListeners()) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
