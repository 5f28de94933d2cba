/*
 * Base activity that tracks how many app screens are started, using a counter shared across every
 * instance. It starts `MyLocationService` on the first create, stops it when the count falls to
 * zero, and restarts it on return from the background. The static `isServiceRunning` flag keeps
 * each new subclass from starting the service again.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class MainActivity extends FragmentActivity  {
	private Intent servIntent;
	/**
	 * Incremented in `onStart` and decremented in `onStop`. For example, when screen B opens over
	 * A the count goes 1 → 2 → 1, and it reaches 0 only once no screen is visible.
	 */
	static int activities =0;
	static boolean isServiceRunning = false;
	boolean mIsBound = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!isServiceRunning){
			config.LOCATION_POPUP_ON = false;
			servIntent = new Intent(this, MyLocationService.class);
			mwgutils.startLocService(servIntent,this);
			isServiceRunning = true;
		} 
	}
	void checkInternetConnection(){
		// `IsNetworkPopup` allows only one no-internet popup at a time. The popup can't be
		// cancelled, so only its OK button clears the flag.
		if(!mwgutils.isConnected(this)&& !config.IsNetworkPopup){
			config.IsNetworkPopup = true;
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(MainActivity.this);
			alertbox1.setCancelable(false);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_115_OK),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					config.IsNetworkPopup = false;
				}
			});
			alertbox1.show();
		
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		activities++;
	}
	@Override
	protected void onRestart() {
		// `onRestart` runs before this activity's `onStart` increment, so a count of 0 here means
		// every screen had been stopped.
		if(activities == 0){/* app is restarting back after the complete close */
			Log.v("APP","BACK FROM BACKGROUND");
			checkInternetConnection();
			config.LOCATION_POPUP_ON = false;
			servIntent = new Intent(this, MyLocationService.class);
			mwgutils.startLocService(servIntent, this);
			isServiceRunning = true;
		}
		super.onRestart();
	}
	@Override
	protected void onResume() {
	
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		activities--;
		if(activities == 0){// app is in background
			servIntent = new Intent(this, MyLocationService.class);
			mwgutils.stopLocService(servIntent, this);
			Log.v("here","it is going background");
			isServiceRunning = false;
		}
		super.onStop();
	}
}
