/*
 * Settings screen that loads the stored zip code, two offer-alert switches, ten offer-category
 * switches and a language switch, then sends any edits to a server. onCreate flags the app as in
 * settings and setTexts builds the views from app params and shared preferences. Switch changes
 * pass through onCheckedChanged into fields, chiefly the ten-character offersPreference string. A
 * layout listener added in onResume and removed in onPause notices the keyboard closing and checks
 * the zip on a worker thread. On back press, current values are compared with snapshots taken at
 * load; if any differ, setPreferencesOnserver sends a query built by makeUrl off the main thread,
 * and handler reports the reply on the main thread and finishes.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One instance serves as both the click listener and the checked-change listener for its views, so
 * both callbacks dispatch on the view id.
 */
public class my_account  extends MainActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	EditText zp;
	CharSequence zipt;
	String zip;
	String ZipStr;
	String addr;
	RelativeLayout layout;
	private EditText zipCode;
	/**
	 * The activity itself, used as the Context for mwgutils calls, dialogs and background threads.
	 */
	Context ctxt = my_account.this;
	boolean isCorrectZip = false;
	private ToggleButton usedevice;
	private ToggleButton newofferst;
	private ToggleButton offersexpire;
	String phn;
	private InputMethodManager mgr;
	private SharedPreferences.Editor editor;
	private String GeoState;
	private String NewOffers;
	private String OfferExpire;
	private String Lang;
	/**
	 * offersPreference holds one character per category at indexes 0 to 9, where 't' or 'T' means
	 * on. offersPreferenceCmp is its snapshot from load time, compared in onBackPressed.
	 */
	String offersPreference,offersPreferenceCmp;
	private ToggleButton burgersand;
	private ToggleButton chicken;
	private ToggleButton brk;
	private ToggleButton wraps;
	private ToggleButton salads;
	private ToggleButton fries;
	private ToggleButton drinks;
	private ToggleButton McCafe;
	private ToggleButton happy;
	private ToggleButton sweets;
	Locale myLocale;
	private String val;
	private boolean isLangChanged=false;
	private String NewOffersCmp;
	private String OfferExpireCmp;
	String focus = "N";
	Boolean zipChanged = false;
	Boolean debug = true;
	Boolean debug_door = false;
	Boolean isChanged = false;
	/**
	 * These flags are set when a stored param is missing and defaults to on, and they follow the
	 * matching switches afterwards. makeUrl sends checkNewOffers and checkOfferToExpire, not the
	 * NewOffers and OfferExpire strings.
	 */
	Boolean checkGeofence = false;
	Boolean checkNewOffers = false;
	Boolean checkOfferToExpire = false;
	int ckTogg = 0;
	/**
	 * Set when the layout listener sees the keyboard open. Its return to false is what starts a
	 * zip check.
	 */
	private boolean isKeyboardUp = false;
	private ArrayList<String> headings;
	/**
	 * Progress dialog shared by the zip-check path and the save path. Each path's handler cancels
	 * it.
	 */
	private MyProgressDialog pbdialog;
	/**
	 * The zip shown at load, compared with the field text in onBackPressed. setPreferencesOnserver
	 * overwrites it with the field text.
	 */
	private String zipStr;
	private Typeface bodyFont;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inSettings param is written before any views are built.
		super.onCreate(savedInstanceState);

		mwgutils.setAppParam(my_account.this,"inSettings","Y");
		setTexts();
	}

	/**
	 * Order matters here. setContentView must run before any findViewById, and bodyFont must be
	 * assigned before setFontsOfferPreferences uses it. offersPreference must be loaded before the
	 * setStatus calls, because each one reads a character by index.
	 */
	void setTexts(){
		setContentView(R.layout.settings1);

		TextView head = (TextView) findViewById(R.id.head);
		Typeface headingFont = FontTypeFormat.getFont("rock.ttf");
		bodyFont = FontTypeFormat.getFont("Lato-Regular.ttf");
		head.setTypeface(headingFont);

		TextView locSet = (TextView) findViewById(R.id.locSet);
		locSet.setTypeface(headingFont);

		TextView notificationSet = (TextView) findViewById(R.id.notificationSet);
		notificationSet.setTypeface(headingFont);

		TextView offerPref = (TextView) findViewById(R.id.offerPref);
		offerPref.setTypeface(headingFont);

		final TextView logoutSA = (TextView)findViewById(R.id.logoutSA);
		logoutSA.setTypeface(headingFont);
		logoutSA.setOnClickListener(this);


		TextView LanguageChanges = (TextView)findViewById(R.id.languageChanges);
		LanguageChanges.setTypeface(bodyFont);

		TextView LangHeaderText = (TextView)findViewById(R.id.LanguageHdrText);
		LangHeaderText.setTypeface(headingFont);

		TextView zipId = (TextView) findViewById(R.id.zipId);
		zipId.setTypeface(bodyFont);

		zipCode = (EditText) findViewById(R.id.zipCode);
		zipCode.setTypeface(bodyFont);
		zipCode.setTextColor(getResources().getColor(R.color.textSettingsGrey));


		// The zip comes from the shared-preferences file named by the sharedpref string resource,
		// falling back to the defzipcode resource.
		SharedPreferences settings = ctxt.getSharedPreferences(ctxt.getString(R.string.sharedpref), Context.MODE_PRIVATE);
		zipStr =settings.getString("zip",ctxt.getString(R.string.defzipcode));

		// A stored zip shorter than five characters is treated as absent, and zipStr becomes empty
		// for the back-press comparison.
		if(zipStr != null && zipStr.length() >=5){
			zipCode.setText(zipStr);
		}else{
			zipStr = "";		
			zipCode.setText(ZipStr);
		}

		offersPreference = mwgutils.getAppParam(this, "offerPreference");

		// With no saved value, all ten categories start on.
		if(offersPreference == null)
			offersPreference = "tttttttttt";
		setLocationPreferences();
		// The snapshot is taken here, after the notification switches are set up and before the
		// category switches are bound.
		offersPreferenceCmp = offersPreference;

		TextView hmRalratixTX = (TextView)findViewById(R.id.hmRalratixTX);
		hmRalratixTX.setText(config.COPYRIGHT);

		setFontsOfferPreferences();
		
		burgersand = (ToggleButton)findViewById(R.id.burgersand); 
		burgersand.setOnCheckedChangeListener(this);
		// Each switch takes its state from the character at its index. Because the listener is
		// attached first, a state change here also runs onCheckedChanged.
		setStatus(burgersand, 0);

		chicken = (ToggleButton)findViewById(R.id.chicken);
		chicken.setOnCheckedChangeListener(this);
		setStatus(chicken, 1);

		brk = (ToggleButton)findViewById(R.id.brk);
		brk.setOnCheckedChangeListener(this);
		setStatus(brk, 2);

		wraps = (ToggleButton)findViewById(R.id.wraps);
		wraps.setOnCheckedChangeListener(this);
		setStatus(wraps, 3);

		salads = (ToggleButton)findViewById(R.id.salads);
		salads.setOnCheckedChangeListener(this);
		setStatus(salads, 4);

		fries = (ToggleButton)findViewById(R.id.fries); 
		fries.setOnCheckedChangeListener(this);
		setStatus(fries, 5);

		drinks = (ToggleButton)findViewById(R.id.drinks); 
		drinks.setOnCheckedChangeListener(this);
		setStatus(drinks, 6);

		McCafe = (ToggleButton)findViewById(R.id.mccafe);
		McCafe.setOnCheckedChangeListener(this);
		setStatus(McCafe,7);

		sweets = (ToggleButton)findViewById(R.id.sweets);
		sweets.setOnCheckedChangeListener(this);
		setStatus(sweets, 8);

		happy = (ToggleButton)findViewById(R.id.happy);
		happy.setOnCheckedChangeListener(this);
		setStatus(happy, 9);
		
		ToggleButton langT = (ToggleButton)findViewById(R.id.langT);

		langT.setOnClickListener(this);		
		// The switch is on for any stored language other than "en". With no stored value it stays
		// off.
		val = mwgutils.getAppParam(ctxt, "Lang");
		if(val != null && !val.equals("en"))
			langT.setChecked(true);
		else
			langT.setChecked(false);
	}

	/**
	 * Rereads every label from resources after the locale changes, so the screen shows the new
	 * language without being recreated. It relies on mwgutils.setLocale having already run.
	 */
	private void setTextAfterLangChanged() {

		Resources mResources = getResources();

		TextView head = (TextView) findViewById(R.id.head);
		head.setText(mResources.getText(R.string.ST_PG_HDR));

		TextView locSet = (TextView) findViewById(R.id.locSet);
		locSet.setText(mResources.getText(R.string.ST_LOC_SUBHDR));

		TextView zipHDR = (TextView) findViewById(R.id.zipId);
		zipHDR.setText(mResources.getText(R.string.ST_ZIP_LBL));

		EditText zipedittext = (EditText) findViewById(R.id.zipCode);
		String zip = zipedittext.getText().toString().trim();
		// The hint is only replaced while the field is empty; typed text is left as it is.
		if(zip.equalsIgnoreCase("")){
			zipedittext.setHint(mResources.getString(R.string.ST_ZIP_PLACEHOLDER));
		}

		TextView notifHDR = (TextView) findViewById(R.id.notificationSet);
		notifHDR.setText(mResources.getText(R.string.ST_NOTIF_SUBHDR));

		TextView NewOffers = (TextView) findViewById(R.id.NewOffers);
		NewOffers.setText(mResources.getText(R.string.ST_NEW_OFFER_LBL));

		TextView OffersExpire = (TextView) findViewById(R.id.OffersExpire);
		OffersExpire.setText(mResources.getText(R.string.ST_EXIPRE_OFFER_LBL));

		TextView offerHDR = (TextView) findViewById(R.id.offerPref);
		offerHDR.setText(mResources.getText(R.string.ST_PREF_LBL));

		TextView burgText = (TextView) findViewById(R.id.burgText);
		burgText.setText(mResources.getText(R.string.ST_PREF_1));

		TextView chickText = (TextView) findViewById(R.id.chickText);
		chickText.setText(mResources.getText(R.string.ST_PREF_2));

		TextView breakText = (TextView) findViewById(R.id.breakText);
		breakText.setText(mResources.getText(R.string.ST_PREF_3));

		TextView wrapText = (TextView) findViewById(R.id.wrapText);
		wrapText.setText(mResources.getText(R.string.ST_PREF_4));

		TextView saladText = (TextView) findViewById(R.id.saladText);
		saladText.setText(mResources.getText(R.string.ST_PREF_5));

		TextView friesText = (TextView) findViewById(R.id.friesText);
		friesText.setText(mResources.getText(R.string.ST_PREF_6));

		TextView drinksText = (TextView) findViewById(R.id.drinksText);
		drinksText.setText(mResources.getText(R.string.ST_PREF_7));

		TextView cafeText = (TextView) findViewById(R.id.cafeText);
		cafeText.setText(mResources.getText(R.string.ST_PREF_8));

		TextView treatsText = (TextView) findViewById(R.id.treatsText);
		treatsText.setText(mResources.getText(R.string.ST_PREF_9));

		TextView happyText = (TextView) findViewById(R.id.hppyMeals);
		happyText.setText(mResources.getText(R.string.ST_PREF_10));

		TextView langHDR = (TextView) findViewById(R.id.LanguageHdrText);
		langHDR.setText(mResources.getText(R.string.ST_LANG_PREF));

		TextView langTgl = (TextView) findViewById(R.id.languageChanges);
		langTgl.setText(mResources.getText(R.string.ST_ENABLE));

		TextView logout = (TextView) findViewById(R.id.logoutSA);
		logout.setText(mResources.getText(R.string.GT_LOGOUT));

		((TextView) findViewById(R.id.mydeals)).setText(mResources.getText(R.string.bar_offers));
		((TextView) findViewById(R.id.mymcd)).setText(mResources.getText(R.string.bar_map));
		((TextView) findViewById(R.id.share)).setText(mResources.getText(R.string.bar_share));
		// The toggles' on/off labels are the system's, read here in the new language.
		ToggleButton fresh = new ToggleButton(this);
		for (ToggleButton t : new ToggleButton[] {newofferst, offersexpire, burgersand, chicken, brk, wraps, salads,
				fries, drinks, McCafe, sweets, this.happy, (ToggleButton) findViewById(R.id.langT)}) {
			t.setTextOn(fresh.getTextOn());
			t.setTextOff(fresh.getTextOff());
			// Setting the same state redraws the toggle with its new label. Because the state does
			// not change, no onCheckedChanged fires.
			t.setChecked(t.isChecked());
		}
	}

	/**
	 * Adds the shared keypadListener to the root settings layout.
	 */
	void checkZipOnKeyPadDown(){

		final View mainLayout = findViewById(R.id.mainLaySettings);
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(keypadListener);		
	}
	
	/**
	 * Guesses whether the keyboard is open from how much of the root view the visible window frame
	 * covers. For example, a root height of 1920 with a visible frame of 1100 gives a difference
	 * of 820, which is over 100, so the keyboard counts as up.
	 */
	ViewTreeObserver.OnGlobalLayoutListener keypadListener = new ViewTreeObserver.OnGlobalLayoutListener() {


		public void onGlobalLayout() {

			Rect r = new Rect();
			View mainLayout = findViewById(R.id.mainLaySettings);

			mainLayout.getWindowVisibleDisplayFrame(r);
			int heightDiff = mainLayout.getRootView().getHeight()-(r.bottom - r.top);

			if (heightDiff > 100) { 
				isKeyboardUp=true;
			}
			else {
				// The zip is checked only on the transition from up to down, not on every layout
				// pass with the keyboard closed.
				if(isKeyboardUp){					
					// The text is read on the main thread before the worker starts, because views
					// should not be touched from the worker.
					final String val = zipCode.getText().toString();
						//Set progress dialog till it checks/verifies the zipcode
						pbdialog = MyProgressDialog.show(my_account.this, "", "");
						pbdialog.setCancelable(true);
						pbdialog.show();

						new Thread(new Runnable() {	 			
							public void run() {			
								// checkZip makes a network call, so it runs off the main thread.
								// The result is left in isCorrectZip, and handlerZip only closes
								// the dialog.
								isCorrectZip = checkZip(val);
								handlerZip.sendEmptyMessage(0);
							}
						}).start();

					// Cleared so later layout passes with the keyboard closed do not start another
					// check.
					isKeyboardUp=false;

				}
			}

		}



	};


	/**
	 * Built as a field of the activity, so its messages are handled on the main thread, where the
	 * dialog can be cancelled.
	 */
	private Handler handlerZip = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(pbdialog!=null)
				pbdialog.cancel();
		}
	};


	@Override
	protected void onPause() {
		super.onPause();
		View mainLayout = findViewById(R.id.mainLaySettings);
		ViewTreeObserver mainViewObserver = mainLayout.getViewTreeObserver();
		// Removing the listener while paused stops zip checks in the background. onResume adds it
		// back, so the two calls stay paired.
		mainViewObserver.removeGlobalOnLayoutListener(keypadListener);
		isKeyboardUp=false;		

	}

	@Override
	protected void onResume() {
		super.onResume();

		View mainLayout = findViewById(R.id.mainLaySettings);
		ViewTreeObserver mainViewObserver = mainLayout.getViewTreeObserver();
		mainViewObserver.addOnGlobalLayoutListener(keypadListener);
	}

	void setLocationPreferences(){

		GeoState = mwgutils.getAppParam(this, "GeoFence");
		NewOffers = mwgutils.getAppParam(this, "NewOffers");
		OfferExpire = mwgutils.getAppParam(this, "OfferExpire");

		// A missing param defaults to "T" and sets the matching check flag.
		if(GeoState== null){GeoState = "T";checkGeofence=true;}
		if(NewOffers == null){NewOffers = "T";checkNewOffers=true;}
		if(OfferExpire == null){OfferExpire = "T";checkOfferToExpire=true;}

		// Snapshots for onBackPressed, taken before the switches are set, so any later change
		// shows up as a difference.
		OfferExpireCmp = OfferExpire;
		NewOffersCmp = NewOffers;

		newofferst = (ToggleButton)findViewById(R.id.newoffersT);
		newofferst.setOnCheckedChangeListener(this); 

		offersexpire = (ToggleButton)findViewById(R.id.offersexpireT);
		offersexpire.setOnCheckedChangeListener(this); 

		if(newofferst!=null && offersexpire!=null){
			makeStatus(NewOffers,newofferst);
			makeStatus(OfferExpire,offersexpire);
		}

	}

	/**
	 * Switches on for "T" or "true" in any case, and off for any other text. val must not be null.
	 */
	void makeStatus(String val, ToggleButton valToggle){

		if (val.equalsIgnoreCase("T") || val.equalsIgnoreCase("true")){	
			valToggle.setChecked(true);

		} else {	
			valToggle.setChecked(false);
		}
	}

	void setFontsOfferPreferences(){

		TextView NewOffersText = (TextView) findViewById(R.id.NewOffers);
		NewOffersText.setTypeface(bodyFont);
		TextView OffersExpireText = (TextView) findViewById(R.id.OffersExpire);
		OffersExpireText.setTypeface(bodyFont);

		TextView burgText = (TextView) findViewById(R.id.burgText);
		burgText.setTypeface(bodyFont);

		TextView chickText = (TextView) findViewById(R.id.chickText);
		chickText.setTypeface(bodyFont);

		TextView breakText = (TextView) findViewById(R.id.breakText);
		breakText.setTypeface(bodyFont);

		TextView wrapText = (TextView) findViewById(R.id.wrapText);
		wrapText.setTypeface(bodyFont);

		TextView saladText = (TextView) findViewById(R.id.saladText);
		saladText.setTypeface(bodyFont);

		TextView friesText = (TextView) findViewById(R.id.friesText);
		friesText.setTypeface(bodyFont);

		TextView drinksText = (TextView) findViewById(R.id.drinksText);
		drinksText.setTypeface(bodyFont);

		TextView cafeText = (TextView) findViewById(R.id.cafeText);
		cafeText.setTypeface(bodyFont);

		TextView treatsText = (TextView) findViewById(R.id.treatsText);
		treatsText.setTypeface(bodyFont);

		TextView happyText = (TextView) findViewById(R.id.hppyMeals);
		happyText.setTypeface(bodyFont);

	}

	/**
	 * pos must be less than the length of offersPreference. For example, with "tftttttttt", pos 1
	 * reads 'f' and the switch goes off.
	 */
	void setStatus(ToggleButton button, int pos){
		if (offersPreference.charAt(pos) == 't' || offersPreference.charAt(pos) == 'T'){	
			button.setChecked(true);

		} else {
			button.setChecked(false);
		}
	}

	/**
	 * Only "true" in any case gives true. Null, "T" and anything else give false.
	 */
	boolean getStat(String val){
		boolean stat;
		if(val == null)
			stat = false;
		else if(val.equalsIgnoreCase("true"))
			stat = true;
		else
			stat = false;

		return stat;
	}

	@Override
	public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
		// Every branch below compares distinct view ids, so at most one of them acts per event.
		int caseNo = cButton.getId();
		// New-offer alerts are written to app params at once in both directions. Turning them off
		// also sets isChanged.
		if (caseNo == R.id.newoffersT){
			changeGeoFenceStatus("NewOffers",isChecked);
			if (!isChecked){
				isChanged = true;
			}
			if(isChecked)
				NewOffers = "T";
			else
				NewOffers = "F";
			checkNewOffers = isChecked;
		}else if (caseNo == R.id.offersexpireT){

			// Unlike the new-offer switch, this one sets isChanged in both directions.
			changeGeoFenceStatus("OfferExpire",isChecked);
			isChanged = true;
			if(isChecked)
				OfferExpire = "T";
			else
				OfferExpire = "F";

			checkOfferToExpire = isChecked;

		}else if (caseNo == R.id.burgersand){ 
			// Category switches only edit the in-memory string. It is saved as an app param only
			// after the server reports OK in handler.
			setChekedForpreference(0,isChecked);
		}
		if (caseNo == R.id.chicken){ 
			setChekedForpreference(1,isChecked);
		}
		if (caseNo == R.id.brk){ 
			setChekedForpreference(2,isChecked);
		}
		if (caseNo == R.id.wraps){ 
			setChekedForpreference(3,isChecked);
		}
		if (caseNo == R.id.salads){ 
			setChekedForpreference(4,isChecked);
		}
		if (caseNo == R.id.fries){ 
			setChekedForpreference(5,isChecked);
		}
		if (caseNo == R.id.drinks){ 
			setChekedForpreference(6,isChecked);
		}
		if (caseNo == R.id.mccafe){ 
			setChekedForpreference(7,isChecked);
		}
		if (caseNo == R.id.sweets){ 
			setChekedForpreference(8,isChecked);
		}
		if (caseNo == R.id.happy){ 
			setChekedForpreference(9,isChecked);
		}
		if(caseNo==R.id.langT){
			Lang = mwgutils.getAppParam(ctxt, "Lang");
			if(isChecked == false)
			{
				Lang = "en";
			}
			else
			{		
				Lang = "es";
			}

			// The locale is applied right away. The param is saved and the activity restarted only
			// when the message is handled, which happens on a later turn of the main loop, after
			// this callback returns.
			mwgutils.setLocale(Lang,ctxt);
			Handler sharedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					mwgutils.setAppParam(ctxt, "Lang", Lang);		
					Intent refresh = new Intent(my_account.this, my_account.class);
					// The restart uses no animation, so the screen appears to redraw in place in
					// the new language.
					refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					overridePendingTransition(0, 0);
					startActivity(refresh);
					my_account.this.finish();
				}
			};
			sharedHandler.sendEmptyMessage(0);
		}
	}


	/**
	 * Writes "T" or "F" as an app param under the given key.
	 */
	void changeGeoFenceStatus(String Key, boolean isChecked){
		if (isChecked){	
			mwgutils.setAppParam(this, Key, "T");

		} else {
			mwgutils.setAppParam(this, Key, "F");
		}
	}


	/**
	 * Checks the GPS provider's last known location first, and the network provider only when GPS
	 * gave none.
	 */
	boolean checkLocationSettings(){
		// For locations
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean val = false;
		if(locationManager != null){
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(loc!= null){
					val = true;
				}
				else{
					val = false;
				}
			}				
			if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && val == false){
				Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(loc!= null){
					val = true;
					Log.v("here", "it is ::"+loc.getLatitude()+", "+loc.getLongitude());
				}
			}
			else{
				val = false;
			}

		}
		// The switches are enabled or disabled to match the value this method returns.
		usedevice.setEnabled(val);
		newofferst.setEnabled(val);
		offersexpire.setEnabled(val);

		return val;
	}

	void setChekedForpreference(int pos, boolean check){
		// A lowercase 't' or 'f' is always written. makeUrl upper-cases it later.
		char ch = check?'t':'f';
		// The string returned by changeCharInPosition replaces offersPreference.
		offersPreference = mwgutils.changeCharInPosition(pos, ch, offersPreference);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mydeals:
			Intent i = new Intent(this,home.class);
			startActivity(i);
			break;

		case R.id.maSave:
			zipt = zp.getText();
			if(debug)
				Log.v("My Account","Zip input "+ zip);
			// In this path checkZip runs on the main thread.
			if(!checkZip(zipt.toString())){
				zp.requestFocus();
			}else{
				zip = zipt.toString();
				zipChanged = false;
				// A valid zip is saved as an app param and then sent on a worker thread. handler
				// gets message 0 and shows "Information saved".
				mwgutils.setAppParam(ctxt, "zip", zip);

				new Thread(new Runnable() {	 			
					public void run() {			

						mwgutils.messageToServer(ctxt, "xmlsetzip.jsp", "zip", zip);
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
			break;
		case R.id.maFeedbackBT:
			TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 
			// The device id is put into the mail body as the App ID.
			String devID = tm.getDeviceId();
			Intent fdbIntent = new Intent(android.content.Intent.ACTION_SEND);
			fdbIntent.setType("plain/text");
			fdbIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "app-feedback@deals.example"});
			fdbIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Deals App Feedback");
			fdbIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\nIf it helps, my App ID is: gaaf_"+devID);
			ctxt.startActivity(Intent.createChooser(fdbIntent, "Send mail..."));
			break;
		case R.id.maAboutBT:
			Intent j = new Intent(this,webpage.class);
			j.putExtra("link", "deals.example:9999/nchant/appabout.jsp");
			j.putExtra("title", "About");
			startActivity(j);
			break;
		case R.id.maFinePrintBT:
			Intent k = new Intent(this,webpage.class);
			k.putExtra("link", "deals.example:9999/nchant/apptandc.jsp");
			k.putExtra("title", "Terms of Use");
			startActivity(k);
			break;
		case R.id.maPrivacyBT:
			Intent l = new Intent(this,webpage.class);
			l.putExtra("link", "deals.example:9999/nchant/appprivacy.jsp");
			l.putExtra("title", "Privacy");
			startActivity(l);
			break;
		case R.id.mymcd:
			Intent m = new Intent(this,store.class);
			m.putExtra("mid", String.valueOf(config.STORE_MID));
			startActivity(m);
			break;

		case R.id.share:


			share sh = new share();
			sh.showPopup(ctxt);
			break;

		case R.id.DoneSettings:
			setPreferencesOnserver();
			break;

		// Flips the stored language between "en" and "es", with no stored value counting as "en".
		// The screen is relabelled in place rather than restarted. isLangChanged makes
		// onBackPressed take the save path.
		case R.id.langT:
			Lang = mwgutils.getAppParam(ctxt, "Lang");
			isLangChanged = true;
			if(Lang != null)
			{
				if(Lang.equals("en"))
				{
					Lang = "es";
				}
				else{
					Lang = "en";
				}
			}
			else
				Lang = "es";
			mwgutils.setLocale(Lang,ctxt);
			setTextAfterLangChanged();
			Handler sharedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The switch is synced to the new language after the param is saved. Since
					// onClick is the only listener shown for langT, this does not restart the
					// activity.
					mwgutils.setAppParam(ctxt, "Lang", Lang);		
					ToggleButton langT = (ToggleButton)findViewById(R.id.langT);

					if(Lang != null)
					{
						if(Lang.equals("en"))
						{
							langT.setChecked(false);
						}
						else{
							langT.setChecked(true);
						}
					}
					else
						langT.setChecked(false);

				}
			};
			sharedHandler.sendEmptyMessage(0);

			break;

		// After showing the dialog, control falls into default, which does nothing more.
		case R.id.logoutSA:

			showLogoutPop();

		default:
			break;
		}
	}


	/**
	 * Asks to confirm logout. Yes sets the Login param to "No", opens LoginActivity, returns
	 * SETTINGS_LOGOUT to the caller and finishes. No just closes the dialog.
	 */
	private void showLogoutPop() {

		AlertDialog.Builder alertbox1 = new AlertDialog.Builder(my_account.this);

		alertbox1.setMessage(getResources().getString(R.string.POPUP_107));

		alertbox1.setPositiveButton(getResources().getString(R.string.POPUP_107_Y),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

				mwgutils.setAppParam(my_account.this, "Login","No");
				Intent in = new Intent(my_account.this,LoginActivity.class);
				startActivityForResult(in,config.RESULT_SETTINGS);
				setResult(config.SETTINGS_LOGOUT);
				finish();

			}
		});			
		alertbox1.setNegativeButton(getResources().getString(R.string.POPUP_107_N),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

			}
		});	

		alertbox1.show();


	}


	/**
	 * It can be called from the main thread (Done button) or from a worker thread (onBackPressed).
	 * So it starts its own thread for the network call and uses runOnUiThread for the offline
	 * dialog.
	 */
	void setPreferencesOnserver(){
		String zipV = zipCode.getText().toString();
		zipStr = zipCode.getText().toString();

		// check the network settings
		if(mwgutils.isConnected(ctxt))	{
			new Thread(new Runnable() {	 			
				public void run() {			
					// getUuid is called before the query is built and sent.
					mwgutils.getUuid(ctxt);
					try {		
						Log.v("here","it is :: "+offersPreference);
						String url = makeUrl();				
						// The response is posted as what = 1 to handler, which shows the result
						// and finishes. On IOException it is posted with no response, which
						// handler reports as an error.
						String Response = mwgutils.setOffersPreference(ctxt,url);
						Message msg = new Message();
						msg.what = 1;
						Bundle bun = new Bundle();
						bun.putString("response", Response);
						msg.setData(bun);
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			}).start();

		}			
		else{
			// The offline dialog cannot be cancelled. Its only button finishes the activity, so
			// unsent edits are dropped.
			runOnUiThread(new Runnable() {	 
				public void run() {	 					
					config.IsNetworkPopup=true;
					AlertDialog.Builder alertbox = new AlertDialog.Builder(ctxt); 				
					alertbox.setMessage(getResources().getString(R.string.POPUP_115));
					alertbox.setCancelable(false);
					alertbox.setNeutralButton(getResources().getString(R.string.POPUP_115_OK), new DialogInterface.OnClickListener() {					 		
						public void onClick(DialogInterface arg0, int arg1) {
							config.IsNetworkPopup=false;
							finish();							
						}
					});
					alertbox.show();
				}
			});
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		super.onActivityResult(requestCode, resultCode, data);
		// Only a change-password result of END_HOME finishes this screen. Other results are
		// ignored.
		if (requestCode == config.CHANGE_PASSWORD){			   
			if(resultCode == config.END_HOME)
				finish();
		}

	}

	
	/**
	 * Returns false when offline, when the request throws UnsupportedEncodingException, or when
	 * the server answers "No". Any other reply returns true, but only "Yes" stores the zip. The
	 * method can run on a worker thread, so its dialogs and field updates go through
	 * runOnUiThread.
	 */
	Boolean checkZip(final String zip){
		String res = "No";
		if(zip.equals(config.DEBUG_ZIP))
			debug_door = true;
		if(!mwgutils.isConnected(this))
		{
			runOnUiThread(new Runnable() {	 
				public void run() {	 					
					config.IsNetworkPopup=true;
					AlertDialog.Builder alertbox = new AlertDialog.Builder(my_account.this); 				
					alertbox.setMessage(getResources().getString(R.string.POPUP_115));
					alertbox.setNeutralButton(getResources().getString(R.string.POPUP_115_OK), new DialogInterface.OnClickListener() {					 		
						public void onClick(DialogInterface arg0, int arg1) {
							config.IsNetworkPopup=false; 
							finish();
						}
					});
					alertbox.show();
				}
			});

			// The offline dialog finishes the activity when its button is pressed.
			return false;
		}
		else
		{
			try {
				res = mwgutils.readHttpFile(my_account.this,"xmlgetzip.jsp?zip="+zip);				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
		

			if(debug)
				Log.v("My Account","Is Zip ?"+res);
			// The reply is trimmed before comparing, so surrounding whitespace does not matter.
			if(res.trim().equals("No")){
				runOnUiThread(new Runnable() {	 					
					public void run() {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(my_account.this); 
						alertbox.setMessage(getResources().getString(R.string.POPUP_VZIP));
						alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {						 		
							// Pressing OK clears the rejected zip from the field.
							public void onClick(DialogInterface arg0, int arg1) {		
								((EditText)findViewById(R.id.zipCode)).setText("");
							}
						});
						AlertDialog alt = alertbox.show();
						alt.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Clear the zip field when the dialog is dismissed with the back key
								if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
									((EditText)findViewById(R.id.zipCode)).setText("");
								}
								return false;
							}
						});
					}
				});
				return false;
			}
			else if(res.trim().equalsIgnoreCase("Yes")){
				int zipLen = zip.length();
				// Short zips are left-padded with zeros to five digits, in the field and in the
				// stored value. For example, "501" becomes "00501". The zip must be all digits
				// here, or parseInt throws NumberFormatException.
				if(zipLen< 5 && zipLen>0){
					int i = 5-zipLen;
					runOnUiThread(new Runnable() {	 					
						public void run() {
							zipCode.setText(String.format("%05d", Integer.parseInt(zip)));
						}
					});

					SharedPreferences settings = getSharedPreferences(config.PREFS_NAME, Context.MODE_PRIVATE);
					editor = settings.edit();
					editor.putString("zip",String.format("%05d", Integer.parseInt(zip))); 
					editor.commit();

				}else{
					// Zips of five or more characters, and the empty string, are stored as typed.
					SharedPreferences settings = getSharedPreferences(config.PREFS_NAME, Context.MODE_PRIVATE);
					editor = settings.edit();
					editor.putString("zip",zip); 
					editor.commit();
				}
			}

			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden once the zip check gets past the "No" case.
			mgr.hideSoftInputFromWindow(zipCode.getWindowToken(), 0);

			SharedPreferences settings = getSharedPreferences(config.PREFS_NAME, Context.MODE_PRIVATE);
			editor = settings.edit();
			// status 2 is written on every path that returns true.
			editor.putInt("status",2); 

			editor.commit();		
			return true;
		}

	}




	private String makeUrl() {

		// Builds the relative query sent by setPreferencesOnserver. It reads the Lang param, the
		// check flags, offersPreference and the current zip field text.
		String lang = mwgutils.getAppParam(ctxt, "Lang");
		int lanVal = 1;
		String newOffers,offerToExpire;
		if(checkGeofence){
		}
		if(checkNewOffers)
			newOffers = "T";
		else
			newOffers = "F";

		if(checkOfferToExpire)
			offerToExpire = "T";
		else
			offerToExpire = "F";

		boolean lange = ((ToggleButton)findViewById(R.id.langT)).isChecked();
		// "en" maps to 1 and "es" to 2. Any other value, or no Lang param, keeps 1.
		if("en".equalsIgnoreCase(lang))
			lanVal = 1;
		else if("es".equalsIgnoreCase(lang))
			lanVal = 2;

		String zipVal = ((EditText)findViewById(R.id.zipCode)).getText().toString();

		// Each category character is upper-cased, so 't' is sent as "T" and 'f' as "F".
		// offersPreference must hold at least ten characters, or charAt throws. For example,
		// "ttfttttttt" sends "F" only for pref_break.
		return "xmlsetudata.jsp?un="+config.USER_NAME+"&newoffernotif="+newOffers+"&exipreoffernotif="+offerToExpire+"&pref_burg_sand="
		+Character.toUpperCase(offersPreference.charAt(0))+"&pref_chick_break="
		+Character.toUpperCase(offersPreference.charAt(1))+"&pref_break="
		+Character.toUpperCase(offersPreference.charAt(2))+"&pref_wraps="
		+Character.toUpperCase(offersPreference.charAt(3))+"&pref_salad="
		+Character.toUpperCase(offersPreference.charAt(4))+"&pref_fries_more="
		+Character.toUpperCase(offersPreference.charAt(5))+"&pref_drinks="
		+Character.toUpperCase(offersPreference.charAt(6))+"&pref_mccafe="
		+Character.toUpperCase(offersPreference.charAt(7))+"&pref_sweets="
		+Character.toUpperCase(offersPreference.charAt(8))+"&pref_happy_meals="
		+Character.toUpperCase(offersPreference.charAt(9))+"&zip="+zipVal+"&lang="+lanVal;
	}

	@Override
	public void onBackPressed() {
		// Compares the current category string, zip text, alert values and language flag with
		// their load-time snapshots.
		String zipVal = ((EditText)findViewById(R.id.zipCode)).getText().toString();
		// When nothing differs and the language was not switched, the screen closes without
		// contacting the server.
		if(offersPreference.equals(offersPreferenceCmp) && zipStr.equals(zipVal) && NewOffers.equalsIgnoreCase(NewOffersCmp) && OfferExpire.equalsIgnoreCase(OfferExpireCmp)&& !isLangChanged){
			if(isLangChanged)
			{	Intent in = new Intent(ctxt,home.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(config.LANG_CHANGED, in);
			}
			// For example, switching the category at index 5 off changes offersPreference, so the
			// comparison fails and the save path runs.
			finish();
		}
		else
		{
			//Creating progress bar Dialog
			pbdialog = MyProgressDialog.show(my_account.this, "", "");
			pbdialog.setCancelable(true);
			pbdialog.show();

			new Thread(new Runnable() {	 			
				public void run() {			
					// setPreferencesOnserver starts its own worker thread for the request. handler
					// cancels the dialog and finishes the activity.
					setPreferencesOnserver();
				}
			}).start();
		}
	}

	// Handles the results posted by the background threads
	private Handler handler = new Handler() {
		// Message 1 carries the save reply. An OK status from parsePreferences saves
		// offersPreference as an app param; any other status shows an error toast. Either way the
		// dialog is cancelled and the activity finishes, returning LANG_CHANGED when the language
		// was switched. Message 0 comes from the zip-save path and only shows a toast.
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {				
				String data = msg.getData().getString("response");
				String status=mwgutils.parsePreferences(data);

				if("OK".equalsIgnoreCase(status)) {
					Toast.makeText(my_account.this, getResources().getString(R.string.ST_UPDATED_PREFRENCES), Toast.LENGTH_SHORT).show();

					mwgutils.setAppParam(my_account.this, "offerPreference", offersPreference);
				}
				else {
					Toast.makeText(my_account.this, "error in updating", Toast.LENGTH_SHORT).show();
				}		
				// This assumes pbdialog was shown by onBackPressed. The Done button path posts
				// here without showing one.
				pbdialog.cancel();
				if(isLangChanged)
				{	Intent in = new Intent(ctxt,home.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(config.LANG_CHANGED, in);
				}
				finish();

			} else {
				Toast.makeText(getApplicationContext(), "Information saved ", Toast.LENGTH_LONG).show();
			}
		}
	};



}
