// Stand-in for Google Maps Android API v2 (not served here): only what the app calls.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {

	public final double latitude;
	public final double longitude;

	/**
	 * Stores both values as given; the library clamps latitude to ±90 and wraps longitude into
	 * -180 to 180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		public LatLng createFromParcel(Parcel in) {
			return new LatLng(in.readDouble(), in.readDouble());
		}

		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};
}
