/*
 * Runs the geofence loop in the background. onCreate subscribes to network fixes and downloads the
 * fence list on a separate thread, and a handler message then parses the list into the static
 * arrays. Each onStart picks the best recent fix, updates the motion count and GPS state, and
 * tests the fix against the fences. When the fence id differs from the last one, it sends an entry
 * or exit request to the server. The location listener only saves fixes as app params, so fence
 * checks happen only as often as onStart is called.
 */
package com.ralratix.gaaf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Background service that downloads the fence list, watches network and GPS fixes, and reports
 * fence entry and exit to the server.
 */
public class MyLocationService extends Service {
	/**
	 * Capacity of the static fence arrays; numZones never exceeds it.
	 */
	static int MAX_ZONES = 1000;
	/**
	 * Set to true to log each step; errors are logged regardless.
	 */
	static Boolean debug = false;
	static String TAG = "Geo";

	Context ctxt = this;
	
	/**
	 * Parallel static arrays: index i is one fence. Only the first numZones entries are valid, and
	 * they are filled by parseFences.
	 */
	static double lat[] = new double[MAX_ZONES];
	static double lon[] = new double[MAX_ZONES];
	/**
	 * The server's id of fence i. checkGeoFences returns this id, not the index, and the exit
	 * request sends it.
	 */
	static int lid[] = new int[MAX_ZONES];
	static int numZones = 0;
	String uuid;
	/**
	 * Sequence number put into every url built for a fix; it starts at 0 in each new service
	 * instance.
	 */
	int counter = 0;
	int gpsCycle = 0;
	int gpsFreeCycle = 0;
	/**
	 * Consecutive onStart calls with no detected motion; updateSensors reads it to turn GPS off
	 * and to force it back on.
	 */
	int networkRestCounter = 0;
	private static int NOT_FOUND = -1;
	// Static like the fences: MainActivity stops the service when the app goes to the background
	// and starts a new one on return, and the fence it was in must outlive that.
	static int lastLocationId = NOT_FOUND;
	/**
	 * True while the listener is registered for GPS; startGps and closeGps keep it in step.
	 */
	Boolean gpsOn = false;

	Boolean rest = false;
	Boolean move = false;
	String provider = "";
	String data = null;
	/**
	 * Formats fix times for the ltm parameter in the device's time zone.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");

	// Parameters - to be tuned
	int RECENCY = 2 * 60 * 1000;// Stored position recency. Used to by pass gps.
	int NETWORK_ACCURACY = 100; // Network threshold accuracy for gps consider
	int NETWORK_REST_CYCLES = 5;
	int MAX_NO_GPS_CYCLES = 20;
	int IN = 1;
	int OUT = 2;
	int SAME = 3;
	
	/**
	 * These are squared distances in degrees: .000001 is a 0.001 degree radius, and .00000025 is
	 * 0.0005 degrees.
	 */
	double NERWORK_PROXIMITY = .000001;
	double GPS_PROXIMITY = .00000025;

	/**
	 * Runs parseFences on the thread that created the service once the download thread posts. It
	 * is posted even when the download failed, and then null data leaves the zones unchanged.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			parseFences(data);
		}
	};

	@Override
	public void onCreate() {
		if (debug) Log.d(TAG, "Geo service Created");
		
		// Must be set here: onStart checks it for null, but startGps and closeGps use it with no
		// check.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Sent with the fence download and with every entry and exit request.
		uuid = mwgutils.getUuid(this);
		// Network fixes come every 60000 ms with no minimum distance.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				60000l, 0, locationListener);		
		
		// onCreate runs on the main thread, where network access is not allowed, so the download
		// runs on its own thread and the handler brings the result back.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if(mwgutils.isConnected(ctxt)){
					try {
						// The fence XML goes into data, which the handler reads only after the
						// message sent below.
						data = mwgutils.getAndStore(ctxt, "xmlgeofences.jsp?uuid="+uuid, "fences");
					} catch (IOException e1) {
						Log.e("Deal Details", "FAILED to get fences from server." + e1.getMessage());
						e1.printStackTrace();
					}
				}else{
					Log.e(TAG, "Not connected to server.");
				}
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();	
	}

	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	};

	LocationManager locationManager;
	Location loc, loc1, locGps, locNetwork;
	/**
	 * Latitude of the network fix seen by the previous onStart. It starts at 0, so the first cycle
	 * whose network fix is more than .001 degrees from the equator counts as motion.
	 */
	double oldNetworkLatitude;
	
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		super.onStart(intent, startId);
		double flat = 0;
		double flon = 0;
		float flacc;
		
