/*
 * Map fragment for the route screen that calls its host's onMapReadyRoute once the activity is
 * created. A host that does not implement OnMapReadyRouteListener makes the cast throw.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Route map. Its activity hears through onMapReadyRoute once getMap() returns the map.
 */
public class MapRouteFragment extends SupportMapFragment {

	public interface OnMapReadyRouteListener {
		public void onMapReadyRoute();
	}

	public MapRouteFragment(Context ctxt) {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((OnMapReadyRouteListener) getActivity()).onMapReadyRoute();
	}
}
