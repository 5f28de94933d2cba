/*
 * Handles GCM callbacks. On registration it stores the id under "regid" through
 * mwgutils.setAppParam and broadcasts C2DM_REGISTRATION_FINISH. On a message it builds a
 * notification from the extras, opening dealdetails when a "did" extra is present and home
 * otherwise. Errors and unregistration are only logged.
 */
package com.ralratix.gaaf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Receivers waiting for registration to finish must listen for exactly this action string.
	 */
	public static final String C2DM_REGISTRATION_FINISH = "com.strum.ipnote.action.c2dm_registration_finish";
	private static final String TAG = "GCMIntentService";
	/**
	 * Gates only the info logs; errors are logged either way.
	 */
	private Boolean debug = true;

	@Override
	protected void onRegistered(Context context, String registrationId) {		
		mwgutils.setAppParam(getApplicationContext(),"regid",registrationId);
		if(debug)Log.i("Home","Device registration successfull!" + registrationId);
		context.sendBroadcast(new Intent(C2DM_REGISTRATION_FINISH));
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "Received error: " + errorId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onMessage(Context context, Intent intent) {

		// These defaults are used when the extras lack exphdr or expbdy.
		String exphdr = "Example App";
		String expbdy = "Check out our latest deals!";
		String did = null;
		String audio = null;

		Bundle extras = intent.getExtras();
		if(debug)Log.i(TAG,"New message received");
		// A message without extras posts no notification.
		if(extras != null){

			extras.getString("content");
			if(extras.getString("exphdr") != null)exphdr = extras.getString("exphdr");
			if(extras.getString("expbdy") != null)expbdy = extras.getString("expbdy");
			if(extras.getString("audio") != null)audio = extras.getString("audio");	
			if(extras.getString("did") != null)did = extras.getString("did");

			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification();
			n.icon = R.drawable.topicon;

			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			// Auto-cancel removes the notification once it is tapped.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// Starts from every default, then removes vibration and sound; the audio flag adds
			// the sound back.
			n.defaults = Notification.DEFAULT_ALL;
			n.defaults &= ~(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

			// Only "Y" or "y" turns sound on; a missing or different value stays silent.
			if(audio != null)
				if(audio.equalsIgnoreCase("Y"))
				{
					n.defaults |= Notification.DEFAULT_SOUND;
				}

			n.when = System.currentTimeMillis(); 
			// The ticker is null when there is no content extra.
			n.tickerText = extras.getString("content");

			Intent in = new Intent(this,dealdetails.class);
			if(did != null)
			{        		
				if(debug)Log.i(TAG,"New message received "+did);
				// Integer.parseInt throws NumberFormatException for a non-numeric did, which ends
				// onMessage before notify.
				in.putExtra("did",Integer.parseInt(did));	
				in.putExtra("exphdr",exphdr);
				in.putExtra("expbdy",expbdy);
				in.putExtra("notif","Y");	
			}
			else
				in = new Intent(this, home.class);

			// A random id in 0..9999, so successive notifications usually do not replace one
			// another; it is also the request code, so each keeps its own PendingIntent. When two
			// draw the same id, the newer message replaces the older one and its extras too.
			int id = (int)(Math.random()*10000);
			PendingIntent pi = PendingIntent.getActivity(this, id,
					in, PendingIntent.FLAG_UPDATE_CURRENT);

			n.contentIntent = pi;
			n.extras.putString(Notification.EXTRA_TITLE, exphdr);
			n.extras.putString(Notification.EXTRA_TEXT, expbdy);

			nm.notify(id, n);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if(debug)Log.i(TAG,"Device unregistered");
	}

}
