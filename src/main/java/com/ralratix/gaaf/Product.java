/*
 * Public mutable fields with no accessors; nut stays null until a caller assigns a list.
 */
package com.ralratix.gaaf;

import java.util.ArrayList;

/**
 * One product with its nutrition rows, filled by mwgutils.getProductData.
 */
public class Product {

	public String name;
	public String desc;
	public float price;
	public String action;
	public ArrayList<Nutrition> nut;
}
