/*
 * Holds one merchant's data. The id is stored as a string but is read and written as an int.
 */
package com.ralratix.gaaf;

public class Merchant {
	
	public String 	STORE_FNAME = "stores";
	public int	MAX_STORES 	= 25;
	private String mid = null ;
	private String name = null;
	String org;
	String zip;
	String city;

	String street;
	private String  address;
	String state;
	String havedeals;
	String haveproducts;
	String havecard;
	String mwg;
	double lat;
	double lon;
	String phone;
	String url;
	int	cat;
	
	Boolean debug = false;
	
	public int getMID(){
		// Call `setMID` first: before that `mid` is null and `parseInt` throws
		// `NumberFormatException`.
		return Integer.parseInt(mid);
	}

	
	public void setMID(int sid) {
		this.mid = Integer.toString(sid);
	}

	
	public String getMname() {
		return name;
	}

	
	public void setMname(String sname) {
		this.name = sname;
	}

	
	public String getAddress() {
		return address;
	}

	
	public void setAddress(String saddress) {
		this.address = saddress;
	}

}
