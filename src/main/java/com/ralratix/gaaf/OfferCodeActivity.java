/*
 * Offer-code screen built on MainActivity. It loads the page named by the PcUrl extra in a
 * WebView, opens ScanCodeActvity for a result when scan is tapped, and adds EnterPromoCodeFragment
 * in ocFrag when enter is tapped. A flag tracks that fragment, so enter adds it only once and back
 * removes it before leaving the screen. A scan result of 1 or 4 is passed on to this screen's own
 * caller, and the screen closes.
 */
package com.ralratix.gaaf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The offer-code screen: the PcUrl page, a scan button (ScanCodeActvity) and an enter button
 * (EnterPromoCodeFragment over the screen). Results 1 and 4 of the scan go on to home; 2 and 3
 * are a plain back and leave this screen open.
 */
public class OfferCodeActivity extends MainActivity implements View.OnClickListener {
	/**
	 * True while enterFragment is added; both the enter button and back read it.
	 */
	public boolean isEnterPromocodeFragment = false;
	private EnterPromoCodeFragment enterFragment;
	String PcUrl = "";
	Typeface headingFont = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_code);
		PcUrl = getIntent().getStringExtra("PcUrl");
		headingFont = FontTypeFormat.getFont("rock.ttf");
		TextView tl = (TextView) findViewById(R.id.ocTitle);
		tl.setTypeface(headingFont);
		WebView webView = (WebView) findViewById(R.id.ocWeb);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		// home sends "" until its first deals load has read a pcurl.
		if (PcUrl != null && PcUrl.length() > 0)
			webView.loadUrl(mwgutils.prepareUrl(PcUrl, null));
		findViewById(R.id.ocScan).setOnClickListener(this);
		findViewById(R.id.ocEnter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ocScan:
			Intent i = new Intent(this, ScanCodeActvity.class);
			// FROM_PROMOCODE tags the request so onActivityResult can recognise the scanner's
			// answer.
			startActivityForResult(i, config.FROM_PROMOCODE);
			break;
		case R.id.ocEnter:
			if (!isEnterPromocodeFragment) {
				isEnterPromocodeFragment = true;
				enterFragment = EnterPromoCodeFragment.newInstance(this);
				getSupportFragmentManager().beginTransaction().add(R.id.ocFrag, enterFragment).commit();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isEnterPromocodeFragment) {
			isEnterPromocodeFragment = false;
			getSupportFragmentManager().beginTransaction().remove(enterFragment).commit();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super hands the fragment's own requests to EnterPromoCodeFragment.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == config.FROM_PROMOCODE && (resultCode == 1 || resultCode == 4)) {
			// The same code and data go up to the caller, so it sees 1 or 4 exactly as the scanner
			// set them.
			setResult(resultCode, data);
			finish();
		}
	}
}
