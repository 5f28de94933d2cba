/*
 * Shows one offer's details and runs its redemption. Each resume checks connectivity, and only the
 * first loads the offer on a worker thread, which leaves the raw response in data and signals
 * handler. The handler parses it into deal on the main thread and fills either the native layout
 * or a WebView. It also renumbers the action button to id 1 so onClick routes taps to redemption.
 * Redemption checks location and the offer's boundary boxes, asks for confirmation and calls the
 * server on another thread. rhandler then hides the content, flips the container and runs a
 * two-minute countdown whose onFinish restores the views.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Handles clicks for its own views; the switch in onClick covers the share, fine print and
 * navigation controls, plus the action button after the handler gives it id 1.
 */
public class dealdetails extends MainActivity implements View.OnClickListener {
	
	final static String PREFS_NAME = "MyPrefsFile";
	/**
	 * Offer id from the "did" extra, 0 when the extra is absent; used in both the request query
	 * and the storage file name.
	 */
	int did = 0;
	int height = 800;
	String url = null;
	String title = "";
	String heading = "";
	String uuid = null;
	/**
	 * Raw offer response written by the worker thread in callGetDeatils and read by handler; stays
	 * null if the first load fails.
	 */
	String data = null;
	String notif = null;
	String exphdr = null;
	String expbdy = null;
	String TAG = "Deal Details";
	/**
	 * Static, so it keeps the description of the most recently loaded offer; publishFeedDialog
	 * puts it into the feed caption.
	 */
	static String descFb= "" ;
	Context ctxt;
	/**
	 * Starts as an empty Deal and is replaced only when data holds real content, so getters run on
	 * this default object when a load fails.
	 */
	Deal deal = new Deal();
	DrawableManager images = new DrawableManager();
	TextView th,dd,dt,rd,ttx;
	ImageView im;
	EllipsizingTextView nm;
	EllipsizingTextView tm;
	/**
	 * Formats the expiry as abbreviated weekday and month, day of month and year; its time zone is
	 * set to the device default before use.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("EEE. MMM d, yyyy");
	SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a");
	Bitmap dimg;
	Date endDate;
	LinearLayout bactLL;
	LinearLayout counterLL;
	LinearLayout whenLL;
	LinearLayout higher;
	LinearLayout lower;
	LinearLayout redeemedLL;
    LinearLayout.LayoutParams lph ;
    LinearLayout.LayoutParams lpl ;
	private TextView heading1;
	Button dealAction;
	Button dealShare;
	private MyProgressDialog pbdialog;
	/**
	 * Set true once the button action is "r"; the handler then forces the lower area and the
	 * action button visible.
	 */
	Boolean actB = false;
    private boolean isFirstView;
    private LinearLayout mContainer;
    private LinearLayout relChild1,relChild2;
    private int count=120;
    private CountDownTimer timer;
    /**
     * Stays "hdpi" when the display density is none of the three mapped by screenDensity.
     */
    private String screenDensity = "hdpi";
    /**
     * Records whether a fine print link was showing before redemption hid it, so setViewVisible
     * brings it back only in that case.
     */
    boolean check=false;
    TextView dp,dtm,dr,rh;
    /**
     * Lets callGetDeatils load the offer only once per instance, although onResume calls it every
     * time the screen returns.
     */
    boolean firstEntry = true;
    /**
     * Set by rhandler after a confirmed redemption; decides the result sent on back and keeps run
     * from unlocking the WebView.
     */
    boolean isRedeemed = false;
    boolean isOn;
    /**
     * Written by the redemption worker thread and read by rhandler on the main thread; cleared
     * before each confirmation dialog.
     */
    Boolean redeemFlag = false;
    Boolean debug = false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctxt = this;
		uuid = mwgutils.getUuid(ctxt);
		Typeface tfb = FontTypeFormat.getFont("Lato-Regular.ttf");
		Typeface tfb2 = FontTypeFormat.getFont("Lato-Bla.ttf");
		Typeface tf1 = FontTypeFormat.getFont("rock.ttf");
		FontTypeFormat.getFont("Lato-Bol.ttf");
		
