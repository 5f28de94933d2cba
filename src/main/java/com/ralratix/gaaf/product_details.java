/*
 * Screen for one product: onCreate reads pid and heading from the intent, then either starts a
 * worker thread or shows the offline popup. The worker downloads the product into file "p"+pid,
 * parses it back and posts to the handler. On the main thread the handler fills the name,
 * description, price and one inflated row per nutrition entry, then closes the progress dialog.
 * The worker writes the product field and the handler reads it; the message is sent only after the
 * write.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * One product: name, description, price and a row per nutrition entry. The server's answer is
 * stored as file "p"+pid and read back by mwgutils.getProductData.
 */
public class product_details extends MainActivity {
	private String pid, heading;
	private MyProgressDialog pbdialog;
	private Context ctxt;
	private Typeface tfb = null;
	private Product product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details);
		ctxt = this;
		tfb = FontTypeFormat.getFont("rock.ttf");
		pid = getIntent().getStringExtra("pid");
		heading = getIntent().getStringExtra("heading");
		TextView tl = (TextView) findViewById(R.id.pdTitle);
		tl.setTypeface(tfb);
		tl.setText(heading);
		getProductFromServer();
	}

	private void getProductFromServer() {
		if (mwgutils.isConnected(ctxt)) {
			pbdialog = MyProgressDialog.show(this, "", "");
			pbdialog.setCancelable(true);
			pbdialog.show();
			new Thread(new Runnable() {
				public void run() {
					String uid = mwgutils.getUuid(ctxt);
					try {
						// A failed download is only logged; the parse below still runs on whatever
						// the file holds.
						mwgutils.getAndStore(ctxt, "xmlgetprod.jsp?uuid=" + uid + "&pid=" + pid, "p" + pid);
					} catch (IOException e) {
						e.printStackTrace();
					}
					product = mwgutils.getProductData(ctxt, pid);
					// Views may only be touched on the main thread, so the worker hands off
					// through the handler instead of filling them itself.
					handler.sendEmptyMessage(0);
				}
			}).start();
		} else {
			// Only OK clears the flag, and it also closes this screen.
			config.IsNetworkPopup = true;
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
			alertbox1.setCancelable(false);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_115_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					config.IsNetworkPopup = false;
					finish();
				}
			});
			alertbox1.show();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((TextView) findViewById(R.id.pdName)).setText(product.name);
			((TextView) findViewById(R.id.pdDesc)).setText(product.desc);
			((TextView) findViewById(R.id.pdPrice)).setText(getResources().getString(R.string.PD_PRICE, product.price));
			LinearLayout nutLay = (LinearLayout) findViewById(R.id.pdNutrition);
			LayoutInflater inflater = LayoutInflater.from(ctxt);
			for (int i = 0; i < product.nut.size(); i++) {
				// Inflating with the parent but attachToRoot false gives the row the parent's
				// layout params; addView then attaches it exactly once.
				View row = inflater.inflate(R.layout.product_details_row, nutLay, false);
				((TextView) row.findViewById(R.id.pdNutName)).setText(product.nut.get(i).getName());
				((TextView) row.findViewById(R.id.pdNutVal)).setText(product.nut.get(i).getVal());
				((TextView) row.findViewById(R.id.pdNutDaily)).setText(product.nut.get(i).getDaily());
				nutLay.addView(row);
			}
			// The progress dialog is closed only here, after every row has been added.
			pbdialog.cancel();
		}
	};
}
