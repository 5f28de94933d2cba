/*
 * Dialog fragment that shows the startup popup text from the app params, with an OK button that
 * dismisses it. newInstance stores style, width and height in the arguments. onCreate applies the
 * style and onCreateView fills in the text. onStart sizes the window, because the dialog exists by
 * then.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A popup window of the given size that shows the stored startup popup text ("puptxt") with an OK
 * button. The first argument is the DialogFragment style, 1 being STYLE_NO_TITLE.
 */
public class MyFragmentDialogAlert extends DialogFragment implements View.OnClickListener {
	/**
	 * Static, so every instance uses the context from the latest newInstance call, including an
	 * instance the system recreates.
	 */
	static Context context;

	public static MyFragmentDialogAlert newInstance(int style, Context ctxt, int width, int height) {
		context = ctxt;
		MyFragmentDialogAlert fragment = new MyFragmentDialogAlert();
		Bundle args = new Bundle();
		args.putInt("style", style);
		args.putInt("width", width);
		args.putInt("height", height);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(getArguments().getInt("style"), 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_fragment_dialog_alert, container, false);
		TextView text = (TextView) view.findViewById(R.id.mfdaText);
		text.setText(mwgutils.getAppParam(context, "puptxt"));
		view.findViewById(R.id.mfdaOk).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Width and height go straight to Window.setLayout; the dialog's window is available here
		// but not yet in onCreate.
		getDialog().getWindow().setLayout(getArguments().getInt("width"), getArguments().getInt("height"));
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
