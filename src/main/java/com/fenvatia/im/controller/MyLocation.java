/*
 * Location attachment holding coordinates and a place name, set once by the constructor; the class
 * offers no setters.
 */
package com.fenvatia.im.controller;

/**
 * Location attachment: coordinates and the place name.
 */
public class MyLocation {
	/**
	 * Values are stored as given, with no range check.
	 */
	private double latitude;
	private double longitude;
	private String placeName;

	public MyLocation(double latitude, double longitude, String placeName) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.placeName = placeName;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPlaceName() {
		return placeName;
	}
}
