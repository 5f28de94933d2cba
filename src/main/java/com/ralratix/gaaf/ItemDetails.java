/*
 * Holds a product's id, name and price as strings; each field stays null until its setter is
 * called.
 */
package com.ralratix.gaaf;

/**
 * One product of a category's product list.
 */
public class ItemDetails {

	private String pid;
	private String name;
	private String price;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
