// Stand-in for the Facebook Android SDK 3 (not served here): only what the app calls.
package com.facebook;

public enum SessionState {
	/**
	 * Only OPENED here; the SDK's enum has more states.
	 */
	OPENED
}
