// Stand-in for the Google Maps v1 add-on (not served here): no renderer, the view lists the overlay items by title.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class MapView extends LinearLayout {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	@Override
	public void invalidate() {
		// The framework may call this before the fields are set.
		if (overlays != null) {
			removeAllViews();
			for (Overlay o : new LinkedHashSet<Overlay>(overlays)) {
				if (o instanceof ItemizedOverlay) {
					final ItemizedOverlay<?> io = (ItemizedOverlay<?>) o;
					for (int i = 0; i < io.items.size(); i++) {
						final int index = i;
						TextView row = new TextView(getContext());
						row.setText(io.items.get(i).getTitle());
						row.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Taps go straight to onTap by row index, without the library's
								// hit test on the marker.
								io.onTap(index);
							}
						});
						addView(row);
					}
				}
			}
		}
		super.invalidate();
	}
}