			if (locationManager != null) {
				locNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				locGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// Both fixes are the providers' last known locations, not listener callbacks, so
				// getBestLocation's recency test decides whether either one is used.
				loc = getBestLocation(locNetwork, locGps);
								
				// Compares against the latitude kept from the previous call, so it must run before
				// oldNetworkLatitude is updated below.
				if (detectMotion()) {
					networkRestCounter = 0;
				} else {
					networkRestCounter++;
				}
				if (debug) Log.v(TAG,"Count: " + networkRestCounter + " " + move.toString() + " move");
				// Runs after the count changes, so GPS is switched according to this cycle's
				// count.
				updateSensors();

				String url;
				if (locNetwork != null) {
					// Taken only from a network fix; when that fix is null, the old latitude stays
					// for the next comparison.
					oldNetworkLatitude = locNetwork.getLatitude();
				} else {
					Log.e(TAG, "Network location is null");
				}
				if (loc != null) {
					flat = (float) loc.getLatitude();
					flon = (float) loc.getLongitude();
					flacc = loc.getAccuracy();
					String ltime = df.format(loc.getTime());
					provider = loc.getProvider();
					// Any provider other than network, GPS included, gets the narrower GPS radius.
					double accSquare = 0;
					if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
						accSquare = NERWORK_PROXIMITY;		
					} else {
						accSquare = GPS_PROXIMITY;	
					}
					// -1 from checkGeoFences equals NOT_FOUND, so staying outside every fence also
					// counts as no change.
					int fenceId = checkGeoFences(flat, flon, accSquare);
					if (fenceId == lastLocationId) {
						// No location change
						url = "debug.jsp?cnt=" + (counter++) + "&state=nochange"
								+ "&in=" + fenceId + "&lat="
								+ String.format("%3.5f", flat) + "&lon="
								+ String.format("%3.5f", flon) + "&lacc="
								+ String.format("%4.1f", flacc) + "&src="
								+ provider + "&ltm=" + ltime;
					} else {
						// Coming from outside sends an entry. Any other change, including a move
						// straight from one fence to another, sends an exit for the previous
						// fence.
						if (lastLocationId == NOT_FOUND) {
							// Deal with in message uuid, location, in, lat,long,
							// lacc, time
							url = "xmlgeoin.jsp?cnt=" + (counter++) + "&uuid="
									+ uuid + "&lat=" + String.format("%3.5f", flat)
									+ "&lon=" + String.format("%3.5f", flon) + "&lacc="
								    + String.format("%4.1f", flacc) + "&src="
									+ provider + "&ltm=" + ltime
									+ "&comment=entered:" + fenceId;
							updateServer(IN, url);
						} else {
							// Deal with out message uuid, location, out, lat, long,
							// lacc, time
							url = "xmlgeo.jsp?cnt=" + (counter++) + "&uuid="
									+ uuid + "&lat=" + String.format("%3.5f", flat)
									+ "&lon=" + String.format("%3.5f", flon) + "&lacc="
									+ String.format("%4.1f", flacc) + "&src="
									+ provider + "&ltm=" + ltime + "&loc="
									+ lastLocationId;
							// The exit url names the fence that was left, not the new fenceId,
							// which may be -1 or another fence.
							updateServer(OUT, url);
						}
					}
					// Stored for every fix. After a move from fence 7 straight into fence 9, the
					// exit names 7, and the next cycle inside 9 counts as no change.
					lastLocationId = fenceId;
				} else {
					// Only the IN and OUT urls reach the server; this one and "nochange" are just
					// logged.
					url = "debug.jsp?state=nothing";
				}
				if (debug) Log.d(TAG,"to server: " + url);
									
