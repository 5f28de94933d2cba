/*
 * Holds the map's store pins in a list that the overlay reads through size and createItem. Items
 * added with either method appear only after onPopulate calls populate, so all pins should be
 * added first and populate called last. addOverlayItem gives a pin its own marker, anchored at the
 * bottom centre like the default one. A tap shows that item's title as a short toast.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The store pins of the map screen. Items added here show after onPopulate, and a tap on one shows
 * its title.
 */
public class MyOverlays extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context ctxt;

	public MyOverlays(Context ctxt, Drawable defaultMarker, MapView mapView, GeoPoint p) {
		super(boundCenterBottom(defaultMarker));
		this.ctxt = ctxt;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
	}

	public void addOverlayItem(OverlayItem overlay, Drawable marker) {
		overlay.setMarker(boundCenterBottom(marker));
		mOverlays.add(overlay);
	}

	public void onPopulate() {
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		Toast.makeText(ctxt, mOverlays.get(index).getTitle(), Toast.LENGTH_SHORT).show();
		return true;
	}
}
