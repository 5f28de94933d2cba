/*
 * Map fragment that calls its host activity once that activity exists, so the host can fetch the
 * map. A host that does not implement OnMapReadyListener makes the cast throw ClassCastException.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Store map. Its activity hears through onMapReady once getMap() returns the map.
 */
public class CustomMapFragment extends SupportMapFragment {

	public interface OnMapReadyListener {
		public void onMapReady();
	}

	public CustomMapFragment(Context ctxt) {
		super();
	}

	/** Android makes the fragment again through this one after a rotation. */
	public CustomMapFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((OnMapReadyListener) getActivity()).onMapReady();
	}
}
