// Stand-in for the Google Maps v1 add-on (not served here): only what the app calls.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
