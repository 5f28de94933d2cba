// Stand-in for Google Maps Android API v2 (not served here): only what the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

	private final List<Polyline> polylines;

	public Polyline(List<Polyline> polylines) {
		this.polylines = polylines;
		polylines.add(this);
	}

	public void remove() {
		polylines.remove(this);
	}
}
