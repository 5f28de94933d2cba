// Stand-in for the GCM client library (not served here): registration and messages stay on the device.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {

	private static final String PREFS = "gcm";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	/**
	 * Invents a local id and delivers it at once, where the library asks Google's servers and
	 * answers later.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "reg" + System.currentTimeMillis();
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
		Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", regId);
		context.startService(intent);
	}
}
