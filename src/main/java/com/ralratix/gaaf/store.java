/*
 * Shows a map of the user's stored position and the nearby stores of the chain given by the "mid"
 * extra. onCreate builds the handler and the map, offers location settings, and then either
 * centres the map and pins the user or, with no position, shows an alert that finishes the
 * activity on cancel. Each focus change starts a thread that fetches store XML into data and
 * messages the handler. The handler runs parseChain to fill the shared static arrays and gp, then
 * replaces the overlay with the user's pin and up to 10 store pins.
 */
package com.ralratix.gaaf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class store extends MapActivity implements View.OnClickListener {
	
	static final int PRODUCTS = 1001;
	private MapView mapView;
	Context ctxt = this;
	private MapController mapController;
	private MyOverlays itemizedoverlay;
	Double lat = null;
	Double lon = null;
	ProgressBar pb;
	private Handler handler;
	
	static Boolean debug = false;
	/**
	 * These static arrays and gp are filled in step by parseChain: gp.get(i), names[i], lats[i]
	 * and lons[i] describe the same store. Being static, they outlive the activity and keep the
	 * last successful parse.
	 */
	static String [] names = new String[config.MAX_GAAF_STORES];
	static int [] lats = new int[config.MAX_GAAF_STORES];
	static int [] lons = new int[config.MAX_GAAF_STORES];
	static ArrayList<GeoPoint> gp = new ArrayList<GeoPoint>();
	static String TAG = "Store"; 
	String title = null;
	String org = "Y";
	String data, uuid = null;
	String mid = null;
	GeoPoint p;
	int i = 0;
	Typeface headingFont = null;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uuid = mwgutils.getUuid(ctxt);
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			mid = extras.getString("mid");
		}
		if (debug) Log.v(TAG,"MID :"+mid + " Org :"+ org);
		// This handler is created on the main thread, so markers are added there. It runs once per
		// fetch attempt, including failed or offline ones, and then parses whatever data currently
		// holds. Each run pins on a new overlay, in place of the pins of the run before.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// parseChain returns at once on null data and leaves gp unchanged on malformed
				// XML, so the pins below then come from the previous parse.
				parseChain(data);
				// Dropping the old overlay before building a new one keeps pins from piling up
				// across runs; createMarker attaches the new overlay once it holds an item.
				mapView.getOverlays().remove(itemizedoverlay);
				itemizedoverlay = new MyOverlays(ctxt, getResources().getDrawable(R.drawable.mcdpin), mapView, p);
				// Pins the user's position at the current map centre with the pin drawable; store
				// pins use the overlay's default mcdpin drawable.
				createMarker(mapView.getMapCenter(), title, true);
				// Show at most the first 10 stores found
				for (int i=0; i<10 && i<gp.size(); i++){
					if (debug) Log.e(TAG, i + " " + gp.size() );
					createMarker(gp.get(i),names[i],false);
				}
				itemizedoverlay.onPopulate();
				mapView.invalidate();
			}
		};
		
		setContentView(R.layout.store);
		mapView = (MapView) findViewById(R.id.mapview);
		mapController = mapView.getController();
		TextView heading = (TextView) findViewById(R.id.mTitle);
		headingFont = FontTypeFormat.getFont("rock.ttf");
		heading.setTypeface(headingFont);
		mwgutils.getAppParam(ctxt, "locationPreference");
		// The settings dialog does not block, so the setup below continues while it is shown.
		checkLocationSettings();
		
		    lat = mwgutils.getLat(ctxt);
		    lon = mwgutils.getLon(ctxt);
			mapController.setZoom(13); // Zoom 1 is world view
			Log.v("Map", "Lat "+lat.toString() + ", Long "+lon.toString());
			
			
			// A 0,0 fix is treated the same as no fix: the map is not centred, and cancelling the
			// alert finishes the activity.
			if (lat == null || (lat == 0 && lon == 0) || lon == null){
				lat = 0.0;
				lon = 0.0;
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setMessage("location not available");
				AlertDialog alert =alertbox.show();
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
						
					}
				});
			
			} else {
				// Scales degrees to the integer microdegrees GeoPoint takes, e.g. 40.7128 becomes
				// 40712800.0 and then 40712800; intValue truncates toward zero.
				lat = lat * 1E6;
				lon = lon * 1E6;
				p = new GeoPoint(
						lat.intValue(), 
										lon.intValue());
				
				// Must follow the scaling above, since gotoMyHome builds its GeoPoint straight
				// from lat and lon.
				gotoMyHome(); 
				
				Drawable drawable = getResources().getDrawable(R.drawable.mcdpin);
				 itemizedoverlay = new MyOverlays(this,drawable,mapView, p);
				GeoPoint p = mapView.getMapCenter();
				createMarker(p, title,true);
				itemizedoverlay.onPopulate();
			}
	
			
	}
	
	@Override
	public void onClick(View v) {
		
		Intent i;
		switch (v.getId()) {
			case R.id.mydeals:
				i = new Intent(this,home.class);
				startActivity(i);
				finish();
				break;
			case R.id.share:
				share sh = new share ();
				sh.showPopup(ctxt);
				break;
			case R.id.myaccount:
				i = new Intent(this,my_account.class);
				startActivity(i);
				break;
		}
	}
	
	/**
	 * Runs whenever focus is gained or lost, each time on a new thread, so returning to this
	 * screen refreshes the store list. When offline it skips the fetch but still messages the
	 * handler.
	 */
	public void onWindowFocusChanged(boolean f) {
		super.onWindowFocusChanged(f);
		new Thread(new Runnable() {
			public void run() {
				if (mwgutils.isConnected(ctxt)){
					try {
						
						mwgutils.getAppParam(ctxt, "locationPreference");
						
								// lat and lon are reread here in plain degrees, replacing the
								// scaled values set in onCreate; the map centre was already set
								// from those.
								lat = mwgutils.getLat(ctxt);
								lon = mwgutils.getLon(ctxt);	
								// Asks for up to 100 stores of chain mid near the given point; the
								// handler pins at most 10 of them.
								data = mwgutils.getAndStore(ctxt, "xmlnearby.jsp?org=" + mid + "&lat=" + lat+"&lon="+lon+"&limit=100","chainlist");
								if (debug) Log.v(TAG,data);
					} catch (IOException e){
						Log.v(TAG, "FAILED to get chain list from server."+e.getMessage());
						e.printStackTrace();
					}
				}
				// Sent after success, failure or no connection alike, so the map is redrawn from
				// whatever data holds.
				handler.sendEmptyMessage(0);
			}
			
		}).start();
	}
	@Override
	public void onResume() {
		
		super.onResume();
		if (debug) Log.v("Store", "Resumed");

	}
	
	
	
	/**
	 * Each check overwrites msg, so the last matching case wins: GPS off alone gives the GPS
	 * message, network off alone the network message, both off the combined one. With both on no
	 * dialog appears.
	 */
	void checkLocationSettings() {
		LocationManager lm = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
		String msg = null;
		 if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) msg = "Your GPS seems to be disabled, do you want to enable it?";
		 if (!lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) msg = "Your Wireless Network location seems to be disabled, do you want to enable it?";
		 if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) msg = "Your GPS and Wireless Network location seem to be disabled, do you want to enable them?";
		 if ( msg != null ) {
			    
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            // Not cancelable, so the user must choose: Yes opens the system location settings,
	            // No starts home on top of this screen.
	            builder.setMessage(msg)
	                   .setCancelable(false)
	                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
	                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						 startActivity(new Intent(ctxt, home.class));
					}
	            });
	        
	            AlertDialog alert = builder.create();
	            alert.show();
		 }
	}
	
	

	private void gotoMyHome() {
		mapController.setCenter(new GeoPoint(lat.intValue(),lon.intValue()));
		if (debug) Log.v("Map","Lat"+lat.toString() + "Long"+lon.toString());
	}


	protected boolean isRouteDisplayed() {

		return false;
	}

	@SuppressWarnings("deprecation")
	private void createMarker(GeoPoint p,String title,boolean currentLocation) {
		if (debug) Log.v(TAG,p.toString());
		OverlayItem overlayitem = new OverlayItem(p, title, "Address");
		if (currentLocation){
			Drawable drawable = getResources().getDrawable(R.drawable.pin);
			overlayitem.setMarker(drawable);
			
			itemizedoverlay.addOverlayItem(overlayitem, drawable);
			
		}else{
			
			itemizedoverlay.addOverlay(overlayitem);
		}

		// The overlay is attached to the map once, when it holds its first item.
		if (itemizedoverlay.size() > 0 && !mapView.getOverlays().contains(itemizedoverlay)) {
			if (debug) Log.v(TAG, "Adding Overlay " +1);
			mapView.getOverlays().add(itemizedoverlay);
		}
	}


	class MapOverlay extends com.google.android.maps.Overlay
	{
		@Override
		public boolean draw(Canvas canvas, MapView mapView, 
				boolean shadow, long when) 
		{
			super.draw(canvas, mapView, shadow);                   
			return true;
		}
	}
	
   /**
    * Reads each store element's first mname, lat and lon children into slot i of the static arrays
    * and appends a GeoPoint to gp. A bad field falls back to an empty name or 0 without dropping
    * the store, e.g. a missing lat gives a point on the equator at that longitude.
    */
   private static void parseChain( String data ) {
    	
    	
    	if (debug) Log.v(TAG,"Parsing chain elements");
    	int i = 0;
    	if (data == null) return ;
    	String xmlString = data.trim();
    	  try{
	            DocumentBuilderFactory dbf = 
	                DocumentBuilderFactory.newInstance();
	            DocumentBuilder db = dbf.newDocumentBuilder();
	            InputSource is = new InputSource();
	            is.setCharacterStream(new StringReader(xmlString));
	            Document doc = db.parse(is); 
    	   NodeList nodes = doc.getElementsByTagName("store");
    	   Node aNode;
    	   // Cleared only after the XML has parsed, so malformed data keeps the previous list;
    	   // array slots past the new count keep old values, but the handler stops at gp.size().
    	   gp.clear();
    	   for (i=0;i<nodes.getLength();i++){
    		   aNode = nodes.item(i);
    		   NodeList sc = ((Element)aNode).getElementsByTagName("mname");
    		   try {
    			   names[i] = mwgutils.getCharacterDataFromElement((Element)sc.item(0)).trim();
    		   } catch (Exception e){
    			   Log.v(TAG,"Failed to parse names " + names[i]);
    			   names[i] = "";
    		   }
    		   // Lats
    		   sc = ((Element)aNode).getElementsByTagName("lat");
    		   try {
	    		   // Same microdegree scaling as in onCreate: 37.5 gives 37500000.
	    		   double dlat = Double.parseDouble(mwgutils.getCharacterDataFromElement((Element)sc.item(0)).trim()) * 1000000;
	    		   lats[i] = (int) dlat;
    		   } catch (Exception e){
    			   Log.v(TAG,"Failed to parse lat " + lats[i]);
    			   lats[i] = 0;
    		   }
    		   // Lons
    		   sc = ((Element)aNode).getElementsByTagName("lon");
    		   try {
	    		   double dlon = Double.parseDouble(mwgutils.getCharacterDataFromElement((Element)sc.item(0)).trim()) * 1000000;
	    		   lons[i] = (int) (dlon);
    		   } catch (Exception e){
    			   Log.v(TAG,"Failed to parse lon " + lons[i] + " " + e.getMessage());
    			   lons[i] = 0;
    		   }
    		   gp.add(new GeoPoint(lats[i], lons[i]));
    		   
    		   
    	   }
    	  } catch (Exception e) {
    		  e.printStackTrace();
    		  Log.e(TAG,"Failed to extract fence data");
    	  }
 
    	   
    	   if (debug) Log.v(TAG," "+ i + " stores found nearby.");
    	
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (debug) Log.v(TAG,"Exiting Store Activity");
			((Activity)ctxt).finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
