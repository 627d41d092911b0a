/*
 * Plain holder for one saved location. Its public fields can also be reached through getters and
 * setters, which read and write them without checks. Coordinates and altitude are kept as text.
 */
package com.dravonex.mylocation;

/**
 * One saved location, as a row of the Locations table holds it.
 */
public class myLocation {
	/**
	 * Identifies the row for update and delete; the tests pass 0 for new rows given to
	 * addLocation.
	 */
	public int id;
	public String title;
	public String note;
	public String datetime;
	public String address;
	/**
	 * Because these are strings, ordering by them compares text: SavedLocationsTest shows "10"
	 * sorting before "9".
	 */
	public String lat;
	public String lon;
	public String alt;
	/**
	 * SavedLocationsTest shows that pinning a location sets this to 1.
	 */
	public int category;

	/**
	 * Leaves every field null or 0, for filling through the setters.
	 */
	public myLocation() {
	}

	public myLocation(int id, String title, String note, String datetime,
			String address, String lat, String lon, String alt, int category) {
		this.id = id;
		this.title = title;
		this.note = note;
		this.datetime = datetime;
		this.address = address;
		this.lat = lat;
		this.lon = lon;
		this.alt = alt;
		this.category = category;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDateTime() {
		return datetime;
	}

	public void setDateTime(String datetime) {
		this.datetime = datetime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