		Bundle extras = getIntent().getExtras();
		// Screen height in pixels; a value of exactly 480 enlarges the counter text further down.
		height = getWindowManager().getDefaultDisplay().getHeight();
		if (extras != null) {
			did = extras.getInt("did");
			notif = extras.getString("notif");
			exphdr = extras.getString("exphdr");
			expbdy = extras.getString("expbdy");
			if (notif != null) {
				// A "Y" notification flag resets two stored app params and shows the expiry header
				// and body in a dialog whose OK button only closes it.
				if (notif.equalsIgnoreCase("Y")) {
					mwgutils.setAppParam(ctxt, "cache", "N");
					mwgutils.setAppParam(ctxt, "change", "Y");
					// Show pop-up
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setMessage(exphdr + " -\n" + expbdy);
					alertbox.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0,
									int arg1) {
								
							}
						});
					alertbox.show();
					if(debug){
						Log.v(TAG, "By Notificaiton");
					}
				}
			}
			if(debug){
				Log.v(TAG,"DID: " + did + " Title: " + title);
			}
			title = "Offer Details";
			heading = extras.getString("heading");
		}
		screenDensity();
		// Low and medium densities get the alternate layout; high and any unmapped density use the
		// default one. The content view must be set before any findViewById below.
		if (screenDensity.equals("ldpi") || screenDensity.equals("mdpi")) {
			setContentView(R.layout.dealsdetailsldpi);
		} else {
			setContentView(R.layout.dealdetails);
		}
		String lang = mwgutils.getAppParam(this, "Lang");
		if(lang != null){
			// Spanish text gets a smaller counter instruction size of 17.
			if(lang.equalsIgnoreCase("es")){
				((TextView)findViewById(R.id.ddCounterInstructionTX)).setTextSize(17);
			}
		}
		((Button)findViewById(R.id.ddActBTs)).setTypeface(tfb2);
		mContainer = (LinearLayout) findViewById(R.id.ddDealDetLowerLL);
		relChild1 = (LinearLayout)findViewById(R.id.ddButtonLL1);
		relChild2  = (LinearLayout)findViewById(R.id.ddCounterLL);
		String type = getIntent().getStringExtra("promoType");
		if(type != null){
			// Promo type "8" reveals the promo image; any other or a missing type leaves it as the
			// layout defines.
			if(type.equals("8")){
				((ImageView)findViewById(R.id.promoIMGDD)).setVisibility(View.VISIBLE);
			}
		}
		higher = (LinearLayout) findViewById(R.id.ddDealDetTopL);
		lower = (LinearLayout) findViewById(R.id.ddDealDetLowerLL);
		counterLL= (LinearLayout) findViewById(R.id.ddCounterLL);
		whenLL = (LinearLayout) findViewById(R.id.ddWhenLL);
		
		((TextView)findViewById(R.id.ddFinePrintTX)).setOnClickListener(this);
		((TextView)findViewById(R.id.ddFinePrintTX)).setTypeface(FontTypeFormat.getFont("Lato-Bol.ttf"));
		SpannableString  content = new SpannableString(getResources().getString(R.string.OD_FP));
		// The underline span covers the whole string, from 0 to its length, so the fine print link
		// reads as a link.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		((TextView)findViewById(R.id.ddFinePrintTX)).setText(content);
        
		dealAction = (Button) findViewById(R.id.ddActBTs);
		dealAction.setOnClickListener(this);
        
		dealShare = (Button) findViewById(R.id.ddShareBT);
		dealShare.setOnClickListener(this);
        
		heading1 = (TextView) findViewById(R.id.mTitle);
		Typeface tfb1 = FontTypeFormat.getFont("rock.ttf");
		heading1.setTypeface(tfb1);
		
		nm =(EllipsizingTextView)findViewById(R.id.ddNameTX);
		nm.setTypeface(tfb);	
		im = (ImageView)findViewById(R.id.ddIM);
		
		tm =(EllipsizingTextView) findViewById(R.id.dealDesc);
		tm.setTypeface(tfb);
		
		th =(TextView) findViewById(R.id.ddTimeHdr);
		th.setTypeface(tfb);
		
		dd =(TextView) findViewById(R.id.ddDate);
		dd.setTypeface(tfb);

		dt =(TextView) findViewById(R.id.ddCounterTX);
		dt.setTypeface(tf1);
		
		rd =(TextView) findViewById(R.id.ddRdmd);
		rd.setTypeface(tfb1);
		
		ttx = (TextView) findViewById(R.id.ddTermsTX);
		ttx.setTypeface(FontTypeFormat.getFont("Lato-Bla.ttf"));
		((TextView)findViewById(R.id.ddCounterInstructionTX)).setTypeface(tf1);
		// On a 480-pixel-high screen the countdown text is set to 48.
		if (height == 480) {
			if(debug){
				Log.v(TAG,"Handling 320x480");
			}
			dt.setTextSize(48);
		} else if (height < 800) {
		} else if (height > 900) {
		} else if (height < 960) {
		}

	}
	
	/**
	 * Shows the dark overlay sized to the full screen height minus two dimension resources. When
	 * the offer has fine print, a second fine print link inside the overlay is shown and the
	 * original one hidden, so only one link is visible.
	 */
	private void showTransOverLay(){
		RelativeLayout transBlack = (RelativeLayout) findViewById(R.id.transBlack);
		transBlack.setVisibility(View.VISIBLE);
		int heightTr = config.SCREEN_HEIGHT - (int)getResources().getDimension(R.dimen.onesevenfivedp) - (int)getResources().getDimension(R.dimen.twentydp);
		RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,heightTr);
		transBlack.setLayoutParams(rLp);
		Typeface tfMsg = FontTypeFormat.getFont("rock.ttf");
		TextView showTextMsg = (TextView) findViewById(R.id.showTextMsg);
		showTextMsg.setTypeface(tfMsg);
		if (!deal.getFinePrint().equals("?") && !deal.getFinePrint().equals("")) {
			TextView ddFinePrintTX1 = (TextView)findViewById(R.id.ddFinePrintTX1);
			ddFinePrintTX1.setOnClickListener(this);
			ddFinePrintTX1.setVisibility(View.VISIBLE);
			ddFinePrintTX1.setTypeface(FontTypeFormat.getFont("Lato-Bol.ttf"));
			SpannableString  content = new SpannableString(getResources().getString(R.string.OD_FP));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			ddFinePrintTX1.setText(content);
			((TextView)findViewById(R.id.ddFinePrintTX)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the overlay and, when the offer has fine print, shows the original link again.
	 */
	private void HideOverlay(){
		RelativeLayout transBlack = (RelativeLayout) findViewById(R.id.transBlack);
		transBlack.setVisibility(View.GONE);
		if (!deal.getFinePrint().equals("?") && !deal.getFinePrint().equals("")) {
			((TextView)findViewById(R.id.ddFinePrintTX)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The Handler is bound to the calling thread's looper; the handler calls this on the main
	 * thread, so run fires there after timerVal milliseconds.
	 */
	private void showAfterSec(int timerVal) {
		Handler timerHandler = new Handler();
		timerHandler.postDelayed(run, timerVal);
	}

	/**
	 * Unless the offer is already redeemed and if it has a link, removes the touch listener the
	 * handler installed to block the WebView, then shows the overlay.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if(!isRedeemed){
						if(!deal.getLink().equals("") && !deal.getLink().equals("?")){
							WebView wb = (WebView) findViewById(R.id.webViewDealDeatails);
							wb.setOnTouchListener(null);
							wb.setFocusableInTouchMode(true);
						}
					}
					showTransOverLay();
				}
			});
		}
	};
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 re-checks location services after returning from the settings screen.
		if (requestCode == 100) {

			isOn = mwgutils.checkLocFromActivity(ctxt,"", getResources().getString(R.string.POPUP_116));
		}else if (requestCode == 111) {
			// Code 111 is the login screen started by createLoginPopup: a FROM_LOGIN result closes
			// this screen, and a still logged-out user with a redeemable offer is asked again.
			if (resultCode == config.FROM_LOGIN) {
				finish();
			} else if (!mwgutils.isLoggedIn(ctxt)) {
				if(deal.getButtonAction().equalsIgnoreCase("r")) {
					createLoginPopup(did);
				}
			}	
		}else {
			// Any other request code goes to the active Facebook session opened by
			// shareOnFaceBook.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * True when the offer has no boundary boxes, or when the device lies inside at least one box.
	 * For a box with nwlat 40.8, selat 40.6, nwlon -74.1 and selon -73.9, a device at 40.7, -74.0
	 * passes both the latitude and longitude tests.
	 */
	private boolean checkBoudry() {
		ArrayList<BlockLatLong> bList = deal.getbLatLongList();
		ArrayList <Float> latLongList = mwgutils.getCurrentLatLong(this);
		float Device_Lat = 0;
		float Device_Long = 0;
		if(bList == null || bList.size() == 0) {
			return true;
		}
		// Coordinates stay 0, 0 unless the location list holds exactly two values.
		if(latLongList.size() == 2) {
			Device_Lat = latLongList.get(0);
			Device_Long = latLongList.get(1);
		}
		for(int i=0;i< bList.size();i++) {
			float nwlat = deal.getbLatLongList().get(i).getNwlat();
			float selat = deal.getbLatLongList().get(i).getSelat();
			float nwlon = deal.getbLatLongList().get(i).getNwlon();
			float selon = deal.getbLatLongList().get(i).getSelon();
			if((Device_Lat <= nwlat && Device_Lat >= selat) && (Device_Long >= nwlon && Device_Long <= selon)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Connectivity is checked on every resume; without it a blocking popup closes the screen.
		if(mwgutils.isConnected(ctxt)) {
			callGetDeatils();
		}else {
			showNoNetworkPopup();
		}
	}

	private void callGetDeatils() {
		if (firstEntry){
			actB = false;
			firstEntry = false;
			// The progress dialog cannot be cancelled, so the screen stays blocked until handler
			// receives the message.
			if (mwgutils.isConnected(ctxt)) {
				pbdialog = MyProgressDialog.show(this, "", "");
				pbdialog.setCancelable(false);
				pbdialog.show();
				new Thread(new Runnable() {
					public void run() {
						String ver = getResources().getString(R.string.version);
						// Connectivity is checked again on the worker thread; offline, the stored
						// copy of the offer is read instead of the server.
						if (mwgutils.isConnected(ctxt)) {
		    				try {
		    					// Fetches the offer with the device id, offer id, user name and
		    					// app version, and stores the response under a name built from the
		    					// offer id and user name.
		    					data = mwgutils.getAndStore(ctxt,"xmlgetdeal.jsp?uuid=" + uuid + "&did="
		     	            		+ did + "&un=" + config.USER_NAME + "&ver=" + ver,"deal" + did+ "&un=" + config.USER_NAME);
							    if(debug){
									Log.v(TAG,data);
								}
		    				} catch (IOException e1) {
		    					// On failure data keeps its previous value, null on the first
		    					// load, and the handler keeps the default deal.
		    					Log.e(TAG,"FAILED to get deal from server." + e1.getMessage());
		    					e1.printStackTrace();
		    				}
		    			}else {
		    				try {
		    					data = mwgutils.readStorageFile(ctxt,"deal" + did);
		    				} catch (IOException e) {
		    					e.printStackTrace();	
		    				}
		    			}
					// Sent whether or not the load succeeded, so the progress dialog is always
					// dismissed.
					handler.sendEmptyMessage(0);
					}
				}).start();
			}
		}
	}
	
	private void showNoNetworkPopup() {
		// The shared flag stays true while this popup is up and is cleared only when OK closes the
		// screen.
		config.IsNetworkPopup = true;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctxt);
		alertbox.setMessage(getResources().getString(R.string.POPUP_115));
		alertbox.setCancelable(false);
		alertbox.setNeutralButton(getResources().getString(R.string.POPUP_115_OK),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0,int arg1) {
				config.IsNetworkPopup = false;
					finish();
				}
			});
		alertbox.show();
	}


	@Override
	public void onClick(View v) {
		Log.v("here","it is :: " +v.getId());
		switch (v.getId()) {
		case R.id.ddShareBT:
			share sh = new share();
			sh.showPopup(this);
			break;	
	       
		 // the action button gets id 1 once the deal can be redeemed
		 case 1:
				// Redemption stops here when location services are off.
				isOn = mwgutils.checkLocFromActivity(ctxt,"", getResources().getString(R.string.POPUP_116));
				if (isOn) {
					if (checkBoudry()) 
					{
						// Cleared so the result of an earlier attempt cannot trigger rhandler.
						redeemFlag = false;
						AlertDialog.Builder ad= new AlertDialog.Builder(this);
				        ad.setMessage(getResources().getString(R.string.POPUP_REDEEM_NOTICE));
				        ad.setNegativeButton(getResources().getString(R.string.POPUP_REDEEM_CANCEL),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				        ad.setPositiveButton(getResources().getString(R.string.POPUP_REDEEM),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// rhandler runs whatever the result, but it only hides the
								// content, changes the heading, flips and starts the countdown
								// when redeemFlag is true.
								// Redeem deal with server
								new Thread(new Runnable() {
									public void run() {
										try {
											if (mwgutils.checkRedeem(did,uuid,ctxt)) {
												redeemFlag = true;
					                    	}
										}
										catch (Exception e) {
											e.printStackTrace();
											Log.e("RCard","Failed to contact server for pwd.");	
					                    }
										rhandler.sendEmptyMessage(0);
									}
								}).start();
					        }
						});
				        ad.show();
					}
					else
					{
						// Outside every boundary box the user is told so, and OK closes the
						// screen.
						AlertDialog.Builder alertbox = new AlertDialog.Builder(ctxt);
						alertbox.setTitle("Deals App");
						alertbox.setMessage(getResources().getString(R.string.POPUP_NCURRENT_LOCATION));
						alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,int arg1) { 
									finish();
							}
						});
						alertbox.show();
					}
				}
			break;
		
	     case  R.id.ddFinePrintTX:
	     case  R.id.ddFinePrintTX1:
	    	 // Opens the fine print address in the web page screen, with the fine print string as
	    	 // title and "fine" as origin.
	    	 Intent i = new Intent(this,webpage.class);
	    	 i.putExtra("link", deal.getFinePrint());
	    	 i.putExtra("title", getResources().getString(R.string.OD_FP));
	    	 i.putExtra("where", "fine");
	    	 startActivity(i);
	         break;
        case  R.id.mydeals:
			startActivity(new Intent(this,home.class));
			break;
		case  R.id.mymcd:
			// The store screen receives the store id as a string extra.
			Intent in = new Intent(this,store.class);
			in.putExtra("mid", String.valueOf(config.STORE_MID));
			startActivity(in);
	        break;
		case R.id.share:
			share sh1 = new share();
			sh1.showPopup(this);
			break;
		
		case  R.id.myaccount:
			startActivity(new Intent(this,my_account.class));
	        break;
		}
		
	}

	/**
	 * Blocks until answered: login starts with request code 111, which onActivityResult handles on
	 * return, while "not now" reports no redemption to the caller and closes the screen.
	 */
	private void createLoginPopup(int did) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	    alertbox.setCancelable(false);
	    alertbox.setMessage(getResources().getString(R.string.POPUP_OFFER_LOGIN));
	    // Ok
	    alertbox.setPositiveButton(getResources().getString(R.string.POPUP_OFFER_LOGIN_OK),
    	new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface arg0, int arg1) {
	    		Intent in = new Intent(ctxt,LoginActivity.class);
	    		startActivityForResult(in,111);
	        }
	    });
    	// Not now
    	alertbox.setNegativeButton(getResources().getString(R.string.POPUP_OFFER_LOGIN_NNOW),
    		new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface arg0,int arg1) {
    				Intent in = new Intent(dealdetails.this,home.class);
    				setResult(config.REDEEMED_NODEAL,in);
    				finish();
    			}
    	});
    	alertbox.show();
		
	}

	/**
	 * Created on the main thread, so its messages run there and may touch views while the loading
	 * thread only fills data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if(pbdialog != null) {
				pbdialog.cancel();
			}
			if (debug){
				Log.v(TAG,"data:\n"+data);
			}
			// The literal text "null" counts as no response, like a null value.
			if(data!=null && !data.equals("null")) {
				deal = mwgutils.parseDeal(data);
			}
			
			descFb = deal.getDesc();
			if (deal != null) {
				// An offer without a link, empty or "?", is drawn in the native layout; one with a
				// link is shown in the WebView.
				if(deal.getLink().equals("") || deal.getLink().equals("?")){
					nm.setVisibility(View.VISIBLE);
					
					// Replaces the "&#153;" entity with the trademark sign before building the
					// styled text.
					deal.setDesc(mwgutils.removeSpecialCharacter(deal.getDesc(), "&#153;",
							"\u2122"));
					SpannableString wordtospan = mwgutils.setSpecialCharRegister(deal.getDesc(),dealdetails.this);
					nm.setText(wordtospan);
					
					
					// "?" in terms means the offer has none, so the terms view stays as the layout
					// left it.
					if (!deal.getTerms().equals("?")) {
						
						String  text1 = "<html><head><meta name = \"format-detection\" content = \"telephone=no\"></head><body  align=\"center\"><p style=><font size=\"2.25\" style='color:gray' text=\"#7f7f7f\" face=\"Lato-Regular\" onclick=\"clk();return false;\">Buy any Premium Wrap\u00ae for only $2. Available at participating restaurants.</font></p><script>"
								+ "</script></body></html>"
								.replace("\u00ae", "<sup style=\"vertical-align: baseline;position: relative;top: -0.4em;\">\ufffd</sup>");
						
						tm.setVisibility(View.VISIBLE);
						deal.setTerms(mwgutils.removeSpecialCharacter(deal.getTerms(), "&#153;",
								"\u2122"));
						wordtospan= mwgutils.setSpecialCharRegister(deal.getTerms(),ctxt);
						tm.setText(wordtospan);
					}
					// An empty merchant name is treated like a failed load: the network popup
					// closes the screen, and the return skips every step below, including the
					// login check.
					if (deal.getMname().equals("")) {
						config.IsNetworkPopup = true;
						AlertDialog.Builder alertbox = new AlertDialog.Builder(ctxt);
						alertbox.setMessage(getResources().getString(R.string.POPUP_115));
						alertbox.setCancelable(false);
						alertbox.setNeutralButton(getResources().getString(R.string.POPUP_115_OK),
							new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface arg0,int arg1) {
		    							config.IsNetworkPopup = false;
							    finish();
							}
						   });
						alertbox.show();
						return;
					}
					if (im != null) {
						// Loads the large image from the shared image base URL plus the offer's
						// image name.
						BitmapManager.INSTANCE.loadBitmap(config.IMAGE_URL +deal.getBigImage(), im, 0, 0);
					}
					
					
					endDate = new Date(deal.getEnd());
					Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					if (endDate != null) {
						// Only an end value other than the empty marker shows the expiry row,
						// formatted in the device's default time zone.
						if (deal.getEnd() != config.EMPTY_END_DATE) {
							cal.setTime(endDate);
							cal.setTimeZone(TimeZone.getDefault());
							th.setText(getResources().getString(R.string.OD_EXP));
							sdf.setTimeZone(TimeZone.getDefault());
							
							if(debug){
								Log.v(TAG, TimeZone.getDefault().toString());
							}
							
							Date date = cal.getTime();
							dd.setText(sdf.format(date));
							whenLL.setVisibility(View.VISIBLE);
						}
					}
					
					if(!deal.getFinePrint().equals("?") && !deal.getFinePrint().equals("")) {
						((TextView)findViewById(R.id.ddFinePrintTX)).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.ddFinePrintTX)).setTypeface(FontTypeFormat.getFont("Lato-Bol.ttf"));
					}
				}
				else {
					// This progress dialog can be cancelled and is dismissed when the page
					// finishes loading.
					pbdialog = MyProgressDialog.show(ctxt, "", "");
					pbdialog.setCancelable(true);
		            pbdialog.show();
		            	
		            final LinearLayout lLay = (LinearLayout)findViewById(R.id.dealLayout);
		            lLay.setVisibility(View.GONE);
		            WebView wb = (WebView) findViewById(R.id.webViewDealDeatails);
		            wb.setVisibility(View.VISIBLE);
		            wb.getSettings().setJavaScriptEnabled(true);
		            wb.setWebViewClient(new WebViewClient() {
		            public void onPageFinished(WebView view, String url)  {
		                    if(pbdialog != null)
		                    {
		                    	pbdialog.cancel();
		                    }
		                }
		            });
		            wb.loadUrl(deal.getLink().trim());
		            // Without action text the WebView gets a listener that consumes every touch by
		            // returning true; run removes it later.
		            if(deal.getActext() == null || deal.getActext().equals("?")) {
		            
			            wb.setOnTouchListener(new View.OnTouchListener() {
		            	
			            	@Override
				            public boolean onTouch(View v, MotionEvent event) {
		            		
			            		return true;
				            }   
			            });
		            }
				}
				Log.v(TAG, "Action is:" + deal.getButtonAction());
				lower.setVisibility(View.VISIBLE);
				//Handling how to show terms and conditions, only in case when we do not have action type.
				if(deal.getActext()!=null && !deal.getActext().equals("?") && !deal.getActext().equals("")) {
					ttx.setVisibility(View.GONE);
					dealAction.setVisibility(View.GONE);
					TextView redeemText = (TextView)findViewById(R.id.ddRdmd);
					redeemText.setVisibility(View.VISIBLE);
					redeemText.setText(deal.getActext());
					redeemText.setTypeface(FontTypeFormat.getFont("Lato-Bla.ttf"));
					redeemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.twelvwsp));
				}
				else {
					// Button action "d" shows a "Redeemed" label, "r" shows the terms and the
					// button, and any other value hides both.
					if (deal.getButtonAction().equalsIgnoreCase("d")) {
						if(debug){
							Log.v(TAG, "Redeemed");
						}
						ttx.setVisibility(View.INVISIBLE);
						rd.setText("Redeemed");
						rd.setVisibility(View.VISIBLE);
						dealAction.setVisibility(View.INVISIBLE);
					}
					else if(deal.getButtonAction().equalsIgnoreCase("r")){
						ttx.setVisibility(View.VISIBLE);
						dealAction.setVisibility(View.VISIBLE);
					}
					else {
						ttx.setVisibility(View.INVISIBLE);
						dealAction.setVisibility(View.INVISIBLE);
					}
					
					
					if(deal.getButtonAction().equalsIgnoreCase("r")){
						ttx.setVisibility(View.VISIBLE);
						dealShare.setVisibility(View.VISIBLE);
						// The new id 1 routes taps on this button to the redemption case in
						// onClick.
						dealAction.setId(1);
						actB = true;
					}
				}
				
				if (actB==true) {
					lower.setVisibility(View.VISIBLE);
					dealAction.setVisibility(View.VISIBLE);
				}
					
			}
			
			// A logged-out user with a redeemable offer gets the login popup; a logged-in one sees
			// the overlay hidden now and shown again 7000 ms, that is seven seconds, later.
			if(!mwgutils.isLoggedIn(ctxt)) {
				if(deal.getButtonAction().equalsIgnoreCase("r")){
					createLoginPopup(did);
				}
			}
			else if(deal.getButtonAction().equalsIgnoreCase("r")){
				HideOverlay();
				showAfterSec(7000);
			}
		}
		};
		
		/**
		 * Runs after every redemption attempt, but changes the screen only when the server
		 * confirmed it; a failed attempt leaves it as it was with no message.
		 */
		private Handler rhandler = new Handler()
		{
			@Override 
			public void handleMessage(Message msg)
			{
				if(redeemFlag){
					setViewInvisible();
					isRedeemed = true;
					heading1.setText(getResources().getString(R.string.OD_RD_HDR));
					RelativeLayout transBlack = (RelativeLayout) findViewById(R.id.transBlack);
					transBlack.setVisibility(View.GONE);
					if(debug){
						Log.v("RCard","pwd confirm by server");
					}
                    isFirstView = true;
                    // Starts the first half of the flip, from 0 to 90 degrees, before the
                    // countdown begins.
                    applyRotation(0, 90);
                    countDown();
				}

			}
		};
		
		/**
		 * Passing true lets the session show the login UI; the feed dialog opens only once the
		 * session is open.
		 */
		public void shareOnFaceBook()
		{
		    Session.openActiveSession(this, true, new Session.StatusCallback() 
		    {
			      // callback when session changes state
			      @Override
			      public void call(Session session, SessionState state, Exception exception) 
			      {
			        if (session.isOpened()) 
			        {
			          publishFeedDialog();
			        }
			      }
		    });
		  }
		
	private void publishFeedDialog() 
    {
		  Bundle params = new Bundle();
	      params.putString("name", config.FACEBOOK_NAME);
	      // The caption joins the stored offer description with the configured caption text.
	      params.putString("caption", "My latest offer: "+descFb+" " + config.FACEBOOK_CAPTION);	     
	      params.putString("description", config.FACEBOOK_NAME);
	      params.putString("link", "www.dealsapp.example/share");

	      WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(dealdetails.this,
	            Session.getActiveSession(),
	            params))
	      .setOnCompleteListener(new WebDialog.OnCompleteListener() 
	      {
	    	  
	          @Override
	          public void onComplete(Bundle values,
	              FacebookException error) {
	            // A post id confirms the post with a toast; a cancel shows nothing, and any other
	            // error shows a failure toast.
	            if (error == null) {
	              // When the story is posted, show a confirmation.
	              final String postId = values.getString("post_id");
	              if (postId != null) {
	                Toast.makeText(dealdetails.this,getResources().getText(R.string.OD_FB_POST),
	                    Toast.LENGTH_SHORT).show();
	              }
	            } else if (error instanceof FacebookOperationCanceledException) {
	              
	            } else {
	              Toast.makeText(getApplicationContext(),"Error posting story", 
	                   Toast.LENGTH_SHORT).show();
	            }
	          }

	      })
	      .build();
	      // Cancelling the feed dialog closes this whole screen, not just the dialog.
	      feedDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	      {
			  public void onCancel(DialogInterface arg0) 
			  {
				finish();
			}
	      });
	      feedDialog.show();
		} 

