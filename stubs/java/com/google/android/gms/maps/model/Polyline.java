// Stand-in for Google Maps Android API v2 (not served here): only what the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

	private final List<Polyline> map;

	public Polyline(List<Polyline> map) {
		this.map = map;
		map.add(this);
	}

	public void remove() {
		map.remove(this);
	}
}
