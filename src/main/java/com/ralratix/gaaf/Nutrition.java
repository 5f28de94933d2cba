/*
 * Plain holder for one nutrition line of a product: the nutrient's name, its value and its daily
 * share, all kept as unparsed strings.
 */
package com.ralratix.gaaf;

/**
 * One nutrition row of a product: name, value and daily share.
 */
public class Nutrition {

	private String name;
	private String val;
	private String daily;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getDaily() {
		return daily;
	}

	public void setDaily(String daily) {
		this.daily = daily;
	}
}
