// Stand-in for Google Maps Android API v2 (not served here): only what the app calls.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControls = true;

	/**
	 * The setting is only stored, and no zoom controls are drawn.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}
}
