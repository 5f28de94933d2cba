/*
 * Runs the app's main screen: a horizontal scroll container holds a slide-out menu and an app
 * page, and the app page's ViewPager shows either the pull-to-refresh offers list or the history
 * list. Deal data is fetched on worker threads (callWebServices, callgetDeals and the refresh
 * listener), kept in dealsxml, and handed to the main-thread handler. The handler parses it into
 * the deals table and splits the rows into mdeals for offers and hdeals for history. The state
 * flag records which page is showing, and the static ClickListenerForScrolling.menuOut records
 * whether the menu is revealed; menu taps, the back key and activity results switch pages by
 * rebuilding adapters and updating both flags. Other paths load account data and preferences for
 * the account screens, show startup popups driven by stored app params, and register the device
 * with GCM.
 */
package com.ralratix.gaaf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gcm.GCMRegistrar;
import com.ralratix.pulltorefreshlistview.library.PullToRefreshListView;
import com.ralratix.slideview.MyHorizontalScrollView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class home extends MainActivity implements View.OnClickListener{

    /**
     * Used only by GestureListener.onFling: a fling counts as leftward when the start x minus the
     * end x exceeds 10 px and the horizontal speed exceeds 25.
     */
    private static final int SWIPE_MIN_DISTANCE 			= 10;
    private static final int SWIPE_THRESHOLD_VELOCITY 		= 25;
    /**
     * Never assigned, so the feedback screen is started with the default request code 0, and
     * onActivityResult has no branch for 0.
     */
    private static int TO_FEEDBACK;
    /**
     * Request code for the my_account screen opened from handlerSettings; onActivityResult reacts
     * to RESULT_SETTINGS, LANG_CHANGED and SETTINGS_LOGOUT for it.
     */
    private static int TO_SETTINGS							= 5; 
    /**
     * Request code for MyAccountActivity; its result only plays the reverse slide animation.
     */
    private static int To_MYACCOUNTS						= 19;
    /**
     * X coordinate where the current drag on the pager started, used by dragView; it is static, so
     * all instances of this screen share it.
     */
    private static int INITIAL_X							= 0;
    static int check 										= 0;
    /**
     * Container for the empty-history message. makeEmptyLayout looks it up again if it is still
     * null.
     */
    public static LinearLayout noDealsLL;
    Context ctxt 											= this;
    View app,menu;
    ListView historyList;
    RelativeLayout btnSlide;
    Resources mResources;
    TextView heading ;
    MyHorizontalScrollView scrollView ;
    private ListView menuList;
    /**
     * Set true by the handler when row 0 of the parsed deals carries a location name. It makes
     * prepareMenuList label the first menu entry with LocaName, and it makes changeToOffersPage
     * show the sub heading.
     */
    private boolean hasLocName								= false;
    private PullToRefreshListView offersList;
	/**
	 * Offer rows backing promoadapter. listItemListener indexes into this list, so its order must
	 * match the order the offers list shows. The handler clears and refills it on every parse.
	 */
	private ArrayList<Deal> mdeals 							= new ArrayList<Deal>();
	/**
	 * History rows, which are deals whose action column is "h". They are cleared and refilled with
	 * mdeals on every parse.
	 */
	private ArrayList<Deal> hdeals 							= new ArrayList<Deal>();
	public promoAdapter promoadapter,historyAdapter;
    private ImageView noDeals;
    private ArrayList<String> vals;
    /**
     * True while a pull-to-refresh is running. The handler then calls onRefreshComplete instead of
     * handleStartupAlert, and onResume resets it.
     */
    private boolean isRefreshing 							= false;
    /**
     * Lets callWebServices fetch user data at most once per activity instance, the first time the
     * "change" param is "Y".
     */
    private boolean isFirst									= true;
    /**
     * True while the offers page is shown, false on history. It selects the heading text and the
     * empty-layout style, and whether onResume reloads deals.
     */
    private boolean state 									= true;
    private MyProgressDialog pbdialog;
    private String offersPreference;
    boolean isOn;
    Location loc;
    LocationManager locationManager;
    String uuid 											= null;
    String data 											= null;
    String dealsxml 										= null;
    String mystores 										= null;
    /**
     * Refreshed from the "bstore" preference before each fetch, defaulting to the string "null",
     * and only logged.
     */
    String bstore 											= "null";
    String lat 												= null;
    String lon												= null;
    String TAG 												= "Home";
    String term;
    /**
     * Table of parsed deal rows, replaced wholesale by parseDeals in the handler. Columns as the
     * handler reads them: 0 image path, 1 row presence (parsing stops at null), 2 name, 3
     * description, 4 action ("h" history, "s" details), 5 deal id ("?" skips the row), 6 redeem
     * time, 7 location name and 10 promo-code URL (row 0 only), 8 type, 9 list link.
     */
    String deals[][]	 									= new String[config.MAX_DEALS][9];
    private SharedPreferences settings;
    /**
     * Passed to GCMRegistrar.register when no registration id is stored yet.
     */
    static final String SENDER_ID 							= "YOUR_GCM_SENDER_ID";
    private ViewPager vp;
    Deal deal 												= new Deal();
    /**
     * Row cursor for the handler's parse loop; it is reset to 0 before each pass.
     */
    int i 													= 0;
    Typeface amaranthBold									= null;
    Typeface headingFont 									= null;
    /**
     * Gates the verbose logging in this class.
     */
    Boolean debug 											= true;
    /**
     * Lets dragView close the menu only once per gesture; ACTION_DOWN and ACTION_UP set it back to
     * true.
     */
    private boolean allowMove 								= true;
    final static String REGISTRATION_ID 					= "";
    /**
     * Location name from deals[0][7], shown as the first menu label while hasLocName is true.
     */
    private String LocaName									= "";
    /**
     * Promo-code URL from deals[0][10], kept until a later parse supplies a non-empty one, and
     * passed to OfferCodeActivity.
     */
    private String PcUrl 									= "";
    String provider;
	/**
	 * Click handler for the slide button that toggles the menu by scrolling the container. menuOut
	 * is static, so this class, the menu listener, dragView, onKeyDown and the page-switch methods
	 * all read and flip one shared flag.
	 */
	static class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;
		/**
		 * Menu must NOT be out/shown to start with.
		 */
		static boolean menuOut 								= false;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView 								= scrollView;
			this.menu 										= menu;
		}
		/**
		 * Reveals the menu. It scrolls to x = SCREEN_WIDTH / 11, which is 98 px on a 1080 px
		 * screen, so only that much of the menu stays scrolled off. It flips rather than sets
		 * menuOut, so callers must use it only while the menu is hidden; onKeyDown calls it under
		 * !menuOut.
		 */
		public static void scrollToMenu(MyHorizontalScrollView scrollView)
		{
            int menuHidePaddingDP 							= config.SCREEN_WIDTH / 11;
            scrollView.smoothScrollTo(menuHidePaddingDP, 0);
            menuOut 										= !menuOut;
		}
		@Override
		public void onClick(View v) {
			
			// Scrolling to x = menuWidth puts the app page's left edge at the screen edge, which
			// hides the menu completely.
			int menuWidth 									= menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			// The branch follows the shared flag rather than the actual scroll position, so any
			// code that scrolls must keep menuOut in step or the next tap scrolls the wrong way.
			if (!menuOut) {
				// Scroll left to reveal menu
				int menuHidePaddingDP 						= config.SCREEN_WIDTH / 11;
				scrollView.smoothScrollTo(menuHidePaddingDP, 0);
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				scrollView.smoothScrollTo(menuWidth, 0);
			}
			// Flipped after either scroll, so each tap alternates reveal and hide.
			menuOut 										= !menuOut;
		}
	}
	
	/**
	 * Tells MyHorizontalScrollView how wide each child should be. The menu, at index 0, is
	 * narrowed by the slide button's width, while the app page gets the full size.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide 									= btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			// Captured after layout. Until this runs btnWidth is 0, and getViewSize would give the
			// menu the full width.
			btnWidth 										= btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			// Starts each child at the offered size. For the menu, w=1080 and btnWidth=120 give a
			// width of 960.
			dims[0] 										= w;
			dims[1] 										= h;
			final int menuIdx 								= 0;
			if (idx == menuIdx) {
				dims[0] 									= w - btnWidth;
			}
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The scroll container is inflated and set as content before the menu and app views are
		// inflated and handed to initViews with the start index 1.
		super.onCreate(savedInstanceState);
		mResources 											= getResources();
		// Publishes the stored user name through the shared config for other screens.
		config.USER_NAME									= mwgutils.getAppParam(this, "User");
		// Cleared here so onActivityResult does not finish this screen because of a flag set
		// during an earlier run.
		config.FINISH_APPLICATION 							= false;
		LayoutInflater inflater 							= LayoutInflater.from(this);
		scrollView 											= (MyHorizontalScrollView) inflater.inflate(R.layout.home, null);
		term 												= mwgutils.getAppParam(ctxt, "Termandcondition");
		// Defaults the terms flag to an empty string when it has not been stored.
		if(term==null)term=""; 
		uuid 												= mwgutils.getUuid(ctxt); 
		amaranthBold 										= FontTypeFormat.getFont("Amaranth-Bold.otf");
		headingFont 										= FontTypeFormat.getFont("rock.ttf");
		settings 											= getSharedPreferences(config.PREFS_NAME, Context.MODE_PRIVATE);
		setContentView(scrollView);
		menu 												= inflater.inflate(R.layout.horz_scroll_menu, null);
		app 												= inflater.inflate(R.layout.horz_scroll_app, null);
		noDealsLL 											= (LinearLayout) app.findViewById(R.id.noDealsLL);
		// Needs app inflated first, because it attaches the drag listener to the app's ViewPager.
		dragView();
		
		View[] children 									= new View[] { menu, app };

		btnSlide 											= (RelativeLayout) app.findViewById(R.id.BtnSlide);
		ClickListenerForScrolling clickListener 			= new ClickListenerForScrolling(scrollView, menu);
		btnSlide.setOnClickListener(clickListener);
		
		noDeals 											= (ImageView) app.findViewById(R.id.noDeals);
		
		// Starting at index 1 shows the app view with the menu hidden, so menuOut (static, maybe
		// left true by an earlier home) starts as false.
		int scrollToViewIdx 								= 1;
		ClickListenerForScrolling.menuOut 					= false;
		scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(btnSlide));
		// Setting "N" makes the first onResume load deals. The handler sets it to "Y" after a
		// parse so later resumes do not reload.
		mwgutils.setAppParam(ctxt, "cache", "N");
		heading 											= (TextView) app.findViewById(R.id.mydeals);
		heading.setTypeface(headingFont);
		TextView headMenu 									= (TextView) menu.findViewById(R.id.menuHead);
		headMenu.setTypeface(headingFont);
		// The offers list is created in code with its pull-to-refresh texts and a month/day/year,
		// 12-hour last-updated format. It is placed into the pager by setViewPager.
		offersList 												= new PullToRefreshListView(ctxt);
        offersList.setShowLastUpdatedText(true);
        offersList.setLastUpdatedDateFormat(new SimpleDateFormat("MM/dd/yyyy h:mm a"));
        offersList.setTextPullToRefresh(getResources().getString(R.string.MO_PTR_TXT));
        offersList.setTextReleaseToRefresh(getResources().getString(R.string.MO_PTR_REL));
        offersList.setTextRefreshing(getResources().getString(R.string.MO_PTR_LOAD));        
		historyList 											= new ListView(ctxt);
		// Both lists use a white divider whose height comes from the threepts dimension;
		// setListClickable restores this after the empty placeholder removes it.
		offersList.setDivider(getResources().getDrawable(R.color.white));
		offersList.setHeaderDividersEnabled(false);
		offersList.setFooterDividersEnabled(false);
		offersList.setDividerHeight((int)getResources().getDimension(R.dimen.threepts));
		offersList.setCacheColorHint(0);
		historyList.setDivider(getResources().getDrawable(R.color.white));
		historyList.setDividerHeight((int)getResources().getDimension(R.dimen.threepts));
		// Only offersList becomes a pager page here; historyList is swapped in later by the
		// History menu entry.
		setViewPager(offersList, historyList);
		offersList.setOnItemClickListener(listItemListener); 
		promoadapter            							= new promoAdapter(ctxt, R.layout.new_deals_item,mdeals);
		offersList.setAdapter(promoadapter);
		// Runs on the main thread when the user pulls. The texts are set again because a language
		// change may have replaced them. Every path ends with handler.sendEmptyMessage(0), and
		// because isRefreshing is true the handler then calls onRefreshComplete, so the spinner
		// stops even offline or after a failure.
		offersList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				isRefreshing 								= true;
		        offersList.setTextPullToRefresh(getResources().getString(R.string.MO_PTR_TXT));
		        offersList.setTextReleaseToRefresh(getResources().getString(R.string.MO_PTR_REL));
		        offersList.setTextRefreshing(getResources().getString(R.string.MO_PTR_LOAD));        
		        // isOn decides whether real coordinates are sent and whether the network is called
		        // at all on this path.
		        isOn 										= mwgutils.checkLocFromActivity(ctxt, "",getResources().getString(R.string.POP_APP_LOCATION));
		        if(mwgutils.isConnected(ctxt))
		        	{
			        new Thread(new Runnable() {
	        			public void run() {
				           	bstore 							= settings.getString("bstore", "null");
				           	if(debug)Log.v(TAG,"branded store is :"+bstore); 
				           	try {
				           		    double iLat; double iLon;
				           		    if(isOn){
			    						iLat 			= mwgutils.getLat(ctxt);
			    						iLon 			= mwgutils.getLon(ctxt);
			    					}
			    					else{
			    						iLat 			= 0;iLon= 0;
			    					}
			    					String UserStr 		= mwgutils.getAppParam(ctxt,"User"); 
			    					String ver		 	= getResources().getString(R.string.version); 
			    					String urlStr;
			    					// A logged-in user is sent as un=<user>; otherwise un is empty
			    					// and fl=T is added. With uuid "abc" and location off, the
			    					// query becomes
			    					// uuid=abc&lat=0.0&long=0.0&un=&fl=T&ver=<version>.
			    					if(UserStr != null){
			    						urlStr 			= "xmlgetdeals15.jsp?uuid="+uuid+"&lat="+iLat+"&long="+iLon+"&un=" +UserStr+ "&ver="+ver;
			    					}else{
			    						urlStr 			= "xmlgetdeals15.jsp?uuid="+uuid+"&lat="+iLat+"&long="+iLon+"&un=&fl=T&ver="+ver;
			    					}
				                    // Cleared before the fetch so that only data carrying a
				                    // location name sets it again in the handler.
				                    hasLocName 			= false;		
				                    // With location off the network is skipped and an empty string
				                    // is handed to parseDeals. callgetDeals, by contrast, still
				                    // fetches with lat and long of 0.
				                    if(isOn)dealsxml 	= mwgutils.getAndStore(ctxt,urlStr,"deals");
				                    else dealsxml 		= "";
				                    Log.v("here", "it is ::"+dealsxml.length());
				     			} catch (IOException e1) {
					              e1.printStackTrace();
					              Log.e(TAG, "FAILED to load deals.");
							 }
				            // Sent after success and after an IOException. After a failure
				            // dealsxml keeps its previous content, so the handler rebuilds the
				            // list from the old data.
				            handler.sendEmptyMessage(0);
				         }
	        		}).start();
		        	}else{
		        		// Marks the no-network dialog as showing until OK is pressed;
		        		// callWebServices checks this flag so it does not stack a second dialog.
		        		config.IsNetworkPopup        			= true;
						AlertDialog.Builder alertbox1 			= new AlertDialog.Builder(home.this);
						alertbox1.setCancelable(false);
			    		alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			    		alertbox1.setNeutralButton((getResources().getString(R.string.POPUP_115_OK)), new DialogInterface.OnClickListener(){
			    			public void onClick(DialogInterface arg0, int arg1) {
			    				config.IsNetworkPopup      			= false;
			    			}
			    		});
			    		alertbox1.show();
		    		    // The handler still runs while offline so that the refresh spinner is
		    		    // stopped.
		    		    handler.sendEmptyMessage(0);
		        	}
			}
		});
		// Must run after the menu view is inflated and initViews has been called, since it fills
		// the menu list and edits the menu header.
		prepareMenuList();
		mwgutils.getAppParam(ctxt,"Login");
		mwgutils.setAppParam(ctxt, "Version", mResources.getString(R.string.version));
		RelativeLayout userLayout                           = (RelativeLayout)findViewById(R.id.gotoHeadingLay);
		userLayout.setOnClickListener(this);
		// Makes the first callWebServices call also fetch user data; see isFirst.
		mwgutils.setAppParam(ctxt, "change", "Y");
	
		findViewById(R.id.forkknife).setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so the two calls stay paired across the
		// activity's lifetime.
		registerReceiver(c2dmRegistrationFinishReceiver, new IntentFilter(GCMIntentService.C2DM_REGISTRATION_FINISH));
  	    // When no registration id is stored, the device registers with GCM; the
  	    // C2DM_REGISTRATION_FINISH broadcast later triggers getUserData through the receiver
  	    // below.
  	    if (mwgutils.isConnected(ctxt)) {
			GCMRegistrar.checkDevice(this);   
	    	GCMRegistrar.checkManifest(this);
	        final String regId 								= GCMRegistrar.getRegistrationId(this);
	        if (regId.equals("")) {
	           GCMRegistrar.register(this, SENDER_ID);
	        } else {
	        	if(debug)Log.v(TAG, "Device already registered to GCM.");
	        }
	    }
	}
	/**
	 * Shows MyFragmentDialogAlert sized to the screen: the height minus the fortydp dimension and
	 * the width minus the tendp dimension.
	 */
	private void showPopupFragment()
	{
		int lyt_height 										= config.SCREEN_HEIGHT - (int)mResources.getDimension(R.dimen.fortydp);
		int lyt_width 										= config.SCREEN_WIDTH - (int)mResources.getDimension(R.dimen.tendp);
        DialogFragment newFragment 							= MyFragmentDialogAlert.newInstance(1, getApplicationContext(),lyt_width,lyt_height);          
        newFragment.show(getSupportFragmentManager(), "dialog");
	}
	/**
	 * Rebuilds the menu labels from scratch on every call. Order: the offers label (or LocaName),
	 * the GT_EA_NAV entry only when logged in, then history, food, restaurants, settings,
	 * tutorial, privacy, terms, feedback and FAQ, and GT_LOGIN last only when logged out. The
	 * click listener matches entries by label text, except position 0.
	 */
	private void prepareMenuList()
	{
		vals 												= new ArrayList<String>();
		TextView headMenu 									= (TextView) menu.findViewById(R.id.menuHead);
		// Position 0 always opens the offers page, whatever text it shows.
		if(hasLocName){
			vals.add(LocaName);
		}else{
			vals.add(getResources().getString(R.string.GT_OFFERS));
			hideSubHeading();
		}
		if (mwgutils.isLoggedIn(ctxt))
		{
			vals.add(getResources().getString(R.string.GT_EA_NAV));
		}
		vals.add(getResources().getString(R.string.GT_HISTORY));
		vals.add(getResources().getString(R.string.GT_FOOD));
		vals.add(getResources().getString(R.string.GT_RESTAURANTS));
		vals.add(getResources().getString(R.string.GT_SETTINGS));
		vals.add(getResources().getString(R.string.GT_TUTORIAL));
		vals.add(getResources().getString(R.string.GT_PRIVACY));
		vals.add(getResources().getString(R.string.GT_TERMS));
		vals.add(getResources().getString(R.string.GT_FEEDBACK));
		vals.add(getResources().getString(R.string.GT_FAQ));                     
		// Logged-out header: a 50dp user row, the plain menu heading, and the user-info block
		// hidden.
		if(!(mwgutils.isLoggedIn(ctxt)))
		{               
			RelativeLayout userLayout 						= (RelativeLayout)findViewById(R.id.gotoHeadingLay);                          
			LinearLayout.LayoutParams lLp 					= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.fiftydp));                               userLayout.setLayoutParams(lLp);                  
			vals.add(getResources().getString(R.string.GT_LOGIN));                       
			headMenu.setVisibility(View.VISIBLE);
			headMenu.setText(getResources().getString(R.string.GT_PG_HDR));
			RelativeLayout userInfoLayout 					= (RelativeLayout)findViewById(R.id.userInfoHeader);                                 
			userInfoLayout.setVisibility(View.GONE);
		}
		else
		{
			// Logged-in header: a 60dp user row with name and picture, and the plain heading
			// hidden.
			setUserInfoOnHead();
		}                     	                      	
		menuList 												= (ListView) menu.findViewById(R.id.list);

		// Receives the current offer count, which is one reason the handler rebuilds the menu
		// after every parse.
		CustomBaseAdapter adapter 							= new CustomBaseAdapter(ctxt,vals,0,mdeals.size());
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(menuListListener);
	}
	/**
	 * Fills the logged-in menu header with the stored user name and the bitmap held by the
	 * ImageHandler singleton, and hides the plain menu heading.
	 */
	private void setUserInfoOnHead()
	{
		Resources mResources                     			= getResources();
		ImageHandler imageHandler                			= ImageHandler.getInstance(getApplicationContext());
		RelativeLayout userLayout                			= (RelativeLayout)findViewById(R.id.gotoHeadingLay);                          
		LinearLayout.LayoutParams lLp            			= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)mResources.getDimension(R.dimen.sixtydp));               userLayout.setLayoutParams(lLp);               
		//user name                              
		TextView userNameMenu                    			= (TextView)userLayout.findViewById(R.id.userNameMenu);                               userNameMenu.setText(mwgutils.getAppParam(ctxt,"User"));                                                                                   
		TextView menuHead                        			= (TextView)findViewById(R.id.menuHead);                              menuHead.setVisibility(View.GONE);                                   
		//show image
		ImageView userImageView  							=  (ImageView)findViewById(R.id.userImageView);
		userImageView.setImageBitmap(imageHandler.getBitmapImage());	
	}
	/**
	 * Collapses the location sub heading by giving it height 0, rather than GONE, and lets the
	 * header block wrap its content. showSubHeading undoes both.
	 */
	private void hideSubHeading()
	{
		RelativeLayout localSubHeadLay 						= (RelativeLayout)findViewById(R.id.localSubHeadLay);
		RelativeLayout.LayoutParams rLp						= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,0);
		localSubHeadLay.setLayoutParams(rLp);
		RelativeLayout ll 									= (RelativeLayout)findViewById(R.id.ll);
		RelativeLayout.LayoutParams rLp1					= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(rLp1);
	}
	/**
	 * Handles menu taps. Position 0 is checked first; every other entry is found by comparing its
	 * label with the current resource string. For that reason vals must be rebuilt after a locale
	 * change, which storeLangPref and onActivityResult do.
	 */
	AdapterView.OnItemClickListener menuListListener	= new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
		{
			if (pos == 0)
			{                                             
				// Switches to the offers page. The history list leaves the pager, a fresh adapter
				// is built on mdeals, and a new one-page pager adapter is installed.
				state 						= true;
				vp.setCurrentItem(0, false);
				vp.removeView(historyList);	
				promoadapter 				= new promoAdapter(ctxt, R.layout.new_deals_item,mdeals);
				offersList.setAdapter(promoadapter);
				Vector<View> pages 			= new Vector<View>();
				pages.add(offersList);
                // With no offers, makeEmptyLayout shows the offers placeholder because state is
                // already true; otherwise the empty-history message is hidden when history is also
                // empty.
                if(mdeals.size()==0) makeEmptyLayout(); 
				else if(hdeals.size()==0){
    				noDealsLL.setVisibility(View.GONE);
    			}
                // Reads the location name from the last parsed table, so the sub heading comes
                // back only if the latest data had one.
                if(deals[0][7]!=null && !deals[0][7].equalsIgnoreCase("")) showSubHeading();
				CustomPagerAdapter cpadapter 	= new CustomPagerAdapter(ctxt,pages);
				vp.setAdapter(cpadapter);
				heading.setText(getResources().getString(R.string.MO_PG_HDR));
				int menuWidth 					= menu.getMeasuredWidth();
				// Closes the menu. The flag is flipped rather than set, on the basis that the menu
				// was open when this item was tapped.
				scrollView.smoothScrollTo(menuWidth, 0);
				ClickListenerForScrolling.menuOut 	= !ClickListenerForScrolling.menuOut;
			}
            else if(vals.get(pos).equals(mResources.getString(R.string.GT_HISTORY)))
            {
            	// History is offered only to logged-in users; for others the tap does nothing.
            	if (mwgutils.isLoggedIn(ctxt))
            	{
             	   state 									= false;
					vp.setCurrentItem(0, false);
					vp.removeView(offersList);
				    heading.setText(getResources().getString(R.string.GT_HISTORY));
					hideSubHeading();
					// Runs after hideSubHeading so the header block wraps without the sub heading.
					adjustHeader();
				    historyAdapter 							= new promoAdapter(ctxt, R.layout.new_deals_item,hdeals);
					Log.v("here", "it is :: "+hdeals.size());
				    historyList.setAdapter(historyAdapter);
				    historyList.setCacheColorHint(0);
					Vector<View> pages 						= new Vector<View>();
					pages.add(historyList);
                    // An empty history shows noDealsLL, because state is false at this point.
                    if(hdeals.size()==0) makeEmptyLayout(); 
					else if(mdeals.size()==0){
	    				noDealsLL.setVisibility(View.GONE);
	    			}
					CustomPagerAdapter cpadapter 			= new CustomPagerAdapter(ctxt,pages);
					vp.setAdapter(cpadapter);
					int menuWidth 							= menu.getMeasuredWidth();
					scrollView.smoothScrollTo(menuWidth, 0);
					ClickListenerForScrolling.menuOut 		= !ClickListenerForScrolling.menuOut;
             	}                     	
            }
            else if(vals.get(pos).equals(mResources.getString(R.string.GT_FOOD))) 
            {
			    // Opens plist at the top level of the store menu: parent id "0" and the heading
			    // "Menu".
			    Intent i 									= new Intent(home.this, plist.class);
	            i.putExtra("mid", String.valueOf(config.STORE_MID));
	            i.putExtra("parid", "0");
	            i.putExtra("heading", "Menu");
			    startActivity(i); 
		    }
			else if(vals.get(pos).equals(mResources.getString(R.string.GT_RESTAURANTS))) 
			{
			    Intent i 								= new Intent(home.this, SecActivity.class);
			    i.putExtra("mid", String.valueOf(config.STORE_MID));
			    startActivity(i);         
			}
		     else if(vals.get(pos).equals(mResources.getString(R.string.GT_SETTINGS))) 
		     {
		    	
             	// Settings needs login and a connection. callGetuData loads the preferences, and
             	// handlerSettings then opens my_account.
             	if (mwgutils.isLoggedIn(ctxt))
             	{
              		if(mwgutils.isConnected(ctxt))
              		{
              		   callGetuData();
              		}
              		else
              		{
              			config.IsNetworkPopup        			= true;
          				AlertDialog.Builder alertbox1 			= new AlertDialog.Builder(home.this);
          				alertbox1.setCancelable(false);
          				alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
          				alertbox1.setNeutralButton((getResources().getString(R.string.POPUP_115_OK)), new DialogInterface.OnClickListener(){
          					public void onClick(DialogInterface arg0, int arg1) {
          						config.IsNetworkPopup      			= false;
          					}
          				});
          				alertbox1.show();
              		}

             	}
	         }
	         else if(vals.get(pos).equals(mResources.getString(R.string.GT_TUTORIAL)))
	         {
	        	 Intent i 								= new Intent(home.this, TutorialActivity.class);
			     startActivity(i);         
	         }
	         else if(vals.get(pos).equals(mResources.getString(R.string.GT_PRIVACY))) 
	         {
	             Intent i 								= new Intent(home.this, webpage.class);
			     i.putExtra("link", config.PRIVACY_POLICY);
			     i.putExtra("title", getResources().getString(R.string.GT_PRIVACY));
			     startActivity(i);         
	         }
	         else if(vals.get(pos).equals(mResources.getString(R.string.GT_TERMS))) 
	         {
	             Intent i 								= new Intent(home.this, webpage.class);
			     i.putExtra("link", config.TERMSANDCOND);
			     i.putExtra("title", getResources().getString(R.string.GT_TERMS));
			     startActivity(i);         
	         }
	         else if(vals.get(pos).equals(mResources.getString(R.string.GT_FEEDBACK)))
	         {
	         	 Intent fdbkIntent 							= new Intent(ctxt, FeedbackActivity.class);
	         	 // Started for a result with TO_FEEDBACK, so onActivityResult still rebuilds the
	         	 // menu when feedback closes.
	         	 startActivityForResult(fdbkIntent, TO_FEEDBACK);
             }
	         else if(vals.get(pos).equals(mResources.getString(R.string.GT_FAQ))) 
             {
                 Intent i 								= new Intent(home.this, webpage.class);
			     i.putExtra("link", config.FAQ_LINK);
			     i.putExtra("title", getResources().getString(R.string.FAQ_PG_HDR));
			     startActivity(i);         
             }
	         else if(vals.get(pos).equals(mResources.getString(R.string.GT_LOGIN))) 	//capture LOGIN/LOGOUT click
		     {
				  if(!(mwgutils.isLoggedIn(ctxt)))
				  {                           		
					  Intent in 							= new Intent(ctxt, LoginActivity.class);
					  // Request code 111 is shared with the deal details screen; onActivityResult
					  // reloads deals when either returns REDEEMED_DEAL.
					  startActivityForResult(in, 111);   //start login activity     			
				  }      
				  else  
				  {
					  showLogoutPop();                                                  
				  }
				} 
	          else if(vals.get(pos).equals(mResources.getString(R.string.GT_EA_NAV)))
				  {              		
		      			// The result comes back under FROM_PROMOCODE: 1 reopens the offers page
		      			// and reloads, 4 only reloads.
		      			Intent intent 					= new Intent(home.this, OfferCodeActivity.class);
		      			intent.putExtra("PcUrl", PcUrl);
		      			startActivityForResult(intent, config.FROM_PROMOCODE);
				  }
    }
	};
	/**
	 * Asks before logging out. Yes stores Login "No", sets RESULT_SETTINGS as this activity's
	 * result for whoever started it, and rebuilds the menu in its logged-out form.
	 */
	private void showLogoutPop() 
      {                                                          
         AlertDialog.Builder alertbox1 					= new AlertDialog.Builder(ctxt);
         alertbox1.setMessage(getResources().getString(R.string.POPUP_107));       		                           
         alertbox1.setPositiveButton(getResources().getString(R.string.POPUP_107_Y),new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface arg0, int arg1) {   
                    mwgutils.setAppParam(ctxt, "Login", "No");
                    setResult(config.RESULT_SETTINGS);
		          	prepareMenuList(); 
       	    }  	
         });  
		  alertbox1.setNegativeButton(getResources().getString(R.string.POPUP_107_N),new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface arg0, int arg1) { 
			    }
		  });		    
		  alertbox1.show();
      }
      /**
       * Fetches the user's preferences on a worker thread with the user name, uuid and last
       * coordinates, then posts the response to handlerSettings on the main thread. On an
       * UnsupportedEncodingException no message is sent, so the progress dialog stays until the
       * user cancels it, which setCancelable allows.
       */
      private void callGetuData()
      {
         pbdialog        					= MyProgressDialog.show(this, "", "");   
         pbdialog.setCancelable(true);
  	     pbdialog.show();
         new Thread(new Runnable()
         {
  	   	public void run()
  	   	{
  	   	   try
           {	
 	   		  String uid     		= mwgutils.getUuid(ctxt);	   						                     
 	    	  String user   		= mwgutils.getAppParam(ctxt,"User");
	    	  double lat                   = mwgutils.getLat(ctxt);
			  double lon                   = mwgutils.getLon(ctxt);
	    	  String url 			= "xmlgetudata.jsp?un="+user+"&uuid="+uid+"&lat="+lat+"&lon="+lon;
 	   		  String response   	= mwgutils.readHttpFile(ctxt,url);	  		   
 	   		  Message msg 			= new Message();   
 	   		  Bundle bnd 			= new Bundle();
 	   		  bnd.putString("response", response);
             msg.setData(bnd);
             handlerSettings.sendMessage(msg);
  	   		
           } 
           catch (UnsupportedEncodingException e)
            {				
                  e.printStackTrace();
           }
  	    }
         }).start();
      }
      /**
       * Applies fetched preferences on the main thread, then opens my_account with TO_SETTINGS.
       * The stored language maps "en" to 1 and "es" to 2; missing or other values count as 1.
       * Example: stored "es" (2) while the server says 1 calls storeLangPref(1), which switches
       * the app to "en".
       */
      Handler handlerSettings 							= new Handler()
  	{

  		@Override
  		public void handleMessage(Message msg) 
  		{
  			String prefrenceResponse 					= msg.getData().getString("response");
  			UserPrefrence userPrefrence 				= mwgutils.parseUserPrefrences(prefrenceResponse);
  			if(pbdialog != null) pbdialog.cancel();

  			int lanValComp 								= 1;
  			String langVal 								= mwgutils.getAppParam(ctxt, "Lang");
            if(langVal != null && langVal.equals("en")){
    			lanValComp 								= 1;
    		}
    		else if(langVal != null && langVal.equals("es")){
    			lanValComp 								= 2;
    		}

  			if(userPrefrence != null && userPrefrence.getLang() != lanValComp) {
  				storeLangPref(userPrefrence.getLang());
  			}

  			// Preferences are saved only when parsing produced an object, but my_account opens
  			// either way.
  			if(userPrefrence != null) {
  				saveUserPrefrence(userPrefrence);
  			}
  			Intent i 									= new Intent(home.this, my_account.class);
  			startActivityForResult(i, TO_SETTINGS);

  		}
  	};

      /**
       * Maps 1 to "en", 2 to "es" and any other code to "en". It sets the locale before re-reading
       * strings, so the heading and the rebuilt menu labels come out in the new language.
       */
      private void storeLangPref(int langVal)
      {

  		String langValStr 						= "en";
  		if(langVal ==1){
  			langValStr 							= "en";
  		}
  		else if(langVal ==2){
  			langValStr 							= "es";
  		}
  		mwgutils.setAppParam(ctxt, "Lang", langValStr);
  		mwgutils.setLocale(langValStr,ctxt);

  		if(state)				heading.setText(getResources().getString(R.string.MO_PG_HDR));
  		else					heading.setText(getResources().getString(R.string.GT_HISTORY));

  		prepareMenuList(); 
      }
 	/**
 	 * Stores the zip and offer settings. A zip shorter than 5 characters is left-padded with
 	 * zeros, so "123" becomes "00123"; one that is not numeric is stored as an empty string.
 	 * Longer zips are stored unchanged.
 	 */
 	private void saveUserPrefrence(UserPrefrence userPrefrence)
      {  
        if(userPrefrence.getZip() != null && userPrefrence.getZip().length() < 5) {
        	int zipLen 							= userPrefrence.getZip().trim().length();
      	   this.settings.edit();
      	   int i 								= 5 - zipLen;
      	   SharedPreferences settings 			= getSharedPreferences(config.PREFS_NAME, Context.MODE_PRIVATE);
      	   SharedPreferences.Editor editor1 	= settings.edit();
      	   String val 							= "";                     	   
      	   try {
	      		   val 								= String.format("%05d", Integer.parseInt(userPrefrence.getZip()));
      	   } catch (Exception e) {
      		   
      	   }
      	   editor1.putString("zip", val);
      	   editor1.commit();
	        }
	        else
	        {
	        	mwgutils.setAppParam(ctxt, "zip", userPrefrence.getZip());
	        }
		   	mwgutils.setAppParam(ctxt, "NewOffers", userPrefrence.getNewOffer());
		   	mwgutils.setAppParam(ctxt, "OfferExpire", userPrefrence.getaExpireOffer());
		   	setOffersprefrence(userPrefrence);
      }
    /**
     * Keeps the ten offer categories as a 10-character string of 't' and 'f' under
     * "offerPreference", starting from all 't' when nothing is stored. Each category whose value
     * is "T" in any case becomes 't'. Example: only the second category "F" gives "tftttttttt".
     */
    private void setOffersprefrence(UserPrefrence userPrefrence)
    	{
    		 offersPreference 								= mwgutils.getAppParam(ctxt, "offerPreference");
    		 if(offersPreference == null)
    			 offersPreference 							= "tttttttttt";
    		 boolean check;  

    		 if(userPrefrence.getBurger().equalsIgnoreCase("T")) check = true; else check = false;
    		 setChekedForpreference(0,check);
    		 if(userPrefrence.getChicken().equalsIgnoreCase("T")) check 	= true; else check = false;
    		 setChekedForpreference(1,check);
    		 if(userPrefrence.getBreak().equalsIgnoreCase("T")) check 		= true; else check = false;
    		 setChekedForpreference(2,check);
    		 if(userPrefrence.getWraps().equalsIgnoreCase("T")) check 		= true; else check = false;
    		 setChekedForpreference(3,check);
    		 if(userPrefrence.getSalads().equalsIgnoreCase("T")) check 		= true; else check = false;
    		 setChekedForpreference(4,check);
    		 if(userPrefrence.getFries().equalsIgnoreCase("T")) check 		= true; else check = false;
    		 setChekedForpreference(5,check);
    		 if(userPrefrence.getDrinks().equalsIgnoreCase("T")) check 		= true; else check = false;
    		 setChekedForpreference(6,check);
    		 if(userPrefrence.getMccafe().equalsIgnoreCase("T")) check 		= true; else check = false;
    		 setChekedForpreference(7,check);
    		 if(userPrefrence.getSweet().equalsIgnoreCase("T")) check 		= true; else check = false;
    		 setChekedForpreference(8,check);
    		 if(userPrefrence.getHappydeals().equalsIgnoreCase("T")) check 	= true; else check = false;
    		 setChekedForpreference(9,check);
    		 mwgutils.setAppParam(ctxt, "offerPreference",offersPreference);
    	}
    /**
     * Writes one category flag into offersPreference at index pos, as 't' or 'f'.
     */
    void setChekedForpreference(int pos,boolean check)
    {
    	char ch;
    	if(check) ch= 't';
    	else ch= 'f';
		offersPreference 	=	mwgutils.changeCharInPosition(pos, ch, offersPreference);
    }
    	  
	 //to check Location Service
	 private boolean checkLocationSettings()
	  {
			String  msg  	= null;
			boolean IsLoopOpen = true;
		
			LocationManager manager 	= ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );
			if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) 
			{
				msg = getResources().getString(R.string.POP_APP_LOCATION);
			}	
			if(msg!=null)
			 {
			     IsLoopOpen		= false;
			     AlertDialog.Builder builder = new AlertDialog.Builder(this);
			     builder.setMessage(msg)
			     .setCancelable(false)
			     .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			 				 Intent gpsOptionsIntent = new Intent(
			                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			                    startActivity(gpsOptionsIntent);
			            }
			         })
			         .setNegativeButton("Not Now",new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                }
			         });
			    		
			         final AlertDialog alert = builder.create();
			         alert.show();
			    
			  }
        
	         return IsLoopOpen;
	  }
    /**
     * Applies the bold and regular fonts to the two empty-history texts in the app view.
     */
    private void setFontsEmptyHistory()
    {
    	Typeface boldFont									=	FontTypeFormat.getFont("Lato-Bol.ttf");
	    Typeface regularFont								=	FontTypeFormat.getFont("Lato-Regular.ttf");
      
	    TextView textEmpty1									=	(TextView) app.findViewById(R.id.emptyText1);
        TextView textEmpty2									= 	(TextView) app.findViewById(R.id.emptyText2);
        textEmpty1.setTypeface(boldFont);
        textEmpty2.setTypeface(regularFont);
     }

	/**
	 * Opens deal details for offer rows and is set only on offersList, so positions index mdeals.
	 * Web rows forward clicks through WebViewClickListener, and for them the row position is read
	 * from the tag that getView put on the WebView.
	 */
	AdapterView.OnItemClickListener listItemListener	= new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if(position==-1 || view instanceof WebView)
			{
				position						= (Integer)view.getTag();
			}
			if (mdeals != null && mdeals.size() > 0)
			{
				Deal o 									= mdeals.get(position);
				// Header rows (deal id -2) and rows whose action is "?" ignore taps.
				if(o.getDid() == -2 || o.getLink().equals("?")) return;					
				Intent in 							= null;							
				// Only the action "s" builds an intent; any other action leaves in null and
				// nothing opens.
				if(o.getLink().equalsIgnoreCase("s")) // For details page
				{
					in 								= new Intent(ctxt, dealdetails.class);
					in.putExtra("did", o.getDid());
					if(debug)Log.v(TAG, "DID["+position+"] is:"+o.getDid()); 
				}  
				if(in !=null) // Launch activity based on "in" intent value
				{
					in.putExtra("mname", "Sample App");
					if(debug)Log.v(TAG, "Mname is: "+o.getMname());		
					in.putExtra("uuid", uuid);
					in.putExtra("promoType", o.getType());
					// Uses request code 111, so a REDEEMED_DEAL result from details reloads the
					// deals.
					startActivityForResult(in, 111);						
				}
			}							
		}
	};
	/**
	 * A leftward fling only writes a log line. It returns false, so the fling is never reported as
	 * consumed.
	 */
	GestureDetector.SimpleOnGestureListener GestureListener	= new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				Log.v("here", "it is");
			}
			return false;
		}
	};
	/**
	 * Reacts to the GCM registration broadcast by refreshing the user's data for this device's
	 * uuid.
	 */
	private final BroadcastReceiver c2dmRegistrationFinishReceiver	= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equalsIgnoreCase(GCMIntentService.C2DM_REGISTRATION_FINISH))
			{
				if(debug)Log.i(TAG, "Registration done! finishing this activity.");
				mwgutils.getUserData(uuid, ctxt);
			}
		}
	};
	/**
	 * Closes the menu when the user drags left on the pager. A move right of the start point moves
	 * the reference to the new x, so only leftward motion from the latest point counts. Example:
	 * down at 300, move to 310 (the reference becomes 310), move to 305, and the menu closes.
	 * allowMove then blocks further closes until the next down or up.
	 */
	private void dragView()
	{
		  
		 app.findViewById(R.id.viewpager).setOnTouchListener(new View.OnTouchListener()
		 {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Coordinates of the press
					int PRESENT_X = 0;
					
					switch ( event.getAction() )
					{
						case MotionEvent.ACTION_DOWN:                    
							
							INITIAL_X = (int) event.getX();
							allowMove = true;
							     
								break;
						case MotionEvent.ACTION_UP:                    
							
							INITIAL_X = 0;
							allowMove = true;
  
							break;
						case MotionEvent.ACTION_MOVE:
									
							PRESENT_X = (int) event.getX();          
							
							if ( ( PRESENT_X < INITIAL_X )&&( allowMove == true ))
							{
								allowMove = false;                        
								                    // Close the list.
								int menuWidth 						= menu.getMeasuredWidth();

								scrollView.smoothScrollTo(menuWidth, 0);
								ClickListenerForScrolling.menuOut 	= false;               
							}
							else
							{
								INITIAL_X = PRESENT_X;
							}
							
							break;
					}

					// Returning true reports every event that reaches the pager's listener as
					// handled.
					return true;
				}
				
				
		 });

	}
      
	/**
	 * Starts the pager with the offers list as its only page. Page switches later replace the
	 * pager adapter instead of adding pages.
	 */
	private void setViewPager(ListView offersList,ListView historyList)
	{
		Vector<View> pages = new Vector<View>();
		pages.add(offersList);
		vp = (ViewPager)findViewById(R.id.viewpager);
		CustomPagerAdapter cpadapter = new CustomPagerAdapter(ctxt,pages);
		vp.setAdapter(cpadapter);
	}

	/**
	 * Shows the terms dialog, which cannot be dismissed with the back key. Accept stores
	 * Termandcondition "Y". Review opens the terms page with request code 2, and onActivityResult
	 * shows this dialog again for that code, so the cycle repeats until the user accepts.
	 */
	void setReviewDialog(String msg)
	{
		 AlertDialog.Builder alertbox				=	new AlertDialog.Builder(this);
		 alertbox.setCancelable(false);
		 alertbox.setTitle(getResources().getString(R.string.GT_TERMS));
		 alertbox.setMessage(msg);                      
		 alertbox.setPositiveButton("Accept",new DialogInterface.OnClickListener(){
			   public void onClick(DialogInterface arg0, int arg1) {  										  		     
				   mwgutils.setAppParam(ctxt, "Termandcondition", "Y");
			   }
		 });
		 alertbox.setNegativeButton("Review", new DialogInterface.OnClickListener()
		 {
		       	public void onClick(DialogInterface arg0, int arg1) 
		       	{
		       		Intent i 							= new Intent(home.this, webpage.class);
			        i.putExtra("link", config.TERMSANDCOND);
			        i.putExtra("title", "Terms & Conditions");
			        startActivityForResult(i, 2);
	           	} 
	     });
		 alertbox.show();
	}
	/**
	 * Opens or restores the active Facebook session, letting the SDK show its login UI, and opens
	 * the feed dialog once the session reports opened.
	 */
	void postOnFacebook()
	{

		 Session.openActiveSession(this,true, new Session.StatusCallback() {

				@Override
				public void call(Session session , SessionState state, Exception exception) {
					if ( session.isOpened())
					{
						publishFeedDialog();
					}
				}
		 });
	}
	
	  /**
	   * Builds a feed dialog with fixed name, caption, description and link. The completion toast
	   * depends on the outcome: a post_id means posted, no error without an id means cancelled, a
	   * cancel exception means cancelled, and any other error reports a failure.
	   */
	  private void publishFeedDialog() {
		    Bundle params 										= new Bundle();
		    params.putString("name", "Facebook SDK for Android");
		    params.putString("caption", "Build great social apps and get more installs.");
		    params.putString("description", "The Facebook SDK for Android makes it easier and faster to develop Facebook integrated Android apps.");
		    params.putString("link", "https://developers.facebook.com/android");
		    WebDialog feedDialog 								= ( new WebDialog.FeedDialogBuilder(this,Session.getActiveSession(),params)).setOnCompleteListener(new WebDialog.OnCompleteListener(){

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
						        final String postId = values.getString("post_id");
						        if (postId != null) 
						        {
						            Toast.makeText(home.this,
						                "Posted story, id: "+postId,
						                Toast.LENGTH_SHORT).show();
						        } else {
						            // User clicked the Cancel button
						            Toast.makeText(home.this.getApplicationContext(), 
						                "Publish cancelled", 
						                Toast.LENGTH_SHORT).show();
						        }
						    } else if (error instanceof FacebookOperationCanceledException) {
						        // User clicked the "x" button
						        Toast.makeText(home.this.getApplicationContext(), 
						            "Publish cancelled", 
						            Toast.LENGTH_SHORT).show();
						    } else {
						        // Generic, ex: network error
						        Toast.makeText(home.this.getApplicationContext(), 
						            "Error posting story", 
						            Toast.LENGTH_SHORT).show();
						    }
						
					}
		    }).build();
		    feedDialog.show();
		   
		  }    
	/**
	 * Unregisters the receiver registered in onCreate before the activity goes away.
	 */
	public void onDestroy() 
	{
		  unregisterReceiver(c2dmRegistrationFinishReceiver);
		  super.onDestroy();
	}   
	
	/**
	 * Lets the header block wrap its content. It is used when there is no location sub heading.
	 */
	private  void adjustHeader() 
	{
		RelativeLayout ll 											= (RelativeLayout)findViewById(R.id.ll);
		RelativeLayout.LayoutParams rLp								= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(rLp);
	}
	/**
	 * Shows the location sub heading. The header block gets the onehundp height, and the sub
	 * heading gets the fiftydp height placed below mainHeader. Its text comes from deals[0][7] of
	 * the last parse.
	 */
	private void showSubHeading()
	{
		RelativeLayout localSubHeadLay 								= (RelativeLayout)findViewById(R.id.localSubHeadLay);
		localSubHeadLay.setVisibility(View.VISIBLE);
		RelativeLayout ll 											= (RelativeLayout)findViewById(R.id.ll);
		RelativeLayout.LayoutParams rLp								= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.onehundp));
		ll.setLayoutParams(rLp);
		RelativeLayout.LayoutParams rLp1							= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.fiftydp));
		rLp1.addRule(RelativeLayout.BELOW,R.id.mainHeader);
		localSubHeadLay.setLayoutParams(rLp1);
		Typeface subFont 											= FontTypeFormat.getFont("Lato-Regular.ttf");
		TextView subHeadingText 									= (TextView)findViewById(R.id.subHeadingText);
		subHeadingText.setTypeface(subFont);
		subHeadingText.setText(deals[0][7]);
	}
	
    /**
     * Builds the empty view for the page that is showing. On offers (state true) it hides
     * noDealsLL and puts a one-row placeholder into offersList. On history it shows noDealsLL with
     * the ST_LBL texts and hides the third text.
     */
    private void makeEmptyLayout()
    {
    	if(noDealsLL == null)
    		noDealsLL 												= (LinearLayout) app.findViewById(R.id.noDealsLL);
    	TextView emp1 												= (TextView)app.findViewById(R.id.emptyText1);
    	TextView emp2 												= (TextView)app.findViewById(R.id.emptyText2);
    	TextView emp3 												= (TextView)app.findViewById(R.id.emptyText3);
    	if(state)
    	{
    		noDealsLL.setVisibility(View.GONE);
    		setOffersEmptyRow();
    		((TextView)findViewById(R.id.emptyText3)).setOnClickListener(this);
    	}
    	else
    	{
    		noDealsLL.setVisibility(View.VISIBLE);
    		emp1.setText(getResources().getString(R.string.ST_LBL_1));
    		emp2.setText(getResources().getString(R.string.ST_LBL_2));
    		emp3.setVisibility(View.INVISIBLE);
    		setFontsEmptyHistory();
    	}
    }
    /**
     * Replaces the offers adapter with one blank Deal in empty mode, so getView inflates the empty
     * layout. It removes dividers and disables clicks so the placeholder cannot open details;
     * setListClickable restores all of this once offers arrive.
     */
    void setOffersEmptyRow()
    {
    	noDealsLL.setVisibility(View.GONE);
		offersList.setDivider(null);
		offersList.setHeaderDividersEnabled(false);
		offersList.setFooterDividersEnabled(false);
		ArrayList<Deal> edeals   									= new ArrayList<Deal>();
		Deal deal 													= new Deal();
		edeals.add(deal);
		promoadapter 												= new promoAdapter(ctxt, R.layout.new_deals_item,edeals,true);
		// In empty mode getView never reads items, so loading the placeholder list only triggers a
		// redraw.
		promoadapter.loadData(edeals);
		offersList.setDividerHeight(0);
		offersList.setAdapter(promoadapter);
		offersList.setOnItemClickListener(null);
		offersList.setClickable(false); 
		offersList.setEnabled(false);
    }
    /**
     * Reloads deals only while the offers page is showing and the cache flag is missing or "N".
     * The handler sets "Y", so a normal return to this screen keeps the current list. isRefreshing
     * is cleared so that the next parse shows the startup alert.
     */
    public void onResume() 
    {
    	  super.onResume();
    	  // config.isHome is true only between onResume and onPause, letting other code know this
    	  // screen is in front.
    	  config.isHome											= true;
    	  // Cleared on resume; showExitAlert sets it to "Y" just before finishing.
    	  mwgutils.setAppParam(ctxt, "exit", "N");
    	  isRefreshing 											= false;
  	      if(debug)Log.v(TAG,"Cache flag: "+mwgutils.getAppParam(ctxt, "cache")); 
    	  if(mwgutils.getAppParam(ctxt, "cache")==null || mwgutils.getAppParam(ctxt, "cache").equals("N"))
    	  {
    		  	if(state) callWebServices();
    	  }
    }
    @Override
	protected void onPause() {
    	// Cleared before the superclass pause so the global flag is false as soon as the screen
    	// leaves the foreground.
    	config.isHome											= false;
		super.onPause();
	}
	/**
	 * Shows a progress dialog and loads deals. When offline with no network dialog showing, it
	 * shows one and runs the handler on the old dealsxml so the progress dialog is cancelled, then
	 * returns. When offline while a dialog already shows, it still starts the thread; callgetDeals
	 * then skips the fetch and only posts to the handler.
	 */
	private void callWebServices()
      {
         pbdialog        										= MyProgressDialog.show(this, "", "");   
         pbdialog.setCancelable(true);
  	     pbdialog.show();
  	     isOn 													= mwgutils.checkLocFromActivity(ctxt, "",getResources().getString(R.string.POP_APP_LOCATION));
  	     if(!(mwgutils.isConnected(this)) && !config.IsNetworkPopup  ){
  	    	config.IsNetworkPopup        						= true;
			AlertDialog.Builder alertbox1 						= new AlertDialog.Builder(this);
			alertbox1.setCancelable(false);
	   		alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
	   		alertbox1.setNeutralButton((getResources().getString(R.string.POPUP_115_OK)), new DialogInterface.OnClickListener(){
	   			public void onClick(DialogInterface arg0, int arg1) {
	   				config.IsNetworkPopup      					= false;
	   			}
	   		});
	   		alertbox1.show();
	   		handler.sendEmptyMessage(0);
	   		return;
  	     }
  	     else
  	     {
	         new Thread(new Runnable() {
		   		public void run() {
		   			// User data is fetched only on the first load of this instance, and only if
		   			// "change" was set to "Y". "change" is then reset to "N" whatever happened.
		   			if(mwgutils.getAppParam(ctxt, "change").equals("Y") && isFirst)
		   			{
		   				mwgutils.getUserData(uuid, ctxt); 
		   				isFirst 							= false;
		   			}
		   			mwgutils.setAppParam(ctxt, "change", "N");	
   	     		  	bstore 									= settings.getString("bstore", "null");
   	     		  	Log.v(TAG,"branded store is :"+bstore); 
   	     		  	callgetDeals(isOn);
		         }
	      }).start();
 		  }
      }
	 /**
	  * Always called off the main thread. Offline, it skips the fetch and leaves dealsxml
	  * unchanged. With location off, it still fetches, using lat and long of 0, unlike the refresh
	  * listener, which skips the call. The handler message is sent in every case.
	  */
	 private void callgetDeals(boolean isOn) 
     {
         if(mwgutils.isConnected(ctxt)){
             try 
             { 
            	    double iLat; double iLon;
            	    if(isOn){
						iLat 								= mwgutils.getLat(ctxt);
						iLon 								= mwgutils.getLon(ctxt);
					}
					else{
						iLat 								= 0;iLon= 0;
					}
					String UserStr 							= mwgutils.getAppParam(ctxt,"User");
					String ver		 						= getResources().getString(R.string.version); 
					String urlStr;
					if(UserStr != null){
						urlStr 								= "xmlgetdeals15.jsp?uuid="+uuid+"&lat="+iLat+"&long="+iLon+"&un=" +UserStr+ "&ver="+ver;
					}else{
						urlStr 								= "xmlgetdeals15.jsp?uuid="+uuid+"&lat="+iLat+"&long="+iLon+"&un=&fl=T&ver="+ver;
					}
                    // On an IOException dealsxml keeps its earlier content, and the handler
                    // rebuilds from that.
                    dealsxml 								= mwgutils.getAndStore(ctxt,urlStr,"deals");
             } 
             catch (IOException e) 
             {
                    Log.e(TAG, "FAILED to load deals.");
             }
         }
 		if(debug)Log.v("home","deals"+dealsxml); 
       	handler.sendEmptyMessage(0);
     }
     /**
      * Runs on the main thread and turns dealsxml into the screen. It parses the table, sets the
      * heading, sub heading and promo URL from row 0, fills mdeals and hdeals, rebuilds the menu,
      * cancels the progress dialog, and shows either the list or the empty layout. It then ends a
      * running refresh or shows the startup alert.
      */
     Handler handler 										= new Handler(){                   
        @Override
         public void handleMessage(Message msg)
         {                                   	  
            	deals 											= mwgutils.parseDeals(dealsxml);
            	i 												= 0;
               	mdeals.clear();
               	hdeals.clear();

               	if(debug)Log.v(TAG,"Length"+deals.length);
				// A location name in row 0 sets the heading, shows the sub heading and relabels
				// the first menu entry; otherwise the header only wraps its content.
				if(deals[0][7]!=null && !deals[0][7].equalsIgnoreCase(""))
				{
               		LocaName 								= deals[0][7];
               		heading.setText(getResources().getString(R.string.MO_PG_HDR));
               		hasLocName 								= true;
               		showSubHeading();
               		prepareMenuList();
               	}
               	else
               	{
               		adjustHeader();
               	}
               	// PcUrl changes only when the new data carries a value, so an empty column keeps
               	// the previous URL.
               	if(deals[0][10]!=null && !deals[0][10].equalsIgnoreCase(""))
	    		{
	    			PcUrl 									= deals[0][10];
	    		}
                // Reads rows until column 1 is null, and at most 24 rows (indices 0 to 23).
                while(deals[i][1]!=null && i<24) // Run through and put deals into variables
                {    
                	Deal dealt 								= new Deal();
                	String link								= deals[i][9];
                	// Rows without a list link are native rows that take name, description and
                	// image from the table. Rows with a link are shown in a WebView by getView.
                	if(link==null || link.equals(""))
                	{
	                	if(debug)Log.v(TAG,"mid "+deals[i][1]+" mname "+deals[i][2] +" URL "+deals[i][0]+" Link "+deals[i][4]+ " DID "+deals[i][5]);	
	                	dealt.setMname(deals[i][2]);                	
	                	dealt.setDesc(deals[i][3]);
	                	dealt.setUrl(deals[i][0]);
	                	if(debug)Log.v(TAG,"Deal action"+deals[i][4]);
                	}
                	else
                	{
                		dealt.setListlink(deals[i][9]);
                	}
                	dealt.setLink(deals[i][4]);      
                	// Rows with deal id "?" are dropped from both lists. Action "h" goes to
                	// history with its redeem time. Every other row is an offer, and type "8"
                	// offers are inserted at the front. Types 3, 8, 5, 8 in that order end up as 8
                	// (the second), 8 (the first), 3, 5.
                	if(!(deals[i][5].equals("?"))) 
                	{
	                	dealt.setDid(Integer.parseInt(deals[i][5]));
	                	if(deals[i][4].equalsIgnoreCase("h")){ 
	                		dealt.setRedeemDate(deals[i][6]);
	                		hdeals.add(dealt);
	                	}else{
	                		dealt.setType(deals[i][8]);
	                		//Put type 8 deals on top of list.
	                		if(deals[i][8].equalsIgnoreCase("8")){
	                			mdeals.add(0,dealt);
	                		}else{
	                			mdeals.add(dealt);
	                		}
	                		
	                	}
                	}	
					i++;
                }  
                // Rebuilt after the lists are filled so the menu adapter gets the new offer count.
                prepareMenuList();
                if(pbdialog != null) pbdialog.cancel();//Cancel dialog                         
                if(mdeals.size()==0) makeEmptyLayout(); 
				else 
				{
    				noDealsLL.setVisibility(View.GONE);
    			}
                // Marks the data as loaded so onResume does not refetch it.
                mwgutils.setAppParam(ctxt, "cache", "Y");
  			    Log.v("here", "it is ::"+mdeals.size());
                // A new adapter is built only when offers exist. Otherwise promoadapter keeps
                // whatever makeEmptyLayout or an earlier load left, and that adapter is reattached
                // below.
                if(mdeals.size()!=0){    
                    promoadapter    						= new promoAdapter(ctxt, R.layout.new_deals_item,mdeals);
                    promoadapter.loadData(mdeals);
                    setListClickable();
            	}
                offersList.setAdapter(promoadapter);
				// A pull-to-refresh ends its spinner here; any other load may show the server's
				// startup popup instead.
				if(isRefreshing)
				{
    				offersList.onRefreshComplete();
				}
				else
				{
  					handleStartupAlert();
				}
               
         }
      };
      /**
       * Makes a WebView row act like a list item. It reports every touch on the WebView as handled
       * and, on finger up, calls performItemClick on the parent list with the WebView and its row
       * position, so listItemListener receives the WebView and reads the position from its tag.
       */
      private class WebViewClickListener implements View.OnTouchListener
      {
         private ViewGroup vg;
         private int position;
         private WebView wv;
         public WebViewClickListener(WebView wv, ViewGroup vg, int position)
         {
              this.vg 										= vg;
              this.position 								= position;
              this.wv 										= wv;
         }
         @Override
         public boolean onTouch(View v, MotionEvent event)
         {
              int action 									= event.getAction();
              switch(action)
              {
                  case MotionEvent.ACTION_UP:
                       sendClick();
                       break;
              }
              return true;
         }
         public void sendClick()
         {
              // The parent passed in from getView is the list that owns the row, so the cast holds
              // for rows built by promoAdapter.
              ListView lv 									= (ListView) vg;
              lv.performItemClick(wv, position, 0);
         }
      }
      /**
       * Binds deals to rows in two modes. In empty mode it always inflates the placeholder layout.
       * In normal mode, deal id -2 inflates a header tagged 1, and other rows recycle convertView
       * only when its tag is a ViewHolder, so header views are never reused as deal rows.
       */
      private class promoAdapter extends ArrayAdapter<Deal> 
      {
         private Handler mhandler;
         boolean isEmpty										= false;
         private ArrayList<Deal> items;
         private ArrayList<String> emptyList;
         public promoAdapter(Context context, int textViewResourceId,ArrayList<Deal> items) 
         {
                 super(context, textViewResourceId, items);
                 // The empty-mode constructor leaves items null until loadData; getView does not
                 // read it in that mode.
                 this.items = items;                 

         }
         public promoAdapter(Context context, int textViewResourceId,ArrayList<Deal> emptyList,boolean isEmpty) 
         {
              super(context, textViewResourceId, emptyList);
              this.isEmpty 									= isEmpty; 
         }
         /**
          * Replaces only the list getView reads. ArrayAdapter still counts the list given to the
          * constructor, so callers pass the same list to both.
          */
         public void loadData(ArrayList<Deal> valItems) 
         {
               items 										= valItems ;
               notifyDataSetChanged();
         }
         @Override
         public View getView(final int position, View convertView, ViewGroup parent) 
         {
        	    View v 											= convertView;
        	    if(isEmpty)
        	    {
        	    	  LayoutInflater vi 					= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                      v 									= vi.inflate(R.layout.emptydeals, null);
                      ImageView img 						= (ImageView) v.findViewById(R.id.noDealsEmpty);
                      RelativeLayout.LayoutParams rLp 		= new RelativeLayout.LayoutParams( (int)(getResources().getDimension(R.dimen.onetendp)),(int)(getResources().getDimension(R.dimen.onetendp)));
                      // Pushes the placeholder image down by 9/20 of the screen width, which is
                      // 486 px on a 1080 px wide screen.
                      rLp.topMargin 						= (config.SCREEN_WIDTH *9)/20;
                      rLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                      img.setLayoutParams(rLp);
                      //button click
                      ((TextView)v.findViewById(R.id.emptyText31)).setOnClickListener(new View.OnClickListener()
                  	  {
                  	         @Override
                  	         public void onClick(View v) {
                  	           // The placeholder's link opens the offer availability page in
                  	           // webpage with the OA_PG_HDR title.
                  	           Intent in 					= new Intent(home.this, webpage.class);
                  	           in.putExtra("link", config.OFFER_AVAILABILITY);
                  	           in.putExtra("title", getResources().getString(R.string.OA_PG_HDR));

                  	           startActivity(in);
                  	         }
              		  });
                      setFontsEmptyOffer(v);
        	    }
        	    else 
	         	{         	
	         		    	Deal o 							= items.get(position);
	         		    	if(o!=null && o.getDid()==-2)
	         		    	{
	         		    		LayoutInflater vi 			= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                            v 							= vi.inflate(R.layout.new_deals_header, null);
	                            // The Integer tag marks a header view so the ViewHolder check
	                            // rejects it when it comes back as convertView.
	                            v.setTag(1);
	         		    	}
	         		    	else
	         		    	{
	         		    		 ViewHolder viewHolder 		= null;  
		         		    	 // A new row is inflated when there is nothing to recycle or the
		         		    	 // recycled view is a header or placeholder.
		         		    	 if (v == null || !(v.getTag() instanceof ViewHolder)) 
				                 {
		         		    		    	LayoutInflater vi 	= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);                       
					                     	v 						= vi.inflate(R.layout.new_deals_item, null);
					                        viewHolder = new ViewHolder();
					                        viewHolder.rLayout = (RelativeLayout)v.findViewById(R.id.dealsLayout);    
					                        v.setTag(viewHolder);
					                       
				                 }
				                 else 
				                 {
				                        viewHolder = (ViewHolder)v.getTag();
				                 }
		         		     	 if (o != null) 
		                         {
		         		        		WebView webOfferRow 		= (WebView)v.findViewById(R.id.webOfferRows);		        		    
		         		        		LinearLayout dealRowOffers 	= (LinearLayout)v.findViewById(R.id.dealRowOffers);
		         		        		final ProgressBar progressBarDD	= (ProgressBar)v.findViewById(R.id.progressBarDD);
		         		        		// The position tag is what listItemListener reads when the
		         		        		// click arrives from the WebView.
		         		        		webOfferRow.setTag(position);
		         		        		// An empty list link selects the native layout of text and
		         		        		// image. Any other value loads that link into the row's
		         		        		// WebView.
		         		        		if(o.getListlink().equals(""))
		         		        		{
			         		        		webOfferRow.setVisibility(View.GONE);
			         		        		dealRowOffers.setVisibility(View.VISIBLE);
			         		        		progressBarDD.setVisibility(View.GONE);
			         		        		//For replacing the special characters
			         		        		o.setDesc(mwgutils.removeSpecialCharacter(o.getDesc(), "&#153;","\u2122"));
			         		        		// Devices above Android 4.0.3 (API 15) use the plain TextView with
			         		        		// the registered-mark spans. Older ones use
			         		        		// EllipsizingTextView with the trailing text appended.
			         		        		if(config.ANDROID_OS_VERSION > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			         		        		{
			                                    Spannable wordtospan 		= mwgutils.setSpecialCharRegister(o.getDesc(),home.this);
			                                    TextView td 				= (TextView) v.findViewById(R.id.ndItemHigh);  
			                                    td.setVisibility(View.VISIBLE);
															                      
			                                    if(td != null) 
			                                    	{
			                                    		td.setText(wordtospan);
			                                    		td.setTypeface(FontTypeFormat.getFont("Lato-Regular.ttf"));
													}
			         		        		}
			         		        		else
			         		        		{
			                                    EllipsizingTextView td 		= (EllipsizingTextView) v.findViewById(R.id.ndItem);
			                                    td.setVisibility(View.VISIBLE);
			                                    Spannable wordtospan 		= new SpannableString(o.getDesc().trim());
			                                    
			                                    if(td != null) 
			                                    {
			                                    	td.setText(wordtospan);
			                                        td.append(new SpannableString("here"));
			                                    	td.setTypeface(FontTypeFormat.getFont("Lato-Regular.ttf"));
												}
			         		        		}     
	                                    ImageView iv 				= (ImageView) v.findViewById(R.id.ndImage);
	                                    // The image loads asynchronously from config.IMAGE_URL
	                                    // followed by the deal's path, and only when the deal has
	                                    // a path.
	                                    if(iv != null && o.getUrl()!=null) 
	                                    	BitmapManager.INSTANCE.loadBitmap(config.IMAGE_URL+o.getUrl(), iv,0,0);
		         		        		}
		                                 else
		                                 {
		         		                        webOfferRow.setVisibility(View.VISIBLE);
		         		                        dealRowOffers.setVisibility(View.GONE);
		         		                        
		         		                        // Making the WebView unfocusable and unclickable
		         		                        // leaves clicks to WebViewClickListener and the
		         		                        // list.
		         		                        webOfferRow.setFocusable(false);
		         		                        webOfferRow.setClickable(false);
		         		                        webOfferRow.setFocusableInTouchMode(false);
		         		                        webOfferRow.setLongClickable(false);
		         		                        
		         		                        // Shows the row's spinner while resources load and
		         		                        // hides it when the page finishes. Returning false
		         		                        // keeps any navigation inside this WebView.
		         		                        webOfferRow.setWebViewClient(new WebViewClient()
		         		                        {
		         		                                @Override
		         		                                public void onLoadResource(WebView view,
		         		                                                String url) 
		         		                                {
		         		                                        if(progressBarDD!=null) 
		         		                                        {
		         		                                                progressBarDD.setVisibility(View.VISIBLE);
		         		                                        }
		         		                                }
		         		                                
		         		                                @Override
		         		                                public void onPageFinished(WebView view, String url) {
		         		                                        try
		         		                                        {
		         		                                                progressBarDD.setVisibility(View.GONE);
		         		                                        }
		         		                                        catch(Exception e)
		         		                                        {
		         		                                                
		         		                                        }
		         		                                }
		         		                                
		         		                                @Override
		         		                        		public boolean shouldOverrideUrlLoading(
		         		                        				WebView view, String url) {
		         		                        			return false;
		         		                        		}
		         		                        });
		         		                        webOfferRow.loadUrl(o.getListlink());
		         		                        webOfferRow.setOnTouchListener(new WebViewClickListener(webOfferRow, parent, position));
		         		                        webOfferRow.setScrollContainer(false);
		         		                } 
		         		        		//Setting deal history section
		         		        		if(o.getRedeemDate() != null){
		         		        			Log.v("here", "it is ::"+o.getRedeemDate()+" , "+position);
		         		        			ImageView im                 	= (ImageView) v.findViewById(R.id.historyTick);
		         		        			im.setVisibility(View.VISIBLE);
		         		        			LinearLayout hLl             	= (LinearLayout)v.findViewById(R.id.dateHistoryLayout);
		         		        			hLl.setVisibility(View.VISIBLE);
		         		        			if((o.getListlink()==null) || o.getListlink().equals("") || o.getListlink().equals("?")){
		         		        				RelativeLayout.LayoutParams rLp			= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		         		        				rLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		         		        				hLl.setLayoutParams(rLp);
		         		        			}else{
		         		        				RelativeLayout.LayoutParams rLp			= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		         		        				rLp.addRule(RelativeLayout.BELOW,webOfferRow.getId());
		         		        				hLl.setLayoutParams(rLp);
		         		        			}
		         		        			TextView hDateText      	= (TextView)v.findViewById(R.id.dateHistoryText);
  											hDateText.setTypeface(FontTypeFormat.getFont("Lato-Regular.ttf"));

		         		        			TextView hDate          	= (TextView)v.findViewById(R.id.dateHistory);
  											hDate.setTypeface(FontTypeFormat.getFont("Lato-Bol.ttf"));

		         		        			hDate.setVisibility(View.VISIBLE);
		         		        			hDate.setText(" " + mwgutils.unixToDate(o.getRedeemDate()));
		         		        			
		         		        			// A redemption inside the REDEEEMED_TIME window makes
		         		        			// the row blink; older ones get the normal background.
		         		        			if(isShowable(o.getRedeemDate())){
		         		        				showLayoutJustRedeemed(viewHolder.rLayout, o.getRedeemDate());
		         		        			}else{
		         		        				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.aoffersitem));	
		         		        			}	
		         		        		}else{
		         		        			// Offer rows reuse the tick view: type "8" shows the
		         		        			// ribbon image, and other types hide it. Both branches
		         		        			// set visibility because recycled views may carry the
		         		        			// previous row's state.
		         		        			if(o.getType()!=null && o.getType().equals("8")){
		         		        				ImageView im                 	= (ImageView) v.findViewById(R.id.historyTick);
			         	          				Drawable img 					= getResources().getDrawable(R.drawable.ribbonlist);
			         	          				im.setImageDrawable(img);  
			         	          				im.setVisibility(View.VISIBLE);
		         		        			}else{
		         		        				ImageView im                 	= (ImageView) v.findViewById(R.id.historyTick);
		         		        				im.setVisibility(View.GONE);
		         		        			}		         		        				
		         		        				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.aoffersitem));
		         		        		}
		                         }
	         		    	}
	         	}
                 return v;
         }

         public class ViewHolder {
                RelativeLayout rLayout;
              }
     }
      /**
       * Whole seconds since the epoch (the integer division drops milliseconds) are compared with
       * the stored redeem time. A value that does not parse stays 0, which puts it far outside the
       * window, so the result is false.
       */
      private boolean isShowable(String time)
	    {
     	   double currentTime 						= System.currentTimeMillis()/1000;
     	   double redeemedTime 						= 0;
     	   try 
     	   {
     		   redeemedTime 						= Double.parseDouble(time);
     	   } 
     	   catch (Exception e) 
     	   {

     	   }
     	   return isWithinTimeLimit(currentTime,redeemedTime);
	    }
      /**
       * The window is REDEEEMED_TIME minutes. With 15 the range is 900 s, so a redemption 600 s
       * ago gives true and one 1000 s ago gives false.
       */
      private boolean isWithinTimeLimit(double currentTime, double redeemedTime) {

       	double range  										= (config.REDEEEMED_TIME) * 60;
       	double balance  									= currentTime - redeemedTime;
     	return balance < range;
   }
      /**
       * Makes the row blink for as long as the redemption is inside the REDEEEMED_TIME window. The
       * runnable runs every second on the main thread, starts the animation if needed, and
       * restores the normal background once the window has passed. It stops once the row is
       * redrawn with another background.
       */
      private void showLayoutJustRedeemed(final View v,final String RedeemDate)
      {
			final AnimationDrawable drawable 				= new AnimationDrawable();
			// Created on the main thread inside getView, so the blink loop runs on the main
			// thread.
			final Handler handler 							= new Handler();
			// Blink between white and a yellow highlight
    		drawable.addFrame(new ColorDrawable(-1), 1000);
    		drawable.addFrame(new ColorDrawable(-14809), 1000);
    		drawable.setOneShot(false);

			final Runnable run 								= new Runnable() {
				
				public void run() {
					// A redraw of the row has replaced this background, so this loop ends there.
					if(v.getBackground() != drawable) {
						return;
					}
					if(!drawable.isRunning()) {
						drawable.start();
					}	
					// The next run is posted before the expiry check, so removeCallbacks is needed
					// to cancel it once the window has passed.
					handler.postDelayed(this, 1000);
					if(!isShowable(RedeemDate)) {
						drawable.stop();
						handler.removeCallbacks(this);
						// Already on the main thread here, so runOnUiThread runs the background
						// change at once.
						runOnUiThread(new Runnable() {
							
							public void run() {
		  						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.aoffersitem));
	
							}
						});
						
					}
				}
			};
			// The background is set before the first post, so the identity check in run passes
			// until the row is redrawn.
			v.setBackgroundDrawable(drawable);
			handler.postDelayed(run,1000);
      }
    /**
     * Applies fonts to the three texts inside an inflated placeholder row.
     */
    private void setFontsEmptyOffer(View v)
    {
		Typeface boldFont									=	FontTypeFormat.getFont("Lato-Bol.ttf");
	    Typeface regularFont								=	FontTypeFormat.getFont("Lato-Regular.ttf");
      
	    TextView textEmpty1									=	(TextView) v.findViewById(R.id.emptyText11);
        TextView textEmpty2									= 	(TextView) v.findViewById(R.id.emptyText21);
        TextView textEmpty3									= 	(TextView) v.findViewById(R.id.emptyText31);
        textEmpty1.setTypeface(boldFont);
        textEmpty2.setTypeface(regularFont);
        textEmpty3.setTypeface(regularFont);
     }
    /**
     * The back key has three outcomes. With the menu hidden on the offers page it asks to exit.
     * With the menu hidden on history it reveals the menu. With the menu open it returns to offers
     * and closes the menu. Other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
          boolean handled 									= false;
          if (keyCode == KeyEvent.KEYCODE_BACK)
          {
                if(!ClickListenerForScrolling.menuOut)
                {
                      //Ask to exit on the offers page, else reveal the menu.
                      if(state){
                    	  showExitAlert();
                      }else{
                          ClickListenerForScrolling.scrollToMenu(scrollView);                        
                         
                      }
                }
                else
                {
                      changeToOffersPage();
                      int menuWidth 			= menu.getMeasuredWidth();
                      scrollView.smoothScrollTo(menuWidth, 0);
                      ClickListenerForScrolling.menuOut 	= !ClickListenerForScrolling.menuOut;
                }
          }else{
                  handled 							= super.onKeyDown(keyCode, event);
          }
          return handled;
    }
    /**
     * Rebuilds the offers page like the first menu entry does, but without scrolling. state is set
     * true before makeEmptyLayout so that the offers placeholder is used. The sub heading returns
     * only when hasLocName is true.
     */
    void changeToOffersPage()
    {
          vp.setCurrentItem(0, false);
          vp.removeView(historyList);
          promoadapter 								= new promoAdapter(ctxt, R.layout.new_deals_item,mdeals);
          setListClickable();
          offersList.setAdapter(promoadapter);
          Vector<View> pages 						= new Vector<View>();
          pages.add(offersList);
          if(mdeals.size()==0) 
          {
        	  state 								= true;
        	  makeEmptyLayout(); 
          }
          else if(hdeals.size()==0){
				noDealsLL.setVisibility(View.GONE);
			}
          CustomPagerAdapter cpadapter 				= new CustomPagerAdapter(ctxt,pages);
          vp.setAdapter(cpadapter);
          if(hasLocName)
          {
        	  heading.setText(getResources().getString(R.string.MO_PG_HDR));
        	  showSubHeading();
          }
          else
          {
        	  heading.setText(getResources().getString(R.string.MO_PG_HDR));
          }
          state 									= true;
    }
    /**
     * Restores the dividers, click listener and enabled state that setOffersEmptyRow removed.
     */
    void setListClickable()
    {
		offersList.setDivider( getResources().getDrawable(R.color.white));
		offersList.setHeaderDividersEnabled(false);
		offersList.setDividerHeight((int)getResources().getDimension(R.dimen.threepts));
		offersList.setCacheColorHint(0);
		offersList.setOnItemClickListener(listItemListener); 
		offersList.setClickable(true); 
		offersList.setEnabled(true);
    }
    /**
     * The positive button stores exit "Y" and finishes this activity. The negative button only
     * closes the dialog.
     */
    void showExitAlert()
    {
  		AlertDialog.Builder alertbox   			= new AlertDialog.Builder(this);
     	alertbox.setMessage(getResources().getString(R.string.POPUP_APP_LEAVE));
		alertbox.setPositiveButton((getResources().getString(R.string.POPUP_APP_LEAVE_NEGATIVE)),new DialogInterface.OnClickListener(){
			public void onClick	(DialogInterface arg0, int arg1) 
	        {
	        	 mwgutils.setAppParam(ctxt, "exit", "Y");
	        	((Activity) ctxt).finish();
			}
	     
		});
		alertbox.setNegativeButton((getResources().getString(R.string.POPUP_APP_LEAVE_POSITIVE)),new DialogInterface.OnClickListener(){
			
		  	public void onClick(DialogInterface arg0, int arg1) 
		  	{
			  
		  	}
		});
		alertbox.show();

    }

    /**
     * Header row: for a logged-in user with a connection, it POSTs the user name to
     * xmlgetudata.jsp on config.API_URL from a worker thread, and handlerGetUdata then opens
     * MyAccountActivity. The fork-and-knife button opens SecActivity for the store.
     */
    @Override
	public void onClick(View v) 
    {
    	switch(v.getId())
    	{
			case R.id.gotoHeadingLay:
				// GEt details from server.
				if (mwgutils.isLoggedIn(ctxt))
				{
					if(mwgutils.isConnected(ctxt))
	        		{
						pbdialog        					= MyProgressDialog.show(this, "", "");   
						pbdialog.setCancelable(true);
				  	    pbdialog.show();
						new Thread(new Runnable()
						{
							public void run() 
							{                                	 
								String UserStr 				= mwgutils.getAppParam(ctxt, "User");
		 						// Unlike callGetuData, this request uses the full API_URL, sends
		 						// only the user name, and uses POST through callPostService.
		 						String url 					= config.API_URL+"xmlgetudata.jsp";
		 						ArrayList<NameValuePair> params 	= new ArrayList<NameValuePair>(); 
		 						params.add(new BasicNameValuePair("un", UserStr));
		 						String resp 				= mwgutils.callPostService(url,params);
		 						Message msg 				= new Message();
								Bundle bun 					= new Bundle();
		 						bun.putString("response", resp);
		 						msg.setData(bun);
		 						handlerGetUdata.sendMessage(msg);
							}
						}).start();
	        		}
					else
	        		{
	        			config.IsNetworkPopup        			= true;
	        			AlertDialog.Builder alertbox1 			= new AlertDialog.Builder(this);
	        			alertbox1.setCancelable(false);
	        			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
	        			alertbox1.setNeutralButton((getResources().getString(R.string.POPUP_115_OK)), new DialogInterface.OnClickListener(){
	        				public void onClick(DialogInterface arg0, int arg1) {
	        					config.IsNetworkPopup      			= false;
	        				}
	        			});
	        			alertbox1.show();
	        		}
				}
			break;
           case R.id.forkknife:
        	  Intent i 								= new Intent(this, SecActivity.class); //Start Browseforkknife
              i.putExtra("mid", String.valueOf(config.STORE_MID));
              startActivity(i);
             break;
			case R.id.mymcd:
			      i 									= new Intent(this, store.class);
			      i.putExtra("mid", String.valueOf(config.STORE_MID));
	              startActivity(i);
			 break;
			case R.id.share:
				new share().showPopup(this);   // Start details of SHARE
			 break;  
			case R.id.myaccount:
				  i 									= new Intent(this, my_account.class);
	              startActivity(i);
				 break;
        }
    }
   /**
    * Runs on the main thread after the header request. It dismisses the progress dialog, parses
    * the account data, formats the member-since time as "MMM d, yyyy", and opens MyAccountActivity
    * with a slide-in animation; onActivityResult plays the reverse one.
    */
   Handler handlerGetUdata									= new Handler()
   	{
   		@Override
   		public void handleMessage(Message msg) 
   		{
   			if(pbdialog != null)
   			{
   				pbdialog.dismiss();
   			}
   			String data										= msg.getData().getString("response");
   			UserPrefrence mUserPrefrence            		= mwgutils.parseGetUdataForMyAct(data);
   			String userSince                        		= mwgutils.unixToDate(mUserPrefrence.getUserSince(),"MMM d, yyyy");
   			String dob                              		= mUserPrefrence.getDob();
   			String markEmail                        		= mUserPrefrence.getMarkEmail();
   			Intent i 										= new Intent(home.this, MyAccountActivity.class);
   			i.putExtra("userSince", userSince);
   			i.putExtra("dob", dob);
   			i.putExtra("markEmail", markEmail);
   			startActivityForResult(i, To_MYACCOUNTS);
   	    	overridePendingTransition(R.anim.exit_on_left, R.anim.enter_from_right);
   		}
   	};
   	/**
   	 * Every callback refreshes the stored location through updateLocation. The provider callbacks
   	 * first take that provider's last known fix into loc.
   	 */
   	private final LocationListener locationListener			= new LocationListener()
   	{
   		@Override
   		public void onLocationChanged(Location location)
   		{
   			updateLocation();
   		}
   		@Override
   		public void onProviderDisabled(String provider)
   		{
   			loc 											= locationManager.getLastKnownLocation(provider);
   			updateLocation();
   		}
   		@Override
   		public void onProviderEnabled(String provider)
   		{
   			loc 											= locationManager.getLastKnownLocation(provider);
   			updateLocation();
   		}
   		@Override
   		public void onStatusChanged(String provider, int status, Bundle extras)
   		{
   			loc 											= locationManager.getLastKnownLocation(provider);
   			updateLocation();
   		}
   	};
   	/**
   	 * Reads the coordinates from mwgutils rather than from loc and stores them only when both are
   	 * non-zero, so 0 counts as no fix. Accuracy and provider come from the loc field.
   	 */
   	private void updateLocation()
	 {
    	 DateFormat df                                                          	= DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    	 double lat                                                             	= mwgutils.getLat(ctxt);
    	 double lon                                                             	= mwgutils.getLon(ctxt);

    	 if(lat != 0 && lon != 0)
    	 {	         
    		 String latLongString                                               	= "Lat:" + lat + "\nLong:" + lon;
    		 mwgutils.setAppParam(ctxt, "lat",Double.toString(lat));
    		 mwgutils.setAppParam(ctxt, "lon",Double.toString(lon));
    		 mwgutils.setAppParam(ctxt, "lacc",Double.toString(loc.getAccuracy()));             
    		 mwgutils.setAppParam(ctxt, "lsrc",loc.getProvider());
    		 if(debug) Log.v(TAG, latLongString+ "\n" + loc.getProvider() + " " + df.format(loc.getTime()));
    	 }
	 }
	  /**
	   * Every returning screen rebuilds the menu first, since login state or language may have
	   * changed. It then rechecks location when offers are showing with the menu hidden, finishes
	   * if FINISH_APPLICATION is set, and handles the request code. An END_HOME result finishes
	   * this screen whatever the request was.
	   */
	  public void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
		  super.onActivityResult(requestCode, resultCode, data);
		  Log.v("here", "checking for requset,result::"+requestCode+", "+resultCode);
		  prepareMenuList();
		  if(state && !ClickListenerForScrolling.menuOut)isOn 			= mwgutils.checkLocFromActivity(ctxt, "",getResources().getString(R.string.POP_APP_LOCATION));
		  if(config.FINISH_APPLICATION)
		  	{
			  	finish();
		  	}
		  	// Request code 2 comes from the terms Review page and brings the terms dialog back.
		  	if(requestCode == 2)
		  	{
			  	setReviewDialog(mwgutils.getAppParam(ctxt,"puptxt"));
		  	}
		  	else if(requestCode == 3)
		  	{
			  	handleStartupAlert();
		  	}
		  	else if(requestCode==111)
		  	{
		  		 // A redeemed deal reloads the offers on a worker thread behind a progress dialog.
		  		 // "change" is set to "Y" for callWebServices, which acts on it only while isFirst
		  		 // is still true.
		  		 if(resultCode==config.REDEEMED_DEAL){
		  			mwgutils.setAppParam(ctxt, "change", "Y");
		  			pbdialog        					= MyProgressDialog.show(this, "", "");   
			        pbdialog.setCancelable(true);
		  	        pbdialog.show();
	   	     		new Thread(new Runnable() {
	        			public void run() {
	        				callgetDeals(isOn);
			         	}
	        		}).start();
	   	     		Log.v("deal", "is redeemed ::");
		  		 }
		  	}
		  	else if(requestCode == TO_SETTINGS)
		  	{
		  		// A settings save or a logout returns to offers with the menu left revealed.
		  		if(resultCode == config.RESULT_SETTINGS)
		  		{
		  		    	shiftToMyOffers();
		  		}
		  		else if(resultCode == config.LANG_CHANGED)
		  		{
		  			// After a language change the refresh texts, page heading and menu heading are
		  			// re-read; the menu itself was already rebuilt above.
		  			offersList.setTextPullToRefresh(getResources().getString(R.string.MO_PTR_TXT));
		  			offersList.setTextReleaseToRefresh(getResources().getString(R.string.MO_PTR_REL));
		  			if(state)				heading.setText(getResources().getString(R.string.MO_PG_HDR));
		  			else					heading.setText(getResources().getString(R.string.GT_HISTORY));
		  			TextView headMenu 		= (TextView) menu.findViewById(R.id.menuHead);
		  			headMenu.setText(getResources().getString(R.string.GT_PG_HDR));
		  		}
		        else if(resultCode == config.SETTINGS_LOGOUT)
		        {
		        	shiftToMyOffers();
		        }
		    }
		  	else if(requestCode == To_MYACCOUNTS)
		  	{
	    		// Plays the reverse of the slide used when MyAccountActivity was opened.
	    		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_on_right);
		  	}
		    else if(requestCode == config.FROM_PROMOCODE )
		    {
		    	// Promo-code result 1 returns to offers and reloads; 4 only reloads.
		    	if(resultCode==1)
		    	{
		    		showMyOffersPage();
		    		callWebServices();
		    	}
		    	else if(resultCode==4)
		    	{
		    		callWebServices();
		    	}
		    }
		  	if(resultCode==config.END_HOME) finish();
	    }
	  /**
	   * Does the same work as the first menu entry. It flips menuOut on the basis that the menu is
	   * open when this runs.
	   */
	  void showMyOffersPage()
	  {
		  state 										= true;
		  vp.setCurrentItem(0, false);
		  vp.removeView(historyList);
		  promoadapter 									= new promoAdapter(ctxt, R.layout.new_deals_item,mdeals);
		  offersList.setAdapter(promoadapter);
		  Vector<View> pages 							= new Vector<View>();
		  pages.add(offersList);
		  
                if(mdeals.size()==0) makeEmptyLayout(); 
			    else if(hdeals.size()==0){
    				noDealsLL.setVisibility(View.GONE);
    			}
                if(deals[0][7]!=null && !deals[0][7].equalsIgnoreCase("")) showSubHeading();
                CustomPagerAdapter cpadapter 			= new CustomPagerAdapter(ctxt,pages);
                vp.setAdapter(cpadapter);
                heading.setText(getResources().getString(R.string.MO_PG_HDR));
                int menuWidth 							= menu.getMeasuredWidth();
                scrollView.smoothScrollTo(menuWidth, 0);
                ClickListenerForScrolling.menuOut 		= !ClickListenerForScrolling.menuOut;
                
	  }
	  /**
	   * Like showMyOffersPage, but it scrolls to SCREEN_WIDTH / 11 and sets menuOut to true,
	   * leaving the menu revealed, the same position scrollToMenu uses.
	   */
	  void shiftToMyOffers()
	  {
	      state 										= true;
		  vp.setCurrentItem(0, false);
		  vp.removeView(historyList);
		  promoadapter 									= new promoAdapter(ctxt, R.layout.new_deals_item,mdeals);
		  offersList.setAdapter(promoadapter);
		  Vector<View> pages 							= new Vector<View>();
		  pages.add(offersList);
		  if(mdeals.size()==0) makeEmptyLayout(); 
		  else if(hdeals.size()==0){
				noDealsLL.setVisibility(View.GONE);
		  }
		  CustomPagerAdapter cpadapter 					= new CustomPagerAdapter(ctxt,pages);
		  vp.setAdapter(cpadapter);
		  heading.setText(getResources().getString(R.string.MO_PG_HDR));
		  scrollView.smoothScrollTo(config.SCREEN_WIDTH/11, 0);
          ClickListenerForScrolling.menuOut 			= true;
          
	  }
	  ///////////////////////////////POPUP CONFIG////////////////////////////////
	  private void handleStartupAlert() 
	  {
			String pup 									= mwgutils.getAppParam(ctxt,"pup");

			if(pup != null)
			{
				final String puplink 					= mwgutils.getAppParam(ctxt, "puplink");  			
				AlertDialog.Builder ab 					= new AlertDialog.Builder(this);
				ab.setMessage(mwgutils.getAppParam(ctxt, "puptxt"));
 			
				if(pup.equals("1")){
					ab.setCancelable(false);
					ab.setPositiveButton("No Thanks", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							((Activity) ctxt).finish();
						}
					});
					ab.setNegativeButton("Upgrade", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							try{
								Intent marketLaunch 	= new Intent(Intent.ACTION_VIEW);
								marketLaunch.setData(Uri.parse(puplink));
								startActivity(marketLaunch);
								((Activity) ctxt).finish();
							}
							catch(Exception e){
								Log.e("wrong", "url");
							}
						}
					});
					ab.show();
				}

				else if(pup.equals("2")){
					Log.w(TAG, pup);
					ab.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					ab.show();
				}

				else if(pup.equals("3")){
					setReviewDialog(mwgutils.getAppParam(ctxt,"puptxt"));		
				}

			}
		} 
}
