/*
 * Dialog that holds only an indeterminate spinner and cannot be cancelled. show ignores the title
 * and message it receives; it builds the dialog, shows it and returns it so the caller can dismiss
 * it.
 */
package com.ralratix.gaaf;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A plain spinner dialog. The callers pass empty title and message, so neither is shown.
 */
public class MyProgressDialog extends Dialog {

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public MyProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
