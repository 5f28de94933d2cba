// Stand-in for Google Maps Android API v2 (not served here): only what the app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
