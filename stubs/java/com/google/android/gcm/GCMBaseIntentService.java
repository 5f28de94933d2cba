// Stand-in for the GCM client library (not served here): registration and messages stay on the device.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			if (regId != null) {
				onRegistered(context, regId);
			} else {
				// Without registration_id, even an unregistration goes to onError; the library
				// passes unregistrations to onUnregistered.
				onError(context, intent.getStringExtra("error"));
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);
}
