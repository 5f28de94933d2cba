// Stand-in for Google Maps Android API v2 (not served here): only what the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// One map, with its markers, for the fragment's life: a re-created view hands the same one back.
		if (map == null) map = new GoogleMap(getActivity());
		else if (map.view.getParent() != null) ((ViewGroup) map.view.getParent()).removeView(map.view);
		return map.view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
