/*
 * Plain holder of a day name with its opening and closing times, kept as the strings they arrive
 * in; no field is checked or parsed.
 */
package com.ralratix.gaaf;

/**
 * Opening and closing time of one day (or a group of days) of a store.
 */
public class Hours {

	private String name;
	private String open;
	private String close;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}
}
