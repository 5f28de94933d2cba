// Stand-in for the Facebook Android SDK 3 (not served here): a session that opens at once.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final Session active = new Session();
	private boolean opened;

	public static Session getActiveSession() {
		return active;
	}

	/**
	 * Opens at once and ignores allowLoginUI; the SDK may first show a login screen.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		active.opened = true;
		callback.call(active, SessionState.OPENED, null);
		return active;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return true;
	}
}
