// Stand-in for the Google Maps v1 add-on (not served here): only what the app calls.
package com.google.android.maps;

public class MapController {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	/**
	 * Returns the level unclamped, where the library keeps it within the map's range.
	 */
	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}
}