				if (debug) Log.v(TAG, "Geo: " + provider + " " + flat + ", " + flon );
			} else {
				Log.e(TAG, "NULL locationManager");
			}
	}

	/**
	 * Passes the relative url to readHttpFile and drops its result; only an unsupported-encoding
	 * failure is caught, printed and skipped.
	 */
	private void updateServer(int status, String url) {
		try {
			mwgutils.readHttpFile(ctxt, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onUnbind(android.content.Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * One listener serves both providers, so a single removeUpdates call detaches it from both.
	 */
	private final LocationListener locationListener =
		new LocationListener() {
		public void onLocationChanged(Location location) {
			location.getProvider();
			// A listener fix is only saved; fence checks in onStart read the last known locations
			// instead.
			updateLocation(location);
		}

		public void onProviderDisabled(String provider) {
			if (debug)
				Log.v(TAG, "Provider disabled");
		}

		public void onProviderEnabled(String provider) {
			if (debug)
				Log.v(TAG, "Provider enabled");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (debug)
				Log.v(TAG, "Status changed");
		}
	};
	
	private void updateLocation(Location loc) {
		saveLocation(loc);
	}
	
	/**
	 * Stores the latest fix as app params: lat and lon to 5 decimals, accuracy to 1. A null fix is
	 * only logged.
	 */
	private void saveLocation(Location loc) {
		String latLongString;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");

		if (loc != null) {
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();

			latLongString = "Lat:" + lat + " Long:" + lng;
			// Example: "%3.5f" turns 48.856613 into 48.85661, and "%3.1f" turns an accuracy of
			// 23.47 into 23.5.
			mwgutils.setAppParam(this, "lat", String.format("%3.5f", lat));
			mwgutils.setAppParam(this, "lon", String.format("%3.5f", lng));
			mwgutils.setAppParam(this, "lacc",
					String.format("%3.1f", loc.getAccuracy()));
			mwgutils.setAppParam(this, "lsrc", loc.getProvider());
			mwgutils.setAppParam(this, "ltime", df.format(loc.getTime()));

			if (debug)
				Log.v(TAG,
						"Newly sensed: " + latLongString
								+ " acc "
								+ String.format("%3.1f", loc.getAccuracy()) + " "
								+ loc.getProvider() + " " + df.format(loc.getTime()));
		} else {
			latLongString = "No location found";

			if (debug)
				Log.v(TAG, latLongString);
		}
	}


	/**
	 * Treats degrees of latitude and longitude as equal units; a point exactly at accSquare is
	 * outside.
	 */
	private Boolean inZone(double lat1, double lon1, double lat2, double lon2,
			double accSquare) {
		if (debug) Log.v(TAG, (((lat1 - lat2) * (lat1 - lat2)) + ((lon1 - lon2) * (lon1 - lon2)))
				+ " " + accSquare);
		// Example: a fence at (45.0, 10.0) and a fix at (45.0005, 10.0005) give 0.00000025 +
		// 0.00000025 = 0.0000005. That is inside the network limit of .000001 but outside the GPS
		// limit of .00000025.
		if (((lat1 - lat2) * (lat1 - lat2))
				+ ((lon1 - lon2) * (lon1 - lon2)) < accSquare) {
			return true;
		} else {
			return false;
		}
	}

	private int checkGeoFences(double lat1, double lon1, double accSquare) {
		// Check if the current location is in any of the Fences
		// Returns the location code where in, -1 if not in a geofence
		int res = NOT_FOUND;
		// When fences overlap, the first one in array order wins.
		for (int i = 0; i < numZones; i++) {
			if (inZone(lat1, lon1, lat[i], lon[i], accSquare)) {
				res = lid[i]; // Set location
				if (debug) Log.v(TAG,"In Zone" + i);
				break;
			}
		}
		return res;
	}

	/**
	 * Overwrites the static arrays in place. A missing lid becomes 0; a missing lat or lon becomes
	 * 0 and counts as a failure. After an exception, numZones keeps the fences read before it.
	 * Null data changes nothing.
	 */
	private static String[][] parseFences(String data) {
		String result[][] = new String[MAX_ZONES][2];
		
		if (debug) Log.v(TAG,"Parsing fences");
		if (data != null) {
			Document mydom = null;
			int failcount = 0;
			// Trimmed because whitespace before an XML declaration makes the parse fail.
			String xmlString = data.trim();
			int i = 0;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Entity references stay as reference nodes instead of being replaced by their
				// text.
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource source = new InputSource();
				source.setCharacterStream(new StringReader(xmlString));
				mydom = db.parse(source);
				// Get list of nodes in XML document by node name
				NodeList nodes = mydom.getElementsByTagName("loc");
				Node aNode = null;
				NodeList sc;
				// The loop index doubles as the fence count: the arrays are written at i, and
				// numZones is set from i after the try.
				for (i = 0; i < nodes.getLength(); i++) {
					aNode = nodes.item(i);
					// Only the first lid inside the loc is read; any exception while reading or
					// parsing it goes to the catch.
					sc = ((Element) aNode).getElementsByTagName("lid");
					try {
						lid[i] = Integer.parseInt(mwgutils
								.getCharacterDataFromElement((Element) sc.item(0))
								.trim());
					} catch (Exception e) {
						// Logs the value left in lid[i] from an earlier parse, before it is reset
						// to 0.
						Log.v(TAG, "Failed to parse LID " + lid[i]);
						lid[i] = 0;
					}
					sc = ((Element) aNode).getElementsByTagName("lat");
					try {
						lat[i] = Double.parseDouble(mwgutils
								.getCharacterDataFromElement((Element) sc.item(0))
								.trim());
					} catch (Exception e) {
						Log.v(TAG, "Failed to parse lat " + lat[i]);
						// failcount covers only lat and lon, so a fence with a bad id is not
						// counted.
						failcount++;
						lat[i] = 0;
					}
					sc = ((Element) aNode).getElementsByTagName("lon");
					try {
						lon[i] = Double.parseDouble(mwgutils
								.getCharacterDataFromElement((Element) sc.item(0))
								.trim());
					} catch (Exception e) {
						Log.v(TAG, "Failed to parse lon " + lon[i]);
						failcount++;
						lon[i] = 0;
					}
				}
			} catch (Exception e) {
				// If the document can't be parsed at all, i is still 0 and numZones becomes 0,
				// which empties the fence list.
				e.printStackTrace();
				Log.e(TAG, "Failed to extract fence data");
			}
			
			if (debug) Log.v(TAG,i + " fences found. " + failcount + " failed.");
			// Example: 3 loc elements set numZones to 3; entries from index 3 on keep older
			// values, but checkGeoFences never reads them.
			numZones = i;
			if (numZones > MAX_ZONES) numZones = MAX_ZONES;
		}
		return(result);
	}
	
	/**
	 * A GPS fix is preferred if recent, then a recent network fix, else null.
	 */
	Location getBestLocation(Location network, Location gps) {
		Location loc = gps;
		// Example: a GPS fix 5 minutes old and a network fix 30 seconds old give the network fix;
		// if both are older than two minutes, the result is null.
		if (loc==null || !recent(loc.getTime())) {	
			if (network!=null && recent(network.getTime())) {
				loc = network;
			}else{
				loc = null;
			}
		}
		return loc;
	}
	
	/**
	 * Only latitude is checked: a shift over .001 degrees counts as motion. A null network fix
	 * counts as no motion.
	 */
	Boolean detectMotion() {
		// Example: a previous latitude of 45.1000 and a new one of 45.1015 differ by 0.0015, which
		// is over .001, so this counts as motion and the count resets.
		if (locNetwork != null && Math.abs(locNetwork.getLatitude() - oldNetworkLatitude) > .001) {
			move = true;
			return true;				
		} else {
			move = false;
			return false;
		}	
	}
	
	/**
	 * After 5 still cycles (count 6), GPS is turned off. It is turned on when there is no network
	 * fix or its accuracy is 100 or worse. At 20 still cycles the count resets to 0 and GPS is
	 * forced on again.
	 */
	void updateSensors() {
		// Example: a count of 3 with network accuracy 150 starts GPS, while a count of 3 with
		// accuracy 40 leaves GPS as it was.
		if (networkRestCounter > NETWORK_REST_CYCLES) {
			closeGps();
		} else if (locNetwork != null) {
			if (locNetwork.getAccuracy() >= NETWORK_ACCURACY) {
				startGps();
			}			
		} else {
			startGps();
		}
		// Checked after the first branch, so at 20 GPS is closed and then started again right
		// away.
		if (networkRestCounter >= MAX_NO_GPS_CYCLES) {
			networkRestCounter = 0;
			startGps();
		}
	}
	
	/**
	 * True when the fix time is less than RECENCY (two minutes) before now; a timestamp in the
	 * future also counts as recent.
	 */
	Boolean recent(long time) {
		Date d = new Date();
		if (d.getTime() - time <  RECENCY) {
			return true;
		} else {
			return false;
		}
	}
	
	void startGps() {
		// The flag keeps the GPS listener from being registered twice.
		if (!gpsOn) {
			// GPS fixes also come every 60000 ms through the same listener, so they too are only
			// saved as app params.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					60000l, 0, locationListener);
			gpsOn = true;
			if (debug) Log.v(TAG,"Starting GPS");
		}
	}
	
	void closeGps() {
		if (gpsOn) {
			locationManager.removeUpdates(locationListener);
			// removeUpdates drops the listener from every provider, so network updates have to be
			// requested again.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					60000l, 0, locationListener);			
			gpsOn = false;
			if (debug) Log.v(TAG,"Closing GPS");
		}
	}
}
