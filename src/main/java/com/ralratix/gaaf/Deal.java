/*
 * Holds one deal's details: ids, descriptions, discount, time range, links, like counts, sharing
 * text and RSVP data. Most fields are plain getter and setter pairs. The package-visible fields,
 * such as activity, which has a getter but no setter, can be set directly by other classes in the
 * package. parseDeals is the only logic. It fills the fixed storeIds table from XML and leaves
 * every other field as it was.
 */
package com.ralratix.gaaf;

import android.util.Log;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Deal {
	
	private int did;
	private String desc="";
	private String terms="";
	private String mname="";
	
	/**
	 * Stays null until setbLatLongList is called.
	 */
	private ArrayList<BlockLatLong> bLatLongList;
	
	/**
	 * Unlike the string fields given "", this field and redeemDate, fname, pctext, pcimg and
	 * finePrint start as null, and their getters return null until set.
	 */
	private String discountType;
	private float discountValue;
	private long start;
	private long end;
	private long alarmTime;
	String phone="",activity="",actext="";
	String url="";
	String listlink="";
	String redeemDate;
	String fname;
	String bigImage="";
	String link="";
	private String type="";
	private int like;
	private int dontLike;
	private String buttonAction="";
	private String moreLink="";
	private String pctext,pcimg;
	private String finePrint=null;
	int pos=0;
	/**
	 * Holds 50 rows of two columns. parseDeals writes only column 1, so column 0 stays null. A
	 * 51st store element throws ArrayIndexOutOfBoundsException, which the catch swallows, so only
	 * the first 50 stores are kept.
	 */
	String [][] storeIds = new String[50][2];
	  private String shareText="";
	  private String rsvp="";
	  /**
	   * Defaults to 2 until setPeople changes it.
	   */
	  private int people=2;
	
	
	
	public String getListlink() {
		return listlink;
	}

	public void setListlink(String listlink) {
		this.listlink = listlink;
	}

	public String getActext() {
		return actext;
	}

	public void setActext(String actext) {
		this.actext = actext;
	}

	
	 public String getPctext() {
		return pctext;
	}

	public void setPctext(String pctext) {
		this.pctext = pctext;
	}

	public String getPcimg() {
		return pcimg;
	}

	public void setPcimg(String pcimg) {
		this.pcimg = pcimg;
	}

	public String getRedeemDate() {
		return redeemDate;
	}

	public void setRedeemDate(String date) {
		this.redeemDate = date;
	}

	public ArrayList<BlockLatLong> getbLatLongList() {
		return bLatLongList;
	}

	public void setbLatLongList(ArrayList<BlockLatLong> bLatLongList) {
		this.bLatLongList = bLatLongList;
	}

	
	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}
	
	public String getFinePrint() {
		return finePrint;
	}

	public void setFinePrint(String finePrint) {
		this.finePrint = finePrint;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getActivity() {
		return activity;
	}
	
	
	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}
	
	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountType(String type) {
		this.discountType = type;
	}
	
	public float getDiscountValue() {
		return discountValue;
	}

	public void setDiscountValue(float valu) {
		this.discountValue = valu;
	}
	
	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}
	
	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}
	
	public long getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}
	
	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}
	
	public int getDontLike() {
		return dontLike;
	}

	public void setDontLike(int dontLike) {
		this.dontLike = dontLike;
	}
	
	public String getButtonAction() {
		return buttonAction;
	}

	public void setButtonAction(String buttonAction) {
		this.buttonAction = buttonAction;
	}
	
	public String getMoreLink() {
		return moreLink;
	}

	public void setMoreLink(String moreLink) {
		this.moreLink = moreLink;
	}
	
	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	
	public String getRSVP() {
		return rsvp;
	}

	public void setRSVP(String rsvp) {
		this.rsvp = rsvp;
	}
	
	public int getPeople() {
		return people;
	}

	public void setPeople(int people) {
		this.people = people;
	}
	
	/**
	 * Reads every "store" element and puts the value of its first attribute into storeIds, using the
	 * store's position as the row. No other field is set.
	 */
	public void parseDeals(String xmlStr) {
		try {
			// Get our factory and get an instance
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Leaves entity references as reference nodes in the tree instead of replacing them
			// with their text.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource source = new InputSource();

			// Get the data from our xmlStr and wrap in an inputsource
			source.setCharacterStream(new StringReader(xmlStr));

			// Parse the inputsource...
			Document doc = db.parse(source);

			// Get all store elements
			NodeList nodes = doc.getElementsByTagName("store");
			// getElementsByTagName returns matches in document order, nested store elements
			// included, and each match's index becomes its row.
			Log.v("My Stores", ""+nodes.getLength()+" stores found");

			// Loop through the list, storing the first attribute of each store
			for (int loop = 0; loop < nodes.getLength (); loop++) {
				// Get next node
				Node aNode = nodes.item(loop);

				// Get its attributes
				NamedNodeMap attributes = aNode.getAttributes();

				// Get the first attribute
				Node theAttribute = attributes.item(0);

				// Get the value of the attribute...
				String foundid = theAttribute.getNodeValue();
				// A second parse overwrites rows from 0 upward. Rows beyond the new store count
				// keep their old values. A store element with no attributes makes item(0) return
				// null, so getNodeValue throws and the loop stops at that store. When a store has
				// several attributes, a DOM NamedNodeMap keeps no fixed order, so which one is
				// item(0) depends on the parser.
				storeIds[loop][1] = foundid;

				((Element) aNode).getElementsByTagName("name");
			}

		} catch (Exception e) {
			// Any failure, malformed XML included, is logged and swallowed, and storeIds keeps whatever
			// was written before it.
			e.printStackTrace();
			Log.v("My Stores", "Failed to extract store names");
		}

	}

}