/**
 * Hides the description and expiry row and records in check whether either fine print link was
 * showing before hiding the original one.
 */
private void setViewInvisible()
{
	tm.setVisibility(View.GONE);
	whenLL.setVisibility(View.GONE);
	
	TextView FinePrint = ((TextView)findViewById(R.id.ddFinePrintTX));
	TextView FinePrint1 = ((TextView)findViewById(R.id.ddFinePrintTX1));
	if(FinePrint.getVisibility() == View.VISIBLE || FinePrint1.getVisibility() == View.VISIBLE){
		FinePrint.setVisibility(View.GONE);
		check=true;
	}else{
		check=false;
	}
}
/**
 * Restores the description and expiry row, hides the terms, and shows the original fine print link
 * only if check is set.
 */
private void setViewVisible()
{
	tm.setVisibility(View.VISIBLE);
	whenLL.setVisibility(View.VISIBLE);
	
	ttx.setVisibility(View.GONE);
	
	if(check)
	((TextView)findViewById(R.id.ddFinePrintTX)).setVisibility(View.VISIBLE);
}

    private void screenDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Densities other than high, medium and low leave screenDensity unchanged.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			screenDensity = "hdpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			screenDensity = "mdpi";
			break;
		case DisplayMetrics.DENSITY_LOW:
			screenDensity = "ldpi";
			break;
		}
	}


    private void applyRotation(float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(1200);
        // Keeps the container at its end angle after the 1200 ms animation; the listener gets both
        // children and isFirstView for the next step.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView( isFirstView, mContainer, relChild1, relChild2));
        
        mContainer.startAnimation(rotation);
    }

    void countDown() {
    	ArrayList<Integer> dimenList = mwgutils.getDimensionsofScreen(this);
		int screenHeight = dimenList.get(1);
		int textHeight = 170;
		int bottomLL = screenHeight - textHeight;
		int i = bottomLL /120;
    	// Two minutes with a one-second interval, so about 120 ticks.
    	timer = new CountDownTimer(120000, 1000) {
        	public void onTick(long millisUntilFinished) {
        		
        		// Converts the remaining time to whole minutes and seconds: 115000 ms gives 115 s,
        		// so 1 minute 55 seconds.
        		int minutes = (int)(millisUntilFinished/1000)/60;
        		int seconds = (int)(millisUntilFinished/1000)%60;
        		String st = "";
        		
					// The spin animation starts on the tick showing 1:56.
					if (minutes == 1 && seconds ==56){
						ImageView img = (ImageView) findViewById(R.id.img);
						img.setBackgroundResource(R.drawable.spin_animation);
						AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
						frameAnimation.start();
					}
					// Seconds below 10 get a leading zero, so 65000 ms shows "1  :  05"; in the
					// last minute these ticks also fade the counter out over 700 ms.
					if (seconds < 10){
						st="0";
						if(minutes <1 ){
							AlphaAnimation alphaAnimation =  new AlphaAnimation(1F, 0F);
				            alphaAnimation.setDuration(700);
				            dt.startAnimation(alphaAnimation);
						}
						
					}
				
				
	            dt.setText(minutes +"  :  "+st+seconds);
	            count--;
        	}
        	// When time runs out, the counter and action button go away, the hidden content
        	// returns, the button row is shown again and a white redeemed message is displayed.
        	public void onFinish() {
        		dt.setTextSize(36);
        		findViewById(R.id.ddCounterInstructionTX).setVisibility(View.GONE);
        		counterLL.setVisibility(View.GONE);
        		dealAction.setVisibility(View.GONE);
        		setViewVisible();
        		relChild1.setVisibility(View.VISIBLE);
				TextView redeemText = (TextView)findViewById(R.id.ddRdmd);
				redeemText.setTextColor(Color.WHITE);
				redeemText.setText(getResources().getString(R.string.OD_RD_EDMD));
				redeemText.setVisibility(View.VISIBLE);
        	}
  	  	}.start();	    
    }

@Override
    public void onDestroy() {
	// The countdown updates this screen's views, so it ends with the screen.
	if (timer != null) timer.cancel();
	super.onDestroy();
}

@Override
    public void onBackPressed() {
	// Tells the calling screen whether this visit ended in a confirmed redemption, then closes.
	if(isRedeemed){
		Intent in = new Intent(this,home.class);
		setResult(config.REDEEMED_DEAL,in);
		finish();
	}
	else{
		Intent in = new Intent(this,home.class);
		setResult(config.REDEEMED_NODEAL,in);
		finish();
	}
}		
  }
