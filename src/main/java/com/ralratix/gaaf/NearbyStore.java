/*
 * Store record for the nearby list that travels between screens as a Parcelable. writeToParcel
 * writes every field in a fixed order, and CREATOR hands the parcel to the private constructor,
 * which reads the fields back in that same order. The fields are filled one at a time through
 * setters after the no-argument constructor.
 */
package com.ralratix.gaaf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * One store of the nearby list; Parcelable so the list can go to SearchActivity.
 */
public class NearbyStore implements Parcelable {

	private int mid;
	private String mname;
	private LatLng latLng;
	private String maddress;
	private String ocflag;
	private String mcdFlg;
	private String city;
	private String type;
	private String filter;
	private double distanceCurrent;

	public NearbyStore() {
	}

	/**
	 * The read order must match writeToParcel field for field; swapping two string reads would
	 * silently exchange their values.
	 */
	private NearbyStore(Parcel in) {
		mid = in.readInt();
		mname = in.readString();
		// LatLng is itself Parcelable, so it is read with its own class loader; a null latLng
		// written by writeParcelable reads back as null.
		latLng = in.readParcelable(LatLng.class.getClassLoader());
		maddress = in.readString();
		ocflag = in.readString();
		mcdFlg = in.readString();
		city = in.readString();
		type = in.readString();
		filter = in.readString();
		distanceCurrent = in.readDouble();
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getMaddress() {
		return maddress;
	}

	public void setMaddress(String maddress) {
		this.maddress = maddress;
	}

	public String getOcflag() {
		return ocflag;
	}

	public void setOcflag(String ocflag) {
		this.ocflag = ocflag;
	}

	public String getMcdFlg() {
		return mcdFlg;
	}

	public void setMcdFlg(String mcdFlg) {
		this.mcdFlg = mcdFlg;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public double getDistanceCurrent() {
		return distanceCurrent;
	}

	public void setDistanceCurrent(double distanceCurrent) {
		this.distanceCurrent = distanceCurrent;
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mid);
		dest.writeString(mname);
		// flags are passed on to LatLng's own writeToParcel.
		dest.writeParcelable(latLng, flags);
		dest.writeString(maddress);
		dest.writeString(ocflag);
		dest.writeString(mcdFlg);
		dest.writeString(city);
		dest.writeString(type);
		dest.writeString(filter);
		dest.writeDouble(distanceCurrent);
	}

	public static final Parcelable.Creator<NearbyStore> CREATOR = new Parcelable.Creator<NearbyStore>() {
		public NearbyStore createFromParcel(Parcel in) {
			return new NearbyStore(in);
		}

		// The platform calls this to build arrays when a list of stores is unparceled.
		public NearbyStore[] newArray(int size) {
			return new NearbyStore[size];
		}
	};
}
