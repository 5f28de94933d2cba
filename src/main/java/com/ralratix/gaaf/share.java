/*
 * Builds the share chooser. The entry list depends on a reflection lookup of shareOnFaceBook on
 * the context's class, and the text falls back to config.FACEBOOK_CAPTION when null.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * The share popup. Facebook is offered only when the calling screen has a public
 * shareOnFaceBook(), which then runs that screen's own feed dialog. The other choice opens the
 * system share sheet.
 */
public class share {

	public void showPopup(Context ctxt) {
		showPopup(ctxt, null);
	}

	public void showPopup(final Context ctxt, String text) {
		final String shareText = text != null ? text : config.FACEBOOK_CAPTION;
		Method fb = null;
		try {
			// getMethod finds only public methods, inherited ones included; a missing method
			// leaves fb null and the exception is dropped.
			fb = ctxt.getClass().getMethod("shareOnFaceBook");
		} catch (NoSuchMethodException e) {
		}
		final Method fbMethod = fb;
		String other = ctxt.getResources().getString(R.string.SH_OTHER);
		String[] choices = fb != null ? new String[] { ctxt.getResources().getString(R.string.SH_FACEBOOK), other } : new String[] { other };
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctxt);
		alertbox.setTitle(ctxt.getResources().getString(R.string.SH_TITLE));
		alertbox.setItems(choices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is 0 for the Facebook entry only when it is listed; with one entry, 0 is
				// the share sheet.
				if (fbMethod != null && which == 0) {
					try {
						fbMethod.invoke(ctxt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, shareText);
					// createChooser has the system ask for a target app every time, under the same
					// title as the popup.
					ctxt.startActivity(Intent.createChooser(i, ctxt.getResources().getString(R.string.SH_TITLE)));
				}
			}
		});
		alertbox.show();
	}
}
