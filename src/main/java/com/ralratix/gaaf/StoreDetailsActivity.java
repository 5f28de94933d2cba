/*
 * Shows one store's details. The store id, name, city, address and coordinates arrive as Intent
 * extras. onCreate fills the header from those extras and starts a worker thread that downloads
 * the store's XML into data, then signals storeDetailsHandler. On the main thread that handler
 * parses the XML into storeDetails, fills the hours, status, facility and phone views, and only
 * then adds the map fragment, whose onMapReady callback places the store marker. A second path
 * draws a route: when MapRouteFragment reports ready, setRoute starts getDirections, whose worker
 * fills directionPoint from the Directions XML, and routeHandler draws it. MainActivity's static
 * activities counter and isServiceRunning flag decide when the shared location service starts and
 * stops.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StoreDetailsActivity extends FragmentActivity implements
		CustomMapFragment.OnMapReadyListener, View.OnClickListener, MapRouteFragment.OnMapReadyRouteListener {

	/**
	 * Store coordinates. They are assigned only in setMap, from the "lat"/"lon" extras, so they
	 * hold 0.0 until the store map has reported ready. setRoute, getDirections and the directions
	 * button all read them.
	 */
	private double lat;
	private double lon;
	/**
	 * The user's current position, read from mwgutils. setRoute and the directions button refresh
	 * it before each use.
	 */
	private double latdest;
	private double londest;
	/**
	 * Name and City come from the Intent extras. Name becomes the marker title on both maps.
	 * initializeTviews turns a null or "?" City into "".
	 */
	private String Name;
	private String City;
	private Polyline polyLine;
	private GoogleMap routeMapView;
	private CustomMapFragment mapFragment;
	private MapRouteFragment routeFragment;
	Context ctxt;
	/**
	 * Written by the getDirections worker thread and read by routeHandler on the main thread after
	 * that worker's message arrives.
	 */
	private ArrayList<LatLng> directionPoint;
	private GoogleMap mapView;
	/**
	 * countH counts the days whose opening time is "?". A value of 7 means no hours are known,
	 * which hides the hours block and the open/closed status.
	 */
	int count = 0;
	int countH = 0;
	/**
	 * Both network fetches share this dialog field, and each fetch replaces the reference with its
	 * own dialog.
	 */
	private MyProgressDialog pbdialog;
	/**
	 * Raw store XML from the worker thread. It is set to "" when the request throws
	 * UnsupportedEncodingException.
	 */
	private String data = "";
	private Intent servIntent;
	StoreDetails storeDetails;
	private boolean isStore = true;
	/**
	 * Ensures the route fragment is created and added to routeMapS only once; later calls to
	 * showRouteMap only resize the frames.
	 */
	boolean isFirstRoute = true;
	RelativeLayout routeFrameLay;

	/**
	 * The no-argument Handler is created during construction on the main thread, so handleMessage
	 * touches views on that thread.
	 */
	private Handler storeDetailsHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pbdialog != null) {
				pbdialog.cancel();
			}
			// The order matters: setOpenCloseTime sets countH before the status check and
			// showLayouts read it, and the map fragment is added last so that setMap finds
			// storeDetails already filled.
			storeDetails = parseStoreDetails();
			setOpenCloseTime(storeDetails);
			String oc = storeDetails.getOctFlag().trim();
			// The status row appears only when at least one day has known hours, the ocflag is
			// neither empty nor "?", and config enables the flag with "T".
			if (countH != 7 && oc != null &&
					!oc.equalsIgnoreCase("?") && !oc.equalsIgnoreCase("") 
					&& config.OC_SHOW_STORE_FLAG.equalsIgnoreCase("T")) {
				//if at least one day open or close data is valid, then show.
				setStoreStatus();
			}
			setAvailableFacilities(storeDetails);
			showLayouts();
			// An mcdflg of "N" or "F" reveals the nomMcdSlo notice.
			if(storeDetails.getMcdflg().equalsIgnoreCase("N") || storeDetails.getMcdflg().equalsIgnoreCase("F") ){
				TextView tvx = (TextView) findViewById(R.id.nomMcdSlo);
				tvx.setVisibility(View.VISIBLE);
				tvx.setTypeface(FontTypeFormat.getFont("Lato-Regular.ttf"));
			}
			// Adding the fragment here starts the chain in which the fragment calls onMapReady,
			// which calls setMap.
			setMapContent();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_details);
		ctxt = this;

		// The location service is started only if no other screen has already started it. The
		// shared static flag records that it is now running.
		if (!MainActivity.isServiceRunning) {
			config.LOCATION_POPUP_ON = false;
			servIntent = new Intent(this, MyLocationService.class);
			mwgutils.startLocService(servIntent, this);
			MainActivity.isServiceRunning = true;
		}
		initializeTviews();
		setTextFonts();
		((TextView) findViewById(R.id.callPhoneSd)).setOnClickListener(this);
		((Button) findViewById(R.id.getDirection)).setOnClickListener(this);
		// The details fetch starts after the views are initialised, because the handler writes
		// into them when the response arrives.
		callwebstoreDetails();
	}

	private void setStoreStatus() {
		String OcFlag = storeDetails.getOctFlag();
		TextView StatusTxt = (TextView) findViewById(R.id.StatusTxt);
		ImageView StatusImg = (ImageView) findViewById(R.id.StatusImg);
		// A missing flag counts as "T" and shows Open. Only "T" or "Y", in any case, show Open;
		// every other value shows Closed.
		if(OcFlag == null ){
			OcFlag = "T";
		}
		if (OcFlag.equalsIgnoreCase("T") || OcFlag.equalsIgnoreCase("Y")) {
			StatusTxt.setText("Open");
			StatusImg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.storeopen));
		} else {
			StatusTxt.setText("Closed");
			StatusImg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.storeclosed));
		}
		LinearLayout ocLay = (LinearLayout) findViewById(R.id.statusLay);
		ocLay.setVisibility(View.VISIBLE);
	}

	private void setMapContent() {
		mapFragment = new CustomMapFragment(ctxt);
		// The activity's extras are passed on to the map fragment unchanged.
		mapFragment.setArguments(this.getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.mapviewS, mapFragment).commit();

	}

	private void callwebstoreDetails() {
		// The dialog cannot be cancelled, which blocks the screen until storeDetailsHandler
		// cancels it.
		pbdialog = MyProgressDialog.show(StoreDetailsActivity.this, "", "");
		pbdialog.setCancelable(false);
		pbdialog.show();
		new Thread(new Runnable() {
			public void run() {
				String uid = mwgutils.getUuid(ctxt);
				try {
					// The store id defaults to 0 when the "mid" extra is absent. The device uuid
					// is sent with the request.
					int mid = getIntent().getIntExtra("mid", 0);
					data = mwgutils.readHttpFile(ctxt, "xmlmerchantdtl.jsp?mid=" + mid + "&uuid=" + uid);
				} catch (UnsupportedEncodingException e) {
					// Resetting data keeps an earlier response from being parsed, and the handler
					// is still signalled below.
					data = "";
					e.printStackTrace();
				}
				// The message carries no payload; the handler reads the response from the data
				// field.
				storeDetailsHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void setAvailableFacilities(StoreDetails storeDetails) {
		Typeface regularFont = FontTypeFormat.getFont("Lato-Regular.ttf");
		TextView wifiTxt = (TextView) findViewById(R.id.freeWifiTxt);
		TextView driveThruTxt = (TextView) findViewById(R.id.driveThruTxt);
		TextView archCardTxt = (TextView) findViewById(R.id.archCardTxt);
		TextView palyPlaceTxt = (TextView) findViewById(R.id.palyPlaceTxt);
		wifiTxt.setTypeface(regularFont);
		driveThruTxt.setTypeface(regularFont);
		archCardTxt.setTypeface(regularFont);
		palyPlaceTxt.setTypeface(regularFont);
		// Each facility whose flag is "F" gets its "off" drawable and a greyed label. Any other
		// value leaves the layout's default look.
		if (storeDetails.getWifi().equalsIgnoreCase("F")) {
			ImageView mImage = (ImageView) findViewById(R.id.freeWifiSds);
			Drawable draw = getResources().getDrawable(R.drawable.wifioff);
			makeImageTransparent(mImage, wifiTxt, draw);
		}
		if (storeDetails.getDrthru().equalsIgnoreCase("F")) {
			ImageView mImage = (ImageView) findViewById(R.id.driveThruSds);
			Drawable draw = getResources().getDrawable(R.drawable.drivethruoff);
			makeImageTransparent(mImage, driveThruTxt, draw);
		}
		if (storeDetails.getArcrd().equalsIgnoreCase("F")) {
			ImageView mImage = (ImageView) findViewById(R.id.archCardSds);
			Drawable draw = getResources().getDrawable(R.drawable.archoff);
			makeImageTransparent(mImage, archCardTxt, draw);
		}
		if (storeDetails.getPplace().equalsIgnoreCase("F")) {
			ImageView mImage = (ImageView) findViewById(R.id.playPlaceSds);
			Drawable draw = getResources().getDrawable(R.drawable.playscoff);
			makeImageTransparent(mImage, palyPlaceTxt, draw);

		}

	}

	private void makeImageTransparent(ImageView view, TextView txt, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
		// (0x77 << 24) | 0x5B5B5B gives ARGB 0x775B5B5B, a grey whose alpha of 119/255 is about
		// 47% opaque.
		int alpha = 0x77;
		int rgb = 0x5B5B5B;
		txt.setTextColor((alpha << 24) | (rgb & 0x00ffffff));
	}

	private void setOpenCloseTime(StoreDetails storeDetails) {
		DayOfWeek();
		Hours hr = new Hours();
		int hRows = 0;
		FontTypeFormat.getFont("Lato-Bol.ttf");
		// countH is reset because this method recounts the unknown days on every call.
		countH = 0;
		ArrayList<Hours> showList = new ArrayList<Hours>();
		// Grouping runs only when exactly seven day entries were parsed. Otherwise no hours rows
		// are shown and countH stays 0.
		if (storeDetails.hours != null && storeDetails.hours.size() == 7) {
			for (int j = 1; j <= 7; j++) {
				if (storeDetails.hours.get(j - 1).getOpen().equals("?")) {
					countH++;
				}
				// hr aliases the Hours objects inside storeDetails.hours, so every setName call
				// below renames those entries themselves.
				Hours storeHour = storeDetails.hours.get(j - 1);
				// Consecutive days with identical open and close times merge into one group.
				// Example: Mon–Fri are 06:00–22:00 and Sat–Sun are 07:00–23:00. Mon starts "Mon.
				// ". Tue matches, so the name becomes "Mon. - Tue.". Wed finds the dash at index
				// 5, keeps "Mon. " and becomes "Mon. - Wed.", and so on through "Mon. - Fri.". Sat
				// differs and starts "Sat. ", which merges into "Sat. - Sun.". The loop ends with
				// two groups.
				if (showList.size() == 0) {
					hr = storeHour;
					hr.setName(storeHour.getName() + ". ");
					showList.add(hr);
				} else {
					String openDay = storeHour.getOpen().trim();
					String openGrp = hr.getOpen().trim();
					String closeDay = storeHour.getClose().trim();
					String closeGrp = hr.getClose().trim();
					if (openDay.equals(openGrp) && closeDay.equals(closeGrp)) {
						String name = hr.getName();
						int posDash = name.indexOf('-');
						// When a dash is present, everything from the dash onward is replaced, so
						// the range end moves to the newest matching day.
						if (posDash != -1) {
							String start = name.substring(0, posDash);
							hr.setName(start + "- " + storeHour.getName()
									+ ".");
						} else {
							hr.setName(name + "- " + storeHour.getName() + ".");
						}
						
					} else {
						// A group is first added to the list when its first day is processed, so
						// this contains check stops it from being added a second time when a
						// different day closes it.
						if (!showList.contains(hr)) {
							showList.add(hr);
						}
						String val = storeHour.getName() + ". ";
						hr = storeHour;
						hr.setName(val);
					}
				}
			}
			// The last open group has no following day to close it, so it is added here if it is
			// not already in the list.
			if (!showList.contains(hr)) {
				showList.add(hr);
			}
			// At most three rows are shown, matching the Hrow0–Hrow2 views that setTextFonts
			// styles. Any further groups are dropped.
			if(showList.size() <= 3){
				hRows = showList.size();
			}else if( showList.size() > 3){
				hRows = 3;
			}

			for (int i = 0; i < hRows; i++) {
				int id = getResources().getIdentifier("Hrow" + i, "id",
						getPackageName());
				TextView txt = ((TextView) findViewById(id));
				// A one-day group keeps the trailing space its merge needs; the row shows it trimmed.
				showList.get(i).setName(showList.get(i).getName().trim());
				txt.setVisibility(View.VISIBLE);
				String openText = "Closed";
				// An opening time containing "00:00" with a closing time containing "23:59" is
				// shown as a round-the-clock "12 am. - 12 am.".
				if (showList.get(i).getOpen().contains("00:00") && showList.get(i).getClose().contains("23:59")) {
					txt.setText(showList.get(i).getName() + " 12 am." + " - " + "12 am.");
				} else if (!showList.get(i).getOpen().equals("?")) {
					// After formatting, the text is lowercased and ":00" is removed, so
					// on-the-hour times lose their minutes. For example, "6:00 AM." becomes "6
					// am.".
					openText = mwgutils.convertTime(showList.get(i).getOpen(), "h:mm aa.").toLowerCase().replace(":00", "");
					String closeText = mwgutils.convertTime(showList.get(i).getClose(), "h:mm aa.").toLowerCase().replace(":00", "");
					txt.setText(showList.get(i).getName() + " " + openText + " - " + closeText);
				} else {
					// An unknown opening time ("?") shows the day group followed by "Closed".
					txt.setText(showList.get(i).getName() + " " + openText);
				}
			}
		}
		return;

	}

	/**
	 * Fills a 2×7 grid of views named col{row}{day}: row 1 holds opening times and row 2 holds
	 * closing times for Mon..Sun. Days marked "?" show "-" and are counted in countH. The method
	 * then highlights the column for today's DayOfWeek value and bolds the header cells
	 * col00–col07, col10 and col20.
	 */
	private void setHours(StoreDetails storeDetails) {
		DayOfWeek day = DayOfWeek();
		Typeface boldFont = FontTypeFormat.getFont("Lato-Bol.ttf");
		countH = 0;
		if (storeDetails.hours != null && storeDetails.hours.size() == 7) {
			for (int i = 1; i <= 2; i++) {
				for (int j = 1; j <= 7; j++) {
					int id = getResources().getIdentifier("col" + i + j, "id",
							getPackageName());
					final TextView tx = ((TextView) findViewById(id));
					// getIdentifier returns 0 for a name with no matching id, so missing cells are
					// skipped by this null check.
					if (tx != null) {

						if (!storeDetails.hours.get(j - 1).getOpen()
								.equals("?")) {
							Typeface regularFont = FontTypeFormat
									.getFont("Lato-Regular.ttf");
							tx.setTypeface(regularFont);
							if (i == 1) {
								tx.setText(storeDetails.hours.get(j - 1)
										.getOpen());
							} else {
								tx.setText(storeDetails.hours.get(j - 1)
										.getClose());
							}
						} else {
							countH++;
							tx.setText("-");

						}
					}
				}
			}
		}

		for (int x = 0; x < 3; x++) {
			int id = getResources().getIdentifier("col" + x + day.value, "id",
					getPackageName());
			final TextView tx = ((TextView) findViewById(id));
			if (tx != null) {
				tx.setBackgroundColor(getResources().getColor(
						R.color.highlight_yellow));
			}
		}
		for (int i = 0; i < 8; i++) {
			int id = getResources().getIdentifier("col0" + i, "id",
					getPackageName());
			final TextView tx = ((TextView) findViewById(id));
			tx.setTypeface(boldFont);
		}
		int id = getResources().getIdentifier("col10", "id", getPackageName());
		final TextView tx = ((TextView) findViewById(id));
		tx.setTypeface(boldFont);
		id = getResources().getIdentifier("col20", "id", getPackageName());
		final TextView tx20 = ((TextView) findViewById(id));
		tx20.setTypeface(boldFont);

	}

	private void showLayouts() {
		// The restaurant type is shown only when it is present and neither "?" nor empty. It is
		// capitalised with the first letter upper case and the rest lower case, so "DRIVE IN"
		// becomes "Drive in".
		if (storeDetails.getType() != null
				&& !storeDetails.getType().equalsIgnoreCase("?")
				&& !storeDetails.getType().equalsIgnoreCase("")) {
			String typeVal = storeDetails.getType();
			String tyString = typeVal.substring(0, 1).toUpperCase()
					+ typeVal.substring(1).toLowerCase();
			LinearLayout resT = (LinearLayout) findViewById(R.id.restTypeLay);
			resT.setVisibility(View.VISIBLE);
			TextView restTypeTxt = (TextView) findViewById(R.id.restTypeTxt);
			restTypeTxt.setText(tyString);
		}

		// countH is 7 only when all seven days are "?". If the hours were not parsed, countH stays
		// 0 and the block is still shown.
		if (countH != 7) {
			LinearLayout hrs = (LinearLayout) findViewById(R.id.hoursLayOut);
			hrs.setVisibility(View.VISIBLE);
		}

		// The phone row appears only for a non-blank value other than "?". That text view is also
		// the number showCallDailog dials.
		if (!storeDetails.getPhone().trim().equalsIgnoreCase("")
				&& !storeDetails.getPhone().trim().equalsIgnoreCase("?")) {
			LinearLayout phoLay = (LinearLayout) findViewById(R.id.PhoneLay);
			phoLay.setVisibility(View.VISIBLE);
			TextView phoT = (TextView) findViewById(R.id.callPhoneSd);
			phoT.setText(storeDetails.getPhone());

		}
		TextView line = (TextView) findViewById(R.id.lineStoreDs);
		line.setVisibility(View.VISIBLE);
		LinearLayout lower = (LinearLayout) findViewById(R.id.lowerLaySDetails);
		lower.setVisibility(View.VISIBLE);

	}

	/**
	 * 
	 * @return the parsed xml data.
	 */
	private StoreDetails parseStoreDetails() {
		// A StoreDetails is always returned. Because any exception is caught at the end, a failure
		// leaves every field after the failing one unset.
		StoreDetails stodetails = new StoreDetails();
		if (data != null) {
			String xmlString = this.data.trim();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				try {
					// Refuse DOCTYPE declarations so no external entities get resolved
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// The parser does not know this feature; keep its defaults
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xmlString));

				Document doc = db.parse(is);

				// Only the first <store> element is read, and each field takes the first matching
				// tag inside it.
				NodeList nodes = doc.getElementsByTagName("store");

				Node aNode = nodes.item(0);

				NodeList sc = ((Element) aNode).getElementsByTagName("mname");
				stodetails.setMname(mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim());

				sc = ((Element) aNode).getElementsByTagName("madd1");
				stodetails.setMadd1(mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim());

				sc = ((Element) aNode).getElementsByTagName("madd2");
				stodetails.setMadd2(mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim());

				sc = ((Element) aNode).getElementsByTagName("city");
				stodetails.setCity(mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim());

				sc = ((Element) aNode).getElementsByTagName("state");
				stodetails.setState(mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim());

				sc = ((Element) aNode).getElementsByTagName("zip");
				stodetails.setZip(mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim());

				sc = ((Element) aNode).getElementsByTagName("mid");
				// A non-numeric mid throws NumberFormatException here, so none of the later fields
				// are read.
				int mid = Integer.parseInt(mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim());
				stodetails.setMid(mid);
				
				sc = ((Element) aNode).getElementsByTagName("type");
				stodetails.setType(mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim());

				sc = ((Element) aNode).getElementsByTagName("phone");
				stodetails.setPhone(mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim());

				sc = ((Element) aNode).getElementsByTagName("pplace");
				String pplace = mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim();
				stodetails.setPplace(pplace);

				sc = ((Element) aNode).getElementsByTagName("drthru");
				String drthru = mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim();
				stodetails.setDrthru(drthru);

				sc = ((Element) aNode).getElementsByTagName("arcrd");
				String arcrd = mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim();
				stodetails.setArcrd(arcrd);

				sc = ((Element) aNode).getElementsByTagName("wifi");
				String wifi = mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim();
				stodetails.setWifi(wifi);

				sc = ((Element) aNode).getElementsByTagName("mcdflg");
				String mcdFlg = mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim();

				sc = ((Element) aNode).getElementsByTagName("ocflag");
				String octFlag = mwgutils.getCharacterDataFromElement(
						(Element) sc.item(0)).trim();
				
				stodetails.setOctFlag(octFlag);
				stodetails.setMcdflg(mcdFlg);

				doc.getElementsByTagName("hours");
				ArrayList<String> days = new ArrayList<String>();
				days.add("mon");
				days.add("tue");
				days.add("wed");
				days.add("thu");
				days.add("fri");
				days.add("sat");
				days.add("sun");
				// The seven days are read Mon..Sun in order, so hours index 0 is Monday, as
				// setOpenCloseTime expects. Each day element is searched across the whole
				// document, and its name becomes, for example, "Mon".
				for (int i = 0; i < days.size(); i++) {
					NodeList nodes1 = doc.getElementsByTagName(days.get(i));
					Node aNode1 = nodes1.item(0);
					Hours hr = new Hours();
					NodeList sc1 = ((Element) aNode1)
							.getElementsByTagName("open");
					hr.setOpen(mwgutils.getCharacterDataFromElement(
							(Element) sc1.item(0)).trim());

					sc1 = ((Element) aNode1).getElementsByTagName("close");
					// The day name is set between reading the <close> node and storing its text;
					// the order of these calls does not change the result.
					hr.setName(days.get(i).substring(0, 1).toUpperCase()
							+ days.get(i).substring(1).toLowerCase());
					hr.setClose(mwgutils.getCharacterDataFromElement(
							(Element) sc1.item(0)).trim());
					stodetails.hours.add(hr);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("StoreDetails", "Failed to parse");

			}
		}
		return stodetails;

	}

	/**
	 * Applies the bold label font and the regular value font to the status, name, type, hours and
	 * phone views before the data arrives.
	 */
	private void setTextFonts() {

		FontTypeFormat.getFont("rock.ttf");
		Typeface regularFont = FontTypeFormat.getFont("Lato-Regular.ttf");
		Typeface boldFont = FontTypeFormat.getFont("Lato-Bol.ttf");

		((TextView) findViewById(R.id.statusType)).setTypeface(boldFont);
		((TextView) findViewById(R.id.StatusTxt)).setTypeface(regularFont);

		((TextView) findViewById(R.id.storeNameSD)).setTypeface(boldFont);

		((TextView) findViewById(R.id.restType)).setTypeface(boldFont);
		((TextView) findViewById(R.id.restTypeTxt)).setTypeface(regularFont);

		((TextView) findViewById(R.id.hoursTypeSD)).setTypeface(boldFont);
		((TextView) findViewById(R.id.Hrow0)).setTypeface(regularFont);
		((TextView) findViewById(R.id.Hrow1)).setTypeface(regularFont);
		((TextView) findViewById(R.id.Hrow2)).setTypeface(regularFont);
		((TextView) findViewById(R.id.phoneType)).setTypeface(boldFont);
		((TextView) findViewById(R.id.callPhoneSd)).setTypeface(regularFont);

	}

	private void initializeTviews() {

		Name = getIntent().getStringExtra("name");
		City = getIntent().getStringExtra("city");
		String Name1 = "";
		// A name of "?" or "" leaves the store name view blank.
		if (Name != null && !Name.equalsIgnoreCase("?")
				&& !Name.equalsIgnoreCase("")) {
			Name1 = Name;
		}
		if (City == null || City.equalsIgnoreCase("?")) {
			City = "";
		}

		TextView heading = (TextView) findViewById(R.id.mTitle);
		Typeface headingFont = FontTypeFormat.getFont("rock.ttf");
		Typeface regularFont = FontTypeFormat.getFont("Lato-Regular.ttf");
		heading.setTypeface(headingFont);

		TextView storeNameS = (TextView) findViewById(R.id.storeNameSD);
		storeNameS.setText(Name1);
		storeNameS.setTypeface(regularFont);

		double lat1 = getIntent().getDoubleExtra("lat", 0);
		double lon1 = getIntent().getDoubleExtra("lon", 0);
		// The distance in miles ("M") runs from the store's extras to the user's last position
		// stored by mwgutils. The "#####.##" pattern keeps at most two decimals, so 3.14159 shows
		// "3.14 miles" and 2.0 shows "2 miles".
		double mile = mwgutils.distance(lat1, lon1, mwgutils.getLat(ctxt),
				mwgutils.getLon(ctxt), "M");
		DecimalFormat df = new DecimalFormat("#####.##");

		TextView add = (TextView) findViewById(R.id.addressSD);
		String AddressSD = getIntent().getStringExtra("Maddress");
		// The address extra and the city are joined by mwgutils with ", " as the separator.
		String AddressVal = mwgutils.handleEmptyStrings(AddressSD, ", ", City);
		add.setText(AddressVal);
		add.setTypeface(headingFont);

		TextView testStreetS = (TextView) findViewById(R.id.testStreetS);
		testStreetS.setText(df.format(mile) + " miles");
	}

	protected void onStart() {
		super.onStart();
		// MainActivity.activities counts the app's started screens. onStop decrements it, and
		// stopping the service when it reaches 0 detects that the app went to the background.
		MainActivity.activities++;
	}

	protected void onRestart() {
		// Android calls onRestart before onStart, so the count is still 0 here when the whole app
		// returns from the background, and the location service is started again.
		if (MainActivity.activities == 0) {
			Log.v("APP", "BACK FROM BACKGROUND");
			config.LOCATION_POPUP_ON = false;
			servIntent = new Intent(this, MyLocationService.class);
			mwgutils.startLocService(servIntent, this);
			MainActivity.isServiceRunning = true;
		}
		super.onRestart();
	}

	private DayOfWeek DayOfWeek() {
		// "EEE" gives the short day name in the default locale, such as "Mon", which valueOf maps
		// to a DayOfWeek constant. A name that matches no constant falls back to Sun.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE");
		java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
		DayOfWeek dW;
		try {
			dW = DayOfWeek.valueOf(dateFormat.format(date));
		} catch (IllegalArgumentException e) {
			dW = DayOfWeek.valueOf("Sun");
			Log.v("error", "error: " + e);
		}
		return dW;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	// Global service monitoring
	protected void onStop() {
		// The last screen to stop brings the count to 0, stops the location service and clears the
		// running flag that onCreate checks.
		MainActivity.activities--;
		if (MainActivity.activities == 0) {
			servIntent = new Intent(this, MyLocationService.class);
			mwgutils.stopLocService(servIntent, this);
			Log.v("here", "it is going background");
			MainActivity.isServiceRunning = false;

		}
		super.onStop();

	}

	@Override
	public void onMapReady() {
		// Called by CustomMapFragment once its map is ready.
		setMap();
	}

	private void setRoute() {
		// The route map shows the store with the mcdpin icon and the user's current position with
		// the pin icon, then fetches the driving directions between them.
		routeMapView = routeFragment.getMap();
		LatLng latlng = new LatLng(lat, lon);
		routeMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Returning true consumes marker taps, so the Google Maps default of opening the info
		// window and moving the camera does not happen.
		routeFragment.getMap().setOnMarkerClickListener(
				new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker arg0) {
						return true;
					}
				});
		latdest = mwgutils.getLat(ctxt);
		londest = mwgutils.getLon(ctxt);

		routeMapView
				.addMarker(new MarkerOptions()
						.title(Name)
						.position(latlng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mcdpin)));
		routeMapView.addMarker(new MarkerOptions().title(Name)
				.position(new LatLng(latdest, londest))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
		getDirections();
	}

	private Handler routeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pbdialog != null) {
				pbdialog.dismiss();
			}
			// A 6-pixel-wide blue polyline is drawn. Any previous route line is removed first, so
			// only one route is ever on the map.
			PolylineOptions rectLine = new PolylineOptions().width(6).color(
					Color.BLUE);
			rectLine.addAll(directionPoint);
			if (polyLine != null) {
				polyLine.remove();
				polyLine = null;
			}
			// An empty point list means no route was found, so a popup appears instead of a line.
			if (directionPoint.size() > 0) {
				polyLine = routeMapView.addPolyline(rectLine);
			} else {
				String msg1 = getResources().getString(R.string.NO_ROUTE_POPUP);
				String head = getResources().getString(R.string.NO_ROUTE_HEAD);
				showPopNoRoute(msg1, "OK", head);

			}
			LatLng latlng = new LatLng(lat, lon);
			LatLng destLatLng = new LatLng(latdest, londest);
			// The camera bounds include the store, the user and every route point, and the camera
			// animates to fit them with 15 pixels of padding. With no route, the camera centres on
			// the user at zoom 10.
			LatLngBounds.Builder builder = LatLngBounds.builder();
			builder.include(latlng);
			builder.include(destLatLng);
			for (int i = 0; i < directionPoint.size(); i++) {
				builder.include(directionPoint.get(i));
			}

			LatLngBounds bounds = builder.build();
			if (directionPoint.size() > 0) {
				routeMapView.animateCamera(CameraUpdateFactory.newLatLngBounds(
						bounds, 15));

			} else {
				routeMapView.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(latdest, londest), 10));

			}

		}

	};

	private void getDirections() {
		// Unlike the details fetch, this dialog can be cancelled, because an error in the worker
		// sends no message to dismiss it.
		pbdialog = MyProgressDialog.show(StoreDetailsActivity.this, "", "");
		pbdialog.setCancelable(true);
		pbdialog.show();
		new Thread(new Runnable() {
			public void run() {
				// Get the Document object
				try {
					// Requests driving directions from the Google Directions XML API, from the
					// store's lat/lon to the user's position.
					Document responseDoc = mwgutils.getRouteResponse("http://maps.googleapis.com/maps/api/directions/xml?origin="
							+ lat
							+ ","
							+ lon
							+ "&destination="
							+ latdest
							+ ","
							+ londest
							+ "&sensor=false&units=metric&mode=driving");
					// Get the direction points; the handler draws them on the map
					directionPoint = getDirection(responseDoc);
					routeHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					// On failure, only the log records the error; directionPoint keeps its old
					// value and routeHandler is not signalled.
					Log.e("getting route", "error : " + e);
				}
			}

		}).start();

	}

	/**
	 * Builds the route from each <step> element in document order. Each step contributes its
	 * start_location, every point decoded from its polyline/points text, and then its
	 * end_location. Each step is expected to carry all three children.
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> listGeopoints = new ArrayList<LatLng>();
		NodeList nl1, nl2, nl3;
		nl1 = doc.getElementsByTagName("step");
		if (nl1.getLength() > 0) {
			for (int i = 0; i < nl1.getLength(); i++) {
				Node node1 = nl1.item(i);
				nl2 = node1.getChildNodes();
				Node locationNode = nl2.item(getNodeIndex(nl2, "start_location"));
				nl3 = locationNode.getChildNodes();
				Node latNode = nl3.item(getNodeIndex(nl3, "lat"));
				double lat = Double.parseDouble(latNode.getTextContent());
				Node lngNode = nl3.item(getNodeIndex(nl3, "lng"));
				double lng = Double.parseDouble(lngNode.getTextContent());
				listGeopoints.add(new LatLng(lat, lng));

				locationNode = nl2.item(getNodeIndex(nl2, "polyline"));
				nl3 = locationNode.getChildNodes();
				latNode = nl3.item(getNodeIndex(nl3, "points"));
				 ArrayList<LatLng> arr = decodePoly(latNode.getTextContent());
				for(int j = 0 ; j < arr.size() ; j++){
				  listGeopoints.add(new LatLng(arr.get(j).latitude, arr.get(j).longitude));
				}
				
				locationNode = nl2.item(getNodeIndex(nl2, "end_location"));
				nl3 = locationNode.getChildNodes();
				latNode = nl3.item(getNodeIndex(nl3, "lat"));
				lat = Double.parseDouble(latNode.getTextContent());
				lngNode = nl3.item(getNodeIndex(nl3, "lng"));
				lng = Double.parseDouble(lngNode.getTextContent());
				listGeopoints.add(new LatLng(lat, lng));

			}
		}
		return listGeopoints;

	}

	/**
	 * Decodes Google's encoded polyline format. Each character minus 63 yields 6 bits: the low 5
	 * bits are data, least-significant chunk first, and 0x20 marks that more chunks follow. Odd
	 * results are negative, so result 3 gives ~(3>>1) = -2 and result 4 gives 2. These deltas
	 * accumulate into lat and lng, which are divided by 1E5, so 3850000 becomes 38.5.
	 */
	private ArrayList<LatLng> decodePoly(String encoded) {

		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			LatLng position = new LatLng((double) lat / 1E5, (double) lng / 1E5);
			poly.add(position);
		}
		return poly;
	}

	/**
	 * Returns the index of the first child whose node name matches, or -1 when there is none.
	 */
	private int getNodeIndex(NodeList nl, String nodename) {
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeName().equals(nodename))
				return i;
		}
		return -1;
	}

	/**
	 * The dialog cannot be cancelled; its single neutral button only closes it.
	 */
	private void showPopNoRoute(String msg, String neutralStr, String head) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setCancelable(false);
		alertbox.setTitle(head);

		alertbox.setMessage(msg);

		alertbox.setNeutralButton(neutralStr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		alertbox.show();

	}

	private void setMap() {
		// mapFragment is assigned in setMapContent, and mapView stays null until the fragment's
		// map exists.
		if (mapFragment != null) {
			mapView = mapFragment.getMap();
		}
		if (mapView != null) {
			mapView.getUiSettings().setZoomControlsEnabled(false);
			
			lat = getIntent().getDoubleExtra("lat", 0);
			lon = getIntent().getDoubleExtra("lon", 0);

			LatLng latlng = new LatLng(lat, lon);
			mapView = mapFragment.getMap();
			// The camera centres on the store at zoom 12.
			mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12));
			mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// An mcdflg of "T" or "Y" uses the mcdpin icon; any other value uses nonmcds.
			if (storeDetails.getMcdflg().equalsIgnoreCase("T")
					|| storeDetails.getMcdflg().equalsIgnoreCase("Y")) {
				mapView.addMarker(new MarkerOptions()
						.title(Name)
						.position(latlng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mcdpin)));
			} else {
				mapView.addMarker(new MarkerOptions()
						.title(Name)
						.position(latlng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.nonmcds)));
			}

			mapFragment.getMap().setOnMarkerClickListener(
					new GoogleMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker arg0) {

							return true;
						}
					});
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		// Hands navigation to the Google Maps app, from the user's position (saddr) to the store
		// (daddr). setClassName aims the Intent straight at that app's activity.
		case R.id.getDirection: 
			latdest = mwgutils.getLat(ctxt);
			londest = mwgutils.getLon(ctxt);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?saddr=" + latdest + "," + londest + "&daddr="
							+ lat + "," + lon));
			intent.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			startActivity(intent);
			break;
		case R.id.callPhoneSd: 
			showCallDailog();
			break;
		case R.id.cross: 
			removeRouteMap();
			break;
		}
		
	}
	
	public void shareOnFaceBook() {

		// Passing true lets the Facebook SDK show its login UI. The feed dialog opens only once
		// the callback sees an open session.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

		// callback when session changes state
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				publishFeedDialog();
			}
		}
	});
	}

	private void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", config.FACEBOOK_NAME);
		params.putString("caption", "");
		params.putString("description", "");
		params.putString("link", "www.storefinder.example/fb");
		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(this,
						Session.getActiveSession(), params)).setOnCompleteListener(
								new WebDialog.OnCompleteListener() {

									@Override
									public void onComplete(Bundle values,
											FacebookException error) {
										// A successful post returns its post_id; cancelling with
										// the close button does nothing; any other error shows a
										// toast.
										if (error == null) {
											// Story posted; read its post id.
											final String postId = values.getString("post_id");
										} else if (error instanceof FacebookOperationCanceledException) {
											// User clicked the "x" button
											
										} else {
											// Generic, ex: network error
											Toast.makeText(getApplicationContext(),
													"Error posting story", Toast.LENGTH_SHORT)
													.show();
										}
									}

								}).build();
		// Cancelling the feed dialog finishes this activity.
		feedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		feedDialog.show();
	}

	private void removeRouteMap() {
		// Closing the route view shrinks the route map to 1×1, hides its container and gives the
		// store map back its onetendp height.
		View map = findViewById(R.id.routeMapS);
		RelativeLayout layout = ((RelativeLayout) findViewById(R.id.routeFrameLay));
		hideStupidMaps(map);
		RelativeLayout routeLay = (RelativeLayout) findViewById(R.id.routeFrameLay);
		routeLay.setVisibility(View.GONE);
		View mapFrame = (FrameLayout) findViewById(R.id.mapviewS);
		showTheMap(mapFrame,false);
	}
	
	 /**
	  * The route map gets full height, while the store map gets the onetendp dimension. Both fill
	  * the width.
	  */
	 private void showTheMap(View map, boolean isRouteMap){
			if(isRouteMap){
				map.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			}else{
				map.getLayoutParams().height = (int) getResources().getDimension(R.dimen.onetendp);
			}
			map.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
			map.invalidate();
			map.requestLayout();
		}
		/**
		 * Shrinks the view to a 1×1 layout size instead of changing its visibility.
		 */
		public void hideStupidMaps(View map){
			map.getLayoutParams().height = 1;
			map.getLayoutParams().width= 1;
			map.invalidate();
			map.requestLayout();
		}



	/**
	 * Each call shows the route container, enlarges the route map and shrinks the store map. On
	 * the first call it also adds MapRouteFragment, whose readiness reaches onMapReadyRoute and
	 * then setRoute, and wires the cross button to removeRouteMap.
	 */
	private void showRouteMap() {
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayS);
		RelativeLayout routeFrameLay = ((RelativeLayout) findViewById(R.id.routeFrameLay));
		routeFrameLay.setVisibility(View.VISIBLE);
			if (isFirstRoute) {
				isFirstRoute = false;
				routeFragment = new MapRouteFragment(ctxt);
				getSupportFragmentManager().beginTransaction().add(R.id.routeMapS , routeFragment).commit();
				mainLayout.bringChildToFront(routeFrameLay);
				ImageView cross = (ImageView) findViewById(R.id.cross);
				cross.setOnClickListener(this);
			}
			View frame = (FrameLayout) findViewById(R.id.routeMapS);
			showTheMap(frame,true);
			View mapFrame = (FrameLayout) findViewById(R.id.mapviewS);
			hideStupidMaps(mapFrame);
	}
	
	
	
	private void showCallDailog() {
		AlertDialog.Builder callBox = new AlertDialog.Builder(this);

		// The dialog shows the phone number exactly as it is displayed in callPhoneSd.
		callBox.setMessage(((TextView) findViewById(R.id.callPhoneSd)).getText().toString());

		callBox.setPositiveButton("Call",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Dashes and parentheses are stripped before dialling, so "(012) 345-6789"
						// becomes "012 3456789"; spaces stay.
						String number = ((TextView) findViewById(R.id.callPhoneSd)).getText()
								.toString().replace("-", "");
						number = number.replace("(", "");
						number = number.replace(")", "");
						Uri uri;
						try {
							uri = Uri.parse("tel:" + number);
						} catch (NumberFormatException e) {
							uri = Uri.parse("0");
						}
						// The call is placed with ACTION_CALL, request code 11, only when mwgutils
						// reports a SIM; otherwise a toast explains why nothing happened.
						if (mwgutils.isSimExists(ctxt)) {
							Intent callIntent = new Intent(Intent.ACTION_CALL,
									uri);
							startActivityForResult(callIntent, 11);
						} else {
							Toast.makeText(ctxt, "No Sim Present",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		callBox.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		callBox.show();

	}

	@Override
	public void onMapReadyRoute() {
		// Called by MapRouteFragment once the route map is ready.
		setRoute();
	}

}
