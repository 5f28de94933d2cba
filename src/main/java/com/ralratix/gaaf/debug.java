/*
 * Developer screen that shows and edits stored settings and device details. onCreate reads a
 * server address and a branded flag from the "MyPrefsFile" preferences and starts network location
 * updates. It then fills text views with the device ID, the name and file list of the private
 * files directory, and the current position. onClick saves the address and refreshes
 * config.API_URL, starts or stops MyLocationService through mwgutils, clears the preferences, or
 * toggles the branded flag. The location listener and updateWithNewLocation share the location
 * field, and onDestroy removes the listener that onCreate registered.
 */
package com.ralratix.gaaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class debug extends Activity implements View.OnClickListener{
	private static final String TAG = "ServicesDemo";
	/**
	 * A field initialiser can use this, so ctxt refers to this activity from construction onward.
	 */
	Context ctxt = this;
	File dirhandle = null;
	/**
	 * onCreate replaces this 20-slot array with the result of dirhandle.list(), so its size puts
	 * no limit on the listing.
	 */
	String[] fileNames = new String[20];
	String fileList = "";
	View brandedView;
	Location location;
	LocationManager locationManager;
	TextView lt;
	String provider;
	public static final String PREFS_NAME = "MyPrefsFile";
	String branded = null;
	short fileIndex = 0;
	String pref = null;
	Boolean debugEnabled = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView ipPortText, dirNameText, uuidText, fileNamesText;
		final SharedPreferences settings  =  getSharedPreferences(PREFS_NAME,  
				MODE_PRIVATE);

		// Falls back to the R.string.ipport resource when no address has been saved, for example
		// after the clear button has run.
		String ipPort = settings.getString("ipPort", ctxt.getString(R.string.ipport));
		branded = settings.getString("branded", "N");

		// Acquire a reference to the system Location Manager

		String serviceString = Context.LOCATION_SERVICE;
		locationManager = (LocationManager) getSystemService(serviceString);

		// Only the network provider is used, both for updates and for the first fix, which can be
		// null and is then shown as "No location found".
		provider = LocationManager.NETWORK_PROVIDER;
		if (debugEnabled) Log.v("Debug", serviceString +" "+ provider);

		// Register the listener with the Location Manager to receive location
		// updates
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				locationListener);

		// Initialize the location fields
		location = locationManager.getLastKnownLocation(provider);
			

		setContentView(R.layout.debug);

		brandedView = findViewById(R.id.branded);
		brandedView.setOnClickListener(this);
		// "N" shows radiusf and any other value shows radiusn; the branded case in onClick keeps
		// the same mapping when it toggles.
		if(branded.equals("N")) {
			brandedView.setBackgroundResource(R.drawable.radiusf);
		} else {
			brandedView.setBackgroundResource(R.drawable.radiusn);
		}
		pref = "Preferences:\n";
		pref += "T&C signed? " + settings.getString("Termandcondition", "N");
		if (debugEnabled) 
			Log.v("Debug", pref);

		// Called after setContentView because it looks up R.id.loc.
		updateWithNewLocation();


		TelephonyManager tManager = (TelephonyManager)this.getSystemService (Context.TELEPHONY_SERVICE);
		String uuid = tManager.getDeviceId();

		dirhandle = getFilesDir();

		ipPortText = (TextView)findViewById(R.id.ipPort);
		ipPortText.setText(ipPort);
		Button saveIpButton = (Button)findViewById(R.id.saveIP);
		saveIpButton.setOnClickListener(this);

		dirNameText = (TextView)findViewById(R.id.uuid);
		uuidText = (TextView)findViewById(R.id.debug1);
		fileNamesText = (TextView)findViewById(R.id.debug2);
		uuidText.setText("Device Android UUID: "+ uuid);
		dirNameText.setText("Dir name: "+dirhandle.getName());
		fileNames = dirhandle.list();

		// Appends each name followed by a newline, so files a and b give "a\nb\n".
		while( fileIndex < fileNames.length) {
			fileList += fileNames[fileIndex++] + "\n";
		}
		fileNamesText.setText("File names: \n" + fileList);

		Button buttonStart = (Button)findViewById(R.id.buttonStart);
		Button buttonStop = (Button)findViewById(R.id.buttonStop);
		buttonStart.setOnClickListener(this);
		buttonStop.setOnClickListener(this);
		Button cp = (Button)findViewById(R.id.dbClearPfBT);
		cp.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// A new editor is opened on each click, and only the cases that put or clear values commit
		// it.
		final SharedPreferences settings  =  
				getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		switch (v.getId()) {
		case R.id.saveIP:
			TextView et = (TextView)findViewById(R.id.ipPort);

			editor.putString("ipPort", et.getText().toString());
			editor.commit();
			// Recomputes the shared base address through mwgutils once the new value has been
			// committed.
			config.API_URL = mwgutils.getBaseURL(this);
			break;

		case R.id.buttonStart:
			mwgutils.startLocService(new Intent(this, MyLocationService.class), this);
			break;

		case R.id.buttonStop:
			mwgutils.stopLocService(new Intent(this, MyLocationService.class), this);
			break;


		case R.id.dbClearPfBT:
			// Removes every key in the file, including ipPort, branded and Termandcondition. The defaults
			// in onCreate apply from then on.
			editor.clear();
			editor.commit();
			break;


		case R.id.branded :
			// The same default as onCreate, so the first tap flips what the screen shows.
			branded = settings.getString("branded", "N");

			if(branded.equals("N")) {
				brandedView.setBackgroundResource(R.drawable.radiusn);
				editor.putString("branded", "Y");
			} else {
				brandedView.setBackgroundResource(R.drawable.radiusf);
				editor.putString("branded", "N");
			}
			editor.commit();
			break;

		default: break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener added in onCreate, so location callbacks stop after the
		// activity is destroyed.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	// Define a listener that responds to location updates
	private final LocationListener locationListener = new LocationListener() {
		// The qualified debug.this is needed because the parameter has the same name as the outer
		// field.
		public void onLocationChanged(Location location) {
			// Called when a new location is found by the network location
			// provider.
			debug.this.location = location;
			updateWithNewLocation();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Status and provider changes refetch the provider's last known fix, which may be
			// null, and then redraw.
			location = locationManager.getLastKnownLocation(provider);
			updateWithNewLocation();
		}

		public void onProviderEnabled(String provider) {
			location = locationManager.getLastKnownLocation(provider);
			updateWithNewLocation();
		}

		public void onProviderDisabled(String provider) {
			location = locationManager.getLastKnownLocation(provider);
			updateWithNewLocation();
		}
	};


	// here we update the text field with a new location position
	private void updateWithNewLocation() {
		lt = (TextView) findViewById(R.id.loc);

		// Kept as the displayed text whenever location is null.
		String latLongString = "No location found";

		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();

			// %.6f prints six decimal places, so 37.7630004 becomes 37.763000.
			latLongString = "Lat:" + String.format("%.6f", lat) + ", Long:"
					+ String.format("%.6f", lng);
			if (debugEnabled) 
				Log.v("Debug", latLongString);
		}

		// Logged again whatever the value of debugEnabled, so the null case is logged too.
		Log.v("Debug", latLongString);
		lt.setText("Current Position:" + "\n" + latLongString);
	}

}
