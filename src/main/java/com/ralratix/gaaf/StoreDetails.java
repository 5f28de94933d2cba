/*
 * Mutable holder for one store's data, filled through its setters. Every string starts as an empty
 * string, so a reader can call length() or equals() on any field without a null check. mid, the
 * only number, reads 0 until it is set.
 */
package com.ralratix.gaaf;

import java.util.ArrayList;

/**
 * One store's details and its seven days of hours, Monday first. Strings start as "" so a
 * failed parse leaves an empty store.
 */
public class StoreDetails {

	private String mname = "";
	private String madd1 = "";
	private String madd2 = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private int mid;
	private String type = "";
	private String phone = "";
	private String pplace = "";
	private String drthru = "";
	private String arcrd = "";
	private String wifi = "";
	private String mcdflg = "";
	private String octFlag = "";
	/**
	 * Package-visible and created empty, so code in this package can append rows or loop over it
	 * before any are added; the Monday-first order comes from whoever fills it, not from this
	 * class.
	 */
	ArrayList<Hours> hours = new ArrayList<Hours>();

	/**
	 * Setters store the value as given, so passing null replaces the empty-string start value.
	 */
	public void setMname(String mname) {
		this.mname = mname;
	}

	public void setMadd1(String madd1) {
		this.madd1 = madd1;
	}

	public void setMadd2(String madd2) {
		this.madd2 = madd2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPplace() {
		return pplace;
	}

	public void setPplace(String pplace) {
		this.pplace = pplace;
	}

	public String getDrthru() {
		return drthru;
	}

	public void setDrthru(String drthru) {
		this.drthru = drthru;
	}

	public String getArcrd() {
		return arcrd;
	}

	public void setArcrd(String arcrd) {
		this.arcrd = arcrd;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public String getMcdflg() {
		return mcdflg;
	}

	public void setMcdflg(String mcdflg) {
		this.mcdflg = mcdflg;
	}

	public String getOctFlag() {
		return octFlag;
	}

	public void setOctFlag(String octFlag) {
		this.octFlag = octFlag;
	}
}
