/*
 * Robolectric tests open the app's webpage screen from the menu, an empty offers view, a deal's
 * fine print and a failed login, and check the address its WebView loads, with page() waiting for
 * that address. MainThreadWebView, registered for the whole class, fails any loadUrl made off the
 * main thread. One test swaps the JVM's default ProxySelector so that network use on the main
 * thread fails, and restores it afterwards. Other tests call the page's WebViewClient directly for
 * mail links and check the offline popup.
 */
package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageTest.MainThreadWebView.class)
public class WebPageTest {
	/** As on Android, a WebView takes calls on the main thread only. */
	@Implements(WebView.class)
	public static class MainThreadWebView extends ShadowWebView {
		/**
		 * Only loadUrl is checked; every other WebView call reaches ShadowWebView unchanged.
		 */
		@Implementation
		protected void loadUrl(String url) {
			// Looper.myLooper() is null on a thread without a looper, which also differs from the
			// main looper and throws.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
			super.loadUrl(url);
		}
	}

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Opens the web page the app started last and returns the address it loads. */
	static String page(String title) throws Exception {
		// Takes the webpage the app started last and checks its title bar, then polls until the
		// WebView has loaded an address.
		webpage w = AppDriver.next(webpage.class);
		assertEquals(title, ((TextView) w.findViewById(R.id.xdTitle)).getText().toString());
		WebView wv = (WebView) w.findViewById(R.id.xdWeb);
		AppDriver.waitFor("page", () -> shadowOf(wv).getLastLoadedUrl() != null);
		return shadowOf(wv).getLastLoadedUrl();
	}

	@Test
	public void menuPagesLoadTheirAddresses() throws Exception {
		home h = AppDriver.startApp();
		AppDriver.menu(h, "Privacy Policy");
		assertEquals("https://app.vendor.example/nchant/appprivacy.jsp", page("Privacy Policy"));
		AppDriver.menu(h, "Terms & Conditions");
		assertEquals("https://app.vendor.example/nchant/apptandc.jsp", page("Terms & Conditions"));
		AppDriver.menu(h, "FAQ");
		assertEquals("http://srv.vendor.example:9999/nchant/faq.jsp", page("FAQ"));
	}

	@Test
	public void offerAvailabilityFromTheEmptyOffers() throws Exception {
		// The same far-off spot as in the finder tests leaves home with no offers before the
		// empty-offers text is tapped.
		AppDriver.placeDevice(40.0, -100.0);
		home h = AppDriver.startApp();
		h.findViewById(R.id.emptyText31).performClick();
		assertEquals("https://app.vendor.example/nchant/offavail.html", page("Offer Availability"));
	}

	@Test
	public void finePrintFromAnOffer() throws Exception {
		AppDriver.startApp();
		// Pushes deal 1 and opens its notification to reach dealdetails.
		PushMessageTest.push("1", "Fries", "Free fries");
		PushMessageTest.notification("Fries").contentIntent.send();
		dealdetails d = AppDriver.next(dealdetails.class);
		AppDriver.waitFor("deal", () -> d.findViewById(R.id.ddFinePrintTX).isShown());
		d.findViewById(R.id.ddFinePrintTX).performClick();
		// Fine print comes from the test server, so the expected address is built from its base
		// URL.
		assertEquals(AppDriver.server.baseUrl() + "web/fine.html", page("Fine Print"));
	}

	@Test
	public void deviceHelpFromTheLoginAnswer6() throws Exception {
		// device@example.com is tied to phone1; this is another phone.
		shadowOf((TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("phone2");
		home h = AppDriver.startApp();
		AppDriver.menu(h, "Log In");
		LoginActivity l = AppDriver.next(LoginActivity.class);
		((EditText) l.findViewById(R.id.userName)).setText("device@example.com");
		((EditText) l.findViewById(R.id.passwordLogin)).setText("secret3");
		l.findViewById(R.id.login).performClick();
		AppDriver.waitFor("popup", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("cannot be used"));
		// The negative button of the "cannot be used" popup leads to device help, whose uuid is
		// the device ID phone2 with the gaaf_ prefix.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://app.vendor.example/nchant/devhelp.jsp?uuid=gaaf_phone2", page("Device Help"));
	}

	@Test
	public void aResourceIsCheckedOffTheMainThreadAndAMissingOneHidesThePage() throws Exception {
		home h = AppDriver.startApp();
		AppDriver.menu(h, "FAQ");
		webpage w = AppDriver.next(webpage.class);
		WebView wv = (WebView) w.findViewById(R.id.xdWeb);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		ProxySelector was = ProxySelector.getDefault();
		// java.net URL connections consult the default ProxySelector before connecting, so this
		// one makes any such connection on the main thread throw.
		ProxySelector.setDefault(new ProxySelector() { // as on Android, no network on the main thread
			public List<Proxy> select(URI uri) {
				if (Looper.myLooper() == Looper.getMainLooper()) throw new RuntimeException("network on the main thread");
				return was.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			// An address the server has is checked through AppDriver.workers, and the page stays
			// visible.
			AppDriver.workers(() -> client.onLoadResource(wv, AppDriver.server.baseUrl() + "xmlgetzip.jsp?zip=94103"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, wv.getVisibility());
			// The missing script is reported on the main thread, yet the page hides only later and
			// without the selector throwing, so the check runs off that thread.
			client.onLoadResource(wv, AppDriver.server.baseUrl() + "web/none.js");
			AppDriver.waitFor("the page hidden", () -> wv.getVisibility() == View.INVISIBLE);
		} finally {
			// The default selector is JVM-wide, so it is restored even when an assertion fails.
			ProxySelector.setDefault(was);
		}
	}

	@Test
	public void mailLinkOpensTheMailChooserAndOfflineClosesThePage() throws Exception {
		home h = AppDriver.startApp();
		AppDriver.menu(h, "FAQ");
		webpage w = AppDriver.next(webpage.class);
		WebView wv = (WebView) w.findViewById(R.id.xdWeb);
		// The client takes a mailto link itself, returning true and starting a chooser, while it
		// returns false for an ordinary page link so the WebView loads that link.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "mailto:help@site.example"));
		Intent chooser = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail text ends with the device ID and the app's version.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("my device ID is: gaaf_phone1 v.1.80"));
		assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://srv.vendor.example:9999/nchant/faq2.jsp"));

		AppDriver.offline(true);
		AppDriver.menu(h, "Privacy Policy");
		webpage off = AppDriver.next(webpage.class);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// Offline, the page shows POPUP_115, and its neutral button finishes the screen.
		assertEquals(h.getString(R.string.POPUP_115), shadowOf(popup).getMessage().toString());
		popup.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(off.isFinishing());
	}
}
