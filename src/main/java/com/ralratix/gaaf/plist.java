/*
 * Loads a store's product categories from the server and lets the user open subcategories or a
 * product. onCreate takes mid, parid and heading from the intent extras, with mid defaulting to
 * config.STORE_MID. getCategoryFromServer then either shows a progress dialog and calls
 * getCategories, or shows a blocking no-network dialog that closes the screen. getCategories
 * fetches and parses on a background thread and posts the list to handler. On the main thread,
 * handler installs the list as pCat, rebuilds the adapter, cancels the dialog and sets the tap
 * handling, where sub "Y" reloads with that item's pcid and sub "N" opens ProductDetails.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class plist extends MainActivity implements View.OnClickListener {
	static final String PREFS_NAME = "MyPrefsFile";
	Context ctxt;
	String mid, parid;
	WebView sl;
	String url = null;
	ArrayList<ParentCategory> pCat;
	private MyProgressDialog pbdialog;
	TextView tl;
	String title = "";
	String heading = "";
	Typeface titleFont=null;
	ProgressBar progBar;
	/**
	 * Used as msg.what for a finished category load; handleMessage ignores any other code.
	 */
	static int CategoryFirst = 1;

	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ctxt = this;
		mid = String.valueOf(config.STORE_MID);
		parid = "0";
		Bundle extras = getIntent().getExtras();
		// Without extras, mid stays config.STORE_MID, parid stays "0" and the title stays empty.
		if(extras !=null)
		{
			mid = extras.getString("mid");
			parid = extras.getString("parid");
			title = getResources().getString(R.string.FP_HEADER);
			heading = extras.getString("heading");
		}
		titleFont= FontTypeFormat.getFont("rock.ttf");
		setContentView(R.layout.weblist);
		// Runs after setContentView because the handler later looks up R.id.categoryList.
		getCategoryFromServer();
		tl = (TextView) findViewById(R.id.wlTitle);
		tl.setTypeface(titleFont);
		tl.setText(title);
		
	}

	private void getCategoryFromServer() {
		if (mwgutils.isConnected(ctxt)) {
			pbdialog = MyProgressDialog.show(this, "", "");
			pbdialog.setCancelable(true);
			pbdialog.show();
			/* get Categories from server */
			getCategories(true, 0);
		} else {
			// Raised while the dialog is up, and cleared only when OK is pressed, just before the
			// activity finishes.
			config.IsNetworkPopup = true;
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(ctxt);
			// The dialog cannot be cancelled, so OK is the only way out and it always ends this
			// screen.
			alertbox1.setCancelable(false);
			alertbox1
			.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(
					getResources().getString(R.string.POPUP_115_OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							config.IsNetworkPopup = false;
							finish();
						}

					});
			alertbox1.show();

		}
	}

	private void getCategories(final boolean isFirst, final int position) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Connectivity is checked again on the worker thread; if it is lost by then, no
				// message is sent.
				if (mwgutils.isConnected(ctxt)) {
					String uid = mwgutils.getUuid(ctxt);
					try {
						String Response = "";
						// The first load asks for pcid=0; later loads use the tapped row's pcid,
						// so tapping position 2 sends pCat.get(2).getPcid().
						if (isFirst)
							Response = mwgutils.getFoodCategories(ctxt,
									"xmlgetpcat.jsp?uuid=" + uid + "&mid="
											+ mid + "&pcid=0");
						else
							Response = mwgutils.getFoodCategories(ctxt,
									"xmlgetpcat.jsp?uuid=" + uid + "&mid="
											+ mid + "&pcid="
											+ pCat.get(position).getPcid());
						// The new list goes to the handler, which swaps pCat together with the
						// adapter, so taps meanwhile still index the list on screen.
						ArrayList<ParentCategory> cats = mwgutils.parseParentCategories(Response);

						Message msg = new Message();
						msg.what = CategoryFirst;
						msg.obj = cats;
						Bundle bundle = new Bundle();
						// The raw response also travels in the message data under "response",
						// though handleMessage reads only msg.obj.
						bundle.putString("response", Response);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		Intent i;
		share sh;
		switch (v.getId()) {
		case R.id.mydeals:
			i = new Intent(plist.this, home.class);
			startActivity(i);
			break;
		case R.id.mymcd:
			i = new Intent(plist.this, store.class);
			i.putExtra("mid", mid);
			startActivity(i);
			break;
		case R.id.share:
			sh = new share();
			sh.showPopup(plist.this);
			break;
		case R.id.myaccount:
			i = new Intent(plist.this, my_account.class);
			startActivity(i);
			break;
		}
	}
	
	private Handler handler = new Handler() {
		/**
		 * Fills the category list once the categories have been loaded and
		 * opens a subcategory or the product details on a click
		 */

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CategoryFirst) {
				// The cast is unchecked; the worker puts the ArrayList from parseParentCategories
				// into obj for this code.
				pCat = (ArrayList<ParentCategory>) msg.obj;
				ListView lst = (ListView) findViewById(R.id.categoryList);
				CustomBaseCategory adapter = new CustomBaseCategory(ctxt,
						pCat, 0);
				lst.setAdapter(adapter);
				pbdialog.cancel();
				// A fresh listener is set on each load, and it reads pCat at tap time.
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The check ignores case, so "y" and "n" also work, and any other sub
						// value does nothing.
						if(pCat.get(position).getSub().equalsIgnoreCase("Y")){
							// The title shows the chosen category's text before its children
							// arrive.
							tl.setText(pCat.get(position).getPctxt());
							getCategories(false, position);
						}
						else if(pCat.get(position).getSub().equalsIgnoreCase("N")){
							Intent i=new Intent(plist.this,
									ProductDetails.class);
							// The category's pcid is passed to ProductDetails as the "pid" extra.
							i.putExtra("pid",pCat.get(position).getPcid());
							i.putExtra("heading",
									pCat.get(position).getPctxt());
							startActivity(i);
						}
						
						
					}
				});
			}

		}
	};
}
