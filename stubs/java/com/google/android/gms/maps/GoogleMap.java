// Stand-in for Google Maps Android API v2 (not served here): no renderer, its view lists the markers by title.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final ScrollView view;
	private final LinearLayout list;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private View infoWindow;
	private InfoWindowAdapter adapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap(Context context) {
		view = new ScrollView(context);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		view.addView(list);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, update.zoom != null ? update.zoom : camera.zoom);
		// Like the real map, listeners hear of the change after the call returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(camera);
				}
			}
		});
	}

	/**
	 * Jumps at once, where the library animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options, new Runnable() {
			public void run() {
				hideInfoWindow();
			}
		});
		markers.add(m);
		show();
		return m;
	}

	/**
	 * The options are dropped, so nothing is drawn, unlike the library.
	 */
	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(polylines);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		show();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter a) {
		adapter = a;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
		infoWindowClickListener = l;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		cameraChangeListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	/**
	 * Rebuilding the list closes any open info window, which adding a marker on the real map does
	 * not do.
	 */
	private void show() {
		hideInfoWindow();
		list.removeAllViews();
		for (final Marker m : markers) {
			TextView row = new TextView(list.getContext());
			row.setText(m.getTitle());
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tap(m);
				}
			});
			list.addView(row);
		}
	}

	/**
	 * When the listener returns false, the library also centres the camera on the marker; here
	 * only the window opens.
	 */
	private void tap(final Marker m) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(m)) {
			return;
		}
		hideInfoWindow();
		// The library draws the adapter's view as a still image; here it stays a live view at the
		// top of the list.
		View w = adapter == null ? null : adapter.getInfoWindow(m);
		if (w == null && adapter != null) {
			w = adapter.getInfoContents(m);
		}
		if (w == null) {
			w = new TextView(list.getContext());
			((TextView) w).setText(m.getTitle());
		}
		if (w.getParent() != null) {
			((ViewGroup) w.getParent()).removeView(w);
		}
		w.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(m);
				}
			}
		});
		infoWindow = w;
		list.addView(w, 0);
	}

	private void hideInfoWindow() {
		if (infoWindow != null) {
			list.removeView(infoWindow);
			infoWindow = null;
		}
	}
}
