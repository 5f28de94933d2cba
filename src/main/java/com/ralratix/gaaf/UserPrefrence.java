/*
 * Holds one user's settings: a marketing-email choice, a language stored as an int, offer values,
 * a zip code, a date of birth, a member-since value, and a set of String fields named burger,
 * chicken, fries and so on. Each getter and setter returns or stores its field as given, with no
 * checks or defaults. An unset String reads as null, and Lang reads as 0.
 */
package com.ralratix.gaaf;

public class UserPrefrence {

	private String markEmail;
	/**
	 * The fields Lang, Zip and Break are capitalised, so their setters' parameters have different
	 * names and are assigned without this.
	 */
	private int Lang;
	private String newOffer;
	private String aExpireOffer;
	private String burger;
	private String Zip;
	private String chicken;
	private String Break;
	private String wraps;
	private String salads;
	private String fries;
	private String drinks;
	private String mccafe;
	private String sweet;
	private String happydeals;
	private String dob;
	private String userSince;
	
	
	
	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getUserSince() {
		return userSince;
	}

	public void setUserSince(String userSince) {
		this.userSince = userSince;
	}

	public String getMarkEmail() {
		return markEmail;
	}

	public void setMarkEmail(String markEmail) {
		this.markEmail = markEmail;
	}

	public int getLang() {
		return Lang;
	}

	public void setLang(int lang) {
		Lang = lang;
	}

	public String getNewOffer() {
		return newOffer;
	}

	public void setNewOffer(String newOffer) {
		this.newOffer = newOffer;
	}

	/**
	 * The accessor names keep the field's lowercase a, as getaExpireOffer and setaExpireOffer, and
	 * callers must use those exact names.
	 */
	public String getaExpireOffer() {
		return aExpireOffer;
	}

	public void setaExpireOffer(String aExpireOffer) {
		this.aExpireOffer = aExpireOffer;
	}

	public String getBurger() {
		return burger;
	}

	public void setBurger(String burger) {
		this.burger = burger;
	}

	public String getZip() {
		return Zip;
	}

	public void setZip(String zip) {
		Zip = zip;
	}

	public String getChicken() {
		return chicken;
	}

	public void setChicken(String chicken) {
		this.chicken = chicken;
	}

	public String getBreak() {
		return Break;
	}

	/**
	 * The parameter is named break1 because break is a Java keyword.
	 */
	public void setBreak(String break1) {
		Break = break1;
	}

	public String getWraps() {
		return wraps;
	}

	public void setWraps(String wraps) {
		this.wraps = wraps;
	}

	public String getSalads() {
		return salads;
	}

	public void setSalads(String salads) {
		this.salads = salads;
	}

	public String getFries() {
		return fries;
	}

	public void setFries(String fries) {
		this.fries = fries;
	}

	public String getDrinks() {
		return drinks;
	}

	public void setDrinks(String drinks) {
		this.drinks = drinks;
	}

	public String getMccafe() {
		return mccafe;
	}

	public void setMccafe(String mccafe) {
		this.mccafe = mccafe;
	}

	public String getSweet() {
		return sweet;
	}

	public void setSweet(String sweet) {
		this.sweet = sweet;
	}

	public String getHappydeals() {
		return happydeals;
	}

	public void setHappydeals(String happydeals) {
		this.happydeals = happydeals;
	}

}
