/*
 * Plain holder for one menu category: three string fields, each stored and returned unchanged,
 * with no check on the sub flag's value and no default but null.
 */
package com.ralratix.gaaf;

/**
 * One food menu category; sub "Y" has sub-categories, "N" a product list.
 */
public class ParentCategory {

	private String pcid;
	private String pctxt;
	private String sub;

	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}

	public String getPctxt() {
		return pctxt;
	}

	public void setPctxt(String pctxt) {
		this.pctxt = pctxt;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}
}
