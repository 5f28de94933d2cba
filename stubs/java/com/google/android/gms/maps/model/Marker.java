// Stand-in for Google Maps Android API v2 (not served here): only what the app calls.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;
	private final Runnable hide;

	public Marker(MarkerOptions options, Runnable hide) {
		this.options = options;
		this.hide = hide;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	/**
	 * Closes whatever info window is open, even another marker's.
	 */
	public void hideInfoWindow() {
		hide.run();
	}
}
