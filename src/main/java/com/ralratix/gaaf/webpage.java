/*
 * Shows a titled WebView for the "link" extra, or the default url when that extra is absent.
 * Offline, it shows a popup whose button clears config.IsNetworkPopup and finishes, and loads
 * nothing. Online, it shows a progress dialog, builds the final address with mwgutils.prepareUrl
 * on a worker thread and loads it on the main thread. The WebViewClient turns mailto links into a
 * feedback email, probes most other resources and hides the page when a probe does not get HTTP
 * 200, and cancels the progress dialog once resources start loading.
 */
package com.ralratix.gaaf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

public class webpage extends MainActivity implements View.OnClickListener {
	static final String PREFS_NAME = "MyPrefsFile";
	WebView webView;
	String url = "site.example";
	String title = "";
	String link = "";
	String heading = "";
	private MyProgressDialog pbdialog;
	String Tag = "Web Page";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
	Boolean debug = false;
	Typeface headingFont = null;
	private String mailCheck = "mailto:";

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			link = extras.getString("link");
			title = extras.getString("title");
			if (debug)
				Log.v(Tag, "Link: " + link + " Title: " + title);
		}

		setContentView(R.layout.xdeal);

		// Set heading and typeface
		headingFont = FontTypeFormat.getFont("rock.ttf");
		TextView tl = (TextView) findViewById(R.id.xdTitle);
		tl.setText(title);
		tl.setTypeface(headingFont);
		// A null link keeps the default url.
		if (link != null) {
			url = link;
		}

		webView = (WebView) findViewById(R.id.xdWeb);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing mailto: is caught here, not only ones starting with it.
				if (url.contains(mailCheck)) {
					TelephonyManager tm = (TelephonyManager) getBaseContext()
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Reading the device ID needs the READ_PHONE_STATE permission.
					String devID = tm.getDeviceId();

					Intent fdbIntent = new Intent(android.content.Intent.ACTION_SEND);
					fdbIntent.setType("message/rfc822");
					fdbIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "feedback@site.example" });
					fdbIntent.putExtra(Intent.EXTRA_SUBJECT, "Deals App Feedback");
					fdbIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"I have been using Deals App, and here is my feedback or question:\n\n\n\nIf it helps, my device ID is: gaaf_"
											+ devID
											+ " v."
											+ getResources().getString(
													R.string.version));

					startActivity(Intent.createChooser(fdbIntent, "Send mail..."));
					// true tells the WebView this link is handled; false lets it load other URLs
					// itself.
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onLoadResource(WebView view, final String url) {
				// Mail links, images and stylesheets are not probed. The others are probed on a
				// worker thread, as this callback runs on the main thread.
				if (url.contains(mailCheck) || url.contains(".jpg")
						|| url.contains(".png") || url.contains(".css")) {
				} else {
					new Thread(new Runnable() {
						public void run() {
							// rc stays 0 if the connection throws, so an unreachable resource also
							// hides the page; e.g. a script answering 404, or one that cannot be
							// reached, makes the WebView invisible.
							int rc = 0;
							try {
								URL urll = new URL(url);
								HttpURLConnection connection = (HttpURLConnection) urll
										.openConnection();
								rc = connection.getResponseCode();
								connection.disconnect();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (rc != HttpURLConnection.HTTP_OK) {
								// setVisibility must run on the main thread, hence the post back
								// to it.
								runOnUiThread(new Runnable() {
									public void run() {
										webView.setVisibility(android.webkit.WebView.INVISIBLE);
									}
								});
							}
						}
					}).start();
				}
				// The first loaded resource dismisses the spinner; later calls cancel the already
				// cancelled dialog again.
				if(pbdialog != null)
				{
					pbdialog.cancel();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.v("here", "it is error");
			}

		});
		if(!mwgutils.isConnected(this))
		{
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// Raised while the offline popup is up and lowered when its button is pressed.
			config.IsNetworkPopup =true;
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_115_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					config.IsNetworkPopup =false;
					finish();
					return;
				}
			});
			alertbox1.show();
		}else
		{	
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			// Cancelable, so the user can dismiss the spinner by hand.
			pbdialog = MyProgressDialog.show(this, "",
					"");
			pbdialog.setCancelable(true);
			pbdialog.show();
			new Thread(new Runnable() {
				public void run() {
					// The "where" extra may be absent, in which case null goes to prepareUrl.
					String val = getIntent().getStringExtra("where");
					final String urlHit = mwgutils.prepareUrl(url, val);
					// WebView calls belong on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl(urlHit);
						}
					});
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {

		case R.id.mydeals:
			i = new Intent(this, home.class);
			startActivity(i);
			break;
		case R.id.mymcd:
			i = new Intent(this, store.class);
			// store reads this string from its "mid" extra to choose the chain whose stores it
			// lists.
			i.putExtra("mid", String.valueOf(config.STORE_MID));
			startActivity(i);
			break;
		case R.id.share:
			share sh = new share();
			sh.showPopup(this);
			break;
		case R.id.myaccount:
			i = new Intent(this, my_account.class);
			startActivity(i);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only a "Terms of Use" page, in any letter case, finishes on Back; a null title fails
			// the test and falls through to the superclass.
			if ("Terms of Use".equalsIgnoreCase(title)) {
				finish();
				return false;
			}
			else
				return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	
	
}
