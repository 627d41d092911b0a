package com.dravonex.mylocation;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The app makes a new Geocoder for each fix; this one answers every instance with the test's addresses. */
@Implements(Geocoder.class)
public class ShadowAddressGeocoder {
	/**
	 * Static, so every Geocoder instance returns the same list whatever the coordinates or
	 * maxResults; nothing here resets it.
	 */
	static List<Address> addresses = new ArrayList<>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}
}
